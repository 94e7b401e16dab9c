package tallevex.besi.Global;

import android.view.View;

/**
 * Computes a width and height that fit the parent's MeasureSpecs while keeping width divided by
 * height at the aspect ratio. The results can be read only after a measure call.
 */
public class ViewAspectRatioMeasurer {

    /* Aspect ratio of width divided by height */
    private double aspectRatio;

    /* The measure width, null value indicates measure methods have never been called */
    private Integer measuredWidth = null;

    /* The measure height, null value indicates measure methods have never been called */
    private Integer measuredHeight = null;

    /**
     * The ratio should be non-zero. It is used as a divisor below, and zero yields Infinity or NaN
     * before the int cast.
     */
    public ViewAspectRatioMeasurer(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * This is a shortcut equal to measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
    }

    /**
     * Measure the view and its content to determine the measured width and the measured height
     * while considering the given aspect ratio.
     * This method is invoked by measure(int, int)
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec, double aspectRatio) {
        // The ratio passed here applies to this call only. The stored field is left unchanged.
        int widthSize;
        int heightSize;
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // MAX_VALUE lets the other dimension decide the size.
        if (widthMode == View.MeasureSpec.UNSPECIFIED) {
            /* Parent has imposed no constraint on width. So this view can be as large as it wants */
            widthSize = Integer.MAX_VALUE;
        } else {
            /*
             * Parent has imposed an exact size for width. So our desired width must be the size specified by the parent.
             * This block also takes care of the case where parent has imposed a maximum size on width.
             * So our desired width can be at most this maximum size specified by the parent.
             */
            widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        }
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            /* Parent has imposed no constraint on height. So this view can be as large as it wants */
            heightSize = Integer.MAX_VALUE;
        } else {
            /*
             * Parent has imposed an exact size for height. So our desired height must be the size specified by the parent.
             * This block also takes care of the case where parent has imposed a maximum size on height.
             * So our desired height can be at most this maximum size specified by the parent.
             */
            heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        }
        // Both sizes are forced, so the ratio is ignored.
        if (heightMode == View.MeasureSpec.EXACTLY && widthMode == View.MeasureSpec.EXACTLY) {
            /* No way do we need to calculate the view dimensions by ourself */
            measuredWidth = widthSize;
            measuredHeight = heightSize;
        } else if (heightMode == View.MeasureSpec.EXACTLY) {
            /* We need to calculate for the height and set the width to match the height. */
            measuredHeight = (int) Math.min(heightSize, widthSize / aspectRatio);
            // The height above can fall below the exact size when width is tighter. Example:
            // height exactly 300, width at most 400, ratio 2 gives min(300, 200) = 200 and width
            // 400. The casts truncate.
            measuredWidth = (int) (measuredHeight * aspectRatio);
        } else if (widthMode == View.MeasureSpec.EXACTLY) {
            /* We need to calculate for the width and set the height to match the width. */
            measuredWidth = (int) Math.min(widthSize, heightSize * aspectRatio);
            // Example: width exactly 400, height at most 150, ratio 2 gives width min(400, 300) =
            // 300 and height 150.
            measuredHeight = (int) (measuredWidth / aspectRatio);
        } else {
            /*
             * We need to calculate both height and width
             * We need to choose between width or height based on aspectRatio
             */
            if (widthSize > heightSize * aspectRatio) {
                // The side that is tighter for this ratio is kept. Example: 1000 by 300 at ratio 2
                // gives 1000 > 600, so height 300 and width 600. With both sides unspecified, the
                // result is derived from Integer.MAX_VALUE.
                measuredHeight = heightSize;
                measuredWidth = (int) (measuredHeight * aspectRatio);
            } else {
                measuredWidth = widthSize;
                measuredHeight = (int) (measuredWidth / aspectRatio);
            }
        }
    }

    /**
     * Throws until measure has run at least once; the same holds for the height getter.
     */
    public int getMeasuredWidth() {
        if (measuredWidth == null) {
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        if (measuredHeight == null) {
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }
        return measuredHeight;
    }

}
