/*
 * Lets the user type a new password twice, check it, and send it to the server. Each field has an
 * eye icon that switches between masked and plain text. When a field loses focus, its border turns
 * red or blue and the update button is enabled or disabled. Only a matching, valid pair entered in
 * the confirm field enables the button. A tap on the button checks the pair again and sends it
 * with an async Retrofit call; on success the password is stored through DIUser. onAttach must
 * bind the host listener before onCreateView, because initComponents reads the toolbar and the
 * view mode through it.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends DIFragment {

    /**
     * Construction parameters
     */
    public static final String PARAM_SINGLE_VIEW_MODE = "single_view_mode";

    /**
     * Private variables
     */
    private Boolean mSingleViewMode;
    /**
     * Cast from the host in onAttach and cleared in onDetach; the web-service callbacks test it
     * for null to tell whether the screen is still attached.
     */
    private OnChangePasswordInteractionListener mListener;

    private AppCompatEditText mNewPassword;
    private AppCompatEditText mConfirmPassword;
    /**
     * Starts dimmed to 0.3 alpha and unclickable; only the confirm field's focus-loss handler
     * makes it clickable, while the empty and invalid branches disable it again.
     */
    Button  buttonUpdatePassword;
    private ImageView mShowHideConfirmPassword, mShowHideNewPassword;
    private TextView tvValidNewPassword, tvValidConfirmPassword;
    private RelativeLayout rlNewPasswordContainer,rlConfirmPasswordContainer;
    /**
     * Flipped by the eye icons: true shows plain text at 14sp, false masks it at 26sp with letter
     * spacing 1.
     */
    private Boolean mShowingNewPassword = false;
    private Boolean mShowingConfirmPassword = false;
    private CardView cardView;

    /**
     * Construction
     */
    public static ChangePasswordFragment newInstance(Boolean singleViewMode) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle so the framework restores it on recreation; onCreate reads
        // it back.
        args.putBoolean(PARAM_SINGLE_VIEW_MODE, singleViewMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

           /* Show the menu icon as the toolbar home indicator */
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        // The cast needs the host to be a MainNavigationActivity with a support action bar.
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialise parameters
        if (getArguments() != null) {
            // Read before onCreateView, where initComponents and initToolbar branch on it.
            mSingleViewMode = getArguments().getBoolean(PARAM_SINGLE_VIEW_MODE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate view
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        // Initisilse components
        initComponents(view);

        // Update status bar colour (if possible)
        updateStatusBarColor();

        // Return the inflated view
        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChangePasswordInteractionListener) {
            mListener = (OnChangePasswordInteractionListener) context;
        } else {
            // Failing at attach time lets initToolbar and the click handlers call mListener
            // without checks while the fragment is attached.
            throw new RuntimeException(context.toString() + " must implement OnChangePasswordInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a web-service reply arriving after detach sees null and skips the host
        // callbacks and dialogs.
        mListener = null;
    }

    /**
     * Initialise components
     */
    @Override
    protected void initComponents(View view) {

        // Defer
        super.initComponents(view);

        // Initialise toolbar
        initToolbar(view);
        LinearLayout llChangePasswordContainer = (LinearLayout) view.findViewById(R.id.llChangePasswordContainer);
        // A touch on the background hides the soft keyboard; returning false leaves the event
        // unconsumed for other handlers.
        llChangePasswordContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissKeyboard();
                return false;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissKeyboard();
                return false;
            }
        });
        buttonUpdatePassword = view.findViewById(R.id.buttonUpdatePassword);
        mNewPassword = (AppCompatEditText) view.findViewById(R.id.etNewPassword);
        mShowHideNewPassword = (ImageView) view.findViewById(R.id.imNewPasswordEye);
        tvValidNewPassword = (TextView) view.findViewById(R.id.tv_validation_new_password);
        tvValidConfirmPassword = (TextView) view.findViewById(R.id.tv_validation_confirm_password);
        rlNewPasswordContainer = (RelativeLayout) view.findViewById(R.id.rlNewPasswordContainer);
        rlConfirmPasswordContainer  = view.findViewById(R.id.rlConfirmPasswordContainer);
        cardView = view.findViewById(R.id.cardView);
        // Applies the starting state, where mShowingNewPassword is false: masked text, open-eye
        // icon, cursor at the end.
        showHidePassword(mNewPassword,mShowHideNewPassword,mShowingNewPassword);
        buttonUpdatePassword.setAlpha(0.3f);
        buttonUpdatePassword.setClickable(false);
        mShowHideNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and reapplies the whole display state, so two taps return the
                // field to masked.
                mShowingNewPassword = !mShowingNewPassword;
                showHidePassword(mNewPassword,mShowHideNewPassword,mShowingNewPassword);
            }
        });
        mConfirmPassword = (AppCompatEditText) view.findViewById(R.id.etConfirmPassword);
        mShowHideConfirmPassword = (ImageView) view.findViewById(R.id.imConfirmPasswordEye);
        showHidePassword(mConfirmPassword,mShowHideConfirmPassword,mShowingConfirmPassword);
        mShowHideConfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowingConfirmPassword = !mShowingConfirmPassword;
                showHidePassword(mConfirmPassword,mShowHideConfirmPassword,mShowingConfirmPassword);
            }
        });
        // An empty field shows its hint at 14sp with no spacing rather than the larger size used
        // for masked dots.
        if(mNewPassword.getText().toString().isEmpty()){
            mNewPassword.setTextSize(14);
            mNewPassword.setLetterSpacing(0);
        }
        if(mConfirmPassword.getText().toString().isEmpty()){
            mConfirmPassword.setTextSize(14);
            mConfirmPassword.setLetterSpacing(0);
        }
        mNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Three display cases: plain text stays at 14sp; an empty masked field uses 14sp
                // so the hint fits; a non-empty masked field uses 26sp with spacing 1.
                if(mShowingNewPassword){
                    mShowHideNewPassword.setImageResource(R.drawable.ic_eye_closed);
                    mNewPassword.setTextSize(14);
                    mNewPassword.setLetterSpacing(0);
                }else if(mNewPassword.getText().length()==0){
                    mNewPassword.setTextSize(14);
                    mNewPassword.setLetterSpacing(0);
                }
                else {
                    mShowHideNewPassword.setImageResource(R.drawable.ic_eye);
                    mNewPassword.setTextSize(26);
                    mNewPassword.setLetterSpacing((float) 1);
                }
                // On leaving the field, an empty or pattern-failing value turns the border red and
                // disables the button; a valid value gets a blue border but does not enable the
                // button by itself.
                if (!hasFocus){
                    if (TextUtils.isEmpty(mNewPassword.getText().toString()))
                    {
                        buttonUpdatePassword.setAlpha(0.3f);
                        buttonUpdatePassword.setClickable(false);
                        rlNewPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                    } else if(!isValidPassword(mNewPassword.getText().toString(),false)){
                        buttonUpdatePassword.setAlpha(0.3f);
                        buttonUpdatePassword.setClickable(false);
                        rlNewPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                    } else{
                        rlNewPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                    }
                }else{
                    // Gaining focus always resets the border to blue.
                    rlNewPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }
            }
        });
        mConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Read here so the confirm value can be compared with it when focus leaves.
                String password = mNewPassword.getText().toString();
                if(mShowingConfirmPassword){
                    mShowHideConfirmPassword.setImageResource(R.drawable.ic_eye_closed);
                    mConfirmPassword.setTextSize(14);
                    mConfirmPassword.setLetterSpacing(0);
                }else{
                    mShowHideConfirmPassword.setImageResource(R.drawable.ic_eye);
                    if(mConfirmPassword.getText().length()==0){
                        mConfirmPassword.setTextSize(14);
                        mConfirmPassword.setLetterSpacing(0);
                    }else{
                        mConfirmPassword.setTextSize(26);
                        mConfirmPassword.setLetterSpacing((float) 1);
                    }
                }
                if (!hasFocus){
                    if (TextUtils.isEmpty(mConfirmPassword.getText().toString()))
                    {
                        buttonUpdatePassword.setAlpha(0.3f);
                        buttonUpdatePassword.setClickable(false);
                        rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                    } else if(!isValidPassword(mConfirmPassword.getText().toString(),false)){
                        // A confirm value that fails the pattern only changes borders and leaves
                        // the button as it was.
                        rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                    }
                    else if(password.equals(mConfirmPassword.getText().toString())){
                        // Example: new and confirm both "abc123" (length 6) pass both checks and
                        // enable the button; values that differ leave the button unchanged.
                        if(password.length() > 5 && mConfirmPassword.getText().length() > 5){
                            buttonUpdatePassword.setAlpha(1f);
                            buttonUpdatePassword.setClickable(true);
                            rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                        }
                    }
                }else{
                    rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }

            }
        });
        buttonUpdatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same match and pattern checks run again at tap time before any request is
                // made.
                validateAndSubmitPasswordEntry();
            }
        });
        // Set vertical divider visibility (based of view mode)
        if(mSingleViewMode){
            // In single view mode the divider between panes is removed.
            view.findViewById(R.id.vVerticalDivider).setVisibility(View.GONE);
        }

        // No internet warning
        if(mSingleViewMode && !DIReachability.get(getActivity()).networkConnected()){
            // The warning shows only in single view mode and only when DIReachability reports no
            // connection; in every other case it is hidden.
            showNoInternetWarning();
        }else{
            hideNoInternetWarning();
        }
    }

    /**
     * Initialise the toolbar
     */
    private void initToolbar(View view) {

        // The toolbar belongs to the host, so this needs mListener, which onAttach sets.
        Toolbar toolbar = mListener.getToolbar();
        if (toolbar != null) {
            // Outside single view mode the host toolbar is hidden and none of the styling below is
            // applied.
            if(mSingleViewMode){
                // Set the toolbar colour (used when not displayed in the navigation drawer)
                toolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));
                TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
                tv.setTextColor(getResources().getColor(R.color.diBlack));
                tv.setText(getString(R.string.title_settings_password));

                // Forward toolbar navigation presses to the host activity
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onToolbarBackButtonPressed();
                    }
                });
            }else{
                // Hide the tootlbar
                toolbar.setVisibility(View.GONE);
            }
        }
    }



    /**
     * The parameters shadow the fields, so one method serves both fields, each with its own eye
     * icon and flag. A null transformation shows plain text; a PasswordTransformationMethod masks
     * it.
     */
    private void showHidePassword(AppCompatEditText mNewPassword, ImageView mShowHideNewPassword, Boolean mShowingPassword) {
        if(mShowingPassword){
            mNewPassword.setTransformationMethod(null);
            mShowHideNewPassword.setImageResource(R.drawable.ic_eye_closed);
            mNewPassword.setTextSize(14);
            mNewPassword.setLetterSpacing(0);
        }else{
            mNewPassword.setTransformationMethod(new PasswordTransformationMethod());
            mShowHideNewPassword.setImageResource(R.drawable.ic_eye);
            mNewPassword.setTextSize(26);
            mNewPassword.setLetterSpacing((float) 1);
        }
        // Puts the cursor after the last character so typing goes on at the end.
        mNewPassword.setSelection(mNewPassword.length());
    }

    private void validateAndSubmitPasswordEntry() {
        String password = mNewPassword.getText().toString();
        // When the fields differ or the pattern fails, nothing is sent and no message appears.
        if (password.equals(mConfirmPassword.getText().toString())) {
            if (isValidPassword(password, true)) {

                // Close keyboard
                dismissKeyboard();
                updatePasswordWithWebservice();
            }
        }
    }

    @Override
    protected Boolean isValidPassword(String password, Boolean showError) {
        Pattern pattern;
        Matcher matcher;
        // The whole string must be six or more characters, each from the bracketed class: "abc12"
        // fails on length and "abc123" passes.
        String PASSWORD_PATTERN = "^[0-9a-zA-Z!@#$%^&*()-_=+{}|?>.<,:;~`’]{6,}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        // A failure always reddens the new-password container, even when the value checked came
        // from the confirm field.
        if(!matcher.matches()){
            rlNewPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }
        return matcher.matches();
    }
    /**
     * Update the password using the webservice
     */
    private void updatePasswordWithWebservice() {

        // Update UI
        cardView.setCardElevation(0);
        // The host is told an update is in progress. Both callbacks below call
        // onSubmitPasswordEnded to close it, unless the screen has gone by then.
        mListener.onSubmitPasswordStarted();
        // The new password is saved through the app's context, which stays when the screen goes.
        final Context appContext = getActivity().getApplicationContext();

        // Create service interface
        DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);

        // Prepare a call object to update the password
        Call<WsBasicResponse> call = service.doUpdatePassword(
                DIUser.get().getUserId(), mNewPassword.getText().toString(), mNewPassword.getText().toString());

        // Process the call (async)
        call.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull final Response<WsBasicResponse> response) {


                // Update UI. Without a listener the screen has gone: nothing is shown, and only a
                // password that the server took is still saved.
                boolean shown = mListener != null;
                // Elevation drops to 0 while the request runs and goes back to 4 on either
                // outcome.
                cardView.setCardElevation(4);
                if (shown) mListener.onSubmitPasswordEnded();
                // Process the response
                WsBasicResponse theResponse = response.body();
                // Example: when the fragment is detached and the status is false, it returns with
                // nothing done; when detached and the status is true, it falls through so the
                // password is still stored.
                if (!shown && (theResponse == null || !theResponse.status)) return;
                // Retrofit gives a null body for a non-2xx HTTP status, which leads to the generic
                // failure message.
                if (theResponse == null) {

                    // Unknown error occured
                    singleActionAlertDialog(getString(R.string.title_password_update_failed),
                            getString(R.string.message_password_update_failed), getString(R.string.dialog_button_ok));
                }
                else if (!theResponse.status) {

                    // Server encounted an error
                    singleActionAlertDialog(getString(R.string.title_password_update_failed),
                            theResponse.message, getString(R.string.dialog_button_ok));
                }
                else {

                    // Update user object
                    DIUser.get().setPassword(appContext, mNewPassword.getText().toString());

                    // Notify user
                    if (shown) singleActionAlertDialog(getString(R.string.title_password_updated),
                            theResponse.message, getString(R.string.dialog_button_ok));
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {

                // Update UI
                cardView.setCardElevation(4);
                // Network or conversion failures land here; once the fragment is detached, only
                // the elevation is reset.
                if (mListener == null) return;
                mListener.onSubmitPasswordEnded();

                // Notify user
                singleActionAlertDialog(getString(R.string.title_password_update_failed),
                        getString(R.string.message_password_update_failed), getString(R.string.dialog_button_ok));

                // Cancel ongoing call
                call.cancel();
            }
        });
    }


    /**
     * Fragment interface that must be implomented by the host activity
     */
    public interface OnChangePasswordInteractionListener {
        // Get the toolbar
        Toolbar getToolbar();
        // Toolbar back button pressed
        void onToolbarBackButtonPressed();
        // Notify user update is running
        void onSubmitPasswordStarted();
        // Notify user update finished
        void onSubmitPasswordEnded();
    }
}
