/*
 * Checks that choosing a target language on Home changes its label, flag image and call buttons,
 * and that the choice is still there after the app is closed and started again. The test creates
 * an account with a passcode and logs in through AccountFlows. openPicker opens the language
 * dialog and waits for its list to fill, choose clicks the row whose rendered name matches, and
 * assertLanguage reads the result back from Home's views.
 */
package com.garrefen.interpret.activities;

import static com.garrefen.interpret.activities.AccountFlows.account;
import static com.garrefen.interpret.activities.AccountFlows.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ResourceNamesShadow.class)
public class HomeLanguageTest {

    @Rule
    public final AppRunner app = new AppRunner();

    @Test
    public void chosenTargetLanguageSetsFlagAndCallButtonsAndStaysForTheNextStart() {
        // The non-empty passcode lets home() go straight to Home instead of stopping at the
        // passcode setup screen.
        account(app, "ana@example.com", "secret1", "1234");
        TabHomeActivity home = home(app, "ana@example.com", "secret1");

        choose(home, "Spanish");
        // Spanish keeps the video button enabled at full opacity, while German disables it and
        // dims it to half. The voice button stays enabled in both cases.
        assertLanguage(home, "Spanish", R.drawable.es, true);
        choose(home, "German");
        assertLanguage(home, "German", R.drawable.de, false);

        // Looking at the list again and leaving it without a choice keeps German.
        DialogFragment picker = openPicker(home);
        // Closing the picker with its back button sends no selection, so German must still be
        // shown after the restart below.
        picker.getDialog().findViewById(R.id.imBack).performClick();
        AppRunner.idle(50);

        // closeAll followed by launch acts as a fresh start, so the language can only come from
        // what the app stored.
        app.closeAll();
        app.launch();
        assertLanguage(app.top(TabHomeActivity.class), "German", R.drawable.de, false);
    }

    private DialogFragment openPicker(TabHomeActivity home) {
        AppRunner.click(home, R.id.llDestinationLanguageContainer);
        // The picker dialog fragment is added under the literal tag "tag".
        DialogFragment picker = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("tag");
        ListView list = picker.getDialog().findViewById(R.id.lvLanguageList);
        // The languages arrive asynchronously, and the wait keeps choose from scanning an empty
        // adapter and reporting the language as missing.
        app.waitFor("the languages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return picker;
    }

    private void choose(TabHomeActivity home, String language) {
        ListView list = openPicker(home).getDialog().findViewById(R.id.lvLanguageList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so rows that are off screen
            // are read too.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tvLanguageName)).getText().toString().equals(language)) {
                // Position and id are both the index. The short idle lets the dialog close and
                // Home apply the choice before the next assertion.
                list.performItemClick(row, i, i);
                AppRunner.idle(50);
                return;
            }
        }
        throw new AssertionError(language + " is not offered");
    }

    private static void assertLanguage(TabHomeActivity home, String name, int flag, boolean video) {
        assertEquals(name, ((TextView) home.findViewById(R.id.tvDestinationLanguageValue)).getText().toString());
        ImageView image = home.findViewById(R.id.imCountryFlag);
        assertTrue(image.isShown());
        // The shadow records the resource id the drawable was inflated from, which is compared
        // with the expected flag.
        assertEquals(flag, shadowOf(image.getDrawable()).getCreatedFromResId());
        View voiceButton = home.findViewById(R.id.btnCallAudio);
        View videoButton = home.findViewById(R.id.btnCallVideo);
        assertTrue(voiceButton.isClickable() && voiceButton.getAlpha() == 1f);
        assertEquals(video, videoButton.isClickable());
        // A delta of 0 means the alpha must be exactly 1 when video is enabled, and exactly 0.5
        // otherwise.
        assertEquals(video ? 1f : 0.5f, videoButton.getAlpha(), 0f);
    }
}
