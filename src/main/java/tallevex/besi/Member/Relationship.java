/*
 * Holds the wishlist flag of a relationship, read from a JSON object when constructed.
 */
package tallevex.besi.Member;

import tallevex.besi.Global.Api;
import tallevex.besi.Global.CT;

import org.json.JSONException;
import org.json.JSONObject;

public class Relationship {
    private boolean wishlist=false;

    public Relationship(JSONObject data) {
        setData(data);
    }

    public boolean isWishlist() {
        return wishlist;
    }

    public void setWishlist(boolean wishlist) {
        this.wishlist = wishlist;
    }

    /**
     * Can only switch the flag on, when the value is the integer 1. Any other value, or a
     * JSONException (printed and swallowed), leaves the current value, so 0 after 1 keeps it true.
     */
    public void setData(JSONObject data) {
        try{
            if(CT.isStringParamValid(data,Api.PARAM_WISHLIST)){
                if(data.getInt(Api.PARAM_WISHLIST)==1)
                    setWishlist(true);
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
}
