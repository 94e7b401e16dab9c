/*
 * Feeds a ViewPager one page per Photo in data, each inflated from segment_photo_slider and filled
 * asynchronously from the photo's medium URL by the shared ImageLoader. Only the activity
 * constructor installs a listener, by casting the activity to PhotoActionListener; with it, a tap
 * on a page reports the photo and its index.
 */
package tallevex.besi.Photo;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import tallevex.besi.Global.CT;
import tallevex.besi.R;

import java.util.ArrayList;

public class PhotoSlideAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ArrayList<Photo> data;
    private PhotoActionListener photoListener;
    private Activity activity;
    public PhotoSlideAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<>();
        this.inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        photoListener = null;
    }

    public PhotoSlideAdapter(Context context, ArrayList<Photo> data) {
        this.context = context;
        this.data = data;
        this.inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        photoListener = null;
    }

    public PhotoSlideAdapter(Activity activity, ArrayList<Photo> data) {
        this.setActivity(activity);
        this.context = activity.getApplicationContext();
        this.data = data;
        this.inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        // Throws ClassCastException if the activity does not implement PhotoActionListener; the
        // other constructors leave pages without a click handler.
        photoListener = (PhotoActionListener) activity;
    }

    public interface PhotoActionListener {
        void onPhotoClicked(Photo photo, int position);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check against the view returned by instantiateItem; the cast requires the root
        // of segment_photo_slider to be a FrameLayout.
        return view == ((FrameLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.segment_photo_slider, container, false);
        FrameLayout containerPhoto = (FrameLayout) itemView.findViewById(R.id.container_photo);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.img_photo);

        // get throws IndexOutOfBoundsException for a position outside data, so the list must not
        // shrink without the pager being refreshed.
        final Photo photo = this.data.get(position);


        ImageViewAware photoAware = new ImageViewAware(imageView, false);
        // Display options come from CT; loading is asynchronous, so the page is added below before
        // its picture arrives.
        imageLoader.displayImage(photo.getMediumUrl(), photoAware, CT.displayUILOptions(getContext()));

        if(photoListener != null) {
            // position is captured when the page is built, so a later click reports the index the
            // photo had at that time.
            containerPhoto.setOnClickListener(this.getPhotoClick(photo, position));
        }
        // The page is added to the container here and removed in destroyItem, as PagerAdapter
        // requires.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public View.OnClickListener getPhotoClick(final Photo photo, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoListener.onPhotoClicked(photo, position);
            }
        };
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<Photo> getData() {
        return data;
    }

    /**
     * Replacing the list does not notify the pager; getCount reports the new size only when the
     * pager next asks.
     */
    public void setData(ArrayList<Photo> data) {
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
