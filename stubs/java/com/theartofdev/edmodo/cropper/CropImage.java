// Stand-in for Android-Image-Cropper's CropImage: starts the image picker (ACTION_GET_CONTENT for
// image/*) and reads its result, checks whether reading a picked Uri needs the storage
// permission, starts CropImageActivity, and reads its result.
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

public final class CropImage {

    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    public static final int PICK_IMAGE_PERMISSIONS_REQUEST_CODE = 201;
    public static final int CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE = 2011;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
    static final String EXTRA_PADDING_RATIO = "com.theartofdev.edmodo.cropper.PADDING_RATIO";
    static final String EXTRA_MAX_WIDTH = "com.theartofdev.edmodo.cropper.MAX_WIDTH";
    static final String EXTRA_MAX_HEIGHT = "com.theartofdev.edmodo.cropper.MAX_HEIGHT";
    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "com.theartofdev.edmodo.cropper.RESULT_ERROR";

    private CropImage() {
    }

    public static void startPickImageActivity(Activity activity) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(pick, "Select source"),
                PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data != null ? data.getData() : null;
    }

    /** True when the app lacks READ_EXTERNAL_STORAGE and cannot open the Uri without it. */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                && !canOpen(context, uri);
    }

    private static boolean canOpen(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of CropImageActivity, or null when it returned no data. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private float paddingRatio;
        private int maxWidth = Integer.MAX_VALUE;
        private int maxHeight = Integer.MAX_VALUE;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** The part of each side left out of the initial crop window, which is the crop here. */
        public ActivityBuilder setInitialCropWindowPaddingRatio(float ratio) {
            paddingRatio = ratio;
            return this;
        }

        /** RESIZE_INSIDE is the only option, so the stand-in always applies it. */
        public ActivityBuilder setRequestedSize(int width, int height,
                CropImageView.RequestSizeOptions options) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public void start(Activity activity) {
            Intent crop = new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_PADDING_RATIO, paddingRatio)
                    .putExtra(EXTRA_MAX_WIDTH, maxWidth)
                    .putExtra(EXTRA_MAX_HEIGHT, maxHeight);
            activity.startActivityForResult(crop, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        private ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The file Uri of the cropped JPEG; null on error. */
        public Uri getUri() {
            return uri;
        }

        /** Why cropping failed; null on success. */
        public Exception getError() {
            return error;
        }
    }
}
