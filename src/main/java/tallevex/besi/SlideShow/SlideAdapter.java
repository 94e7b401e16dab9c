/*
 * Feeds a list of slides to an AdapterView, one row per slide built from the segment_slide_show
 * layout. getView reuses recycled rows through a ViewHolder kept in the view's tag, loads each
 * slide's medium image URL through the shared ImageLoader and shows the slide's text only when it
 * has any.
 */
package tallevex.besi.SlideShow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import tallevex.besi.Global.CT;
import tallevex.besi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter owns the list; resource id 0 is passed because getView inflates its own layout and
 * never uses a default one.
 */
public class SlideAdapter extends ArrayAdapter<SlideShow>
{
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public SlideAdapter(Context context, List<SlideShow> objects)
    {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Starts with an empty list, to be filled later through ArrayAdapter's add methods.
     */
    public SlideAdapter(Context context)
    {
        super(context, 0, new ArrayList<SlideShow>());
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // two views are looked up once and cached in the tag; later calls read them back from the
        // tag instead of searching again.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.segment_slide_show, parent, false);
            holder = new ViewHolder();

            holder.slideImage  = (ImageView) convertView.findViewById(R.id.img_slideshow);
            holder.content = (TextView) convertView.findViewById(R.id.txt_content);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        SlideShow slideshow = getItem(position);

        ImageViewAware imageAware = new ImageViewAware(holder.slideImage, false);
        // getSlideImage() is null when the JSON had none; the loader then shows its empty image.
        imageLoader.displayImage(slideshow.getSlideImage() == null ? null : slideshow.getSlideImage().getMediumUrl(), imageAware, CT.displayUILOptions(getContext()));

        // Both branches set visibility because a recycled row may come from a slide in the other
        // state; without the else, an empty slide would show the previous slide's text.
        if (!slideshow.getContent().isEmpty())
        {
            holder.content.setText(slideshow.getContent());
            holder.content.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.content.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder
    {
        ImageView slideImage;

        TextView content;
    }
}
