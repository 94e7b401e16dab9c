/*
 * Adapter for the drawer's category list. Each row shows the category name and an indicator when
 * the category has children. A category with id 0 named "separator" is drawn as a 1dp grey line
 * instead of a text row.
 */
package tallevex.besi.Category;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import tallevex.besi.Global.CT;
import tallevex.besi.R;

import java.util.ArrayList;
import java.util.List;


public class CategoryNavAdapter extends ArrayAdapter<Category> {

    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    /**
     * Wraps the given list; the other constructor starts from a new empty list, which
     * CategoryFragment fills with add().
     */
    public CategoryNavAdapter(Context context, List<Category> data) {
        super(context, 0, data);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    public CategoryNavAdapter(Context context) {
        super(context, 0, new ArrayList<Category>());
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.segment_navigation_menu, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.txt_nav_menu_item);
            holder.childIndicator = (ImageView)convertView.findViewById(R.id.img_child_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Category category = getItem(position);

        // Separator rows are recognised by id 0 together with the name "separator", so a category
        // with id 0 needs a non-null name here.
        if(category.getId() == 0 && category.getName().equals("separator")) {
            holder.title.setText("");
            // Assumes the title sits in a LinearLayout whose parent is a FrameLayout, since the
            // row is resized through that LinearLayout with FrameLayout.LayoutParams.
            LinearLayout separator = (LinearLayout)holder.title.getParent();
            // CT.dpToPx turns 1dp into pixels for the line height, and the text is blanked so only
            // the grey background shows.
            separator.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CT.dpToPx(getContext(), 1)));
            separator.setBackgroundColor(Color.parseColor("#aaaaaa"));

        }
        else {
            holder.title.setText(category.getName());
            // A row recycled from the separator gets its height and background back.
            LinearLayout row = (LinearLayout)holder.title.getParent();
            row.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            row.setBackgroundColor(Color.TRANSPARENT);
        }

        // The indicator shows only for a non-null, non-empty child list; it is set both ways
        // because views are recycled.
        if(category.getChild() != null
                && category.getChild().size() > 0){
            holder.childIndicator.setVisibility(View.VISIBLE);
        }
        else {
            holder.childIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        ImageView childIndicator;
    }

}
