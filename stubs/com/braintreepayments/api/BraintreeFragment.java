// Stand-in for the Braintree Android SDK (com.braintreepayments.api), which is not served here. There
// is no payment gateway here: card and PayPal requests are never paid. Each result reaches the
// activity's listeners on the main thread; by default it is an ErrorWithResponse saying the payment
// was declined. Only a test may change that: setTestNonce(nonce) makes the requests hand that nonce to
// onPaymentMethodNonceCreated, setTestCancel(true) makes PayPal requests report onCancel. The app
// never calls those two.
package com.braintreepayments.api;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

public class BraintreeFragment extends Fragment {
    private static final String TAG = "com.braintreepayments.api.BraintreeFragment";

    private static volatile String testNonce;
    private static volatile boolean testCancel;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PaymentMethodNonceCreatedListener nonceListener;
    private BraintreeErrorListener errorListener;
    private BraintreeCancelListener cancelListener;

    /** Attaches (once) to the activity; the activity is the listener for whichever results it implements. */
    public static BraintreeFragment newInstance(Activity activity, String authorization) throws InvalidArgumentException {
        if (activity == null) throw new InvalidArgumentException("Activity is null");
        // Any non-blank authorization passes here. The Braintree SDK parses it as a tokenization
        // key or client token and throws InvalidArgumentException on one it cannot parse.
        if (authorization == null || authorization.trim().isEmpty()) {
            throw new InvalidArgumentException("Tokenization Key or client token was invalid.");
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        BraintreeFragment fragment = (BraintreeFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new BraintreeFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        fragment.nonceListener = activity instanceof PaymentMethodNonceCreatedListener ? (PaymentMethodNonceCreatedListener) activity : null;
        fragment.errorListener = activity instanceof BraintreeErrorListener ? (BraintreeErrorListener) activity : null;
        fragment.cancelListener = activity instanceof BraintreeCancelListener ? (BraintreeCancelListener) activity : null;
        return fragment;
    }

    /** For tests only: the nonce that requests hand back from now on (null: they are declined again). */
    public static void setTestNonce(String nonce) {
        testNonce = nonce;
    }

    /** For tests only: whether PayPal requests report that the user backed out. */
    public static void setTestCancel(boolean cancel) {
        testCancel = cancel;
    }

    /** Answers a request: the test nonce if one is set, otherwise the decline. */
    void postResult(String declinedMessage) {
        final String nonce = testNonce;
        handler.post(() -> {
            if (nonce != null) {
                if (nonceListener != null) nonceListener.onPaymentMethodNonceCreated(new PaymentMethodNonce(nonce));
            } else if (errorListener != null) {
                errorListener.onError(new ErrorWithResponse(declinedMessage));
            }
        });
    }

    /** Answers a request the user may back out of: a cancel when the test says so, otherwise as postResult. */
    void postResultOrCancel(int requestCode, String declinedMessage) {
        if (!testCancel) {
            postResult(declinedMessage);
            return;
        }
        handler.post(() -> {
            if (cancelListener != null) cancelListener.onCancel(requestCode);
        });
    }
}
