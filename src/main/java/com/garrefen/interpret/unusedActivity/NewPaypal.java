/*
 * Shows a payment screen whose button opens a confirmation dialog. onCreate binds the views and
 * sets the title. The button's click handler calls showCongrulations, which inflates the dialog
 * layout, sets its icon and message, and wires a close button that dismisses it. Nothing is sent
 * or stored, and a new dialog is built on each click.
 */
package com.garrefen.interpret.unusedActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class NewPaypal extends DIActivity {
    private TextView tvTitle;
    private Button btnPaypal;
    private LinearLayout llTotalAmountContainer;

    private FloatingActionButton floatBtnAddAddress;


    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_paypal_payment);

        tvTitle = findViewById(R.id.tvTitle);
        btnPaypal = findViewById(R.id.btnPaypal);
        llTotalAmountContainer = findViewById(R.id.llTotalAmountContainer);
        floatBtnAddAddress = findViewById(R.id.floatBtnAddAddress);


        tvTitle.setText(getString(R.string.title_paypal));


        btnPaypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCongrulations();
            }
        });
    }

    /**
     * Creates a new Dialog with this activity as its context each time it is called, so repeated
     * clicks open separate dialogs.
     */
    private void showCongrulations() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_verified);
        // The transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titleCongraulations = dialog.findViewById(R.id.title_congraulations);
        ImageView imLogo = dialog.findViewById(R.id.imLogo);
        TextView tvTitleCodeSuccessfullyVerified;
        tvTitleCodeSuccessfullyVerified = dialog.findViewById(R.id.tv_title_code_successfully_verified);
        tvTitleCodeSuccessfullyVerified.setText(getString(R.string.title_password_has_changed_sucessfully));

        imLogo.setImageResource(R.drawable.ic_bill);
        // This replaces the message set just above, so the credit-recharge text is the one the
        // user sees.
        tvTitleCodeSuccessfullyVerified.setText(R.string.title_your_credit_recharge_successful);


        dialog.show();

        // The close button can be found after show() because setContentView has already inflated
        // the dialog's layout.
        Button btnClose = dialog.findViewById(R.id.btn_close);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }
}
