/*
 * A ListView that measures itself tall enough for every item and writes that height into its
 * layout params, so its parent sizes it to the full list.
 */
package tallevex.besi.Global;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure with an effectively unbounded height so every item is laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The AT_MOST bound is Integer.MAX_VALUE shifted right by two because a MeasureSpec keeps
        // its mode in the top two bits, leaving the rest for the size.
        super.onMeasure(widthMeasureSpec, expandSpec);

        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.height = getMeasuredHeight();
    }

}
