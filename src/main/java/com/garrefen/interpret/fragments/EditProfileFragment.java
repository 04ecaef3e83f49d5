/*
 * Shows the signed-in user's profile in editable fields prefilled from the DIUser singleton, lets
 * the user pick a new picture, and sends the edits to the server as one multipart request. The
 * host activity must implement OnEditProfileInteractionListener. onAttach stores it and onCreate
 * reads the single-view flag, and initComponents, run from onCreateView, relies on both: the
 * toolbar setup calls the listener and reads the flag. The update button checks the name and
 * phone, then writes the shown image to a cache JPEG and uploads it with the text fields. On
 * success the DIUser is rebuilt from the response, and a null listener tells the callbacks that
 * the screen has been detached.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsLoginUserData;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;
import com.garrefen.interpret.utility_classes.CircleTransform;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that displays the edit profile screen.
 *
 * Use the {@link EditProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditProfileFragment extends DIFragment
{
    /**
     * Argument key for the single-view flag. When the flag is true, the listener's toolbar is
     * styled and titled with back navigation, and the offline warning can be shown. When it is
     * false, the toolbar is hidden and the warning stays hidden.
     */
    public static final String PARAM_SINGLE_VIEW_MODE = "single_view_mode";

    // 1. UI Components

    ImageView mIvProfileImage;
    /**
     * Each field is filled from DIUser in initComponents and read back as a form part in
     * updateProfileWithWebservice; all of them except the email are sent.
     */
    AppCompatEditText mEtFirstName;
    AppCompatEditText mEtLastName;
    AppCompatEditText mEtPhone;
    AppCompatEditText mEtCompany;
    AppCompatEditText mEtAddress1;
    AppCompatEditText mEtAddress2;
    AppCompatEditText mEtCity;
    AppCompatEditText mEtState;
    AppCompatEditText mEtCountry;
    AppCompatEditText mEtZip;
    AppCompatEditText mEtEmail;

    /**
     * Its elevation drops to 0 while an upload is in flight and goes back to 4 when a callback
     * arrives.
     */
    private CardView cardView;

    // 2.Private members

    private Boolean mSingleViewMode;
    /**
     * Set in onAttach and cleared in onDetach; the upload callbacks use null here to mean the
     * screen is gone.
     */
    private OnEditProfileInteractionListener mListener;

    // 3. Factory Method

    public EditProfileFragment() {}

    /**
     * The flag goes into the arguments Bundle, so onCreate can read it back when the framework
     * recreates the fragment.
     */
    public static EditProfileFragment newInstance(Boolean singleViewMode) {

        EditProfileFragment fragment = new EditProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_SINGLE_VIEW_MODE, singleViewMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Requires the host to be a MainNavigationActivity with a support action bar, because of
        // the cast and the action-bar call below.
        super.onActivityCreated(savedInstanceState);

        // Restore the menu (hamburger) icon on the action bar
        ((MainNavigationActivity)getActivity()).
                getSupportActionBar().
                setHomeAsUpIndicator(R.drawable.ic_menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSingleViewMode = getArguments().getBoolean(PARAM_SINGLE_VIEW_MODE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout and initialise components
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // Must run after onAttach and onCreate, because the toolbar setup inside calls mListener
        // and reads mSingleViewMode.
        initComponents(view);
        updateStatusBarColor();

        // Return view
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails right away on attach, not later when a
        // callback is needed.
        if (context instanceof OnEditProfileInteractionListener) {
            mListener = (OnEditProfileInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnEditProfileInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending upload callbacks check this reference to skip work on the UI after detach.
        mListener = null;
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);

        // 1. Common items
        initToolbar(view);

        // 2. Profile Picture
        mIvProfileImage = view.findViewById(R.id.ivProfilePicture);

        // 3. Contact information
        mEtFirstName = view.findViewById(R.id.etFirstName);
        mEtLastName = view.findViewById(R.id.etLastName);
        mEtPhone = view.findViewById(R.id.etPhoneNumber);
        mEtCompany = view.findViewById(R.id.etCompany);
        mEtAddress1 = view.findViewById(R.id.etAddress1);
        mEtAddress2 = view.findViewById(R.id.etAddress2);
        mEtCity = view.findViewById(R.id.etCity);
        mEtState = view.findViewById(R.id.etState);
        mEtCountry = view.findViewById(R.id.etCountry);
        mEtZip = view.findViewById(R.id.etZip);

        cardView = view.findViewById(R.id.cardView);

        // 3. Account information
        mEtEmail = view.findViewById(R.id.etEmail);

        // 4. Custom profile picture view
        Bitmap circleBitmapSource =
                BitmapFactory.decodeResource(this.getResources(), R.drawable.img_profile_empty);
        // This circular default drawable also acts as a marker. If the view still holds a
        // RoundedBitmapDrawable at upload time, the raw img_profile_empty resource is uploaded
        // instead of the view's contents.
        RoundedBitmapDrawable circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(this.getResources(), circleBitmapSource);
        circularBitmapDrawable.setCircular(true);
        mIvProfileImage.setImageDrawable(circularBitmapDrawable);

        // 5. Load local profile pic if stored
        DIUser.get().loadProfilePic(mIvProfileImage);

        // 6. Prefill the user details
        mEtFirstName.setText(DIUser.get().getFirstName());
        mEtLastName.setText(DIUser.get().getLastName());
        mEtPhone.setText(DIUser.get().getPhoneNumber());
        mEtCompany.setText(DIUser.get().getCompanyName());
        mEtAddress1.setText(DIUser.get().getAddress1());
        mEtAddress2.setText(DIUser.get().getAddress2());
        mEtCity.setText(DIUser.get().getCity());
        mEtState.setText(DIUser.get().getState());
        mEtCountry.setText(DIUser.get().getCountry());
        mEtZip.setText(DIUser.get().getZip());
        mEtEmail.setText(DIUser.get().getEmail());
        // The email is shown for reference only: it is disabled here and left out of the update
        // request.
        mEtEmail.setEnabled(false);

        // 7.Tap listeners
        final Button button = view.findViewById(R.id.buttonChangePicture);
        button.setOnClickListener(v -> changeProfilePicture());
        mIvProfileImage.setOnClickListener(v -> changeProfilePicture());
        final LinearLayout parentLinearLayout =
                view.findViewById(R.id.llEditProfileContainer);
        final String picturePath = DIUser.get().getProfilePicURL();
        // A stored picture URL, meaning a non-null and non-empty string, switches the button label
        // from "change" wording to the edit-picture string.
        if(picturePath != null &&  !picturePath.isEmpty()) {
            button.setText(getString(R.string.edit_profile_pic));
        }
        // Returning false hides the keyboard without consuming the touch, so the same touch still
        // reaches other handlers.
        parentLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissKeyboard();
                return false;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissKeyboard();
                return false;
            }
        });

        // 8. Update button
        Button buttonUpdate = view.findViewById(R.id.buttonUpdateProfile);
        buttonUpdate.setOnClickListener(v ->
        {
            // The upload starts only when the name check passes and then the phone check passes;
            // if either fails, nothing is sent.
            if(isValidName(mEtFirstName.getText().toString(),
                        mEtLastName.getText().toString()))
            {
                if(isValidPhoneNumber(mEtPhone.getText().toString()))
                {
                    updateProfileWithWebservice();
                }
            }
        });

        // 9. If the user is not connected to internet show a warning
        if((mSingleViewMode && !DIReachability.get(getActivity()).networkConnected()))
        {
            // The warning is shown only in single-view mode while DIReachability reports no
            // connection; every other case hides it.
            showNoInternetWarning();
        }
        else
        {
            hideNoInternetWarning();
        }
    }

    private void initToolbar(View view) {
        // The toolbar belongs to the host and may be null, in which case nothing here is
        // configured.
        Toolbar toolbar = mListener.getToolbar();
        if(toolbar != null) {
            if(mSingleViewMode) {
                // Configure toolbar for standalone mode
                toolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));
                TextView title = toolbar.findViewById(R.id.toolbar_title);
                title.setTextColor(getResources().getColor(R.color.diBlack));
                title.setText(getString(R.string.title_account_profile));
                toolbar.setNavigationOnClickListener(v -> mListener.onToolbarBackButtonPressed());
            } else {
                // Hide the toolbar
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    private void changeProfilePicture() {
        // The picker runs with a default PickSetup. On success, Picasso loads the chosen URI into
        // the profile view, using the current drawable as the placeholder and cropping the image
        // to a circle. The drawable it leaves is what a later upload encodes.
        PickSetup pickSetup = new PickSetup();
        PickImageDialog.build(pickSetup)
                .setOnPickResult(result -> {

                    // 1. Capture the image
                    if (result.getError() == null) {
                        Picasso.get().
                                load(result.getUri()).
                                placeholder(mIvProfileImage.getDrawable()).
                                transform(new CircleTransform()).
                                into(mIvProfileImage);
                    }
                    else
                    {
                        // Picker errors are shown to the user as a long toast; cancelling does
                        // nothing.
                        Toast.makeText(getActivity(), result.getError().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }).setOnPickCancel(() ->
        {
            // 1. Do nothing on cancel
        }).show(getFragmentManager());
    }

    private void updateProfileWithWebservice()
    {
        // 1. Extract image bitmap and compress
        BitmapDrawable bitmapDrawable;
        // Chooses which image to upload. If the view still holds the RoundedBitmapDrawable set in
        // initComponents, no picked or loaded image has replaced it, so the img_profile_empty
        // resource is decoded through the application context instead. Any other drawable is cast
        // to BitmapDrawable and its bitmap is sent.
        if(mIvProfileImage.getDrawable() instanceof RoundedBitmapDrawable)
        {
            Drawable drawable = ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.img_profile_empty);
            bitmapDrawable = (BitmapDrawable)drawable;
        }
        else
            bitmapDrawable = (BitmapDrawable) mIvProfileImage.getDrawable();
        // The bitmap becomes a JPEG file in the cache directory, whose bytes form the "userfile"
        // part below.
        File file = createProfileImageFile(bitmapDrawable.getBitmap());
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);

        // Elevation is dropped while uploading and restored to 4 in both callbacks (in onFailure
        // only while the screen is still there).
        cardView.setCardElevation(0F);
        // Starts the host's loading state. It is paired with onProfileUploadEnded in both
        // callbacks, but only while the listener is still set.
        mListener.onProfileUploadStarted();
        // The updated user is saved through the app's context, which stays when the screen goes.
        final Context appContext = getActivity().getApplicationContext();
        // 2. Build profile update service call
        DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);
        // Each text part is built from the current field contents. The "" + prefix turns each
        // value into a String. user_id comes from DIUser, not from a field.
        Call<WsBasicResponse> call = service.doUpdateProfile(MultipartBody.Part.createFormData("user_id", DIUser.get().getUserId()),
                MultipartBody.Part.createFormData("fname","" + mEtFirstName.getText().toString()),
                MultipartBody.Part.createFormData("lname","" + mEtLastName.getText().toString()),
                MultipartBody.Part.createFormData("company","" + mEtCompany.getText().toString()),
                MultipartBody.Part.createFormData("address","" + mEtAddress1.getText().toString()),
                MultipartBody.Part.createFormData("alt_address","" + mEtAddress2.getText().toString()),
                MultipartBody.Part.createFormData("city","" + mEtCity.getText().toString()),
                MultipartBody.Part.createFormData("state","" + mEtState.getText().toString()),
                MultipartBody.Part.createFormData("country","" + mEtCountry.getText().toString()),
                MultipartBody.Part.createFormData("zip","" + mEtZip.getText().toString()),
                MultipartBody.Part.createFormData("phone","" + mEtPhone.getText().toString()),
                MultipartBody.Part.createFormData("userfile",file.getName(),requestFile));

        // 3. Queue webservice
        call.enqueue(new Callback<WsBasicResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call,
                                   @NonNull Response<WsBasicResponse> response)
            {
                // 1. Stop the loader. Without a listener the screen has gone: nothing is shown,
                // and only a successful update is still saved.
                boolean shown = mListener != null;
                if (shown) mListener.onProfileUploadEnded();

                cardView.setCardElevation(4F);
                // 2. Extract WS 'updated' response if successful
                WsBasicResponse webResponse = response.body();
                // Worked cases: detached with a null body or status false ends here silently,
                // while detached with status true falls through and saves the user without a
                // dialog. When attached, a null body shows the generic failure string and status
                // false shows the server's message.
                if (!shown && (webResponse == null || !webResponse.status)) return;
                if(webResponse == null) {
                    // 2.1 Empty response body means something went wrong with the server
                    showFailedWebserviceMessageToUser(getString(R.string.message_profile_update_failed));
                } else {
                    if(!webResponse.status) {
                        // 2.2 Server reported a failure, display its message
                        showFailedWebserviceMessageToUser(webResponse.message);
                    } else {
                        // 2.3 All goes as planned
                        // Recreate the current user instance with the new data, keep important data
                        Gson gson = new Gson();
                        // Round-trips the generic response payload through JSON so that Gson can
                        // map it onto WsLoginUserData, the type the user rebuild expects.
                        String jsonString = gson.toJson(webResponse.response);
                        String clientID = DIUser.get().getClientId();
                        WsLoginUserData responseMapped = gson.fromJson(jsonString,WsLoginUserData.class);
                        // The client ID, password and login type are carried over from the
                        // current user before it is rebuilt.
                        responseMapped.cstmAccountIdC = clientID;
                        DIUser.get().extractUserFromWebserviceResponse(appContext,responseMapped,DIUser.get().getPassword(),null,DIUser.get().getLoginType(),null);

                        // 2.4 Display a success alert dialog
                        if (shown) singleActionAlertDialog(getString(R.string.title_profile_updated),webResponse.message,getString(R.string.dialog_button_ok));
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call,
                                  @NonNull Throwable throwable)
            {
                // 1. Remove the loader
                if (mListener == null) return;
                mListener.onProfileUploadEnded();

                cardView.setCardElevation(4F);
                // 2. Display failure message
                showFailedWebserviceMessageToUser(throwable.getLocalizedMessage());
                call.cancel();
            }
        });
    }

    private void showFailedWebserviceMessageToUser(String message)
    {
        // Every failure dialog shares one title and an OK button; only the message differs.
        singleActionAlertDialog(getString(R.string.title_profile_update_failed),message,getString(R.string.dialog_button_ok));
    }

    private File createProfileImageFile(Bitmap bitmap) {
        // The file name is fixed, so each upload overwrites the previous cache file.
        File f = new File(getActivity().getCacheDir(), "userfile.jpg");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting the compress call takes. The whole image is
        // encoded in memory before anything is written to disk.
        bitmap.compress(Bitmap.CompressFormat.JPEG /* FileType */, 100 /* Ratio */, bos);
        byte[] pixelData = bos.toByteArray();
        try
        {
            FileOutputStream fileOutputStream = new FileOutputStream(f);
            fileOutputStream.write(pixelData);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            // After an IOException the File is still returned, so the upload goes ahead with
            // whatever the file holds.
            e.printStackTrace();
        }
        return f;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     */
    public interface OnEditProfileInteractionListener {

        void onToolbarBackButtonPressed();

        /**
         * May return null; initToolbar then leaves the toolbar alone.
         */
        Toolbar getToolbar();

        /**
         * Called once before each upload request is queued.
         */
        void onProfileUploadStarted();

        /**
         * Called from whichever upload callback runs, and only while the fragment is attached.
         */
        void onProfileUploadEnded();
    }
}
