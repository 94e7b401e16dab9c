/*
 * Binds a list of addresses to rows of a RecyclerView and marks the row at the selected index with
 * a shaded background and a checked radio button. Each row's click, delete and edit actions go to
 * the hosting context, which the constructor casts to the listener interface. The caller owns both
 * the list and the selected index. Changes made through setSelectedPosition, setAddresses or
 * insertFirstAddress only reach the screen after the caller notifies the adapter.
 */
package tallevex.besi.Order;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tallevex.besi.Member.Member;
import tallevex.besi.R;

import java.util.ArrayList;

/**
 * Shows addresses as selectable rows. The row at selectedPosition is drawn as selected, and row
 * actions go back to the hosting context through RequestListener.
 */
public class ListAlamatAdapter extends RecyclerView.Adapter<ListAlamatAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<ListAlamatObject> mListAlamatObject;
    private Member mMember;
    public RequestListener listener;
    /**
     * Starts at 0, so the first row is drawn as selected until the caller sets another index; an
     * index outside the list selects no row.
     */
    private int selectedPosition;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; rows already bound keep their look until they are bound again.
        this.selectedPosition = selectedPosition;
    }

    public ListAlamatAdapter(ArrayList<ListAlamatObject> mListAlamatObject, Context mContext) {
        this.mListAlamatObject = mListAlamatObject;
        this.mContext = mContext;
        this.mMember = Member.getInstance(mContext);
        // The context must implement RequestListener, or this cast throws ClassCastException and
        // no adapter is created.
        listener = (RequestListener) mContext;
    }

    @Override
    public ListAlamatAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_list_alamat, parent, false);
        ListAlamatAdapter.ViewHolder viewHolder = new ListAlamatAdapter.ViewHolder(view, listener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ListAlamatAdapter.ViewHolder holder, final int position) {
        try {
            final ListAlamatObject list = getAddresses().get(position);
            // The radio button only mirrors the selection; taps are handled by the row container
            // instead.
            holder.rb.setClickable(false);

            // Row 0 never shows the delete icon: it is hidden here, and the else branch below
            // skips making it visible again for this index.
            if (position == 0) {
                holder.imDelete.setVisibility(View.INVISIBLE);
            }

            // Both branches set the background, the check state and the icon visibility, because a
            // recycled holder keeps the look of the row it showed before. A selected row also
            // hides its delete icon, so the selected address cannot be deleted from its row.
            if (position == selectedPosition) {
                holder.linList.setBackgroundColor(Color.parseColor("#f8f8f8"));
                holder.rb.setChecked(true);
                holder.imDelete.setVisibility(View.INVISIBLE);
            } else {
                holder.linList.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                holder.rb.setChecked(false);
                if (position != 0) {
                    holder.imDelete.setVisibility(View.VISIBLE);
                }

            }

            // The listener receives the address and the position as they were when this row was
            // bound.
            holder.linList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClicked(list, position);
                    }
                }
            });

            // The title is Default for member id 0, otherwise the city name, and No Title when the
            // city is null. With id 7 and a city set, the city therefore appears both as the title
            // and in the city line.
            if (list.getMemberId() == 0) {
                holder.txtNama.setText("Default");
            } else if (list.getCity() != null) {
                holder.txtNama.setText(list.getCity());
            } else {
                holder.txtNama.setText("No Title");
            }

            if (list.getAddress() != null) {
                String address = list.getAddress();
                holder.txtAlamat.setText(address);
                holder.txtAlamat.setVisibility(View.VISIBLE);
            } else {
                holder.txtAlamat.setVisibility(View.GONE);
            }

            if (list.getCity() != null) {
                holder.txtKota.setText(list.getCity());
                holder.txtKota.setVisibility(View.VISIBLE);
            } else {
                holder.txtKota.setVisibility(View.GONE);
            }

            // Province and zip share one line: province P with zip Z reads "P, Z". With no zip,
            // the province alone is set again. With no province, the line is hidden even when a
            // zip exists.
            if (list.getProvince() != null) {

                holder.txtProvinsi.setText(list.getProvince());

                if (list.getZipcode() != null) {

                    holder.txtProvinsi.append(", " + list.getZipcode());

                } else {
                    holder.txtProvinsi.setText(list.getProvince());
                }

                holder.txtProvinsi.setVisibility(View.VISIBLE);
            } else {
                holder.txtProvinsi.setVisibility(View.GONE);
            }

            // An empty phone string hides the line, just as null does.
            if ((list.getPhone() != null) && (list.getPhone().length() > 0)) {
                holder.txtPhone.setText(list.getPhone());
                holder.txtPhone.setVisibility(View.VISIBLE);
            } else {
                holder.txtPhone.setVisibility(View.GONE);
            }

            //BUTTON
            holder.imDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(list, position);
                    }
                }
            });

            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEdit(list, position);
                    }
                }
            });

        } catch (Exception e) {
            // Any exception while binding is only logged, so the row may show a mix of new values
            // and values left over from its previous binding.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The address list must be non-null, because its size is read directly.
        return getAddresses().size();
    }

    /**
     * Callbacks for the three row actions; each one receives the address object and its adapter
     * position.
     */
    public interface RequestListener {

        void onClicked(ListAlamatObject listAlamatObject, int position);

        void onDelete(ListAlamatObject listAlamatObject, int position);

        void onEdit(ListAlamatObject listAlamatObject, int position);

    }

    /**
     * Returns the live list, not a copy. setAddresses and insertFirstAddress change what the
     * adapter shows but do not notify it, so a notify call is still needed afterwards.
     */
    public ArrayList<ListAlamatObject> getAddresses() {
        return mListAlamatObject;
    }

    public void setAddresses(ArrayList<ListAlamatObject> list) {
        this.mListAlamatObject = list;
    }

    /**
     * Inserting at 0 moves every other row down by one, including the selected position, which
     * this method leaves unchanged.
     */
    public void insertFirstAddress(ListAlamatObject list) {
        this.mListAlamatObject.add(0, list);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txt_nama)
        TextView txtNama;

        @BindView(R.id.txt_alamat)
        TextView txtAlamat;

        @BindView(R.id.txt_kota)
        TextView txtKota;

        @BindView(R.id.txt_provinsi)
        TextView txtProvinsi;

        @BindView(R.id.txt_phone)
        TextView txtPhone;

        @BindView(R.id.rb)
        RadioButton rb;

        @BindView(R.id.lin_list)
        LinearLayout linList;

        @BindView(R.id.btn_edit)
        Button btnEdit;

        @BindView(R.id.im_delete)
        ImageView imDelete;

        /**
         * onBindViewHolder does not fill this field; it holds whatever setAddress was last given,
         * and null before that.
         */
        private ListAlamatObject list;

        public ViewHolder(View itemView, final RequestListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                    }
                }
            });
        }

        public ListAlamatObject getAddress() {
            return list;
        }

        public void setAddress(ListAlamatObject list) {
            this.list = list;
        }
    }
}
