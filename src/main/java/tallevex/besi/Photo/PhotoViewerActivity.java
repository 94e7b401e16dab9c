/*
 * Shows a swipeable full-screen gallery of photos passed in the launching intent as a JSON string,
 * opening at a given index, with a button that shares the photo on screen. onCreate sets the
 * layout and then calls init, which parses the extras with getPhotos, hands the list to
 * PhotoPagerAdapter for the pager and wires the share button. Each page loads its photo into a new
 * PhotoView with Universal Image Loader. Sharing downloads the current page's URL with Picasso,
 * writes the bitmap to a PNG through getLocalBitmapUri and sends its FileProvider URI in an
 * ACTION_SEND chooser.
 */
package tallevex.besi.Photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Global.FixedViewPager;
import tallevex.besi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewerActivity extends Activity {

    private ImageView imShare;
    private Context context;
    private ArrayList<Photo> photos;

    private FixedViewPager viewPager;

    /**
     * Holds the same list object that getPhotos stores in the photos field.
     */
    private PhotoPagerAdapter adapter;
    // Picasso keeps its targets only weakly, so the share target is held here until it loads.
    private Target shareTarget;

    /**
     * Needs the layout already set, since it looks up views by id. If the JSON string does not
     * parse, the exception is logged before any adapter is set or listener attached, so the pager
     * stays empty and the share button does nothing.
     */
    public void init()
    {
        setContext(getApplicationContext());

        viewPager = (FixedViewPager) findViewById(R.id.vpg_photo);

        Bundle bundles = getIntent().getExtras();

        try {
            JSONArray photos = new JSONArray(bundles.getString(Api.JSON_PHOTOS));
            Log.d("Photo Array", photos.toString());
            // getPhotos also overwrites the photos field, so the field and photoList are the same
            // list.
            final ArrayList<Photo> photoList = getPhotos(photos);
            adapter = new PhotoPagerAdapter(photoList);
            viewPager.setAdapter(adapter);
            // Bundle.getInt gives 0 when the key is absent, so the pager then opens on the first
            // photo.
            viewPager.setCurrentItem(bundles.getInt(Api.PARAM_POSITION));

            imShare = (ImageView) findViewById(R.id.im_share);

            // Shares the photo currently shown in the pager
            imShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pager index reads the same list the adapter displays, so the shared URL
                    // matches the visible page. With no photos there is nothing to share.
                    if (photoList.isEmpty()) return;
                    String url = photoList.get(viewPager.getCurrentItem()).getUrl();
                    shareItem(url);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new PhotoView for each page and drops it on destroy, with no view reuse. The view
     * itself is the page key returned to the pager.
     */
    static class PhotoPagerAdapter extends PagerAdapter {

        private ArrayList<Photo> photos;
        private ImageLoader imageLoader;

        public PhotoPagerAdapter(ArrayList<Photo> photos) {
            setPhotos(photos);
            imageLoader = ImageLoader.getInstance();
        }

        public ArrayList<Photo> getPhotos() {
            return photos;
        }

        public void setPhotos(ArrayList<Photo> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            return getPhotos().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());

            Photo p = getPhotos().get(position);
            ImageViewAware imageAware = new ImageViewAware(photoView);
            // Loading is asynchronous, so the view is added to the container right away and the
            // image fills in later.
            imageLoader.displayImage(p.getUrl(), imageAware, CT.displayUILOptions(container.getContext()));

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity suffices because instantiateItem returns the view it added.
            return view == object;
        }
    }

    /**
     * Downloads the image with Picasso and opens the share chooser only once the bitmap arrives. A
     * failed load, or a failed save of the bitmap, does nothing visible.
     */
    public void shareItem(String url) {
        // Storing the Target in the field keeps it reachable while Picasso loads; a second tap
        // replaces it, so only the latest request is held.
        Picasso.with(getApplicationContext())
                .load(url)
                .into(shareTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Uri bmpUri = getLocalBitmapUri(bitmap);
                        // A null URI means saving the bitmap failed, so no chooser opens.
                        if (bmpUri == null) return;
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("image/*");
                        i.putExtra(Intent.EXTRA_STREAM,bmpUri);
                        startActivity(Intent.createChooser(i, "Share Image"));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
    }

    // Saves the bitmap as a PNG and exposes it through the FileProvider
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The millisecond time in the name gives each share its own file in the app's external
            // pictures directory.
            File file =  new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality argument of 90 for this format.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // getUriForFile throws IllegalArgumentException when no FileProvider with this
            // authority covers the file; that is not an IOException, so this catch does not stop
            // it.
            bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Rebuilds the photos field and returns it. An empty array gives an empty list, and an element
     * that is not an object ends the list with the entries parsed before it.
     */
    public ArrayList<Photo> getPhotos(JSONArray array) {
        // A fresh list on every call, so calling it twice does not add to earlier results.
        photos = new ArrayList<>();
        if (array.length() > 0) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    Photo photo = new Photo(array.getJSONObject(i));
                    photos.add(photo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return photos;
            }
        } else {
            return photos;
        }
        return photos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, which finds the pager and share button in this layout.
        setContentView(R.layout.activity_photo_viewer);
        CT.statusBar(this);

        init();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
