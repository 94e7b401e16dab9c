/*
 * Turns Product objects into wishlist rows and reports row taps and removals to the owning
 * activity through BookmarkActionListener. Both constructors load a Bookmark from the local
 * preference store and append its cached products with setData, so a new adapter already shows the
 * cache. Tapping the remove icon removes the row and deletes the stored entry by id, then calls
 * onListUpdate and onDeleteItem in that order. The constructors cast their context to the
 * listener, so that context has to implement it.
 */
package tallevex.besi.Bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Product.Product;
import tallevex.besi.Product.ProductDetailActivity;
import tallevex.besi.R;

import java.util.ArrayList;

/**
 * Row adapter over its own list or a given one, to which it adds the local Bookmark cache.
 */
public class BookmarkListAdapter extends ArrayAdapter<Product>
{
    private Bookmark bookmark;
    private LayoutInflater inflater;

    /**
     * Set by casting the constructor's context; a context that does not implement the interface
     * makes the constructor throw ClassCastException.
     */
    private BookmarkActionListener bookmarkListener;

    //interface to communicate with controlling activity
    public interface BookmarkActionListener
    {
        public void onListUpdate(Bookmark bookmark);
        public void onItemSelected(Product product);
        public void onDeleteItem(Product product);
    }

    public BookmarkListAdapter(Activity context)
    {
        // The ArrayAdapter holds the application context, so getContext() here and in Bookmark and
        // Picasso returns that context rather than the activity.
        super(context.getApplicationContext(), 0, new ArrayList<Product>());
        setBookmark(new Bookmark(getContext()));
        setData();
        inflater = LayoutInflater.from(getContext());
        bookmarkListener = (BookmarkActionListener) context;
    }

    public BookmarkListAdapter(Context context, ArrayList<Product> products)
    {
        super(context, 0 , products);
        // With a given list, setData appends the cached products to that same list, so the
        // caller's list grows by the cached entries.
        setBookmark(new Bookmark(getContext()));
        setData();
        inflater = LayoutInflater.from(getContext());
        bookmarkListener = (BookmarkActionListener) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates a new row and looks up its child views once; recycled rows reuse them through
        // the tag.
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.segment_bookmark_adapter, parent, false);

            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.img_product);
            holder.title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.price = (TextView) convertView.findViewById(R.id.txt_price);
            holder.color = (TextView) convertView.findViewById(R.id.txt_color);
            holder.remove = (ImageView) convertView.findViewById(R.id.btn_remove);
            holder.frame = (FrameLayout) convertView.findViewById(R.id.frame_discount);
            holder.discount = (TextView) convertView.findViewById(R.id.txt_discount);

            holder.indicatorNew = (RelativeLayout) convertView.findViewById(R.id.container_indicator_new);
            holder.indicatorSoldOut = (RelativeLayout) convertView.findViewById(R.id.container_indicator_sold_out);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        Product product = getItem(position);

        // The placeholder shows while the image loads. A product without a photo gets the default
        // image set explicitly, so a recycled row does not keep the previous product's image.
        if(product.getPhoto() != null) {
            Picasso.with(getContext())
                    .load(product.getPhoto().getMediumUrl())
                    .placeholder(R.drawable.default_photo)
                    .fit()
                    .centerCrop()
                    .into(holder.photo);
        } else {
            holder.photo.setImageResource(R.drawable.default_photo);
        }

        holder.title.setText(product.getName());

        double price = product.getPrice();
        String formattedPrice = "Rp " + CT.niceNumberFormat(price);
        holder.price.setText(formattedPrice);
        holder.color.setText(product.getColorVariation());

        //product view
        convertView.setOnClickListener(getProductClickListener(product));

        //remove product
        holder.remove.setOnClickListener(getRemoveClickListener(product, position));

        //handle discount section
        if(product.getPriceDiscount() > 0)
        {
            //set discount
            int discount = (int) ((product.getPrice() - product.getPriceDiscount()) / product.getPrice() * 100.0);
            holder.frame.setVisibility(View.VISIBLE);
            holder.discount.setText(""+discount);

        } else {
            holder.frame.setVisibility(View.GONE);
        }

        //handle product indicator
        if(product.getStatus() == Product.NEW_PRODUCT)
        {
            holder.indicatorNew.setVisibility(View.VISIBLE);
            holder.indicatorSoldOut.setVisibility(View.GONE);

        } else if(product.getStatus() == Product.OUT_OF_STOCK) {
            holder.indicatorNew.setVisibility(View.GONE);
            holder.indicatorSoldOut.setVisibility(View.VISIBLE);

        } else {
            holder.indicatorNew.setVisibility(View.GONE);
            holder.indicatorSoldOut.setVisibility(View.GONE);
        }

        return convertView;
    }

    //------------- Listener section -----------------//
    private View.OnClickListener getProductClickListener(final Product product)
    {
        // Without a listener, the detail screen opens directly; FLAG_ACTIVITY_NEW_TASK is required
        // because this context is not an activity.
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(bookmarkListener != null)
                {
                    bookmarkListener.onItemSelected(product);
                }
                else
                {
                    Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                    intent.putExtra(Api.JSON_PRODUCT_DATA, product.getJson().toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            }
        };
    }

    private View.OnClickListener getRemoveClickListener(final Product product, final int position)
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The row and the stored entry go first, so onListUpdate sees the reduced row
                // count; onDeleteItem then sends the server request. Bookmark.delete also tries to
                // drop the product from its in-memory list by stored index.
                deleteItem(product);
                getBookmark().delete(product);
                bookmarkListener.onListUpdate(getBookmark());

                //post delete event to controlling activity
                bookmarkListener.onDeleteItem(product);
            }
        };
    }

    //------------- Setter Getter section -------------------//
    public Bookmark getBookmark()
    {
        return bookmark;
    }

    public void setBookmark(Bookmark bookmark)
    {
        this.bookmark = bookmark;
    }

    /**
     * Adds each product of the loaded Bookmark in stored order; with nothing cached, the list is
     * null and no row is added.
     */
    public void setData()
    {
        if(getBookmark().getProducts() != null)
        {
            for(int i=0; i<getBookmark().getProducts().size(); i++)
            {
                add(getBookmark().getProducts().get(i));
                notifyDataSetChanged();
            }
        }
    }

    public void deleteItem(Product product)
    {
        // ArrayAdapter.remove drops the first row equal to product under Product's equals, and
        // notifies the list view by itself.
        remove(product);
    }

    //------------------- View holder section ----------------------//
    static class ViewHolder
    {
        /**
         * Child views looked up once by getView and kept in the row's tag.
         */
        public ImageView photo, remove;
        public TextView title, price, color;
        public FrameLayout frame;
        public TextView discount;
        public RelativeLayout indicatorNew, indicatorSoldOut;
    }
}
