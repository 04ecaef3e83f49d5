/*
 * Shows a save-address screen: onCreate inflates its layout and sets the title from a string
 * resource. No other view is bound, and the list fields are never assigned.
 */
package com.garrefen.interpret.unusedActivity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIFaqItem;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.ArrayList;

public class NewSaveAddress extends DIActivity {
    private TextView tvTitle, tvHelpContact;
    private ArrayList<DIFaqItem> mFaqContent;
    private ArrayList<DIFaqItem> mCurrentItems;
    private ListView mFaqList;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_save_address);


        tvTitle = findViewById(R.id.tvTitle);
        // The title view comes from the layout inflated just before, so setContentView has to stay
        // first.
        tvTitle.setText(getString(R.string.title_save_address));

    }
}
