/*
 * Hosts the passcode screens inside the shared navigation shell. A display fragment is added on
 * first creation, and a change request from it swaps in an entry fragment on the back stack.
 * Submitting from the entry fragment sends the new passcode to the web service; on a true status
 * the passcode is stored on the user model and a back press returns to the display fragment.
 * Connectivity changes and user refreshes are forwarded to whichever of the two tagged fragments
 * the fragment manager finds.
 */
package com.garrefen.interpret.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.fragments.PasscodeEntryFragment;
import com.garrefen.interpret.fragments.PasscodeTabFragment;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TabPasscodeActivity extends MainNavigationActivity
    implements PasscodeTabFragment.OnTabPasscodeInteractionListener,
    PasscodeEntryFragment.OnPasscodeEntryInteractionListener{

  public static final String ACTIVITY_ID = "TabPasscodeActivity";

  FrameLayout tabbarContainer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Inject the view
    LayoutInflater mainInflater =
        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Inflated without a parent and then inserted as the first child of the inherited container,
    // which the base class sets up before this runs.
    View rootView = mainInflater.inflate(R.layout.activity_tab_passcode, null, false);
    mActivityContainer.addView(rootView, 0);

    // Hide the tab bar
    tabbarContainer = findViewById(R.id.tabbarcontainer);
    tabbarContainer.setVisibility(View.GONE);
    // Inherited flag; showPasscodeEntryFragment clears it while the entry fragment is on top, and
    // onBackPressed sets it again.
    mIsTaskRoot = true;

    initComponents();

    // Adds rather than replaces, and only on first creation since the fragment manager restores
    // its fragments otherwise; this runs after initComponents has set the toolbar title.
    if (savedInstanceState == null) {
      showPasscodeDisplayFragment();
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, so the check repeats when the user returns from another screen, not
    // only on creation.
    checkCurrentAppVersion();
  }

  @Override
  public void onBackPressed() {
    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.flPasscodeViewsContainer);

    // Leaving the entry fragment restores the action bar and the passcode title before super pops
    // the back-stack entry that showPasscodeEntryFragment pushed.
    if (currentFragment instanceof PasscodeEntryFragment) {
      setActionBar();
      tvToolbarTitle.setText(getString(R.string.title_passcode));
    }

    super.onBackPressed();
    if(!mIsTaskRoot){
      mIsTaskRoot = true;
    }
  }

  @Override
  protected void refreshUserInfo() {
    super.refreshUserInfo();
    setUserRelatedContent();
  }

  @Override
  protected void onInternetConnectionStateChanged() {
    super.onInternetConnectionStateChanged();

    DIReachability diReachability = DIReachability.get(this);
    Boolean isConnected = diReachability.networkConnected();

    // Adjust the tab fragment state
    FragmentManager fragmentManager = getSupportFragmentManager();
    // The tags must match those used in showPasscodeDisplayFragment and showPasscodeEntryFragment;
    // either fragment may be absent, so each is null-checked before its warning is toggled.
    PasscodeTabFragment passcodeTabFragment = (PasscodeTabFragment) fragmentManager.findFragmentByTag("tagFragTabPasscode");

    if (passcodeTabFragment != null) {
      if (isConnected) {
        passcodeTabFragment.hideNoInternetWarning();
      } else {
        passcodeTabFragment.showNoInternetWarning();
      }
    }

    // Adjust the entry fragment state
    PasscodeEntryFragment passcodeEntryFragment = (PasscodeEntryFragment) fragmentManager.findFragmentByTag("tagFragChangePasscode");

    if (passcodeEntryFragment != null) {
      if (isConnected) {
        passcodeEntryFragment.hideNoInternetWarning();
      } else {
        passcodeEntryFragment.showNoInternetWarning();
      }
    }

  }

  @Override
  protected void initComponents() {
    super.initComponents();

    // Called from onCreate after the layout is added, so the inherited title view already exists.
    tvToolbarTitle.setText(getString(R.string.title_passcode));
    tvToolbarTitle.setTextColor(getResources().getColor(R.color.diBlack));
  }

  private void setUserRelatedContent() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    PasscodeTabFragment passcodeTabFragment = (PasscodeTabFragment) fragmentManager.findFragmentByTag("tagFragTabPasscode");

    if (passcodeTabFragment != null) {
      passcodeTabFragment.refreshUserInfo();
    }
  }

  private void updatePasscodeWithWebservice(String newPassCode) {
    showActivityIndicator(getString(R.string.activity_setting_passcode));

    DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);

    // Retrofit on Android delivers onResponse and onFailure on the main thread, so both callbacks
    // can update dialogs and views directly.
    Call<WsBasicResponse> call = service.doUpdatePasscode(DIUser.get().getUserId(), newPassCode);
    call.enqueue(new Callback<WsBasicResponse>() {
      @Override
      public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
        hideActivityIndicator();

        WsBasicResponse wsResponse = response.body();

        // Retrofit leaves the body null for non-2xx responses, and that case gets the same generic
        // failure dialog as a network failure.
        if (wsResponse == null) {
          singleActionAlertDialog(getString(R.string.title_passcode_failed), getString(R.string.message_passcode_failed), getString(R.string.dialog_button_ok));
        } else {
          // A false status shows the server's own message and leaves the entry fragment open; only
          // a true status stores the passcode locally and pops back to the display fragment
          // through onBackPressed, which also restores the title.
          if (wsResponse.status) {
            // Set the new passcode in the model
            DIUser.get().setPasscode(getApplicationContext(), newPassCode);

            // Go to previous fragment
            onBackPressed();
          } else {
            singleActionAlertDialog(getString(R.string.title_passcode_failed), wsResponse.message, getString(R.string.dialog_button_ok));
          }
        }
      }

      @Override
      public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
        hideActivityIndicator();

        singleActionAlertDialog(getString(R.string.title_passcode_failed), getString(R.string.message_passcode_failed), getString(R.string.dialog_button_ok));

        call.cancel();
      }
    });
  }

  private void showPasscodeDisplayFragment() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    PasscodeTabFragment passcodeTabFragment = PasscodeTabFragment.newInstance();

    fragmentManager
        .beginTransaction()
        .add(R.id.flPasscodeViewsContainer, passcodeTabFragment, "tagFragTabPasscode")
        .commit();
  }

  private void showPasscodeEntryFragment() {
    // Set before the replace so it is false while the entry fragment is shown.
    mIsTaskRoot = false;
    FragmentManager fragmentManager = getSupportFragmentManager();
    PasscodeEntryFragment passcodeEntryFragment = PasscodeEntryFragment.newInstance(ACTIVITY_ID);

    // Replace takes the display fragment out of the container; the tag must match the lookup in
    // onInternetConnectionStateChanged.
    fragmentManager
        .beginTransaction()
        .replace(R.id.flPasscodeViewsContainer, passcodeEntryFragment, "tagFragChangePasscode")
        .addToBackStack(null) //if you add to the backstack, the back button will go back through the transactions that have added to the backstack
        .commit();

  }

  @Override
  public void onChangePasscodeRequested() {
    showPasscodeEntryFragment();
  }

  @Override
  public void onToolbarBackButtonPressed() {
    onBackPressed();
  }

  @Override
  public void onSubmitPasscodeRequested(String passcode) {
    // Passes the text from the entry fragment to the web service unchanged.
    updatePasscodeWithWebservice(passcode);
  }
}
