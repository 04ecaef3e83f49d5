/*
 * Shows the call-connecting screen with the target language and an animation, plus cancel, speaker
 * and microphone buttons whose taps go to the host through OnConnectCallListener. The host sends
 * state back through updateSpeakerState, updateMicrophoneState and updateSocketButton. It can also
 * raise a failure dialog that cannot be dismissed with setAlertDialog. Both cancel paths show a
 * rotating "disconnecting" overlay before telling the host. The socket toggle button starts
 * hidden.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.garrefen.interpret.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ConnectCallFragment extends Fragment {
    private static final String ARG_LANGUAGE = "language";

    /**
     * Set in onAttach and nulled in onDetach; the click handlers call it without a null check, so
     * they rely on the fragment being attached.
     */
    private OnConnectCallListener mListener;

    /**
     * Stays null if no arguments were given, and is then formatted into the title as it is.
     */
    String mLanguage;
    private Button mButtonSocket;
    private ImageView mButtonSpeaker, mButtonMicrophone;
    private FrameLayout  flSpeaker, flMicrophone;
    FrameLayout mActivityIndicatorL;
    ImageView mLogoRotate;
    Animation rotateAnimation;
    public ConnectCallFragment() {
        // Required empty public constructor
    }

    public static ConnectCallFragment newInstance(String language  ) {
        ConnectCallFragment fragment = new ConnectCallFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LANGUAGE, language);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLanguage = getArguments().getString(ARG_LANGUAGE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_call , container, false);

        final TextView textViewLanguages = (TextView) view.findViewById(R.id.tvLanguages);
        Log.e("TAG", "" + getString(R.string.title_to_language, mLanguage));
        // The language fills the placeholder in the title_to_language string.
        textViewLanguages.setText(getString(R.string.title_to_language, mLanguage));

        final LottieAnimationView LivImageAnimation = (LottieAnimationView) view.findViewById(R.id.imWaveFormation);
        LivImageAnimation.setAnimation(R.raw.final_voilet_circle_new);

        FrameLayout btnCancelCall = (FrameLayout)view.findViewById(R.id.flCancelCall);
        // Order on cancel: the overlay first, then the host is told, then an analytics event with
        // no parameters is logged.
        btnCancelCall.setOnClickListener(v -> {
            showActivityIndicator(getActivity());
            mListener.onCallCancelledByUser();
            FirebaseAnalytics.getInstance(getActivity()).logEvent("di_call_cancelled", null);
        });

        mButtonSpeaker = (ImageView) view.findViewById(R.id.imSpeaker);
        flSpeaker = (FrameLayout) view.findViewById(R.id.flSpeaker);
        flSpeaker.setOnClickListener(v -> mListener.onSpeakerButtonPressed());

        mButtonMicrophone = (ImageView) view.findViewById(R.id.imMicrophone);
        flMicrophone = (FrameLayout) view.findViewById(R.id.flMicrophone);
        flMicrophone.setOnClickListener(v -> mListener.onMicSpeakerButtonPressed());

        mActivityIndicatorL  = (FrameLayout) view.findViewById(R.id.activityIndicator_l);
        mLogoRotate  = (ImageView) view.findViewById(R.id.logo_rotate_l);
        mButtonSocket = (Button)view.findViewById(R.id.buttonToggleSocket);
        // Hidden from the start; updateSocketButton can still change its label.
        mButtonSocket.setVisibility(View.GONE);

        return view;
    }

    private void onSocketButtonClicked(View v){
        mListener.onSocketButtonPressed();
    }
    private void showActivityIndicator(FragmentActivity activity) {
        // Null before onCreateView has run, so an early call does nothing.
        if (mActivityIndicatorL != null) {
            // Each call reloads the rotate animation and restarts it on the logo.
            rotateAnimation = AnimationUtils.loadAnimation(activity,
                    R.anim.rotate_image);
            mLogoRotate.startAnimation(rotateAnimation);
            mActivityIndicatorL.setVisibility(View.VISIBLE);
            TextView textView = (TextView) mActivityIndicatorL.findViewById(R.id.activityIndicatorMessage_l);
            textView.setText("" + getString(R.string.call_is_disconnecting) );
        }
    }
    /**
     * Hide activity indicator
     */
    protected void hideActivityIndicator() {
        if (mActivityIndicatorL != null) {
            mActivityIndicatorL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnConnectCallListener) {
            mListener = (OnConnectCallListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void updateSpeakerState(Boolean speakerEnabled) {
        // Speaker on gives a transparent circle with the speaker-on icon; speaker off gives a
        // white circle with the speaker-off icon.
        flSpeaker.setBackgroundResource(speakerEnabled ? R.drawable.di_transparent_circle_button : R.drawable.di_white_circle_button );
        mButtonSpeaker.setImageResource(speakerEnabled ? R.drawable.ic_speaker_on : R.drawable.ic_speaker_off );
    }

    public void updateMicrophoneState(Boolean microphoneOn) {
        // Microphone on gives a white circle with the ic_mic_off icon; microphone off gives a
        // transparent circle with the ic_microphone icon.
        flMicrophone.setBackgroundResource(microphoneOn ? R.drawable.di_white_circle_button : R.drawable.di_transparent_circle_button );
        mButtonMicrophone.setImageResource(microphoneOn ? R.drawable.ic_mic_off : R.drawable.ic_microphone );
    }

    public void updateSocketButton(Boolean isConnected){
        mButtonSocket.setText(isConnected ? R.string.dev_socket_disconnect : R.string.dev_socket_reconnect) ;
    }
    public void setAlertDialog(String text) {


        // Posted to the UI thread so callers on other threads can use it; the dialog must be built
        // and shown on that thread.
        getActivity().runOnUiThread(() -> {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage(text);

            alertDialog.setTitle(getString(R.string.call_status_failed_failed));
            // The dialog cannot be cancelled, so OK is the only way out; it shows the
            // disconnecting overlay and reports onCallCancelledByUserLowBalance to the host.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(getString(R.string.dialog_button_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showActivityIndicator(getActivity());
                            mListener.onCallCancelledByUserLowBalance();
                        }
                    });


            alertDialog.create().show();

        });


    }



    /**
     * Fragment interface that must be implomented by the host activity
     */
    public interface OnConnectCallListener {
        void onSocketButtonPressed();
        void onSpeakerButtonPressed();
        void onMicSpeakerButtonPressed();
        void onCallCancelledByUser();
        void onCallCancelledByUserLowBalance();
    }
}
