/*
 * Supplies ViewPager pages for a list of slides. instantiateItem inflates each page fresh from
 * segment_slide_show, adds it to the container and returns it as its own key, and destroyItem
 * removes it again. A page shows the slide's medium image through Picasso with a placeholder,
 * shows its text only when non-empty, and on tap opens the slide's link with an ACTION_VIEW
 * intent.
 */
package tallevex.besi.SlideShow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import tallevex.besi.R;

import java.util.ArrayList;

public class SlidePagerAdapter extends PagerAdapter
{

    private ArrayList<SlideShow> data;
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;


    /**
     * Inflating and image loading use the application context; the link intent is started from
     * the activity, as an application context can start none without a new task.
     */
    public SlidePagerAdapter(Activity a, ArrayList<SlideShow> d)
    {
        this.setActivity(a);
        this.setContext(a.getApplicationContext());
        this.data = d;
        inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Built from a plain context, the activity stays null, so a tap starts the link intent from
     * that context instead.
     */
    public SlidePagerAdapter(Context c, ArrayList<SlideShow> d)
    {
        this.setContext(c);
        this.data = d;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Reads the list's current size on each call, so a list replaced through setData or changed in
     * place needs notifyDataSetChanged before the pager sees it.
     */
    @Override
    public int getCount()
    {
        return this.getData().size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The key returned by instantiateItem is the page view itself, so an identity comparison
        // matches them; the cast needs the layout's root to be a RelativeLayout.
        return view==((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.segment_slide_show, container, false);

        TextView content = (TextView) itemView.findViewById(R.id.txt_content);
        ImageView imgSlide = (ImageView) itemView.findViewById(R.id.img_slideshow);



        // position must stay below getCount, since data.get throws outside the list.
        final SlideShow slide = data.get(position);


        String desc = slide.getContent();

        // A slide without an image shows the placeholder.
        Picasso.with(this.getContext())
                .load(slide.getSlideImage() == null ? null : slide.getSlideImage().getMediumUrl())
                .placeholder(R.drawable.default_photo)
                .into(imgSlide);

        if (!desc.isEmpty())
        {
            content.setText(desc);
            content.setVisibility(View.VISIBLE);
        }
        else
        {
            content.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty link makes a tap do nothing; otherwise Uri.parse takes the link as
                // given, so a full http URL opens in whatever app handles it.
                if(slide.getLink().length() > 0)
                {
                    String link = slide.getLink();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    (getActivity() != null ? getActivity() : getContext()).startActivity(browserIntent);
                }


            }
        });

        // The page must be added to the container here; ViewPager only tracks the returned key and
        // shows nothing that was not added.
        container.addView(itemView);

        return itemView;


    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Pairs with the addView in instantiateItem; the object is the page view, so removing it
        // drops the page together with its click listener.
        container.removeView((View) object);

    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<SlideShow> getData() {
        return data;
    }

    public void setData(ArrayList<SlideShow> data) {
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
