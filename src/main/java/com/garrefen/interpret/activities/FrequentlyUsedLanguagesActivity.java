/*
 * Shows the frequently used languages screen as a full activity. It inflates the layout used by
 * the fragment and leaves widget setup to the inherited initComponents. The fields hold the
 * language list, search box, clear and reload buttons, and message panel. They also hold a list
 * adapter, a language manager created along with the activity, and a listener of the fragment's
 * interaction type.
 */
package com.garrefen.interpret.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.FrequentlyUsedLanguagesAdapter;
import com.garrefen.interpret.data_classes.DIFrequentlyUsedLanguagesManager;
import com.garrefen.interpret.fragments.FrequentlyUsedLanguagesFragment;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.ArrayList;

public class FrequentlyUsedLanguagesActivity extends DIActivity {

    private static final String ARG_SELECTED_LANGUAGES = "selected_language";

    // UI references.
    private TextView mToolbarDoneButton;

    // language list
    private ListView mLanguageList;
    private EditText mSearchTerm;
    private Button mClearSearchTermButton;
    private LinearLayout mLanguageMessageView;
    private TextView mLanguageMessageViewMessage;
    private Button mReloadLanguagesButton;

    // our UI backing data and other housekeeping variables
    private FrequentlyUsedLanguagesAdapter mListAdapter;
    private DIFrequentlyUsedLanguagesManager mLanguageManager = new DIFrequentlyUsedLanguagesManager();
    private FrequentlyUsedLanguagesFragment.OnFrequentUsedLanguagesInteractionListener mListener;
    private Boolean mLoadingLanguages = false;
    /**
     * The three flags are set in a chain when the object is built, so all start as false. After
     * that each field is reassigned on its own.
     */
    private Boolean mShowingReloadMessage = mLoadingLanguages;
    private Boolean mInvalidateLoad = mShowingReloadMessage;
    private ArrayList<String> mSelectedLanagueNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's layout is used here, so every id that initComponents looks up must exist
        // in that layout. This class does not override initComponents, so DIActivity's version is
        // the one that runs.
        setContentView(R.layout.fragment_frequently_used_languages);

        // hook our UI elements
        initComponents();
    }

}
