/*
 * Settings menu screen in which each text row opens its own settings activity through an explicit
 * Intent, and the payment-method row is hidden for one kind of user. onCreate binds all the rows,
 * applies the user check, then attaches one click listener per row. Nothing else is stored between
 * calls.
 */
package com.garrefen.interpret.unusedActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.inherited_classes.DIActivity;

/**
 * The class represent the settings screen.
 */
public class NewSettingsScreen extends DIActivity {

    /**
     * Eight views, the title plus seven menu rows, each bound from activity_settings_screen in
     * onCreate.
     */
    private TextView tvTitle, tvAccountProfile, tvPaymentMethod, tvChangePasscode, tvChangePassword,
            tvSavedAddress, tvNotificationSettings, tvPrivateControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_screen);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.title_settings));
        tvAccountProfile = findViewById(R.id.tvAccountProfile);
        tvPaymentMethod = findViewById(R.id.tvPaymentMethod);
        tvChangePasscode = findViewById(R.id.tvChangePasscode);
        tvChangePassword = findViewById(R.id.tvChangePassword);
        tvSavedAddress = findViewById(R.id.tvSavedAddress);
        tvNotificationSettings = findViewById(R.id.tvNotificationSettings);
        tvPrivateControl = findViewById(R.id.tvPrivateControl);

        // getType() returns a boolean from the shared DIUser instance. When it is true the payment
        // row is removed with GONE, so its listener below is attached but the row cannot be
        // tapped.
        if (DIUser.get().getType()) {
            tvPaymentMethod.setVisibility(View.GONE);
        }

        // Each listener starts its target without calling finish, so this screen stays on the back
        // stack and Back returns to it.
        tvAccountProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewSettingsScreen.this, NewAccountProfile.class));
            }
        });
        tvPaymentMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewSettingsScreen.this, NewPaymentMethod.class));
            }
        });
        tvChangePasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewSettingsScreen.this, NewChangePassCodeActivity.class));
            }
        });
        tvChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewSettingsScreen.this, NewChangePassword.class));
            }
        });
        tvSavedAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the two-column saved-address grid defined in this same package.
                startActivity(new Intent(NewSettingsScreen.this, NewSavedAddress.class));
            }
        });
        tvNotificationSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewSettingsScreen.this, NewNotificationSetting.class));
            }
        });
        tvPrivateControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last row opens the privacy control screen the same way. A new row needs a
                // binding above and a listener like these.
                startActivity(new Intent(NewSettingsScreen.this, NewPrivacyControl.class));
            }
        });

    }
}
