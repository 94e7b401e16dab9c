// Stand-in for Android-Image-Cropper's CropImageActivity: with no crop screen, it crops the picked
// image to the initial crop window (the image less the padding ratio on each side), scales it to
// fit the requested size (RESIZE_INSIDE), writes it as a JPEG in the cache dir and finishes with
// its file Uri, or with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        try {
            Uri cropped = crop(request.getParcelableExtra(CropImage.EXTRA_SOURCE),
                    request.getFloatExtra(CropImage.EXTRA_PADDING_RATIO, 0),
                    request.getIntExtra(CropImage.EXTRA_MAX_WIDTH, Integer.MAX_VALUE),
                    request.getIntExtra(CropImage.EXTRA_MAX_HEIGHT, Integer.MAX_VALUE));
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, cropped));
        } catch (IOException | RuntimeException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                    new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, e));
        }
        finish();
    }

    private Uri crop(Uri source, float paddingRatio, int maxWidth, int maxHeight) throws IOException {
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            throw new IOException("Not an image: " + source);
        }
        int left = Math.round(image.getWidth() * paddingRatio);
        int top = Math.round(image.getHeight() * paddingRatio);
        int width = image.getWidth() - 2 * left;
        int height = image.getHeight() - 2 * top;
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        Bitmap cropped = Bitmap.createScaledBitmap(Bitmap.createBitmap(image, left, top, width, height),
                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
