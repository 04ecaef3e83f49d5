/*
 * Displays a policy document from the app's assets as HTML in a scrolling text view. onCreate sets
 * mInfoType, then getInfoString picks the asset file for that type and reads it whole into a
 * string, which Html.fromHtml parses.
 */
package com.garrefen.interpret.unusedActivity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class represent the prolicies screen like terms of services ans privacy policies.
 */
public class NewTermConditions extends DIActivity {

    public static final String PARAM_INFORMATION_TYPE = "information_type";
    public static final String PARAM_SINGLE_VIEW_MODE = "single_view_mode";

    public static final String INFO_TYPE_TERMS_OF_SERVICE = "terms_of_service";
    public static final String INFO_TYPE_PRIVACY_POLICY = "privacy_policy";

    /**
     * Must be set before getInfoString runs, because it is compared with equals there.
     */
    private String mInfoType;

    private TextView tvTitle, tvMainContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_condition);

        tvTitle = findViewById(R.id.tvTitle);
        tvMainContent = findViewById(R.id.tvMainContent);
        // set text in textView
        mInfoType = INFO_TYPE_TERMS_OF_SERVICE;
        tvTitle.setText(getString(R.string.title_terms_of_services));
        tvMainContent.setText(Html.fromHtml(getInfoString()));
        // Lets the text view scroll its own content when the document is longer than the view.
        tvMainContent.setMovementMethod(new ScrollingMovementMethod());
    }

    private String getInfoString() {
        AssetManager assetsManager = getAssets();
        String fileName;
        String infoString = "";

        // Any type other than the privacy-policy value, including the terms value set in onCreate,
        // selects the terms file.
        if (mInfoType.equals(INFO_TYPE_PRIVACY_POLICY)) {
            fileName = "PrivacyPolicy.html";
        } else {
            fileName = "TermsOfService.html";
        }

        try {
            InputStream terms = assetsManager.open(fileName);
            // available() gives the buffer size used for the single read below.
            int size = terms.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            terms.read(buffer);
            terms.close();

            // Convert the buffer into a string.
            infoString = new String(buffer);
        } catch (IOException e) {
            // On an IOException the stack trace is printed and the empty initial string is
            // returned, so the view shows no text.
            e.printStackTrace();
        }

        return infoString;
    }
}
