/*
 * Runs the landing screen: an onboarding pager, login and signup buttons, and a bottom sheet for
 * joining a meeting. Login and signup open for a result, and onActivityResult chains between them
 * by result code or passes a successful login on to this activity's caller through
 * returnWithResult. The join sheet checks its three fields and, when all are filled, sets a result
 * built by MainActivity.meetingToJoin and finishes. Each bottom sheet shares one blurred snapshot
 * of the screen: saveScreenBlur captures the container into imgBgBlur, and the sheet's dismiss
 * listener hides it again. Intent extras read in onCreate can open the join sheet straight away,
 * with the meeting id filled in.
 */
package com.garrefen.interpret.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.LandingOnBoardingAdapter;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.garrefen.interpret.unusedActivity.NewLoginPhone;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jgabrielfreitas.core.BlurImageView;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

public class LandingActivity extends DIActivity {

   /**
    * Request codes tell onActivityResult which child activity returned. The result codes are
    * compared with what those children send back; their values 1 to 4 differ from RESULT_OK (-1)
    * and RESULT_CANCELED (0).
    */
   static int REQUEST_CODE_LOGIN = 1;
   static int REQUEST_CODE_SIGNUP = 2;
   static int RESULT_CODE_LOGIN_REQUESTED = 1;
   static int RESULT_CODE_SIGNUP_REQUESTED = 2;
   static int RESULT_CODE_LOGIN_SUCCESS = 3;
   static int RESULT_CODE_SIGNUP_SUCCESS = 4;

   /**
    * Holds the most recent drawing-cache snapshot of the landing container, which is shown blurred
    * behind the bottom sheets.
    */
   private Bitmap mBitmap;

   private BlurImageView imgBgBlur;
   private ConstraintLayout cl_landing_container;

   private Button buttonLogin;
   private Button buttonSignup;

   private TextView tvJoinMeeting;

   /**
    * Intent extra keys read in onCreate. The first flags that the join-meeting sheet should open
    * at once, and the second carries the meeting id to pre-fill.
    */
   public static String PARAM_COMING_FROM_SUCCESSFUL_CALL_JOIN = "come_from_successful_call_join";

   public static String PARAM_TOKEN = "parms_token";

   /**
    * Starts empty but is overwritten in onCreate by getStringExtra, which gives null when the
    * extra is absent.
    */
   private String mInviteMeetingId = "";

   /**
    * Read from the intent with a default of false, so the join sheet opens on launch only when the
    * extra is present and true.
    */
   private Boolean mJoinCall = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_landing_new_design);
      // initComponents sets up the onboarding pager and click listeners on the same two buttons;
      // the listeners set below replace those, since a View keeps a single click listener.
      initComponents();

      imgBgBlur = findViewById(R.id.imgBgBlur);

      cl_landing_container = findViewById(R.id.cl_landing_container);

      buttonLogin = findViewById(R.id.buttonLogin);
      tvJoinMeeting = findViewById(R.id.tvJoinMeeting);
      buttonLogin.setOnClickListener(v -> startLoginActivity(false));

      buttonSignup = (Button) findViewById(R.id.buttonSignup);
      buttonSignup.setOnClickListener(v -> startSignupActivity());

      tvJoinMeeting.setOnClickListener(v -> {
         // The snapshot is taken before the sheet opens, so the blurred copy of the current screen
         // is already in place behind it.
         saveScreenBlur(cl_landing_container);
         showActionSheetForMeeting();
      });

      try {
         final Intent intent = getIntent();
         // Unlike the tap path, no snapshot is taken before this sheet opens; its own show
         // listener calls saveScreenBlur instead.
         mJoinCall = intent.getBooleanExtra(PARAM_COMING_FROM_SUCCESSFUL_CALL_JOIN, false);
         mInviteMeetingId = intent.getStringExtra(PARAM_TOKEN);
         if (mJoinCall) {
            showActionSheetForMeeting();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }


   /**
    * Turns on the view's drawing cache, takes its cached bitmap, and shows it in imgBgBlur with a
    * blur radius of 3. Every sheet calls this from its show listener, and every dismiss listener
    * sets imgBgBlur back to GONE.
    */
   public void saveScreenBlur(View view) {

      view.setDrawingCacheEnabled(true);
      if (mBitmap == null) {

         mBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
      }
      mBitmap = view.getDrawingCache();
      imgBgBlur.setImageBitmap(mBitmap);

      imgBgBlur.setBlur(3);
      imgBgBlur.setVisibility(View.VISIBLE);
   }

   /**
    * Offers login by phone number or by email in a bottom sheet. STATE_EXPANDED opens the sheet at
    * full height instead of its peek height, and clearing the frame background leaves only the
    * inflated layout's own drawing.
    */
   private void showActionSheet() {
      saveScreenBlur(cl_landing_container);
      View view = getLayoutInflater().inflate(R.layout.action_sheet_login_with, null);

      BottomSheetDialog bottomDialog = new BottomSheetDialog(this);

      bottomDialog.setContentView(view);

      bottomDialog.show();

      FrameLayout bottomSheet = bottomDialog.findViewById(R.id.design_bottom_sheet);
      BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

      bottomSheet.setBackground(null);

      TextView tvTitlePhoneNumber = bottomDialog.findViewById(R.id.tv_title_phone_number_text);
      TextView tvTitleEmail = bottomDialog.findViewById(R.id.tv_title_email);

      bottomDialog.setOnDismissListener(dialog -> imgBgBlur.setVisibility(View.GONE));
      bottomDialog.setOnShowListener(dialog -> saveScreenBlur(cl_landing_container));

      tvTitlePhoneNumber.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The phone option uses a plain startActivity, so whatever NewLoginPhone returns never
            // reaches onActivityResult.
            bottomDialog.dismiss();
            startActivity(new Intent(LandingActivity.this, NewLoginPhone.class));
         }
      });

      tvTitleEmail.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The email option takes the same for-result path as the login button, so its outcome
            // is routed through onActivityResult.
            startLoginActivity(false);
            bottomDialog.dismiss();
         }
      });
   }

   /**
    * Offers signup as a customer or as an interpreter. The customer option opens SignupActivity
    * for a result; the interpreter option starts SignupInterpreterWebviewActivity with a plain
    * startActivity, so no result comes back from it.
    */
   private void showSignupActionSheet() {
      saveScreenBlur(cl_landing_container);
      View view = getLayoutInflater().inflate(R.layout.action_sheet_signup, null);
      BottomSheetDialog bottomDialog = new BottomSheetDialog(this);
      bottomDialog.setContentView(view);
      bottomDialog.show();

      FrameLayout bottomSheet = bottomDialog.findViewById(R.id.design_bottom_sheet);
      BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

      bottomSheet.setBackground(null);

      TextView tvTitleCustomer = bottomDialog.findViewById(R.id.tv_title_customer);
      TextView tvTitleInterpreter = bottomDialog.findViewById(R.id.tv_title_interpreter);

      bottomDialog.setOnDismissListener(dialog -> imgBgBlur.setVisibility(View.GONE));
      bottomDialog.setOnShowListener(dialog -> saveScreenBlur(cl_landing_container));

      tvTitleCustomer.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            startSignupActivity();
            bottomDialog.dismiss();
         }
      });

      tvTitleInterpreter.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            startActivity(new Intent(LandingActivity.this, SignupInterpreterWebviewActivity.class));
            bottomDialog.dismiss();
         }
      });
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Runs each time the screen returns to the foreground, including after a login or signup
      // child closes.
      checkCurrentAppVersion();
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   protected void initComponents() {
      super.initComponents();
      initOnBoarding();
      Button loginButton = (Button) findViewById(R.id.buttonLogin);
      loginButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            startLoginActivity(false);
         }
      });
      Button signupButton = (Button) findViewById(R.id.buttonSignup);
      signupButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            startSignupActivity();
         }
      });

      // Sizes the background image against the physical display reported by the default display's
      // metrics.
      ImageView imgBackground = findViewById(R.id.imgBackground);
      Drawable drawable = imgBackground.getDrawable();

      DisplayMetrics metrics = new DisplayMetrics();
      ((WindowManager) getApplicationContext()
         .getSystemService(Context.WINDOW_SERVICE))
         .getDefaultDisplay()
         .getMetrics(metrics);

      final int width = metrics.widthPixels;
      final int height = metrics.heightPixels;

      // In landscape, shift the background down so the scaled image stays vertically centred
      if (width > height) {
         // Example: a 2000×1000 display with an 1000×800 image gives ratio 2 and a scaled height
         // of 1600, so (1600 − 1000) / 2 = 300, multiplied by a density of 2 gives 600 px of top
         // padding. In portrait no padding is set.
         float ratio = (float) width / (float) drawable.getIntrinsicWidth();
         int newHeight = (int) ((drawable.getIntrinsicHeight() * ratio - height) / 2 * getResources().getDisplayMetrics().density);
         imgBackground.setPadding(0, newHeight, 0, 0);
      }
   }

   private void initOnBoarding() {
      // Builds three onboarding pages, each a raw map with the keys title, subtitle and message,
      // filled from string resources and handed to the adapter in this order.
      ArrayList<HashMap> items = new ArrayList<>();

      HashMap item1 = new HashMap();
      item1.put("title", getString(R.string.onboarding_title_page1));
      item1.put("subtitle", getString(R.string.onboarding_subtitle_page1));
      item1.put("message", getString(R.string.onboarding_message_page1));
      items.add(item1);

      HashMap item2 = new HashMap();
      item2.put("title", getString(R.string.onboarding_title_page2));
      item2.put("subtitle", getString(R.string.onboarding_subtitle_page2));
      item2.put("message", getString(R.string.onboarding_message_page2));
      items.add(item2);

      HashMap item3 = new HashMap();
      item3.put("title", getString(R.string.onboarding_title_page3));
      item3.put("subtitle", getString(R.string.onboarding_subtitle_page3));
      item3.put("message", getString(R.string.onboarding_message_page3));
      items.add(item3);

      ViewPager viewPager = (ViewPager) findViewById(R.id.vpOnboarding);
      CircleIndicator pageDots = (CircleIndicator) findViewById(R.id.pageDots);

      LandingOnBoardingAdapter onBoardingAdapter = new LandingOnBoardingAdapter(this, items);
      viewPager.setAdapter(onBoardingAdapter);
      // The indicator is bound after the adapter is set, so it attaches to a pager that already
      // holds its three pages.
      pageDots.setViewPager(viewPager);
   }

   /**
    * isReverse chooses the slide direction: true slides the login screen in from the left, which
    * is used after a signup succeeds. overridePendingTransition comes right after the start call
    * so that it applies to this transition.
    */
   private void startLoginActivity(Boolean isReverse) {
      Intent intent = new Intent(LandingActivity.this, LoginActivity.class);
      startActivityForResult(intent, REQUEST_CODE_LOGIN);
      if (isReverse)
         overridePendingTransition(R.anim.slide_in_left_50, R.anim.slide_out_right_100);
      else
         overridePendingTransition(R.anim.slide_in_right_100, R.anim.slide_out_left_50);
   }

   private void startSignupActivity() {
      Intent intent = new Intent(LandingActivity.this, SignupActivity.class);
      startActivityForResult(intent, REQUEST_CODE_SIGNUP);
      overridePendingTransition(R.anim.slide_in_right_100, R.anim.slide_out_left_50);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Login returning SIGNUP_REQUESTED opens signup, and LOGIN_SUCCESS (3) is passed up through
      // returnWithResult. Signup returning LOGIN_REQUESTED opens login, and SIGNUP_SUCCESS reopens
      // login with the reversed slide. A cancel from either child leaves the user on this screen;
      // any other code is only logged.
      if (requestCode == REQUEST_CODE_LOGIN) {
         if (resultCode == RESULT_CODE_SIGNUP_REQUESTED) {
            startSignupActivity();
         } else if (resultCode == RESULT_CODE_LOGIN_SUCCESS) {
            returnWithResult(resultCode);
         } else if (resultCode == RESULT_CANCELED) {
         } else {
            diLogE("Coming back to landing activity from login activity with invalid result code");
         }
      } else if (requestCode == REQUEST_CODE_SIGNUP) {
         if (resultCode == RESULT_CODE_LOGIN_REQUESTED) {
            startLoginActivity(false);
         } else if (resultCode == RESULT_CODE_SIGNUP_SUCCESS) {
            startLoginActivity(true);
         } else if (resultCode == RESULT_CANCELED) {
         } else {
            diLogE("Coming back to landing activity from login activity with invalid result code");
         }
      } else {
         diLogE("Coming back to landing activity from unknown activity");
      }
   }

   /**
    * Shows the join-meeting form in a fully expanded bottom sheet. This is the only path by which
    * the landing screen finishes itself with a call result.
    */
   private void showActionSheetForMeeting() {
      View view = getLayoutInflater().inflate(R.layout.action_sheet_join_meeting, null);

      BottomSheetDialog bottomDialog = new BottomSheetDialog(this);
      bottomDialog.setContentView(view);
      bottomDialog.show();

      FrameLayout bottomSheet = bottomDialog.findViewById(R.id.design_bottom_sheet);
      BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

      bottomSheet.setBackground(null);

      // Each validation label belongs to one field. checkViewValues shows it when that field is
      // empty, and the field's text watcher hides it again on the next edit.
      TextView tv_validation_name = bottomDialog.findViewById(R.id.tv_validation_name);
      TextView tv_validation_id = bottomDialog.findViewById(R.id.tv_validation_id);
      TextView tv_validation_password = bottomDialog.findViewById(R.id.tv_validation_password);
      EditText edName = bottomDialog.findViewById(R.id.edName);
      EditText edMeetingId = bottomDialog.findViewById(R.id.edMeetingId);
      EditText edPassword = bottomDialog.findViewById(R.id.edPassword);

      // A non-empty token passed in through PARAM_TOKEN pre-fills the meeting id and locks the
      // field so it cannot be edited. mInviteMeetingId can be null when the extra is absent, hence the null
      // check.
      if (mInviteMeetingId != null && !mInviteMeetingId.equals("")) {
         edMeetingId.setText(mInviteMeetingId);
         edMeetingId.setEnabled(false);
      }

      Button btnJoinMeeting = bottomDialog.findViewById(R.id.btnJoinMeeting);

      bottomDialog.setOnDismissListener(dialog -> imgBgBlur.setVisibility(View.GONE));
      bottomDialog.setOnShowListener(dialog -> saveScreenBlur(cl_landing_container));

      edName.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Hides the name error as soon as the text changes, even if the change empties the
            // field; the error only reappears on the next join attempt.
            tv_validation_name.setVisibility(View.GONE);
         }

         @Override
         public void afterTextChanged(Editable editable) {

         }
      });

      edMeetingId.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            tv_validation_id.setVisibility(View.GONE);
         }

         @Override
         public void afterTextChanged(Editable editable) {

         }
      });

      edPassword.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            tv_validation_password.setVisibility(View.GONE);
         }

         @Override
         public void afterTextChanged(Editable editable) {

         }
      });

      btnJoinMeeting.setOnClickListener(view1 -> {
         // The sheet stays open while validation fails, so the user can correct the fields in
         // place. A passing check closes the sheet, and MainActivity starts the video call that
         // joins the meeting.
         if (checkViewValues(edName, edMeetingId, edPassword, tv_validation_name, tv_validation_id, tv_validation_password)) {

            bottomDialog.dismiss();
            // The fields are trimmed before they go into the result intent. MainActivity reads the
            // result code to start the call, and finish returns control to the activity that
            // opened this screen.
            setResult(MainActivity.RESULT_CODE_DASHBOARD_VIDEO_CALL, MainActivity.meetingToJoin(edMeetingId.getText().toString().trim(),
                    edPassword.getText().toString().trim(), edName.getText().toString().trim()));
            finish();
         }
      });
   }

   /**
    * Returns true only when name, meeting id and password all have at least one character.
    * Otherwise it shows the label of each empty field and hides the label of each filled one. For
    * example, name "Ana", empty id and password "x" hide the name label, show the id label, hide
    * the password label, and return false. Lengths are taken from the raw text, so a field of
    * spaces counts as filled.
    */
   private Boolean checkViewValues(EditText edName, EditText edMeetingId, EditText edPassword, TextView tv_validation_name, TextView tv_validation_id, TextView tv_validation_password) {
      Boolean result = false;
      if (edName.getText().length() < 1) {
         tv_validation_name.setVisibility(View.VISIBLE);
         if (edMeetingId.getText().length() < 1) {
            tv_validation_id.setVisibility(View.VISIBLE);
         } else {
            tv_validation_id.setVisibility(View.GONE);
         }

         if (edPassword.getText().length() < 1) {
            tv_validation_password.setVisibility(View.VISIBLE);
         } else {
            tv_validation_password.setVisibility(View.GONE);
         }
      } else {
         if (edMeetingId.getText().length() < 1) {
            tv_validation_name.setVisibility(View.GONE);
            tv_validation_id.setVisibility(View.VISIBLE);
            if (edPassword.getText().length() < 1) {
               tv_validation_password.setVisibility(View.VISIBLE);
            } else {
               tv_validation_password.setVisibility(View.GONE);
            }
         } else {
            if (edPassword.getText().length() < 1) {
               tv_validation_name.setVisibility(View.GONE);
               tv_validation_id.setVisibility(View.GONE);
               tv_validation_password.setVisibility(View.VISIBLE);
            } else {
               // Labels are left untouched here, since the text watchers have already hidden any
               // label whose field was edited.
               result = true;
            }
         }
      }
      return result;
   }
}
