/*
 * A ViewPager whose size comes from a ViewAspectRatioMeasurer built with a ratio read from the
 * aspectRatio XML attribute, defaulting to 1.0. The measurer is created once in the constructor
 * and used on every measure pass, and the pager is then measured with exact specs at the size the
 * measurer returned.
 */
package tallevex.besi.Global;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import tallevex.besi.R;

public class CustomViewPager extends ViewPager {

    private ViewAspectRatioMeasurer aspectRatioMeasurer;

    private float mRatio = 1.0f;

    public CustomViewPager(Context context) {
        super(context);
        aspectRatioMeasurer = new ViewAspectRatioMeasurer(mRatio);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run before the measurer is built, because the float ratio is copied into it at
        // construction; changing mRatio afterwards would not reach it.
        init(attrs);
        aspectRatioMeasurer = new ViewAspectRatioMeasurer(mRatio);
    }

    /**
     * Initialize the view based on attributes
     * @param attrs attributes to use to initialize the view
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomViewPager);
            // Here, we fetch attribute parameters from `attrs.xml`.
            mRatio = a.getFloat(R.styleable.CustomViewPager_aspectRatio, 1.0f);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        aspectRatioMeasurer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(aspectRatioMeasurer.getMeasuredWidth(), aspectRatioMeasurer.getMeasuredHeight());
        super.onMeasure(MeasureSpec.makeMeasureSpec(aspectRatioMeasurer.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(aspectRatioMeasurer.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

}
