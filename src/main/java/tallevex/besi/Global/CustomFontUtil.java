package tallevex.besi.Global;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import tallevex.besi.R;

/**
 * Picks a cached typeface for a TextView from its custom XML attributes.
 */
public class CustomFontUtil {

    // Android XML namespace, used to read the textStyle attribute
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public static void applyCustomFont(TextView customFontTextView, Context context, AttributeSet attributeSet) {
        TypedArray arr = context.obtainStyledAttributes(attributeSet, R.styleable.TextView);
        String fontName = arr.getString(R.styleable.TextView_fontName);
        final int style;

        // A fontStyle of 0 means it was not set, so android:textStyle is used instead, falling
        // back to Typeface.NORMAL, as it does for a view built in code with no attributes.
        int textStyle = arr.getInt(R.styleable.TextView_fontStyle, 0);
        if (textStyle == 0) {
            style = attributeSet == null ? Typeface.NORMAL : attributeSet.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
        }
        else
            style = textStyle;

        // Without a fontName the view gets the default typeface.
        Typeface customFont = selectTypeface(context, fontName == null ? "" : fontName, style);
        customFontTextView.setTypeface(customFont);

        // Recycled only after every value has been read; the TypedArray must not be used
        // afterwards.
        arr.recycle();
    }

    /**
     * Returns null when fontName matches neither configured font name.
     */
    private static Typeface selectTypeface(Context context, String fontName, int style) {
        if (fontName.contentEquals(context.getString(R.string.font_name_fontawesome))) {
            return FontCache.getTypeface("fontawesome.ttf", context);
        }
        else if (fontName.contentEquals(context.getString(R.string.font_name_source_sans_pro))) {
            // The standard Typeface constants map to Roboto files. Light is used for NORMAL and
            // any unmapped value.
            switch (style) {
                case Typeface.BOLD:
                    return FontCache.getTypeface("fonts/Roboto-Bold.ttf", context);

                case Typeface.ITALIC:
                    return FontCache.getTypeface("fonts/Roboto-Italic.ttf", context);

                case Typeface.BOLD_ITALIC:
                    return FontCache.getTypeface("fonts/Roboto-BoldItalic.ttf", context);

                case Typeface.NORMAL:
                default:
                    // custom style values: 10 = light, 11 = black
                    switch (style) {
                        // Light and the default give the same file, so only 11 changes the result
                        // here.
                        case 10:
                            return FontCache.getTypeface("fonts/Roboto-Light.ttf", context);

                        case 11:
                            return FontCache.getTypeface("fonts/Roboto-Black.ttf", context);

                        default:
                            return FontCache.getTypeface("fonts/Roboto-Light.ttf", context);
                    }
            }
        }

        return null;
    }

}
