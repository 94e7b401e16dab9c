/*
 * A preference category header whose title is drawn in a regular-weight font asset each time its
 * view is bound. The three constructors only pass their arguments through to PreferenceCategory.
 */
package tallevex.besi.Global;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);

    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomPreferenceCategory(Context context) {
        super(context);

    }

    @Override
    protected void onBindView(View view) {
        // The base binding runs first, so the title TextView found below already holds its text.
        super.onBindView(view);
        // The typeface is loaded from assets on every bind, and createFromAsset fails if the file
        // is missing.
        Typeface fontRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Ubuntu-Regular.ttf");
        TextView tvTitle = (TextView) view.findViewById(android.R.id.title);
        tvTitle.setTypeface(fontRegular);
    }
}
