// Stand-in for android-simple-tooltip's SimpleTooltip: a PopupWindow below its anchor view, holding
// an arrow pointing up at the anchor over a TextView with the text, in the colours given. A touch
// outside dismisses it.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final View anchor;
    private final PopupWindow popup;
    private final int width;

    private SimpleTooltip(Builder builder) {
        anchor = builder.anchorView;
        Context context = builder.context;
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);

        TextView text = new TextView(context);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        text.setBackgroundColor(builder.backgroundColor);
        text.setPadding(padding, padding, padding, padding);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(new ArrowView(context, builder.arrowColor), 2 * padding, padding);
        content.addView(text);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        width = content.getMeasuredWidth();

        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(builder.animated ? android.R.style.Animation_Toast : 0);
    }

    /** Shows the tooltip centred below the anchor, once the anchor is laid out. */
    public void show() {
        anchor.post(() -> popup.showAsDropDown(anchor, (anchor.getWidth() - width) / 2, 0));
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private CharSequence text;
        private boolean animated;
        private int backgroundColor;
        private int textColor;
        private int arrowColor;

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

        /** Only Gravity.BOTTOM, below the anchor, is supported. */
        public Builder gravity(int gravity) {
            if (gravity != Gravity.BOTTOM) {
                throw new IllegalArgumentException("Stand-in supports only Gravity.BOTTOM");
            }
            return this;
        }

        /** When true, the tooltip fades in and out. */
        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /** The stand-in never dims the screen behind the tooltip, which is what true asks for. */
        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder arrowColor(int color) {
            this.arrowColor = color;
            return this;
        }

        /**
         * Unlike the library's build, which throws IllegalArgumentException when no anchor view is
         * set and fills in its own default colours for those left unset, this stub checks nothing
         * and leaves unset colours at 0, which is fully transparent.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }

    /** A triangle pointing up, filling the view. */
    private static class ArrowView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.moveTo(getWidth() / 2f, 0);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
