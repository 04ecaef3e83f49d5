package com.garrefen.interpret.unusedActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.garrefen.interpret.utility_classes.Constants;
import com.garrefen.interpret.utility_classes.DIUtils;

/**
 * Buy-credits form: shows the balance, starts with the default amount and moves on to
 * NewPaymentMethod once the amount reaches the minimum purchase.
 */
public class NewBuyCredits extends DIActivity {
    private EditText etAmount;
    private TextView tvValidationAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_buy_credits);
        initToolbar(getString(R.string.title_buy_credits));

        ((TextView) findViewById(R.id.tv_balance)).setText(
                DIUtils.roundedCurrencyString(DIUser.get().getBalanceDouble(), 2));
        ((TextView) findViewById(R.id.tv_minimum_amount)).setText(getString(R.string.title_min_bal,
                DIUtils.roundedCurrencyString(Constants.getMinCreditsToPurchase(), 2)));

        etAmount = findViewById(R.id.et_amount);
        etAmount.setText(DIUtils.roundedDoubleString(Constants.getDefaultCreditsToPurchase(), 0));
        tvValidationAmount = findViewById(R.id.tv_validation_amount);

        Button btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double amount;
                try {
                    amount = Double.parseDouble(etAmount.getText().toString());
                } catch (NumberFormatException e) {
                    showError(getString(R.string.message_invalid_amount));
                    return;
                }
                if (amount < Constants.getMinCreditsToPurchase()) {
                    showError(getString(R.string.message_insufficient_amount) + " "
                            + DIUtils.roundedCurrencyString(Constants.getMinCreditsToPurchase(), 2) + ".");
                } else {
                    tvValidationAmount.setVisibility(View.GONE);
                    startActivity(new Intent(NewBuyCredits.this, NewPaymentMethod.class));
                }
            }
        });
    }

    private void showError(String message) {
        tvValidationAmount.setVisibility(View.VISIBLE);
        tvValidationAmount.setText(message);
    }
}
