/*
 * Feeds a RecyclerView grid of product cells, each a third of the screen wide, showing photo,
 * name, price, a struck-through old price, a discount badge and "new" or sold-out badges.
 * onBindViewHolder fills a cell from the product at that position and stores the product and the
 * listener in the holder. The holder's click handler then reports that product to the context
 * passed to the constructor, which must implement Listener. The holder's view fields are looked up
 * by id through ButterKnife.
 */
package tallevex.besi.Product;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import tallevex.besi.Global.CT;
import tallevex.besi.Global.Util;
import tallevex.besi.R;

import java.util.ArrayList;

public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.ViewHolder> {

    /**
     * The list passed in is used directly, so changes the caller makes to it show up in
     * getItemCount and the next binds.
     */
    private ArrayList<Product> mProduct;
    private Listener listener;
    private int itemWidth;
    private Context mContext;

    public ProductCategoryAdapter(ArrayList<Product> product, Context context) {
        mProduct = product;
        // The cast throws ClassCastException at construction if the context does not implement
        // Listener.
        listener = (Listener) context;
        mContext = context;
        // Integer division, so a 1080-pixel-wide screen gives 360-pixel cells.
        itemWidth = Util.getScreenWidth(context) /3;

    }

    @Override
    public ProductCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_product_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView reuses a
        // holder only for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product product = getProduct().get(position);
        holder.product = product;
        // The click handler reads these two fields, so a click always reports the product of the
        // latest bind.
        holder.listener = listener;

        try {
            if (product.getPhoto() != null) {
                // The placeholder shows while the medium-size image loads; fit and centerCrop
                // scale it to fill the image view, cropping the overflow.
                Picasso.with(mContext).load(product.getPhoto().getMediumUrl()).placeholder(R.drawable.default_photo).fit().centerCrop().into(holder.photo);
            } else {
                holder.photo.setImageResource(R.drawable.default_photo);
            }

            if("GUDANG FOOD".equals("FRESH N JUMP")){
                if(product.getUnit() != null) {
                    holder.title.setText(product.getName() + " /"+product.getUnit());
                } else {
                    holder.title.setText(product.getName());
                }
            }
            else {
                holder.title.setText(product.getName());
            }

            // Both badges are hidden first so a reused holder does not keep a badge from an
            // earlier bind. Status 1 then shows the "new" badge, status 2 the sold-out one.
            holder.indicatorNew.setVisibility(View.GONE);
            holder.indicatorSoldOut.setVisibility(View.GONE);

            if("GUDANG FOOD".equals("FRESH N JUMP") && product.getPriceUse() == 0 &&
                    product.getPoint() > 0) {
                holder.price.setText(product.getPoint() + " point");
            }
            else {
                if("GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")) {
                    holder.price.setText("Rp " + CT.niceNumberFormat(product.getPriceFinal()));
                } else {
                    holder.price.setText("Rp " + CT.niceNumberFormat(product.getPriceUse()));
                }

                // The status checks run after both badges were hidden, so any status other than
                // these two leaves both hidden.
                if (product.getStatus() == Product.NEW_PRODUCT) {
                    holder.indicatorNew.setVisibility(View.VISIBLE);
                    holder.indicatorSoldOut.setVisibility(View.GONE);
                }
                if (product.getStatus() == Product.OUT_OF_STOCK) {
                    holder.indicatorNew.setVisibility(View.GONE);
                    holder.indicatorSoldOut.setVisibility(View.VISIBLE);
                }
            }

            // INVISIBLE rather than GONE keeps the old-price space, so cells with and without a
            // markdown keep the same layout.
            if (product.getPriceUse() < product.getPrice()) {
                holder.oldPrice.setVisibility(View.VISIBLE);
                // Setting the flags replaces any the view had, keeping only strike-through and
                // anti-aliasing.
                holder.oldPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                holder.oldPrice.setText("Rp " + CT.niceNumberFormat(product.getPrice()));
            } else {
                holder.oldPrice.setVisibility(View.INVISIBLE);
            }

            if("GUDANG FOOD".equals("IGROSSOKE") || "GUDANG FOOD".equals("JIMSHONEY")) {
                if (product.getPrice() - product.getPriceFinal() > 0) {
                    int percent = ((int) ((product.getPrice() - product.getPriceFinal()) / product.getPrice() * 100));
                    holder.frameDiscount.setVisibility(View.VISIBLE);
                    holder.discount.setText(percent + "");
                } else {
                    holder.frameDiscount.setVisibility(View.GONE);
                }
            }
            else {
                // By this formula priceDiscount is the reduced price, not the amount off: the
                // badge shows the gap to the full price as a percent of it, cut to a whole number
                // by the int cast.
                if (product.getPriceDiscount() > 0) {
                    int percent = ((int) ((product.getPrice() - product.getPriceDiscount()) / product.getPrice() * 100));
                    holder.frameDiscount.setVisibility(View.VISIBLE);
                    holder.discount.setText(percent + "");
                } else {
                    holder.frameDiscount.setVisibility(View.GONE);
                }
            }

            // Each item takes a third of the screen width
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Layout margins are in pixels, so this gap does not scale with screen density.
            params.rightMargin = 14;
            holder.frame.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return getProduct().size();
    }

    public ArrayList<Product> getProduct() {
        return mProduct;
    }

    public void setProduct(ArrayList<Product> mProduct) {
        this.mProduct = mProduct;
    }

    /**
     * Implemented by the context given to the adapter; it receives the product of a tapped cell.
     */
    public interface Listener {
        public void onProductClicked(Product product);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container_indicator_new)
        RelativeLayout indicatorNew;

        @BindView(R.id.container_indicator_sold_out)
        RelativeLayout indicatorSoldOut;

        @BindView(R.id.txt_product_name)
        TextView title;

        @BindView(R.id.txt_product_price)
        TextView price;

        @BindView(R.id.txt_product_price_old)
        TextView oldPrice;

        @BindView(R.id.txt_discount)
        TextView discount;

        @BindView(R.id.img_product)
        ImageView photo;

        @BindView(R.id.frame_discount)
        FrameLayout frameDiscount;

        @BindView(R.id.frame)
        FrameLayout frame;

        @BindView(R.id.lin_price)
        LinearLayout linPrice;

        private Listener listener;
        private Product product;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // One listener is set per holder at creation, and it reads the listener and product
            // fields that each bind refreshes.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onProductClicked(product);
                }
            });
        }
    }
}
