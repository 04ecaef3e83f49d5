/*
 * Runs the signed-in main screen: a left drawer menu whose rows either start tab activities
 * through startTabIntent or swap a fragment into flActivityContainer, and the callbacks those
 * fragments use to report their work back. onCreate must bind the toolbar, drawer and navigation
 * view before setActionBar, setUserRelatedContent and initSideMenu read them. Fragments are found
 * again in two ways: by the tag given when they are replaced in, which
 * onInternetConnectionStateChanged uses, and by what the container holds, which onBackPressed
 * uses. Slow work such as the passcode update, saving a payment method or uploading the profile
 * shows a shared overlay that also sets the inherited mDIActivityBlocksBackButton flag. Name,
 * balance and picture live in static views so updateField can refresh them without a reference to
 * the activity.
 */
package com.garrefen.interpret.inherited_classes;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.MainActivity;
import com.garrefen.interpret.activities.ReloadUserActivity;
import com.garrefen.interpret.activities.TabCreditsActivity;
import com.garrefen.interpret.activities.TabHistoryActivity;
import com.garrefen.interpret.activities.TabHomeActivity;
import com.garrefen.interpret.activities.TabNavigationActivity;
import com.garrefen.interpret.activities.TabPasscodeActivity;
import com.garrefen.interpret.activities.UpgradeAccountActivity;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DIPaymentType;
import com.garrefen.interpret.data_types.DIReloadUserType;
import com.garrefen.interpret.data_types.DISettingType;
import com.garrefen.interpret.fragments.AccountFAQFragment;
import com.garrefen.interpret.fragments.ChangePasswordFragment;
import com.garrefen.interpret.fragments.CustomerSupportFragment;
import com.garrefen.interpret.fragments.EditProfileFragment;
import com.garrefen.interpret.fragments.HelpFragment;
import com.garrefen.interpret.fragments.PasscodeEntryFragment;
import com.garrefen.interpret.fragments.PrivacyTermsFragment;
import com.garrefen.interpret.fragments.SaveWithCardFragment;
import com.garrefen.interpret.fragments.SettingsPaymentMethodsFragment;
import com.garrefen.interpret.fragments.TabHomeFragment;
import com.garrefen.interpret.fragments.TollFreeFragment;
import com.garrefen.interpret.http_client.DIPaymentProcessingListener;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.jgabrielfreitas.core.BlurImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts every drawer fragment in flActivityContainer and implements each fragment's interaction
 * listener, so those fragments report progress, requests and results through the methods below. It
 * also handles the drawer rows itself through onClick.
 */
public class MainNavigationActivity extends DIPaymentProcessingActivity implements
        TabHomeFragment.OnHomeTabFragmentInteractionListener,
        ChangePasswordFragment.OnChangePasswordInteractionListener,
        View.OnClickListener,
        EditProfileFragment.OnEditProfileInteractionListener,
        SettingsPaymentMethodsFragment.OnSettingsPaymentMethodsInteractionListener,
        PasscodeEntryFragment.OnPasscodeEntryInteractionListener,
        CustomerSupportFragment.OnCustomerSupportInteractionListener,
        HelpFragment.OnHelpInteractionListener,
        AccountFAQFragment.OnAccountFAQInteractionListener,
        PrivacyTermsFragment.OnPrivacyTermsInteractionListener,
        TollFreeFragment.OnTollFreeInteractionListener,
        SaveWithCardFragment.OnAddCardInteractionListener {

    /**
     * The drawer opened from the left (GravityCompat.START). It is assigned in onCreate before
     * setActionBar uses it.
     */
    DrawerLayout drawer;
    public NavigationView navigationView;
    private FragmentManager fm;
    public Toolbar toolbar;
    /**
     * Drawer menu rows that stay as fields. initSideMenu reads the passcode, toll-free and
     * customer-support rows into locals, because they only need a click listener.
     */
    LinearLayout llHome, llHistory, llCredits, llAccountProfile, llPaymentMethod, llChangePasscode, llChangePassword, llHelp, llTermsOfService, llLogout;
    LinearLayout llUpgradeAccount, normalUser, enterPriseUser;
    ImageView mLogoRotate;
    public static String PARAM_COMING_FROM_SUCCESSFUL_CALL = "come_from_successful_call";


    /**
     * Static, so updateField can reach them. Each onCreate overwrites them with the newest
     * activity's views, and they are null until setUserRelatedContent has run once.
     */
    public static ImageView ivProfilePic;
    public static TextView tvName;
    public static TextView tvPrepaidCreditsAmount;

    public TextView tvToolbarTitle;
    public ImageView toolbarIcon;
    /**
     * Set only when the payment-method drawer row is tapped. While it is null, the button of the
     * save-payment success dialog does nothing.
     */
    private SettingsPaymentMethodsFragment mPaymentMethodsFragment = null;
    private Bitmap mBitmap;
    Animation rotateAnimation;
    /**
     * Full-screen busy overlay containing the rotating logo and a message. It is shown and hidden
     * only through showActivityIndicator and hideActivityIndicator.
     */
    private FrameLayout mActivityIndicator;
    public FrameLayout mActivityContainer;
    private View mNoInternetWarning;
    /**
     * Drawer image that shows a blurred snapshot made by saveScreenBlur. The upgrade-account row
     * hides it again.
     */
    private BlurImageView imgBgBlur;
    RelativeLayout rlRateContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs first and the layout is inflated next, so every findViewById
        // below has views to find.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_navigation);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        mActivityContainer = findViewById(R.id.flActivityContainer);
        mActivityIndicator = findViewById(R.id.activityIndicator);
        // The logo is looked up inside the overlay rather than the whole window.
        // showActivityIndicator starts its rotation.
        mLogoRotate = mActivityIndicator.findViewById(R.id.logo_rotate);
        navigationView = findViewById(R.id.nav_view);

        // Must come after toolbar and drawer are assigned, because the drawer toggle and the
        // support action bar are built from them.
        setActionBar();

        // Title and icon live inside the custom toolbar. onClick switches between them: for
        // example, Home shows the icon and hides the title, and the other rows do the reverse.
        tvToolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarIcon = toolbar.findViewById(R.id.toolbar_icon);

        // Cached manager used by every replace transaction in onClick and in the show helpers. It
        // must be set before any menu row can be tapped.
        fm = getSupportFragmentManager();


        // Fills the drawer header with the user's picture, name and balance, and wires its
        // recharge and refresh buttons.
        setUserRelatedContent();
        initSideMenu();
    }

    /**
     * Binds the drawer rows, adapts them to the account type and routes every row click to
     * onClick.
     */
    private void initSideMenu() {
        llHome = navigationView.findViewById(R.id.llHome);
        normalUser = navigationView.findViewById(R.id.normalUser);
        enterPriseUser = navigationView.findViewById(R.id.enterPrise);
        llHistory = navigationView.findViewById(R.id.llHistory);
        llCredits = navigationView.findViewById(R.id.llCredits);
        LinearLayout llPasscode = navigationView.findViewById(R.id.llPasscode);
        llAccountProfile = navigationView.findViewById(R.id.llAccountProfile);
        llPaymentMethod = navigationView.findViewById(R.id.llPaymentMethod);
        llChangePasscode = navigationView.findViewById(R.id.llChangePasscode);
        llChangePassword = navigationView.findViewById(R.id.llChangePassword);
        llUpgradeAccount = navigationView.findViewById(R.id.llUpgradeAccount);
        LinearLayout llTollFreeNumber = navigationView.findViewById(R.id.llTollFreeNumber);
        LinearLayout llCustomerSupport = navigationView.findViewById(R.id.llCustomerSupport);
        llHelp = navigationView.findViewById(R.id.llHelp);
        llTermsOfService = navigationView.findViewById(R.id.llTermsOfService);
        rlRateContainer = navigationView.findViewById(R.id.rl_rate_container);
        llLogout = navigationView.findViewById(R.id.llLogout);
        imgBgBlur = navigationView.findViewById(R.id.imgBgBlur);


        // A true getType selects the enterprise layout: credits, payment method and the
        // normal-user header are hidden, and the enterprise block is shown. The else branch only
        // reveals the upgrade row, so every other row keeps the visibility set in the layout.
        if (DIUser.get().getType()){
            llCredits.setVisibility(View.GONE);
            normalUser.setVisibility(View.GONE);
            enterPriseUser.setVisibility(View.VISIBLE);
            llPaymentMethod.setVisibility(View.GONE);
        } else {
            llUpgradeAccount.setVisibility(View.VISIBLE);
        }

        // Each row shares the single onClick switch, which tells them apart by view id.
        llHome.setOnClickListener(this::onClick);
        llHistory.setOnClickListener(this::onClick);
        llCredits.setOnClickListener(this::onClick);
        llPasscode.setOnClickListener(this::onClick);
        llAccountProfile.setOnClickListener(this::onClick);
        llPaymentMethod.setOnClickListener(this::onClick);
        llChangePasscode.setOnClickListener(this::onClick);
        llChangePassword.setOnClickListener(this::onClick);
        llUpgradeAccount.setOnClickListener(this::onClick);
        llTollFreeNumber.setOnClickListener(this::onClick);
        llCustomerSupport.setOnClickListener(this::onClick);
        llHelp.setOnClickListener(this::onClick);
        llTermsOfService.setOnClickListener(this::onClick);
        rlRateContainer.setOnClickListener(this::onClick);
        llLogout.setOnClickListener(this::onClick);
    }

    /**
     * Binds the drawer header to the DIUser singleton and stores the header views in the static
     * fields that updateField relies on.
     */
    private void setUserRelatedContent() {
        ivProfilePic = navigationView.findViewById(R.id.ivProfilePic);
        // A circular placeholder is set first, so the header shows a round empty-profile image
        // until loadProfilePic supplies the real one.
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.img_profile_empty);
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), src);
        dr.setCircular(true);
        ivProfilePic.setImageDrawable(dr);
        DIUser.get().loadProfilePic(ivProfilePic);

        tvName = navigationView.findViewById(R.id.tvName);
        tvName.setText(DIUser.get().getName());
        tvPrepaidCreditsAmount = navigationView.findViewById(R.id.tvPrepaidCreditsAmount);
        tvPrepaidCreditsAmount.setText(DIUser.get().getBalanceString());

        Button buttonRecharge = navigationView.findViewById(R.id.buttonRecharge);
        // Dismisses the keyboard and closes the drawer before switching to the credits tab, so the
        // tab is not left covered by the drawer.
        buttonRecharge.setOnClickListener(clickedView -> {
            dismissKeyboard();
            drawer.closeDrawer(GravityCompat.START);
            switchToCreditsTab();
        });

        ImageView imRefresh = navigationView.findViewById(R.id.im_refresh);
        // The refresh icon starts out hidden, so the listener below only fires if something makes
        // the icon visible again.
        imRefresh.setVisibility(View.GONE);
        imRefresh.setOnClickListener(clickedView -> {
            dismissKeyboard();

            // Asks ReloadUserActivity for an update-type reload with a normal refresh, expecting a
            // result under REQUEST_CODE_RELOAD_USER. overridePendingTransition(0, 0) suppresses
            // the switch animation.
            Intent intent = new Intent(MainNavigationActivity.this, ReloadUserActivity.class);
            intent.putExtra(ReloadUserActivity.PARAM_RELOAD_TYPE, DIReloadUserType.UPDATE);
            intent.putExtra(ReloadUserActivity.PARAM_REFRESH_TYPE, DIReloadUserType.NORMAL);
            startActivityForResult(intent, ReloadUserActivity.REQUEST_CODE_RELOAD_USER);
            overridePendingTransition(0, 0);
            // startActivityForResult returns at once, so this rebinds the header from the DIUser
            // data as it stands before the reload finishes.
            setUserRelatedContent();
        });
    }

    /**
     * Re-reads name, balance and picture from DIUser into the static header views.
     * setUserRelatedContent must have run at least once first, or tvName is null and the first
     * call throws.
     */
    public static void updateField() {
        tvName.setText(DIUser.get().getName());
        tvPrepaidCreditsAmount.setText(DIUser.get().getBalanceString());
        DIUser.get().loadProfilePic(ivProfilePic);
    }


    /**
     * Configures the support action bar over the custom toolbar and adds a drawer listener that
     * only reacts when the drawer opens.
     */
    public void setActionBar() {
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        // Only onDrawerOpened does anything: it dismisses the soft keyboard, so a fragment's text
        // field does not keep the keyboard up over the menu.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                dismissKeyboard();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // Shows the up affordance but draws it with the menu icon, so the toolbar's left button
        // looks like a hamburger. The app icon itself is hidden because showHome is false.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        getSupportActionBar().setIcon(R.drawable.ic_menu);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        getSupportActionBar().show();
    }


    /**
     * Back depends on which fragment the container holds. For most drawer fragments, the first
     * press with the drawer closed opens the drawer, and a press with it open goes to the
     * superclass. FAQ and customer support return to Help instead, and the card form returns to
     * the payment list. For example, on ChangePasswordFragment with the drawer closed, one press
     * opens the drawer and a second press reaches super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        // Looks the drawer up again by the same id as the field, so this method reads the current
        // layout's drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (getSupportFragmentManager().findFragmentById(R.id.flActivityContainer) instanceof ChangePasswordFragment) {
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.flActivityContainer) instanceof EditProfileFragment) {
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.flActivityContainer) instanceof SettingsPaymentMethodsFragment) {
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.flActivityContainer) instanceof PasscodeEntryFragment) {
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.flActivityContainer) instanceof TollFreeFragment) {
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.flActivityContainer) instanceof HelpFragment) {
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.flActivityContainer) instanceof AccountFAQFragment) {
            // FAQ and customer support sit under Help, so back with the drawer closed rebuilds the
            // Help fragment instead of opening the drawer.
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                showHelpFragment();
            } else {
                super.onBackPressed();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.flActivityContainer) instanceof CustomerSupportFragment) {
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                showHelpFragment();
            } else {
                super.onBackPressed();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.flActivityContainer) instanceof PrivacyTermsFragment) {
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.flActivityContainer) instanceof SaveWithCardFragment) {
            // The card form goes back to a fresh payment-method list. showPaymentFragment replaces
            // the container rather than popping the back-stack entry the form was added with.
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                showPaymentFragment();
            } else {
                super.onBackPressed();
            }
        } else if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_navigation, menu);
        return true;
    }

    /**
     * Runs after the parent handles a connectivity change and passes the new state to whichever
     * tagged fragments are currently attached. Six tags are checked, and fragments added under
     * other tags, such as FAQ, edit profile or the payment screens, get no notice here.
     */
    @Override
    protected void onInternetConnectionStateChanged() {
        super.onInternetConnectionStateChanged();
        // Read once into a boxed Boolean, so all six fragments receive the same state within one
        // call.
        Boolean connected = (DIReachability.get(MainNavigationActivity.this).networkConnected());
        FragmentManager fm = getSupportFragmentManager();

        TollFreeFragment tollFreeFragment = (TollFreeFragment)fm.findFragmentByTag("tagFragTollFree");
        if (tollFreeFragment != null) {
            if (connected) {
                tollFreeFragment.hideNoInternetWarning();
            } else {
                tollFreeFragment.showNoInternetWarning();
            }
        }

        ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment)fm.findFragmentByTag("tagFragChangePassword");
        if (changePasswordFragment != null) {
            if (connected) {
                changePasswordFragment.hideNoInternetWarning();
            } else {
                changePasswordFragment.showNoInternetWarning();
            }
        }

        // The change-passcode row adds a PasscodeEntryFragment under this tag, so the cast matches
        // what onClick stores.
        PasscodeEntryFragment passcodeEntryFragment = (PasscodeEntryFragment)fm.findFragmentByTag("tagFragChangePasscode");
        if (passcodeEntryFragment != null) {
            if (connected) {
                passcodeEntryFragment.hideNoInternetWarning();
            } else {
                passcodeEntryFragment.showNoInternetWarning();
            }
        }

        CustomerSupportFragment customerSupportFragment = (CustomerSupportFragment)fm.findFragmentByTag("tagFragCustomerSupport");
        if (customerSupportFragment != null) {
            if (connected) {
                customerSupportFragment.hideNoInternetWarning();
            } else {
                customerSupportFragment.showNoInternetWarning();
            }
        }

        HelpFragment helpFragment = (HelpFragment)fm.findFragmentByTag("tagFragHelp");
        if (helpFragment != null) {
            if (connected) {
                helpFragment.hideNoInternetWarning();
            } else {
                helpFragment.showNoInternetWarning();
            }
        }

        PrivacyTermsFragment privacyTermsFragment = (PrivacyTermsFragment)fm.findFragmentByTag("tagFragTermsOfUse");
        if (privacyTermsFragment != null) {
            if (connected) {
                privacyTermsFragment.hideNoInternetWarning();
            } else {
                privacyTermsFragment.showNoInternetWarning();
            }
        }
    }

    @Override
    public void initBottomTablayout(int startTabPos) {
        initTabBar(startTabPos);
    }

    @Override
    public void onProfileUploadStarted() {
        showActivityIndicator(getString(R.string.activity_updating_profile));
    }

    @Override
    public void onProfileUploadEnded() {
        hideActivityIndicator();
    }

    @Override
    public void onToolbarBackButtonPressed() {
        onBackPressed();
    }

    /**
     * Settings that fragments can open from here: FAQ and support each replace the container
     * (without a back-stack entry) and close the drawer. Any other value is only logged.
     */
    @Override
    public void onSettingSelected(DISettingType setting) {
        switch (setting) {
            case ACCOUNT_FAQ: {
                AccountFAQFragment accountFAQFragment = AccountFAQFragment.newInstance(true);
                fm.beginTransaction().replace(R.id.flActivityContainer, accountFAQFragment, "tagFragAccountFAQ").commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            }

            case SUPPORT: {
                CustomerSupportFragment customerSupportFragment = CustomerSupportFragment.newInstance(true);
                fm.beginTransaction().replace(R.id.flActivityContainer, customerSupportFragment, "tagFragCustomerSupport").commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            }

            default: {
                diLogE("Unhandled setting selected");
                break;
            }
        }
    }

    @Override
    public void onSubmitQueryStarted() {
        showActivityIndicator(getString(R.string.activity_submitting_query));
    }

    @Override
    public void onSubmitQueryEnded() {
        hideActivityIndicator();
    }

    @Override
    public void onSubmitPasscodeRequested(String passcode) {
        updatePasscodeWithWebservice(passcode);
    }

    /**
     * Sends the passcode to the server under the current user id with the busy overlay shown, and
     * hides the overlay in both callbacks before reacting.
     */
    private void updatePasscodeWithWebservice(String passcode) {
        showActivityIndicator(getString(R.string.activity_setting_passcode));

        DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);
        Call<WsBasicResponse> call = service.doUpdatePasscode(DIUser.get().getUserId(), passcode);
        call.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
                hideActivityIndicator();
                WsBasicResponse wsResponse = response.body();
                // Three outcomes. A null body gets the generic failure message, and a body with
                // status false shows the server's own message. Success stores the passcode locally
                // and then calls onBackPressed, which with PasscodeEntryFragment in the container
                // and the drawer closed opens the drawer.
                if (wsResponse == null) {
                    singleActionAlertDialog(getString(R.string.title_passcode_failed),
                            getString(R.string.message_passcode_failed),
                            getString(R.string.dialog_button_ok));
                } else if (!wsResponse.status) {
                    singleActionAlertDialog(getString(R.string.title_passcode_failed),
                            wsResponse.message,
                            getString(R.string.dialog_button_ok));
                } else {
                    DIUser.get().setPasscode(getApplicationContext(), passcode);
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
                // A transport failure shows the same generic failure text as an empty response
                // body.
                hideActivityIndicator();
                singleActionAlertDialog(getString(R.string.title_passcode_failed),
                        getString(R.string.message_passcode_failed),
                        getString(R.string.dialog_button_ok));
                call.cancel();
            }
        });
    }

    @Override
    public void onRemovePaymentMethodStarted() {
        showActivityIndicator(getString(R.string.activity_removing_payment_method));
    }

    @Override
    public void onRemovePaymentMethodEnded() {
        hideActivityIndicator();
    }

    /**
     * Only the card number, expiry and security code are forwarded. Name on card and postcode are
     * received but not passed on, and the result comes back through mSavePaymentMethodListener.
     */
    @Override
    public void onSaveCardRequested(String nameOnCard, String cardNumber, String expiryMonth, String expiryYear, String csvNumber, String postcode ) {
        processSaveCardRequest(cardNumber, expiryMonth, expiryYear, csvNumber, mSavePaymentMethodListener);
    }

    @Override
    public void onSavePaypalRequested() {
        processSavePaypalRequest(mSavePaymentMethodListener);
    }

    /**
     * Called once saving a payment method finishes. The success dialog is shown only when
     * success is true, and its button routes according to the action.
     */
    DIPaymentProcessingListener mSavePaymentMethodListener = (action, purchaseAmount, method, success) -> {
        mPurchaseAmount = purchaseAmount;
        if (success) {
            singleActionAlertDialog(getString(R.string.title_save_payment_method_success),
                    getString(R.string.message_save_payment_method_success),
                    getString(R.string.dialog_button_ok), action);
        }
    };

    /**
     * Card and add-new options both open the card form. Any other payment type is ignored, and the
     * local manager here is not used.
     */
    @Override
    public void onPaymentMethodSelected(DIPaymentMethodOption option) {
        FragmentManager fm = getSupportFragmentManager();

        if (option.paymentType == DIPaymentType.CARD) {
            showSaveWithCardFragment(option);
        } else if (option.paymentType == DIPaymentType.ADD_NEW_PAYMENT_METHODS) {
            showSaveWithCardFragment(option);
        }
    }

    /**
     * Opens the card form with slide animations for entering, leaving and popping, and records a
     * back-stack entry, unlike the other container replacements here. It reuses the
     * payment-methods tag, so a tag lookup finds the form while it is shown.
     */
    private void showSaveWithCardFragment(DIPaymentMethodOption option) {
        FragmentManager fm = getSupportFragmentManager();
        SaveWithCardFragment saveWithCardFragment = SaveWithCardFragment.newInstance(option);
        fm
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100
                )
                .replace(R.id.flActivityContainer, saveWithCardFragment, "tagFragSettingsPaymentMethods")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Overload of the inherited three-argument dialog that adds an action to the OK button. The
     * button only navigates when mPaymentMethodsFragment is set. "card" runs onBackPressed, which
     * with the card form showing and the drawer closed rebuilds the payment list. Any other action
     * opens that list directly. action must not be null, because equals is called on it.
     */
    protected void singleActionAlertDialog(String title, String message, String positiveButtonTitle, final String action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (mPaymentMethodsFragment != null) {
                    if (action.equals("card")) {
                        MainNavigationActivity.this.onBackPressed();
                    } else {
                        showPaymentFragment();
                    }
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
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
    public Toolbar getToolbar() {
        toolbarIcon.setVisibility(View.GONE);
        return toolbar;
    }

    @Override
    public void onClick(View view) {
        getSupportActionBar().show();
        switch (view.getId()) {
            case R.id.llHome:
                tvToolbarTitle.setText(getString(R.string.title_tab_home));
                tvToolbarTitle.setVisibility(View.GONE);
                toolbarIcon.setVisibility(View.VISIBLE);
                startTabIntent(new Intent(this, TabHomeActivity.class));
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.llHistory:
                tvToolbarTitle.setText(getString(R.string.title_tab_history));
                tvToolbarTitle.setVisibility(View.VISIBLE);
                toolbarIcon.setVisibility(View.GONE);
                startTabIntent(new Intent(this, TabHistoryActivity.class));
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.llCredits:
                tvToolbarTitle.setText(getString(R.string.title_tab_credits));
                tvToolbarTitle.setVisibility(View.VISIBLE);
                toolbarIcon.setVisibility(View.GONE);
                startTabIntent(new Intent(this, TabCreditsActivity.class));
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.llPasscode:
                tvToolbarTitle.setText(getString(R.string.title_tab_passcode));
                tvToolbarTitle.setVisibility(View.VISIBLE);
                toolbarIcon.setVisibility(View.GONE);
                startTabIntent(new Intent(this, TabPasscodeActivity.class));
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.llAccountProfile:
                toolbarIcon.setVisibility(View.GONE);
                tvToolbarTitle.setVisibility(View.VISIBLE);
                EditProfileFragment editProfileFragment = EditProfileFragment.newInstance(true);
                fm.beginTransaction().replace(R.id.flActivityContainer, editProfileFragment, "tagFragEditProfile").commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.llPaymentMethod:
                toolbarIcon.setVisibility(View.GONE);
                tvToolbarTitle.setVisibility(View.VISIBLE);
                // The only place the field is assigned, so the save-payment dialog's button can
                // navigate only after this row has been used.
                mPaymentMethodsFragment = SettingsPaymentMethodsFragment.newInstance(true, "Navigation");
                fm.beginTransaction().replace(R.id.flActivityContainer, mPaymentMethodsFragment, "tagFragSettingsPaymentMethods").commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.llChangePasscode:
                tvToolbarTitle.setVisibility(View.VISIBLE);
                toolbarIcon.setVisibility(View.GONE);
                PasscodeEntryFragment passcodeEntryFragment = PasscodeEntryFragment.newInstance(TabNavigationActivity.ACTIVITY_ID);
                fm.beginTransaction().replace(R.id.flActivityContainer, passcodeEntryFragment, "tagFragChangePasscode").commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.llChangePassword:
                tvToolbarTitle.setVisibility(View.VISIBLE);
                toolbarIcon.setVisibility(View.GONE);
                ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance(true);
                fm.beginTransaction().replace(R.id.flActivityContainer, changePasswordFragment, "tagFragChangePassword").commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.llUpgradeAccount:
                // Hides the blurred snapshot before the upgrade screen starts. The "Tag" extra
                // value "main" tells UpgradeAccountActivity where it was opened from.
                imgBgBlur.setVisibility(View.GONE);
                tvToolbarTitle.setText(getString(R.string.upgrade_account));
                tvToolbarTitle.setVisibility(View.VISIBLE);
                toolbarIcon.setVisibility(View.GONE);
                startTabIntent(new Intent(this, UpgradeAccountActivity.class).putExtra("Tag", "main"));
                drawer.closeDrawer(GravityCompat.START);
                break;

            case R.id.llTollFreeNumber:
                tvToolbarTitle.setVisibility(View.VISIBLE);
                toolbarIcon.setVisibility(View.GONE);
                TollFreeFragment tollFreeFragment = TollFreeFragment.newInstance(true);
                fm.beginTransaction().replace(R.id.flActivityContainer, tollFreeFragment, "tagFragTollFree").commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.llCustomerSupport:
                tvToolbarTitle.setVisibility(View.VISIBLE);
                toolbarIcon.setVisibility(View.GONE);
                CustomerSupportFragment customerSupportFragment = CustomerSupportFragment.newInstance(true);
                fm.beginTransaction().replace(R.id.flActivityContainer, customerSupportFragment, "tagFragCustomerSupport").commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.llHelp:
                tvToolbarTitle.setVisibility(View.VISIBLE);
                toolbarIcon.setVisibility(View.GONE);
                showHelpFragment();
                break;
            case R.id.llTermsOfService:
                tvToolbarTitle.setVisibility(View.VISIBLE);
                toolbarIcon.setVisibility(View.GONE);
                // The terms page shows without the action bar. The next drawer click shows it
                // again at the top of this method.
                getSupportActionBar().hide();
                PrivacyTermsFragment privacyTermsFragment = PrivacyTermsFragment.newInstance(true, "terms_of_service");
                fm.beginTransaction().replace(R.id.flActivityContainer, privacyTermsFragment, "tagFragTermsOfUse").commit();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.llLogout:
                // Logout and rate leave the drawer open. The logout sheet and the external store
                // activity appear over it.
                showLogoutActionSheet();
                break;
            case R.id.rl_rate_container:
                rateThisApp();
                break;
        }
    }

    /**
     * Shows a confirmation bottom sheet for logout. Yes signs out and then dismisses the sheet,
     * and No only dismisses it.
     */
    private void showLogoutActionSheet() {
        View v1 = getLayoutInflater().inflate(R.layout.action_sheet_logout, null);
        final BottomSheetDialog bottomDialog = new BottomSheetDialog(this);

        bottomDialog.setContentView(v1);
        bottomDialog.show();
        // The Material wrapper view is fetched by its library id so the sheet can be forced fully
        // expanded and lose its default background, leaving the inflated layout's own background
        // visible.
        FrameLayout bottomSheet = (FrameLayout) bottomDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheet.setBackground(null);

        Button btnYes = bottomDialog.findViewById(R.id.btn_yes);
        Button btnNo = bottomDialog.findViewById(R.id.btn_no);

        // The dismiss and show listeners are empty, so closing the sheet by any route has no side
        // effect.
        bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        bottomDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignOutRequested();
                bottomDialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * Captures the view's drawing cache as a bitmap, shows it in the drawer's blur image at blur
     * radius 3, and makes that image visible. The upgrade-account row hides it again.
     */
    public void saveScreenBlur(View v) {
        v.setDrawingCacheEnabled (true);
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        }
        mBitmap = v.getDrawingCache();
        imgBgBlur.setImageBitmap(mBitmap);
        imgBgBlur.setBlur(3);
        imgBgBlur.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSignOutRequested() {
        returnWithResult(MainActivity.RESULT_CODE_DASHBOARD_SIGNOUT);
    }

    /**
     * Tries the store's market scheme first. If no installed app handles it, startActivity throws
     * ActivityNotFoundException and the same id is opened as a web page instead.
     */
    private void rateThisApp() {
        try {
            startActivity(rateIntentForUrl("market://details"));
        } catch (ActivityNotFoundException e) {
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"));
        }
    }

    private Intent rateIntentForUrl(String url) {
        String urlWithId = String.format("%s?id=%s", url, getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWithId));
        // NO_HISTORY keeps the store page off the back stack once the user leaves it, and
        // MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    /**
     * Shared by the Help row and by back from FAQ or customer support. Each call builds a new
     * HelpFragment, so Help starts fresh every time.
     */
    private void showHelpFragment() {
        HelpFragment helpFragment = HelpFragment.newInstance(true);
        fm.beginTransaction().replace(R.id.flActivityContainer, helpFragment, "tagFragHelp").commit();
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Rebuilds the payment-method list with the same toolbar state as the drawer row. The new
     * fragment is not stored in mPaymentMethodsFragment, so that field keeps whatever the drawer
     * row last assigned.
     */
    private void showPaymentFragment() {
        toolbarIcon.setVisibility(View.GONE);
        tvToolbarTitle.setVisibility(View.VISIBLE);
        SettingsPaymentMethodsFragment settingsPaymentMethodsFragment = SettingsPaymentMethodsFragment.newInstance(true, "Navigation");
        fm.beginTransaction().replace(R.id.flActivityContainer, settingsPaymentMethodsFragment, "tagFragSettingsPaymentMethods").commit();
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void showActivityIndicator(String message) {
        if (mActivityIndicator != null) {
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_image);
            mLogoRotate.startAnimation(rotateAnimation);

            mDIActivityBlocksBackButton = true;
            mActivityIndicator.setVisibility(View.VISIBLE);
            mActivityIndicator.setElevation(8f);
            TextView activityIndicatorMessage = mActivityIndicator.findViewById(R.id.activityIndicatorMessage);
            activityIndicatorMessage.setText(message);
        }
    }

    @Override
    public void hideActivityIndicator() {
        if (mActivityIndicator != null) {
            mDIActivityBlocksBackButton = false;
            mActivityIndicator.setElevation(0f);
            mActivityIndicator.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onDestroy() {
        Log.e("TAG", "APP REMOVE");
        super.onDestroy();
    }


    @Override
    public void showSetupCredit() {

    }
}
