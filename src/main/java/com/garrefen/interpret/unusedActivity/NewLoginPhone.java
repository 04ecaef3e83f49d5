/*
 * Runs the phone login form. A country picker bound to the number field judges the full number,
 * and a watcher recolours the field's border as the user types. The next button opens
 * NewVerificationCodeEntry only for a number the picker accepts, then finishes this screen.
 */
package com.garrefen.interpret.unusedActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.hbb20.CountryCodePicker;

public class NewLoginPhone extends DIActivity {
  CountryCodePicker ccp;
  private static final String TAG = "NewLoginPhone";
  private AppCompatEditText edtPhoneNumber;
  private RelativeLayout rlCounutryContainer;
  private TextView tvValidationPhoneNumber;

  private Button btnNext;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_phone_login);
    ccp = (CountryCodePicker) findViewById(R.id.ccp);
    edtPhoneNumber = (AppCompatEditText) findViewById(R.id.et_phone_number);
    tvValidationPhoneNumber = (TextView) findViewById(R.id.tv_validation_phone_number);
    btnNext = (Button) findViewById(R.id.btn_next);
    rlCounutryContainer = (RelativeLayout) findViewById(R.id.rl_counutry_container);
    // Binding lets isValidFullNumber and getFullNumberWithPlus read the typed digits together with
    // the selected country.
    ccp.registerCarrierNumberEditText(edtPhoneNumber);

    edtPhoneNumber.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Empty input gives a grey border and no message. A number the picker accepts gives a blue
        // border. Anything else shows the invalid-number message with a red border. Clearing the
        // field after an error therefore returns it to the neutral state.
        if (s.length() == 0) {
          tvValidationPhoneNumber.setVisibility(View.GONE);
          rlCounutryContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
        } else {
          if (ccp.isValidFullNumber() && s.length() != 0) {
            tvValidationPhoneNumber.setVisibility(View.GONE);
            rlCounutryContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
          } else {
            tvValidationPhoneNumber.setVisibility(View.VISIBLE);
            tvValidationPhoneNumber.setText(R.string.title_invalid_phone_number);
            rlCounutryContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
          }
        }
        getFormattedFullNumber(s);
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    btnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Submit rejects empty input and numbers the picker marks invalid.
        if (TextUtils.isEmpty(edtPhoneNumber.getText().toString()) || !ccp.isValidFullNumber()) {
          tvValidationPhoneNumber.setVisibility(View.VISIBLE);
          tvValidationPhoneNumber.setText(R.string.title_invalid_phone_number);
          rlCounutryContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);

        } else {

          // Finishing removes the login screen from the back stack, so pressing back on the code
          // entry screen does not return here.
          startActivity(new Intent(NewLoginPhone.this, NewVerificationCodeEntry.class));
          finish();
        }
      }
    });
  }


  /**
   * Returns the picker's full number with a leading plus, formatted by PhoneNumberUtils. On
   * Lollipop and later it passes the picker's default country code as the second argument, and the
   * two-argument call can return null for a number it cannot format. It logs a warning and returns
   * an empty string when the phone field is null.
   */
  public String getFormattedFullNumber(CharSequence formattedSoFar) {

    String fullNumber = "";
    if (edtPhoneNumber != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        fullNumber = PhoneNumberUtils.formatNumber(ccp.getFullNumberWithPlus(), ccp.getDefaultCountryCode());

      } else {
        fullNumber = PhoneNumberUtils.formatNumber(ccp.getFullNumberWithPlus());

      }

    } else {
      Log.w(TAG, "EditText for carrier number is not registered. Register it using registerCarrierNumberEditText() before getFullNumber() or setFullNumber().");
    }
    return fullNumber;
  }
}
