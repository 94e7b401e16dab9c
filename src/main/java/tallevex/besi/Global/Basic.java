/*
 * Holds an id, a name and a URL segment read from a JSON object. The no-argument constructor sets
 * them to 0 and empty strings. Serializable lets instances be written with Java serialization.
 */
package tallevex.besi.Global;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Basic implements Serializable {
    private int id;
    private String name;
    private String urlSegment;

    public Basic() {
        this.setId(0);
        this.setName("");
        this.setUrlSegment("");
    }

    /**
     * No defaults are set before setData, so a missing key leaves name and urlSegment null and id
     * 0.
     */
    public Basic(JSONObject data) {
        this.setData(data);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlSegment() {
        return urlSegment;
    }

    public void setUrlSegment(String urlSegment) {
        this.urlSegment = urlSegment;
    }

    public void setData(JSONObject data) {
        try {
            // Each value is copied only when CT.isStringParamValid accepts its key. The name comes
            // from the PARAM_TITLE key.
            if (CT.isStringParamValid(data, Api.PARAM_ID)) {
                this.setId(data.getInt(Api.PARAM_ID));
            }

            if (CT.isStringParamValid(data, Api.PARAM_TITLE)) {
                this.setName(data.getString(Api.PARAM_TITLE));
            }

            if (CT.isStringParamValid(data, Api.PARAM_URL_SEGMENT)) {
                this.setUrlSegment(data.getString(Api.PARAM_URL_SEGMENT));
            }
        } catch (JSONException e) {
            // A JSONException, such as an id that is not a number, stops the remaining keys, so
            // fields after the failing one keep their earlier values.
            e.printStackTrace();
        }
    }
}
