/*
 * Hosts a web page for auto-recharge settings inside a WebView. The page address arrives through
 * newInstance as a fragment argument and is read back in onCreate. It is then loaded when
 * onCreateView inflates the layout, with the signed-in user's email appended. A loading indicator
 * goes up before the load, and the WebViewClient calls hideActivityIndicator when a page finishes.
 * The host activity must implement the nested listener interface, which receives the toolbar back
 * press.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.inherited_classes.DIFragment;

public class AutoRechargeWebviewFragment extends DIFragment {
    /**
     * Bundle key under which newInstance stores the URL and onCreate reads it back, so the value
     * survives the framework re-creating the fragment.
     */
    private static final String PARAM_AUTORECHARGE_URL = "autorecharge_url";

    // Interaction Listener
    private OnAutoRechargeWebviewInteractionListener mListener;

    // Params
    private String mAutoRechargeUrl;

    /**
     * Puts the URL in the arguments rather than a constructor parameter, because the framework
     * re-creates fragments through the empty constructor.
     */
    public static AutoRechargeWebviewFragment newInstance(String autoRechargeUrl) {
        AutoRechargeWebviewFragment fragment = new AutoRechargeWebviewFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_AUTORECHARGE_URL, autoRechargeUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public AutoRechargeWebviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built without newInstance; mAutoRechargeUrl
        // then stays null.
        if (getArguments() != null) {
            mAutoRechargeUrl = getArguments().getString(PARAM_AUTORECHARGE_URL) ;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_autorecharge_webview, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive callbacks, so listener calls made while
        // attached can rely on a non-null listener.
        if (context instanceof OnAutoRechargeWebviewInteractionListener) {
            mListener = (OnAutoRechargeWebviewInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAutoRechargeWebviewInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach; a callback reaching the listener after this point would find it
        // null.
        mListener = null;
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);

        initToolbar(view);

        // The indicator goes up before the page request starts; onPageFinished later calls
        // hideActivityIndicator.
        showFragmentIndicator(getActivity(), getActivity().getString(R.string.activity_loading));
        loadDataForWebviewView(view);
    }

    private void initToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; without it no title or back handling is set up.
        if(toolbar != null) {
            TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            tvToolbarTitle.setText(getString(R.string.title_auto_recharge_settings));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is closed before the host navigates back, so it does not stay
                    // open over the next screen.
                    dismissKeyboard();
                    mListener.onToolbarBackButtonPressed();
                }
            });
        }
    }

    private void loadDataForWebviewView(View view) {
        WebView wvPostLoad = (WebView) view.findViewById(R.id.webview);
        // JavaScript is turned on so that scripts in the recharge page can run.
        wvPostLoad.getSettings().setJavaScriptEnabled(true);
        wvPostLoad.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("onPageStarted====",mAutoRechargeUrl + "&uname=" + DIUser.get().getEmail());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("onPageFinished====",mAutoRechargeUrl + "&uname=" + DIUser.get().getEmail());
                // Runs each time a page finishes, including pages reached by navigating inside the
                // WebView.
                hideActivityIndicator();
            }
        });
        // pass the user's email as uname
        wvPostLoad.loadUrl(mAutoRechargeUrl + "&uname=" + DIUser.get().getEmail());
    }

    /**
     * Callbacks the host activity must implement, checked in onAttach.
     */
    public interface OnAutoRechargeWebviewInteractionListener {
        void onToolbarBackButtonPressed();
        void onShowPayWithPaypal(DIPaymentMethodOption paymentMethodOption, Double transactionFee);
        void onShowPayWithCard(DIPaymentMethodOption paymentMethodOption, Double transactionFee);
    }
}
