/*
 * A TextView that, in each constructor after the superclass setup, passes itself, the context and
 * any XML attributes to CustomFontUtil.applyCustomFont; the code-only constructor passes null
 * attributes.
 */
package tallevex.besi.Global;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {


    public CustomTextView(Context context) {
        super(context);
        CustomFontUtil.applyCustomFont(this, context,null);
    }

    public CustomTextView(Context context,AttributeSet attrs) {
        super(context,attrs);
        CustomFontUtil.applyCustomFont(this, context,attrs);
    }

    public CustomTextView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        CustomFontUtil.applyCustomFont(this, context,attrs);
    }

    /**
     * Creates a typeface from the given asset path and sets it on this view.
     */
    private void setFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"font/roboto.xml");
        setTypeface(typeface);
    }
}
