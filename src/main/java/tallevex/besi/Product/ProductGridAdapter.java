/*
 * Binds Product items to grid cells. getView inflates a cell layout only when there is no view to
 * recycle, and keeps the cell's child views in a ViewHolder stored as the view's tag. On every
 * call it fills in the photo, name, price, struck-through old price, discount badge and
 * new/sold-out markers. Taps go through getProductClickListener: with a listener, it calls
 * onPointClicked or onProductClicked depending on the point flag at tap time; without one, it
 * opens ProductDetailActivity with the product's JSON. The Activity constructor wires that
 * listener, while the Context constructor leaves it null.
 */
package tallevex.besi.Product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.R;

import java.util.ArrayList;

public class ProductGridAdapter extends ArrayAdapter<Product> {
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ProductSelectedListener productListener;
    private Activity activity;
    /**
     * Read when a cell is tapped, not when it is bound, so changing it through setPoint also
     * changes what listeners already attached to visible cells do.
     */
    private Boolean point = false;
    /**
     * The activity must implement ProductSelectedListener or the cast throws ClassCastException;
     * the adapter itself is built on the application context, which is what Toasts, Picasso and
     * the detail intent later use.
     */
    public ProductGridAdapter(Activity activity) {
        super(activity.getApplicationContext(), 0, new ArrayList<Product>());
        inflater = LayoutInflater.from(getContext());
        imageLoader = ImageLoader.getInstance();
        productListener = (ProductSelectedListener) activity;
    }
    /**
     * With no listener, taps fall back to starting ProductDetailActivity directly.
     */
    public ProductGridAdapter(Context context) {
        super(context, 0, new ArrayList<Product>());
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        productListener = null;
    }


    public Boolean getPoint() {
        return point;
    }

    public void setPoint(Boolean point) {
        this.point = point;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        final int resource;
        if (view == null) {
            /*
             * jika view belum pernah dibuat atau null
             */
            if ("GUDANG FOOD".equals("SYANA")||"GUDANG FOOD".equals("GLOW DAMAI")||"GUDANG FOOD".equals("STORE2")) {
                resource = R.layout.segment_product_grid_syana;
            } else if ("GUDANG FOOD".equals("FRESH N JUMP")) {
                resource = R.layout.segment_product_grid_fresh;
            }
            else{
                resource = R.layout.segment_product_grid;
            }

            // resource is chosen by comparing fixed literals, so the branch never varies at run
            // time; with the strings shown none match and segment_product_grid is inflated.
            view = inflater.inflate(resource, parent, false);

            // The holder caches the findViewById results once per inflated view; a recycled view
            // takes it back from its tag in the else branch and skips every lookup.
            holder = new ViewHolder();

            holder.photo = (ImageView) view.findViewById(R.id.img_product);
            holder.title = (TextView) view.findViewById(R.id.txt_product_name);
            holder.price = (TextView) view.findViewById(R.id.txt_product_price);
            holder.oldPrice = (TextView) view.findViewById(R.id.txt_product_price_old);
            holder.indicatorNew = (RelativeLayout) view.findViewById(R.id.container_indicator_new);
            holder.indicatorSoldOut = (RelativeLayout) view.findViewById(R.id.container_indicator_sold_out);
            holder.frameDiscount = (FrameLayout) view.findViewById(R.id.frame_discount);
            holder.discount = (TextView) view.findViewById(R.id.txt_discount);
            holder.linPrice = (LinearLayout) view.findViewById(R.id.lin_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Product product = getItem(position);
        // Without a photo the default drawable is set explicitly, so a recycled cell does not keep
        // the previous product's image.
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
        // A View keeps a single click listener, so this toast listener is replaced by the one set
        // at the end of getView.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), product.getName(), Toast.LENGTH_SHORT).show();
            }
        });

        // Another fixed literal comparison; with the strings shown the title is the plain product
        // name.
        if ("GUDANG FOOD".equals("FRESH N JUMP")) {
            if (product.getUnit() != null) {
                holder.title.setText( product.getName() + " /" + product.getUnit());
            } else {
                holder.title.setText(product.getName());
            }
        } else {
            holder.title.setText(product.getName());
        }

        // reset indicators of recycled views
        holder.indicatorNew.setVisibility(View.GONE);
        holder.indicatorSoldOut.setVisibility(View.GONE);

        // With the literals shown this takes the else path, where the price comes from getPriceUse
        // and the status markers are set; points would only be shown when the use price is 0 and
        // points are positive.
        if("GUDANG FOOD".equals("FRESH N JUMP") && product.getPriceUse() == 0 && product.getPoint() > 0){
            holder.price.setText(product.getPoint() + " point");
        }else{
            if ("GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")) {
                holder.price.setText("Rp " + CT.niceNumberFormat(product.getPriceFinal()));
            }
            else {
                holder.price.setText("Rp " + CT.niceNumberFormat(product.getPriceUse()));
            }

            // NEW_PRODUCT and OUT_OF_STOCK each show only their own marker; any other status
            // leaves both hidden by the reset above.
            if (product.getStatus() == Product.NEW_PRODUCT) {
                holder.indicatorNew.setVisibility(View.VISIBLE);
                holder.indicatorSoldOut.setVisibility(View.GONE);
            }

            if (product.getStatus() == Product.OUT_OF_STOCK) { // sold out
                holder.indicatorNew.setVisibility(View.GONE);
                holder.indicatorSoldOut.setVisibility(View.VISIBLE);
            }
        }

        // The old price shows only when the price in use is below the list price, e.g. list 50000
        // and use price 40000 shows 50000 struck through. INVISIBLE keeps the space it takes, so
        // the cell layout does not shift between rows.
        if (product.getPriceUse() < product.getPrice()) {
            holder.oldPrice.setVisibility(View.VISIBLE);
            holder.oldPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.oldPrice.setText("Rp " + CT.niceNumberFormat(product.getPrice()));
        } else {
            holder.oldPrice.setVisibility(View.INVISIBLE);
        }
        //percentage counting here
        if (product.getPriceDiscount() > 0) {
            // A positive discount price shows the badge with the share of the list price taken
            // off, times 100 and truncated by the int cast; zero or less removes the badge.
            int percent = (int)((( product.getPrice() - product.getPriceDiscount()) / product.getPrice()) * 100);
            holder.frameDiscount.setVisibility(View.VISIBLE);
            holder.discount.setText("" + percent);
        }else{
            holder.frameDiscount.setVisibility(View.GONE);
        }

        // Set last, so this is the listener that stays on the view.
        view.setOnClickListener(getProductClickListener(product));
        return view;
    }
    /**
     * Holds a cell's child views, found once at inflation, so rebinding a recycled cell needs no
     * findViewById calls.
     */
    static class ViewHolder {
        ImageView photo;
        TextView title;
        TextView discount;
        TextView price;
        TextView oldPrice;
        RelativeLayout indicatorNew;
        RelativeLayout indicatorSoldOut;
        FrameLayout frameDiscount;
        LinearLayout linPrice;
    }


    /**
     * Built on each bind and capturing that bind's product, so a recycled cell always reports the
     * product it currently shows.
     */
    private View.OnClickListener getProductClickListener(final Product product) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("asd","1");
                if (productListener != null) {
                    if(point){
                        Log.e("asd","2");
                        productListener.onPointClicked(product);
                    }
                    else
                    {
                        Log.e("asd","3");
                        productListener.onProductClicked(product);
                    }
                } else {
                    Log.e("asd","4");
                    // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
                    // application context, which is not an Activity.
                    Intent intent = new Intent(getContext(), ProductDetailActivity.class);
                    intent.putExtra(Api.JSON_PRODUCT_DATA, product.getJson().toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().getApplicationContext().startActivity(intent);
                }

            }
        };
    }

    /**
     * Implemented by the hosting activity; while point is true, taps call onPointClicked in place
     * of onProductClicked.
     */
    public interface ProductSelectedListener {
        void onProductClicked(Product product);
         void onPointClicked(Product product);
    }
}
