/*
 * Adds no members to Basic; both constructors simply defer to Basic's.
 */
package tallevex.besi.Brand;

import tallevex.besi.Global.Basic;

import org.json.JSONObject;

public class Brand extends Basic {

    public Brand() {
    }

    public Brand(JSONObject json){
        super(json);
    }
}
