/*
 * Shows a full-screen dialog that fetches languages through a DILanguageManager, lets the user
 * narrow them with a search field, and hands the tapped language to a Callback before closing. A
 * fetch starts when the view is created and again from the reload button. A successful result
 * rebuilds the list; a failure shows a reload message and an alert. The loading, reload-message
 * and destroyed flags are shared by the fetch callback and the filter path, so the list is rebuilt
 * only after a successful fetch has finished. Each rebuild also stores the filtered language names
 * on the current user.
 */
package com.garrefen.interpret.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.CallLanguageAdapter;
import com.garrefen.interpret.data_classes.DILanguage;
import com.garrefen.interpret.data_classes.DILanguageManager;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DILanguageFilter;
import com.garrefen.interpret.data_types.DIWebserviceResponseType;
import com.garrefen.interpret.http_client.LanguageFilter;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.garrefen.interpret.inherited_classes.DIDialogBaseFragment;

import java.util.ArrayList;

public class FullscreenLanguageDialog extends DIDialogBaseFragment {

    /**
     * newInstance writes these argument keys and onCreate reads them back.
     */
    public static final String PARAM_LANGUAGE_LIST = "language_list";
    public static final String PARAM_TWO_LANG_PER_ROW = "two_Languages_Per_Row";
    public static final String PARAM_LANGUAGE_TITLE = "title";
    private String Title;
    private boolean twoLanguagesPerRow;
    private ArrayList<DILanguage> availableLanguages;

    private LinearLayout mNoInternetWarning;
    private LinearLayout mLanguageMessageView;
    private TextView mLanguageMessageViewMessage;
    private ListView mLanguageList;
    private EditText mSearchTerm;
    private Button mClearSearchTermButton;
    private Button mReloadLanguagesButton;

    /**
     * setCallback must set this before any row is tapped, because the item click handler calls it
     * without a null check.
     */
    private Callback callback;
    private DILanguageManager mLanguageManager = new DILanguageManager();
    /**
     * Set to true from the start of a fetch until its callback runs; while it is true, filter
     * results are not applied.
     */
    private Boolean mLoadingLanguages = false;
    /**
     * Set to true while the reload message is shown after a failed fetch, which blocks list
     * rebuilds until the next fetch.
     */
    private Boolean mShowingReloadMessage = false;
    /**
     * Set only in onDestroy, so a fetch response that arrives later is dropped.
     */
    private Boolean mInvalidateLoad = false;

    public FullscreenLanguageDialog() {

    }

    /**
     * The values go into a Bundle so the framework restores them if the fragment is recreated;
     * param1 is stored as a Serializable.
     */
    public static FullscreenLanguageDialog newInstance(ArrayList<DILanguage> param1, Boolean param2, String param3) {
        FullscreenLanguageDialog fragment = new FullscreenLanguageDialog();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_LANGUAGE_LIST, param1);
        args.putBoolean(PARAM_TWO_LANG_PER_ROW, param2);
        args.putString(PARAM_LANGUAGE_TITLE, param3);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These values are read only when arguments exist; without them the list stays null,
            // the per-row flag false and the title null.
            availableLanguages = (ArrayList<DILanguage>) getArguments().getSerializable(PARAM_LANGUAGE_LIST);
            twoLanguagesPerRow = getArguments().getBoolean(PARAM_TWO_LANG_PER_ROW);
            Title = getArguments().getString(PARAM_LANGUAGE_TITLE);
       }
        // setStyle must be called before the dialog is created, which is why it is in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialogTheme);
    }


    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.language_list_search, container, false);
        ((DIActivity) getActivity()).ParseCountryFlagListFromAssets();
        initComponents(view);
        // The fetch starts only after initComponents, because initLanguages uses the message view,
        // reload button and list that it binds.
        initLanguages();
        return view;
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);
        mLanguageList = (ListView) view.findViewById(R.id.lvLanguageList);

        ((TextView)view.findViewById(R.id.tvTitle)).setText(""+ Title);
        ((ImageView)view.findViewById(R.id.imBack)).setOnClickListener(v -> {
            dismiss();
        });

        initSearchBar(view);
        initLanguageList(view);

        mLanguageMessageView = (LinearLayout) view.findViewById(R.id.llLanguageMessageView);
        mLanguageMessageViewMessage = (TextView) view.findViewById(R.id.tvLanguageMessageViewMessage);

        mReloadLanguagesButton = (Button) view.findViewById(R.id.buttonReloadInterpreters);
        // Reload hides the keyboard and repeats the first-load fetch, which clears the reload
        // message so results can be applied again.
        mReloadLanguagesButton.setOnClickListener(view1 -> {
            dismissKeyboard();
            initLanguages();
        });
    }

        private void initSearchBar(View view) {
        mSearchTerm = (EditText) view.findViewById(R.id.etSearchTerm);
        // The keyboard's Done action only clears focus and hides the keyboard, and returns true to
        // consume the action; other actions fall through.
        mSearchTerm.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mSearchTerm.clearFocus();
                dismissKeyboard();
                return true;
            }
            return false;
        });
        mSearchTerm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit reapplies the filter at once; the clear button shows only while the
                // field has text, so deleting the last character hides it.
                filterLanguagesUsingSearchTerm(editable.toString());
                if (editable.length() == 0) {
                    mClearSearchTermButton.setVisibility(View.INVISIBLE);
                } else {
                    mClearSearchTermButton.setVisibility(View.VISIBLE);
                }
            }
        });

        mClearSearchTermButton = (Button) view.findViewById(R.id.buttonClearSearchText);
        mClearSearchTermButton.setVisibility(View.INVISIBLE);
        mClearSearchTermButton.setOnClickListener(view1 -> {
            // Setting empty text triggers afterTextChanged, which removes the filter and hides
            // this button.
            mSearchTerm.setText("");
        });
    }

    /**
     * Stores the term in the manager and then rebuilds; the rebuild does nothing while a fetch
     * runs or the reload message is shown.
     */
    private void filterLanguagesUsingSearchTerm(String searchTerm) {
        mLanguageManager.setTextFilter(searchTerm);
        validateFilterResultsAndProceed();
    }

    @SuppressLint("DefaultLocale")
    private void initLanguageList(View view) {

        mLanguageList = (ListView) view.findViewById(R.id.lvLanguageList);
        mLanguageList.setOnItemClickListener((adapterView, view1, i, l) -> {
            // Position i indexes filteredLanguages(), the same list the current adapter was built
            // from; the language and its video and voice flags go to the callback before the
            // dialog closes.
            callback.onActionClick(mLanguageManager.filteredLanguages().get(i),
                    mLanguageManager.filteredLanguages().get(i).videoAvailable,
                    mLanguageManager.filteredLanguages().get(i).voiceAvailable);
            dismiss();
        });
    }

    /**
     * Resets the category filter to ALL, hides any earlier reload message and shows a spinner
     * before fetching. The response callback clears the loading flag and hides the spinner for
     * every result type.
     */
    private void initLanguages() {
        mLoadingLanguages = true;
        mLanguageManager.setCategoryFilter(DILanguageFilter.ALL);
        hideReloadMessageView();
        showActivityIndicator("Fetching languages...");
        mLanguageManager.fetchLanguageData(type -> {
            mLoadingLanguages = false;
            hideActivityIndicator();
            // After destruction the result is dropped, so no view or string resource is used once
            // the fragment is gone.
            if (mInvalidateLoad) {
                return;
            }
            if (type == DIWebserviceResponseType.SUCCESS) {
                validateFilterResultsAndProceed();
            } else {
                String title = null;
                String message = null;
                // Each failure type picks a title and message. Connection and invalid-response
                // failures share the connection error title, and any other non-success type falls
                // to the default pair.
                switch (type) {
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
                }
                // The reload message is shown before the alert, and its flag stops search edits
                // from rebuilding the list until a new fetch starts.
                showReloadMessageView();
                singleActionAlertDialog(title, message, getString(R.string.dialog_button_ok));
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
        mReloadLanguagesButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns early while a fetch runs, while the reload message is shown, or before the list is
     * bound. Otherwise it takes the filtered list and shows a message if it is empty: the search
     * message when the field has text, the category message if not. It then rebuilds the adapter
     * and saves the result. For example, a term that matches nothing leaves an empty adapter with
     * the no-search-results message.
     */
    private void validateFilterResultsAndProceed() {
        if (mLoadingLanguages || mShowingReloadMessage || mLanguageList == null) {
            return;
        }
        availableLanguages = mLanguageManager.filteredLanguages();
        if (availableLanguages.size() == 0) {
            mLanguageMessageView.setVisibility(View.VISIBLE);
            if (mSearchTerm.getText().length() != 0) {
                mLanguageMessageViewMessage.setText(getString(R.string.message_no_languages_search));
            } else {
                mLanguageMessageViewMessage.setText(getString(R.string.message_no_languages_category));
            }
        } else {
            mLanguageMessageView.setVisibility(View.GONE);
        }
        CallLanguageAdapter languageAdapter = new CallLanguageAdapter(getContext(), availableLanguages);
        mLanguageList.setAdapter(languageAdapter);
        saveLanguages();
    }

    /**
     * Wraps the filtered language names in a LanguageFilter and stores it on the DIUser singleton.
     * Every rebuild, including each search keystroke, overwrites the saved filter.
     */
    private void saveLanguages() {
        LanguageFilter languageFilter = new LanguageFilter(mLanguageManager.filteredLanguagesName());
        DIUser.get().setFilterLanguage(getActivity(), languageFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mInvalidateLoad = true;
    }

    /**
     * The caller implements this to receive the tapped language with its video and voice
     * availability.
     */
    public interface Callback {
        void onActionClick(DILanguage language, Boolean videoAvailable, Boolean voiceAvailable);
    }
}
