package com.garrefen.interpret.activities;

import static org.junit.Assert.assertTrue;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void launcherOpensLandingWithoutCachedUser() {
        app.launch();
        assertTrue(app.top(LandingActivity.class).findViewById(R.id.buttonLogin).isShown());
    }

    @Test
    public void verifiedAccountLogsInThroughLandingAndReachesSetup() {
        app.registerVerified("ana@example.com", "secret1");
        app.launch();
        AppRunner.click(app.top(LandingActivity.class), R.id.buttonLogin);
        LoginActivity login = app.top(LoginActivity.class);
        AppRunner.type(login, R.id.et_email, "ana@example.com");
        AppRunner.type(login, R.id.et_password, "secret1");
        AppRunner.click(login, R.id.btn_login);
        app.waitFor("the setup screen", () -> app.top() instanceof SetupActivity);
    }
}
