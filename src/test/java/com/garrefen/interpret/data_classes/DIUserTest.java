/*
 * Checks how DIUser treats repeated logins. Counters kept on the device survive a new login. The
 * server's balance is taken, except right after a call has ended. The password is kept as given.
 */
package com.garrefen.interpret.data_classes;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.data_types.DILoginType;
import com.garrefen.interpret.http_client.WsLoginUserData;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the cached user that log-in, Home and the silent re-login rest on. */
@RunWith(RobolectricTestRunner.class)
public class DIUserTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppRunner app = new AppRunner();

    /**
     * Builds a login reply from JSON with the given balance and passcode and feeds it to DIUser,
     * just as a login does.
     */
    private void logIn(String balance, String passcode) {
        WsLoginUserData data = new Gson().fromJson("{\"id\":\"7\",\"fname\":\"Ana\",\"lname\":\"Lima\",\"balance\":\""
                + balance + "\",\"passcode_c\":\"" + passcode + "\"}", WsLoginUserData.class);
        DIUser.get().extractUserFromWebserviceResponse(context, data, "secret1", null, DILoginType.NORMAL, null);
    }

    @Test
    public void reloginKeepsLocalCountsAndKeepsTheBalanceRightAfterACall() {
        logIn("10", "1234");
        DIUser.get().setSuccessfulCallCount(context, 2);
        DIUser.get().setAskedForRatingTimes(context, 1);
        // After relogin the balance comes from the server (10 becomes 3), while the call and
        // rating counts set locally stay at 2 and 1.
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
}
