// Stand-in for the Besi shop's server: the members' saved shipping addresses, kept in memory, with
// the province and city names taken from the app's city.json.
package tallevex.besi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * member/address lists the member's addresses; member/address/save adds one, or edits the one
 * named by AddressID; member/address/delete removes one. Only the member's own are seen.
 */
class Addresses {
    private final Members members;
    private final Shipping shipping;
    private final Map<Integer, JsonObject> addresses = new LinkedHashMap<>();
    private final Map<Integer, Integer> owners = new LinkedHashMap<>();
    private int lastId;

    Addresses(Members members, Shipping shipping) {
        this.members = members;
        this.shipping = shipping;
    }

    /** Answers /api/member/address + rest. */
    JsonObject handle(String rest, Map<String, String> params) {
        Members.Account account = members.byToken(params);
        JsonObject reply = ShopServer.success();
        switch (rest) {
            case "":
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, JsonObject> entry : addresses.entrySet()) {
                    if (owners.get(entry.getKey()) == account.id()) {
                        list.add(entry.getValue().deepCopy());
                    }
                }
                reply.add("Data", list);
                return reply;
            case "/save":
                reply.add("Data", save(account, params).deepCopy());
                return reply;
            case "/delete":
                addresses.remove(own(account, params));
                return reply;
            default:
                throw new ShopServer.Failure(404, "Unknown path /api/member/address" + rest);
        }
    }

    private JsonObject save(Members.Account account, Map<String, String> params) {
        String phone = Members.required(params, "Phone").trim();
        String address = Members.required(params, "Address").trim();
        String cityId = Members.required(params, "CityID").trim();
        JsonObject city;
        try {
            city = shipping.city(cityId);
        } catch (IllegalArgumentException e) {
            throw new ShopServer.Failure(400, "Unknown city " + cityId);
        }
        if (!city.get("province_id").getAsString().equals(Members.required(params, "ProvinceID").trim())) {
            throw new ShopServer.Failure(400, city.get("city_name").getAsString() + " is not in the chosen province");
        }
        String zipCode = Members.required(params, "ZipCode").trim();
        int id = params.containsKey("AddressID") ? own(account, params) : ++lastId;
        JsonObject json = new JsonObject();
        json.addProperty("ID", id);
        json.addProperty("Address", address);
        json.addProperty("Phone", phone);
        json.addProperty("Province", city.get("province").getAsString());
        json.addProperty("ProvinceID", city.get("province_id").getAsInt());
        json.addProperty("City", city.get("city_name").getAsString());
        json.addProperty("CityID", city.get("city_id").getAsInt());
        json.addProperty("ZipCode", zipCode);
        addresses.put(id, json);
        owners.put(id, account.id());
        return json;
    }

    /** The id in AddressID, when it names one of the member's addresses. */
    private int own(Members.Account account, Map<String, String> params) {
        String text = Members.required(params, "AddressID").trim();
        for (Map.Entry<Integer, JsonObject> entry : addresses.entrySet()) {
            if (String.valueOf(entry.getKey()).equals(text) && owners.get(entry.getKey()) == account.id()) {
                return entry.getKey();
            }
        }
        throw new ShopServer.Failure(404, "Address " + text + " not found");
    }
}
