package tallevex.besi.Photo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import tallevex.besi.Global.RequestToServer;
import tallevex.besi.Member.Member;
import tallevex.besi.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Grid adapter for a photo list. Each row shows one photo and a delete button, and deleting acts
 * only while a member is set.
 */
public class ManyPhotoAdapter extends ArrayAdapter<Photo> {

    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;
    private Member member;
    private PhotoDeleted photoDeleted;
    private ArrayList<Photo> data;
    static class ViewHolder {
        public ImageView photoProperty;
        public ImageView deletePhoto;
        public ImageAware photoAware;
    }
    // Constructor method, initialize variable
    public ManyPhotoAdapter(Context context, ArrayList<Photo> data) {
        super(context, 0, data);
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.setData(data);
        setMember(null);
    }
    // The adapter and the data field share one list, so getData shows the rows the grid holds.
    public ManyPhotoAdapter(Context context) {
        this(context, new ArrayList<Photo>());
    }

    /**
     * Only this constructor sets photoDeleted. The activity must implement PhotoDeleted, or this
     * cast throws ClassCastException.
     */
    public ManyPhotoAdapter(Activity activity) {
        this(activity.getApplicationContext(), new ArrayList<Photo>());
        photoDeleted = (PhotoDeleted) activity;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public ArrayList<Photo> getData() {
        return data;
    }

    public void setData(ArrayList<Photo> data) {
        this.data = data;
    }

    // method to set view of each row
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Create variable to hold view of each row
        View row = convertView;
        // Create View holder variable to hold object
        ManyPhotoAdapter.ViewHolder holder;
        if(row == null) {
            row = this.inflater.inflate(R.layout.segment_many_photo,
                    parent, false);
            // fill variable of holder
            holder = new ManyPhotoAdapter.ViewHolder();
            holder.photoProperty = (ImageView) row.findViewById(R.id.img_photo_property);
            holder.deletePhoto = (ImageView) row.findViewById(R.id.img_delete_photo);
            row.setTag(holder);
        } else {
            // Set holder to tag on row
            holder = (ManyPhotoAdapter.ViewHolder) row.getTag();
        }
        // get item of each row
        final Photo item = getItem(position);
        // The listener is set on every bind so that a recycled row does not keep the position and
        // photo of an earlier item.
        holder.deletePhoto.setOnClickListener(onDeleteListener(position, item));
        // check if there is item
        if(item != null) {
            // Id 0 marks a photo without a server id (see Photo.setPhotoUrlFromJson), so it gets
            // no delete button.
            if(item.getId() == 0){
                holder.deletePhoto.setVisibility(View.GONE);
            }else{
                holder.deletePhoto.setVisibility(View.VISIBLE);
            }
            // A local bitmap, when present, is shown instead of loading the small URL.
            if(item.getBitmap() == null) {
                imageLoader.displayImage(item.getSmallUrl(), holder.photoProperty);
            }else{
                holder.photoProperty.setImageBitmap(item.getBitmap());
            }
        }
        // return value of row
        return row;
    }

    public View.OnClickListener onDeleteListener (final int position, final Photo photo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no member set, taps on the delete button do nothing. The photo leaves the
                // adapter before the activity, if one listens, is told, so position is the index
                // it had before removal.
                if(member != null) {
                    remove(photo);
                    if(photoDeleted != null) {
                        photoDeleted.onPhotoDeleted(position, photo);
                    }
                }
            }
        };
    }

    public RequestToServer.OnJSONResponseCallback deletePhotoCallback = new RequestToServer.OnJSONResponseCallback() {
        @Override
        public void onJsonResponse(boolean status, JSONObject response) {

        }
    };
    public interface PhotoDeleted {
        void onPhotoDeleted(int position, Photo photo);
    }

}
