/*
 * A supplier, read from the server's JSON by Basic, with nothing of its own added.
 */
package tallevex.besi.Supplier;

import tallevex.besi.Global.Basic;

import org.json.JSONObject;

public class Supplier extends Basic {

    public Supplier(JSONObject json) {
        super(json);
    }
}
