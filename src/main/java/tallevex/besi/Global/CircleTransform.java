/*
 * Picasso transformation that cuts the centre square from the image and paints it through a shader
 * into a new bitmap as a circle. It recycles its inputs, and key() names it in Picasso's cache.
 */
package tallevex.besi.Global;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops a picture to the largest circle it holds.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap can return the source itself, for example for a square image; recycling it
        // then would destroy the bitmap still being drawn.
        if (squared != source) {
            source.recycle();
        }
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        squared.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso adds this key to its cache keys, so circled and plain copies of one image are
        // cached apart.
        return "circle";
    }
}
