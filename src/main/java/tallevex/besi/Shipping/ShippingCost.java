/*
 * Turns shipping-cost JSON into two kinds of data, then into spinner-style rows made of id, name
 * and value maps. The JSONObject constructor reads a code, a name and a costs array of Kind
 * entries. The JSONArray constructor appends one CostObject per element to cost.
 * getListShippingCost builds its rows from kind, and getListShippingCost2 builds them from cost;
 * each starts with a placeholder row whose id is "-1".
 */
package tallevex.besi.Shipping;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;
import tallevex.besi.Order.CostObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingCost {
	public static String CLASS_LABEL = "Shipping";
	public static String CLASS_NAME = "ShippingCost";
	private String code;
	private String name;
	
	/**
	 * Both lists start empty, so the getters return null only after setKind(List) is given null.
	 */
	private List<Kind> kind = new ArrayList<Kind>();
	private List<CostObject> cost = new ArrayList<CostObject>();
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<Kind> getKind() {
		return kind;
	}
	public List<CostObject> getCost(){
		return this.cost;
	}
	public void setKind(List<Kind> kind) {
		this.kind = kind;
	}
	public void setKind(JSONArray arr) {
		// An empty array leaves kind as it was. A parse failure partway through also leaves it,
		// because the new list is assigned only after the loop finishes.
		if(arr.length() > 0){
			List<Kind> list = new ArrayList<Kind>();
			try {
				for(int i = 0; i < arr.length(); i++){
					JSONObject json = arr.getJSONObject(i);
					Kind item = new Kind(json);
					list.add(item);
				}
				this.setKind(list);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public ShippingCost(JSONArray json){
		this.setData(json);
	}
	public ShippingCost(JSONObject json){
		this.setData(json);
	}
	public void setData(JSONObject json){
		CT.log("ShippingCost", json.toString());
		try {
			this.setCode(json.getString(Api.PARAM_CODE.toLowerCase()));
			this.setName(json.getString(Api.PARAM_NAME.toLowerCase()));
			this.setKind(json.getJSONArray("costs"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setData(JSONArray jArr){
		CT.log("ShippingCost", jArr.toString());
		try {
			// Each element is added to cost as soon as it is parsed, so a failure keeps the
			// elements before it. Calling setData again appends to cost rather than replacing it.
			for(int i=0; i<jArr.length(); i++){
				JSONObject json = jArr.getJSONObject(i);
				CostObject item;
				
				item = new CostObject(json);
				this.cost.add(item);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	public ArrayList<HashMap<String, Object>> getListShippingCost(){
		ArrayList<HashMap<String, Object>> rv = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> item1 = new HashMap<String, Object>();
		
		item1.put("id", "-1");
		item1.put("name", "Select "+ShippingCost.CLASS_LABEL);
		item1.put("value", "");
		rv.add(item1);
		
		// A NullPointerException from an entry ends the loop but keeps the rows built so far.
		try{
			if(this.getKind() != null){
				if(this.getKind().size() > 0){
					for(int i=0; i<this.getKind().size(); i++){
						Kind item = this.getKind().get(i);
						HashMap<String, Object> citem = new HashMap<String, Object>();
						// ids count from "0" while the placeholder holds "-1", so an id equals the
						// index in kind. For example, service "REG" with a first cost value of
						// 18000 gives "REG - Rp " followed by 18000 as formatted by
						// CT.myCurrencyFormat.
						citem.put("id", ""+i);
						citem.put("name", item.getService()+" - Rp "+CT.myCurrencyFormat(item.getCost().get(0).getValue()+""));
						// value carries the Kind's JSON text from getJson, unlike
						// getListShippingCost2, which stores a URL segment.
						citem.put("value", item.getJson().toString());
						rv.add(citem);
					}
				}
			}
		} catch(NullPointerException e){
			
		}
		
		return rv;
	}
	
	public ArrayList<HashMap<String, Object>> getListShippingCost2(){
		ArrayList<HashMap<String, Object>> rv = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> item1 = new HashMap<String, Object>();
		
		item1.put("id", "-1");
		if("SAMPLE STORE".equals("DEMO SHOP")){
			item1.put("name", "Select Area");
		} else{
			// With no costs, the placeholder becomes an Indonesian notice that the service is not
			// available in the user's area, and it is the only row returned.
			if(this.getCost().size() == 0){
				item1.put("name", "Kami tidak tersedia di area anda.");
				item1.put("value", "");
				rv.add(item1);
			} else {
				item1.put("name", "Select "+ShippingCost.CLASS_LABEL);
				item1.put("value", "");
				rv.add(item1);
			}
		}
		
		try{
			if(this.getCost() != null){
				if(this.getCost().size() > 0){
					for(int i=0; i<this.getCost().size(); i++){
						CostObject item = this.getCost().get(i);
						HashMap<String, Object> citem = new HashMap<String, Object>();
						// As in getListShippingCost, each id is the entry's index in cost, while
						// the placeholder keeps "-1".
						citem.put("id", ""+i);
						citem.put("name", item.getTitle()+" - Rp "+CT.myCurrencyFormat(""+item.getPrice()));
						citem.put("value", item.getUrlSegment());
						rv.add(citem);
					}
				}
			}
		} catch(NullPointerException e){
			
		}
		
		return rv;
	}
}
