// Stand-in for the Besi shop's server: the push tokens of the app's devices, each with the member
// logged in on that device when it was sent, kept in memory.
package tallevex.besi.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Push tokens of the server's members. A token sent again belongs to whoever sent it last; one
 * sent without an access token belongs to no member.
 */
class Devices {
    private final Map<String, Members.Account> tokens = new HashMap<>();

    /** Answers /api/member/device: keeps AndroidID for the member of AccessToken, if one is sent. */
    JsonObject register(Members members, Map<String, String> params) {
        String token = Members.required(params, "AndroidID");
        Members.Account account = params.getOrDefault("AccessToken", "").isEmpty() ? null : members.byToken(params);
        tokens.put(token, account);
        JsonObject device = new JsonObject();
        device.addProperty("AndroidID", token);
        if (account != null) {
            device.addProperty("MemberID", account.id());
        }
        JsonObject reply = ShopServer.success();
        reply.add("Data", device);
        return reply;
    }
}
