/*
 * Shows each map's "name" entry as the row text and reads its "id" and "value" entries back by
 * position. In choice mode the adapter keeps the checked row itself: a tap stores that row's
 * position and redraws the list, so only that row shows as checked. Spinner use takes the
 * framework's plain spinner row and dropdown layouts.
 */
package tallevex.besi.Global;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of {"id", "name", "value"} maps for a Spinner, or for a ListView of single-choice rows
 * where a tap selects the row.
 */
public class SpinnerAdapter extends ArrayAdapter<HashMap<String, Object>> {
    private boolean choice;
    private int selectedPosition;

    public SpinnerAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
        this(context, list, false, 0);
    }

    public SpinnerAdapter(Context context, ArrayList<HashMap<String, Object>> list, boolean choice, int selectedPosition) {
        // getView casts the row to CheckedTextView whenever choice is true, and it can do so
        // because this layout is only used then; the spinner row needs only a TextView.
        super(context, choice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.choice = choice;
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public long getItemId(int position) {
        // The "id" entry may hold a number or its text, and going through String.valueOf parses
        // either, so 7 or "7" gives 7L. A missing id becomes "null", and parseLong throws
        // NumberFormatException on it.
        return Long.parseLong(String.valueOf(getItem(position).get("id")));
    }

    public String getStringValue(int position) {
        return String.valueOf(getItem(position).get("value"));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(String.valueOf(getItem(position).get("name")));
        if (choice) {
            ((CheckedTextView) view).setChecked(position == selectedPosition);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next redraw rebinds every visible row, which unchecks the old row and
                    // checks this one; getSelectedPosition returns the new position from now on.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(String.valueOf(getItem(position).get("name")));
        return view;
    }
}
