/*
 * Shows the cart's products as list rows and keeps the Cart and the hosting activity in step with
 * each edit. The constructor builds a Cart, adds its products to the adapter and reports the cart
 * once to the activity, which must implement CartActionListener. getView fills each row and, in
 * editable mode, attaches listeners for the minus and plus buttons, the quantity field's done
 * action, row taps and removal. The quantity and removal listeners write to the Product and the
 * Cart, then call onListUpdate so the host can refresh its totals. The editable flag decides which
 * controls a row shows.
 */
package tallevex.besi.Cart;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Label.Label;
import tallevex.besi.Label.LabelValue;
import tallevex.besi.Product.Product;
import tallevex.besi.Product.ProductDetailActivity;
import tallevex.besi.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Adapter over Product rows; its list is filled from the cart in setData, and the cart field is
 * the store that every quantity change and removal writes to.
 */
public class CartListAdapter extends ArrayAdapter<Product> {

    private LayoutInflater inflater;
    private Cart cart;
    /**
     * When true, getView hands each row's cashback label to Api.checkCashback; when false that
     * label is hidden. Defaults to false.
     */
    private boolean showCashback = false;

    public boolean isShowCashback() {
        return showCashback;
    }

    public void setShowCashback(boolean showCashback) {
        this.showCashback = showCashback;
    }

    private ImageLoader imageLoader;
    /**
     * Cast from the constructing activity, so an activity that does not implement
     * CartActionListener makes construction fail with ClassCastException.
     */
    private CartActionListener cartListener;

    /**
     * The base adapter gets the application context, not the activity. The cart must exist before
     * setData reads its products. onListUpdate fires here once so the host can show the loaded
     * cart before any edit. Rows are always editable with this constructor.
     */
    public CartListAdapter(Activity context) {
        super(context.getApplicationContext(), 0, new ArrayList<Product>());

        setCart(new Cart(getContext()));
        setData();
        inflater = LayoutInflater.from(getContext());
        imageLoader = ImageLoader.getInstance();
        cartListener = (CartActionListener) context;
        cartListener.onListUpdate(getCart());
        setIsEditable(true);
    }

    /**
     * Same set-up as the one-argument constructor, but the caller chooses whether rows get
     * quantity controls and a remove button.
     */
    public CartListAdapter(Activity context, boolean isEditable) {
        super(context.getApplicationContext(), 0, new ArrayList<Product>());

        setCart(new Cart(getContext()));
        setData();
        inflater = LayoutInflater.from(getContext());
        imageLoader = ImageLoader.getInstance();
        cartListener = (CartActionListener) context;
        cartListener.onListUpdate(getCart());
        setIsEditable(isEditable);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so the listeners
        // attached below belong only to this row.
        View v = inflater.inflate(R.layout.segment_cart_adapter_v2, parent, false);

        // Create and use view holder
        ViewHolder holder = new ViewHolder();

        // Link
        holder.photo = (ImageView) v.findViewById(R.id.img_product);
        holder.title = (TextView) v.findViewById(R.id.txt_title);
        holder.price = (TextView) v.findViewById(R.id.txt_price);
        holder.color = (TextView) v.findViewById(R.id.txt_color);
        holder.quantity = (EditText) v.findViewById(R.id.edt_quantity);
        holder.remove = (ImageView) v.findViewById(R.id.btn_remove);
        holder.incQty = (Button) v.findViewById(R.id.btn_inc_qty);
        holder.decQty = (Button) v.findViewById(R.id.btn_dec_qty);
        holder.cashback = (TextView) v.findViewById(R.id.txt_cashback);

        v.setTag(holder);

        final Product data = getItem(position);

        // The shown price comes from the cart's total for this product ID, not from a price stored
        // on the product.
        data.setPriceUse(cart.totalByID(data.getId()));

        // Image
        ImageViewAware imageAware = new ImageViewAware(holder.photo, false);
        // Falls back to the default image when there is no photo or its medium URL is empty.
        if (data.getPhoto() != null && data.getPhoto().getMediumUrl().length() > 0) {
            imageLoader.displayImage(data.getPhoto().getMediumUrl(), imageAware, CT.displayUILOptions(getContext()));
        } else {
            holder.photo.setImageResource(R.drawable.im_default2);
        }

        //Title
        if ("GUDANG FOOD".equals("FRESH N JUMP") && data.getUnit() != null && !data.getUnit().isEmpty()) {
            holder.title.setText(data.getName() + " /" + data.getUnit());
        } else {
            holder.title.setText(data.getName());
        }

        // Show mark cashback
        if (isShowCashback()) {
            Api.checkCashback(data, holder.cashback);
        } else {
            holder.cashback.setVisibility(View.GONE);
        }

        //Price
        holder.price.setText("Rp " + CT.niceNumberFormat(data.getPriceUse()));
        holder.quantity.setText(String.valueOf(data.getQuantity()));

        if (data.getOrderColor() != null) {
            holder.color.setText(data.getOrderColor().getName());
        } else {
            holder.color.setText("");
        }

        // Builds a multi-line text from the first order label; when at least one label exists it
        // replaces the colour name set just above.
        if (data.getOrderLabels() != null && data.getOrderLabels().size() > 0) {
            //Change format display to Lookup Table Name + ":" Lookup Table Value

            String writer = "";
            // Lists every label value except the last as "title : label". For three values,
            // indices 0 and 1 are written. With a single value the loop does not run and the
            // colour line becomes empty.
            for (int iLabelValue = 0; iLabelValue < data.getOrderLabels().get(0).getLabelValue().size() - 1; iLabelValue++) {
                LabelValue valueData = data.getOrderLabels().get(0).getLabelValue().get(iLabelValue);

                if (valueData != null) {
                    writer += valueData.getTitle() + " : " + valueData.getLabel();

                    // Values are separated by newlines up to index size-2. That final listed
                    // value's label is also read as a per-item weight and multiplied by the
                    // quantity.
                    if (iLabelValue + 1 != (data.getOrderLabels().get(0).getLabelValue().size() - 1)) {
                        writer += "\n";
                    } else {
                        //Check if contain space
                        if (valueData.getLabel().contains(" ")) {
                            // A label such as "250 g" with quantity 3 splits into "250" and "g"
                            // and gives "750 g". A first token that is not a number makes the
                            // BigDecimal constructor throw NumberFormatException.
                            writer += "\n" + "Akumulasi berat : " + ((new BigDecimal(valueData.getLabel().split(" ")[0])).multiply(new BigDecimal(data.getQuantity())) + " " + valueData.getLabel().split(" ")[1]);
                        } else {
                            // Without a space the whole label is the number, so "2" with quantity
                            // 3 gives 6 and no unit.
                            writer += "\n" + "Akumulasi berat : " + (new BigDecimal(valueData.getLabel())).multiply(new BigDecimal(data.getQuantity()));
                        }
                    }
                }
            }

            holder.color.setText(writer);
        }

        if (isEditable()) {
            holder.quantity.setEnabled(true);
            // The DONE action makes the keyboard's action key fire the quantity edit listener,
            // which commits the typed value.
            holder.quantity.setImeOptions(EditorInfo.IME_ACTION_DONE);
            holder.quantity.setOnEditorActionListener(getQuantityEditListener(data));

            // Set listener
            holder.quantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (s.toString().isEmpty()) {
                    }
                }
            });

            v.setOnClickListener(getProductClickListener(data));

            // Stock is taken from the last value of the first order label
            try {
                // Read from the product's raw JSON, not from getOrderLabels. It must be set before
                // the plus button and the done action compare against stock. A JSONException is
                // only logged and leaves the previous stock. A last label that is not an integer
                // throws NumberFormatException, which is not caught here.
                Label labelData = new Label(data.getJson().getJSONArray(Api.JSON_ORDER_LABEL).getJSONObject(0));
                data.setStock(Integer.parseInt(labelData.getLabelValue().get(labelData.getLabelValue().size() - 1).getLabel()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both buttons get the row's EditText, so they read and write the number currently
            // shown.
            holder.decQty.setOnClickListener(getDecQtyListener(holder.quantity, data));
            holder.incQty.setOnClickListener(getAddQtyListener(holder.quantity, data));
        } else {
            // In read-only mode the field is disabled, the plus and minus buttons are hidden, and
            // stock is never read.
            holder.quantity.setEnabled(false);
            holder.incQty.setVisibility(View.GONE);
            holder.decQty.setVisibility(View.GONE);
        }

        if (isEditable()) {
            holder.remove.setVisibility(ImageView.VISIBLE);
            holder.remove.setOnClickListener(getRemoveClickListener(data, position));
        } else {
            holder.remove.setVisibility(ImageView.GONE);
        }

        return v;
    }

    /**
     * Lowers the shown quantity with a floor of 1: "5" becomes 4, and both "1" and an empty field
     * give 1. Text that is not an integer makes Integer.valueOf throw. The result goes to the
     * field, the Product and the Cart, then the host is notified and the rows are redrawn.
     */
    private View.OnClickListener getDecQtyListener(final EditText editText, final Product data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int iQ = 1;
                if (!editText.getText().toString().isEmpty() && Integer.valueOf(editText.getText().toString()) > 1) {
                    iQ = Integer.valueOf(editText.getText().toString()) - 1;
                }

                editText.setText(iQ + "");
                data.setQuantity(iQ);
                data.setPriceUse(cart.totalByID(data.getId()) - 1);
                getCart().update(data, iQ);
                cartListener.onListUpdate(cart);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Raises the shown quantity and caps it at the stock read in getView. With stock 5, "3"
     * becomes 4 and "5" stays 5. An empty field gives 0, because the increment only runs when
     * there is text. The result then goes through the same Product, Cart, host and redraw steps as
     * the minus button.
     */
    private View.OnClickListener getAddQtyListener(final EditText editText, final Product data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int iQ = 0;
                if (!editText.getText().toString().isEmpty()) {
                    iQ = Integer.valueOf(editText.getText().toString()) + 1;
                    if (iQ > data.getStock()) iQ = data.getStock();
                }
                editText.setText(iQ + "");
                data.setQuantity(iQ);
                data.setPriceUse(cart.totalByID(data.getId()) + 1);
                getCart().update(data, iQ);
                cartListener.onListUpdate(cart);
                notifyDataSetChanged();

            }
        };
    }

    /**
     * Prefers the host's onItemSelected; otherwise opens ProductDetailActivity with the product's
     * JSON as a string extra.
     */
    private View.OnClickListener getProductClickListener(final Product data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartListener != null) {
                    cartListener.onItemSelected(data);
                } else {
                    Intent i = new Intent(getContext(), ProductDetailActivity.class);
                    i.putExtra(Api.JSON_PRODUCT_DATA, data.getJson().toString());
                    // Required because getContext() is the application context, and starting an
                    // activity from a non-activity context needs a new task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(i);
                }
            }
        };
    }

    /**
     * Removes the product from the adapter list first, which redraws the rows. It then deletes the
     * product from the Cart and reports the updated cart to the host.
     */
    private View.OnClickListener getRemoveClickListener(final Product data, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(data);
                getCart().deleteData(data);
                cartListener.onListUpdate(getCart());
            }
        };
    }

    /**
     * Commits a typed quantity when the editor action fires. An empty field is refilled with the
     * product's current quantity, so it reverts instead of becoming zero. Values above stock are
     * capped: 12 typed with stock 8 gives 8. A typed 0 is kept as 0. Returning false leaves the
     * action unconsumed, so default handling still runs.
     */
    private TextView.OnEditorActionListener getQuantityEditListener(final Product data) {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (v.getText().length() == 0) v.setText(data.getQuantity() + "");
                int qty;
                if (Integer.parseInt(v.getText().toString()) > data.getStock()) {
                    qty = data.getStock();
                } else {
                    qty = Integer.parseInt(v.getText().toString());
                }

                data.setQuantity(qty);
                data.setPriceUse(cart.totalByID(data.getId()));
                getCart().update(data, qty);
                cartListener.onListUpdate(getCart());
                notifyDataSetChanged();
                return false;
            }
        };
    }

    /**
     * Holds the row's view references and is attached to the row as its tag.
     */
    static class ViewHolder {
        ImageView photo;
        TextView title;
        TextView price;
        TextView color;
        EditText quantity;
        ImageView remove;
        Button incQty;
        Button decQty;
        TextView cashback;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    /**
     * Appends one new Product for each product in the cart, in cart order. Calling it again on a
     * filled adapter adds the items a second time.
     */
    public void setData() {
        // Set data cart from store
        for (int i = 0; i < getCart().getProducts().size(); i++) {
            add(new Product(getCart().getProducts().get(i)));
            notifyDataSetChanged();
        }
    }

    public void deleteItem(Product data) {
        // ArrayAdapter.remove drops the first element equal to data and notifies observers.
        remove(data);
    }

    /**
     * Decides in getView whether quantity controls, row taps and the remove button are active. The
     * constructors set it after the first onListUpdate.
     */
    private boolean isEditable;

    public boolean isEditable() {
        return isEditable;
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * Implemented by the hosting activity. onListUpdate follows construction and every quantity
     * change or removal; onItemSelected follows a row tap in editable mode.
     */
    public interface CartActionListener {
        void onItemSelected(Product data);

        void onListUpdate(Cart cart);
    }
}
