/*
 * Collects an account upgrade request inside the shared navigation shell: company name, remarks, a
 * monthly call volume from a spinner, and frequently used languages chosen in a fragment shown
 * over the form. The submit button checks connectivity first; checkingAllFields then either marks
 * missing volume or language labels red, or builds indexed language fields and sends everything to
 * the upgrade web service. The language fragment reports back through the toolbar back and done
 * callbacks, which hide its container and show the action bar again. A successful submission
 * clears the form and shows a confirmation dialog.
 */
package com.garrefen.interpret.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.fragments.FrequentlyUsedLanguagesFragment;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpgradeAccountActivity extends MainNavigationActivity implements AdapterView.OnItemSelectedListener, FrequentlyUsedLanguagesFragment.OnFrequentUsedLanguagesInteractionListener  {

  /**
   * Spinner entries by position; index 0 is a placeholder that onItemSelected and
   * checkingAllFields compare by its exact text, so the label must stay the same in all three
   * places.
   */
  String[] volumeOfCalls = new String[]{
      "Select call volume",
      "50-100",
      "100-200",
      "200-500",
      "500+"
  };

  private EditText etCompanyName,noteRemarks;
  private Spinner spVolumeOfCalls;
  private LinearLayout llFrequentlyUsedLanguages,ditoolbar;
  private TextView  tvFrequentlyUsedLanguages, tvLanguageTitle, tvMonthlyVolume;
  private Button btnSubmit;
  private FrameLayout flFragmentContainer;
  private ArrayList<String> mFrequentlyUsedLanguages = null;
  /**
   * Label of the selected spinner entry, sent as is; empty when nothing is selected.
   */
  String monthlyVolume = "";
  /**
   * Sent as the company field when none is typed; it becomes the profile company name when one exists.
   */
  String mAccountUpgrade = "Account Upgrade";

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Inject the layout of the activity
    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rootView = layoutInflater.inflate(R.layout.activity_upgrade, null, false);
    mActivityContainer.addView(rootView, 0);

    mIsTaskRoot = true;
    // Starts as an empty list before initComponents wires the click that hands it to the language
    // fragment.
    mFrequentlyUsedLanguages =new ArrayList<>();
    initComponents();
    updateStatusBarColor();

  }

  @Override
  protected void initComponents() {
    super.initComponents();
    initToolbar();
    try{


    etCompanyName = findViewById(R.id.etCompanyName);
    noteRemarks  = findViewById(R.id.noteRemarks);
    spVolumeOfCalls = findViewById(R.id.spVolumeOfCalls);
    llFrequentlyUsedLanguages = findViewById(R.id.llFrequentlyUsedLanguages);
    tvFrequentlyUsedLanguages = findViewById(R.id.tvFrequentlyUsedLanguages);
    btnSubmit = findViewById(R.id.btnSubmit);
    flFragmentContainer = findViewById(R.id.flFragmentContainer);
    tvLanguageTitle = findViewById(R.id.tvLanguageTitle);
    tvMonthlyVolume  = findViewById(R.id.tvMonthlyVolume);

    spVolumeOfCalls.setOnItemSelectedListener(this);
    // The current selection is passed to the fragment factory each time the row is tapped.
    llFrequentlyUsedLanguages.setOnClickListener(view -> showFrequentlyUsedLanguages(mFrequentlyUsedLanguages));


      // Connectivity is checked at tap time; when offline a dialog is shown and no validation
      // runs.
      btnSubmit.setOnClickListener(view -> {
        DIReachability diReachability = DIReachability.get(UpgradeAccountActivity.this);
        Boolean isConnected = diReachability.networkConnected();

        if (isConnected) {
          checkingAllFields();
        } else {
          showUserGenericMessage(getString(R.string.title_no_internet_connection), getString(R.string.message_no_internet_webservice_error));
        }
    });



    //if internet Available
    LinearLayout noInternetWarning = findViewById(R.id.noInternetWarning);

      String companyName= DIUser.get().getCompanyName();
      // A profile company name fills the field, locks it against editing and is kept in
      // mAccountUpgrade; an empty one leaves the field editable.
      if(!companyName.equals("")) {
        etCompanyName.setText(companyName);
        etCompanyName.setEnabled(false);
        mAccountUpgrade=companyName;
      }


    DIReachability diReachability = DIReachability.get(this);
    Boolean isConnected = diReachability.networkConnected();

    // One check at setup; the warning is not updated here when connectivity changes later.
    if (isConnected) {
      noInternetWarning.setVisibility(View.GONE);
    } else {
      noInternetWarning.setVisibility(View.VISIBLE);
    }


      settingValuesCalls();


  }catch (Exception exception){

  }
  }

  private void initToolbar() {
    setActionBar();
    // Marks the upgrade tab in the inherited tab bar.
    initTabBar(DASHBOARD_TAB_UPGRADE);
    tvToolbarTitle.setText(getString(R.string.upgrade_account));
    tvToolbarTitle.setTextColor(getResources().getColor(R.color.diBlack));

    /*
     * Change the toolbar color
     */
    toolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));


  }
  @Override
  public void onBackPressed() {
    setActionBar();
    // While the language container is visible, back hides it and marks the activity as task root
    // again; super then pops the back-stack entry that showFrequentlyUsedLanguages pushed.
    if (flFragmentContainer != null && flFragmentContainer.getVisibility() == View.VISIBLE) {

      flFragmentContainer.setVisibility(View.GONE);
      mIsTaskRoot = true;
    }
    super.onBackPressed();
  }

  private void settingValuesCalls(){

    ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,volumeOfCalls);
    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spVolumeOfCalls.setAdapter(arrayAdapter);

  }


  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    // Position maps straight into volumeOfCalls; for example, position 2 stores 100-200, and
    // position 0 stores the placeholder, which checkingAllFields rejects. Only a real choice turns
    // the label back to black.
    monthlyVolume = volumeOfCalls[i];
    if(!volumeOfCalls[i].equals("Select call volume")){
      tvMonthlyVolume.setTextColor(getResources().getColor(R.color.black));
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {
  monthlyVolume = "";
  }

  public void setFrequentlyUsedLanguages(ArrayList<String> mFreqUsedLanguages) {
    mFrequentlyUsedLanguages = mFreqUsedLanguages;
    updateLanguageListText();
  }
  private void updateLanguageListText() {
    String textToUse = getString(R.string.title_select_languages);
    String separator = ", ";

    // An empty list shows the select-languages prompt; otherwise, for example, [French, Spanish]
    // shows French, Spanish. The title goes black in both cases, clearing any red left by
    // validation.
    if (mFrequentlyUsedLanguages.size() > 0) {
      textToUse = TextUtils.join(separator, mFrequentlyUsedLanguages);
    }
    tvLanguageTitle.setTextColor(getResources().getColor(R.color.black));
    tvFrequentlyUsedLanguages.setText(textToUse);

  }

  private void checkingAllFields(){


      // Volume is checked first; when it is missing, the language label is also marked if the
      // languages text is empty or still the hint, so both errors appear together. Labels are
      // reset and the request sent only when both checks pass.
      if(monthlyVolume.equals("") || monthlyVolume.equals("Select call volume")){
        tvMonthlyVolume.setTextColor(getResources().getColor(R.color.diRed));
        if(tvFrequentlyUsedLanguages.getText().equals("")|| tvFrequentlyUsedLanguages.getText().equals(getString(R.string.hint_frequently_used_languages))){
          tvLanguageTitle.setTextColor(getResources().getColor(R.color.diRed));
        }

      }else if(tvFrequentlyUsedLanguages.getText().equals("") || tvFrequentlyUsedLanguages.getText().equals(getString(R.string.hint_frequently_used_languages))){
        tvLanguageTitle.setTextColor(getResources().getColor(R.color.diRed));
      }
      else {
        tvMonthlyVolume.setTextColor(getResources().getColor(R.color.black));
        tvLanguageTitle.setTextColor(getResources().getColor(R.color.black));
        callApiForUpgrade(settingLanguageArray());
      }



  }

  /**
   * Flattens the selection into indexed form-field names; for example, [French, Spanish] gives
   * languages[0]=French and languages[1]=Spanish, and an empty list gives an empty map.
   */
  private HashMap<String, String> settingLanguageArray(){

    HashMap<String, String> languageMap = new HashMap<>();
    if (mFrequentlyUsedLanguages.size() > 0) {

      String languageName;

      for (int i = 0; i < mFrequentlyUsedLanguages.size(); i++) {

        languageName = mFrequentlyUsedLanguages.get(i);
        languageMap.put("languages[" + i + "]", languageName);

      }
    }

    return languageMap;
  }

  private void callApiForUpgrade(HashMap<String, String> languageMap){

    if(noteRemarks.getText().toString().equals("")){
      noteRemarks.setText("");
    }

    showActivityIndicator(getString(R.string.activity_submitting_query));

    DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);

    // The typed text in etCompanyName is sent; mAccountUpgrade is used when it is empty.
    String typedCompany = etCompanyName.getText().toString().trim();
    // Sends the user id, the company, the trimmed remarks, the raw spinner label and the indexed
    // language map.
    Call<WsBasicResponse> call = service.doUpgradeAccount(DIUser.get().getUserId(),
  typedCompany.isEmpty() ? mAccountUpgrade.trim() : typedCompany,
  noteRemarks.getText().toString().trim(),monthlyVolume,languageMap);

    call.enqueue(new Callback<WsBasicResponse>() {
      @Override
      public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
        // Hide activity indicator
        hideActivityIndicator();

        // An error status keeps the form and shows the failure message.
        if (!response.isSuccessful()) {
          showUserGenericMessage(getString(R.string.title_login_failed), getString(R.string.message_login_failed));
          return;
        }
        // Success is decided by the HTTP status code alone; the form is cleared before the
        // confirmation dialog is shown.
        clearAllFields();
        showUserGenericMessage(getString(R.string.title_upgrade),getString(R.string.msg_upgrade));

  }

      @Override
      public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
        // Hide activity indicator
        hideActivityIndicator();

        // Defaults to the login-failure text and switches to the no-internet text when the device
        // is offline at the moment of failure.
        String messageToShow = getString(R.string.message_login_failed);
        DIReachability diReachability = DIReachability.get(UpgradeAccountActivity.this);
        Boolean isConnected = diReachability.networkConnected();

        if (!isConnected) {
          messageToShow = getString(R.string.message_no_internet_webservice_error);
        }
        showUserGenericMessage(getString(R.string.title_login_failed), messageToShow);
        call.cancel();
      }
    });
  }


  private void clearAllFields(){
    // Resets the label to the hint text, which checkingAllFields treats as no languages chosen.
    tvFrequentlyUsedLanguages.setText(getString(R.string.hint_frequently_used_languages));
    noteRemarks.setText("");
    // Position 0 is the placeholder volume.
    spVolumeOfCalls.setSelection(0);
    // Only a company typed by the user is cleared; a profile company stays in the locked field.
    if(DIUser.get().getCompanyName().equals("")){
      etCompanyName.setText("");
    }

  }

  private void showUserGenericMessage(String title, String message) {
    String buttonTitle = getString(R.string.dialog_button_ok);

    singleActionAlertDialog(title, message, buttonTitle);
  }


  /**
   * When the toolbar back button was pressed
   */
  @Override
  public void onToolbarBackButtonPressed() {
    // Shows the action bar that showFrequentlyUsedLanguages hid and hides the container; because
    // the container is already hidden, onBackPressed skips its own hide-and-reset step and only
    // pops the back stack.
    getSupportActionBar().show();
    flFragmentContainer.setVisibility(View.GONE);
    UpgradeAccountActivity.this.onBackPressed();
  }

  /**
   * When the done button is pressed with the frequently used languages
   * @param mFreqUsedLanguages the selected languages
   */
  @Override
  public void onToolbarDoneButtonPressed(ArrayList<String> mFreqUsedLanguages) {
    // Hides the container and restores the action bar, then stores the returned list and refreshes
    // the languages label.
    flFragmentContainer.setVisibility(View.GONE);
    getSupportActionBar().show();
    setFrequentlyUsedLanguages(mFreqUsedLanguages);
  }
  private void showFrequentlyUsedLanguages(ArrayList<String> mCurrentlyUsedLanguages) {
    // Empties the container before it is shown and the fragment replaced into it.
    flFragmentContainer.removeAllViewsInLayout();
    flFragmentContainer.removeAllViews();
    flFragmentContainer.setVisibility(View.VISIBLE);

    FragmentManager fragmentManager = getSupportFragmentManager();
    FrequentlyUsedLanguagesFragment frequentlyUsedLanguagesFragment = FrequentlyUsedLanguagesFragment.newInstance(mCurrentlyUsedLanguages);

    fragmentManager
        .beginTransaction()
        .replace(R.id.flFragmentContainer, frequentlyUsedLanguagesFragment, "tagFragFrequentlyUsedLanguages")
        .addToBackStack(null) //if you add to the backstack, the back button will go back through the transactions that have added to the backstack
        .commit();
    // The hide is delayed by about 100 ms on a background thread and then posted back with
    // runOnUiThread, because action bar changes must run on the main thread; the commit above is
    // itself asynchronous.
    Thread thThread=new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(100);
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              UpgradeAccountActivity.this.getSupportActionBar().hide();
            }
          });
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    });
    thThread.start();
  }

  public void updateStatusBarColor(){// Used to update status bar color of app;
    // setStatusBarColor exists from API 21 and needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set to take
    // effect.
    if(Build.VERSION.SDK_INT >= 21){// >= android 5.0
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.tootlbar));
    }
  }
}
