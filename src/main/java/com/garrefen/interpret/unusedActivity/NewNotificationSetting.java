/*
 * Shows the notification settings screen. onCreate inflates its layout and sets the title from a
 * string resource.
 */
package com.garrefen.interpret.unusedActivity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIFaqItem;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.ArrayList;

public class NewNotificationSetting extends DIActivity {

    private ListView mFaqList;
    private ArrayList<DIFaqItem> mFaqContent;
    private ArrayList<DIFaqItem> mCurrentItems;
    private TextView tvTitle,  tvHelpContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title lookup must follow setContentView, because the view belongs to that layout and
        // cannot be found before it is inflated.
        setContentView(R.layout.activity_notification_setting);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.title_notification_settings));

    }
}
