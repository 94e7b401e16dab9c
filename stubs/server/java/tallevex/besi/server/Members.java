// Stand-in for the Besi shop's server: the member accounts, with salted password hashes and
// access tokens, kept in memory.
package tallevex.besi.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Members by id, with the access tokens given at login. A token works until its member logs out.
 */
class Members {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A member as the app sees it, and what only the server knows of it. */
    static class Account {
        final JsonObject json;
        String salt;
        String passwordHash;

        Account(JsonObject json) {
            this.json = json;
        }

        int id() {
            return json.get("ID").getAsInt();
        }
    }

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();

    /** Answers /api/member/NAME. */
    JsonObject handle(String name, Map<String, String> params) {
        switch (name) {
            case "device": return Devices.register(this, params);
            case "register":
                return register(params);
            case "login":
                return login(params);
            case "logout":
                byToken(params);
                tokens.remove(params.get("AccessToken"));
                return ShopServer.success();
            default:
                throw new ShopServer.Failure(404, "Unknown path /api/member/" + name);
        }
    }

    /** The member whose access token the request carries; a missing or stale token is refused. */
    Account byToken(Map<String, String> params) {
        Account account = tokens.get(params.getOrDefault("AccessToken", ""));
        if (account == null) {
            throw new ShopServer.Failure(401, "Please log in again");
        }
        return account;
    }

    Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.json.get("Email").getAsString().equalsIgnoreCase(email.trim())) {
                return account;
            }
        }
        return null;
    }

    private JsonObject register(Map<String, String> params) {
        String email = required(params, "Email").trim();
        String password = required(params, "Password");
        if (byEmail(email) != null) {
            throw new ShopServer.Failure(409, "The email " + email + " is already registered");
        }
        Account account = create(required(params, "Name").trim(), email);
        account.json.addProperty("Phone", params.getOrDefault("Telephone", "").trim());
        setPassword(account, password);
        JsonObject reply = ShopServer.success();
        reply.getAsJsonObject("Message").addProperty("Text", "Registration complete, please log in");
        return reply;
    }

    private JsonObject login(Map<String, String> params) {
        Account account = byEmail(required(params, "Email"));
        if (account == null || !passwordMatches(account, required(params, "Password"))) {
            throw new ShopServer.Failure(401, "Wrong email or password");
        }
        return loggedIn(account);
    }

    /** A new member with the given name and e-mail and the profile fields the app reads. */
    Account create(String name, String email) {
        JsonObject json = new JsonObject();
        json.addProperty("ID", accounts.size() + 1);
        json.addProperty("Name", name);
        json.addProperty("Email", email);
        json.addProperty("Gender", 0);
        Account account = new Account(json);
        accounts.put(account.id(), account);
        return account;
    }

    void setPassword(Account account, String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        account.salt = Base64.getEncoder().encodeToString(salt);
        account.passwordHash = hash(account.salt, password);
    }

    boolean passwordMatches(Account account, String password) {
        return account.passwordHash != null && account.passwordHash.equals(hash(account.salt, password));
    }

    /** The login reply: the member under Data and a new access token at the top level. */
    JsonObject loggedIn(Account account) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, account);
        JsonObject reply = ShopServer.success();
        reply.add("Data", account.json.deepCopy());
        reply.addProperty("AccessToken", token);
        return reply;
    }

    static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ShopServer.Failure(400, name + " is required");
        }
        return value;
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
