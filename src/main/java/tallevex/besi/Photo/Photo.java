/*
 * Turns a picked, captured or server-listed image into a Photo that carries a bitmap, a resized
 * JPEG ready for upload, and server URLs. The uri and file-path constructors decode the image at a
 * reduced sample size, rotate it with the matrix from CT, then call compressPhoto, which caps the
 * longer side and writes a new JPEG whose absolute path becomes uploadPath; the JSON constructor
 * only fills id and URLs. The static selectPhoto starts the camera or gallery activity whose
 * result the caller turns into a Photo, and the static helpers save or recolour bitmaps without
 * any instance.
 */
package tallevex.besi.Photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo implements Serializable {

    // STATIC VARIABLE
    public static int RESULT_LOAD_IMAGE = 1;
    /**
     * Request codes given to startActivityForResult by selectPhoto, so onActivityResult can tell a
     * gallery pick (1) from a camera capture (2).
     */
    public static int RESULT_CAMERA = 2;
    public static int ADD_IMAGE = 88;
    /**
     * Cap in pixels on the longer side of the JPEG that compressPhoto writes; images at or under
     * it on both sides keep their size.
     */
    public static int DESTINATION_SIZE = 1280;
    /**
     * Box handed to calculateInSampleSize, so the first decode already shrinks a large file toward
     * this size before compressPhoto scales exactly.
     */
    public static int CREATE_WIDTH = 1280;
    public static int CREATE_HEIGHT = 960;
    /**
     * selectPhoto relies on this order: item 0 opens the camera, any other item opens the gallery.
     */
    public static String[] PHOTO_SELECTOR = {"Take Photo", "From Gallery"};
    // VARIABLE
    private transient Activity activity;
    private int id;
    private String name;
    private String filePath;
    private String url;
    private String smallUrl;
    private String mediumUrl;
    private String uploadPath;
    /**
     * The transient fields (activity, uri, bitmap, matrix, json) are skipped by Java
     * serialization, so a deserialized Photo keeps only id, name, paths and URLs, with a null
     * bitmap.
     */
    private transient Uri uri;
    private transient Bitmap bitmap;
    private transient Matrix matrix;
    private transient JSONObject json;
    public Photo(Bitmap bitmap) {
        this.setBitmap(bitmap);
    }

    /**
     * Needs a live activity, which setPathFromUri uses to query or open the uri; decoding,
     * rotation and the JPEG write all run here on the calling thread.
     */
    public Photo(Uri uri, Activity activity) {
        this.setUri(uri);
        this.setActivity(activity);
        this.setPathFromUri();
    }

    /**
     * uri stays null on this path, so setBitmapFromPath deletes the file at filePath after
     * decoding and only the compressed copy at uploadPath remains.
     */
    public Photo(String filePath, Activity activity) {
        this.setFilePath(filePath);
        this.setActivity(activity);
        this.setMatrix(CT.getRotateMatrix(getFilePath()));
        this.setBitmapFromPath();
    }

    /**
     * No bitmap is decoded, so ManyPhotoAdapter loads the picture from smallUrl, and an id of 0
     * hides its delete button there.
     */
    public Photo(JSONObject json) {
        this.setJson(json);
        this.setPhotoUrlFromJson();
        this.setBitmap(null);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public void setMediumUrl(String mediumUrl) {
        this.mediumUrl = mediumUrl;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setPhotoUrlFromJson() {
        try {
            // A missing, null or non-positive id becomes 0, the value that marks a photo with no
            // server id.
            if(!getJson().isNull(Api.PARAM_ID) && getJson().getInt(Api.PARAM_ID) > 0){
                this.setId(getJson().getInt(Api.PARAM_ID));
            }else{
                this.setId(0);
            }
            // getString throws JSONException when a key is absent; the catch then leaves this and
            // the later URL fields null, while id is already set.
            this.setUrl(getJson().getString(Api.PARAM_ORIGINAL));
            this.setSmallUrl(getJson().getString(Api.PARAM_SMALL));
            this.setMediumUrl(getJson().getString(Api.PARAM_MEDIUM));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }


    public void setPathFromUri() {
        // Uris of this form are read as a stream instead of through the DATA column; filePath then
        // holds the uri string and no rotation matrix is applied.
        if(this.getUri().toString().startsWith("content://com.google.android.apps.photos.content")) {
            this.setFilePath(this.getUri().toString());
            this.setBitmapFromGooglePhoto();
        }else{
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // Reads the DATA column of the first row as the on-disk path; because uri is set,
            // setBitmapFromPath keeps that file afterwards.
            Cursor cursor = this.getActivity().managedQuery(this.getUri(), filePathColumn, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            Log.d("Path", cursor.getString(column_index));
            this.setFilePath(cursor.getString(column_index));
            this.setMatrix(CT.getRotateMatrix(getFilePath()));
            this.setBitmapFromPath();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A previous bitmap not yet recycled is recycled before being replaced, so a bitmap obtained
     * earlier from getBitmap must not be used after this call.
     */
    public void setBitmap(Bitmap bitmap) {

        if(this.bitmap != null) {
            if(!this.bitmap.isRecycled()) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
        }
        this.bitmap = bitmap;
    }

    public void setBitmapFromPath() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills only outWidth and outHeight, without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.getFilePath(), options);

        options.inJustDecodeBounds = false;
        // Example: a 4000x3000 file gets 3 from calculateInSampleSize; BitmapFactory rounds the
        // sample size down to a power of two, so the decoded bitmap is about 2000x1500.
        options.inSampleSize = calculateInSampleSize(options, CREATE_WIDTH, CREATE_HEIGHT);
        Log.d("compressPhoto", "file path " + this.getFilePath());
        Bitmap decodedBitmap = BitmapFactory.decodeFile(this.getFilePath(), options);
        Log.d("compressPhoto", "0width: " + decodedBitmap.getWidth() + " height:" + decodedBitmap.getHeight());
        Bitmap rotatedBitmap = this.getMatrix() != null
                ? Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), this.getMatrix(), true)
                : decodedBitmap;
        // This must stay after both decodes, which read this file. A file picked through the media
        // store (a uri is set) is the user's own picture and is kept.
        if(this.getUri() == null) {
            this.deleteUnusedFile(getFilePath());
        }
        // compressPhoto reads the bitmap back through getBitmap, so it must be stored first.
        this.setBitmap(rotatedBitmap);
        this.compressPhoto();
    }

    public void deleteUnusedFile(String filePath) {
        File file = new File(filePath);
        if(file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns the larger of the two rounded ratios between the raw size and the box. Example:
     * 3000x4000 against 1280x960 gives round(2.34)=2 and round(4.17)=4, so 4. An image under half
     * the box on both sides gives 0, which BitmapFactory treats as 1.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        Log.d("compressPhoto", "caculate in sample size" + "width: " + width + " height:" + height);
        int inSampleWidth = Math.round((float) width / (float) reqWidth);
        int inSampleHeight = Math.round((float) height / (float) reqHeight);
        if (inSampleWidth <= inSampleHeight) {
            Log.d("compressPhoto", "return : " + inSampleHeight);
            return inSampleHeight;
        }else{
            Log.d("compressPhoto", "return : " + inSampleWidth);
            return inSampleWidth;
        }
    }

    public void setBitmapFromGooglePhoto() {
        try {
            // If the uri cannot be opened, FileNotFoundException is logged below and the photo is
            // left with no bitmap and no uploadPath.
            InputStream stream = getActivity().getContentResolver().openInputStream(this.getUri());
            this.setBitmap(BitmapFactory.decodeStream(stream));
            stream.close();
            this.compressPhoto();
        } catch (FileNotFoundException e) {
            Log.d("File not found", e.getMessage() + " - " + e.getCause());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        Log.d("PHOTO URI", uri.toString());
        this.uri = uri;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * The choice comes back later to the activity's onActivityResult with RESULT_CAMERA or
     * RESULT_LOAD_IMAGE as the request code.
     */
    public static void selectPhoto(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select Photo");
        builder.setItems(PHOTO_SELECTOR, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, "Picture");
                        values.put(MediaStore.Images.Media.DESCRIPTION, "take from camera");
                        // An empty media-store entry is inserted first so the camera app writes
                        // its picture to that uri, passed as EXTRA_OUTPUT.
                        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media
                                .EXTERNAL_CONTENT_URI, values);
                        Log.d("data intent", uri.toString());
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        activity.startActivityForResult(cameraIntent, RESULT_CAMERA);
                    }
                }else{
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    );
                    intent.setType("image/*");
                    activity.startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            RESULT_LOAD_IMAGE);
                }
            }
        });
        builder.show();
    }

    public void compressPhoto() {
        // Scales so the longer side becomes DESTINATION_SIZE, keeping the aspect ratio by taking
        // the smaller factor. Example: 2000x1500 gives 0.64 and 0.853, so 0.64 and an output of
        // 1280x960; 1000x800 is left as is.
        float width = this.getBitmap().getWidth();
        float height = this.getBitmap().getHeight();
        float factorWidth, factorHeight, factorUse;
        Log.d("compressPhoto", "1 width: " + width + " height: " + height);
        if(width > DESTINATION_SIZE || height > DESTINATION_SIZE) {
            factorWidth =  DESTINATION_SIZE / width;
            factorHeight = DESTINATION_SIZE / height;
            Log.d("compressPhoto", "2 factorWidth: " + factorWidth + " factorHeight: " + factorHeight);
            factorUse = factorHeight > factorWidth ? factorWidth : factorHeight;
            width *= factorUse;
            height *= factorUse;
            Log.d("compressPhoto", "3 width: " + width + " height: " + height + " factorUse: " + factorUse);
        }
        // Also runs when no scaling was needed, giving a same-size copy; the float sizes are
        // truncated to int.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.getBitmap(), (int) width, (int) height, false);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        // Each call writes a new file named from the current time in milliseconds; earlier outputs
        // are not removed here.
        File file = new File(Photo.getPhotoDir(), Api.APP_NAME + System.currentTimeMillis()  + ".jpg");
        Log.d("compressPhoto", "output : " + file.getName());
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            fileOutputStream.flush();
            fileOutputStream.close();
            // Set only after the write succeeds; on IOException uploadPath keeps its previous
            // value, possibly null.
            this.setUploadPath(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // uploadPath may be null here when the write failed, and Log refuses a null message.
        Log.d("Upload photo", String.valueOf(this.getUploadPath()));
    }

    /**
     * Creates the folder with any missing parent folders, as saveBitmap does.
     */
    public static File getPhotoDir() {
        File file = new File(Api.getFileImagePath());
        if(!file.exists()) file.mkdirs();
        return file;
    }

    /**
     * Requires a successful compressPhoto first: with uploadPath null the File constructor throws
     * NullPointerException.
     */
    public File getReadyFile () {
        return new File(this.getUploadPath());
    }


    /**
     * Writes into the same folder as getPhotoDir, replacing any file of that name; any failure is
     * only printed.
     */
    public static void saveBitmap(Bitmap bitmap, String imageName) {
        FileOutputStream fOut = null;

        String path = Api.getFileImagePath();

        File file = new File(path);

        file.mkdirs();

        file = new File(file, imageName);
        if (file.exists())
            file.delete();
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            Log.i("TAG", "Image SAVED==========" + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new bitmap of the same size and config, leaving bmp unchanged. Contrast multiplies
     * R, G and B, brightness is added after, alpha is untouched: contrast 1.2 and brightness 10
     * turn a red value of 100 into 130.
     */
    public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness, float vibrance) {
        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                });

        // setSaturation replaces the whole matrix, so contrast and brightness are reapplied to its
        // colour rows below; a vibrance of exactly 1 skips this.
        if (vibrance != 1.0f) {
            cm.setSaturation(vibrance);

            float[] m = cm.getArray();

            float scale = contrast;

            // scale the saturation matrix by the contrast and add brightness to the color rows
            cm.set(new float[]{m[0] * scale, m[1] * scale, m[2] * scale, m[3] * scale, m[4] * scale + brightness,
                    m[5] * scale, m[6] * scale, m[7] * scale, m[8] * scale, m[9] * scale + brightness,
                    m[10] * scale, m[11] * scale, m[12] * scale, m[13] * scale, m[14] * scale + brightness,
                    m[15], m[16], m[17], m[18], m[19]});
        }

        Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

        Canvas canvas = new Canvas(ret);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return ret;
    }
}
