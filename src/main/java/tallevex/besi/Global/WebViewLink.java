/*
 * Holds five text values read from a JSON object. The constructor passes the class name and the
 * JSON text to CT.log, sets every field to an empty string, and then fills the fields through
 * setData. setData copies a value only when CT.isStringParamValid accepts its key. A field whose
 * key is not accepted keeps its earlier value, so on a fresh instance it stays an empty string
 * rather than null.
 */
package tallevex.besi.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewLink {
    private String aboutUs;
    private String termsOfService;
    private String fAQ;
    private String contact;
    private String shipping;

    public WebViewLink(JSONObject result) {
        CT.log(getClass().getSimpleName(), result.toString());
        // The empty defaults are set before setData, so each getter yields an empty string rather
        // than null for any key that setData skips.
        aboutUs = "";
        termsOfService = "";
        fAQ = "";
        contact = "";
        shipping = "";
        setData(result);
    }

    public String getAboutUs() {
        return aboutUs;
    }

    public void setAboutUs(String aboutUs) {
        this.aboutUs = aboutUs;
    }

    public String getTermsOfService() {
        return termsOfService;
    }

    public void setTermsOfService(String termsOfService) {
        this.termsOfService = termsOfService;
    }

    public String getFAQ() {
        return fAQ;
    }

    public void setFAQ(String fAQ) {
        this.fAQ = fAQ;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getShipping() {
        return shipping;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }

    public void setData(JSONObject result) {
        try {
            if (CT.isStringParamValid(result, Api.PARAM_ABOUT_US)) {
                setAboutUs(result.getString(Api.PARAM_ABOUT_US));
            }
            if (CT.isStringParamValid(result, Api.PARAM_TERMS_OF_SERVICE)) {
                setTermsOfService(result.getString(Api.PARAM_TERMS_OF_SERVICE));
            }
            if (CT.isStringParamValid(result, Api.PARAM_FAQ)) {
                setFAQ(result.getString(Api.PARAM_FAQ));
            }
            if (CT.isStringParamValid(result, Api.PARAM_CONTACT)) {
                setContact(result.getString(Api.PARAM_CONTACT));
            }
            if (CT.isStringParamValid(result, Api.PARAM_SHIPPING)) {
                setShipping(result.getString(Api.PARAM_SHIPPING));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
