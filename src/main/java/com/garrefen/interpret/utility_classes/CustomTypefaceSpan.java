package com.garrefen.interpret.utility_classes;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that draws its text with a given Typeface (e.g. a font resource loaded with
 * ResourcesCompat.getFont).
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface mTypeface;

    public CustomTypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint);
    }

    /**
     * Measuring must use the same typeface as drawing, or the measured width would not match the
     * drawn glyphs.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint);
    }

    private void applyTypeface(Paint paint) {
        // With a null typeface the span changes nothing and the text keeps the paint's own
        // typeface.
        if (mTypeface == null) {
            return;
        }
        paint.setTypeface(mTypeface);
    }
}
