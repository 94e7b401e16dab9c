/*
 * Binds OrderItem rows to a ListView, showing the product name, price or point value, quantity,
 * label text and photo. The adapter starts with its own empty backing list, which callers fill
 * with clear and addAll. setPoin switches every row between point display and a rupiah price with
 * quantity. Rows are recycled, and each row's child views are kept in a ViewHolder stored in its
 * tag.
 */
package tallevex.besi.Order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import tallevex.besi.Global.CT;
import tallevex.besi.R;

import java.util.ArrayList;

public class OrderItemAdapter extends ArrayAdapter<OrderItem> {
    private LayoutInflater inflater;
    /**
     * Must not be set to null, since getView unboxes it. The default of false shows prices.
     */
    private Boolean poin = false;

    public OrderItemAdapter (Context context){
        super(context, 0, new ArrayList<OrderItem>());
        inflater = LayoutInflater.from(context);
    }

    public Boolean getPoin() {
        return poin;
    }

    public void setPoin(Boolean poin) {
        this.poin = poin;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its child views are looked up once. A recycled row takes those
        // same views back from its tag.
        if(convertView ==null){
            convertView = inflater.inflate(R.layout.segment_order_item_adapter, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.txt_title);
            holder.price = (TextView)convertView.findViewById(R.id.txt_price);
            holder.color = (TextView)convertView.findViewById(R.id.txt_color);
            holder.quantity = (TextView)convertView.findViewById(R.id.txt_quantity);
            holder.photo = (ImageView)convertView.findViewById(R.id.img_product);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        OrderItem item = getItem(position);

        holder.title.setText(item.getProduct().getName());

        // Both branches set the quantity text, so a recycled row never keeps the quantity of the
        // item it showed before.
        if(poin){
            holder.price.setText(item.getProduct().getPoint()+" poin");
            holder.quantity.setText("");
        }else{
            holder.price.setText("Rp "+CT.myCurrencyFormat(""+item.getPrice()));
            holder.quantity.setText(getContext().getString(R.string.label_quantity)+" : "+item.getQuantity());
        }

        holder.color.setText(item.getLabels());

        // When there is no photo, the default drawable is set directly, so a recycled row does not
        // keep the previous item's image.
        if(item.getProduct().getPhoto() !=null){
            Picasso
                    .with(getContext())
                    .load(item.getProduct().getPhoto().getMediumUrl())
                    .placeholder(R.drawable.default_photo)
                    .fit()
                    .centerCrop()
                    .into(holder.photo);
        }else{
            holder.photo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.default_photo));
        }

        return convertView;
    }

    /**
     * Being static, a holder keeps no reference to the adapter. It only holds the child views of
     * one row.
     */
    static class ViewHolder {
        TextView title;
        TextView price;
        TextView quantity;
        TextView color;
        ImageView photo;
    }
}
