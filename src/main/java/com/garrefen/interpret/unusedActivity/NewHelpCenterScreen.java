/*
 * Shows the help center. It sets the title and turns two fixed character ranges of the contact
 * text into blue, non-underlined clickable spans. It also links the account row to
 * NewAccountFAQScreen and the billing row to NewBuyCredits.
 */
package com.garrefen.interpret.unusedActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;

public class NewHelpCenterScreen extends DIActivity {

    private TextView tvTitle,  tvHelpContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center_screen);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.title_help_center));

        tvHelpContact = (TextView) findViewById(R.id.tvHelpContact);

        // The colour is resolved once and reused for both foreground colour spans below.
        int colorBlue = getResources().getColor(R.color.diBlueDark);
        String helpString = tvHelpContact.getText().toString();

        Spannable spanHelp = new SpannableString(helpString);


        // Overrides updateDrawState to remove the underline the base class draws, while keeping
        // the rest of the default link styling.
        ClickableSpan clickableSpanCall = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);

            }

            @Override
            public void onClick(View view) {
            }
        };
        ClickableSpan clickableSpanEmail = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
            }
        };

        // Fixed character ranges of the help text: the call part and the mail part up to the end
        spanHelp.setSpan(clickableSpanCall, 29, 44, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The offsets assume the help text is at least 64 characters long; shorter text makes the
        // start exceed the end, and setSpan throws. The second range ends at the text's length, so
        // it follows whatever the mail part contains.
        spanHelp.setSpan(clickableSpanEmail, 64, helpString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The blue on both ranges comes from these foreground spans, which cover the same offsets
        // as the clickable spans.
        spanHelp.setSpan(new ForegroundColorSpan(colorBlue), 29, 44, 0);
        spanHelp.setSpan(new ForegroundColorSpan(colorBlue), 64, helpString.length(), 0);

        tvHelpContact.setText(spanHelp);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the spans
        // would be drawn but never clicked.
        tvHelpContact.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the selection colour that would otherwise be drawn over a
        // span while it is pressed.
        tvHelpContact.setHighlightColor(Color.TRANSPARENT);

        ((TextView) findViewById(R.id.tvAccount)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewHelpCenterScreen.this, NewAccountFAQScreen.class));
            }
        });

        ((TextView) findViewById(R.id.tvBilling)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewHelpCenterScreen.this, NewBuyCredits.class));
            }
        });
    }
}
