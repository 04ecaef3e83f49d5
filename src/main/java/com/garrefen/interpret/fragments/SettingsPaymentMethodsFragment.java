/*
 * Shows the user's saved payment methods as a list, followed by rows for adding a card or PayPal,
 * and passes every user action to the host activity through
 * OnSettingsPaymentMethodsInteractionListener. Loading runs getPaymentOptions, then
 * fetchSavedPaymentMethods, then the web-service callback, then showViewsOption, which copies the
 * result with savedMethods, builds rows with dataDisplayList and rebuilds the adapter in
 * updateListOptions. Removal calls the web service, shows a result dialog, updates the DIUser
 * cache and then reloads the list. The two arguments from newInstance (single view mode and the
 * mode string, where "Credit" is special) decide how the toolbar, divider, save button and home
 * indicator look.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.AllNewPaymentMethodAdapter;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DIPaymentFunctionType;
import com.garrefen.interpret.data_types.DIPaymentType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsSavedPaymentMethodsData;
import com.garrefen.interpret.http_client.WsSavedPaymentMethodsResponse;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;
import com.garrefen.interpret.utility_interfaces.DISettingsPaymentMethodsDataEntryListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must implement OnSettingsPaymentMethodsInteractionListener, which onAttach
 * enforces. The toolbar, save and card callbacks reach the host through mListener, so they depend
 * on the fragment being attached.
 */
public class SettingsPaymentMethodsFragment extends DIFragment {

    public static final String PARAM_SINGLE_VIEW_MODE = "single_view_mode";
    /**
     * The value stored under this key is compared with "Credit" and decides whether the save
     * button and a back indicator are shown.
     */
    public static final String PARAM_MODE="from_activity";

    // the fragment initialization parameters
    private Boolean mSingleViewMode;
    private String mFromActivity;
    /**
     * Set in onAttach and cleared in onDetach. The web-service callbacks check it for null so they
     * do nothing once the fragment has left its activity.
     */
    private OnSettingsPaymentMethodsInteractionListener mListener;
    private ListView mPaymentMethodsList;
    private AllNewPaymentMethodAdapter adapter;
    TextView titlePayment;
    /**
     * Set to true by dataDisplayList for each saved entry and never set back to false within this
     * class.
     */
    boolean isCardExistOrNot=false;
    private Button btnSave;
    ArrayList<DIPaymentMethodOption> paymentOptions=null;
    //The list of payment methods that will be displayed on the current view
    private ArrayList<DIPaymentMethodOption> mPaymentMethodsData;
    /**
     * Holds the last successful fetch result. fetchSavedPaymentMethods resets it to a fresh
     * response object before each request.
     */
    private WsSavedPaymentMethodsResponse mPaymentMethods=null;
    ArrayList<WsSavedPaymentMethodsData> savedMethods=null;

    /**
     * Receives events from rows inside the adapter. Card details go to the host only after
     * isValidPaymentInfo accepts them. A removal here goes straight to the web service, without
     * the confirmation dialog that removePaymentOption builds.
     */
    private DISettingsPaymentMethodsDataEntryListener mDataEntryListener=new DISettingsPaymentMethodsDataEntryListener() {
        @Override
        public void onCardDetailsEntered(String theCardholderName, String theCardNumber, String theExpMonth, String theExpYear, String theCvv, String theCEP)
        {
           if (isValidPaymentInfo(theCardholderName,theCardNumber,theExpMonth,theExpYear,theCvv)) {
               //Close the keyboard
               dismissKeyboard();

               mListener.onSaveCardRequested(theCardholderName,theCardNumber,theExpMonth,theExpYear,theCvv,theCEP);
           }
        }

        @Override
        public void onPayPalDetailsEntered() {
            mListener.onSavePaypalRequested();
        }

        @Override
        public void onRemovePaymentMethod(DIPaymentMethodOption theOption, int thePosition) {
            removePaymentMethodWithWebservice(theOption,thePosition);
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SettingsPaymentMethodsFragment.
     */
    public static SettingsPaymentMethodsFragment newInstance(Boolean isSingleView,String mFrom) {
        // Arguments are stored in a Bundle rather than in fields so they survive when the system
        // recreates the fragment; onCreate reads them back.
        SettingsPaymentMethodsFragment fragment = new SettingsPaymentMethodsFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_SINGLE_VIEW_MODE, isSingleView);
        args.putString(PARAM_MODE, mFrom);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsPaymentMethodsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and initComponents and initPaymentOptionsList
        // then unbox or dereference them, so callers should create the fragment through
        // newInstance with a non-null mode.
        if (getArguments() != null) {
            mSingleViewMode = getArguments().getBoolean(PARAM_SINGLE_VIEW_MODE);
            mFromActivity=getArguments().getString(PARAM_MODE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View theView=inflater.inflate(R.layout.fragment_settings_payment_methods, container, false);
        // Loading of payment methods starts here, during view creation, because initComponents
        // leads to getPaymentOptions.
        initComponents(theView);

        updateStatusBarColor();

        return theView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSettingsPaymentMethodsInteractionListener) {
            mListener = (OnSettingsPaymentMethodsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSettingsPaymentMethodsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void refreshPaymentMethods() {
        // Reloads from the server instead of editing mPaymentMethodsData in place, so the list
        // always matches what the service returns.
        getPaymentOptions();
    }

    /*********************************************************************************************
     * UI Methods
     ********************************************************************************************/

    @Override
    protected void initComponents(View theView) {
        super.initComponents(theView);

        initToolbar();
        initPaymentOptionsList(theView);

        // mSingleViewMode is unboxed here, so a missing argument would fail at this point.
        if (mSingleViewMode) {
            theView.findViewById(R.id.vVerticalDivider).setVisibility(View.GONE);
        }
        // The offline warning is only ever shown in single view mode; in any other mode it is
        // hidden even when there is no network.
        if(mSingleViewMode && !DIReachability.get(getActivity()).networkConnected()) {
            showNoInternetWarning();
        } else {
            hideNoInternetWarning();
        }
    }

    private void initToolbar() {
        //Configure the Toolbar
        Toolbar theToolbar=mListener.getToolbar();
        if (theToolbar != null) {
            if (mSingleViewMode) {
                theToolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));
                ImageView theToolbarImage=theToolbar.findViewById(R.id.toolbar_icon);
                theToolbarImage.setVisibility(View.GONE);

                //In single view mode, the title is shown and the navigation button goes back
                TextView theToolbarTitle=theToolbar.findViewById(R.id.toolbar_title);
                theToolbarTitle.setVisibility(View.VISIBLE);
                theToolbarTitle.setTextColor(getResources().getColor(R.color.diBlack));
                theToolbarTitle.setText(getString(R.string.title_payment_methods));

                theToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onToolbarBackButtonPressed();
                    }
                });
            } else {
                theToolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a MainNavigationActivity. The "Credit" mode shows a
        // back arrow, and any other mode shows the menu icon.
        if(!mFromActivity.equals("Credit")){
            //Configure the Navigation Drawer
            ((MainNavigationActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        } else {
            //Configure the Navigation Drawer
            ((MainNavigationActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }
    }

    private void initPaymentOptionsList(View theView) {
        mPaymentMethodsList=theView.findViewById(R.id.lvPaymentMethodsList);
        titlePayment=theView.findViewById(R.id.titlePayment);

        // The save button is only looked up and made visible in "Credit" mode, so btnSave stays
        // null in every other mode.
        if(mFromActivity.equals("Credit")){
            btnSave = theView.findViewById(R.id.btnSave);
            btnSave.setVisibility(View.VISIBLE);
        }

        // The fetch is asynchronous, so the list is still empty when the click listener below is
        // attached; rows appear once the callback calls updateListOptions.
        getPaymentOptions();
        //Update the list related data
        mPaymentMethodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //Only "add" options start a new payment method flow
                if (mPaymentMethodsData.get(position).functionType == DIPaymentFunctionType.ADD)
                    mListener.onPaymentMethodSelected(mPaymentMethodsData.get(position));
                // Rows of type EXISTING or DATA_ENTRY are not forwarded to the host; for those
                // rows a tap only redraws the list.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /*********************************************************************************************
     * DATA Methods
     ********************************************************************************************/
    private void getPaymentOptions()
    {
        //Show the indicator and fetch the saved payment methods
        showFragmentIndicator(getActivity(),getString(R.string.activity_updating_user));
        fetchSavedPaymentMethods();
    }

    /**
     * Turns service entries into display rows. For example, two saved cards with titles "1234" and
     * "5678" give "Card Ending 1234", "Card Ending 5678", the add-new row and the PayPal row,
     * which is four rows. An empty input gives only the credit card and PayPal add rows. Every row
     * starts unselected.
     */
    private ArrayList<DIPaymentMethodOption> dataDisplayList(ArrayList<WsSavedPaymentMethodsData> mPaymentMethodsData){
        paymentOptions = new ArrayList<>();
        Boolean mSelected=false;
        // Each saved entry sets isCardExistOrNot inside the loop, so whenever this branch runs the
        // list ends with the generic add-new row plus PayPal.
        if(mPaymentMethodsData.size()>0) {
            for (WsSavedPaymentMethodsData data : mPaymentMethodsData) {

                String title="";
                // Only CARD entries get the "Card Ending " prefix; any other type shows the
                // service title unchanged.
                if(data.getPaymentType() == DIPaymentType.CARD)
                    title="Card Ending "+data.getTitle();
                else
                    title=data.getTitle();

                DIPaymentMethodOption options=new DIPaymentMethodOption(data.cardType, data.getPaymentType(), DIPaymentFunctionType.EXISTING,title,data.token,mSelected);
                isCardExistOrNot=true;
                paymentOptions.add(options);
            }
            if(!isCardExistOrNot){
                paymentOptions.add(new DIPaymentMethodOption("", DIPaymentType.CARD, DIPaymentFunctionType.ADD,getString(R.string.title_credit_card),"",mSelected));
                paymentOptions.add(new DIPaymentMethodOption("", DIPaymentType.PAYPAL, DIPaymentFunctionType.ADD,getString(R.string.title_paypal),"",mSelected));
            }else{
                paymentOptions.add(new DIPaymentMethodOption("", DIPaymentType.ADD_NEW_PAYMENT_METHODS, DIPaymentFunctionType.ADD,getString(R.string.title_add_new_payment_method),"",mSelected));
                paymentOptions.add(new DIPaymentMethodOption("", DIPaymentType.PAYPAL, DIPaymentFunctionType.ADD,getString(R.string.title_paypal),"",mSelected));
            }
        }else{
            paymentOptions.add(new DIPaymentMethodOption("", DIPaymentType.CARD, DIPaymentFunctionType.ADD,getString(R.string.title_credit_card),"",mSelected));
            paymentOptions.add(new DIPaymentMethodOption("", DIPaymentType.PAYPAL, DIPaymentFunctionType.ADD,getString(R.string.title_paypal),"",mSelected));
        }
        // Assigns the field as well as returning the list, so the adapter and the click handler
        // both use this same list.
        return this.mPaymentMethodsData=paymentOptions;
    }

    private void removePaymentOption(final DIPaymentMethodOption theOption, final int thePosition)
    {
        Context theContext=getContext();
        // Without a context (fragment detached) no dialog is built and nothing is removed.
        if (theContext != null) {
            String theTitle;
            String theMessage;
            if (theOption.paymentType == DIPaymentType.PAYPAL) {
                theTitle=getString(R.string.title_remove_paypal);
                theMessage=getString(R.string.message_remove_paypal);
            } else {
                theTitle=getString(R.string.title_remove_card);
                theMessage=getString(R.string.message_remove_card);
            }

            AlertDialog.Builder theBuilder=new AlertDialog.Builder(theContext);

            theBuilder.setMessage(theMessage) .setTitle(theTitle);

            //Set up the buttons
            //Keep
            theBuilder.setPositiveButton(getString(R.string.dialog_button_keep), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //Do nothing... the user has opted to keep the payment method
                }
            });

            //Remove
            theBuilder.setNegativeButton(getString(R.string.dialog_button_remove), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //Remove
                    removePaymentMethodWithWebservice(theOption,thePosition);
                }
            });

            //Create the dialog and display it
            AlertDialog theDialog=theBuilder.create();
            theDialog.show();
        }
    }

    /**
     * The host is told that removal has started before the request is queued. Removal succeeds
     * only when the body is non-null and its status is true; the local cache is updated only after
     * the user taps OK on the success dialog.
     */
    private void removePaymentMethodWithWebservice(final DIPaymentMethodOption theOption, final int thePosition)
    {
        // The host shows progress here. Both onResponse and onFailure call
        // onRemovePaymentMethodEnded to hide it again, unless the screen has gone by then.
        mListener.onRemovePaymentMethodStarted();

        // The service type is "paypal" for PayPal options and "credit_card" for every other
        // payment type, together with the option's stored token.
        Call<WsBasicResponse> call= DIServiceGenerator.createService(DIServiceInterface.class)
                .doRemoveExistingPaymentMethod(theOption.existingToken, theOption.paymentType==DIPaymentType.PAYPAL?"paypal":"credit_card");
        call.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
                // No listener: the screen has gone, so nothing is shown.
                if (mListener == null) return;
                //Hide the indicator
                mListener.onRemovePaymentMethodEnded();

                WsBasicResponse theResponse=response.body();
                if ((theResponse != null) && theResponse.status) {
                    AlertDialog.Builder theBuilder=new AlertDialog.Builder(getContext());
                    theBuilder.setMessage(R.string.message_remove_payment_method_success).setTitle(R.string.title_remove_payment_method_success);
                    theBuilder.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //Remove the option
                            DIUser.get().getSavedPaymentMethods().removeMethod(theOption.existingToken);
                            // The reload runs only when OK is tapped, so dismissing the dialog in
                            // some other way leaves the list and the DIUser cache unchanged.
                            refreshPaymentMethods();
                        }
                    });

                    //Create the dialog and display it
                    AlertDialog theDialog=theBuilder.create();
                    theDialog.show();
                } else {
                    // A body that cannot be read falls back to the generic failure text; otherwise
                    // the server's own message is shown.
                    String theMessage=(theResponse != null)?theResponse.message:getString(R.string.message_remove_payment_method_failed);
                    singleActionAlertDialog(getString(R.string.title_remove_payment_method_failed),theMessage,getString(R.string.dialog_button_ok));
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
                if (mListener == null) return;
                //Hide the indicator
                mListener.onRemovePaymentMethodEnded();

                //Display the error
                singleActionAlertDialog(getString(R.string.title_remove_payment_method_failed),t.getLocalizedMessage(),getString(R.string.dialog_button_ok));
                //Cancel the call
                call.cancel();
            }
        });
    }

    /**
     * Inserts an inline entry row at thePosition, so thePosition must lie between 0 and the list
     * size. The whole adapter is then rebuilt.
     */
    private void addPaymentMethodDataEntry(final DIPaymentType thePaymentType, final int thePosition)
    {
        //Create the data entry option
        DIPaymentMethodOption theOption=new DIPaymentMethodOption("",thePaymentType,DIPaymentFunctionType.DATA_ENTRY,"","",false);
        //Insert the new option at the specified position
        mPaymentMethodsData.add(thePosition,theOption);
        //Update the adapter
        updateListOptions();
    }

    private void updateListOptions() {
        showViews();

        // A new adapter is built on every update instead of the old one being reused. The true
        // flag and mFromActivity are passed on to it without change.
        adapter=new AllNewPaymentMethodAdapter(getActivity(),getContext(),mPaymentMethodsData,mDataEntryListener,true,mFromActivity);
        mPaymentMethodsList.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        //Update the Toolbar
        initToolbar();
    }

    private void showViews(){
        //Show the hidden views
        mPaymentMethodsList.setVisibility(View.VISIBLE);
        titlePayment.setVisibility(View.VISIBLE);
    }

    public void fetchSavedPaymentMethods() {
        // The earlier result is replaced before the request, so a failed or rejected fetch builds
        // the list from this fresh object and not from earlier data.
        mPaymentMethods=new WsSavedPaymentMethodsResponse();
        Call<WsSavedPaymentMethodsResponse> call = DIServiceGenerator.createService(DIServiceInterface.class)
                .doFetchPaymentMethods(DIUser.get().getUserId());
        call.enqueue(new Callback<WsSavedPaymentMethodsResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsSavedPaymentMethodsResponse> call, @NonNull Response<WsSavedPaymentMethodsResponse> response) {
                // No listener: the screen has gone, so nothing is shown.
                if (mListener == null) return;
                WsSavedPaymentMethodsResponse theResponse=response.body();
                // A missing body, a false status and success all end in showViewsOption, so the
                // indicator is always hidden and the add rows always appear. Only on success is
                // the stored response replaced.
                if (theResponse == null) {
                    showViewsOption();
                } else if (!theResponse.status){
                    showViewsOption();
                } else {
                    mPaymentMethods=theResponse;
                    showViewsOption();
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsSavedPaymentMethodsResponse> call, @NonNull Throwable t) {
                //Cancel the call
                call.cancel();
                if (mListener == null) return;
                showViewsOption();
            }
        });
    }

    /**
     * The order matters: the saved entries are copied first, the rows are built from them, and
     * only then is the adapter rebuilt over the new mPaymentMethodsData.
     */
    private void showViewsOption(){
        ArrayList<WsSavedPaymentMethodsData> methods = savedMethods();
        hideActivityIndicator();
        dataDisplayList(methods);
        updateListOptions();
    }

    /**
     * Copies mPaymentMethods.response into a new list and stores it in the savedMethods field. A
     * null response object or null response list gives an empty list, which dataDisplayList turns
     * into the two add rows.
     */
    public ArrayList<WsSavedPaymentMethodsData> savedMethods(){
        savedMethods = new ArrayList<>();
        if (mPaymentMethods != null){
            if(mPaymentMethods.response != null) {
                for (WsSavedPaymentMethodsData method : mPaymentMethods.response) {
                    savedMethods.add(method);
                }
            }
        }
        return savedMethods;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnSettingsPaymentMethodsInteractionListener {
        void onPaymentMethodSelected(DIPaymentMethodOption theOption);
        void onSaveCardRequested(String theCardholderName, String theCardNumber, String theExpMonth, String theExpYear, String theCvv, String theCEP);
        void onSavePaypalRequested();
        void onRemovePaymentMethodStarted();
        void onRemovePaymentMethodEnded();
        void onToolbarBackButtonPressed();
        Toolbar getToolbar();
    }
}
