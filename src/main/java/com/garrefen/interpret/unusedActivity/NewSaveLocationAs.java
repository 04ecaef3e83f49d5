/*
 * Shows a screen for naming a saved location. onCreate inflates its layout and sets the title from
 * a string resource, and no other view is bound.
 */
package com.garrefen.interpret.unusedActivity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;

public class NewSaveLocationAs extends DIActivity {
    private ListView mFaqList;
    private TextView tvTitle;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_location_address_as);

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.title_save_location_as));
    }


}
