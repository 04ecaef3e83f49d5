// Stand-in for Android Simple Tooltip (io.github.douglasjunior.androidSimpleTooltip), which is not
// served here: a PopupWindow holding a coloured TextView and a small arrow, shown above (Gravity.TOP)
// or below its anchor view, optionally faded in.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private final Builder builder;
    private final PopupWindow popup;
    private final View content;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);

        TextView text = new TextView(context);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        text.setBackgroundColor(builder.backgroundColor);
        text.setGravity(Gravity.CENTER);
        text.setPadding(pad, pad, pad, pad);
        View arrow = new ArrowView(context, builder.arrowColor, builder.gravity == Gravity.TOP);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(2 * pad, pad);
        if (builder.gravity == Gravity.TOP) {
            layout.addView(text, textParams);
            layout.addView(arrow, arrowParams);
        } else {
            layout.addView(arrow, arrowParams);
            layout.addView(text, textParams);
        }
        content = layout;
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                builder.height > 0 ? builder.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
    }

    public void show() {
        View anchor = builder.anchorView;
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = builder.height > 0 ? builder.height : content.getMeasuredHeight();
        int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        // Any gravity other than Gravity.TOP puts the tooltip below the anchor; the real library
        // can also place it at the start, end or centre of the anchor.
        int y = builder.gravity == Gravity.TOP ? -(anchor.getHeight() + height) : 0;
        // Here animated means a single fade-in; in the real library it makes the tooltip move back
        // and forth along its gravity until it is dismissed.
        if (builder.animated) {
            content.setAlpha(0f);
            content.animate().alpha(1f).setDuration(builder.animationDuration);
        }
        popup.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        if (popup.isShowing()) popup.dismiss();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        private int height;
        private long animationDuration = 300;
        private int arrowColor = Color.BLACK;
        private int backgroundColor = Color.BLACK;
        private int textColor = Color.WHITE;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** Height of the tooltip in pixels. */
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder animationDuration(long animationDuration) {
            this.animationDuration = animationDuration;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public SimpleTooltip build() {
            if (anchorView == null) throw new IllegalArgumentException("Anchor view not specified.");
            return new SimpleTooltip(this);
        }
    }

    /** A triangle pointing down (at an anchor below) or up (at an anchor above). */
    private static class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final boolean pointsDown;

        ArrowView(Context context, int color, boolean pointsDown) {
            super(context);
            paint.setColor(color);
            this.pointsDown = pointsDown;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth(), h = getHeight();
            Path path = new Path();
            if (pointsDown) {
                path.moveTo(0, 0);
                path.lineTo(w, 0);
                path.lineTo(w / 2f, h);
            } else {
                path.moveTo(0, h);
                path.lineTo(w, h);
                path.lineTo(w / 2f, 0);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
