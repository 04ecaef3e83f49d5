package com.garrefen.interpret.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.ReloadUserActivity;
import com.garrefen.interpret.adapters.SettingsAdapter;
import com.garrefen.interpret.data_classes.DISettingsOption;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DIReloadUserType;
import com.garrefen.interpret.data_types.DISettingType;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jgabrielfreitas.core.BlurImageView;

import java.util.ArrayList;

/**
 * Fragment class which represents the settings view for the application
 *
 * @see DIFragment
 */
public class SettingsMasterFragment extends DIFragment {

    private Boolean mAccountSettingsMaximised = false; // variable that contains the selected settings group value

    private ArrayList<DISettingsOption> mSettingsOptions; // array containing the settings options to be shown
    private ArrayList<DISettingsOption> mSettingsAccountSubOptions; // array containing the account settings options to be shown

    private View mRootView; // The root view represented by the fragmente

    private OnSettingsMasterInteractionListener mListener; // Listener to be used by together with the this fragment

    TextView tvPaymentMethod;

    private BlurImageView imgBgBlur;
    private ConstraintLayout  clSettingContainer;

    private Bitmap mBitmap;

    /**
     * Default Constructor
     */
    public SettingsMasterFragment() {
    }

    /**
     * Method that returns a new instance of the fragments class.
     *
     * @return the new instance
     */
    public static SettingsMasterFragment newInstance() {
        SettingsMasterFragment fragment = new SettingsMasterFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_settings_master, container, false);

        initComponents(mRootView);
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement the listener; every button handler calls mListener
        // without a null check, so attaching to any other context fails here at once.
        if (context instanceof OnSettingsMasterInteractionListener) {
            mListener = (OnSettingsMasterInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSettingsMasterInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no reference to the activity; clicks after
        // detaching would throw.
        mListener = null;
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);

        // mRootView is set before initComponents runs, so the user details fill in on the first
        // layout pass as well as on later refreshes.
        setUserRelatedContent();

        FrameLayout flCreditsContainer = (FrameLayout)view.findViewById(R.id.flCreditsContainer);

        Button btnRecharge = (Button)view.findViewById(R.id.buttonRecharge);
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onRechargeButtonPressed();
            }
        });

        ImageView im_refresh = (ImageView)view.findViewById(R.id.im_refresh);
        im_refresh.setOnClickListener(v -> {
            // The keyboard is dismissed before the reload activity opens over this screen.
            dismissKeyboard();
            Intent intent = new Intent(getActivity(), ReloadUserActivity.class);
            intent.putExtra(ReloadUserActivity.PARAM_RELOAD_TYPE, DIReloadUserType.UPDATE);
            intent.putExtra(ReloadUserActivity.PARAM_REFRESH_TYPE, DIReloadUserType.NORMAL);
            startActivityForResult(intent, ReloadUserActivity.REQUEST_CODE_RELOAD_USER);
            // Zero animations make the reload activity appear without a transition.
            getActivity().overridePendingTransition(0, 0);
            // This updates the labels from the user data held now; values reloaded by the activity
            // appear only once refreshUserInfo is called again.
            setUserRelatedContent();
        });

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ImageView imBack = (ImageView) view.findViewById(R.id.imBack);
        tvTitle.setText(getString(R.string.title_settings));
        imBack.setVisibility(View.GONE);

        final TextView tvAccountProfile = (TextView) view.findViewById(R.id.tvAccountProfile);
         tvPaymentMethod = (TextView) view.findViewById(R.id.tvPaymentMethod);
         // For users whose getType() is true, the payment entry is hidden here and the credits
         // container further down.
         if(DIUser.get().getType()){
             tvPaymentMethod.setVisibility(View.GONE);
         }
        final TextView tvChangePasscode = (TextView) view.findViewById(R.id.tvChangePasscode);
        final TextView tvChangePassword = (TextView) view.findViewById(R.id.tvChangePassword);
        final TextView tvTollFreeNumber = (TextView) view.findViewById(R.id.tvTollFreeNumber);
        final TextView tvCustomerSupport = (TextView) view.findViewById(R.id.tvCustomerSupport);
        final TextView tvHelp = (TextView) view.findViewById(R.id.tvHelp);
        final TextView tvTermsOfService = (TextView) view.findViewById(R.id.tvTermsOfService);
        final TextView tvRateMe = (TextView) view.findViewById(R.id.tvRateMe);
        final TextView tvLogout = (TextView) view.findViewById(R.id.tvLogout);
        final TextView tvVersionNumber = (TextView) view.findViewById(R.id.tvVersionNumber);
        final RelativeLayout rlRateContainer = (RelativeLayout) view.findViewById(R.id.rl_rate_container);

        tvVersionNumber.setText(getResources().getString(R.string.version_number, "2.1.0"));

        imgBgBlur = (BlurImageView) view.findViewById(R.id.imgBgBlur);
        clSettingContainer = (ConstraintLayout) view.findViewById(R.id.cl_setting_container);

        tvAccountProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSettingSelected(DISettingType.ACCOUNT_PROFILE);
            }
        });
        tvPaymentMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSettingSelected(DISettingType.ACCOUNT_PAYMENT);
            }
        });
        tvChangePasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSettingSelected(DISettingType.ACCOUNT_PASSCODE);
            }
        });
        tvChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSettingSelected(DISettingType.ACCOUNT_PASSWORD);
            }
        });
        tvTollFreeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSettingSelected(DISettingType.TOLL_FREE);
            }
        });
        tvCustomerSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSettingSelected(DISettingType.SUPPORT);
            }
        });
        tvTermsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSettingSelected(DISettingType.TERMS);
            }
        });
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSettingSelected(DISettingType.HELP);
            }
        });
        rlRateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSettingSelected(DISettingType.RATE_ME);
            }
        });
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutActionSheet();
            }
        });

        if(DIUser.get().getType()){
            flCreditsContainer.setVisibility(View.GONE);
        }
    }

    private void showLogoutActionSheet() {

        saveScreenBlur(clSettingContainer);

        final View viewActionSheet = getLayoutInflater().inflate(R.layout.action_sheet_logout, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getContext());
        mBottomSheetDialog.setContentView(viewActionSheet);

        // The sheet must be shown before looking up design_bottom_sheet, since that container
        // belongs to the dialog's own layout and is set up when the dialog is shown.
        mBottomSheetDialog.show();
        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Forcing the expanded state opens the logout sheet fully at once instead of stopping at
        // its peek height.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Clearing the container background lets the action sheet layout draw its own background.
        bottomSheet.setBackground(null);

        Button btn_yes = mBottomSheetDialog.findViewById(R.id.btn_yes);
        Button btn_no  = mBottomSheetDialog.findViewById(R.id.btn_no);

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                imgBgBlur.setVisibility(View.GONE);
            }
        });

        // The snapshot is taken again once the sheet is shown so the blur reflects the screen at
        // that moment rather than when the sheet was first built.
        mBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                saveScreenBlur(clSettingContainer);
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-out choice is passed to the listener before the sheet is dismissed;
                // dismissing also hides the blur through the dismiss listener.
                mListener.onSettingSelected(DISettingType.SIGN_OUT);
                mBottomSheetDialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
    }

    public void saveScreenBlur(View container) {
        container.setDrawingCacheEnabled(true);
        // The bitmap created here is replaced straight after by the drawing cache, so what ends up
        // shown is whatever the container's cache holds at call time; the container must already
        // be laid out, since createBitmap fails on a zero width or height.
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.RGB_565);
        }
        mBitmap = container.getDrawingCache();

        imgBgBlur.setImageBitmap(mBitmap);
        // The blurred snapshot covers the screen behind the logout sheet and is hidden again by
        // the dismiss listener.
        imgBgBlur.setBlur(3);
        imgBgBlur.setVisibility(View.VISIBLE);
    }

    /**
     * Method that initialises the settings options list and sets up the listview to receive them
     *
     * @param view The view in which the listview will reside
     */
    private void initSettingsList(View view) {

        // Get the settings options and account sub-options lists
        mSettingsOptions = getSettings();
        mSettingsAccountSubOptions = getAccountSettings();

        // The account group is always first in getSettings, so position 0 is where its sub-options
        // get expanded; a restored maximised state must be re-applied or the list would show the
        // header flagged as closed with no children.
        if (mAccountSettingsMaximised) {
            addRemoveAccountSettings(0);
        }

        // Set the adapter for the listview
        setSettingsListAdapter();

    }

    /**
     * Method that sets up the content for the views related to the users info
     */
    private void setUserRelatedContent() {

        // Does nothing until onCreateView has inflated the layout, so refreshUserInfo is harmless
        // when called before the view exists.
        if (mRootView != null) {
            // Get the profile picture for the profile image view
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_profile_empty);
            // The empty-profile image is shown as a circle first so the view has a picture while
            // loadProfilePic fills in the user's own.
            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            circularBitmapDrawable.setCircular(true);
            ImageView imageView = (ImageView) mRootView.findViewById(R.id.ivProfileImage);
            imageView.setImageDrawable(circularBitmapDrawable);

            DIUser.get().loadProfilePic(imageView);

            // Set the user name to the user name text view
            TextView tvUserName = (TextView) mRootView.findViewById(R.id.tvUserName);
            tvUserName.setText(DIUser.get().getName());

            // Set the user email to the user email text view
            TextView tvUserEmail = (TextView) mRootView.findViewById(R.id.tvUserEmail);
            tvUserEmail.setText(DIUser.get().getEmail());

            // Set the user credit balance to the user credit balance text view
            TextView tvCreditBalance = (TextView) mRootView.findViewById(R.id.tvCreditBalance);
            tvCreditBalance.setText(DIUser.get().getBalanceString());
        }

    }

    /**
     * Method that adds/removes the account setting options to the new list when the account setting
     * option is selected/deselected
     *
     * @param accountSettingPosition The index position of the account setting in the list
     */
    private void addRemoveAccountSettings(int accountSettingPosition) {

        // The flag must already be toggled before this call, since it decides whether to add or
        // remove; calling it twice without toggling would insert or remove the sub-options a
        // second time.
        if (mAccountSettingsMaximised) {

            // Loop through account settings sub-options list and add it's elements to the new list
            for (int i = 0; i < mSettingsAccountSubOptions.size(); i++) {

                // Sub-options are inserted directly after the account row in their own order, e.g.
                // with the account row at 0 and three sub-options they land at 1, 2 and 3,
                // shifting every later row down by three.
                mSettingsOptions.add(accountSettingPosition + i + 1, mSettingsAccountSubOptions.get(i));
            }

        } else {

            // Loop through account settings sub-options list and remove it's elements rom the new list
            for (int i = 0; i < mSettingsAccountSubOptions.size(); i++) {

                // Removing at the same index each pass works because each removal shifts the next
                // sub-option into that slot; this relies on the sub-options still sitting directly
                // after the account row and on the sub-option list having the same size as when
                // they were added.
                mSettingsOptions.remove(accountSettingPosition + 1);
            }
        }

        // Set the isMaximised value for the first setting in the list
        mSettingsOptions.get(0).isMaximised = mAccountSettingsMaximised;

        // Set the adapter for the listview
        setSettingsListAdapter();
    }

    /**
     * Method that sets up the settings listview content
     */
    private void setSettingsListAdapter() {

        // Get the listview object
        ListView lvSettingsList = (ListView) mRootView.findViewById(R.id.lvSettingsList);

        // Create an adapter for the listview based on the settings array
        SettingsAdapter adapter = new SettingsAdapter(getContext(), mSettingsOptions);
        lvSettingsList.setAdapter(adapter);

        // Add a listener for when the settings options are clicked on
        lvSettingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // If the setting option was the account option then maximise/minimise account suboptions
                if (mSettingsOptions.get(position).type == DISettingType.ACCOUNT) {

                    // Change the state of the account suboptions boolean
                    mAccountSettingsMaximised = !mAccountSettingsMaximised;

                    // Add/Remove account options to the settings list
                    addRemoveAccountSettings(position);

                } else {

                    // Get the type of setting and send in in the onSettingSelected interaction listener event
                    mListener.onSettingSelected(mSettingsOptions.get(position).type);

                }
            }
        });
    }

    /**
     * Method that returns the array list containing all of the settings options
     *
     * @return  The array list containing all settings options
     */
    private ArrayList<DISettingsOption> getSettings() {

        // Create the array list for the settings
        ArrayList<DISettingsOption> settingsOptions = new ArrayList<>();

        // Add each setting to the list
        settingsOptions.add(new DISettingsOption(DISettingType.ACCOUNT, getString(R.string.title_settings_account), R.drawable.icon_account_settings, null, false, false));
        settingsOptions.add(new DISettingsOption(DISettingType.TOLL_FREE, getString(R.string.title_settings_tollfree), R.drawable.icon_toll_free, null, false, false));
        settingsOptions.add(new DISettingsOption(DISettingType.SUPPORT, getString(R.string.title_settings_support), R.drawable.icon_customer_support, null, false, false));
        settingsOptions.add(new DISettingsOption(DISettingType.HELP, getString(R.string.title_settings_help), R.drawable.icon_help, null, false, false));
        settingsOptions.add(new DISettingsOption(DISettingType.TERMS, getString(R.string.title_settings_terms), R.drawable.icon_terms_of_service, null, false, false));
        settingsOptions.add(new DISettingsOption(DISettingType.RATE_ME, getString(R.string.title_settings_rate), R.drawable.icon_rate_app, "2.1.0", false, false));
        settingsOptions.add(new DISettingsOption(DISettingType.SETTING, getString(R.string.title_settings), R.drawable.icon_account_settings, null, false, false));
        settingsOptions.add(new DISettingsOption(DISettingType.SIGN_OUT, null, null, null, false, false));

        // Return the array list
        return settingsOptions;
    }

    /**
     * Method that returns the array list containing all of the account settings options
     *
     * @return  The array list containing all account settings options
     */
    private ArrayList<DISettingsOption> getAccountSettings() {

        // Create the array list for the account settings
        ArrayList<DISettingsOption> settingsOptions = new ArrayList<>();

        // Add each seting option to the list
        settingsOptions.add(new DISettingsOption(DISettingType.ACCOUNT_PROFILE, getString(R.string.title_settings_profile), R.drawable.icon_edit_profile, null, false, true));
        // Users for whom getType() is true get no payment entry here, matching the hidden payment
        // row and credits container in initComponents, so the account sub-option count differs
        // between user types.
        if(!DIUser.get().getType()) {
            settingsOptions.add(new DISettingsOption(DISettingType.ACCOUNT_PAYMENT, getString(R.string.title_settings_payment), R.drawable.icon_payment_method, null, false, true));
        }
        settingsOptions.add(new DISettingsOption(DISettingType.ACCOUNT_PASSWORD, getString(R.string.title_settings_password), R.drawable.icon_change_password, null, false, true));
        return settingsOptions;
    }

    /**
     * Method that updates the views showing the user's info
     */
    public void refreshUserInfo() {

        setUserRelatedContent();

    }

    /**
     * Interaction listener interface
     */
    public interface OnSettingsMasterInteractionListener {

        /**
         * Called when the recharge button is pressed; the host decides what recharging involves.
         */
        void onRechargeButtonPressed();
        /**
         * Called with the chosen setting type, including SIGN_OUT once the user confirms on the
         * logout sheet.
         */
        void onSettingSelected(DISettingType type);
    }
}
