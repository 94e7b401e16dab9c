package tallevex.besi.Shipping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import tallevex.besi.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * Custom adapter for lists of City objects.
 *
 * <p>
 *     Used for managing ListView data.
 * </p>
 *
 * @see City
 */
public class CityListAdapter extends ArrayAdapter<City> {

	/**
	 * A collection of City object.
	 *
	 * @see City
	 */
	private ArrayList<City> items;

	/**
	 * A collection of City object.
	 *
	 * <p>
	 *     Used for storing item for search adapter
	 * </p>
	 *
	 * @see City
	 */
	private ArrayList<City> itemsAll;

	/**
	 * A sub collection of City object.
	 *
	 * <p>
	 *     Used for rendering result on search process
	 * </p>
	 *
	 * @see City
	 */
	private ArrayList<City> suggestions;

	/**
	 * LayoutInflater is used to convert XML resources
	 * into their corresponding View objects.
	 *
	 * @see LayoutInflater
	 */
	private LayoutInflater inflater;

	/**
	 * Value constructor of object.
	 *
	 * @param context A context property, same defined in ArrayAdapter
	 */
	public CityListAdapter(Context context) {
		// super gets its own new list, so items here is not the adapter's backing list and stays
		// empty.
		super(context, 0, new ArrayList<City>());
		inflater = LayoutInflater.from(context);

		items = new ArrayList<City>();
		itemsAll = (ArrayList<City>) items.clone();
		suggestions = new ArrayList<City>();
	}

	/**
	 * Value constructor of object.
	 *
	 * @param context A context property, same defined in ArrayAdapter
	 * @param list A collection of City object
	 */
	public CityListAdapter(Context context, ArrayList<City> list) {
		// items is the same list the adapter displays, so the filter's clear and add also rewrite
		// the caller's list.
		super(context, 0, list);
		inflater = LayoutInflater.from(context);

		items = list;
		// Shallow snapshot taken once: cities added afterwards are never searched.
		itemsAll = (ArrayList<City>) items.clone();
		suggestions = new ArrayList<City>();
	}

	/**
	 * Position of the city in items. Returns 0 when no id matches, the same as a match at the
	 * first row.
	 */
	public int getCityIndexById (int id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getCityId() == id) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.segment_title_simple, parent, false);

			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.txt_title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		City item = getItem(position);

		holder.title.setText(item.getCityName());

		return convertView;
	}

	private Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
        	return ((City) resultValue).getCityName();
        }

        @Override
		protected FilterResults performFiltering(CharSequence constraint) {
        	// Case-insensitive substring match, so "and" finds "Bandung"; an empty constraint
        	// keeps every city. Each run fills a new suggestions list, as the UI thread may still be
        	// publishing the list of the run before.
        	if(constraint != null) {
				suggestions = new ArrayList<City>();

		    	for (City city : itemsAll) {
		    		if(city.getCityName().toLowerCase().contains(constraint.toString().toLowerCase())){
		    			suggestions.add(city);
		    		}
		    	}

		    	FilterResults filterResults = new FilterResults();
		    	filterResults.values = suggestions;
		    	filterResults.count = suggestions.size();
		    	return filterResults;
        	} else {
        		return new FilterResults();
        	}
        }

        @Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
        	ArrayList<City> filteredList = (ArrayList<City>) results.values;
        	// Zero matches leave the current list on screen unchanged.
        	if(results != null && results.count > 0) {
        		try {
	        	    	clear();
	            		for (City c : filteredList) {
	            			add(c);
	            		}
	            		notifyDataSetChanged();
					}
				catch (ConcurrentModificationException ex){
					clear();
				}
        	}
		}
    };

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	/**
	 * ViewHolder to store the elements position (Recycling ViewHolder)
	 */
	static class ViewHolder {
		public TextView title;
	}
}
