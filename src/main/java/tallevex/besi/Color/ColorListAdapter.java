/*
 * Supplies rows for a list or spinner of Color items, drawing each row from the segment_spinner
 * layout and writing the item's name into its txt_title view. Rows are recycled: a view is
 * inflated only when none is passed in, and its TextView is cached in a ViewHolder kept as the
 * view's tag, so later binds skip findViewById.
 */
package tallevex.besi.Color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import tallevex.besi.R;

import java.util.ArrayList;
import java.util.List;

public class ColorListAdapter extends ArrayAdapter<Color> {
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public ColorListAdapter(Context context, List<Color> colorList) {
        // The 0 resource id is never used for drawing, because getView below inflates its own
        // layout.
        super(context, 0, colorList);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    public ColorListAdapter(Context context) {
        // Starts from an empty ArrayList, so items can be added later through the ArrayAdapter add
        // methods.
        super(context, 0, new ArrayList<Color>());
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.segment_spinner, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.txt_title);

            convertView.setTag(holder);
        }
        else {
            // A recycled view is expected to carry the holder attached when it was first inflated
            // in the branch above.
            holder = (ViewHolder) convertView.getTag();
        }

        Color color = getItem(position);
        holder.title.setText(color.getName());

        return convertView;
    }

    static class ViewHolder {
        TextView title;
    }
}
