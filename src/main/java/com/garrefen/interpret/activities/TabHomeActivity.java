/*
 * Runs the home tab of the interpreting app. The user picks a target language and a voice or video
 * call, joins a meeting by id and password, and sees their balance or client id. A call request
 * passes through credit, network and permission checks. It is then returned to the launching
 * activity with setResult and finish, so no call screen is opened here. The shared fields
 * selectedLanguage, mSelectedCallType and mSelectedLanguage carry the choice between the click
 * handlers, the permission callback and startCall. isRefresh blocks call and recharge actions
 * while a background re-login reloads the user and balance.
 */
package com.garrefen.interpret.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DICountry;
import com.garrefen.interpret.data_classes.DILanguage;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DICallType;
import com.garrefen.interpret.data_types.DILoginType;
import com.garrefen.interpret.data_types.DISocialUserInfo;
import com.garrefen.interpret.fragments.CallChargesFragment;
import com.garrefen.interpret.fragments.FrequentlyUsedLanguagesFragment;
import com.garrefen.interpret.fragments.FullscreenLanguageDialog;
import com.garrefen.interpret.fragments.TollFreeFragment;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.DIServiceResponseListener;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsLoginUserData;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;
import com.garrefen.interpret.utility_classes.Constants;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.jgabrielfreitas.core.BlurImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gets the toolbar, tab bar, mActivityContainer and helpers such as singleActionAlertDialog,
 * switchToCreditsTab and placeCall from MainNavigationActivity. The toolbar back and done
 * callbacks further down both end in onBackPressed.
 */
public class TabHomeActivity  extends MainNavigationActivity implements
 CallChargesFragment.OnCallChargesInteractionListener,
 FrequentlyUsedLanguagesFragment.OnFrequentUsedLanguagesInteractionListener
{
  /**
   * Intent extra keys read in onCreate. Both boolean extras default to false and the token may be
   * null when the extra is absent.
   */
  public static String PARAM_COMING_FROM_SUCCESSFUL_CALL = "come_from_successful_call";
  public static String PARAM_COMING_FROM_SUCCESSFUL_CALL_JOIN = "come_from_successful_call_join";
  public static String PARAM_TOKEN = "parms_token";
  public static int RESULT_CODE_DASHBOARD_VIDEO_CALL = 10;

  /**
   * The request codes must stay distinct so onRequestPermissionsResult can tell which request
   * returned.
   */
  private final static int MIC_PERMISSION_REQUEST_CODE = 1;
  private final static int CAMERA_PERMISSION_REQUEST_CODE = 2;

  private final static int PHONE_STATE_PERMISSION_REQUEST_CODE = 5;
  private final static int ALL_PERMISSION_REQUEST_CODE = 3;

  /**
   * Widths in dp. twoLanguagesPerRow compares the screen width against the first value only: a
   * 1080 px screen at density 2.625 is about 411 dp, giving one language per row; 1600 px at
   * density 2 is 800 dp, giving two.
   */
  private static final float MIN_DISPLAY_WIDTH_FOR_TWO_LANGUAGES_WITHOUT_VIDEO = 600.0f;
  private static final float MIN_DISPLAY_WIDTH_FOR_TWO_LANGUAGES_WITH_VIDEO = 700.0f;

  /**
   * Meeting id from PARAM_TOKEN. When it is non-empty the meeting sheet pre-fills and locks the id
   * field.
   */
  private String mInviteMeetingId = "";
  /**
   * List handed to every FullscreenLanguageDialog opened from this screen.
   */
  private ArrayList<DILanguage> availableLanguages;
  /**
   * Set by the call buttons and the call sheet before the permission flow. startCallOnceAllowed,
   * onRequestPermissionsResult and startCall read it to pick permissions and the result code.
   */
  private DICallType mSelectedCallType;
  /**
   * Language name copied from selectedLanguage just before a call starts, then sent as the call
   * language extra.
   */
  private String mSelectedLanguage;
  /**
   * Holds the drawing cache of the captured view shown under the blur overlay.
   */
  private Bitmap mBitmap;
  private ConstraintLayout cl_container;
  LinearLayout llLanguageContainer;
  TextView btnCallAudio;
  TextView btnCallVideo;
  TextView tvJoinMeeting;
  TextView tvDestinationLanguageValue;
  TextView tvSourceLanguage;
  ImageView imSourceCountryFlag;
  TextView tvClientId;
  TextView tvCallCharges;
  ImageView im_refresh;
  TextView tvPasscode;
  ImageView imPasscodeEye;
  ImageView imCountryFlag;
  LinearLayout llDestinationLanguageContainer;
  LinearLayout llButtonContainer;
  /**
   * Full-screen blurred snapshot shown behind bottom sheets and hidden again in their dismiss
   * listeners.
   */
  private BlurImageView imgBgBlur;
  LinearLayout mNoInternetWarning;
  LinearLayout noBalancell;
  /**
   * Set to true once the activity is destroyed.
   */
  private Boolean mInvalidateLoad=false;
  private Boolean mComeFromSuccessfulCall=false;
  private Boolean mJoinCall=false;
  private Boolean mPasscodeVisible=false;
  /**
   * True from showRefreshRotate until hideRefreshRotate. While it is set, the call, recharge and
   * call-type controls show a refreshing alert instead of acting, so they wait for the reloaded
   * balance.
   */
  Boolean isRefresh=false;

  /**
   * Current target language. setLanguageIfExist restores it from DIUser and the picker callbacks
   * replace it. While it is null, the call handlers do nothing after the language text check.
   */
  private DILanguage selectedLanguage;
  /**
   * Overlay holding the call charges fragment. Its visibility tells onBackPressed whether the
   * toolbar must be reset.
   */
  private FrameLayout mFragmentContainer;
  Animation rotateAnimation;
  private Uri dataUri;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //init activity
    LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    // The home layout is inflated without a parent and added at index 0 of the base activity's
    // container, ahead of any children already there.
    View contentView = inflater.inflate( R.layout.activity_tab_home, null, false );
    mActivityContainer.addView( contentView, 0 );

    //init view
    Intent intent = getIntent();
    mComeFromSuccessfulCall = intent.getBooleanExtra(PARAM_COMING_FROM_SUCCESSFUL_CALL, false);
    mJoinCall = intent.getBooleanExtra(PARAM_COMING_FROM_SUCCESSFUL_CALL_JOIN, false);
    mInviteMeetingId = intent.getStringExtra(PARAM_TOKEN);

    // Cleared again in onBackPressed once the fragment overlay is closed.
    mIsTaskRoot = true;
    // Must run before the meeting sheet below, which captures cl_container and shows imgBgBlur,
    // both bound here.
    initComponents();
    // Opening the join sheet at once on a join request. Any exception it throws is printed and
    // dropped, so the screen still shows.
    try{
      if(mJoinCall){
        showActionSheetForMeeting();
      }
    }catch (Exception e){
      e.printStackTrace();
    }
    // Only acts when the intent marked a return from a successful call.
    showReviewDialogIfAppropriate();

  }

  @Override
  protected void onResume() {
    super.onResume();
    tvToolbarTitle.setVisibility(View.GONE);
    toolbarIcon.setVisibility(View.VISIBLE);
    // Every resume starts a fresh re-login when online and re-applies the stored language, so
    // balance and selection reflect changes made elsewhere. On first start setLanguageIfExist
    // therefore runs twice, once at the end of initComponents.
    reloadUserFromWebservice();
    checkCurrentAppVersion();
    setLanguageIfExist();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mInvalidateLoad = true;
  }

  @Override
  public void onBackPressed() {
    // The toolbar is reset for whichever fragment is on top before super pops the back stack.
    // Checking after the pop would see the fragment underneath instead.
    if (getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer) instanceof TollFreeFragment) {
      setActionBar();
      tvToolbarTitle.setText(getString(R.string.title_tab_interpreting));
      tvToolbarTitle.setVisibility(View.GONE);
      toolbarIcon.setVisibility(View.VISIBLE);
      Log.e("TAG","11");
    }
    if (getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer) instanceof CallChargesFragment) {
      setActionBar();
      tvToolbarTitle.setText("");
      tvToolbarTitle.setVisibility(View.GONE);
      toolbarIcon.setVisibility(View.VISIBLE);
      toolbar.setNavigationIcon(R.drawable.ic_menu);
    }
    // Pops the CallChargesFragment transaction when present, since gotoCallChargesScreen adds it
    // to the back stack.
    super.onBackPressed();
    // After the pop, a visible overlay is hidden and the default toolbar with the menu icon
    // returns.
    if (mFragmentContainer != null && mFragmentContainer.getVisibility() == View.VISIBLE) {
      mFragmentContainer.setVisibility(View.GONE);
      tvToolbarTitle.setVisibility(View.GONE);
      toolbarIcon.setVisibility(View.VISIBLE);
      toolbar.setNavigationIcon(R.drawable.ic_menu);
      mIsTaskRoot = false;
    }
  }

  @Override
  protected void refreshUserInfo() {
    // Re-renders profile picture, name, balance and the low-credit banner after the base class
    // refreshes the user.
    super.refreshUserInfo();
    setUserRelatedContent();
  }

  @Override
  protected void onInternetConnectionStateChanged() {
    super.onInternetConnectionStateChanged();
    // Toggles the offline banner. When the language dialog is present under the tag
    // "tagFragSetupPasscode" it is told too; when no fragment has that tag, only the banner
    // changes.
    if(DIReachability.get(this).networkConnected()){
      mNoInternetWarning.setVisibility(View.GONE);
      Boolean isNetworkConnected = DIReachability.get(this).networkConnected();
      FullscreenLanguageDialog frag = (FullscreenLanguageDialog) getSupportFragmentManager().findFragmentByTag("tagFragSetupPasscode");
      if (frag != null) {
        if(isNetworkConnected) {
          frag.hideNoInternetWarning();
        } else {
          frag.showNoInternetWarning();
        }
      }
    }else{
      mNoInternetWarning.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void initComponents(){
    // Runs first because toolbar, tvToolbarTitle and toolbarIcon come from the base class.
    super.initComponents();
    imgBgBlur = findViewById(R.id.imgBgBlur);
    cl_container = (ConstraintLayout) findViewById(R.id.cl_container);
    setActionBar();
    initTabBar(DASHBOARD_TAB_HOME_ID);
    toolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));
    tvToolbarTitle.setText(getString(R.string.title_tab_interpreting));
    tvToolbarTitle.setTextColor(getResources().getColor(R.color.diBlack));
    toolbarIcon.setVisibility(View.VISIBLE);
    tvToolbarTitle.setVisibility(View.GONE);
    mFragmentContainer = (FrameLayout) findViewById(R.id.flFragmentContainer);
    mNoInternetWarning = (LinearLayout) findViewById(R.id.noInternetWarning);
    noBalancell = (LinearLayout) findViewById(R.id.noBalance);
    RelativeLayout rlAudioCall = (RelativeLayout) findViewById(R.id.rl_audio_call);
    RelativeLayout rlVideoCall = (RelativeLayout) findViewById(R.id.rl_video_call);
    TextView tvTitleLearnMore = (TextView) findViewById(R.id.tv_title_learn_more);
    FrameLayout flTollFreeNumber = (FrameLayout) findViewById(R.id.fl_toll_free_number);
    TextView tvTollFreeNumber = (TextView) findViewById(R.id.tv_toll_free_number);

     llLanguageContainer = (LinearLayout )findViewById(R.id.llLanguageContainer);


     btnCallAudio = (TextView )findViewById(R.id.btnCallAudio);
     btnCallVideo = (TextView )findViewById(R.id.btnCallVideo);
    Log.e("TAG","tool free number is:"+Constants.getCustomerSupportNumberToDisplay());
    tvTollFreeNumber.setText(Constants.getCustomerSupportNumberToDisplay());
    tvJoinMeeting = (TextView )findViewById(R.id.tvJoinMeeting);
    tvClientId = (TextView )findViewById(R.id.tv_client_id);
    tvPasscode = (TextView )findViewById(R.id.tv_passcode);
    imPasscodeEye =(ImageView)findViewById(R.id.im_passcode_eye);
    // Besides setting the passcode text, showHidePasscode binds the destination and source
    // language views and llButtonContainer. It must stay before initViewForCall, which attaches
    // listeners to those views.
    showHidePasscode(mPasscodeVisible);
    im_refresh =(ImageView )findViewById(R.id.im_refresh_h);

    imPasscodeEye.setOnClickListener(view -> {
      // Each tap flips the field and redraws the passcode and the eye icon.
      mPasscodeVisible = !mPasscodeVisible;
      showHidePasscode(mPasscodeVisible);
    });

    tvTitleLearnMore.setOnClickListener(v -> {
      dismissKeyboard();
      showTollFreeFragment();
    });


    // Both call tiles open the call sheet with that call type preselected.
    rlAudioCall.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showCallingActionSheet(DICallType.VOICE);
      }
    });
    rlVideoCall.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showCallingActionSheet(DICallType.VIDEO);
      }
    });

    // Dials the support number through the inherited placeCall.
    flTollFreeNumber.setOnClickListener(v -> placeCall(Constants.getCustomerSupportNumberToDial()));
    tvJoinMeeting.setOnClickListener(view -> showActionSheetForMeeting());

    //initView
    ParseCountryFlagListFromAssets();
    initViewForCall();
    tvCallCharges = (TextView ) findViewById(R.id.tvCallCharges);
    // A false user type gets the prepaid credit view with the recharge and refresh controls. A
    // true type hides that view and shows the client id instead.
    if(!DIUser.get().getType()){
      //Credits view
      initCreditRechargeOption();
    }else{
      LinearLayout ll_credit_view=findViewById(R.id.normalUser_h);
      ll_credit_view.setVisibility(View.GONE);
      tvClientId.setText(DIUser.get().getClientId());
    }
    tvCallCharges.setOnClickListener(view -> {
      gotoCallChargesScreen();
    });
    setLanguageIfExist();
  }

  /**
   * Clears the overlay, shows the toolbar title and puts a fresh CallChargesFragment under the tag
   * "tagFragCallCharges". The four animations are enter, exit, pop enter and pop exit.
   * addToBackStack lets Back slide it out, and onBackPressed then resets the toolbar.
   */
  private void gotoCallChargesScreen() {
    tvToolbarTitle.setVisibility(View.VISIBLE);
    toolbarIcon.setVisibility(View.GONE);
    mFragmentContainer.removeAllViewsInLayout();
    mFragmentContainer.removeAllViews();
    mFragmentContainer.setVisibility(View.VISIBLE);
    FragmentManager fragmentManager = this.getSupportFragmentManager();
    CallChargesFragment fragCallCharges = CallChargesFragment.newInstance();
    fragmentManager.beginTransaction().setCustomAnimations(
     R.anim.slide_in_right_100,
     R.anim.slide_out_left_100,
     R.anim.slide_in_left_100,
     R.anim.slide_out_right_100
    ).replace(R.id.flFragmentContainer, fragCallCharges, "tagFragCallCharges").addToBackStack(null).commit();
  }

  /**
   * Reads the language stored by settingLangugaeDataInField. A null value leaves the fields and
   * buttons as they are.
   */
  private void setLanguageIfExist() {
    selectedLanguage=DIUser.get().getLastSelectedLanguage(this);
    if(selectedLanguage!=null){
      settingLangugaeDataInField(selectedLanguage,selectedLanguage.videoAvailable,selectedLanguage.voiceAvailable);
    }

  }

  private void initCreditRechargeOption() {
    TextView tvPrepaidCreditsAmount = (TextView) findViewById(R.id.tvPrepaidCreditsAmount_h);
    tvPrepaidCreditsAmount.setText(DIUser.get().getBalanceString());
    Button buttonRecharge = (Button) findViewById(R.id.buttonRecharge_h);
    // Recharge switches to the credits tab only when no refresh is running; otherwise the
    // refreshing alert is shown.
    buttonRecharge.setOnClickListener(v -> {
      if(!isRefresh) {
        dismissKeyboard();
        switchToCreditsTab();
      }else {
       singleActionAlertDialog(getString(R.string.title_refreshing_credit),getString(R.string.title_refreshing_msg),getString(R.string.dialog_button_ok));
      }
    });
    // The refresh icon starts the same re-login that onResume runs.
    im_refresh.setOnClickListener(view -> {
      dismissKeyboard();
      reloadUserFromWebservice();
    });
    updateCreditLayout();
  }

  /**
   * Shows the no-balance banner for non-type users when the balance string is exactly "$0.00", or
   * the numeric balance is below the call minimum. With a minimum of 5.00, a balance of 3.20 shows
   * the banner and 5.00 hides it. Users of the other type never see it.
   */
  private void updateCreditLayout() {
    if(!DIUser.get().getType()){
      if(DIUser.get().getBalanceString().equals("$0.00")) {
        Log.e("TAG","balance "+DIUser.get().getBalanceString());
        noBalancell.setVisibility(View.VISIBLE);
      }else if (DIUser.get().getBalanceDouble()< Constants.getMinBalanceForCall()){
        Log.e("TAG","balance condition"+DIUser.get().getBalanceDouble()+"  .."+Constants.getMinBalanceForCall());
        noBalancell.setVisibility(View.VISIBLE);
      }else {
        noBalancell.setVisibility(View.GONE);
      }
    }else{
      noBalancell.setVisibility(View.GONE);
    }
    // The client id is rewritten on every call, whatever the user type.
    tvClientId.setText(DIUser.get().getClientId());
  }

  @Override
  public void onAttachFragment(@NonNull Fragment fragment) {
    super.onAttachFragment(fragment);
    // Re-evaluates the banner each time any fragment, such as a dialog or the charges screen,
    // attaches.
    updateCreditLayout();
  }

  @Override
  public void saveScreenBlur(View view) {
    // For Capturing Screenshot
    view.setDrawingCacheEnabled(true);
    // The snapshot is taken on the next layout pass, once the view has its final size. The
    // listener removes itself first so it runs only once per call. If no layout pass follows,
    // nothing is shown.
    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Ensure you call it only once :
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
          view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        if (mBitmap == null) {
          mBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        }
        // The image shown is the view's drawing cache, enabled above, blurred with radius 3.
        mBitmap = view.getDrawingCache();
        imgBgBlur.setImageBitmap(mBitmap);
        imgBgBlur.setBlur(3);
        imgBgBlur.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * The parameter shadows the field of the same name. True shows the stored passcode with the
   * closed-eye icon; false shows the dots hint with the open-eye icon.
   */
  private void showHidePasscode(Boolean mPasscodeVisible) {
    if(mPasscodeVisible) {
      CharSequence passcode = DIUser.get().getPasscode();
      tvPasscode.setText(passcode);
      imPasscodeEye.setImageResource(R.drawable.ic_eye_closed);
    }else{
      tvPasscode.setText(getString(R.string.title_hint_passcode_dots));
      imPasscodeEye.setImageResource(R.drawable.ic_eye);
    }
    llButtonContainer = (LinearLayout) findViewById(R.id.llButtonContainer);
    llDestinationLanguageContainer = (LinearLayout) findViewById(R.id.llDestinationLanguageContainer);
    tvDestinationLanguageValue =(TextView)findViewById(R.id.tvDestinationLanguageValue);
    imCountryFlag=(ImageView)findViewById(R.id.imCountryFlag);
    tvSourceLanguage = (TextView)findViewById(R.id.tvSourceLanguage);
    imSourceCountryFlag=(ImageView)findViewById(R.id.imSourceCountryFlag);
  }

  /**
   * Fills the source language label and flag, and wires the two call buttons and the language
   * picker. The views used here are bound in showHidePasscode.
   */
  private void initViewForCall() {

   // The default source language's country gives the code shown beside the name and the flag
   // drawable.
   DICountry countryName = getCountryFlag(getString(R.string.title_default_source_lang));
    tvSourceLanguage.setText(getResources().getString(R.string.default_langauge_with_countrycode,getString(R.string.title_default_source_lang),countryName.country_code));

    // The drawable name is the lower-cased country code, so a code such as FR becomes
    // "@drawable/fr". When no such drawable exists, getIdentifier returns 0 and getDrawable
    // throws. A missing country throws too. Both fall back to the unknown flag.
    try {
      String uri = "@drawable/" + countryName.country_code.toLowerCase();
      int imageResource = getResources().getIdentifier(uri, null, getPackageName());
      Drawable res = getResources().getDrawable(imageResource);
      imSourceCountryFlag.setImageDrawable(res);
    }catch (Exception e) {
     imSourceCountryFlag.setImageResource(R.drawable.unknown_flag);
    }
    // Checks run in order: refresh running, then network, language text present, selectedLanguage
    // set, network again, credit, then permissions. When offline at the first network check, the
    // tap does nothing.
    btnCallAudio.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.e("TAG",""+isRefresh);
        if(!isRefresh){
        if(DIReachability.get(TabHomeActivity.this).networkConnected()) {

          mSelectedCallType = DICallType.VOICE;
          if (tvDestinationLanguageValue.getText().toString().length() != 0) {
            llDestinationLanguageContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
            if (selectedLanguage != null) {
              mSelectedLanguage = selectedLanguage.languageName;
              if (!DIReachability.get(TabHomeActivity.this).networkConnected()) {
                singleActionAlertDialog(getString(R.string.title_internet_connection_required), getString(R.string.message_internet_required_for_call), getString(R.string.dialog_button_ok));
              } else if (!(!DIUser.get().getType() && !(DIUser.get().getBalanceDouble() >= Constants.getMinBalanceForCall()))) {
                  startCallOnceAllowed();
              } else {
                String title = getString(R.string.title_insufficient_credit);
                // Formats the minimum with two decimals between spaces, for example 5 becomes "
                // $5.00 ".
                String amount=String.format(" $%.2f ", Constants.getMinBalanceForCall());
                String message = getString(R.string.message_insufficient_credit_a)+amount+getString(R.string.message_insufficient_credit_b);
                String buttonOkTitle = getString(R.string.dialog_button_ok);
                String buttonCancelTitle = getString(R.string.title_recharge_ok);
                // OK only closes the dialog; the second button opens the credits tab.
                doubleActionAlertDialog(title, message, buttonOkTitle, buttonCancelTitle);
              }
            }
          } else {
           // With no target language chosen, an alert appears and the language box gets a red
           // border until a selection is made.
           singleActionAlertDialog(getString(R.string.title_select_language), getString(R.string.msg_alert), getString(R.string.dialog_button_ok));
            llDestinationLanguageContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
          }
         }
        }else{
         singleActionAlertDialog(getString(R.string.title_refreshing_credit),getString(R.string.title_refreshing_msg),getString(R.string.dialog_button_ok));
        }
      }
    });
    // Same check chain as the voice button, with the credit test written the other way round. A
    // non-type user below the minimum gets the dialog, and anyone else goes on to the permission
    // check.
    btnCallVideo.setOnClickListener(view -> {
      Log.e("TAG",""+isRefresh);
      if(!isRefresh) {
        if(DIReachability.get(TabHomeActivity.this).networkConnected()) {
       Log.e("TAG","Alpha"+DIUser.get().getBalanceDouble());
       Log.e("TAG","Alpha"+Constants.getMinBalanceForCall());

        mSelectedCallType = DICallType.VIDEO;
        if (tvDestinationLanguageValue.getText().toString().length() != 0) {
          llDestinationLanguageContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
          if (selectedLanguage != null) {
            mSelectedLanguage = selectedLanguage.languageName;
            if (!DIReachability.get(TabHomeActivity.this).networkConnected()) {
              singleActionAlertDialog(getString(R.string.title_internet_connection_required), getString(R.string.message_internet_required_for_call), getString(R.string.dialog_button_ok));
            } else if (!DIUser.get().getType() && !(DIUser.get().getBalanceDouble() >= Constants.getMinBalanceForCall())) {
              String title = getString(R.string.title_insufficient_credit);
              String amount=String.format(" $%.2f ", Constants.getMinBalanceForCall());
              String message = getString(R.string.message_insufficient_credit_a)+amount+getString(R.string.message_insufficient_credit_b);
              String buttonOkTitle = getString(R.string.dialog_button_ok);
              String buttonCancelTitle = getString(R.string.title_recharge_ok);
              doubleActionAlertDialog(title, message, buttonOkTitle, buttonCancelTitle);
            } else {
                startCallOnceAllowed();
            }
          }
        } else {
         singleActionAlertDialog(getString(R.string.title_select_language), getString(R.string.msg_alert), getString(R.string.dialog_button_ok));
          llDestinationLanguageContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }
       }
      }else{
        singleActionAlertDialog(getString(R.string.title_refreshing_credit),getString(R.string.title_refreshing_msg),getString(R.string.dialog_button_ok));
      }
     });
    // The picker opens only when online. Its callback stores, persists and displays the chosen
    // language through settingLangugaeDataInField.
    llDestinationLanguageContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.e("TAG",""+isRefresh);
         if (DIReachability.get(TabHomeActivity.this).networkConnected()) {
           DialogFragment fragment = FullscreenLanguageDialog.newInstance(
            availableLanguages, twoLanguagesPerRow(), "Select Target Language");
           ((FullscreenLanguageDialog) fragment).setCallback(
            (DILanguage langauge, Boolean videoAvailable, Boolean voiceAvailable) -> {
              settingLangugaeDataInField(langauge, videoAvailable, voiceAvailable);
            }
           );
           fragment.show(getSupportFragmentManager(), "tag");
         }
      }
      });
  }

  /**
   * Stores and persists the selection, then dims and disables whichever call type the language
   * lacks. When neither type is available, the buttons keep their previous state. Both flags are
   * unboxed, so null values throw.
   */
  private void settingLangugaeDataInField(DILanguage langauge, Boolean videoAvailable, Boolean voiceAvailable) {
    selectedLanguage=langauge;
    if(selectedLanguage.languageName != null){

      DIUser.get().setLastSelectedLanguage(TabHomeActivity.this,selectedLanguage);
      if (videoAvailable && voiceAvailable) {
        btnCallAudio.setAlpha((float) 1.0);
        btnCallAudio.setClickable(true);
        btnCallVideo.setAlpha((float) 1.0);
        btnCallVideo.setClickable(true);
      } else if (videoAvailable && !voiceAvailable) {
        btnCallAudio.setAlpha((float) 0.5);
        btnCallAudio.setClickable(false);
        btnCallVideo.setAlpha((float) 1.0);
        btnCallVideo.setClickable(true);
      } else if (!videoAvailable && voiceAvailable) {
        btnCallAudio.setAlpha((float) 1.0);
        btnCallAudio.setClickable(true);
        btnCallVideo.setAlpha((float) 0.5);
        btnCallVideo.setClickable(false);
      }

      imCountryFlag.setVisibility(View.VISIBLE);
      try {

        // The flag is found by looking up the language name with getCountryFlag; any failure falls
        // back to the unknown flag.
        String uri = "@drawable/" + getCountryFlag(selectedLanguage.languageName).country_code.toLowerCase();
        int imageResource = getResources().getIdentifier(uri, null, getPackageName());
        Drawable res = getResources().getDrawable(imageResource);
        imCountryFlag.setImageDrawable(res);
      }catch (Exception e){
        imCountryFlag.setImageResource(R.drawable.unknown_flag);
      }

    }
    // A null language name sets empty text, so the call buttons then treat the language as
    // unselected.
    tvDestinationLanguageValue.setText(selectedLanguage.languageName);
    llDestinationLanguageContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
  }

  /**
   * Linear search by exact languageName match; returns false for an empty list.
   */
  private boolean checkLanguageInVideoExist(ArrayList<DILanguage> languages,String language){
    boolean isPresent=false;
    for(int i=0;i<languages.size();i++) {
      if( languages.get(i).languageName.equals(language)){
        isPresent=true;
        break;
      }
    }
    return isPresent;
  }

  /**
   * Same exact-name search as the video check, over the list it is given.
   */
  private boolean checkLanguageInVoiceExist(ArrayList<DILanguage> languages,String language){
    boolean isPresent=false;
    for(int i=0;i<languages.size();i++) {
      if( languages.get(i).languageName.equals(language)){
        isPresent=true;
        break;
      }
    }
    return isPresent;
  }

  /**
   * A circular placeholder is set first, then the view is handed to DIUser.loadProfilePic. Both
   * the drawer and home balance labels get the same balance string before the banner is
   * re-evaluated.
   */
  private void setUserRelatedContent() {
    ImageView ivProfilePic = (ImageView) findViewById(R.id.ivProfilePic);
    Bitmap emptyProfileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_profile_empty);
    RoundedBitmapDrawable roundedProfileDrawable = RoundedBitmapDrawableFactory.create(getResources(), emptyProfileBitmap);
    roundedProfileDrawable.setCircular(true);
    ivProfilePic.setImageDrawable(roundedProfileDrawable);
    DIUser.get().loadProfilePic(ivProfilePic);
    TextView tvName = (TextView) findViewById(R.id.tvName);
    tvName.setText(DIUser.get().getName());
    TextView tvPrepaidCreditsAmount = (TextView) findViewById(R.id.tvPrepaidCreditsAmount);
    TextView tvPrepaidCreditsAmountHome = (TextView) findViewById(R.id.tvPrepaidCreditsAmount_h);
    tvPrepaidCreditsAmount.setText(DIUser.get().getBalanceString());
    tvPrepaidCreditsAmountHome.setText(DIUser.get().getBalanceString());
    MainNavigationActivity.updateField();
    updateCreditLayout();
  }

  @Override
  public void onToolbarBackButtonPressed(){
    onBackPressed();
  }

  @Override
  public void onToolbarDoneButtonPressed( ArrayList<String> selectedLanguages) {
    onBackPressed();
  }

  //LayoutController
  private void showTollFreeFragment(){
    // Opens TollFreeActivity, not a fragment. Only the toolbar state is changed beforehand.
    tvToolbarTitle.setVisibility(View.VISIBLE);
    toolbarIcon.setVisibility(View.GONE);

    startActivity(new Intent(this, TollFreeActivity.class));
  }

  /**
   * Hides the action bar, blurs the screen behind a fully expanded call sheet, and preselects the
   * call type. The sheet's local views shadow the fields of the same names, so its picker callback
   * updates only the sheet, though it does set the shared selectedLanguage.
   */
  private void showCallingActionSheet(DICallType dICallType){
    getSupportActionBar().hide();

    saveScreenBlur(cl_container);
    View sheetView = getLayoutInflater().inflate(R.layout.action_sheet_call_feature, null);
    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
    bottomSheetDialog.setContentView(sheetView);
    bottomSheetDialog.show();

    // design_bottom_sheet is the Material container id. Expanding it skips the half-open state,
    // and clearing its background leaves only the sheet layout's own drawing.
    FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
    BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    bottomSheet.setBackground(null);

    TextView tvAudioCall = (TextView)bottomSheetDialog.findViewById(R.id.tv_audio_call);
    TextView tvVideoCall = (TextView)bottomSheetDialog.findViewById(R.id.tv_video_call);
    View selectorAudioCall = bottomSheetDialog.findViewById(R.id.selector_audio);
    View selectorVideoCall = bottomSheetDialog.findViewById(R.id.selector_video);
    LinearLayout llButtonContainer = (LinearLayout) bottomSheetDialog.findViewById(R.id.llButtonContainer);
    LinearLayout llDestinationLanguageContainer = (LinearLayout) bottomSheetDialog.findViewById(R.id.llDestinationLanguageContainer);
    TextView tvDestinationLanguageValue =(TextView)bottomSheetDialog.findViewById(R.id.tvDestinationLanguageValue);
    ImageView imCountryFlag=(ImageView)bottomSheetDialog.findViewById(R.id.imCountryFlag);
    TextView tvSourceLanguage = (TextView)bottomSheetDialog.findViewById(R.id.tvSourceLanguage);
    ImageView imSourceCountryFlag=(ImageView)bottomSheetDialog.findViewById(R.id.imSourceCountryFlag);


    DICountry countryName = getCountryFlag(getString(R.string.title_default_source_lang));

    tvSourceLanguage.setText(getResources().getString(R.string.default_langauge_with_countrycode,getString(R.string.title_default_source_lang),countryName.country_code));
    try {

      String uri = "@drawable/" + countryName.country_code.toLowerCase();
      int imageResource = getResources().getIdentifier(uri, null, getPackageName());
      Drawable res = getResources().getDrawable(imageResource);
      imSourceCountryFlag.setImageDrawable(res);
    }catch(Exception e){
      imSourceCountryFlag.setImageResource(R.drawable.unknown_flag);
    }
    if (dICallType == DICallType.VIDEO) {
      mSelectedCallType = DICallType.VIDEO;
      selectorAudioCall.setVisibility(View.INVISIBLE);
      selectorVideoCall.setVisibility(View.VISIBLE);
    } else {
      mSelectedCallType = DICallType.VOICE;
      selectorAudioCall.setVisibility(View.VISIBLE);
      selectorVideoCall.setVisibility(View.INVISIBLE);
    }
    // Dismissing the sheet restores the action bar and removes the blur.
    bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        getSupportActionBar().show();
        imgBgBlur.setVisibility(View.GONE);
      }
    });

    // Showing the sheet captures the blur again, since the first capture ran before the sheet was
    // shown.
    bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        getSupportActionBar().hide();
        saveScreenBlur(cl_container);
      }
    });

    tvAudioCall.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.e("TAG",""+isRefresh);
       // Switching the call type inside the sheet is blocked while a refresh runs.
       if(!isRefresh) {
         selectorAudioCall.setVisibility(View.VISIBLE);
         selectorVideoCall.setVisibility(View.INVISIBLE);
         mSelectedCallType = DICallType.VOICE;
       }else {
        singleActionAlertDialog(getString(R.string.title_refreshing_credit),getString(R.string.title_refreshing_msg),getString(R.string.dialog_button_ok));
       }
      }
    });

    tvVideoCall.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.e("TAG",""+isRefresh);
       if(!isRefresh) {
         selectorAudioCall.setVisibility(View.INVISIBLE);
         selectorVideoCall.setVisibility(View.VISIBLE);
         mSelectedCallType = DICallType.VIDEO;
       }else{
        singleActionAlertDialog(getString(R.string.title_refreshing_credit),getString(R.string.title_refreshing_msg),getString(R.string.dialog_button_ok));
       }
      }
    });

    // Same language, network and credit checks as the home buttons, without the refresh check. Low
    // credit shows a single-button alert with no recharge option. With no language, only the red
    // border appears. startCall finishes the activity, which also ends the sheet.
    llButtonContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        if(tvDestinationLanguageValue.getText().toString().length() != 0){
          llDestinationLanguageContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
          if(selectedLanguage != null)
          {
            mSelectedLanguage = selectedLanguage.languageName;
            if(!DIReachability.get(TabHomeActivity.this).networkConnected()){
              singleActionAlertDialog(getString(R.string.title_internet_connection_required),getString(R.string.message_internet_required_for_call),getString(R.string.dialog_button_ok));
            }else if (DIUser.get().getType() || DIUser.get().getBalanceDouble() >= Constants.getMinBalanceForCall()) {
                startCallOnceAllowed();
            }else {
             Log.e("app","llButtonContainer Constants.getMinBalanceForCall() : "+Constants.getMinBalanceForCall());
              String title = getString(R.string.title_insufficient_credit);
              String amount=String.format(" $%.2f ", Constants.getMinBalanceForCall());
              String message = getString(R.string.message_insufficient_credit_a)+amount+getString(R.string.message_insufficient_credit_b);

              String buttonOkTitle=getString(R.string.dialog_button_ok);
              singleActionAlertDialog(title,message,buttonOkTitle);
            }
          }
        }else{
          llDestinationLanguageContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }

      }
    });

    // Unlike the home picker, this one opens without a network check. Its selection is not saved
    // as the last selected language.
    llDestinationLanguageContainer.setOnClickListener(v -> {
        DialogFragment fragment = FullscreenLanguageDialog.newInstance(
          availableLanguages, twoLanguagesPerRow(), "target_language");
        ((FullscreenLanguageDialog) fragment).setCallback(
          (DILanguage langauge, Boolean videoAvailable, Boolean voiceAvailable) -> {
            selectedLanguage=langauge;
            if(selectedLanguage.languageName != null){
               imCountryFlag.setVisibility(View.VISIBLE);
              try {

                String uri = "@drawable/" + getCountryFlag(selectedLanguage.languageName).country_code.toLowerCase();
                int imageResource = getResources().getIdentifier(uri, null, getPackageName());
                Drawable res = getResources().getDrawable(imageResource);
                imCountryFlag.setImageDrawable(res);
              }catch(Exception e) {
                imCountryFlag.setImageResource(R.drawable.unknown_flag);
              }
            }
           tvDestinationLanguageValue.setText(selectedLanguage.languageName);
            llDestinationLanguageContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
          }
        );
        fragment.show(getSupportFragmentManager(), "tag");
    });

  }

  private boolean checkPermissionForMicrophone() {
    int resultAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

    if (resultAudio == PackageManager.PERMISSION_GRANTED) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * When Android reports a rationale is due, the explanation alert is shown and the system prompt
   * is still requested right after.
   */
  private void requestPermissionForMicrophone() {
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
      String title=getString(R.string.title_microphone_required);
      String message=getString(R.string.message_microphone_required);
      String ok=getString(R.string.dialog_button_ok);
      singleActionAlertDialog(title,message,ok);
    }
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MIC_PERMISSION_REQUEST_CODE);
  }

  /**
   * Starts the selected call once its permissions are granted: the microphone for a voice call,
   * and the microphone, camera and phone state for a video call. Otherwise asks for them, and the
   * permission result starts the call.
   */
  private void startCallOnceAllowed() {
    if (mSelectedCallType == DICallType.VIDEO) {
      if (checkPermissionForAllModules()) {
        startCall();
      } else {
        requestPermissionForAllModules();
      }
    } else if (checkPermissionForMicrophone()) {
      startCall();
    } else {
      requestPermissionForMicrophone();
    }
  }

  /**
   * True only when microphone, camera and phone state are all granted.
   */
  private boolean checkPermissionForAllModules() {
    int resultAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
    int resultCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
    int resultPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

    if ((resultAudio == PackageManager.PERMISSION_GRANTED) && (resultCamera == PackageManager.PERMISSION_GRANTED) && (resultPhone == PackageManager.PERMISSION_GRANTED)) {
      return true;
    } else {
      return false;
    }
  }

  private void requestPermissionForAllModules() {
    // The order here sets the result indices: audio 0, camera 1, phone state 2, as read back in
    // onRequestPermissionsResult.
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, ALL_PERMISSION_REQUEST_CODE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // The length check skips cancelled requests, which arrive with empty arrays.
    if (requestCode == MIC_PERMISSION_REQUEST_CODE && permissions.length > 0) {
      boolean mic = grantResults[0] == PackageManager.PERMISSION_GRANTED;
      if (!mic) {
        String title=getString(R.string.title_microphone_required);
        String message=getString(R.string.message_microphone_required);
        String ok=getString(R.string.dialog_button_ok);
        singleActionAlertDialog(title,message,ok);
      } else {
        // A granted microphone starts the call only if the selected type is still voice.
        if (mSelectedCallType == DICallType.VOICE) {
          startCall();
        }
      }
    } else if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && permissions.length > 0) {
      boolean cam = grantResults[1] == PackageManager.PERMISSION_GRANTED;
      if (!cam) {
        String title=getString(R.string.title_camera_required);
        String message=getString(R.string.message_camera_required);
        String ok=getString(R.string.dialog_button_ok);
        singleActionAlertDialog(title,message,ok);
      }
    }else if (requestCode == PHONE_STATE_PERMISSION_REQUEST_CODE && permissions.length > 0) {
      boolean phone = grantResults[2] == PackageManager.PERMISSION_GRANTED;
      if (!phone) {
        String title=getString(R.string.title_phone_required);
        String message=getString(R.string.message_phone_required);
        String ok=getString(R.string.dialog_button_ok);
        singleActionAlertDialog(title,message,ok);
      }
    } else if (requestCode == ALL_PERMISSION_REQUEST_CODE && permissions.length > 0) {
      // Every one of the three must be granted for the video call to start; otherwise one combined
      // alert explains the requirement.
      boolean mic = grantResults[0] == PackageManager.PERMISSION_GRANTED;
      boolean cam = grantResults[1] == PackageManager.PERMISSION_GRANTED;
      boolean phone = grantResults[2] == PackageManager.PERMISSION_GRANTED;
      if ((mic == true) && (cam == true) && (phone == true)) {
        startCall();
      } else {
        String title=getString(R.string.title_all_required);
        String message=getString(R.string.message_all_required);
        String ok=getString(R.string.dialog_button_ok);
        singleActionAlertDialog(title,message,ok);
      }

    }
  }

  private Boolean twoLanguagesPerRow() {
    DisplayMetrics dm = getResources().getDisplayMetrics();
    // Converts pixels to dp so the threshold means the same on every density.
    float widthDp = dm.widthPixels / dm.density;
    if (widthDp >= MIN_DISPLAY_WIDTH_FOR_TWO_LANGUAGES_WITHOUT_VIDEO) {
      return true;
    }

    return false;
  }

  private void startCall() {
    Intent intent = new Intent();
    // The result intent carries the call type and language. Voice uses RESULT_CODE_DASHBOARD_CALL
    // and video uses RESULT_CODE_DASHBOARD_VIDEO_CALL, both from MainActivity, and finish returns
    // the result to the activity that started this one.
    if(mSelectedCallType== DICallType.VOICE) {
      intent.putExtra(CallActivity.PARAM_CALL_TYPE, mSelectedCallType);
      intent.putExtra(CallActivity.PARAM_CALL_LANGUAGE, mSelectedLanguage);
      setResult(MainActivity.RESULT_CODE_DASHBOARD_CALL, intent);
    } else {
      intent.putExtra(CallActivity.PARAM_CALL_TYPE, mSelectedCallType);
      intent.putExtra(CallActivity.PARAM_CALL_LANGUAGE, mSelectedLanguage);
      setResult(MainActivity.RESULT_CODE_DASHBOARD_VIDEO_CALL, intent);
    }

    finish();
  }

  private void showReviewDialogIfAppropriate() {
    // Each return from a successful call adds one to the saved count. The dialog shows when the
    // new count is a multiple of three and fewer than three prompts were made: counts 3, 6 and 9
    // prompt, and count 12 does not.
    if(mComeFromSuccessfulCall) {
      int callCounts = DIUser.get().getSuccessfulCallCount();
      int ratingChances = DIUser.get().getAskedForRatingTimes();

      // Trigger the Rating Dialog for every three calls, Max 3 times
      callCounts++;
      DIUser.get().setSuccessfulCallCount(this, callCounts);
      if(ratingChances < 3 && callCounts % 3 == 0) {
        RatingDialog ratingDialog = new RatingDialog.Builder(this)
          .title("Please rate Day Interpreting!")
          .titleTextColor(R.color.black)
          .positiveButtonText("Not Now")
          .negativeButtonText("Never")
          .positiveButtonTextColor(R.color.diOrange)
          .negativeButtonTextColor(R.color.diBlack)
          .ratingBarColor(R.color.diOrange)
          .playstoreUrl("https://play.google.com/store/apps/details?id=com.garrefen.interpret")
          .build();
        ratingDialog.show();
        ratingChances ++;
        DIUser.get().setAskedForRatingTimes(this, ratingChances);
      }
    }
  }

  /**
   * Only acts when online. With a cached user it logs in again with the stored credentials, by
   * email and password for NORMAL and by social ids otherwise, then refreshes the screen from the
   * reply. With no cached user the spinner is stopped at once.
   */
  private void reloadUserFromWebservice() {
    if(DIReachability.get(this).networkConnected()){
     showRefreshRotate();
      diLogD("********************************* RELOADING USER *************************************");

      DIUser di_user = DIUser.get();
      if (di_user.haveCachedUser(this)) {
        DIServiceInterface serviceInterface = DIServiceGenerator.createService(DIServiceInterface.class);
        Call<WsBasicResponse> resultCall;

        DILoginType loginType = di_user.getLoginType();
        DISocialUserInfo socialUserInfo = null;
        if (loginType == DILoginType.NORMAL) {
          resultCall = serviceInterface.doLogin(di_user.getEmail(), di_user.getPassword());
        } else {
          resultCall = serviceInterface.doSocialLogin(di_user.getEmail(), di_user.getName(), di_user.getFacebookID(), di_user.getGoogleID(), "android");
          socialUserInfo = new DISocialUserInfo(di_user.getFacebookID(), di_user.getGoogleID(), di_user.getProfilePicURL());
        }

        // Captured by the anonymous callback, so it needs a final copy.
        final DISocialUserInfo socialUserInfoFinal = socialUserInfo;
        // Retrofit runs the callbacks on the Android main thread, so they may touch views
        // directly.
        resultCall.enqueue(new Callback<WsBasicResponse>() {
          @Override
          public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
            webserviceLoginResponseHandler(response, socialUserInfoFinal, loginType);
          }

          @Override
          public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
            hideRefreshRotate();
            diLogD("********************************* RELOADING FAILED - CONNECTION ISSUE! *************************************");
            call.cancel();
          }
        });
      } else {
        hideRefreshRotate();
        diLogD("********************************* RELOADING FAILED - NO CACHED USER! *************************************");
      }
    }
  }

  private void hideRefreshRotate() {
    Log.e("TAG",""+isRefresh);
    // Clearing the flag re-enables the call and recharge actions blocked during the refresh.
    isRefresh=false;
    im_refresh.setAnimation(null);
    im_refresh.clearAnimation();
  }

  private void showRefreshRotate() {
    Log.e("TAG",""+isRefresh);
    // The flag is set before the animation starts, so taps during the request see the refreshing
    // state.
    isRefresh=true;
    rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_image_refresh);
    im_refresh.startAnimation(rotateAnimation);

  }

  /**
   * A null body, as with an error status, or a false status counts as failure and only stops the
   * spinner. On success the payload is turned into WsLoginUserData by a JSON round trip through
   * Gson. It is stored with the cached password and social info, and the screen is redrawn
   * straight after, without waiting for the empty completion listener.
   */
  private void webserviceLoginResponseHandler(@NonNull Response<WsBasicResponse> response, DISocialUserInfo socialUserInfo, DILoginType loginType) {
    WsBasicResponse basicResponse = response.body();
    if (basicResponse != null && basicResponse.status) {//login success!
      diLogD("********************************* RELOADING SUCCESS *************************************");
      //extract user
      Gson gson = new Gson();
      String strJSON = gson.toJson(basicResponse.response);
      WsLoginUserData wsUser = gson.fromJson(strJSON, WsLoginUserData.class);
      // SaveUserInCache
      DIServiceResponseListener extractUserCompletionNotifier = (serviceResponseType) -> {
      };
      DIUser.get().extractUserFromWebserviceResponse(getApplicationContext(), wsUser, DIUser.get().getPassword(), socialUserInfo, loginType, extractUserCompletionNotifier);
      //check amount
      setUserRelatedContent();
      hideRefreshRotate();
    }else{
      hideRefreshRotate();
      diLogD("********************************* RELOADING FAILED *************************************");
    }
  }
  //LayoutController end

 private boolean checkPermissionForCamera() {
    int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
    if(result == PackageManager.PERMISSION_GRANTED) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * When a rationale is due, only the explanation alert is shown and no request is made on that
   * call; otherwise the camera is requested.
   */
  private void requestPermissionForCamera() {
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
      String title=getString(R.string.title_camera_required);
      String message=getString(R.string.message_camera_required);
      String ok=getString(R.string.dialog_button_ok);
      singleActionAlertDialog(title,message,ok);

    } else {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }
  }

  protected void doubleActionAlertDialog(String title, String message, String buttonOkTitle, String buttonCancelTitle){

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message).setTitle(title);
    // The positive button only closes the dialog; the negative one leads to the credits tab.
    builder.setPositiveButton(buttonOkTitle, (dialog, which) -> {
      //Do nothing
    });
    builder.setNegativeButton(buttonCancelTitle, (dialog, which) -> {
      dismissKeyboard();
      switchToCreditsTab();
    });
    AlertDialog dialog = builder.create();
    dialog.show();

  }

  /**
   * Shows the join sheet over a blurred screen. The name comes from DIUser and is locked, and the
   * meeting id is locked when an invite id arrived. Editing a field hides its error message.
   */
  private void showActionSheetForMeeting() {

    saveScreenBlur(cl_container);
    View sheetView = getLayoutInflater().inflate(R.layout.action_sheet_join_meeting, null);
    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
    bottomSheetDialog.setContentView(sheetView);
    bottomSheetDialog.show();

    FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
    BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    bottomSheet.setBackground(null);
    TextView tv_validation_name = (TextView)bottomSheetDialog.findViewById(R.id.tv_validation_name);
    TextView tv_validation_id = (TextView)bottomSheetDialog.findViewById(R.id.tv_validation_id);
    TextView tv_validation_password = (TextView)bottomSheetDialog.findViewById(R.id.tv_validation_password);

    EditText edName = (EditText)bottomSheetDialog.findViewById(R.id.edName);
    EditText edMeetingId = (EditText)bottomSheetDialog.findViewById(R.id.edMeetingId);
    EditText edPassword = (EditText)bottomSheetDialog.findViewById(R.id.edPassword);
    edName.setText(DIUser.get().getName());
    edName.setEnabled(false);
    if(mInviteMeetingId!= null && !mInviteMeetingId.equals("") ){
      edMeetingId.setText(mInviteMeetingId);
      edMeetingId.setEnabled(false);
    }

    Button btnJoin = (Button) bottomSheetDialog.findViewById(R.id.btnJoinMeeting);
    // Only the blur is reset here; this sheet does not hide the action bar.
    bottomSheetDialog.setOnDismissListener(dialog -> imgBgBlur.setVisibility(View.GONE));
    bottomSheetDialog.setOnShowListener(dialog -> saveScreenBlur(cl_container));

    edName.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        tv_validation_name.setVisibility(View.GONE);
      }
      @Override
      public void afterTextChanged(Editable s) { }
    });
    edMeetingId.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        tv_validation_id.setVisibility(View.GONE);
      }
      @Override
      public void afterTextChanged(Editable s) { }
    });
    edPassword.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        tv_validation_password.setVisibility(View.GONE);
      }
      @Override
      public void afterTextChanged(Editable s) { }
    });
    btnJoin.setOnClickListener(v -> {
      // On valid input the sheet closes and MainActivity starts the video call that joins the meeting.
      if(checkViewValues(edName,edMeetingId,edPassword,tv_validation_name,tv_validation_id,tv_validation_password)){
        bottomSheetDialog.dismiss();
        setResult(MainActivity.RESULT_CODE_DASHBOARD_VIDEO_CALL, MainActivity.meetingToJoin(edMeetingId.getText().toString().trim(),
                edPassword.getText().toString().trim(), edName.getText().toString().trim()));
        finish();
      }
    });
  }

  /**
   * Returns true only when name, meeting id and password all have at least one character.
   * Otherwise it shows the message for each empty field and hides the others. Name "A", empty id
   * and empty password show the id and password messages. Spaces count as input here even though
   * the join handler trims them.
   */
  private Boolean checkViewValues(EditText edName, EditText edMeetingId, EditText edPassword, TextView tv_validation_name, TextView tv_validation_id, TextView tv_validation_password) {
    Boolean isValid=false;
    if(edName.getText().length() < 1){
      tv_validation_name.setVisibility(View.VISIBLE);
      if(edMeetingId.getText().length() < 1){
        tv_validation_id.setVisibility(View.VISIBLE);
      }
      else
      {
        tv_validation_id.setVisibility(View.GONE);
      }
      if(edPassword.getText().length() < 1){
        tv_validation_password.setVisibility(View.VISIBLE);
      }
      else
      {
        tv_validation_password.setVisibility(View.GONE);
      }
    }
    else if(edMeetingId.getText().length() < 1)
    {
      tv_validation_name.setVisibility(View.GONE);
      tv_validation_id.setVisibility(View.VISIBLE);
      if(edPassword.getText().length() < 1){
        tv_validation_password.setVisibility(View.VISIBLE);
      }
      else
      {
        tv_validation_password.setVisibility(View.GONE);
      }
    }else if(edPassword.getText().length() < 1)
    {
      tv_validation_name.setVisibility(View.GONE);
      tv_validation_id.setVisibility(View.GONE);
      tv_validation_password.setVisibility(View.VISIBLE);
    }else {
      isValid=true;
    }
    return isValid;
  }

}
