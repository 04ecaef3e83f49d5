package com.garrefen.interpret.unusedActivity;

import android.os.Bundle;
import android.widget.ListView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.NewFaqAdapter;
import com.garrefen.interpret.data_classes.DIFaqItem;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DIFaqType;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.ArrayList;

/**
 * Account FAQ from the app's own FAQ texts: a list of questions, each opening its answer below it
 * when tapped and closing it on a second tap. The last four are for non-enterprise users only.
 */
public class NewAccountFAQScreen extends DIActivity {
    /** Question and answer string pairs, in display order. */
    private static final int[][] FAQS = {
            {R.string.title_faq_1, R.string.content_faq_1},
            {R.string.title_faq_2, R.string.content_faq_2},
            {R.string.title_faq_3, R.string.content_faq_3},
            {R.string.title_faq_11, R.string.content_faq_11},
            {R.string.title_faq_5, R.string.content_faq_5},
            {R.string.title_faq_6, R.string.content_faq_6},
            {R.string.title_faq_7, R.string.content_faq_7},
            {R.string.title_faq_10, R.string.content_faq_10},
            {R.string.title_faq_4, R.string.content_faq_4},
            {R.string.title_faq_8, R.string.content_faq_8},
            {R.string.title_faq_9, R.string.content_faq_9},
    };
    private static final int FAQS_FOR_ALL_USERS = 7;

    private final ArrayList<DIFaqItem> mCurrentItems = new ArrayList<>();
    private final ArrayList<DIFaqItem> mAnswers = new ArrayList<>();
    private ListView mFaqList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_account_faq);
        initToolbar(getString(R.string.title_account_faq));

        int count = DIUser.get().getType() ? FAQS_FOR_ALL_USERS : FAQS.length;
        for (int i = 0; i < count; i++) {
            mCurrentItems.add(new DIFaqItem(DIFaqType.TITLE, getString(FAQS[i][0]), false));
            mAnswers.add(new DIFaqItem(DIFaqType.CONTENT, getString(FAQS[i][1]), false));
        }

        mFaqList = findViewById(R.id.lvFaq);
        mFaqList.setAdapter(new NewFaqAdapter(this, mCurrentItems));
        mFaqList.setOnItemClickListener((parent, view, position, id) -> {
            DIFaqItem item = mCurrentItems.get(position);
            if (item.faqType != DIFaqType.TITLE) {
                return;
            }
            if (item.isMaximised) {
                mCurrentItems.remove(position + 1);
            } else {
                mCurrentItems.add(position + 1, mAnswers.get(questionIndex(position)));
            }
            item.isMaximised = !item.isMaximised;
            mFaqList.setAdapter(new NewFaqAdapter(this, mCurrentItems));
            mFaqList.setSelection(position);
        });
    }

    /** Index of the question at position: each open question above it adds one answer row. */
    private int questionIndex(int position) {
        int openAbove = 0;
        for (int i = 0; i < position; i++) {
            if (mCurrentItems.get(i).isMaximised) {
                openAbove++;
            }
        }
        return position - openAbove;
    }
}
