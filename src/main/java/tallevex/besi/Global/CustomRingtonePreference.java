/*
 * A ringtone picker preference whose title is recoloured at each bind from a style code. 10
 * applies the secondary_text colour and a light font asset, 20 applies red_transparent, and 30
 * applies yellow. Each constructor sets 10, and setStyle stores only 10, 20 or 30, so the switch
 * in onBindView always has a matching case. A new code appears only after the row view is bound
 * again.
 */
package tallevex.besi.Global;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.RingtonePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import tallevex.besi.R;

public class CustomRingtonePreference extends RingtonePreference implements PreferenceStyle {
    // 10 = normal, 20 = alarmed, 30 = warning
    private int style;

    public CustomRingtonePreference(Context context) {
        super(context);
        style = 10;
    }

    public CustomRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        style = 10;
    }

    public CustomRingtonePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        style = 10;
    }

    @Override
    protected void onBindView(View view) {
        // The base binding comes first, so the title view already has its text when the colour and
        // font are changed below.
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
        // The warning style sets only the colour; the title keeps its current typeface.
        tvTitle.setTextColor(Color.YELLOW);
    }

    private void setStyleAlarmed(View view) {
        Resources resource = view.getContext().getResources();
        // Resolved from the view's context resources on each bind.
        int color = resource.getColor(R.color.red_transparent);
        TextView tvTitle = (TextView) view.findViewById(android.R.id.title);
        tvTitle.setTextColor(color);
    }

    public void setStyleNormal(View view) {
        Resources resource = view.getContext().getResources();
        int color = resource.getColor(R.color.secondary_text);
        TextView tvTitle = (TextView) view.findViewById(android.R.id.title);
        tvTitle.setTextColor(color);
        // createFromAsset reads the font file on every bind and fails if the asset is missing.
        Typeface fontLight = Typeface.createFromAsset(getContext().getAssets(), "fonts/Ubuntu-Light.ttf");
        tvTitle.setTypeface(fontLight);
    }

    /**
     * Keeps 10, 20 and 30 as given and maps every other value to 10.
     */
    @Override
    public void setStyle(int style) {
        // Example: setStyle(-1) reaches the default branch and stores 10, so the normal style is
        // used at the next bind.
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
