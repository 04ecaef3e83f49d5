/*
 * Lists the languages fetched by DIFrequentlyUsedLanguagesManager. The user toggles selections and
 * filters the list with a search term, and the Done button hands the manager's selected names to
 * the host. onCreate reads the preselected names from the arguments, and onCreateView builds the
 * views before initLanguages starts the fetch. A successful fetch applies the preselection and
 * rebuilds the list through validateFilterResultsAndProceed; a failed one shows a reload panel and
 * an alert dialog. Three flags, for loading, reload message shown and detached, decide when search
 * input or a late callback may touch the list.
 */
package com.garrefen.interpret.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.FrequentlyUsedLanguagesAdapter;
import com.garrefen.interpret.data_classes.DIFrequentlyUsedLanguage;
import com.garrefen.interpret.data_classes.DIFrequentlyUsedLanguagesManager;
import com.garrefen.interpret.data_types.DIWebserviceResponseType;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.garrefen.interpret.inherited_classes.DIFragment;

import java.util.ArrayList;

/**
 * Fragment that displays the frequently used language list screen.
 *
 * Use the {@link FrequentlyUsedLanguagesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FrequentlyUsedLanguagesFragment extends DIFragment
{
    // 1. Components

    private TextView mToolbarDoneButton;

    /**
     * Every text change refilters the manager and, when allowed, rebuilds the list.
     */
    private EditText mSearchTerm;
    private Button mClearSearchTermButton;

    /**
     * Its adapter is replaced each time validateFilterResultsAndProceed builds the list.
     */
    private ListView mLanguageList;
    /**
     * This panel shows both the reload-after-failure message and the no-results message, and only
     * one of the two is visible at a time.
     */
    private LinearLayout mLanguageMessageView;
    private TextView mLanguageMessageViewMessage;
    private Button mReloadLanguagesButton;

    /**
     * Rebuilt from the filtered list on each refresh; item clicks call notifyDataSetChanged on the
     * current instance to redraw check marks.
     */
    private FrequentlyUsedLanguagesAdapter mListAdapter;

    // 2. Data Source(s)

    private DIFrequentlyUsedLanguagesManager mLanguageManager =
            new DIFrequentlyUsedLanguagesManager();
    /**
     * True from the start of initLanguages until the fetch callback runs. While it is true, search
     * changes update the manager's filter but do not rebuild the list.
     */
    private Boolean mLoadingLanguages;
    /**
     * While the reload panel is up, filtering does not rebuild the list, so the panel is not
     * replaced by a no-results message.
     */
    private Boolean mShowingReloadMessage;
    /**
     * Set in onDetach and never cleared, so a fetch that completes after detach returns before
     * touching the views.
     */
    private Boolean mInvalidateLoad;
    /**
     * Starts empty, is replaced by the argument list in onCreate, and after each toggle becomes
     * the manager's current selection. It is applied to the manager on every successful load.
     */
    private ArrayList<String> mSelectedLanagueNames;

    // 3. Communication

    private OnFrequentUsedLanguagesInteractionListener mListener;
    private static final String ARG_SELECTED_LANGUAGES = "selected_language";

    // 4. Factory

    public static FrequentlyUsedLanguagesFragment newInstance(ArrayList<String> selectedLanguage)
    {
        FrequentlyUsedLanguagesFragment fragment = new FrequentlyUsedLanguagesFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_SELECTED_LANGUAGES, selectedLanguage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives the Boolean flags a value up front, because they are unboxed in conditions before any
     * load finishes.
     */
    public FrequentlyUsedLanguagesFragment() {
        mLoadingLanguages = false;
        mShowingReloadMessage = false;
        mInvalidateLoad = false;
        mSelectedLanagueNames = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSelectedLanagueNames = getArguments().getStringArrayList(ARG_SELECTED_LANGUAGES);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout and init components
        View view = inflater.
                inflate(R.layout.fragment_frequently_used_languages, container, false);

        // 1. Parse the flag images from assets
        ((DIActivity) getActivity()).ParseCountryFlagListFromAssets();

        // 2. Init the UI components
        initComponents(view);

        // 3. Init the language list by manager
        initLanguages();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFrequentUsedLanguagesInteractionListener) {
            mListener = (OnFrequentUsedLanguagesInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFrequentUsedLanguagesInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Lets an in-flight fetch callback know the fragment is gone.
        mInvalidateLoad = true;
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);

        // 1. Setup components, adapter and data source
        initToolbar(view);
        // The search bar is set up before the list, and it creates the clear button its own text
        // watcher shows and hides.
        initSearchBar(view);
        initLanguageList(view);

        // 2. Notice view for loading errors, and interactions
        mLanguageMessageView = view.findViewById(R.id.llLanguageMessageView);
        mLanguageMessageViewMessage = view.findViewById(R.id.tvLanguageMessageViewMessage);
        mReloadLanguagesButton = view.findViewById(R.id.buttonReloadInterpreters);
        // Reload runs the full load again, hiding the panel and showing the loading indicator.
        mReloadLanguagesButton.setOnClickListener(v -> {
            dismissKeyboard();
            initLanguages();
        });
    }

    private void initToolbar(View view) {
        // 1. Setup toolbar standard stuff
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if(toolbar != null) {
            TextView title = toolbar.findViewById(R.id.toolbar_title);
            title.setText(getString(R.string.title_select_languages));
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(v -> mListener.onToolbarBackButtonPressed());

            // 2. Setup special right-option button
            mToolbarDoneButton = toolbar.findViewById(R.id.toolbar_right_option);
            mToolbarDoneButton.setVisibility(View.VISIBLE);
            mToolbarDoneButton.setOnClickListener(v ->
                    mListener.onToolbarDoneButtonPressed(mLanguageManager.selectedLanguageNames()));
            updateToolbarDoneButton(mSelectedLanagueNames.size() >= 0);
        }
    }


    /**
     * The enabled state is always applied, but the text colour changes only while an activity is
     * attached, because the colour lookup needs a context.
     */
    private void updateToolbarDoneButton(Boolean enabled) {
        mToolbarDoneButton.setEnabled(enabled);
        if (getActivity() != null)
        {
            if (enabled) {
                mToolbarDoneButton.setTextColor(ContextCompat.getColor(getActivity(),
                        R.color.diBlack));
            } else {
                mToolbarDoneButton.setTextColor(ContextCompat.
                        getColor(getActivity(), R.color.diGrey0));
            }
        }
    }


    private void initSearchBar(View view) {

        // 1. Init search term edit text
        mSearchTerm = view.findViewById(R.id.etSearchTerm);
        // The Done key clears focus and hides the keyboard, and returns true to consume the
        // action. Any other action returns false and keeps the default handling.
        mSearchTerm.setOnEditorActionListener((v, actionId, event) ->
        {
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                mSearchTerm.clearFocus();
                dismissKeyboard();
                return true;
            }
            return false;
        });
        mSearchTerm.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: clearing the field runs this with an empty term, so the full list is
                // restored and the clear button is hidden.
                filterLanguagesUsingSearchTerm(s.toString());
                if (s.length() == 0) {
                    mClearSearchTermButton.setVisibility(View.INVISIBLE);
                } else {
                    mClearSearchTermButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // 2. Init search term clear button
        mClearSearchTermButton = view.findViewById(R.id.buttonClearSearchText);
        mClearSearchTermButton.setVisibility(View.INVISIBLE);
        // Setting the text to "" fires afterTextChanged, which does the refilter and hides this
        // button.
        mClearSearchTermButton.setOnClickListener(v -> mSearchTerm.setText(""));
    }

    @SuppressLint("DefaultLocale")
    private void initLanguageList(View view) {
        mLanguageList = view.findViewById(R.id.lvLanguageList);
        mLanguageList.setOnItemClickListener((parent, v, position, id) ->
        {
            // 1. Toggle language selection
            mLanguageManager.toggleLanguageSelection(position);

            // 2. Reload list to redraw check marks
            mListAdapter.notifyDataSetChanged();

            // 3. Update the done button
            mSelectedLanagueNames = mLanguageManager.selectedLanguageNames();
            updateToolbarDoneButton(mSelectedLanagueNames.size() >= 0);
        });
    }

    private void filterLanguagesUsingSearchTerm(String searchTerm) {
        // The filter is stored even while loading or showing the reload panel.
        // validateFilterResultsAndProceed then decides whether the list can be rebuilt.
        mLanguageManager.setTextFilter(searchTerm);
        validateFilterResultsAndProceed();
    }

    private void initLanguages() {

        // 1. Clear current filter, reset language manager, reset the reload message
        mLoadingLanguages = true;
        mLanguageManager.setTextFilter("");
        hideReloadMessageView();
        showFragmentIndicator(getActivity(), "Loading languages...");
        // 2. Load languages
        mLanguageManager.fetchLanguageData(responseType ->
        {
            // Cleared before the detach check, so the flag never stays set after a callback.
            mLoadingLanguages = false;

            // 3. Hide the loading indicator
            hideActivityIndicator();

            // 4. Proceed only if the fragment is still active
            if (mInvalidateLoad) {
                // After detach the result is dropped, and no dialog or list update is attempted.
                return;
            }

            // 5. Display language list
            if(responseType == DIWebserviceResponseType.SUCCESS) {
                // 5.1 Apply the initial selection
                mLanguageManager.setInitialSelectionFromLanguageNames(mSelectedLanagueNames);
                validateFilterResultsAndProceed();
            } else {
                // 5.2 Display appropriate errors for the failed load
                String dialogTitle;
                String dialogMessage;

                // Maps each failure type to a title and message. Any value not listed falls to the
                // default pair.
                switch(responseType)
                {
                    case FAILED_CONNECTION:
                        dialogTitle = getString(R.string.title_connection_error);
                        dialogMessage = getString(R.string.message_language_failed_connection);
                        break;
                    case FAILED_JSON:
                        dialogTitle = getString(R.string.title_language_error);
                        dialogMessage = getString(R.string.message_language_failed_json);
                        break;
                    case FAILED_INVALID_RESPONSE:
                        dialogTitle = getString(R.string.title_connection_error);
                        dialogMessage = getString(R.string.message_language_invalid_response);
                        break;
                    case FAILED_STATUS:
                        dialogTitle = getString(R.string.title_retrieval_error);
                        dialogMessage = getString(R.string.message_language_failed_status);
                        break;
                    default:
                        dialogTitle = getString(R.string.title_impossible_happened);
                        dialogMessage = getString(R.string.message_impossible_happened);
                }

                // Putting up the panel sets mShowingReloadMessage, which keeps later filtering
                // from rebuilding the list until a reload succeeds.
                showReloadMessageView();
                singleActionAlertDialog(dialogTitle,
                        dialogMessage, getString(R.string.dialog_button_ok));
            }
        });
    }

    private void showReloadMessageView() {
        // Filtering stays inactive while this flag is set.
        mShowingReloadMessage = true;
        mLanguageMessageView.setVisibility(View.VISIBLE);
        mLanguageMessageViewMessage.setText(getString(R.string.message_unable__load_interpreters));
        mReloadLanguagesButton.setVisibility(View.VISIBLE);
    }

    private void hideReloadMessageView() {
        // Clears the flag so filtering can rebuild the list after the next successful load.
        mShowingReloadMessage = false;
        mLanguageMessageView.setVisibility(View.GONE);
        mReloadLanguagesButton.setVisibility(View.INVISIBLE);
    }

    private void validateFilterResultsAndProceed() {

        // 1. If not loading display currently loaded languages
        if(getActivity() != null && !mLoadingLanguages && !mShowingReloadMessage && mLanguageList != null) {

            // 2. Get the filtered languages
            ArrayList<DIFrequentlyUsedLanguage> list = mLanguageManager.filteredLanguages();

            // 3. Display proper messages for empty results
            if (list.size() == 0) {
                mLanguageMessageView.setVisibility(View.VISIBLE);
                if(mSearchTerm.getText().length() != 0) {
                    mLanguageMessageViewMessage.setText(getString(R.string.message_no_result_found));
                } else {
                    mLanguageMessageViewMessage.setText(getString(R.string.message_no_result_found));
                }
            } else {
                mLanguageMessageView.setVisibility(View.GONE);
            }
            // A new adapter is created on every call and not updated in place, so the list always
            // shows exactly the manager's current filtered view.
            mListAdapter = new FrequentlyUsedLanguagesAdapter(getActivity(), list);
            mLanguageList.setAdapter(mListAdapter);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     */
    public interface OnFrequentUsedLanguagesInteractionListener {
        void onToolbarBackButtonPressed();
        /**
         * Receives the names selected in the manager when Done is tapped.
         */
        void onToolbarDoneButtonPressed(ArrayList<String> selectedLanguages);
    }
}
