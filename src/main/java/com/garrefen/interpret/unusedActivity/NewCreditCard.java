/*
 * Shows the credit card screen. onCreate inflates the layout, looks up the title, the total amount
 * container and the floating action button, and sets the title text from a string resource.
 */
package com.garrefen.interpret.unusedActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class NewCreditCard extends DIActivity {

    private FloatingActionButton floatBtnAddAddress;
    private TextView tvTitle;
    private LinearLayout llTotalAmountContainer;

    /**
     * The annotation suppresses RestrictedApi lint warnings for this method. The lookups run after
     * setContentView because the views exist only once that layout is inflated.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_credit_card);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        llTotalAmountContainer = (LinearLayout) findViewById(R.id.llTotalAmountContainer);

        floatBtnAddAddress = (FloatingActionButton) findViewById(R.id.floatBtnAddAddress);
        tvTitle.setText(getString(R.string.title_credit_card));
    }


}
