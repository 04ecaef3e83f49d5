package com.garrefen.interpret.unusedActivity;

import android.os.Bundle;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.inherited_classes.DIActivity;

/**
 * Shows the signed-in user's name, e-mail and phone number (read only).
 */
public class NewAccountProfile extends DIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_account_profile);
        initToolbar(getString(R.string.title_account_profile));

        DIUser user = DIUser.get();
        ((TextView) findViewById(R.id.tv_first_name)).setText(user.getFirstName());
        ((TextView) findViewById(R.id.tv_last_name)).setText(user.getLastName());
        ((TextView) findViewById(R.id.tv_email)).setText(user.getEmail());
        ((TextView) findViewById(R.id.tv_phone_number)).setText(user.getPhoneNumber());
    }
}
