// Stand-in for the Besi shop's server: the member accounts, with salted password hashes, access
// tokens, linked Facebook and Google ids, profile photos and wishlists, kept in memory.
package tallevex.besi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Members by id, with the access tokens given at login. A token works until its member logs out.
 * Photos are served at /images/member/ID.png, /images/member/medium/ID.png (240 px) and
 * /images/member/small/ID.png (120 px).
 */
class Members {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] TEXT_FIELDS = {"BranchOffice", "Phone", "Address", "ZipCode", "Province", "City"};
    private static final String[] NUMBER_FIELDS = {"ProvinceID", "CityID"};

    /** A member as the app sees it, and what only the server knows of it. */
    static class Account {
        final JsonObject json;
        String salt;
        String passwordHash;
        /** FacebookID and GoogleID of the accounts linked at login. */
        final Map<String, String> linked = new HashMap<>();
        /** Product ids, the latest added first. */
        final List<Integer> wishlist = new ArrayList<>();

        Account(JsonObject json) {
            this.json = json;
        }

        int id() {
            return json.get("ID").getAsInt();
        }
    }

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final List<BufferedImage> photos = new ArrayList<>();
    private final Devices devices = new Devices();

    /** Answers /api/member/NAME; base is the server's address, for the photo URLs. */
    JsonObject handle(String name, Map<String, String> params, Catalogue catalogue, String base) {
        if (name.startsWith("edit/")) {
            return edit(name.substring("edit/".length()), params);
        }
        switch (name) {
            case "device":
                return devices.register(this, params);
            case "register":
                return register(params);
            case "login":
                return login(params);
            case "loginfacebook":
                return linkedLogin(params, "FacebookID");
            case "logingoogle":
                return linkedLogin(params, "GoogleID");
            case "logout":
                byToken(params);
                tokens.remove(params.get("AccessToken"));
                return ShopServer.success();
            case "forgotpassword":
                return forgotPassword(params);
            case "changepassword":
                return changePassword(params);
            case "photo":
                return photo(params, base);
            case "wishlist":
                return wishlist(params, catalogue);
            case "bookmark":
                return bookmark(params, catalogue);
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

    /**
     * Logs in the member linked to the Facebook or Google id (idKey); an id seen the first time is
     * linked to the member with that e-mail, who is registered when there is none.
     */
    private JsonObject linkedLogin(Map<String, String> params, String idKey) {
        String id = required(params, idKey).trim();
        for (Account account : accounts.values()) {
            if (id.equals(account.linked.get(idKey))) {
                return loggedIn(account);
            }
        }
        String email = required(params, "Email").trim();
        Account account = byEmail(email);
        if (account == null) {
            account = create(required(params, "Name").trim(), email);
            account.json.addProperty("Phone", params.getOrDefault("Telephone", "").trim());
        } else if (account.linked.containsKey(idKey)) {
            throw new ShopServer.Failure(409, "The email " + email + " belongs to another " + idKey.replace("ID", "") + " account");
        }
        account.linked.put(idKey, id);
        return loggedIn(account);
    }

    private JsonObject forgotPassword(Map<String, String> params) {
        String email = required(params, "Email").trim();
        if (byEmail(email) == null) {
            throw new ShopServer.Failure(404, "No member has the email " + email);
        }
        JsonObject reply = ShopServer.success();
        reply.getAsJsonObject("Message").addProperty("Text", "A password reset was requested for " + email);
        return reply;
    }

    private JsonObject changePassword(Map<String, String> params) {
        Account account = byToken(params);
        if (!passwordMatches(account, required(params, "Password"))) {
            throw new ShopServer.Failure(401, "The current password is wrong");
        }
        setPassword(account, required(params, "NewPassword"));
        return ShopServer.success();
    }

    /** The member's own profile: Name and the fields sent; the reply holds the member under Data. */
    private JsonObject edit(String idText, Map<String, String> params) {
        Account account = own(params, idText);
        JsonObject json = account.json;
        json.addProperty("Name", required(params, "Name").trim());
        for (String field : TEXT_FIELDS) {
            if (params.containsKey(field)) {
                json.addProperty(field, params.get(field).trim());
            }
        }
        for (String field : NUMBER_FIELDS) {
            if (params.containsKey(field)) {
                json.addProperty(field, number(params, field));
            }
        }
        if (params.containsKey("Gender")) {
            int gender = number(params, "Gender");
            if (gender != 0 && gender != 1) {
                throw new ShopServer.Failure(400, "Gender must be 0 or 1");
            }
            json.addProperty("Gender", gender);
        }
        String birth = params.getOrDefault("DateOfBirth", "").trim();
        if (!birth.isEmpty()) {
            try {
                LocalDate.parse(birth);
            } catch (DateTimeParseException e) {
                throw new ShopServer.Failure(400, "DateOfBirth must be a date as yyyy-MM-dd: " + birth);
            }
            json.addProperty("DateOfBirth", birth);
        }
        JsonObject reply = ShopServer.success();
        reply.add("Data", json.deepCopy());
        return reply;
    }

    /** The uploaded picture (multipart field MemberPhoto) becomes the member's photo. */
    private JsonObject photo(Map<String, String> params, String base) {
        Account account = own(params, params.getOrDefault("ID", ""));
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(required(params, "MemberPhoto").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            throw new ShopServer.Failure(400, "MemberPhoto is not a picture");
        }
        photos.add(image);
        int id = photos.size();
        JsonObject photo = new JsonObject();
        photo.addProperty("ID", id);
        photo.addProperty("Original", base + "images/member/" + id + ".png");
        photo.addProperty("Small", base + "images/member/small/" + id + ".png");
        photo.addProperty("Medium", base + "images/member/medium/" + id + ".png");
        account.json.add("Photo", photo);
        JsonObject reply = ShopServer.success();
        reply.add("Photo", photo.deepCopy());
        return reply;
    }

    /** A member photo as PNG by the rest of its path (ID.png, medium/ID.png, small/ID.png); null when none. */
    byte[] photoPng(String rest) {
        int size = 0;
        if (rest.startsWith("medium/") || rest.startsWith("small/")) {
            size = rest.startsWith("medium/") ? 240 : 120;
            rest = rest.substring(rest.indexOf('/') + 1);
        }
        BufferedImage image;
        try {
            image = photos.get(Integer.parseInt(rest.substring(0, rest.length() - ".png".length())) - 1);
        } catch (RuntimeException e) {
            return null;
        }
        if (size > 0) {
            double scale = Math.min(1, (double) size / Math.max(image.getWidth(), image.getHeight()));
            int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = scaled.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(image, 0, 0, width, height, null);
            graphics.dispose();
            image = scaled;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /** A page (Start, Count) of the member's wishlist, as products. */
    private JsonObject wishlist(Map<String, String> params, Catalogue catalogue) {
        Account account = byToken(params);
        int start = params.containsKey("Start") ? number(params, "Start") : 0;
        int count = params.containsKey("Count") ? number(params, "Count") : 10;
        if (start < 0 || count < 1) {
            throw new ShopServer.Failure(400, "Start must not be negative and Count must be at least 1");
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < account.wishlist.size() && i < (long) start + count; i++) {
            page.add(catalogue.product(String.valueOf(account.wishlist.get(i))));
        }
        JsonObject reply = ShopServer.success();
        reply.add("Data", page);
        return reply;
    }

    /** Type ADD puts the product (ProductID) on the member's wishlist, DELETE takes it off. */
    private JsonObject bookmark(Map<String, String> params, Catalogue catalogue) {
        Account account = byToken(params);
        Integer productId = number(params, "ProductID");
        catalogue.product(String.valueOf(productId));
        String type = params.getOrDefault("Type", "");
        if (type.equals("ADD")) {
            account.wishlist.remove(productId);
            account.wishlist.add(0, productId);
        } else if (type.equals("DELETE")) {
            if (!account.wishlist.remove(productId)) {
                throw new ShopServer.Failure(404, "Product " + productId + " is not on the wishlist");
            }
        } else {
            throw new ShopServer.Failure(400, "Type must be ADD or DELETE");
        }
        return ShopServer.success();
    }

    /** The member of the access token, who must be the member of the id given. */
    private Account own(Map<String, String> params, String idText) {
        Account account = byToken(params);
        if (!idText.trim().equals(String.valueOf(account.id()))) {
            throw new ShopServer.Failure(403, "A member can only change their own profile");
        }
        return account;
    }

    private static int number(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(required(params, name).trim());
        } catch (NumberFormatException e) {
            throw new ShopServer.Failure(400, name + " must be a whole number");
        }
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
