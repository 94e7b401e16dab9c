/*
 * Adapter for a horizontal strip of categories. Each item shows the category name and its photo,
 * which Picasso loads from the medium URL. Taps go to the activity passed in, which must implement
 * CategoryClickedListener.
 */
package tallevex.besi.Category;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import tallevex.besi.R;

import java.util.ArrayList;

public class CategoryHorizontalAdapter extends ArrayAdapter<Category> {

    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    private CategoryClickedListener clickedListener;

    private Activity activity;

    /**
     * Uses the application context for the adapter and inflater, but keeps the activity so it can
     * be cast to CategoryClickedListener; an activity that does not implement it makes this
     * constructor throw ClassCastException.
     */
    public CategoryHorizontalAdapter(Activity activity) {
        super(activity.getApplicationContext(), 0, new ArrayList<Category>());
        setActivity(activity);
        inflater = LayoutInflater.from(getContext());
        imageLoader = ImageLoader.getInstance();
        clickedListener = (CategoryClickedListener)getActivity();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated only for a new item, and their children are cached in a ViewHolder
        // tag; recycled views reuse them.
        if (convertView == null) {

            int layoutRes;
            if("SYANA".equals("GUDANG FOOD")) {
                layoutRes = R.layout.segment_category_horizontal_syana;
            }
            else if("FRESH N JUMP".equals("GUDANG FOOD")
                    || "GLOW DAMAI".equals("GUDANG FOOD") ) {
                layoutRes = R.layout.segment_category_horizontal_fresh;
            }
            else {
                layoutRes = R.layout.segment_category_horizontal;
            }
            convertView = inflater.inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.container = (FrameLayout) convertView.findViewById(R.id.container_category);
            holder.pict = (ImageView) convertView.findViewById(R.id.img_category_pict);
            holder.title = (TextView) convertView.findViewById(R.id.txt_category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Category category = getItem(position);

        holder.title.setText(category.getName());
        // fit() sizes the image to the ImageView and centerCrop() fills it, cutting off the
        // overflow. Without a photo the default icon is set explicitly, so a recycled view does
        // not keep the previous category's image.
        if(category.getPhoto() != null) {
            Picasso.with(getContext())
                    .load(category.getPhoto().getMediumUrl())
                    .placeholder(R.mipmap.ic_launcher)
                    .fit()
                    .centerCrop()
                    .into(holder.pict);
        }
        else {
            holder.pict.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        // A new listener is set on every bind and captures this position's category, so a recycled
        // view reports the category it now shows rather than the one it was made for.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedListener.onCategoryClick(category);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        FrameLayout container;
        ImageView pict;
        TextView title;
    }

    public interface CategoryClickedListener {
        void onCategoryClick(Category category);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
