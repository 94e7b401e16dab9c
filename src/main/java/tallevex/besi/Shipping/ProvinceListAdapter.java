/*
 * Backs a list or autocomplete view with Province rows, each drawing the province name into
 * txt_title of segment_title_simple. The filter matches names, ignoring case, against the snapshot
 * taken when the adapter was built. It then replaces the adapter's contents with the matches
 * through clear and add, so the rows shown shrink or grow while the snapshot stays fixed.
 * getProvinceIndexById finds a position in items by province id.
 */
package tallevex.besi.Shipping;

import android.content.Context;
import android.util.Log;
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
 * items is the list shown and changed by the filter; itemsAll is a shallow snapshot taken at
 * construction that the filter searches; suggestions is a new list for every filter run.
 */
public class ProvinceListAdapter extends ArrayAdapter<Province> {
	private LayoutInflater inflater;
	private ArrayList<Province> items, itemsAll, suggestions;
	
	static class ViewHolder {
	    public TextView title;
	}
	public ArrayList<Province> getItems(){
		return this.items;
	}
	public void setItems(ArrayList<Province> items){
		this.items = items;
	}
	public ProvinceListAdapter(Context context) {
		// super receives its own new empty list, distinct from items, so clear and add change that
		// list and leave items and itemsAll untouched.
		super(context, 0, new ArrayList<Province>());
		inflater = LayoutInflater.from(context);
		items = new ArrayList<Province>();
		itemsAll = (ArrayList<Province>) items.clone();
		suggestions = new ArrayList<Province>();
	}

	public ProvinceListAdapter(Context context, ArrayList<Province> items) {
		 		// Here the adapter is backed by the caller's list itself, so the filter's clear
		 		// and add also change the list the caller holds.
		 		super(context, R.layout.segment_title_simple, R.id.txt_title, items);
		 		inflater = LayoutInflater.from(context);
		 		this.items = items;
		 		itemsAll = (ArrayList<Province>) this.items.clone();
		 		suggestions = new ArrayList<Province>();
		 	}
	@Override
 	public View getView(int position, View rowView, ViewGroup parent) {
		
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.segment_title_simple, parent, false);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.title = (TextView) rowView.findViewById(R.id.txt_title);
			rowView.setTag(viewHolder);
		} else{
			ViewHolder holder = (ViewHolder) rowView.getTag();
		}
		
		// A fresh row is always inflated and returned
		View view = this.inflater.inflate(R.layout.segment_title_simple, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.title = (TextView) view.findViewById(R.id.txt_title);
		view.setTag(viewHolder);
		// getItem reads the adapter's backing list, so after filtering the position refers to the
		// current matches, not to itemsAll.
		Province item = getItem(position);
		
		viewHolder.title.setText(item.getProvince());
		
		return view;
 	}
	
	/**
	 * Returns the first index whose id matches. It also returns 0 when nothing matches, so a
	 * result of 0 cannot tell a match at the head from a miss.
	 */
	public int getProvinceIndexById(int id){
		int result = 0;
		for(int i=0; i< items.size(); i++){
			if(items.get(i).getProvinceId() == id){
				result = i;
				Log.d(result+"", "ok");
				return result;
			}
		}
		return result;
	}
	
	@Override
    public Filter getFilter() {
        return nameFilter;
    }
	
	private Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
        	// An AutoCompleteTextView fills its text with this value when a suggestion is picked,
        	// so the field shows the province name.
        	return ((Province) resultValue).getProvince();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
            	// performFiltering runs on a worker thread while publishResults iterates the list of
            	// an earlier run on the UI thread, so each run fills a list of its own.
            	suggestions = new ArrayList<Province>();
                for (Province province : itemsAll) {
                	String name = province.getProvince();
                	// A substring match that ignores case: "jawa" matches both "Jawa Barat" and
                	// "Jawa Timur", and an empty constraint matches every name.
                	if(name.toLowerCase().contains(constraint.toString().toLowerCase())){
                		suggestions.add(province);
                	}
                    
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields count 0, which publishResults treats as no change.
                return new FilterResults();
            }
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<Province> filterList = (ArrayList<Province>) results.values;
            // With zero matches, the adapter keeps the previous rows instead of showing an empty
            // list.
            if(results != null && results.count > 0) {
            	try{
            		// ArrayAdapter's clear and add each notify observers by default, and the rows
            		// are rebuilt from the run's own suggestions list.
            		clear();
	            	for (Province c : filterList) {
	                	add(c);
	                }
	                
	                notifyDataSetChanged();
            	} catch(ConcurrentModificationException e){
            		// If the list changes while it is being copied, the adapter ends up with no
            		// rows.
            		clear();
            	}
                
            }
        }
    };
}
