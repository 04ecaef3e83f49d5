/*
 * Lets a user ask for a password reset by email. The email field is checked as it is typed, and
 * the recover button sends the address to a web service through Retrofit, with a progress
 * indicator shown until the reply arrives. A successful reply opens a dialog whose OK button
 * closes the screen with RESULT_OK. A failed or empty reply, or a network failure, shows a
 * one-button error alert instead.
 */
package com.garrefen.interpret.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.inherited_classes.DIActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends DIActivity {
    private TextView tvValidationEmail;
    AppCompatEditText mEtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only after the first creation, so the version check
        // repeats each time the user comes back to this screen.
        checkCurrentAppVersion();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish() so that it applies to this screen's exit,
        // sliding it out to the right.
        overridePendingTransition(R.anim.slide_in_left_50, R.anim.slide_out_right_100);
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        initToolbar(getString(R.string.title_forgot_password));

        tvValidationEmail = findViewById(R.id.tv_validation_email);

        mEtEmail = findViewById(R.id.etEmail);
        // The keyboard's Done key only hides the keyboard. Returning true consumes that action;
        // any other action returns false and keeps its default handling.
        mEtEmail.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                dismissKeyboard();
                return true;
            }
            return false;
        });

        Button recoverButton = findViewById(R.id.buttonRecover);
        // The keyboard is dismissed first so it does not cover the error alerts or dialog that may
        // follow.
        recoverButton.setOnClickListener(v -> {
            dismissKeyboard();
            onRecoverPasswordRequested();
        });

        mEtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    tvValidationEmail.setVisibility(View.VISIBLE);
                    tvValidationEmail.setText(R.string.title_email_required);
                    mEtEmail.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                    tvValidationEmail.setVisibility(View.VISIBLE);
                    tvValidationEmail.setText(R.string.title_invalid_email);
                    mEtEmail.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else if (Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                    tvValidationEmail.setVisibility(View.GONE);
                    mEtEmail.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                } else {
                    tvValidationEmail.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onRecoverPasswordRequested() {
        // The request goes out only if isValidEmail accepts the text. Otherwise the validation
        // label is just made visible, still showing whatever message the text watcher last put in
        // it.
        if (isValidEmail(mEtEmail.getText().toString()))
            recoverPasswordWithWebservice();
        else
            tvValidationEmail.setVisibility(View.VISIBLE);
    }

    private void onRecoverPasswordSuccess() {
        // This is reached only through the OK button of the success dialog, so the screen closes
        // only after the user has read the server's message.
        returnWithResult(Activity.RESULT_OK);
    }

    private void recoverPasswordWithWebservice() {
        // The activity is kept in a local variable because inside the anonymous Callback, "this"
        // refers to the callback, while the dialog builder needs the activity as its context.
        final ForgotPasswordActivity thisActivity = this;
        showActivityIndicator(getString(R.string.activity_recovering_password));

        DIServiceGenerator.createService(DIServiceInterface.class).doRecoverPassword(mEtEmail.getText().toString())
                .enqueue(new Callback<WsBasicResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
                        // The indicator is hidden before either branch runs, so it never stays on
                        // screen over the result dialog.
                        hideActivityIndicator();
                        WsBasicResponse wsResponse = response.body();

                        // Success needs both a parsed body and status set to true. If Retrofit
                        // gives a non-2xx response, body() is null, so the else branch shows the
                        // generic error.
                        if ((wsResponse != null) && (wsResponse.status)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                            builder.setMessage(wsResponse.message)
                                    .setTitle(R.string.title_password_recovery_success);

                            builder.setPositiveButton(getString(R.string.dialog_button_ok), (dialog, whichButton) -> onRecoverPasswordSuccess());
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            String title = getString(R.string.title_password_recovery_failed);
                            // When a body exists but its status is false, the server's own message
                            // is shown instead of the generic text.
                            String message = (wsResponse != null) ? wsResponse.message : getString(R.string.message_generic_webservice_error);
                            singleActionAlertDialog(title, message, getString(R.string.dialog_button_ok));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
                        hideActivityIndicator();
                        String title = getString(R.string.title_password_recovery_failed);
                        // Transport failures are split by connectivity: with a network connection
                        // the generic web service error is shown, and without one the no-internet
                        // message is shown.
                        String message = DIReachability.get(ForgotPasswordActivity.this).networkConnected() ? getString(R.string.message_generic_webservice_error) : getString(R.string.message_no_internet_webservice_error);
                        singleActionAlertDialog(title, message, getString(R.string.dialog_button_ok));
                        call.cancel();
                    }
                });
    }

}
