/*
 * A checkbox preference whose title colour is set from a style code each time its row view is
 * bound. Code 10 gives the secondary_text colour and a light font asset, 20 gives red_transparent,
 * and 30 gives plain yellow. Every constructor starts at 10, and setStyle folds unknown codes into
 * 10, so the switch in onBindView always matches a case. setStyle does not rebind the view, so a
 * new code shows only at the next bind.
 */
package tallevex.besi.Global;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import tallevex.besi.R;

public class CustomCheckBoxPreference extends CheckBoxPreference implements PreferenceStyle {
    // 10 = normal, 20 = alarmed, 30 = warning
    private int style;

    public CustomCheckBoxPreference(Context context) {
        super(context);
        style = 10;
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        style = 10;
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        style = 10;
    }

    @Override
    protected void onBindView(View view) {
        // The base class binds the row first, so the title TextView already holds its text before
        // its colour and typeface are changed here.
        super.onBindView(view);
        switch (style) {
            case 10:
                setStyleNormal(view);
                break;

            case 30:
                setStyleWarning(view);
                break;

            case 20:
                setStyleAlarmed(view);
                break;
        }
    }

    private void setStyleWarning(View view) {
        TextView tvTitle = (TextView) view.findViewById(android.R.id.title);
        // Only the colour changes; the title keeps whatever typeface the view already has.
        tvTitle.setTextColor(Color.YELLOW);
    }

    private void setStyleAlarmed(View view) {
        Resources resource = view.getContext().getResources();
        // getColor(int) looks the colour up in the context's resources on each bind.
        int color = resource.getColor(R.color.red_transparent);
        TextView tvTitle = (TextView) view.findViewById(android.R.id.title);
        tvTitle.setTextColor(color);
    }

    public void setStyleNormal(View view) {
        Resources resource = view.getContext().getResources();
        int color = resource.getColor(R.color.secondary_text);
        TextView tvTitle = (TextView) view.findViewById(android.R.id.title);
        tvTitle.setTextColor(color);
        // The font is loaded from the assets again on every bind; createFromAsset fails if the
        // font file is missing from the assets.
        Typeface fontLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/Ubuntu-Light.ttf");
        tvTitle.setTypeface(fontLight);
    }

    /**
     * Accepts only 10, 20 and 30. Every other value is stored as 10.
     */
    @Override
    public void setStyle(int style) {
        // Example: setStyle(25) falls to the default branch and stores 10, so the next bind draws
        // the normal style.
        switch (style) {
            case 10:
                this.style = 10;
                break;

            case 20:
                this.style = 20;
                break;

            case 30:
                this.style = 30;
                break;

            default:
                this.style = 10;
                break;
        }
    }

}
