package com.garrefen.interpret.unusedActivity;

import android.os.Bundle;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;

/**
 * Change password, opened from NewSettingsScreen, which nothing reachable from the app's start opens. It holds what its callers need: the
 * screen and its title.
 */
public class NewChangePassword extends DIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initToolbar, so the screen's views exist when the title is
        // applied.
        setContentView(R.layout.activity_new_change_password);
        initToolbar(getString(R.string.title_settings_password));
    }
}
