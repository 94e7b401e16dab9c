// Stand-in for Android-Image-Cropper's CropImageView: only its RequestSizeOptions enum, which the
// app passes to CropImage.ActivityBuilder.setRequestedSize. No crop view is drawn.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum RequestSizeOptions {
        /** Keep the aspect ratio, no side larger than requested; never enlarge. */
        RESIZE_INSIDE
    }
}
