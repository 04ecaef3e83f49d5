/*
 * Shows a standalone toll-free screen with its own toolbar. The display number from Constants
 * fills a title and a number label, and both that label and a call button open the dialer with it.
 * Another label opens a bottom action sheet, behind which a blurred snapshot of the main container
 * stays visible until the sheet is dismissed. A no-internet warning is shown or hidden from one
 * connectivity check made at creation.
 */
package com.garrefen.interpret.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.fragments.TollFreeFragment;
import com.garrefen.interpret.utility_classes.Constants;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jgabrielfreitas.core.BlurImageView;

public class TollFreeActivity extends AppCompatActivity {


  public static final String PARAM_SINGLE_VIEW_MODE = "single_view_mode";

  private TollFreeFragment.OnTollFreeInteractionListener mListener;
  private LinearLayout ditoolbar;
  private FrameLayout noInternetWarningContainer;
  private BlurImageView imgBgBlur;
  private ConstraintLayout clContainer;

  /**
   * Starts true and is not reassigned in this class, so initComponents hides the vertical divider.
   */
  private Boolean mSingleViewMode = true; //default value of single view mode.


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_toll_free);
    initComponents();
    updateStatusBarColor();

  }


  protected void initComponents() {
    initToolbar();

    noInternetWarningContainer = findViewById(R.id.noInternetWarningContainer);
    imgBgBlur = findViewById(R.id.imgBgBlur);

    clContainer = findViewById(R.id.cl_container);

    TextView textViewTitle1            = findViewById(R.id.tvTollFreeTitle1);
    TextView textViewTollFreeNumber    = findViewById(R.id.tvTollFreeNumber);
    Button callNowButton                = findViewById(R.id.buttonCallTollFreeNow);

    // The format string receives the display number as its argument, so the title and the number
    // label always show the same value.
    textViewTitle1.setText(getString(R.string.title_toll_free_1, Constants.getTollFreeNumberToDisplay()));

    // Set the toll free number and add the clicklistener
    textViewTollFreeNumber.setText(Constants.getTollFreeNumberToDisplay());
    // Tapping the number text dials the toll-free number it shows, as the button does.
    textViewTollFreeNumber.setOnClickListener(v -> placeCall(Constants.getTollFreeNumberToDisplay()));

    // Add the click listener to the call now button
    callNowButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        placeCall(Constants.getTollFreeNumberToDisplay());

      }
    });

    // Check and update for single view mode
    if (mSingleViewMode) {
      findViewById(R.id.vVerticalDivider).setVisibility(View.GONE);
    }

    TextView textViewTollFreeActionSheetOpener = findViewById(R.id.tvOurTollFreeOPILine);
    textViewTollFreeActionSheetOpener.setOnClickListener(v -> showTollFreeActionSheet());


    //Check network connection to show hide warning content.
    DIReachability diReachability = DIReachability.get(this);
    Boolean isConnected = diReachability.networkConnected();
    // Checked once here; nothing in this class refreshes the warning if connectivity changes while
    // the screen is open.
    if(isConnected)
    {
      noInternetWarningContainer.setVisibility(View.GONE);
    }
    else
    {
      noInternetWarningContainer.setVisibility(View.VISIBLE);
    }

  }

  private void initToolbar() {
    ditoolbar = (LinearLayout) findViewById(R.id.ditoolbar);
    ditoolbar.setVisibility(View.VISIBLE);

     Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));

    TextView tvToolbarTitle = toolbar.findViewById(R.id.toolbar_title);
    tvToolbarTitle.setTextColor(getResources().getColor(R.color.diBlack));
    tvToolbarTitle.setText(getString(R.string.title_settings_tollfree));
    // The back arrow finishes the activity directly, since this screen has no fragment back stack
    // of its own.
    toolbar.setNavigationIcon(R.drawable.ic_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  private void showTollFreeActionSheet() {

    // The snapshot is taken before the sheet is shown, so it captures only the screen behind the
    // sheet.
    saveScreenBlur(2);

    View view = getLayoutInflater().inflate(R.layout.action_sheet_tool_free, null);

    BottomSheetDialog dialog = new BottomSheetDialog((TollFreeActivity.this));
    dialog.setContentView(view);
    // Tapping outside does not dismiss; the Close label or the system back does, and the dismiss
    // listener then hides the blurred image.
    dialog.setCanceledOnTouchOutside(false);

    dialog.show();
    FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
    // Opens the sheet fully expanded instead of at its peek height; the state is applied again at
    // the end of the method.
    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    // Clears the sheet container's default background so the inflated layout's own background
    // shows.
    bottomSheet.setBackground(null);

    TextView textViewCloseActionSheet = dialog.findViewById(R.id.tvClose);
    dialog.setOnDismissListener(dialogInterface -> imgBgBlur.setVisibility(View.GONE));
    dialog.setOnShowListener(dialogInterface -> saveScreenBlur(2));
    textViewCloseActionSheet.setOnClickListener(v -> dialog.dismiss());
    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
  }


  public void updateStatusBarColor(){// Used to update status bar color of app;
    // setStatusBarColor exists from API 21, and the window only paints that color while
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
    if(Build.VERSION.SDK_INT >= 21){// >= android 5.0
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.tootlbar));
    }
  }

  protected void placeCall(String number) {
    // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
    // call permission is needed; a number becomes the URI tel: followed by that number.
    Uri phone = Uri.parse("tel:" + number);
    Intent intent = new Intent(Intent.ACTION_DIAL, phone);
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException ex) {
      Toast.makeText(this, "No dialer application installed.", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Copies clContainer's drawing cache, which is left enabled, into imgBgBlur and blurs it by the
   * given radius; callers here pass 2. It runs on user taps after layout, and Bitmap.createBitmap
   * throws if either dimension is zero.
   */
  public void saveScreenBlur(int radius) {

    clContainer.setDrawingCacheEnabled(true);

    Bitmap bmp = Bitmap.createBitmap(
        clContainer.getWidth(),
        clContainer.getHeight(),
        Bitmap.Config.RGB_565);

    // Get the drawable cache
    bmp = clContainer.getDrawingCache();

    // Set the image
    imgBgBlur.setImageBitmap(bmp);

    // Apply the blur factor
    imgBgBlur.setBlur(radius);

    // Show the blurred image
    imgBgBlur.setVisibility(View.VISIBLE);
  }

}
