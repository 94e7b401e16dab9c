/*
 * Lists the payment methods with simple_list_item_single_choice rows. The adapter itself tracks
 * the checked row in selectedPosition, not the ListView, and each row's click listener updates it
 * and redraws. Index 0 starts selected, so the first method loaded is chosen by default.
 */
package tallevex.besi.Order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * The payment methods as single-choice rows; a tap chooses one, and the first is chosen until then.
 */
public class PaymentChooserAdapter extends ArrayAdapter<Payment> {
    /**
     * Index into the adapter's items; it is not reset when items change.
     */
    private int selectedPosition = 0;

    public PaymentChooserAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_single_choice, new ArrayList<Payment>());
    }

    public Payment getSelectedPayment() {
        // Returns null while the list is empty or shorter than the stored index. For example, with
        // 0 items and index 0 the result is null.
        return getCount() > selectedPosition ? getItem(selectedPosition) : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        view.setChecked(position == selectedPosition);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the row position and redrawing unchecks every other row, since getView
                // checks only the stored index.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
