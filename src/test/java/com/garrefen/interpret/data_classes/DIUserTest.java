package com.garrefen.interpret.data_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.data_types.DILoginType;
import com.garrefen.interpret.http_client.LanguageFilter;
import com.garrefen.interpret.http_client.WsLoginUserData;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules of the cached user that log-in, Home and the silent re-login rest on. */
@RunWith(RobolectricTestRunner.class)
public class DIUserTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void logIn(String balance, String passcode) {
        WsLoginUserData data = new Gson().fromJson("{\"id\":\"7\",\"fname\":\"Ana\",\"lname\":\"Lima\",\"balance\":\""
                + balance + "\",\"passcode_c\":\"" + passcode + "\"}", WsLoginUserData.class);
        DIUser.get().extractUserFromWebserviceResponse(context, data, "secret1", null, DILoginType.NORMAL, null);
    }

    @Test
    public void balanceIsShownInDollarsWithTwoDecimals() {
        String[][] cases = {{"0", "$0.00"}, {"0.5", "$0.50"}, {"7", "$7.00"}, {"1234.5", "$1,234.50"}, {"", "$0.00"}, {"n/a", "$0.00"}};
        for (String[] c : cases) {
            logIn(c[0], "1234");
            assertEquals("balance " + c[0], c[1], DIUser.get().getBalanceString());
        }
    }

    @Test
    public void onlyAFourCharacterPasscodeLetsTheUserPastSetup() {
        for (String passcode : new String[]{"", "123", "12345"}) {
            logIn("1", passcode);
            assertFalse(passcode, DIUser.get().hasValidPasscode());
        }
        logIn("1", "0042");
        assertTrue(DIUser.get().hasValidPasscode());
    }

    @Test
    public void reloginKeepsLocalCountsAndKeepsTheBalanceRightAfterACall() {
        logIn("10", "1234");
        DIUser.get().setSuccessfulCallCount(context, 2);
        DIUser.get().setAskedForRatingTimes(context, 1);
        logIn("3", "1234");
        assertEquals("$3.00", DIUser.get().getBalanceString());
        assertEquals(2, DIUser.get().getSuccessfulCallCount());
        assertEquals(1, DIUser.get().getAskedForRatingTimes());

        // The server may not have charged a call that ended moments ago: its balance is kept.
        DIUser.get().recordLastCallEndedTime(context);
        logIn("9", "1234");
        assertEquals("$3.00", DIUser.get().getBalanceString());
        assertEquals("secret1", DIUser.get().getPassword());
    }

    @Test
    public void lastChosenLanguageAndLanguageFilterAreStoredApart() {
        DIUser user = DIUser.get();
        user.setLastSelectedLanguage(context, new DILanguage("German", false, false, false, true, false));
        user.setFilterLanguage(context, new LanguageFilter(new ArrayList<>(Arrays.asList("Spanish", "French"))));
        assertEquals("German", user.getLastSelectedLanguage(context).languageName);
        assertTrue(user.getLastSelectedLanguage(context).voiceAvailable);
        user.setLastSelectedLanguage(context, new DILanguage("Arabic", false, false, false, true, true));
        assertEquals(Arrays.asList("Spanish", "French"), user.getFilterLanguage(context).languages);
        assertEquals("Arabic", user.getLastSelectedLanguage(context).languageName);
    }
}
