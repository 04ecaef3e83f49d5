// Stand-in for the rating dialog of com.codemybrainsout.ratingdialog: no served version both compiles
// the app's calls and runs beside AndroidX. An AppCompat AlertDialog with a title and a RatingBar: a
// rating of THRESHOLD stars or more opens the store page, any rating closes the dialog and it is not
// shown again; the positive button just closes it, the negative one closes it for good. Colours are
// colour resource ids.
package com.codemybrainsout.ratingdialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class RatingDialog {
    private static final String PREFS = "RatingDialog";
    private static final String KEY_SHOW_NEVER = "show_never";
    private static final float THRESHOLD = 3f;

    private final Builder builder;
    private AlertDialog dialog;

    private RatingDialog(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Context context = builder.context;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_SHOW_NEVER, false)) return;

        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(pad, pad, pad, 0);
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        if (builder.titleTextColor != 0) title.setTextColor(ContextCompat.getColor(context, builder.titleTextColor));
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        if (builder.ratingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarColor)));
        }
        layout.addView(title);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(builder.positiveButtonText, (d, which) -> d.dismiss())
                .setNegativeButton(builder.negativeButtonText, (d, which) -> {
                    showNever(prefs);
                    d.dismiss();
                })
                .create();
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (!fromUser) return;
            showNever(prefs);
            // Below THRESHOLD the library opens a feedback form; this stub only closes the dialog,
            // which showNever has already barred for good.
            if (rating >= THRESHOLD) openStore(context);
            dialog.dismiss();
        });
        dialog.show();
        colour(dialog.getButton(AlertDialog.BUTTON_POSITIVE), builder.positiveButtonTextColor);
        colour(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), builder.negativeButtonTextColor);
    }

    private void colour(Button button, int colorRes) {
        if (button != null && colorRes != 0) button.setTextColor(ContextCompat.getColor(builder.context, colorRes));
    }

    private static void showNever(SharedPreferences prefs) {
        prefs.edit().putBoolean(KEY_SHOW_NEVER, true).apply();
    }

    private void openStore(Context context) {
        // With no URL set, this stub opens nothing, whereas the library falls back to the app's
        // own store page.
        if (builder.playstoreUrl == null) return;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playstoreUrl)));
        } catch (ActivityNotFoundException ignored) {
            // no browser or store app: nothing to open
        }
    }

    /**
     * This Builder has no setter for the threshold, so it stays fixed at three stars, whereas the
     * library lets the caller choose it.
     */
    public static class Builder {
        private final Context context;
        private String title = "How was your experience with us?";
        private String positiveButtonText = "Maybe Later";
        private String negativeButtonText = "Never";
        private int titleTextColor;
        private int positiveButtonTextColor;
        private int negativeButtonTextColor;
        private int ratingBarColor;
        private String playstoreUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int colorRes) {
            this.titleTextColor = colorRes;
            return this;
        }

        public Builder positiveButtonText(String text) {
            this.positiveButtonText = text;
            return this;
        }

        public Builder negativeButtonText(String text) {
            this.negativeButtonText = text;
            return this;
        }

        public Builder positiveButtonTextColor(int colorRes) {
            this.positiveButtonTextColor = colorRes;
            return this;
        }

        public Builder negativeButtonTextColor(int colorRes) {
            this.negativeButtonTextColor = colorRes;
            return this;
        }

        public Builder ratingBarColor(int colorRes) {
            this.ratingBarColor = colorRes;
            return this;
        }

        public Builder playstoreUrl(String playstoreUrl) {
            this.playstoreUrl = playstoreUrl;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
