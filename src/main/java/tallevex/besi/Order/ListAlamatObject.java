/*
 * Builds an address record, kept in Member's fields, from a JSON object, and can overwrite one
 * record with the values of another. The constructor reads the id, address, phone, province, city,
 * their ids and the zip code, each only when the key is present and non-null.
 */
package tallevex.besi.Order;

import tallevex.besi.Global.Api;
import tallevex.besi.Member.Member;

import java.io.Serializable;

import org.json.JSONObject;

public class ListAlamatObject extends Member implements Serializable{
    public ListAlamatObject (JSONObject json) {

        try {
            // A null or absent key skips its setter. An exception from any read, such as a
            // non-numeric id, stops the remaining reads and is only logged, so a partly filled
            // object is still returned.
            if(!json.isNull(Api.PARAM_ID))
                this.setMemberId(json.getInt(Api.PARAM_ID));

            if(!json.isNull(Api.PARAM_ADDRESS))
                this.setAddress(json.getString(Api.PARAM_ADDRESS));

            if(!json.isNull(Api.PARAM_PHONE))
                this.setPhone(json.getString(Api.PARAM_PHONE));

            if(!json.isNull(Api.PARAM_PROVINCE))
                this.setProvince(json.getString(Api.PARAM_PROVINCE));

            if(!json.isNull(Api.PARAM_PROVINCE_ID))
                this.setProvinceId(json.getInt(Api.PARAM_PROVINCE_ID));

            if(!json.isNull(Api.PARAM_CITY))
                this.setCity(json.getString(Api.PARAM_CITY));

            if(!json.isNull(Api.PARAM_CITY_ID))
                this.setCityId(json.getInt(Api.PARAM_CITY_ID));

            if(!json.isNull(Api.PARAM_ZIPCODE))
                this.setZipcode(json.getString(Api.PARAM_ZIPCODE));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void setListAlamatObject (ListAlamatObject object) {

        try {
                // All eight fields are copied, nulls included, so this object's values are
                // overwritten. A null argument throws on the first read, which is logged, and this
                // object is left unchanged.
                this.setMemberId(object.getMemberId());

                this.setAddress(object.getAddress());

                this.setPhone(object.getPhone());

                this.setProvince(object.getProvince());

                this.setProvinceId(object.getProvinceId());

                this.setCity(object.getCity());

                this.setCityId(object.getCityId());

                this.setZipcode(object.getZipcode());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
