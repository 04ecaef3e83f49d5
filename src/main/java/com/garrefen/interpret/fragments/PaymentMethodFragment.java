/*
 * Shows the purchase amount and a list of payment methods, lets the user pick one, and passes the
 * choice to the host activity. When the view is created it starts the reload-user activity and
 * builds the views, and building the list starts a network fetch of the current user's saved
 * methods. Each result path of that fetch (good body, false status, null body or failure) goes
 * through savedMethods and dataDisplayList to build display rows, then installs a fresh adapter.
 * Tapping an "add" row passes it to the listener at once. Tapping an existing method marks it in
 * the adapter, and the pay button then passes it on with the amount.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.ReloadUserActivity;
import com.garrefen.interpret.adapters.AllNewPaymentMethodAdapter;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DIPaymentFunctionType;
import com.garrefen.interpret.data_types.DIPaymentType;
import com.garrefen.interpret.data_types.DIReloadUserType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsSavedPaymentMethodsData;
import com.garrefen.interpret.http_client.WsSavedPaymentMethodsResponse;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.utility_classes.DIUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentMethodFragment extends DIFragment {

    /**
     * Bundle key that newInstance writes and onCreate reads.
     */
    private static final String PARAM_PURCHASE_AMOUNT = "purchase_amount";
    private AllNewPaymentMethodAdapter adapter;
    Button buttonPayNow;
    public TextView tvSelectPaymentMethod;

    /**
     * Stays null when the fragment has no arguments.
     */
    private Double mPurchaseAmount;
    private OnPaymentMethodInteractionListener mListener;

    ListView mPaymentOptionsList;
    /**
     * Rows now on screen, built by dataDisplayList. The same list is handed to the adapter, so a
     * list position in the click handler indexes it directly.
     */
    private ArrayList<DIPaymentMethodOption> mPaymentMethodsData;
    /**
     * Last row the user tapped, read by the pay-now button.
     */
    private DIPaymentMethodOption selectedPaymentMethodOption;
    ArrayList<DIPaymentMethodOption> paymentOptions = null;
    /**
     * Set true by dataDisplayList as soon as one saved method becomes a row. Nothing in this class
     * sets it back to false, so it stays true for later fetches on this instance.
     */
    boolean isCardExistOrNot = false;
    /**
     * Replaced with an empty response at the start of each fetch, and with the body only when the
     * server status is true. After an error status or a failure, savedMethods therefore finds no
     * entries.
     */
    private WsSavedPaymentMethodsResponse mPaymentMethods = null;
    /**
     * Rebuilt by savedMethods on every call.
     */
    ArrayList<WsSavedPaymentMethodsData> savedMethods = null;
    /**
     * Set to 1 by the first response of a fetch, so a second response of the same fetch is
     * dropped; each fetch sets it back to 0.
     */
    int isResponseOccur = 0;


    public PaymentMethodFragment() {
        // Required empty public constructor
    }

    /**
     * The amount goes into the arguments Bundle, so it is still there when the framework recreates
     * the fragment.
     */
    public static PaymentMethodFragment newInstance(Double purchase_amount) {
        PaymentMethodFragment fragment = new PaymentMethodFragment();
        Bundle args = new Bundle();
        args.putDouble(PARAM_PURCHASE_AMOUNT, purchase_amount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getDouble gives 0.0 if the key is absent.
            mPurchaseAmount = getArguments().getDouble(PARAM_PURCHASE_AMOUNT);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_payment_method, container, false);
        // Launches the reload-user activity with UPDATE and PROCESSING each time the view is
        // created. The saved-method fetch in initComponents then runs alongside it.
        Intent inReloadUserIntent = new Intent(getActivity(), ReloadUserActivity.class);
        inReloadUserIntent.putExtra(ReloadUserActivity.PARAM_RELOAD_TYPE, DIReloadUserType.UPDATE);
        inReloadUserIntent.putExtra(ReloadUserActivity.PARAM_REFRESH_TYPE, DIReloadUserType.PROCESSING);
        startActivityForResult(inReloadUserIntent, ReloadUserActivity.REQUEST_CODE_RELOAD_USER);
        // A zero transition removes the enter and exit animation of the launched activity.
        getActivity().overridePendingTransition(0, 0);
        initComponents(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot take the callbacks that the toolbar, list and
        // button use later.
        if (context instanceof OnPaymentMethodInteractionListener) {
            mListener = (OnPaymentMethodInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPaymentMethodInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so fetch callbacks that arrive after detach return early.
        mListener = null;
    }

    /**
     * Makes a new fetch, whose response is handled like the first one's.
     */
    public void refreshUserInfo() {
        getPaymentOptions();
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);

        // Runs after onAttach, so mListener is already set for getToolbar.
        initToolbar(view);
        // Starts the fetch. buttonPayNow is assigned only below, but the item click listener reads
        // it only on a tap.
        initPaymentOptionsList(view);

        TextView tvPaymentAmount = view.findViewById(R.id.tvPaymentAmount);
        tvPaymentAmount.setText(DIUtils.roundedCurrencyString(mPurchaseAmount, 2));
        tvSelectPaymentMethod = view.findViewById(R.id.tvSelectPaymentMethod);
        buttonPayNow = view.findViewById(R.id.buttonPayNow);

        // On first creation the adapter is still null because the fetch is asynchronous, so the
        // button starts disabled at half opacity. A recreated view keeps a prior selection
        // enabled.
        if (adapter != null && adapter.isRadioSelected) {
            buttonPayNow.setAlpha(1.0f);
            buttonPayNow.setEnabled(true);
        }
        else {
            buttonPayNow.setAlpha(0.5f);
            buttonPayNow.setEnabled(false);
        }

        buttonPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isRadioSelected becomes true only when an existing method is tapped. Tapping an
                // "add" row enables the button without setting it, so a press after that shows
                // this dialog.
                if (adapter.isRadioSelected) {
                    // If an existing method was selected and then the add-new row was tapped, the
                    // selection now holds that row. It was already sent to the listener on the
                    // tap, so it is not sent again here.
                    if (selectedPaymentMethodOption.paymentType != DIPaymentType.ADD_NEW_PAYMENT_METHODS) {
                        mListener.onPaymentMethodSelected(selectedPaymentMethodOption, mPurchaseAmount);
                    }
                }
                else {
                    singleActionAlertDialog(getString(R.string.title_payment_method), getString(R.string.title_please_select_payment_method), getString(R.string.dialog_button_ok));
                }
            }
        });
    }

    private void initToolbar(View view) {
        // The host may return no toolbar, in which case title and back navigation are left as they
        // are.
        Toolbar toolbar = mListener.getToolbar();
        if (toolbar != null) {
            final TextView titleView = toolbar.findViewById(R.id.toolbar_title);
            titleView.setText(this.getString(R.string.title_payment_methods_select));
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onToolbarBackButtonPressed();
                }
            });
        }
    }

    private void initPaymentOptionsList(View view) {
        mPaymentOptionsList = view.findViewById(R.id.lvPaymentMethodsList);
        // The fetch starts before the click listener is attached. Rows appear only when a response
        // arrives.
        getPaymentOptions();

        mPaymentOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                buttonPayNow.setAlpha(1.0f);
                buttonPayNow.setEnabled(true);
                // The position indexes mPaymentMethodsData, the same list the current adapter
                // shows.
                selectedPaymentMethodOption = mPaymentMethodsData.get(position);
                // The add-new row and ADD rows (credit card, PayPal) go straight to the listener.
                // Only EXISTING rows become a radio selection for the pay button.
                if (mPaymentMethodsData.get(position).paymentType == DIPaymentType.ADD_NEW_PAYMENT_METHODS) {
                    mListener.onPaymentMethodSelected(mPaymentMethodsData.get(position), mPurchaseAmount);
                } else {
                    if (mPaymentMethodsData.get(position).functionType == DIPaymentFunctionType.ADD) {
                        mListener.onPaymentMethodSelected(mPaymentMethodsData.get(position), mPurchaseAmount);
                    } else {
                        adapter.isRadioSelected = true;
                        adapter.selectedPosition = position;
                    }
                }
                // Redraws the rows so the radio state matches selectedPosition.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void updateListOptions() {
        // A new adapter on every refresh, so any selection held by the previous adapter is
        // dropped.
        adapter = new AllNewPaymentMethodAdapter(getActivity(), getContext(), mPaymentMethodsData, null,false, "Payment");
        mPaymentOptionsList.setAdapter(adapter);

    }

    private void getPaymentOptions() {
        // The indicator is hidden in showViewsOption, which every callback path reaches unless the
        // fragment is detached or the response is a second one.
        showFragmentIndicator(getActivity(), getString(R.string.activity_processing_payment));
        fetchSavedPaymentMethods();
    }

    /**
     * Maps saved methods to rows. For example, a saved card titled "1234" and a PayPal entry
     * titled "a@b" give "Card Ending 1234", "a@b", then one add-new row. An empty list gives a
     * credit-card ADD row and a PayPal ADD row. The caller ignores the return value and uses
     * mPaymentMethodsData.
     */
    private ArrayList<DIPaymentMethodOption> dataDisplayList(ArrayList<WsSavedPaymentMethodsData> savedPaymentMethodsData) {
        paymentOptions = new ArrayList<>();

        try {
            if (savedPaymentMethodsData.size() > 0) {
                for (WsSavedPaymentMethodsData methodsData : savedPaymentMethodsData) {
                    String tempTitle = "";
                    // Card titles get the prefix "Card Ending " before the server title. Other
                    // types use the title as is.
                    if (methodsData.getPaymentType() == DIPaymentType.CARD)
                        tempTitle = "Card Ending "+methodsData.getTitle();
                    else
                        tempTitle = methodsData.getTitle();

                    // Each saved method becomes an EXISTING row carrying its token.
                    DIPaymentMethodOption paymentOption = new DIPaymentMethodOption(methodsData.cardType,
                            methodsData.getPaymentType(), DIPaymentFunctionType.EXISTING,
                            tempTitle, methodsData.token, false);
                    isCardExistOrNot = true;
                    paymentOptions.add(paymentOption);
                }
                if (!isCardExistOrNot) {
                    paymentOptions.add(new DIPaymentMethodOption("", DIPaymentType.CARD, DIPaymentFunctionType.ADD, getString(R.string.title_credit_card), "", false));
                    paymentOptions.add(new DIPaymentMethodOption("", DIPaymentType.PAYPAL, DIPaymentFunctionType.ADD, getString(R.string.title_paypal), "", false));
                }else {
                    paymentOptions.add(new DIPaymentMethodOption("", DIPaymentType.ADD_NEW_PAYMENT_METHODS, DIPaymentFunctionType.ADD, getString(R.string.title_add_new_payment_methods), "", false));
                }
            } else {
                paymentOptions.add(new DIPaymentMethodOption("", DIPaymentType.CARD, DIPaymentFunctionType.ADD,  getString(R.string.title_credit_card), "", false));
                paymentOptions.add(new DIPaymentMethodOption("", DIPaymentType.PAYPAL, DIPaymentFunctionType.ADD, getString(R.string.title_paypal), "", false));
            }
            // Assigned only once the list is complete. An exception above is swallowed and leaves
            // the previous rows in mPaymentMethodsData.
            mPaymentMethodsData = paymentOptions;
        }catch (Exception e){}

        return paymentOptions;
    }

    public void fetchSavedPaymentMethods() {
        // Reset so that a failed fetch shows the default add rows rather than earlier data.
        mPaymentMethods = new WsSavedPaymentMethodsResponse();
        isResponseOccur = 0;

        DIServiceInterface service =
                DIServiceGenerator.createService(DIServiceInterface.class);
        Call<WsSavedPaymentMethodsResponse> call = service.doFetchPaymentMethods(DIUser.get().getUserId());

        // Retrofit runs the call off the main thread and, on Android, delivers these callbacks on
        // the main thread, so showViewsOption can touch views.
        call.enqueue(new Callback<WsSavedPaymentMethodsResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsSavedPaymentMethodsResponse> call,
                                   @NonNull Response<WsSavedPaymentMethodsResponse> response) {

                // No listener: the screen has gone, so nothing is shown.
                if (mListener == null) return;
                WsSavedPaymentMethodsResponse fetchResponse = response.body();
                // Only the first response of this fetch is handled.
                if (isResponseOccur == 0) {
                    isResponseOccur = 1;
                    // A null body and a false status both leave the empty response from fetch
                    // start, so the list shows the credit-card and PayPal add rows.
                    if (fetchResponse == null) {
                        showViewsOption();
                    } else if (!fetchResponse.status) {
                        showViewsOption();
                    } else {
                        mPaymentMethods = fetchResponse;
                        showViewsOption();
                    }
                } else {
                    isResponseOccur = 0; // run the 2nd time
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsSavedPaymentMethodsResponse> call,
                                  @NonNull Throwable t) {

                // On failure the same empty response is used, giving the default add rows.
                call.cancel();
                if (mListener == null) return;
                showViewsOption();
            }
        });
    }

    private void showViewsOption() {
        // savedMethods must run first, since it reads the mPaymentMethods just set by the
        // callback.
        ArrayList<WsSavedPaymentMethodsData> savedPaymentMethodsData = savedMethods();
        hideActivityIndicator();
        dataDisplayList(savedPaymentMethodsData);

        // The header text changes only when saved methods produced rows.
        if (isCardExistOrNot) {
            tvSelectPaymentMethod.setText(""+getString(R.string.existing_method));
        }
        updateListOptions();
    }

    /**
     * Copies the entries of mPaymentMethods.response into a new list. The list is empty when the
     * response or its list is null, and it is never null itself.
     */
    public ArrayList<WsSavedPaymentMethodsData> savedMethods() {
        savedMethods = new ArrayList<WsSavedPaymentMethodsData>();
        if (null != mPaymentMethods && null != mPaymentMethods.response) {
            for (WsSavedPaymentMethodsData savedMethodsData : mPaymentMethods.response) {
                savedMethods.add(savedMethodsData);
            }
        }
        return savedMethods;
    }

    /**
     * Host callbacks. getToolbar may return null. onPaymentMethodSelected receives the chosen row
     * and the purchase amount.
     */
    public interface OnPaymentMethodInteractionListener {
        Toolbar getToolbar();
        void onToolbarBackButtonPressed();
        void onPaymentMethodSelected(DIPaymentMethodOption paymentOption, Double paymentAmount);
    }
}
