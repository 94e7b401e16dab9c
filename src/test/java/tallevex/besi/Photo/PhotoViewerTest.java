/*
 * Exercises the photo viewer, the image picker and the photo grid under Robolectric, with fixed
 * screen qualifiers. Product JSON and images come from the TestServer class rule. The viewer tests
 * build the photo array as the product page does and start the shared image loader. They then
 * drive the ViewPager with raw touch events and the share button. The picker test puts a real PNG
 * behind a media store entry and returns its URI as the activity result. The grid test uses
 * ManyPhotoAdapter alone, with no activity.
 */
package tallevex.besi.Photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import tallevex.besi.Global.Api;
import tallevex.besi.Member.Member;
import tallevex.besi.Product.ProductDetailTest;
import tallevex.besi.R;
import tallevex.besi.TestServer;

/**
 * The photo viewer, opened on a product's second photo as the product page opens it; the photo
 * picker and the photo grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoViewerTest {

    @ClassRule
    public static final TestServer SERVER = new TestServer();

    @Test
    public void swipesAndSharesTheShownPhoto() throws Exception {
        // Product 107's JSON supplies a main photo and a list of further photos.
        JSONObject product = ProductDetailTest.product(107);
        // The main photo goes first and the rest follow, so index 1 is the first extra photo and
        // index 2 the last of three.
        JSONArray photos = new JSONArray().put(product.getJSONObject(Api.JSON_PHOTO));
        for (int i = 0; i < product.getJSONArray(Api.JSON_PHOTOS).length(); i++) {
            photos.put(product.getJSONArray(Api.JSON_PHOTOS).getJSONObject(i));
        }
        // The viewer loads through the image loader, which must be initialised before the activity
        // is created.
        ProductDetailTest.startImageLoader();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity.class)
                .putExtra(Api.JSON_PHOTOS, photos.toString()).putExtra(Api.PARAM_POSITION, 1);
        // Opened at position 1, as the product page opens it on its second photo.
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vpg_photo);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // All events share one down time; their event times step by 10 ms.
        long now = SystemClock.uptimeMillis();
        // At w360dp and xhdpi the pager is 720 px wide. Dragging from x 600 to 100 in ten 50 px
        // moves over 110 ms is a leftward swipe across most of the page. It moves the current item
        // from 1 to 2.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 500, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, 600 - 50 * i, 500, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, 100, 500, 0));
        assertEquals(2, pager.getCurrentItem());

        viewer.findViewById(R.id.im_share).performClick();
        // Picasso hands its results over in batches, after a delay on the clock that the main
        // looper moves; a garbage collection meanwhile must not lose the share.
        TestServer.await("the share sheet", () -> {
            // Each poll forces a collection and moves the main looper's clock by 50 ms. peek
            // leaves the started intent in place for the read below.
            System.gc();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(viewer).peekNextStartedActivity() != null;
        });
        // The started activity is a chooser; the real send intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's provider authority, so it is read through
        // the content resolver.
        assertEquals("tallevex.besi.provider", file.getAuthority());
        Bitmap shared = BitmapFactory.decodeStream(viewer.getContentResolver().openInputStream(file));
        // The reference is photo 2's original image, fetched straight from its URL. Width and the
        // top-left pixel must match what was shared.
        Bitmap shown = BitmapFactory.decodeStream(new URL(photos.getJSONObject(2).getString(Api.PARAM_ORIGINAL)).openStream());
        assertEquals(shown.getWidth(), shared.getWidth());
        assertEquals(shown.getPixel(0, 0), shared.getPixel(0, 0));
    }

    /**
     * Passes no position extra, so the viewer opens at its default page.
     */
    private static PhotoViewerActivity openViewer(JSONArray photos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity.class)
                .putExtra(Api.JSON_PHOTOS, photos.toString());
        return Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
    }

    @Test
    public void viewerShowsThePhotosItCanRead() throws Exception {
        ProductDetailTest.startImageLoader();
        // An empty array gives zero pages. Share then starts nothing.
        PhotoViewerActivity empty = openViewer(new JSONArray());
        assertEquals(0, ((ViewPager) empty.findViewById(R.id.vpg_photo)).getAdapter().getCount());
        empty.findViewById(R.id.im_share).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());

        // An entry that is no photo ends the list; the photos before it are shown.
        JSONObject photo = ProductDetailTest.product(107).getJSONObject(Api.JSON_PHOTO);
        // The string "none" cannot be read as a photo, so only the object before it is counted.
        PhotoViewerActivity viewer = openViewer(new JSONArray().put(photo).put("none"));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vpg_photo)).getAdapter().getCount());
    }

    @Test
    public void pickedPhotoIsPreparedAndTheOriginalKept() throws Exception {
        // Creation shows a dialog; choosing item 1 starts the picking activity whose intent is
        // captured next.
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        // The picked image is one in the media store.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "besi.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Robolectric's media store returns a row whose DATA column holds a file path. The image
        // is written at that path so the editor can read it.
        Uri picked = editor.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        File original;
        try (Cursor row = editor.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            original = new File(row.getString(0));
        }
        // The parent folder may not exist yet.
        original.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(original)) {
            // A blank 300 by 200 PNG; its width is checked on the prepared copy.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked URI as the result for the gallery intent, as the picker would.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        // The editor ends with Photo.ADD_IMAGE and the path of a prepared file. Width 300 shows
        // the picture kept its size, and the original file must still exist afterwards.
        assertEquals(Photo.ADD_IMAGE, shadowOf(editor).getResultCode());
        Bitmap ready = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra(Api.PARAM_PHOTO));
        assertEquals(300, ready.getWidth());
        assertTrue(original.isFile());
    }

    @Test
    public void photoGridShowsDeleteForSavedPhotosAndDeletes() {
        ManyPhotoAdapter grid = new ManyPhotoAdapter(RuntimeEnvironment.getApplication());
        // Neither photo gets an ID unless setId is called; only the second does, with 5.
        Photo unsaved = new Photo(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Photo saved = new Photo(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        saved.setId(5);
        grid.add(unsaved);
        grid.add(saved);
        assertEquals(2, grid.getData().size());

        GridView parent = new GridView(RuntimeEnvironment.getApplication());
        // Row 0 is the unsaved photo, whose delete icon is hidden.
        View row = grid.getView(0, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.img_delete_photo).getVisibility());
        // The row is reused for the saved photo.
        row = grid.getView(1, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_delete_photo).getVisibility());

        grid.setMember(new Member());
        row.findViewById(R.id.img_delete_photo).performClick();
        // The delete removes the saved photo from both the shown items and getData, leaving the
        // unsaved photo at 0.
        assertEquals(1, grid.getCount());
        assertEquals(unsaved, grid.getItem(0));
        assertEquals(1, grid.getData().size());
    }
}
