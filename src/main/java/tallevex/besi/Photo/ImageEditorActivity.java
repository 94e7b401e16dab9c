package tallevex.besi.Photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tallevex.besi.Global.Api;

/**
 * Lets the user take or pick a photo, prepares it for upload with Photo, and returns its file path
 * under Api.PARAM_PHOTO with the result code Photo.ADD_IMAGE.
 */
public class ImageEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Photo.selectPhoto(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Photo photo = new Photo(data.getData(), this);
            setResult(Photo.ADD_IMAGE, new Intent().putExtra(Api.PARAM_PHOTO, photo.getUploadPath()));
        }
        finish();
    }
}
