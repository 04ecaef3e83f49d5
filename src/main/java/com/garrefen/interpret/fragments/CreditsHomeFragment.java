/*
 * Runs the screen for buying prepaid credits and, outside the setup flow, for turning automatic
 * recharge on or off. onCreateView picks one of three layouts and initComponents wires the amount
 * entry, whose filter and watcher enable Pay Now only for a parsable amount at or above the
 * minimum; the host then receives that amount through OnCreditsHomeInteractionListener. Tapping
 * the auto-recharge switch, row or message opens a bottom sheet that loads the stored settings,
 * then the saved cards, and the card list reports a choice back through onServiceResponse. Save
 * sends one of several enable/disable requests, built from the shared fields cardToken,
 * selectToken, cvv, isCardSelected and toggleAction. Settings and the chosen card are also kept in
 * the DIUser singleton, which later reads use to resync the switch and status text.
 */
package com.garrefen.interpret.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.SaveWithCardActivity;
import com.garrefen.interpret.adapters.NewPaymentMethodActionSheetAdapter;
import com.garrefen.interpret.adapters.NewSpinnerAdapter;
import com.garrefen.interpret.adapters.NewSpinnerRechargeAdapter;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_classes.NewPaymentOrOld;
import com.garrefen.interpret.data_types.DIPaymentFunctionType;
import com.garrefen.interpret.http_client.DIPaymentToken;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsAutoRechargeMethodsResponse;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsSavedPaymentMethodsData;
import com.garrefen.interpret.http_client.WsSavedPaymentMethodsResponse;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.utility_classes.Constants;
import com.garrefen.interpret.utility_classes.CustomTypefaceSpan;
import com.garrefen.interpret.utility_classes.DIUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the credits fragment, as the listener for the add-card screen and as the DIPaymentToken
 * sink that the saved-card list reports a selection to.
 */
public class CreditsHomeFragment extends DIFragment implements SaveWithCardFragment.OnAddCardInteractionListener, DIPaymentToken {

    /**
     * Argument key for the caller's name; the values "SetupActivity" and "TabCreditsActivity"
     * select layouts, toolbar handling and which controls are wired.
     */
    public static final String PARAM_CALLING_ACTIVITY = "calling_activity";
    /**
     * Argument key for the flag that, when false, turns the auto-recharge message grey after its
     * status colour is set.
     */
    public static final String PARAM_IS_AUTORECHARGE_MESSAGE_ENABLE = "isAutoRechangeMessageEnable";
    DIPaymentToken diPaymentToken;
    private OnCreditsHomeInteractionListener mListener;
    private AppCompatEditText mCreditsAmount;
    private Button buttonPayNow;
    private View mRootView;
    private String mCallingActivity;
    String abb="";
    private boolean isAutoRechangeMessageEnable;

    //*** Auto recharge view ***
    private Switch cbAutoRecharge;
    private TextView tvKnowAbout;
    private BottomSheetDialog bottomDialog;
    private Spinner spinnerRechargeTheBalance , spinnerBalanceBelow;
    EditText etBalanceBelow,etRechargeTheBalance,etCvv;
    private TextView tvRechargeBalanceValue,tvPaymentMethodValue, tvAutoRechargeStatus, tvIfBalanceFallsBelowValue,tvAutoRechrageMessage;
    RecyclerView recyclerView;
    private TextView btnAddNewCard;
    private Button btnSave;
    FrameLayout flActivityContainer;
    ConstraintLayout rlBalanceContainer;
    LinearLayout mainFrame;
    LinearLayout chargesLl;
    ProgressBar spinner1;
    LinearLayout mActivityIndicator, llCVV,llAutoRecharge;
    private TextView tvCharges;
    ImageView mLogoRotate;
    Animation rotateAnimation;

    // ****dollar button view ****
    private TextView tvFiveDollar,tvTenDollar,tvTwentyDollar,tvFiftyDollar;
    NewSpinnerAdapter adapterBalanceBelow;
    NewSpinnerRechargeAdapter adapterRechangeBalnce;

    /**
     * Trigger thresholds for the balance-below spinner. Position i here is always $10 below
     * position i of arrAmountR, so a spinner position can be used to index either array.
     */
    private String[] arrAmountB={"$10","$20","$30","$40","$50","$60","$70","$80","$90"};
    /**
     * Recharge amounts for the recharge spinner; its onItemSelected listener reads the selected
     * position from this array.
     */
    private String[] arrAmountR={"$20","$30","$40","$50","$60","$70","$80","$90","$100"};
    /**
     * Replaced by an empty response at the start of each fetch and overwritten only by a
     * successful reply.
     */
    private WsSavedPaymentMethodsResponse mPaymentMethods = null;
    int isResponseOccur=0;

    /**
     * The payment choice sent with an auto-recharge request. onResume, the auto-recharge settings
     * fetch and settingBackResponse each replace it.
     */
    NewPaymentOrOld cardToken=null;
    List<WsSavedPaymentMethodsData> itemList = new ArrayList<>();
    /**
     * isCardSelected becomes true only through settingBackResponse, meaning a card came from the
     * list or matched the card already on file; Save will not enable auto recharge without it.
     */
    Boolean isBackFromService=false, isCardSelected = false;
    /**
     * selectToken holds the card token the server reports for auto recharge, cvv holds what the
     * card list passed back, and toggleAction holds the requested state, "yes" or "no", that Save
     * sends.
     */
    String selectToken="",cvv="",isAutoRecharge ="",toggleAction="";
    /**
     * Index of the card matching selectToken, counted over the full server list before
     * settingOnlyCardItem drops any entries; -1 while nothing matches.
     */
    private int mSelectedPaymentMethodPosition = -1;

    /**
     * Builds the fragment with both arguments in a Bundle, so they are restored when the system
     * recreates it.
     */
    public static CreditsHomeFragment newInstance(String callingActivity, boolean isAutoRechangeMessageEnable) {
        CreditsHomeFragment fragment = new CreditsHomeFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_CALLING_ACTIVITY, callingActivity);
        args.putBoolean(PARAM_IS_AUTORECHARGE_MESSAGE_ENABLE, isAutoRechangeMessageEnable);
        fragment.setArguments(args);
        return fragment;
    }

    public CreditsHomeFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCallingActivity = getArguments().getString(PARAM_CALLING_ACTIVITY);
            isAutoRechangeMessageEnable = getArguments().getBoolean(PARAM_IS_AUTORECHARGE_MESSAGE_ENABLE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mCallingActivity.equals("SetupActivity")) {
            mRootView = inflater.inflate(R.layout.fragment_credits_home_setup, container, false);
        }
        else
                if(DIUtils.isShortScreen()){

                    abb="short";

                    mRootView = inflater.inflate(R.layout.fragment_credits_home_short, container, false);
                }
                else {
                    abb=" Not short";
                    mRootView = inflater.inflate(R.layout.fragment_credits_home, container, false);
                }

        initComponents(mRootView);
        return mRootView;
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnCreditsHomeInteractionListener) {
            mListener = (OnCreditsHomeInteractionListener) context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement OnCreditsHomeInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    protected void initComponents(View contentView) {

        super.initComponents(contentView);

        initToolbar(contentView);

        buttonPayNow = contentView.findViewById(R.id.buttonPayNow);

        initCreditsTextEntry(contentView);
        // ** For Auto-recharge **
        cbAutoRecharge = contentView.findViewById(R.id.switcherAutoRecharge);
        llAutoRecharge = contentView.findViewById(R.id.llAutoRecharge);
        tvAutoRechrageMessage = contentView.findViewById(R.id.tvAutoRechrageMessage);
        chargesLl = contentView.findViewById(R.id.charges);
        tvCharges =contentView.findViewById(R.id.tvCharges);
        // initializing View's element of SaveWithCard activity
        flActivityContainer = contentView.findViewById(R.id.flActivityContainerPayments);
        //initializing the quick amount buttons
        tvFiveDollar = contentView.findViewById(R.id.tvFiveDollar);
         tvTenDollar = contentView.findViewById(R.id.tvTenDollar);
         tvTwentyDollar = contentView.findViewById(R.id.tvTwentyDollar);
        tvFiftyDollar = contentView.findViewById(R.id.tvFiftyDollar);
        mainFrame = contentView.findViewById(R.id.mainFrame);
         tvAutoRechargeStatus = contentView.findViewById(R.id.tvAutoRechargeStatus);

        // Each quick-amount button writes a whole number. This fires the TextWatcher, which
        // highlights the matching button and enables Pay Now if the amount meets the minimum; the
        // cursor is then moved after the digits.
        tvFiveDollar.setOnClickListener(v -> {
            mCreditsAmount.setText("5");
            setCursarEnd();

        });
        tvTenDollar.setOnClickListener(v -> {
            mCreditsAmount.setText("10");
            setCursarEnd();
        });
        tvTwentyDollar.setOnClickListener(v -> {
            mCreditsAmount.setText("20");
            setCursarEnd();
        });
        tvFiftyDollar .setOnClickListener(v -> {
            mCreditsAmount.setText("50");
            setCursarEnd();
        });

        // Only non-setup layouts have auto-recharge controls wired.
        if (!mCallingActivity.equals("SetupActivity")) {

            cbAutoRecharge.setOnClickListener(view -> {

                // The Switch has already toggled itself when this click runs, so isChecked is the
                // new state. The code flips it back and lets initActionSheet decide. Example:
                // switch off, user taps, isChecked is true, it is reset to false, and the sheet
                // opens with its own switch on and toggleAction "yes".
                boolean switchedOn = ((Switch) view).isChecked();
                if (switchedOn) {
                    toggleAction = "yes";
                    cbAutoRecharge.setChecked(false);
                    initActionSheet();

                } else {
                    toggleAction = "no";
                    cbAutoRecharge.setChecked(true);
                  initActionSheet();
                }
            });
        }

        // A local that shadows the field but looks up the same view id, so the listener lands on
        // the same button.
        Button buttonPayNow = contentView.findViewById(R.id.buttonPayNow);
        buttonPayNow.setOnClickListener(view -> {
            dismissKeyboard();
            validateDataEntryAndProceed();
        });

        // The setup layout offers Skip and Continue in place of the auto-recharge, call-charges,
        // balance and history controls.
        if (mCallingActivity.equals("SetupActivity")) {
            Button buttonSkipContinue = contentView.findViewById(R.id.buttonSkipContinue);
            buttonSkipContinue.setOnClickListener(view -> {
                dismissKeyboard();
                mListener.onSkipAndContinueButtonPressed();
            });
        }

        else {
            // A tap on the row goes through checkValue, which opens the sheet showing the current
            // state rather than the flipped one.
            llAutoRecharge.setOnClickListener(view -> {

             checkValue();
            });

            // Fixed to true, so the more icon is always visible, the know-about link is always
            // wired and the call-rate text is start-aligned.
            Boolean showAllCallCharges = true;
            initCallChargesText(contentView, showAllCallCharges);

            ImageView ivMore = contentView.findViewById(R.id.ivMore);
            ivMore.setVisibility(showAllCallCharges ? View.VISIBLE : View.GONE);

            if(showAllCallCharges) {
                tvKnowAbout = contentView.findViewById(R.id.tvKnowAbout);
                tvKnowAbout.setOnClickListener(view -> mListener.onShowCallChargesPressed());
            }

            setUserRelatedContent();

            Button buttonViewCreditHistory = contentView.findViewById(R.id.buttonViewCreditHistory);
            // The credit history button works only when the host is the credits tab; for any other
            // caller it is hidden.
            if (mCallingActivity.equals("TabCreditsActivity")) {
                buttonViewCreditHistory.setOnClickListener(view -> {
                    dismissKeyboard();
                    mListener.onViewCreditHistoryButtonPressed();
                });
            }
            else {
                buttonViewCreditHistory.setVisibility(View.GONE);
            }

        }

        TextView tvMinimumAmountDollars = contentView.findViewById(R.id.tvMinimumAmountDollars);
        // Shows the minimum purchase amount rounded to two decimal places, the same value
        // validateDataEntryAndProceed and the TextWatcher check against.
        tvMinimumAmountDollars.setText(getString(R.string.title_min_bal, DIUtils.roundedCurrencyString(Constants.getMinCreditsToPurchase(), 2)));
        abb=abb+" DI is null  "+DIUser.get().getAutoRecharge();
        Log.e("app","DI is null : "+ DIUser.get().getAutoRecharge());
        // When DIUser has no auto-recharge value, the status label, message and switch keep
        // whatever the layout declares.
        if(!mCallingActivity.equals("SetupActivity") && DIUser.get().getAutoRecharge() != null) {

              if (DIUser.get().getAutoRecharge().equals("yes")) {
                  settingMainUiText("yes");
                  toggleAction = "yes";
                  cbAutoRecharge.setChecked(true);
              } else {
                  settingMainUiText("no");
                  toggleAction = "no";
                  cbAutoRecharge.setChecked(false);
              }
                // Called only after the auto-recharge state is known, so the charges block is
                // shown together with the status text.
                initCallChargesTextShow();

                // Placed after settingMainUiText so the grey replaces the green or red it just
                // set.
                if (!isAutoRechangeMessageEnable) {

                    tvAutoRechrageMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.diGrey1));

                }
            tvAutoRechrageMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkValue();

                }
            });

        }
    }
    /**
     * Unlike the switch click, this reads the state before changing it. Example: switch on, so
     * toggleAction becomes "yes" and the switch is set off; initActionSheet then sees it off and
     * opens the sheet switched on, matching the stored state.
     */
    private void checkValue(){
        if (cbAutoRecharge.isChecked()) {
            toggleAction = "yes";
            cbAutoRecharge.setChecked(false);

        } else {
            toggleAction = "no";
            cbAutoRecharge.setChecked(true);
        }
        initActionSheet();
    }
    /**
     * "yes" shows On with a green message. Any other value shows OFF with a red message.
     */
    private void settingMainUiText(String type) {
        if (type.equals("yes")) {
            tvAutoRechargeStatus.setText(getString(R.string.On));
            tvAutoRechrageMessage.setText(getString(R.string.msg_autorecharge_enable));
            tvAutoRechrageMessage.setTextColor(ContextCompat.getColor(getActivity(), R.color.diGreen));
        } else {

                tvAutoRechargeStatus.setText(getString(R.string.OFF));
                tvAutoRechrageMessage.setText(getString(R.string.msg_autorecharge_disable));
                tvAutoRechrageMessage.setTextColor(ContextCompat.getColor(getActivity(), R.color.diRed));

        }
    }
    /**
     * Moves the cursor to the end of the current amount text.
     */
    private void setCursarEnd(){
        mCreditsAmount.setSelection(mCreditsAmount.getText().length());
    }
    /**
     * Reloads the saved-card list into the open sheet, then resets the main switch from the stored
     * auto-recharge value.
     */
    private void settingUiDataAfterResponse() {
        fetchSavedPaymentMethods();
        settingMainView();
    }
    /**
     * Sets the main switch from DIUser, which undoes any mirroring done by the sheet's switch
     * while it was open.
     */
    private void settingMainView(){
        if(DIUser.get().getAutoRecharge().equals("yes"))
            cbAutoRecharge.setChecked(true);
        else
            cbAutoRecharge.setChecked(false);
    }

    /**
     * Builds a new bottom sheet on every call and replaces the field references to its spinners,
     * fields, list and buttons, so later callbacks act on the latest sheet.
     */
    private void initActionSheet() {

        View sheetView = getLayoutInflater().inflate(R.layout.action_sheet_autorecharge_tem, null);
        bottomDialog = new BottomSheetDialog(getActivity());
        bottomDialog.setContentView(sheetView);
          spinnerRechargeTheBalance = bottomDialog.findViewById(R.id.spinner_rechange_the_balance);
          spinnerBalanceBelow = bottomDialog.findViewById(R.id.spinner_balance_below);
          bottomDialog.show();
        // The sheet container is looked up after show() and its background removed, leaving the
        // inflated layout's own background visible.
        FrameLayout bottomSheet = bottomDialog.findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackground(null);
          etBalanceBelow=  bottomDialog.findViewById(R.id.etBalanceBelow);
          etRechargeTheBalance = bottomDialog.findViewById(R.id.et_rechange_the_balance);
        Switch switchAutoRecharge = bottomDialog.findViewById(R.id.checkboxAutoRecharge);

        LinearLayout clAmountContainer = bottomDialog.findViewById(R.id.clAmountContainer);
          ConstraintLayout mainConstraint = bottomDialog.findViewById(R.id.mainConstraint);

          // Fills both fields from DIUser, but the recharge field is cleared again below before
          // the spinners report any selection.
          etBalanceBelow.setText(DIUser.get().getAutoRechargeAmountTrigger());
            etRechargeTheBalance.setText(DIUser.get().getAutoRechargeAmount());


          setBalanceBAdapter();

          // With the adapter cleared, setBalanceRAdapter(false, 0) takes neither branch, so the
          // recharge spinner gets its adapter only once the balance-below spinner reports its
          // first selection.
          adapterRechangeBalnce=null;
          etRechargeTheBalance.setText("");
        setBalanceRAdapter(false,0);
        recyclerView =  bottomDialog.findViewById(R.id.recyclerPayment);

          btnAddNewCard =  bottomDialog.findViewById(R.id.add_paymentTV);
          btnSave  =  bottomDialog.findViewById(R.id.btn_save);
        // Save stays disabled until showViewsOption runs after the saved cards load, or until the
        // settings fetch fails.
        btnSave.setEnabled(false);

        Button btnCancel =  bottomDialog.findViewById(R.id.btn_cancel);
          TextView tvAutoRechargeStatus =  bottomDialog.findViewById(R.id.tvAutoRechargeStatus);
        etBalanceBelow.setOnClickListener(v -> {
            etBalanceBelow.setFocusableInTouchMode(true);
        });


        // The sheet opens in the opposite state to the main switch, and toggleAction is set to
        // match the sheet. Callers flip the main switch first to get the state they want.
        if (cbAutoRecharge.isChecked()) {
            tvAutoRechargeStatus.setText(getString(R.string.OFF));
            switchAutoRecharge.setChecked(false);
            enableDisableView(clAmountContainer,false);
            toggleAction = "no";
        }
        else {
            tvAutoRechargeStatus.setText(getString(R.string.On));
            switchAutoRecharge.setChecked(true);
            enableDisableView(clAmountContainer,true);
            toggleAction = "yes";
        }

        // The loader stays visible until the settings reply arrives and hidingIndicator runs.
        showingInicator(bottomDialog);

        fetchSavedPaymentMethodsData();

        // Changes are copied to the main switch at once. The amount controls are enabled only
        // while the sheet switch is on.
        switchAutoRecharge.setOnCheckedChangeListener((compoundButton, checked) -> {

            cbAutoRecharge.setChecked(checked);
            if (checked) {
                tvAutoRechargeStatus.setText(getString(R.string.On));
                toggleAction = "yes";
                enableDisableView(clAmountContainer,true);
            }
            else {
                tvAutoRechargeStatus.setText(getString(R.string.OFF));
                toggleAction = "no";
                enableDisableView(clAmountContainer,false);
            }

        });

        btnAddNewCard.setOnClickListener(v -> {

            showSaveWithCardFragment();
        });

        // Turning off needs no card. Turning on needs a cardToken with at least one filled field
        // and a card reported from the list. A CVV typed with that card must be 3 or 4 characters.
        // With no CVV, the request goes ahead only when the token equals selectToken, the card the
        // server already has on file. Example: cvv "12" leads to the invalid-CVV dialog.
        btnSave.setOnClickListener(v -> {

            if(toggleAction.equals("no")){
                callWebServiceForAutoRecharge(cvv, toggleAction);
            }

            else if(cardToken!=null) {


                if (cardToken.cardNumber==null && cardToken.diPaymentMethodOption==null && cardToken.cardToken==null){
                    choosePaymentOption(getString(R.string.title_payment_method), getString(R.string.title_choose_payment_method));
                }
                else
                if(isCardSelected){

                        if(!cvv.isEmpty()) {

                            if (cvv.length() >= 3 && cvv.length() <= 4) {

                                callWebServiceForAutoRecharge(cvv, toggleAction);
                            } else {
                                choosePaymentOption(getString(R.string.title_invalid_cvv), getString(R.string.message_invalid_cvv));
                            }
                        }

                        else {
                            if (cardToken.cardToken.equals(selectToken)) {

                                callWebServiceForAutoRecharge(cvv, toggleAction);
                            }
                            else{
                                choosePaymentOption(getString(R.string.title_payment_method), "Please enter Cvv");
                            }
                        }

                }
                else{
                    choosePaymentOption(getString(R.string.title_payment_method), getString(R.string.title_choose_payment_method));
                }
            }

            else {
                choosePaymentOption(getString(R.string.title_payment_method), getString(R.string.title_choose_payment_method));
            }
        });

        // Cancel sends nothing. Dismissal still triggers the listener below, which resets the main
        // switch from DIUser.
        btnCancel.setOnClickListener(v -> {
            bottomDialog.dismiss();
            bottomDialog=null;
        });

        // Runs on every dismissal, whether from Cancel or after a request is queued, so the main
        // switch always returns to the stored state until a successful reply updates DIUser.
        bottomDialog.setOnDismissListener(dialog -> {

            isBackFromService=true;
            settingMainView();
        });

        // Copies the chosen amount, with its dollar sign, into the hidden recharge field, which
        // callWebServiceForAutoRecharge later strips and sends.
        spinnerRechargeTheBalance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                etRechargeTheBalance.setText(arrAmountR[pos]);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                etRechargeTheBalance.setText("");

            }
        });

        // Keeps the recharge amount above the threshold. Example: threshold "$50" (position 4)
        // with recharge "$30" gives 50 > 30, so setBPos(4, true) rebuilds the recharge spinner at
        // position 4, which is "$60". With recharge "$80" it passes false and keeps the current
        // choice.
        spinnerBalanceBelow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


                etBalanceBelow.setText(arrAmountB[pos]);
                // Strips the dollar sign before parsing, so "$50" becomes 50.
                int AmountB = Integer.parseInt(arrAmountB[pos].replace("$",""));

                Log.e("app","Selected Data is :" + AmountB);

                if(!etRechargeTheBalance.getText().toString().equals("")) {

                    Log.e("app","Selected Data is :" + etRechargeTheBalance.getText().toString());

                 int AmountR = Integer.parseInt(etRechargeTheBalance.getText().toString().replace("$", ""));

                    if (AmountB > AmountR) {
                        setBPos(pos, true);
                    } else {
                        setBPos(pos, false);
                    }
                    Log.e("app","Selected Low Data is :" + AmountR);
                }
                else{
                    // With no recharge amount yet, as on first opening, the recharge spinner is
                    // built at the same position: threshold "$10" at position 0 gives recharge
                    // "$20".
                    setBPos(pos, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                etBalanceBelow.setText("");

            }
        });

    }
    /**
     * Each branch assigns a shorter list starting $10 above the threshold, but the assignment
     * after the chain always leaves arrAmountR as the full nine-entry list.
     */
    private void setBPos(int pos,boolean filter){
        if(pos == 0){
            arrAmountR=new String[]{"$20","$30","$40","$50","$60","$70","$80","$90","$100"};

        }
        else if(pos == 1){
            arrAmountR=new String[]{"$30","$40","$50","$60","$70","$80","$90","$100"};

        }
        else if(pos == 2){
            arrAmountR=new String[]{"$40","$50","$60","$70","$80","$90","$100"};

        }
        else if(pos == 3){
            arrAmountR=new String[]{"$50","$60","$70","$80","$90","$100"};

        }
        else if(pos == 4){
            arrAmountR=new String[]{"$60","$70","$80","$90","$100"};

        }
        else if(pos == 5){
            arrAmountR=new String[]{"$70","$80","$90","$100"};

        }
        else if(pos == 6){
            arrAmountR= new String[]{"$80","$90","$100"};

        }
        else if(pos == 7){
            arrAmountR= new String[]{"$90","$100"};

        }
        else if(pos == 8){
            arrAmountR= new String[]{"$100"};

        }

        arrAmountR=new String[]{"$20","$30","$40","$50","$60","$70","$80","$90","$100"};
        // Passes the threshold position on, so a rebuild with filter true selects the recharge
        // amount at the same index.
        setBalanceRAdapter(filter, pos);

    }
    /**
     * With b true, a new adapter is built and position pos selected. With b false, which runs only
     * once an adapter exists, the current recharge text is kept; if it equals the threshold text
     * it moves one position up.
     */
    private void setBalanceRAdapter(boolean b,int pos) {

        Log.e("app","Update List : " + b);
        if(b){
            adapterRechangeBalnce = new NewSpinnerRechargeAdapter(getActivity(), arrAmountR, pos);
            spinnerRechargeTheBalance.setAdapter(adapterRechangeBalnce);
            spinnerRechargeTheBalance.setSelection(pos);

        }
        else if(adapterRechangeBalnce != null) {
            // Read before the adapter is refilled, so the previous choice can be located again by
            // its text.
            String selectedItem = spinnerRechargeTheBalance.getSelectedItem().toString();
            adapterRechangeBalnce.clearAllData();
            adapterRechangeBalnce.addAllData(arrAmountR);
          // Example: previous recharge "$80" with the full list gives index 6, and the spinner is
          // reselected at 6 after the new adapter is set.
          int pos1 =  getIndex(spinnerRechargeTheBalance,selectedItem);

            Log.e("app","Selected Item 1:" + spinnerBalanceBelow.getSelectedItem().toString());
            Log.e("app","Selected Item 2:" + selectedItem);
            if(selectedItem.equalsIgnoreCase(spinnerBalanceBelow.getSelectedItem().toString())){
                pos1=pos1+1;
            }

            adapterRechangeBalnce = new NewSpinnerRechargeAdapter(getActivity(), arrAmountR, pos);
            spinnerRechargeTheBalance.setAdapter(adapterRechangeBalnce);
            spinnerRechargeTheBalance.setSelection(pos1);
        }


    }
    /**
     * Linear search comparing each item's toString with the text. Returns -1 for null text, an
     * empty spinner or no match.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        if(myString==null || spinner.getCount()==0){
            return -1;
        }
        for (int i=0;i<spinner.getCount();i++){

            String item = spinner.getItemAtPosition(i).toString();
            if (item.equals(myString))
                return  i;
        }
        return -1;
    }

    /**
     * Strips the dollar signs so "$50" is sent as "50". The sheet is dismissed right after the
     * request is queued, and its dismiss listener then resets the main switch until the reply
     * arrives.
     */
    private void callWebServiceForAutoRecharge(String cvv1, String toggleActionValue) {
        Log.e("app","Balance Below : "+ etBalanceBelow.getText().toString());

        Log.e("app","Recharge Balance : "+ etRechargeTheBalance.getText().toString());
        callForAutoRechargeEnableDisable(toggleActionValue, etBalanceBelow.getText().toString().replace("$",""), etRechargeTheBalance.getText().toString().replace("$",""), cardToken,cvv1);

        bottomDialog.dismiss();
        bottomDialog=null;
    }

    /**
     * Points spinner1 and mActivityIndicator at this sheet's loader views; hidingIndicator and
     * showViewsOption later hide them through those fields.
     */
    private void showingInicator(BottomSheetDialog sheet) {

        spinner1 = sheet.findViewById(R.id.pLoader);
        mActivityIndicator = sheet.findViewById(R.id.llIndecator);
        mLogoRotate = sheet.findViewById(R.id.logo_rotate);
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_image);
        mLogoRotate.startAnimation(rotateAnimation);
        mActivityIndicator.setVisibility(View.VISIBLE);
        spinner1.setVisibility(View.VISIBLE);
        TextView tvMessage = sheet.findViewById(R.id.activityIndicatorMessage);

        String strMessage = getString(R.string.activity_loading);
        tvMessage.setText(strMessage);

    }
    /**
     * Null-checked because it can run before any sheet has set the field.
     */
    protected void hidingIndicator() {

        if (mActivityIndicator != null) {
            mActivityIndicator.setVisibility(View.GONE);
        }
    }
    /**
     * Selects the first threshold, "$10". The spinner's selection callback then builds the
     * recharge spinner, as traced in the balance-below listener.
     */
    private void setBalanceBAdapter() {

        adapterBalanceBelow = new NewSpinnerAdapter(getActivity(), arrAmountB);
        spinnerBalanceBelow.setAdapter(adapterBalanceBelow);
        spinnerBalanceBelow.setSelection(0);

    }
    /**
     * Matches the card type name case-insensitively against known network names. Unknown, empty
     * and any unmatched name all get the generic card icon.
     */
    public void updateCardicons(String str, ImageView cardImage){

        if(str.equalsIgnoreCase("VISA")){
            cardImage.setImageResource(R.drawable.ic_visa);
        }
        else if(str.equalsIgnoreCase("MASTERCARD")){
            cardImage.setImageResource(R.drawable.bt_ic_mastercard);
        }
        else if(str.equalsIgnoreCase("DISCOVER")){
            cardImage.setImageResource(R.drawable.bt_ic_discover);
        }
        else if(str.equalsIgnoreCase("AMERICAN EXPRESS")|| str.equalsIgnoreCase("AMEX")){
            cardImage.setImageResource(R.drawable.ic_amex);
        }
        else if(str.equalsIgnoreCase("DINNER CLUB")){
            cardImage.setImageResource(R.drawable.bt_ic_diners_club);
        }
        else if(str.equalsIgnoreCase("JCB")){
            cardImage.setImageResource(R.drawable.bt_ic_jcb);
        }
        else if(str.equalsIgnoreCase("MAESTRO")){
            cardImage.setImageResource(R.drawable.bt_ic_maestro);
        }
        else if(str.equalsIgnoreCase("UNIONPAY")){
            cardImage.setImageResource(R.drawable.bt_ic_unionpay);
        }
        else if(str.equalsIgnoreCase("UNKNOWN")){
            cardImage.setImageResource(R.drawable.bt_ic_unknown);
        }
        else if(str.equalsIgnoreCase("EMPTY")) {
            cardImage.setImageResource(R.drawable.bt_ic_unknown);
        }
        else {
            cardImage.setImageResource(R.drawable.bt_ic_unknown);
        }

    }
    /**
     * Shows a one-button alert with the given title and message through the inherited dialog
     * helper.
     */
    private void choosePaymentOption(String strTitle, String strMessage) {
        singleActionAlertDialog(strTitle, strMessage, getString(R.string.dialog_button_ok));
    }
    @Override
    public void onResume() {
        super.onResume();
        if(!mCallingActivity.equals("SetupActivity"))
            mainFrame.setVisibility(View.VISIBLE);

       cardToken = DIUser.get().getToken(getActivity());
        if(cardToken!=null)
        if(cardToken.cardNumber!=null && cardToken.isTokenOrNewCard )
            settingTokenInfo(cardToken.cardType, cardToken.cardNumber);
    }



    /**
     * Lists saved payment methods. Only a reply with status true rebuilds the card list and
     * enables Save; a false status, an empty body or a failure leaves Save disabled and the loader
     * running.
     */
    private void fetchSavedPaymentMethods() {
       mPaymentMethods = new WsSavedPaymentMethodsResponse();

        DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);
        service.doFetchPaymentMethods(DIUser.get().getUserId()).enqueue(new Callback<WsSavedPaymentMethodsResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsSavedPaymentMethodsResponse> call, @NonNull Response<WsSavedPaymentMethodsResponse> response) {
                WsSavedPaymentMethodsResponse callbackResponse = response.body();
                if ((callbackResponse != null) && callbackResponse.status) {

                    mPaymentMethods = callbackResponse;
                    settingOnlyCardItem();
                    showViewsOption();
                }

            }

            @Override
            public void onFailure(@NonNull Call<WsSavedPaymentMethodsResponse> call, @NonNull Throwable t) {
                call.cancel();
            }
        });
    }
    /**
     * Loads the stored auto-recharge settings into DIUser, positions the threshold spinner, adopts
     * the server's card token when it is non-empty, then goes on to load the saved cards. A null
     * body hides the loader but leaves Save disabled.
     */
    private void fetchSavedPaymentMethodsData() {

        mPaymentMethods = new WsSavedPaymentMethodsResponse();

        DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);
        service.doFetchAutoRechargeMethods(DIUser.get().getUserId()).enqueue(new Callback<WsAutoRechargeMethodsResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsAutoRechargeMethodsResponse> call, @NonNull Response<WsAutoRechargeMethodsResponse> response) {

                hidingIndicator();

                WsAutoRechargeMethodsResponse callbackResponse = response.body();
                if ((callbackResponse != null) ) {
                    // These three stores replace the local settings with the server's values
                    // before the spinners are positioned from them.
                    DIUser.get().setAmountBelow(getContext(),callbackResponse.response.autoRechargeTriggerBal );
                    DIUser.get().setAmountRecharge(getContext(), callbackResponse.response.autoRechargeAmount);
                    DIUser.get().setAutoRecharge(getContext(), callbackResponse.response.autoRechargeOption);

                    settingDataInSpinners();
                  // An empty token means no card is on file, so cardToken and selectToken keep
                  // their earlier values.
                  if(!callbackResponse.response.cardToken.equals("")) {
                      NewPaymentOrOld token = new NewPaymentOrOld();
                      token.cardToken=callbackResponse.response.cardToken;
                      DIUser.get().setToken(getActivity(), token);
                     cardToken=token;
                         selectToken = callbackResponse.response.cardToken;
                  }
                  settingUiDataAfterResponse();
                }

            }

            @Override
            public void onFailure(@NonNull Call<WsAutoRechargeMethodsResponse> call, @NonNull Throwable t) {
                // On failure the fragment-level indicator is hidden and Save is enabled, so the
                // sheet can still be submitted without server data.
                hideActivityIndicator();
                call.cancel();
                btnSave.setEnabled(true);
                btnSave.setAlpha(1);
            }
        });
    }
    /**
     * Runs only when both stored amounts are non-empty, and positions only the threshold spinner.
     * The trigger must contain a decimal point: "30.00" becomes 30, which selects position 2,
     * "$30".
     */
    private void settingDataInSpinners(){

        if(!DIUser.get().getAutoRechargeAmountTrigger().equals("") && !DIUser.get().getAutoRechargeAmount().equals("")) {
           String str = DIUser.get().getAutoRechargeAmountTrigger();
            settingAmountInSpinners(Integer.parseInt(str.substring(0,str.indexOf("."))), "trigger");
        }
    }
    /**
     * Maps multiples of ten from 10 to 100 to positions 0 through 9. Any other value leaves the
     * selection unchanged.
     */
    private void settingAmountInSpinners(int str, String type) {

        if(str == 10){
            spinnerPositionSelection(0,type);
        }
        else
            if(str == 20){
            spinnerPositionSelection(1,type);
        }
            else
                if(str == 30){
            spinnerPositionSelection(2,type);
        }
                else
                    if(str == 40){
            spinnerPositionSelection(3,type);
        }
                    else
                        if(str == 50){
            spinnerPositionSelection(4,type);
        }
                        else
                            if(str == 60){
            spinnerPositionSelection(5,type);
        }
                            else
                                if(str == 70){
            spinnerPositionSelection(6,type);
        }
                                else
                                    if(str == 80){
            spinnerPositionSelection(7,type);
        }
                                    else
                                        if(str == 90){
            spinnerPositionSelection(8,type);
        }
                                        else
                                            if(str == 100){
            spinnerPositionSelection(9,type);
        }
    }
    /**
     * Only the exact text "Recharge" targets the recharge spinner; every other value, including
     * "trigger", selects on the balance-below spinner.
     */
    private void spinnerPositionSelection(int i, String type){
        if(type.equals("Recharge")){
            spinnerRechargeTheBalance.setSelection(i);
        }
        else {
            spinnerBalanceBelow.setSelection(i);
        }

    }

    /**
     * Hides the loader and enables Save. The list is shown when either the server reply or the
     * retained itemList has entries; otherwise it keeps its current visibility.
     */
    private void showViewsOption() {
        spinner1.setVisibility(View.GONE);
        btnSave.setEnabled(true);
        btnSave.setAlpha(1);
        if(mPaymentMethods.response.size()>0) {
            recyclerView.setVisibility(View.VISIBLE);
            setDataInList(recyclerView);
        }
        else
            if(itemList.size()>0) {
                recyclerView.setVisibility(View.VISIBLE);
                setDataInList(recyclerView);
            }

    }

    /**
     * Builds a new adapter on each call with the current itemList, selectToken and selected index.
     * The fragment is passed in and, as a DIPaymentToken, receives selections through
     * onServiceResponse.
     */
    private void setDataInList(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        NewPaymentMethodActionSheetAdapter newPaymentMethodActionSheetAdapter = new NewPaymentMethodActionSheetAdapter(this, getActivity(), itemList,diPaymentToken, selectToken, mSelectedPaymentMethodPosition);

        recyclerView.setAdapter(newPaymentMethodActionSheetAdapter);
    }

    /**
     * Rebuilds itemList from the server reply, leaving out the one excluded payment type. The
     * entry matching selectToken is marked and reported through onServiceResponse with an empty
     * CVV, so the card on file counts as selected. Example: entries [card t1, excluded type, card
     * t2] with selectToken t2 give itemList [t1, t2] and a selected index of 2.
     */
    private void settingOnlyCardItem() {
        itemList.clear();
        for (int i=0; i < mPaymentMethods.response.size(); i++) {
            if (!mPaymentMethods.response.get(i).type.equals("paypal")) {
                if (mPaymentMethods.response.get(i).token.equals(selectToken)) {
                    mPaymentMethods.response.get(i).isPaymentMethodAlreadyAdded = true;
                    onServiceResponse(mPaymentMethods.response.get(i), "");
                    mSelectedPaymentMethodPosition = i;
                }

                else {
                    mPaymentMethods.response.get(i).isPaymentMethodAlreadyAdded = false;
                }

                itemList.add(mPaymentMethods.response.get(i));
            }
        }

    }


    /**
     * A null entry is ignored. Otherwise the card counts as selected and its CVV is kept. For any
     * token other than "new", cardToken becomes an existing-method token flagged as not a new card
     * and is stored in DIUser; with "new", cardToken is left as it was.
     */
    private void settingBackResponse(WsSavedPaymentMethodsData paymentMethodsData1,String cvv1){
        if(paymentMethodsData1!=null) {
            isCardSelected = true;
            cvv=cvv1;
                if(!paymentMethodsData1.token.equals("new")) {
                    NewPaymentOrOld token = new NewPaymentOrOld();
                    DIUser.get().setToken(getActivity(), token);
                    token.diPaymentMethodOption = new DIPaymentMethodOption(paymentMethodsData1.cardType, paymentMethodsData1.getPaymentType(), DIPaymentFunctionType.EXISTING, paymentMethodsData1.getTitle(), paymentMethodsData1.token, false);
                    token.cardToken = token.diPaymentMethodOption.existingToken;
                    token.isTokenOrNewCard = false;
                    DIUser.get().setToken(getActivity(), token);
                    cardToken=token;
                }
                selectToken.equals(paymentMethodsData1.token);
        }
    }

    /**
     * Acts only once a sheet has been built. It disables Save, shows the loader and reloads the
     * cards, and hides the list until showViewsOption shows it again.
     */
    private void settingTokenInfo(String tokenCardType, String tokenCardNum) {
        if (recyclerView != null && btnAddNewCard != null) {
            btnSave.setEnabled(false);
            btnSave.setAlpha(0.5f);
            spinner1.setVisibility(View.VISIBLE);
            settingUiDataAfterResponse();
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Enables or disables the view and, recursively, every descendant. Alpha is set only on
     * groups, and nested alphas multiply: a group at 0.5 inside another group at 0.5 shows at
     * 0.25.
     */
    private void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if ( view instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup)view;

            for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
                enableDisableView(group.getChildAt(idx), enabled );
            }
            if(!enabled){
                view.setAlpha(0.5f);
            }
            else   view.setAlpha(1);
        }

    }

    /**
     * Shows the prepaid balance from DIUser rounded to two decimal places. The setup layout is
     * skipped.
     */
    private void setUserRelatedContent() {
        if (!mCallingActivity.equals("SetupActivity")) {
            TextView tvPrepaidBalance = mRootView.findViewById(R.id.tvPrepaidBalance);
            String strPrepaidBalance = DIUtils.roundedCurrencyString(DIUser.get().getBalanceDouble(), 2);
            tvPrepaidBalance.setText(strPrepaidBalance);
        }
    }

    /**
     * Checks the amount again on tap. Empty text or unparsable text such as "." (which the input
     * filter allows) shows the invalid-amount alert, an amount below the minimum shows the
     * insufficient alert quoting the minimum, and otherwise the amount goes to the host.
     */
    private void validateDataEntryAndProceed() {
        String creditsAmount = mCreditsAmount.getText().toString();
        if (creditsAmount.isEmpty()) {
            singleActionAlertDialog(getString(R.string.title_invalid_amount),
                    getString(R.string.message_invalid_amount),
                    getString(R.string.dialog_button_ok));
        }
        else {
            try {
                Double amount = Double.parseDouble(creditsAmount);
                if (amount < Constants.getMinCreditsToPurchase()) {
                    singleActionAlertDialog(getString(R.string.title_insufficient_amount),
                            getString(R.string.message_insufficient_amount) + " " + DIUtils.roundedCurrencyString(Constants.getMinCreditsToPurchase(), 2) + ".",
                            getString(R.string.dialog_button_ok));
                }
                else {
                    mListener.onPayNowButtonPressed(amount);
                }
            }
            catch (NumberFormatException e) {
                singleActionAlertDialog(getString(R.string.title_invalid_amount),
                        getString(R.string.message_invalid_amount),
                        getString(R.string.dialog_button_ok));
            }
        }
    }

    /**
     * Picks the endpoint from the token. A new card sends the number, expiry and CVV stored in the
     * token, not the cvv parameter. An existing card sends its trimmed token plus the CVV when one
     * is given, and only the amounts when it is not. A null token also sends only the amounts.
     */
    private void callForAutoRechargeEnableDisable(String action,String balanceBelow,String rechargeBalance, NewPaymentOrOld token, String cvv) {

        showFragmentIndicator(getActivity(), getString(R.string.update_auto_recharge));

        DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);

        Call<WsBasicResponse> call =null;

        if (token!=null){

            if(token.isTokenOrNewCard) {

               call= service.doAutoRechargeEnableDisableWithNewCard
                            (DIUser.get().getUserId(), action, balanceBelow, rechargeBalance,
                                    token.cardNumber, token.expiryYY, token.expiryMM, token.cvv);
            }
            else {
                if(cvv.equals("")) {

                  call=  service.doAutoRechargeEnableDisable
                                (DIUser.get().getUserId(), action, balanceBelow, rechargeBalance);
                }
                else{
                   call= service.doAutoRechargeEnableDisableWithExistingCardAndCvv
                            (DIUser.get().getUserId(), action, balanceBelow, rechargeBalance, token.cardToken.trim(), cvv);
                }
            }
        }

        else {
           call= service.doAutoRechargeEnableDisable
                        (DIUser.get().getUserId(), action, balanceBelow, rechargeBalance);
        }
        call.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {

                hideActivityIndicator();

                WsBasicResponse callbackResponse = response.body();
                // Only a successful reply writes the sent amounts and action into DIUser. A false
                // status shows the server's message, and a null body shows nothing.
                if ((callbackResponse != null) && callbackResponse.status) {

                    DIUser.get().setAmountBelow(getContext(),balanceBelow);
                    DIUser.get().setAmountRecharge(getContext(), rechargeBalance);
                    DIUser.get().setAutoRecharge(getContext(),action);

                        singleActionAlertDialog(getString(R.string.title_autorecharge),
                                getString(R.string.auto_stetting_saved),
                                getString(R.string.dialog_button_ok));
                }
                else if (callbackResponse != null && !callbackResponse.status) {
                    singleActionAlertDialog(getString(R.string.title_autorecharge),
                            callbackResponse.message.toString(),
                            getString(R.string.dialog_button_ok));

                }

                // After any reply, the switch and status text are redrawn from DIUser, so a
                // refused request shows the earlier stored state again. A failed call skips this.
                isBackFromService=true;
                settingMainView();

                if(DIUser.get().getAutoRecharge().equals("yes"))
                    settingMainUiText("yes");
                else
                    settingMainUiText("no");
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
                hideActivityIndicator();
                call.cancel();


            }
        });
    }
    /**
     * "1" to "4" highlight the five, ten, twenty or fifty button and grey the other three; "5"
     * greys all four; any other text changes nothing.
     */
    private void settingDrawable(String pos){
        if(pos.equals("1")){

            tvFiveDollar.setBackground(getResources().getDrawable(R.drawable.di_button_light_selected));
            tvTenDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));
            tvTwentyDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));
            tvFiftyDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));

        }
        else  if(pos.equals("2")){
            tvFiveDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));
            tvTenDollar.setBackground(getResources().getDrawable(R.drawable. di_button_light_selected));
            tvTwentyDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));
            tvFiftyDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));

        }
        else if(pos.equals("3")){
            tvFiveDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));
            tvTenDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));
            tvTwentyDollar.setBackground(getResources().getDrawable(R.drawable.di_button_light_selected));
            tvFiftyDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));}

        else if(pos.equals("4")){
            tvFiveDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));
            tvTenDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));
            tvTwentyDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));
            tvFiftyDollar.setBackground(getResources().getDrawable(R.drawable.di_button_light_selected));}

        else if(pos.equals("5")){
            tvFiveDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));
            tvTenDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));
            tvTwentyDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));
            tvFiftyDollar.setBackground(getResources().getDrawable(R.drawable. di_button_grey));}

    }

    /**
     * Builds the compact charges line from four styled parts: each label is regular weight in
     * grey, and each rate is medium weight in black.
     */
    private void initCallChargesTextShow() {
        FragmentActivity activity = getActivity();
        if(!mCallingActivity.equals("SetupActivity"))
            chargesLl.setVisibility(View.VISIBLE);
        if (activity != null) {

            int colorDarkGray = Color.GRAY;
            int colorBlack = Color.BLACK;


            String chargesTitle = getString(R.string.call_charges);
            String  thirdPartyTitle = getString(R.string.call_charges_one);



            // The per-minute rate is rounded to two decimal places and followed by the per-minute
            // suffix.
            String callRate = DIUtils.roundedCurrencyString(DIUser.get().getPerMinuteCharge_Call(), 2) + " " + getString(R.string.content_call_charges_per_minute);

            Typeface typefaceOne = ResourcesCompat.getFont(activity, R.font.rubik_regular);
            Typeface typefaceTwo = ResourcesCompat.getFont(activity, R.font.rubik_medium);

            SpannableStringBuilder str1 = new SpannableStringBuilder(chargesTitle);
            // Each span covers its whole piece, and TextUtils.concat keeps the spans of every
            // piece in the combined text.
            str1.setSpan (new CustomTypefaceSpan(typefaceOne), 0, chargesTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            str1.setSpan(new ForegroundColorSpan(colorDarkGray), 0, chargesTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            SpannableStringBuilder str2 = new SpannableStringBuilder(callRate);
            str2.setSpan (new CustomTypefaceSpan(typefaceTwo), 0, callRate.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            str2.setSpan(new ForegroundColorSpan(colorBlack), 0, callRate.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            SpannableStringBuilder str3 = new SpannableStringBuilder(thirdPartyTitle);
            str3.setSpan (new CustomTypefaceSpan(typefaceOne), 0, thirdPartyTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            str3.setSpan(new ForegroundColorSpan(colorDarkGray), 0, thirdPartyTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            String  thirdPartyRate = DIUtils.roundedCurrencyString(DIUser.get().getPerMinuteCharge_ThirdParty(), 2) + " " + getString(R.string.content_call_charges_per_minute);

            SpannableStringBuilder str4 = new SpannableStringBuilder(thirdPartyRate);
            str4.setSpan (new CustomTypefaceSpan(typefaceTwo), 0, thirdPartyRate.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            str4.setSpan(new ForegroundColorSpan(colorBlack), 0, thirdPartyRate.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // Checked again here, so the setup layout never has this text set.
            if (!mCallingActivity.equals("SetupActivity")) {
                tvCharges.setText(TextUtils.concat(str1, " ", str2, " ",str3," ", str4));
                tvCharges.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
          abb=abb+"  DI value  "+ tvCharges.getText().toString();

            }
        }
    }
    /**
     * Asks the host for its toolbar. On the credits tab it is shown with the buy-credits title, or
     * hidden on short screens. In setup the navigation icon is removed and the title gets leading
     * spaces. Any other caller gets a back icon that closes the keyboard before notifying the
     * host.
     */
    private void initToolbar(View contentView) {
        Toolbar toolbar = mListener.getToolbar();

        if (mCallingActivity.equals("TabCreditsActivity")) {
            if(!DIUtils.isShortScreen()) {

                toolbar.setVisibility(View.VISIBLE);
                if (toolbar != null) {
                    TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
                    toolbarTitle.setText(getString(R.string.title_buy_credits));
                }
            }
            else{

                toolbar.setVisibility(View.GONE);

            }
        }
        else if (mCallingActivity.equals("SetupActivity")) {
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText("" + "   " + getString(R.string.title_buy_prepaid_credits));

            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(view -> {
                dismissKeyboard();
                mListener.onCreditsHomeBackButtonPressed();
            });
        }
        else {
            if (toolbar != null) {
                TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
                toolbarTitle.setText(getString(R.string.title_add_credits));

                toolbar.setNavigationIcon(R.drawable.ic_back);
                toolbar.setNavigationOnClickListener(view -> {
                    dismissKeyboard();
                    mListener.onCreditsHomeBackButtonPressed();
                });
            }
        }
    }

    private void initCreditsTextEntry(View contentView) {
        // Assigning the default amount and then clearing it leaves the field empty, so Pay Now
        // starts dimmed and unclickable.
        mCreditsAmount = contentView.findViewById(R.id.etCreditsAmount);
        mCreditsAmount.setText(DIUtils.roundedDoubleString(Constants.getDefaultCreditsToPurchase(), 0));
        mCreditsAmount.setText("");
        buttonPayNow.setAlpha(0.5f);
        buttonPayNow.setClickable(false);

        //CREDIT-AMOUNT: move the cursor to the end of the amount whenever the entry gains focus
        mCreditsAmount.setOnFocusChangeListener((view, b) -> {
            if (b) {
                mCreditsAmount.post(() -> mCreditsAmount.setSelection(mCreditsAmount.getText().length()));
            }
        });

        //CREDIT-AMOUNT: highlight the matching quick amount and enable pay button only once the amount reaches the minimum
        mCreditsAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try
                {
                    if(charSequence.length()==0){
                        settingDrawable("5");
                    }

                    else {
                        Double amount = Double.parseDouble(charSequence.toString());
                        checkAmount(amount);
                        if (amount < Constants.getMinCreditsToPurchase()) {
                            buttonPayNow.setAlpha(0.5f);
                            buttonPayNow.setClickable(false);
                        } else {
                            buttonPayNow.setAlpha(1);
                            buttonPayNow.setClickable(true);
                        }
                    }

                }
                catch (NumberFormatException e)
                {
                    buttonPayNow.setAlpha(0.5f);
                    buttonPayNow.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        //CREDIT-AMOUNT: dismiss keyboard whenever user touches outside of credits amount text entry control
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent evt) {
                mCreditsAmount.clearFocus();
	            dismissKeyboard();
                return false;   //also causes click on layout to be passed on to any clickable items
            }
        });

        //CREDIT-AMOUNT: dismiss keyboard whenever user presses IME action button; specifically: "Done" in this case
        mCreditsAmount.setOnEditorActionListener((textView, actionId, event) -> {
            // Only the Done action is consumed; other editor actions fall through to default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) { //"done" was tapped/pressed in software keyboard
                dismissKeyboard();
                mCreditsAmount.clearFocus();
                return true; //true = no default handling
            }
            return false; //false = handle normally
        });

        //CREDIT-AMOUNT: limit number of digits entered in whole dollar and cents fields
        InputFilter inputFilter = new InputFilter() {
            final int maxDigitsBeforeDecimalPoint=4;
            final int maxDigitsAfterDecimalPoint=2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder builder = new StringBuilder(dest);
                builder.replace(dstart, dend, source.subSequence(start, end).toString());
                if (!builder.toString().matches("(([1-9]{1})([0-9]{0,"+(maxDigitsBeforeDecimalPoint-1)+"})?)?(\\.[0-9]{0,"+maxDigitsAfterDecimalPoint+"})?"))
                {
                    if(source.length()==0)
                        return dest.subSequence(dstart, dend);
                    return "";
                }
                // Returning null accepts the edit unchanged.
                return null;
            }

        };
        mCreditsAmount.setFilters(new InputFilter[]{inputFilter});

        //CREDIT-AMOUNT: enable text cursor when anywhere in amount box is tapped
        final ConstraintLayout flAmountContainer = contentView.findViewById(R.id.clAmountContainer);
        // A tap anywhere in the amount box focuses the field and sends it a synthetic down then up
        // at its top-left corner, so it handles a real tap there.
        flAmountContainer.setOnClickListener(view -> {
            mCreditsAmount.setFocusableInTouchMode(true);
            mCreditsAmount.requestFocus();
            mCreditsAmount.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,0, 0, 0));
            mCreditsAmount.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        });
    }

    /**
     * Uses exact Double equality, so "10.00" (parsed to 10.0) highlights ten, but "10.01" greys
     * every quick button.
     */
    private void checkAmount(Double amount) {
        if(amount.equals(5.0)){

            settingDrawable("1");
        }
        else
        if(amount.equals(10.0)){

           settingDrawable("2");
        }
        else
        if(amount.equals(20.0)){

            settingDrawable("3");
        }
        else
        if(amount.equals(50.0)){

            settingDrawable("4");
        }
        else
         {

            settingDrawable("5");
        }

    }

    /**
     * Builds the fuller call-rate text with a trailing footer piece, start-aligned when showAll is
     * true and centred otherwise.
     */
    private void initCallChargesText(View contentView, Boolean showAll) {
        FragmentActivity activity = getActivity();
        if (activity != null) {

            int colorDarkGray = Color.GRAY;
            int colorBlack = Color.BLACK;


            String chargesTitle = getString(R.string.content_call_charges_a);
            String  thirdPartyTitle = getString(R.string.content_call_charges_c);
            String  chargesFooter = getString(R.string.content_call_charges_e);


            String callRate = DIUtils.roundedCurrencyString(DIUser.get().getPerMinuteCharge_Call(), 2) + " " + getString(R.string.content_call_charges_per_minute);

            Typeface typefaceOne = ResourcesCompat.getFont(activity, R.font.san_francisco_display_regular);
            Typeface typefaceTwo = ResourcesCompat.getFont(activity, R.font.san_francisco_display_medium);

            SpannableStringBuilder str1 = new SpannableStringBuilder(chargesTitle);
            str1.setSpan (new CustomTypefaceSpan(typefaceOne), 0, chargesTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            str1.setSpan(new ForegroundColorSpan(colorDarkGray), 0, chargesTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            SpannableStringBuilder str2 = new SpannableStringBuilder(callRate);
            str2.setSpan (new CustomTypefaceSpan(typefaceTwo), 0, callRate.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            str2.setSpan(new ForegroundColorSpan(colorBlack), 0, callRate.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            SpannableStringBuilder str3 = new SpannableStringBuilder(thirdPartyTitle);
            str3.setSpan (new CustomTypefaceSpan(typefaceOne), 0, thirdPartyTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            str3.setSpan(new ForegroundColorSpan(colorDarkGray), 0, thirdPartyTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            String  thirdPartyRate = DIUtils.roundedCurrencyString(DIUser.get().getPerMinuteCharge_ThirdParty(), 2) + " " + getString(R.string.content_call_charges_per_minute);

            SpannableStringBuilder str4 = new SpannableStringBuilder(thirdPartyRate);
            str4.setSpan (new CustomTypefaceSpan(typefaceTwo), 0, thirdPartyRate.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            str4.setSpan(new ForegroundColorSpan(colorBlack), 0, thirdPartyRate.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            SpannableStringBuilder str5 = new SpannableStringBuilder(chargesFooter);
            str5.setSpan (new CustomTypefaceSpan(typefaceOne), 0, chargesFooter.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            str5.setSpan(new ForegroundColorSpan(colorDarkGray), 0, chargesFooter.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);



            TextView tvCallRates = contentView.findViewById(R.id.tvCallRates);

                // The footer piece is appended directly after the third-party rate, with no
                // separating space.
                tvCallRates.setText(TextUtils.concat(str1, " ", str2, " ",str3," ", str4,str5));
                abb=abb+" DI value  "+ tvCallRates.getText().toString();
                if (showAll) tvCallRates.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                else tvCallRates.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        }
    }

    //**********************************************************************
    //CREDITS-HOME INTERACTION LISTENER CALLBACKS
    //**********************************************************************
    public interface OnCreditsHomeInteractionListener {
        /**
         * initToolbar calls this during view creation, so the host's toolbar must exist by then.
         */
        Toolbar getToolbar();
        void OnAutoRechargeMessagePressed(String message);
        void onPayNowButtonPressed(Double creditsAmount);
        void onViewCreditHistoryButtonPressed();
        void onSkipAndContinueButtonPressed();
        void onCreditsHomeBackButtonPressed();
        void onShowCallChargesPressed();
    }

    //**********************************************************************
    //PURCHASE CREDITS
    //**********************************************************************
    public void refreshUserInfo() {
        // Re-reads the balance from DIUser into the prepaid balance label.
        setUserRelatedContent();
    }
    /**
     * Hides the main content and launches the add-card activity. When it returns, onResume shows
     * the content again and checks for a newly entered card.
     */
    private void showSaveWithCardFragment() {
        mainFrame.setVisibility(View.GONE);
        flActivityContainer.setVisibility(View.VISIBLE);

        startActivity(new Intent(getActivity(), SaveWithCardActivity.class));

    }

    @Override
    public void onToolbarBackButtonPressed() {

        if (!mCallingActivity.equals("SetupActivity")) {
            mainFrame.setVisibility(View.VISIBLE);
            flActivityContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveCardRequested(String tokenName, String tokenCardNum, String tokenCardMm, String tokenCardYy, String tokenCardCvv, String tokenCardType) {
        NewPaymentOrOld token = new NewPaymentOrOld();
        DIUser.get().setToken(getActivity(), token);

        token.cardNumber = tokenCardNum;
        token.expiryMM = tokenCardMm;
        token.expiryYY = tokenCardYy;
        token.cvv = tokenCardCvv;
        token.cardType = tokenCardType;
        token.isTokenOrNewCard=true;

        DIUser.get().setToken(getActivity(), token);

        if (!mCallingActivity.equals("SetupActivity")) {
            flActivityContainer.setVisibility(View.GONE);
            mainFrame.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onDestroy() {
        NewPaymentOrOld token = new NewPaymentOrOld();
        DIUser.get().setToken(getActivity(), token);
        super.onDestroy();
    }

    @Override
    public void onServiceResponse(WsSavedPaymentMethodsData paymentMethodsData1, String cvv1) {
        settingBackResponse(paymentMethodsData1, cvv1);
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }
}
