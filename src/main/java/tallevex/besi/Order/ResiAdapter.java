/*
 * Shows ResiObject items as list rows, writing each item's tanggal and deskripsi into the
 * segment_resi layout and recycling rows through a ViewHolder kept in the view's tag.
 * getResiObjectClick builds click handlers that pass an item on to an OrderListListener.
 */
package tallevex.besi.Order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import tallevex.besi.R;

import java.util.ArrayList;

public class ResiAdapter extends ArrayAdapter<ResiObject> {

    private Context mContext;
    private LayoutInflater inflater;
    private OrderListListener listener;

    public interface OrderListListener {
        public void onOrderClicked(ResiObject resi);
    }

    public ResiAdapter(Context context) {
        // Starts with an empty list that ArrayAdapter's add methods fill; resource id 0 is unused
        // because getView inflates rows itself.
        super(context, 0, new ArrayList<ResiObject>());
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows pay for inflation and findViewById; recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.segment_resi, parent, false);
            holder = new ViewHolder();
            holder.tanggal = (TextView) convertView.findViewById(R.id.txt_tanggal);
            holder.deskripsi = (TextView) convertView.findViewById(R.id.txt_deskripsi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ResiObject resi = getItem(position);
        holder.tanggal.setText(resi.getTanggal());
        holder.deskripsi.setText(resi.getDeskripsi());
        return convertView;
    }

    static class ViewHolder {
        TextView tanggal, deskripsi;
    }

    public View.OnClickListener getResiObjectClick(final ResiObject resi) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler reports its captured item and does nothing while listener is null.
                if (listener!=null)
                listener.onOrderClicked(resi);
            }
        };
    }
}
