/*
 * Binds Product items to list rows. getView inflates segment_list_product only for new rows and
 * keeps the photo, title, price and color views in a ViewHolder stored as the row's tag. On every
 * call it fills them with the product's photo or the default drawable, its name, list price and
 * color variation. A tap reports the product to the hosting activity through
 * ProductSelectedListener when the Activity constructor was used, or otherwise opens
 * ProductDetailActivity with the product's JSON.
 */
package tallevex.besi.Product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.R;

import java.util.ArrayList;

public class ProductListAdapter extends ArrayAdapter<Product> {
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ProductSelectedListener productListener;

    /**
     * Implemented by the activity passed to the Activity constructor; SearchProductActivity uses
     * it to open the detail screen itself.
     */
    public interface ProductSelectedListener {
        void onProductClicked(Product product);
    }

    /**
     * No listener, so taps start ProductDetailActivity from the adapter's own context.
     */
    public ProductListAdapter(Context context) {
        super(context, 0, new ArrayList<Product>());
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        productListener = null;
    }

    /**
     * The activity must implement ProductSelectedListener, or the cast throws ClassCastException;
     * the adapter itself runs on the application context.
     */
    public ProductListAdapter(Activity activity) {
        super(activity.getApplicationContext(), 0, new ArrayList<Product>());
        inflater = LayoutInflater.from(getContext());
        imageLoader = ImageLoader.getInstance();
        productListener = (ProductSelectedListener) activity;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            /*
             * jika view belum pernah dibuat atau null
             */
            view = inflater.inflate(R.layout.segment_list_product, parent, false);

            holder = new ViewHolder();

            holder.photo = (ImageView) view.findViewById(R.id.img_product);
            holder.title = (TextView) view.findViewById(R.id.txt_title);
            holder.price = (TextView) view.findViewById(R.id.txt_price);
            holder.color = (TextView) view.findViewById(R.id.txt_color);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Every row field is overwritten below on each bind, so recycled rows need no reset.
        final Product product = getItem(position);
        if (product.getPhoto() != null) {
            /*
             * Untuk gambar kita menggunakan library Picasso
             */
            Picasso.with(getContext())
                    .load(product.getPhoto().getMediumUrl())
                    .placeholder(R.drawable.default_photo)
                    .fit()
                    .centerCrop()
                    .into(holder.photo);
        } else {
            holder.photo.setImageResource(R.drawable.default_photo);
        }
        // Replaced by the listener set just before returning, since a View holds a single click
        // listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), product.getName(), Toast.LENGTH_SHORT).show();
            }
        });

        holder.title.setText(product.getName());


        // Shows getPrice, the list price, whereas the grid cell uses getPriceUse.
        holder.price.setText("Rp " + CT.niceNumberFormat(product.getPrice()));


        holder.color.setText(product.getColorVariation());

        view.setOnClickListener(getProductClickListener(product));
        return view;
    }
    static class ViewHolder {
        ImageView photo;
        TextView title;
        TextView price;
        TextView color;

    }


    /**
     * Built per bind, so the captured product always matches the row's current item.
     */
    private View.OnClickListener getProductClickListener(final Product product) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productListener != null) {
                    productListener.onProductClicked(product);
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
                    // application context rather than an Activity.
                    Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                    intent.putExtra(Api.JSON_PRODUCT_DATA, product.getJson().toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().getApplicationContext().startActivity(intent);
                }

            }
        };
    }
}
