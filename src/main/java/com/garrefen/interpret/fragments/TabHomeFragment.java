/*
 * Shows the home tab: the user's name, balance and profile picture, a searchable list of
 * interpreter languages fetched from a web service, and buttons for credits, the toll-free screen
 * and a user reload. Language data goes from DILanguageManager through its text and category
 * filters into validateFilterResultsAndProceed, which rebuilds a LanguageAdapter with one or two
 * languages per row depending on screen width. Tapping a language checks the network, the balance
 * and the microphone permission in that order. startCall then returns the language and call type
 * to the hosting activity as its result and finishes it. The flags mLoadingLanguages and
 * mShowingReloadMessage stop the list from being rebuilt while a fetch runs or an error is shown.
 */
package com.garrefen.interpret.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentManager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.MainActivity;
import com.garrefen.interpret.activities.ReloadUserActivity;
import com.garrefen.interpret.activities.TabCreditsActivity;
import com.garrefen.interpret.adapters.LanguageAdapter;
import com.garrefen.interpret.data_classes.DILanguage;
import com.garrefen.interpret.data_classes.DILanguageManager;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DICallType;
import com.garrefen.interpret.data_types.DILanguageFilter;
import com.garrefen.interpret.data_types.DIReloadUserType;
import com.garrefen.interpret.data_types.DIWebserviceResponseType;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.utility_classes.Constants;

import java.util.ArrayList;

public class TabHomeFragment extends DIFragment {

    /**
     * Intent extra key read from the hosting activity's intent in onCreateView; when true, each
     * successful language fetch counts one successful call and may show the rating dialog.
     */
    public static String PARAM_COMING_FROM_SUCCESSFUL_CALL = "come_from_successful_call";
    /**
     * The hosting context must implement this, or onAttach throws; initComponents calls it to
     * select the home tab.
     */
    public interface OnHomeTabFragmentInteractionListener {
        void initBottomTablayout(int tabId);
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int MIC_PERMISSION_REQUEST_CODE = 1;
    /**
     * Compared with the screen width in dp by twoLanguagesPerRow; at 600 dp or more the list shows
     * two languages per row.
     */
    private static final float MIN_DISPLAY_WIDTH_FOR_TWO_LANGUAGES_WITHOUT_VIDEO = 600; // In dp
    private static final float MIN_DISPLAY_WIDTH_FOR_TWO_LANGUAGES_WITH_VIDEO = 700; // In dp

    private View rootview;
    private String mParam1;
    private String mParam2;
    private DILanguageManager mLanguageManager;
    private EditText mSearchTerm;
    private Button mClearSearchTermButton;
    private ListView mLanguageList;
    private OnHomeTabFragmentInteractionListener mListener;
    /**
     * True from the start of initLanguages until the fetch callback runs; while true,
     * validateFilterResultsAndProceed leaves the list alone.
     */
    private Boolean mLoadingLanguages;
    private LinearLayout mLanguageMessageView;
    private TextView mLanguageMessageViewMessage;
    private Button mReloadLanguagesButton;
    /**
     * True while the load-error message and reload button are visible, so that search edits do not
     * replace the error with an empty-results message.
     */
    private Boolean mShowingReloadMessage;
    private FrameLayout mFragmentContainer;
    private String mSelectedLanguage;
    /**
     * When true, the fetch callback only clears the loading state and indicator, and the response
     * is otherwise ignored.
     */
    private Boolean mInvalidateLoad;
    /**
     * Set together with mSelectedLanguage just before the permission check, so startCall can read
     * both after a later permission grant.
     */
    private DICallType mSelectedCallType;
    private LinearLayout mNoInternetWarning;
    private Boolean mComeFromSuccessfulCall;

    /**
     * The flags are Boolean objects unboxed in conditions, so they are given values here rather
     * than left null.
     */
    public TabHomeFragment() {
        mLanguageManager = new DILanguageManager();
        mLoadingLanguages = false;
        mShowingReloadMessage = false;
        mInvalidateLoad = false;
        mComeFromSuccessfulCall = false;
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment TabHomeFragment.
     */
    public static TabHomeFragment newInstance() {
        TabHomeFragment fragment = new TabHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_tab_home, container, false);
        // Taken from the activity's intent rather than fragment arguments; defaults to false when
        // the extra is absent.
        mComeFromSuccessfulCall = getActivity().getIntent().getBooleanExtra(PARAM_COMING_FROM_SUCCESSFUL_CALL, false);
        mIsTaskRoot = true;
        // initComponents must run before initLanguages, because initLanguages hides the reload
        // view whose fields are looked up in initComponents.
        initComponents(rootview);
        initLanguages();
        return rootview;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach, since initComponents calls mListener without a null check.
        if (context instanceof TabHomeFragment.OnHomeTabFragmentInteractionListener) {
            mListener = (TabHomeFragment.OnHomeTabFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnHomeTabFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    protected void initComponents(View rootView_) {
        super.initComponents(rootView_);
        mListener.initBottomTablayout(DASHBOARD_TAB_HOME_ID);
        // The search bar is set up before the message views are found; its watcher only runs on
        // later edits, by which time those fields are set.
        initSearchBar(rootView_);
        initLanguageList(rootView_);
        mLanguageMessageView = rootView_.findViewById(R.id.llLanguageMessageView);
        mLanguageMessageViewMessage = rootView_.findViewById(R.id.tvLanguageMessageViewMessage);
        mReloadLanguagesButton = rootView_.findViewById(R.id.buttonReloadInterpreters);
        // Runs the whole fetch again, which resets the category filter and hides the error view
        // first.
        mReloadLanguagesButton.setOnClickListener(v -> {
            dismissKeyboard();
            initLanguages(); // Force reload
        });

        Button rechargeOrBuyCredit = rootView_.findViewById(R.id.buttonRecharge);
        rechargeOrBuyCredit.setOnClickListener(v -> {
            dismissKeyboard();
            switchToCreditsTab();
        });

        LinearLayout tollfreeContainer = rootView_.findViewById(R.id.llTollFreeContainer);
        tollfreeContainer.setOnClickListener(v -> {
            dismissKeyboard();
            showTollFreeFragment();
        });

        mFragmentContainer = rootView_.findViewById(R.id.flFragmentContainer);
        mNoInternetWarning=rootView_.findViewById(R.id.noInternetWarning);

        ImageView im_refresh=rootView_.findViewById(R.id.im_refresh);
        // Starts ReloadUserActivity with update and refresh types, then redraws the user header at
        // once with the current data; onResume redraws it again after returning.
        im_refresh.setOnClickListener(view -> {
            dismissKeyboard();
            Intent reloadUserIntent = new Intent(getActivity(), ReloadUserActivity.class);
            reloadUserIntent.putExtra(ReloadUserActivity.PARAM_RELOAD_TYPE, DIReloadUserType.UPDATE);
            reloadUserIntent.putExtra(ReloadUserActivity.PARAM_REFRESH_TYPE, DIReloadUserType.REFRESH);
            startActivityForResult(reloadUserIntent, ReloadUserActivity.REQUEST_CODE_RELOAD_USER);
            getActivity().overridePendingTransition(0, 0);
            setUserRelatedContent(rootView_);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws name, balance and picture each time the fragment resumes, so changes made in
        // other screens show up.
        setUserRelatedContent(rootview);
    }

    /**
     * Opens the credits tab as a new activity without animation and finishes this one;
     * FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to the credits
     * activity.
     */
    protected void switchToCreditsTab() {
        Intent intentCredits = new Intent(getActivity(), TabCreditsActivity.class);
        intentCredits.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intentCredits.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intentCredits);
        getActivity().overridePendingTransition(0, 0);
        getActivity().finish();
    }

    private void setUserRelatedContent(View rootview) {
        ImageView profilePic = rootview.findViewById(R.id.ivProfilePic);
        // A circular placeholder is set first; DIUser.loadProfilePic is then handed the same view.
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.img_profile_empty);

        RoundedBitmapDrawable roundedDrawable =
                RoundedBitmapDrawableFactory.create(getResources(), icon);
        roundedDrawable.setCircular(true);
        profilePic.setImageDrawable(roundedDrawable);
        DIUser.get().loadProfilePic(profilePic);

        TextView name = rootview.findViewById(R.id.tvName);
        name.setText(DIUser.get().getName());
        TextView balance = rootview.findViewById(R.id.tvPrepaidCreditsAmount);
        balance.setText(DIUser.get().getBalanceString());
    }

    private void showTollFreeFragment() {
        // Does nothing if the container was not found. replace swaps out any fragment already in
        // the container, so repeated taps do not stack screens.
        if (mFragmentContainer != null) {
            mIsTaskRoot=false;
            mFragmentContainer.setVisibility(View.VISIBLE);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // true selects single view mode, where the toll-free screen styles the toolbar with a
            // title and back navigation and hides its divider.
            TollFreeFragment fragment = TollFreeFragment.newInstance(true);
            fm.beginTransaction()
                    .replace(R.id.flFragmentContainer, fragment, "tagFragTollFree")
                    .commit();
        }
    }

    @SuppressLint("DefaultLocale")
    private void initLanguageList(View rootView_) {
        mLanguageList = rootView_.findViewById(R.id.lvLanguageList);
        // In two-per-row mode, row p holds languages 2p and 2p+1. listViewPosition becomes the
        // left index 2p and languageIndex the right one, unless 2p is the last language. For
        // example, with 5 languages row 1 gives 2 and 3, while row 2 gives 4 and 4, because its
        // right half is empty.
        mLanguageList.setOnItemClickListener((parent, v, position, id) -> {
            int listViewPosition = position;
            if (twoLanguagesPerRow()) {
                listViewPosition *= 2;
            }
            int languageIndex = listViewPosition;
            // The list has two entries per row (unless we have a small width)
            // Check if we have selected the right or left item
           if (twoLanguagesPerRow() && listViewPosition < mLanguageManager.filteredLanguages().size() - 1) {
               languageIndex += 1;
            }

           DILanguage language = null;
           // Only voice calls are started from this list.
           DICallType callType = DICallType.VOICE;

           // The clicked view's id decides the side: left and single-per-row ids use the left
           // index, right ids use languageIndex; any other id leaves language null and nothing
           // happens.
           switch (v.getId()) {
               case R.id.llLanguageLeft:
               case R.id.clLanguageLeft2PerRow:
               case R.id.llLanguageRightSinglePerRow:
               case R.id.llLanguageLeftSinglePerRow:
                   language = mLanguageManager.filteredLanguages().get(listViewPosition);
                   break;
               case R.id.llLanguageRight:
               case R.id.clLanguageRight2PerRow:
                   language = mLanguageManager.filteredLanguages().get(languageIndex);
                   break;
           }

           // Go to dashboard
           if (language != null) {
               mSelectedLanguage = language.languageName;
               mSelectedCallType = callType;
           // Checks run in order: network first, then the minimum balance, then the microphone
           // permission; only when all pass does startCall run.
           if (!DIReachability.get(getActivity()).networkConnected()) {
                        singleActionAlertDialog(getString(R.string.title_internet_connection_required),
                                getString(R.string.message_internet_required_for_call), getString(R.string.dialog_button_ok));
                    }
                    else
                    if (DIUser.get().getBalanceDouble() >= Constants.getMinBalanceForCall()) {
                    if (checkPermissionForMicrophone()) {
                        startCall();
                    } else {
                        // The selection is already stored, so a later permission grant can start
                        // the call without another tap.
                        requestPermissionForMicrophone();
                    }
                } else {
                    String title = getString(R.string.title_insufficient_credit);
                    // The minimum balance is formatted to two decimals between the two message
                    // parts; a minimum of 5 gives " $5.00 ".
                    String message = getString(R.string.message_insufficient_credit_a) + String.format(" $%.2f ", Constants.getMinBalanceForCall()) + getString(R.string.message_insufficient_credit_b);
                    singleActionAlertDialog(title, message, getString(R.string.dialog_button_ok));
                }
            }
        });
    }

    private void initSearchBar(View rootView_) {
        mSearchTerm = rootView_.findViewById(R.id.etSearchTerm);
        // The Done key clears focus and hides the keyboard, and returning true consumes it; other
        // editor actions are left to the default handling.
        mSearchTerm.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mSearchTerm.clearFocus();
                dismissKeyboard();
                return true;
            }
            return false;
        });
        mSearchTerm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters the list; the clear button is visible only while the text
                // is non-empty.
                filterLanguagesUsingSearchTerm(s.toString());
                if (s.length() == 0) {
                    mClearSearchTermButton.setVisibility(View.INVISIBLE);
                } else {
                    mClearSearchTermButton.setVisibility(View.VISIBLE);
                }
            }
        });
        mClearSearchTermButton = rootView_.findViewById(R.id.buttonClearSearchText);
        mClearSearchTermButton.setVisibility(View.INVISIBLE);
        // Setting empty text fires afterTextChanged, which removes the text filter and hides this
        // button again.
        mClearSearchTermButton.setOnClickListener(v -> mSearchTerm.setText(""));
    }

    private void filterLanguagesUsingSearchTerm(String searchText) {
        // The filter is stored even during a load; validateFilterResultsAndProceed skips the
        // rebuild then, and the successful fetch applies the stored filter.
        mLanguageManager.setTextFilter(searchText);
        validateFilterResultsAndProceed();
    }

    private void initLanguages() {
        // Set before the fetch starts so text edits made during the request do not rebuild the
        // list.
        mLoadingLanguages = true;

            // Every load or reload resets the category filter to all languages.
            mLanguageManager.setCategoryFilter(DILanguageFilter.ALL);

        hideReloadMessageView();
        showFragmentIndicator(getActivity(), "Finding interpreters...");
        mLanguageManager.fetchLanguageData(fetchResponseType -> {
            // The loading flag and indicator are cleared before the mInvalidateLoad check, so the
            // indicator is dismissed even when the response is ignored.
            mLoadingLanguages = false;
            hideActivityIndicator();
            if (mInvalidateLoad) {
                return;
            }
            // On success the list is built and the rating prompt may appear; every other response
            // type maps to a title and message, with the default branch covering any unlisted
            // type.
            if (fetchResponseType == DIWebserviceResponseType.SUCCESS) {
                validateFilterResultsAndProceed();
                showReviewDialogIfAppropriate();
            } else {
                String title;
                String message;
                switch (fetchResponseType) {
                    case FAILED_CONNECTION:
                        title = getString(R.string.title_connection_error);
                        message = getString(R.string.message_language_failed_connection);
                        break;
                    case FAILED_INVALID_RESPONSE:
                        title = getString(R.string.title_connection_error);
                        message = getString(R.string.message_language_invalid_response);
                        break;
                    case FAILED_JSON:
                        title = getString(R.string.title_language_error);
                        message = getString(R.string.message_language_failed_json);
                        break;
                    case FAILED_STATUS:
                        title = getString(R.string.title_retrieval_error);
                        message = getString(R.string.message_language_failed_status);
                        break;
                    default:
                        title = getString(R.string.title_impossible_happened);
                        message = getString(R.string.message_impossible_happened);
                        break;
                }
                // The reload view is shown before the alert, which sets mShowingReloadMessage and
                // keeps search edits from hiding the error.
                showReloadMessageView();
                singleActionAlertDialog(title,message,getString(R.string.dialog_button_ok));
            }
        });
    }

    private void showReloadMessageView() {
        mShowingReloadMessage = true;
        mLanguageMessageView.setVisibility(View.VISIBLE);
        mLanguageMessageViewMessage.setText(getString(R.string.message_unable__load_interpreters));
        mReloadLanguagesButton.setVisibility(View.VISIBLE);
    }

    private void hideReloadMessageView() {
        mShowingReloadMessage = false;
        mLanguageMessageView.setVisibility(View.GONE);
        // The button is only made invisible, while the message container is removed from layout
        // with GONE.
        mReloadLanguagesButton.setVisibility(View.INVISIBLE);
    }

    private void validateFilterResultsAndProceed() {
        // Does nothing while loading or while the error is shown. Otherwise it rebuilds the
        // adapter from the filtered languages; for an empty result, the message depends on whether
        // a search term is typed (no search match) or not (empty category).
        if (!mLoadingLanguages && !mShowingReloadMessage /* Dont fight with errors */) {
            if (mLanguageList != null) {
                ArrayList<DILanguage> languages = mLanguageManager.filteredLanguages();
                if (languages.size() == 0) {
                    mLanguageMessageView.setVisibility(View.VISIBLE);
                    if (mSearchTerm.getText().length() != 0) {
                        mLanguageMessageViewMessage.setText(getString(R.string.message_no_languages_search));
                    } else {
                        mLanguageMessageViewMessage.setText(getString(R.string.message_no_languages_category));
                    }
                } else {
                    mLanguageMessageView.setVisibility(View.GONE);
                }
                // A new adapter is created each time with the current row mode, so it matches the
                // item click mapping above.
                LanguageAdapter adapter = new LanguageAdapter(getContext(), languages, twoLanguagesPerRow());
                mLanguageList.setAdapter(adapter);
            }
        }
    }

    /**
     * True only when RECORD_AUDIO is currently granted.
     */
    private boolean checkPermissionForMicrophone() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        } else {
            return false;
        }
    }

    private void requestPermissionForMicrophone(){
        // When the rationale should be shown, an alert explains the permission and it is asked
        // for again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            // If the user previously denied the permission show an alert stating that this permission is required.
            String title = getString(R.string.title_microphone_required);
            String message = getString(R.string.message_microphone_required);
            singleActionAlertDialog(title, message, getString(R.string.dialog_button_ok));
        }
        // The request is sent in both cases, right after the rationale alert when one is due.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, MIC_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MIC_PERMISSION_REQUEST_CODE: {
                // An empty permissions array is treated as a cancelled request and does nothing;
                // otherwise only the first grant result is checked.
                if (permissions.length > 0) {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        String title = getString(R.string.title_microphone_required);
                        String message = getString(R.string.message_microphone_required);
                        singleActionAlertDialog(title,message,getString(R.string.dialog_button_ok));
                    } else {
                        startCall();
                    }
                }
                return;
            }
        }
    }

    private Boolean twoLanguagesPerRow() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts pixels to dp; for example, 1080 px at density 2.625 is about 411 dp, below 600,
        // so one language per row.
        float densityIndependentWidth = displayMetrics.widthPixels / displayMetrics.density;
        return densityIndependentWidth >= MIN_DISPLAY_WIDTH_FOR_TWO_LANGUAGES_WITHOUT_VIDEO;
    }

    /**
     * Returns the selection to the caller through RESULT_CODE_DASHBOARD_CALL with "call_type" and
     * "language" extras; both branches set the same extras. finish then ends the activity.
     */
    private void startCall() {
        Intent dashboardIntent = new Intent();
        if (mSelectedCallType == DICallType.VOICE) {
            dashboardIntent.putExtra("call_type", mSelectedCallType);
            dashboardIntent.putExtra("language", mSelectedLanguage);
            getActivity().setResult(MainActivity.RESULT_CODE_DASHBOARD_CALL, dashboardIntent);
        }
        else {
            dashboardIntent.putExtra("call_type", mSelectedCallType);
            dashboardIntent.putExtra("language", mSelectedLanguage);
            getActivity().setResult(MainActivity.RESULT_CODE_DASHBOARD_CALL, dashboardIntent);
        }
        getActivity().finish();
    }


    /**
     * The successful call count is increased each time this runs while the flag is set, which
     * happens on every successful fetch, including manual reloads. The dialog appears when the new
     * count is a multiple of 3 and fewer than 3 prompts have been shown. For example, a count
     * going from 2 to 3 with 0 prompts shows the dialog and stores 1 prompt.
     */
    private void showReviewDialogIfAppropriate() {
        if (mComeFromSuccessfulCall) {
            int successCallCount = DIUser.get().getSuccessfulCallCount();
            int alreadyAskedForRatingCount = DIUser.get().getAskedForRatingTimes();

            DIUser.get().setSuccessfulCallCount(getContext(), ++successCallCount);
            if (alreadyAskedForRatingCount < 3) {
                if (successCallCount % 3 == 0) {
                    RatingDialog ratingDialog = new RatingDialog.Builder(getContext())
                            .title("Please rate Voxa Connect!")
                            .titleTextColor(R.color.black)
                            .positiveButtonText("Not Now")
                            .negativeButtonText("Never")
                            .positiveButtonTextColor(R.color.diOrange)
                            .negativeButtonTextColor(R.color.diBlack)
                            .ratingBarColor(R.color.diOrange)
                            .playstoreUrl("https://play.google.com/store/apps/details?id=com.garrefen.interpret")
                            .build();
                    ratingDialog.show();
                    // The prompt count is stored as soon as the dialog is shown, whatever the user
                    // then chooses.
                    ++alreadyAskedForRatingCount;
                    DIUser.get().setAskedForRatingTimes(getContext(), alreadyAskedForRatingCount);
                }
            }
        }
    }

}
