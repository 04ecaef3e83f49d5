/*
 * Hosts the settings area of the tab navigation frame. It shows the settings list and a chosen
 * settings page either in one container with a back stack, or side by side as master and detail.
 * onCreate inflates the layout into the inherited container, decides the mode, and then
 * initComponents picks the container ids and adds the list and, in two-pane mode, a placeholder
 * detail page. Choices made in the list arrive at onSettingSelected, which calls a show method for
 * that page. Fragments are found again later by their string tags so that connectivity changes,
 * user refreshes and payment saves reach them. mIsTaskRoot tracks whether the single-pane stack is
 * back at the list.
 */
package com.garrefen.interpret.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DISettingType;
import com.garrefen.interpret.fragments.AccountFAQFragment;
import com.garrefen.interpret.fragments.ChangePasswordFragment;
import com.garrefen.interpret.fragments.CustomerSupportFragment;
import com.garrefen.interpret.fragments.EditProfileFragment;
import com.garrefen.interpret.fragments.HelpFragment;
import com.garrefen.interpret.fragments.PasscodeEntryFragment;
import com.garrefen.interpret.fragments.PrivacyTermsFragment;
import com.garrefen.interpret.fragments.SettingsDetailFragment;
import com.garrefen.interpret.fragments.SettingsMasterFragment;
import com.garrefen.interpret.fragments.SettingsPaymentMethodsFragment;
import com.garrefen.interpret.fragments.TollFreeFragment;
import com.garrefen.interpret.http_client.DIPaymentProcessingListener;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;
import com.garrefen.interpret.unusedActivity.NewSettingsScreen;
import com.garrefen.interpret.utility_classes.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the callback interface of every settings fragment it hosts, so each fragment reports
 * taps, progress and requests back to this activity. The activity then shows dialogs or progress
 * indicators, makes calls, or swaps fragments.
 */
public class TabNavigationActivity extends MainNavigationActivity
        implements
        SettingsMasterFragment.OnSettingsMasterInteractionListener,
        SettingsDetailFragment.OnSettingsDetailInteractionListener,
        EditProfileFragment.OnEditProfileInteractionListener,
        SettingsPaymentMethodsFragment.OnSettingsPaymentMethodsInteractionListener,
        ChangePasswordFragment.OnChangePasswordInteractionListener,
        TollFreeFragment.OnTollFreeInteractionListener,
        CustomerSupportFragment.OnCustomerSupportInteractionListener,
        HelpFragment.OnHelpInteractionListener,
        PrivacyTermsFragment.OnPrivacyTermsInteractionListener,
        PasscodeEntryFragment.OnPasscodeEntryInteractionListener,
        AccountFAQFragment.OnAccountFAQInteractionListener
{

    //This activity (TabNavigationActivity) can show two fragments (SettingsMasterFragment,SettingsDetailFragment) side-by-side on tablet devices. If we are on a mobile device, then we show them as single fragments instead.
    Boolean mSingleViewMode = false;

    /**
     * Holds the payment methods fragment most recently built by showPaymentMethodsFragment, so
     * mSavePaymentMethodListener can refresh its list after a save. It is not cleared when that
     * fragment leaves the screen.
     */
    SettingsPaymentMethodsFragment mPaymentMethodsFragment = null;

    /**
     * mDetailContainerId is assigned only in two-pane mode and stays 0 in single-pane mode. Every
     * use of it sits in a branch that runs only when mSingleViewMode is false.
     */
    int mMasterContainerId, mDetailContainerId;

    //region ACTIVITY SPECIFIC CLASS OVERRIDES
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Load Activity into Main View
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without attaching it to a parent. addView with index 0 then puts it
        // as the first child of mActivityContainer, so any children the parent class added are
        // drawn above it.
        View contentView = inflater.inflate(R.layout.activity_tab_navigation, null, false);
        mActivityContainer.addView(contentView, 0);

        mIsTaskRoot = true;

        // Must be set before initComponents, because that method chooses which containers are
        // visible and which ids fragments go into based on this flag.
        mSingleViewMode = !useTwoPanelMasterDetail(this);

        initComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first creation.
        checkCurrentAppVersion();
    }

    @Override
    public void onBackPressed()
    {
        // super pops the single-pane back stack first. Afterwards the flag is set back to true,
        // because the show methods push only one page on top of the list.
        super.onBackPressed();
        if(mSingleViewMode)
        {
            //Now that we have returned to the master view of the navigation fragment stack we set this activity as the task root.
            mIsTaskRoot = true;
        }
    }

    @Override
    protected void refreshUserInfo()
    {
        super.refreshUserInfo();
        setUserRelatedContent();
    }

    @Override
    protected void onInternetConnectionStateChanged() {
        super.onInternetConnectionStateChanged();

        // Connectivity is read once and applied to every tagged fragment found below. Each tag
        // must match the one used when that fragment was added, or the lookup returns null and the
        // fragment is skipped.
        Boolean connected = DIReachability.get(this).networkConnected();

        FragmentManager fm = getSupportFragmentManager();

        // The settings list shows or hides its warning in both layout modes.
        SettingsMasterFragment settingsMasterFragment = (SettingsMasterFragment) fm.findFragmentByTag("tagFragSettingsMaster");
        if(settingsMasterFragment != null)
        {
            if(connected)
            {
                settingsMasterFragment.hideNoInternetWarning();
            } else {
                settingsMasterFragment.showNoInternetWarning();
            }
        }

        EditProfileFragment editProfileFragment = (EditProfileFragment) fm.findFragmentByTag("tagFragEditProfile");
        if(editProfileFragment != null)
        {
            // Secondary pages show the warning only in single-pane mode. In two-pane mode they
            // always hide it, so only the list beside them carries the warning. For example, going
            // offline in two-pane mode gives a warning on the list and none on the edit profile
            // page.
            if(connected || !mSingleViewMode)
            {
                editProfileFragment.hideNoInternetWarning();
            } else {
                editProfileFragment.showNoInternetWarning();
            }
        }

        // Same rule as the profile page: the warning appears only when offline and in single-pane
        // mode.
        SettingsPaymentMethodsFragment settingsPaymentMethodsFragment = (SettingsPaymentMethodsFragment) fm.findFragmentByTag("tagFragSettingsPaymentMethods");
        if(settingsPaymentMethodsFragment != null)
        {
            if(connected || !mSingleViewMode)
            {
                settingsPaymentMethodsFragment.hideNoInternetWarning();
            } else {
                settingsPaymentMethodsFragment.showNoInternetWarning();
            }
        }

        ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) fm.findFragmentByTag("tagFragChangePassword");
        if(changePasswordFragment != null)
        {
            if(connected || !mSingleViewMode)
            {
                changePasswordFragment.hideNoInternetWarning();
            } else {
                changePasswordFragment.showNoInternetWarning();
            }
        }

        // The passcode, toll-free and terms pages are not looked up here, so their tags get no
        // warning updates.
        CustomerSupportFragment customerSupportFragment = (CustomerSupportFragment) fm.findFragmentByTag("tagFragCustomerSupport");
        if(customerSupportFragment != null)
        {
            if(connected || !mSingleViewMode)
            {
                customerSupportFragment.hideNoInternetWarning();
            } else {
                customerSupportFragment.showNoInternetWarning();
            }
        }

        HelpFragment helpFragment = (HelpFragment) fm.findFragmentByTag("tagFragHelp");
        if(helpFragment != null)
        {
            if(connected || !mSingleViewMode)
            {
                helpFragment.hideNoInternetWarning();
            } else {
                helpFragment.showNoInternetWarning();
            }
        }

        AccountFAQFragment accountFAQFragment = (AccountFAQFragment) fm.findFragmentByTag("tagFragAccountFAQ");
        if(accountFAQFragment != null)
        {
            if(connected || !mSingleViewMode)
            {
                accountFAQFragment.hideNoInternetWarning();
            } else {
                accountFAQFragment.showNoInternetWarning();
            }
        }
    }

    @Override
    protected void initComponents()
    {
        // super runs first, then the tab bar is set up with the tab navigation identifier before
        // any fragments are placed.
        super.initComponents();

        //Initialise tab bar.
        initTabBar(DASHBOARD_TAB_NAVIGATION);

        FrameLayout singlePaneFrameLayout = ((FrameLayout)findViewById(R.id.singlePanelContainer));
        LinearLayout twoPanePhoneLinearLayout = ((LinearLayout)findViewById(R.id.twoPanelContainer));

        // Single-pane mode shows only the FrameLayout, and the list and all pages share its id.
        // Two-pane mode shows the LinearLayout, with the list in masterContainer and pages in
        // detailContainer.
        if(mSingleViewMode)
        {
            singlePaneFrameLayout.setVisibility(View.VISIBLE);
            twoPanePhoneLinearLayout.setVisibility(View.GONE);
            mMasterContainerId = R.id.singlePanelContainer;
        } else {
            singlePaneFrameLayout.setVisibility(View.GONE);
            twoPanePhoneLinearLayout.setVisibility(View.VISIBLE);
            mMasterContainerId = R.id.masterContainer;
            mDetailContainerId = R.id.detailContainer;
            // After recreation the fragment manager has already restored whatever was in the
            // detail container. The placeholder is added only when that container is empty, so a
            // restored page is not replaced.
            if(getSupportFragmentManager().findFragmentById(mDetailContainerId) == null)
            {
                showDetailPlaceholderFragment();
            }
        }

        // Added with "add" rather than "replace", so it is only added when the fragment manager
        // has not already restored a master fragment on recreation.
        if(getSupportFragmentManager().findFragmentByTag("tagFragSettingsMaster") == null)
        {
            showMasterFragment();
        }
    }

    /**
     * Called after the parent class refreshes user info. It forwards the refresh to the list and
     * to the payment methods page, if each is currently attached under its tag.
     */
    private void setUserRelatedContent()
    {
        FragmentManager fm = getSupportFragmentManager();
        SettingsMasterFragment settingsMasterFragment = (SettingsMasterFragment) fm.findFragmentByTag("tagFragSettingsMaster");
        if(settingsMasterFragment != null){settingsMasterFragment.refreshUserInfo();}
        SettingsPaymentMethodsFragment settingsPaymentMethodsFragment = (SettingsPaymentMethodsFragment) fm.findFragmentByTag("tagFragSettingsPaymentMethods");
        if(settingsPaymentMethodsFragment != null){settingsPaymentMethodsFragment.refreshPaymentMethods();}
    }
    //endregion

    //region FRAGMENT/ACTIVITY MANIPULATION METHODS
    private void showMasterFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        SettingsMasterFragment settingsMasterFragment = SettingsMasterFragment.newInstance();
        // Uses add with the tag that the rest of the class looks up. The caller adds it only when
        // that tag is absent, so recreation never stacks two lists.
        fm.beginTransaction()
                .add(mMasterContainerId, settingsMasterFragment, "tagFragSettingsMaster")
                .commit();
    }

    private void showDetailPlaceholderFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        SettingsDetailFragment settingsDetailFragment = SettingsDetailFragment.newInstance();
        // Uses replace, so any page currently in the detail pane is swapped for the placeholder.
        // This happens at start-up and after a passcode is saved in two-pane mode.
        fm.beginTransaction()
                .replace(mDetailContainerId, settingsDetailFragment, "tagFragSettingsDetail")
                .commit();
    }

    private void showEditProfileFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        // The mode flag is passed in so the fragment knows which layout it is shown in.
        EditProfileFragment editProfileFragment = EditProfileFragment.newInstance(mSingleViewMode);
        if(mSingleViewMode)
        {
            //Since we are adding a new fragment onto the navigation fragment stack we set mIsTaskRoot to false.
            mIsTaskRoot = false;
            // The four animations are enter, exit, pop enter and pop exit. The page slides in from
            // the right when pushed and back out to the right when popped. addToBackStack lets
            // Back restore the list.
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                    .replace(mMasterContainerId, editProfileFragment, "tagFragEditProfile")
                    .addToBackStack(null)
                    .commit();
        } else {
            // In two-pane mode the page only replaces the detail pane and is not added to the back
            // stack. Picking another setting simply swaps it, and Back does not return to the
            // previous page.
            fm.beginTransaction()
                    .replace(mDetailContainerId, editProfileFragment, "tagFragEditProfile")
                    .commit();
        }
    }

    private void showPaymentMethodsFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        // Stored in the field as well as shown, so a later save can refresh this same instance.
        // The second argument passes a fixed source label.
        mPaymentMethodsFragment = SettingsPaymentMethodsFragment.newInstance(mSingleViewMode,"Navigation");
        if(mSingleViewMode)
        {
            //Since we are adding a new fragment onto the navigation fragment stack we set mIsTaskRoot to false.
            mIsTaskRoot = false;
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                    .replace(mMasterContainerId, mPaymentMethodsFragment, "tagFragSettingsPaymentMethods")
                    .addToBackStack(null)
                    .commit();
        } else {
            fm.beginTransaction()
                    .replace(mDetailContainerId, mPaymentMethodsFragment, "tagFragSettingsPaymentMethods")
                    .commit();
        }
    }

    private void showChangePasswordFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance(mSingleViewMode);
        if(mSingleViewMode)
        {
            //Since we are adding a new fragment onto the navigation fragment stack we set mIsTaskRoot to false.
            mIsTaskRoot = false;
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                    .replace(mMasterContainerId, changePasswordFragment, "tagFragChangePassword")
                    .addToBackStack(null)
                    .commit();
        } else {
            fm.beginTransaction()
                    .replace(mDetailContainerId, changePasswordFragment, "tagFragChangePassword")
                    .commit();
        }
    }

    private void showPasscodeEntryFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        // Unlike the other pages it receives this activity's identifier instead of the mode flag.
        PasscodeEntryFragment passcodeEntryFragment = PasscodeEntryFragment.newInstance(TabNavigationActivity.ACTIVITY_ID);
        if(mSingleViewMode)
        {
            //Since we are adding a new fragment onto the navigation fragment stack we set mIsTaskRoot to false.
            mIsTaskRoot = false;
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                    .replace(mMasterContainerId, passcodeEntryFragment, "tagFragChangePasscode")
                    .addToBackStack(null)
                    .commit();
        } else {
            fm.beginTransaction()
                    .replace(mDetailContainerId, passcodeEntryFragment, "tagFragChangePasscode")
                    .commit();
        }
    }

    private void showTollFreeFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        // Follows the same single-pane push / two-pane detail swap pattern as the other show
        // methods, under its own tag.
        TollFreeFragment tollFreeFragment = TollFreeFragment.newInstance(mSingleViewMode);
        if(mSingleViewMode)
        {
            //Since we are adding a new fragment onto the navigation fragment stack we set mIsTaskRoot to false.
            mIsTaskRoot = false;
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                    .replace(mMasterContainerId, tollFreeFragment, "tagFragTollFree")
                    .addToBackStack(null)
                    .commit();
        } else {
            fm.beginTransaction()
                    .replace(mDetailContainerId, tollFreeFragment, "tagFragTollFree")
                    .commit();
        }
    }

    private void showCustomerSupportFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        // Same push/swap pattern. Its tag is checked by onInternetConnectionStateChanged for the
        // offline warning.
        CustomerSupportFragment customerSupportFragment = CustomerSupportFragment.newInstance(mSingleViewMode);
        if(mSingleViewMode)
        {
            //Since we are adding a new fragment onto the navigation fragment stack we set mIsTaskRoot to false.
            mIsTaskRoot = false;
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                    .replace(mMasterContainerId, customerSupportFragment, "tagFragCustomerSupport")
                    .addToBackStack(null)
                    .commit();
        } else {
            fm.beginTransaction()
                    .replace(mDetailContainerId, customerSupportFragment, "tagFragCustomerSupport")
                    .commit();
        }
    }

    private void showHelpFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        // Same push/swap pattern. Its tag is checked by onInternetConnectionStateChanged for the
        // offline warning.
        HelpFragment helpFragment = HelpFragment.newInstance(mSingleViewMode);
        if(mSingleViewMode)
        {
            //Since we are adding a new fragment onto the navigation fragment stack we set mIsTaskRoot to false.
            mIsTaskRoot = false;
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                    .replace(mMasterContainerId, helpFragment, "tagFragHelp")
                    .addToBackStack(null)
                    .commit();
        } else {
            fm.beginTransaction()
                    .replace(mDetailContainerId, helpFragment, "tagFragHelp")
                    .commit();
        }
    }

    private void showAccountFAQFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        // Same push/swap pattern. Its tag is checked by onInternetConnectionStateChanged for the
        // offline warning.
        AccountFAQFragment accountFAQFragment = AccountFAQFragment.newInstance(mSingleViewMode);
        if(mSingleViewMode)
        {
            //Since we are adding a new fragment onto the navigation fragment stack we set mIsTaskRoot to false.
            mIsTaskRoot = false;
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                    .replace(mMasterContainerId, accountFAQFragment, "tagFragAccountFAQ")
                    .addToBackStack(null)
                    .commit();
        } else {
            fm.beginTransaction()
                    .replace(mDetailContainerId, accountFAQFragment, "tagFragAccountFAQ")
                    .commit();
        }
    }

    private void showTermsOfUseFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is told which document to show with a fixed string key. The same fragment
        // class could then serve other documents.
        PrivacyTermsFragment privacyTermsFragment = PrivacyTermsFragment.newInstance(mSingleViewMode, "terms_of_service");
        if(mSingleViewMode)
        {
            //Since we are adding a new fragment onto the navigation fragment stack we set mIsTaskRoot to false.
            mIsTaskRoot = false;
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                    .replace(mMasterContainerId, privacyTermsFragment, "tagFragTermsOfUse")
                    .addToBackStack(null)
                    .commit();
        } else {
            fm.beginTransaction()
                    .replace(mDetailContainerId, privacyTermsFragment, "tagFragTermsOfUse")
                    .commit();
        }
    }

    //endregion

    //region MISC. ACTIVITY METHODS
    private void rateThisApp()
    {

        // First tries the store app's market scheme. If no installed app handles it, startActivity
        // throws ActivityNotFoundException and the web address of the store page is opened
        // instead.
        try
        {
            Intent intent = rateIntentForUrl("market://details");
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Intent intent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(intent);
        }
    }

    private Intent rateIntentForUrl(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // NO_HISTORY keeps the store screen out of the history once the user leaves it.
        // NEW_DOCUMENT together with MULTIPLE_TASK opens it in a separate task from this app.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    //endregion

    //region EVENT HANDLERS FROM SETTINGSMASTERFRAGMENT
    @Override
    public void onSettingSelected(DISettingType setting)
    {
        // Each settings row maps to one action. Most show a page through a show method. RATE_ME
        // and SETTING start other activities, and SIGN_OUT is handed to the parent class. Any
        // other value is only logged.
        switch(setting)
        {
            case ACCOUNT_PROFILE:
                showEditProfileFragment();
                break;
            case ACCOUNT_PAYMENT:
                showPaymentMethodsFragment();
                break;
            case ACCOUNT_PASSCODE:
                showPasscodeEntryFragment();
                break;
            case ACCOUNT_PASSWORD:
                showChangePasswordFragment();
                break;
            case TOLL_FREE:
                showTollFreeFragment();
                break;
            case SUPPORT:
                showCustomerSupportFragment();
                break;
            case HELP:
                showHelpFragment();
                break;
            case TERMS:
                showTermsOfUseFragment();
                break;
            case RATE_ME:
                rateThisApp();
                break;
            case SETTING:
                // Opens a separate activity instead of a fragment, so mIsTaskRoot and the back
                // stack are left unchanged.
                Intent DisplaySetting = new Intent(TabNavigationActivity.this, NewSettingsScreen.class);
                startActivity(DisplaySetting);
                break;
            case SIGN_OUT:
                onSignOutRequested();
                break;
            case ACCOUNT_FAQ:
                showAccountFAQFragment();
                break;
            default:
                diLogE("Unhandled setting selected");
                break;
        }
    }
    //endregion

    //region EVENT HANDLERS FROM SETTINGSDETAILFRAGMENT
    @Override
    public void onRechargeButtonPressed()
    {
        // The recharge button on the placeholder page moves the user to the credits tab of the
        // inherited tab bar.
        switchToCreditsTab();
    }
    //endregion

    //region EVENT HANDLERS FROM CUSTOMERSUPPORTFRAGMENT
    @Override
    public void onCallCustomerSupport()
    {
        // The number comes from Constants and is handed to the inherited placeCall.
        String customerSupportNumberToDial = Constants.getCustomerSupportNumberToDial();
        placeCall(customerSupportNumberToDial);
    }

    @Override
    public void onEmailCustomerSupport()
    {
        // The address comes from Constants and is handed to the inherited sendEmail.
        String supportEmailAddress = Constants.getCustomerSupportEmail();
        sendEmail(supportEmailAddress);
    }
    //endregion

    //region EVENTS HANDLERS FROM SECONDARY NAVIGATION FRAGMENTS
    @Override
    public void onToolbarBackButtonPressed()
    {
        // The toolbar back button goes through the same path as the system Back key. Single-pane
        // mode therefore pops the page and resets mIsTaskRoot the same way.
        onBackPressed();
    }

    @Override
    public void onSubmitPasscodeRequested(String passcode)
    {
        updatePasscodeWithWebservice(passcode);
    }

    @Override
    public void onProfileUploadStarted()
    {
        // Each Started callback shows an indicator with its own message, and the matching Ended
        // callback hides it. A fragment that reports a start must also report the end, or the
        // indicator stays on screen.
        showActivityIndicator(getString(R.string.activity_updating_profile));
    }

    @Override
    public void onProfileUploadEnded()
    {
        hideActivityIndicator();
    }

    @Override
    public void onSubmitPasswordStarted() {
        showActivityIndicator(getString(R.string.activity_updating_password));
    }

    @Override
    public void onSubmitPasswordEnded() {
        hideActivityIndicator();
    }

    @Override
    public void onSubmitQueryStarted()
    {
        showActivityIndicator(getString(R.string.activity_submitting_query));
    }

    @Override
    public void onSubmitQueryEnded() {
        hideActivityIndicator();
    }

    @Override
    public void onRemovePaymentMethodStarted() {
        // Shown while a payment method is being removed. It is hidden by
        // onRemovePaymentMethodEnded below.
        showActivityIndicator(getString(R.string.activity_removing_payment_method));
    }

    @Override
    public void onRemovePaymentMethodEnded() {
        hideActivityIndicator();
    }

    //region Handlers for SettingsPaymentMethodsFragment
    @Override
    public void onSaveCardRequested(String cardNumber, String expiryMonth, String expiryYear, String securityCode, String authorizedSignature, String postalCode)
    {
        // Hands the card details to the inherited processing together with the shared listener,
        // which refreshes the payment list on success.
        processSaveCardRequest(expiryMonth, expiryYear, securityCode, authorizedSignature, mSavePaymentMethodListener);
    }

    @Override
    public void onSavePaypalRequested()
    {
        // Uses the same shared listener as the card path, so both kinds of save end with the same
        // refresh and success dialog.
        processSavePaypalRequest(mSavePaymentMethodListener);
    }
    //endregion

    //region Handlers for PasscodeEntryFragment
    private void updatePasscodeWithWebservice(final String passcode)
    {
        // The indicator is shown before the request starts. Both onResponse and onFailure hide it,
        // so it is cleared whichever way the call ends.
        showActivityIndicator(getString(R.string.activity_setting_passcode));
        DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);
        String userId = DIUser.get().getUserId();
        // enqueue runs the request in the background, and on Android Retrofit delivers the
        // callbacks on the main thread. That is why the callbacks can touch dialogs and fragments
        // directly.
        Call<WsBasicResponse> call = service.doUpdatePasscode(userId,passcode);
        call.enqueue(new Callback<WsBasicResponse>() {

            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response)
            {
                hideActivityIndicator();
                WsBasicResponse responseBody = response.body();
                // Retrofit gives a null body for non-success HTTP responses or an empty reply.
                // These get a generic failure message, because there is no server message to show.
                if(responseBody == null)
                {
                    singleActionAlertDialog(getString(R.string.title_passcode_failed),getString(R.string.message_passcode_failed),getString(R.string.dialog_button_ok));
                } else {
                    if (!responseBody.status)
                    {
                        // The server answered but rejected the update, so its own message is shown
                        // and the passcode is not saved locally.
                        singleActionAlertDialog(getString(R.string.title_passcode_failed), responseBody.message, getString(R.string.dialog_button_ok));
                    } else {
                        // The passcode is stored locally only after the server confirms it. Back
                        // then closes the passcode screen; in two-pane mode nothing is on the back
                        // stack, so the detail pane is returned to the placeholder instead.
                        DIUser.get().setPasscode(getApplicationContext(), passcode);
                        if(mSingleViewMode)
                        {
                            onBackPressed();
                        } else {
                            showDetailPlaceholderFragment();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t)
            {
                hideActivityIndicator();
                singleActionAlertDialog(getString(R.string.title_passcode_failed),getString(R.string.message_passcode_failed),getString(R.string.dialog_button_ok));
                // The failed call is cancelled after the dialog is queued. Nothing else is done
                // with it.
                call.cancel();
            }
        });
    }
    //endregion

    //region MISCELLANEOUS CLASS METHODS
    DIPaymentProcessingListener mSavePaymentMethodListener = (paymentMethodType, paymentMethodData, paymentMethodOption, succeeded) -> {
        // Only a successful save is handled here. On failure this listener does nothing, and no
        // dialog is shown from it.
        if(succeeded)
        {
            // The fragment field is null if the payment methods page was never opened in this
            // activity instance. In that case only the success dialog appears.
            if(null != mPaymentMethodsFragment){mPaymentMethodsFragment.refreshPaymentMethods();}
            singleActionAlertDialog(getString(R.string.title_save_payment_method_success),getString(R.string.message_save_payment_method_success),getString(R.string.dialog_button_ok));
        }
    };
    //endregion

    //region FINAL VARIABLES
    public static final String ACTIVITY_ID = "TabNavigationActivity";
    //endregion
}
