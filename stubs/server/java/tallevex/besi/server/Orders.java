// Stand-in for the Besi shop's server: the payment methods, the members' orders with their
// invoices, priced and checked against the catalogue and its stock, and the tracking of shipped
// parcels, kept in memory; the payment page is a plain page that takes no payment.
package tallevex.besi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * payment lists the methods; order/send checks the cart (products, chosen variants, minimum
 * quantities, stock left), prices it (wholesale tiers by the product's total quantity, shipping
 * by the catalogue weights), makes the invoice and takes the quantities from the stock;
 * order/list, order/detail and order/tracking show a member's own orders.
 */
class Orders {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An invoice as sent, its member, and the tracking history once shipped. */
    private record Invoice(int memberId, JsonObject json, JsonArray tracking) {
    }

    private final Catalogue catalogue;
    private final Shipping shipping;
    private final Members members;
    private final String base;
    private final String origin;
    private final String finishInfo;
    private final Map<String, JsonObject> payments = new LinkedHashMap<>();
    private final JsonArray history;
    private final Set<Integer> historyMade = new HashSet<>();
    private final List<Invoice> invoices = new ArrayList<>();
    private final Map<Integer, Integer> sold = new HashMap<>();
    private int lastItemId;

    Orders(JsonObject seed, String base, Catalogue catalogue, Shipping shipping, Members members) {
        this.catalogue = catalogue;
        this.shipping = shipping;
        this.members = members;
        this.base = base;
        this.origin = seed.getAsJsonObject("Config").get("RajaOngkirOriginID").getAsString();
        this.finishInfo = seed.getAsJsonObject("Config").get("OrderFinishInfo").getAsString();
        for (JsonElement element : seed.getAsJsonArray("Payments")) {
            payments.put(element.getAsJsonObject().get("Code").getAsString(), element.getAsJsonObject());
        }
        history = seed.getAsJsonArray("OrderHistory");
    }

    /** Answers /api/payment and /api/order/NAME. */
    JsonObject handle(String path, Map<String, String> params) {
        if (path.equals("payment")) {
            JsonArray list = new JsonArray();
            for (JsonObject payment : payments.values()) {
                JsonObject json = new JsonObject();
                json.add("Code", payment.get("Code"));
                json.add("Title", payment.get("Title"));
                list.add(json);
            }
            return reply(list);
        }
        Members.Account account = members.byToken(params);
        makeHistory(account);
        switch (path) {
            case "order/send":
                return send(account, params);
            case "order/list":
                JsonArray list = new JsonArray();
                boolean points = "Point".equals(params.get("Type"));
                for (int i = invoices.size() - 1; i >= 0; i--) {
                    Invoice invoice = invoices.get(i);
                    if (invoice.memberId() == account.id() && invoice.json().get("Point").getAsBoolean() == points) {
                        list.add(invoice.json().deepCopy());
                    }
                }
                return reply(list);
            case "order/detail":
                return reply(own(account, Members.required(params, "InvoiceNumber").trim()).json().deepCopy());
            case "order/tracking":
                return reply(tracking(account, Members.required(params, "OrderDataID").trim()));
            default:
                throw new ShopServer.Failure(404, "Unknown path /api/" + path);
        }
    }

    private JsonObject send(Members.Account account, Map<String, String> params) {
        JsonObject order;
        try {
            order = JsonParser.parseString(Members.required(params, "OrderString")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new ShopServer.Failure(400, "OrderString is not a JSON object");
        }
        JsonObject cart = order.has("CartShipping") && order.get("CartShipping").isJsonObject()
                ? order.getAsJsonObject("CartShipping") : new JsonObject();
        JsonArray items = order.has("CartItem") && order.get("CartItem").isJsonArray() ? order.getAsJsonArray("CartItem") : new JsonArray();
        Invoice invoice = place(account, items, cart, LocalDateTime.now(), true);
        JsonObject json = invoice.json();
        JsonObject reply = reply(json.deepCopy());
        reply.getAsJsonObject("Message").addProperty("Text", "Order " + json.get("InvoiceNumber").getAsString() + " received");
        reply.add("InvoiceNumber", json.get("InvoiceNumber"));
        reply.addProperty("OrderMessage", "<p>Terima kasih, pesanan <b>" + json.get("InvoiceNumber").getAsString()
                + "</b> kami terima. Total belanja Rp " + rupiah(json.get("Total").getAsLong()) + ".</p><p>" + finishInfo + "</p>");
        return reply;
    }

    /**
     * Checks and prices the cart lines ({ID, Qty, Label: {labelId: first value id}}) and the
     * shipping data, then keeps the invoice; with takeStock the lines must fit the stock left and
     * are taken from it.
     */
    private Invoice place(Members.Account account, JsonArray lines, JsonObject cart, LocalDateTime created, boolean takeStock) {
        if (lines.size() == 0) {
            throw new ShopServer.Failure(400, "The cart is empty");
        }
        Map<Integer, Integer> perProduct = new HashMap<>();
        Map<Integer, Integer> perLabel = new HashMap<>();
        List<JsonObject> products = new ArrayList<>();
        List<JsonObject> labels = new ArrayList<>();
        for (JsonElement element : lines) {
            JsonObject line = element.getAsJsonObject();
            JsonObject product = catalogue.product(text(line, "ID"));
            int quantity = number(line, "Qty");
            if (quantity < 1) {
                throw new ShopServer.Failure(400, "The quantity of " + title(product) + " must be at least 1");
            }
            JsonObject label = chosenLabel(product, line);
            products.add(product);
            labels.add(label);
            perProduct.merge(product.get("ID").getAsInt(), quantity, Integer::sum);
            perLabel.merge(label.get("ID").getAsInt(), quantity, Integer::sum);
        }
        for (int i = 0; i < products.size(); i++) {
            JsonObject product = products.get(i);
            int minimum = product.get("MinOrderQty").getAsInt();
            if (perProduct.get(product.get("ID").getAsInt()) < minimum) {
                throw new ShopServer.Failure(409, title(product) + " is sold from " + minimum + " pieces");
            }
            int left = stock(labels.get(i)) - sold.getOrDefault(labels.get(i).get("ID").getAsInt(), 0);
            if (takeStock && perLabel.get(labels.get(i).get("ID").getAsInt()) > left) {
                throw new ShopServer.Failure(409, "Only " + left + " of " + title(product) + " " + variant(labels.get(i)) + " left in stock");
            }
        }

        long subtotal = 0;
        double weight = 0;
        JsonArray items = new JsonArray();
        for (int i = 0; i < products.size(); i++) {
            JsonObject product = products.get(i);
            int quantity = number(lines.get(i).getAsJsonObject(), "Qty");
            long price = unitPrice(product, perProduct.get(product.get("ID").getAsInt()));
            subtotal += price * quantity;
            weight += product.get("Weight").getAsDouble() * quantity;
            JsonArray values = new JsonArray();
            for (JsonElement value : labels.get(i).getAsJsonArray("LabelValue")) {
                JsonObject ordered = new JsonObject();
                ordered.add("ID", value.getAsJsonObject().get("ID"));
                ordered.add("Title", value.getAsJsonObject().get("Label"));
                ordered.add("Label", value.getAsJsonObject().get("Title"));
                values.add(ordered);
            }
            JsonObject item = new JsonObject();
            item.addProperty("ID", ++lastItemId);
            item.addProperty("OrderDataID", lastItemId);
            item.addProperty("Price", price);
            item.addProperty("Quantity", quantity);
            item.add("Product", product);
            item.add("LabelValue", values);
            items.add(item);
        }

        String name = required(cart, "ShippingName");
        String phone = required(cart, "ShippingPhone");
        String address = required(cart, "ShippingAddress");
        String cityId = text(cart, "ShippingCityID");
        JsonObject city;
        try {
            city = shipping.city(cityId);
        } catch (IllegalArgumentException e) {
            throw new ShopServer.Failure(400, "Choose the city to ship to");
        }
        String courier = required(cart, "Courier");
        String service = required(cart, "CourierService");
        JsonObject priced = shipping.service(origin, cityId, weight, courier, service);
        if (priced == null) {
            throw new ShopServer.Failure(400, "No shipping service " + courier.toUpperCase(Locale.ROOT) + " " + service + " to " + city.get("city_name").getAsString());
        }
        long shippingCost = priced.getAsJsonArray("cost").get(0).getAsJsonObject().get("value").getAsLong();
        JsonObject payment = payments.get(text(cart, "PaymentMethod"));
        if (payment == null) {
            throw new ShopServer.Failure(400, "Choose a payment method");
        }

        String number = String.format(Locale.ROOT, "INV-%s-%04d", created.format(DateTimeFormatter.BASIC_ISO_DATE), invoices.size() + 1);
        JsonObject json = new JsonObject();
        json.addProperty("InvoiceNumber", number);
        json.addProperty("Created", created.format(DATE));
        json.addProperty("Status", "Unpaid");
        json.addProperty("Point", false);
        json.addProperty("PaymentMethod", payment.get("Code").getAsString());
        json.addProperty("PaymentLink", payment.get("OnPage").getAsBoolean() ? base + "pay/" + number : "");
        json.addProperty("Subtotal", subtotal);
        json.addProperty("Shipping", shippingCost);
        json.addProperty("Total", subtotal + shippingCost);
        json.addProperty("Weight", weight);
        json.addProperty("ShippingName", name);
        String email = text(cart, "ShippingEmail");
        json.addProperty("ShippingEmail", email.isEmpty() ? account.json.get("Email").getAsString() : email);
        json.addProperty("ShippingPhone", phone);
        json.addProperty("ShippingAddress", address);
        json.addProperty("ShippingProvince", city.get("province").getAsString());
        json.addProperty("ShippingCity", city.get("city_name").getAsString());
        json.add("ShippingCityID", city.get("city_id"));
        json.addProperty("ShippingZipCode", text(cart, "ShippingZipCode"));
        json.addProperty("Courier", courier.toUpperCase(Locale.ROOT) + " - " + service);
        json.addProperty("CourierService", service);
        json.addProperty("Comment", text(cart, "Comment"));
        json.addProperty("TrackingNumber", "");
        json.add("Items", items);
        if (takeStock) {
            for (Map.Entry<Integer, Integer> entry : perLabel.entrySet()) {
                sold.merge(entry.getKey(), entry.getValue(), Integer::sum);
            }
        }
        Invoice invoice = new Invoice(account.id(), json, new JsonArray());
        invoices.add(invoice);
        return invoice;
    }

    /** The product's label that the line names by its id and first value id. */
    private static JsonObject chosenLabel(JsonObject product, JsonObject line) {
        JsonObject chosen = line.has("Label") && line.get("Label").isJsonObject() ? line.getAsJsonObject("Label") : new JsonObject();
        for (JsonElement element : product.getAsJsonArray("Label")) {
            JsonObject label = element.getAsJsonObject();
            JsonElement value = chosen.get(label.get("ID").getAsString());
            if (chosen.size() == 1 && value != null && value.isJsonPrimitive()
                    && value.getAsString().equals(label.getAsJsonArray("LabelValue").get(0).getAsJsonObject().get("ID").getAsString())) {
                return label;
            }
        }
        throw new ShopServer.Failure(409, title(product) + " has changed: please add it to the cart again");
    }

    /** The stock of a variant: the number in its last value. */
    private static int stock(JsonObject label) {
        JsonArray values = label.getAsJsonArray("LabelValue");
        return Integer.parseInt(values.get(values.size() - 1).getAsJsonObject().get("Title").getAsString());
    }

    private static String variant(JsonObject label) {
        JsonArray values = label.getAsJsonArray("LabelValue");
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < values.size() - 2; i++) {
            parts.add(values.get(i).getAsJsonObject().get("Title").getAsString());
        }
        return String.join(" ", parts);
    }

    /**
     * PriceFinal, or the price of the first wholesale tier whose range (QtyMax 0 for none) holds
     * the quantity, when that is lower.
     */
    private static long unitPrice(JsonObject product, int quantity) {
        long price = product.get("PriceFinal").getAsLong();
        for (JsonElement element : product.getAsJsonArray("WholesalePrice")) {
            JsonObject tier = element.getAsJsonObject();
            int max = tier.get("QtyMax").getAsInt();
            if (quantity >= tier.get("QtyMin").getAsInt() && (max == 0 || quantity <= max)) {
                return Math.min(price, tier.get("Price").getAsLong());
            }
        }
        return price;
    }

    /** Places the seed's earlier orders of the member's e-mail, once. */
    private void makeHistory(Members.Account account) {
        if (!historyMade.add(account.id())) {
            return;
        }
        for (JsonElement element : history) {
            JsonObject seed = element.getAsJsonObject();
            if (!seed.get("Email").getAsString().equalsIgnoreCase(account.json.get("Email").getAsString())) {
                continue;
            }
            JsonArray lines = new JsonArray();
            for (JsonElement row : seed.getAsJsonArray("Items")) {
                JsonObject product = catalogue.product(row.getAsJsonArray().get(0).getAsString());
                JsonObject label = product.getAsJsonArray("Label").get(row.getAsJsonArray().get(1).getAsInt()).getAsJsonObject();
                JsonObject chosen = new JsonObject();
                chosen.add(label.get("ID").getAsString(), label.getAsJsonArray("LabelValue").get(0).getAsJsonObject().get("ID"));
                JsonObject line = new JsonObject();
                line.add("ID", product.get("ID"));
                line.add("Qty", row.getAsJsonArray().get(2));
                line.add("Label", chosen);
                lines.add(line);
            }
            JsonObject cart = new JsonObject();
            cart.add("ShippingName", account.json.get("Name"));
            cart.add("ShippingPhone", account.json.has("Phone") ? account.json.get("Phone") : null);
            cart.add("ShippingAddress", seed.get("Address"));
            cart.add("ShippingCityID", seed.get("CityID"));
            cart.add("ShippingZipCode", seed.get("ZipCode"));
            cart.add("Courier", seed.get("Courier"));
            cart.add("CourierService", seed.get("Service"));
            cart.add("PaymentMethod", seed.get("Payment"));
            Invoice invoice = place(account, lines, cart, LocalDateTime.parse(seed.get("Created").getAsString(), DATE), false);
            invoice.json().add("Status", seed.get("Status"));
            if (seed.has("Shipped")) {
                invoice.json().add("TrackingNumber", seed.get("TrackingNumber"));
                ship(invoice, LocalDateTime.parse(seed.get("Shipped").getAsString(), DATE));
            }
        }
    }

    /**
     * The parcel's history, newest first: taken in at the shop's city, on its way, arrived after
     * the service's shortest delivery time and delivered after its longest.
     */
    private void ship(Invoice invoice, LocalDateTime shipped) {
        JsonObject json = invoice.json();
        String courier = json.get("Courier").getAsString().split(" ")[0];
        JsonObject priced = shipping.service(origin, json.get("ShippingCityID").getAsString(), json.get("Weight").getAsDouble(), courier, json.get("CourierService").getAsString());
        String[] days = priced.getAsJsonArray("cost").get(0).getAsJsonObject().get("etd").getAsString().split("-");
        String from = shipping.city(origin).get("city_name").getAsString();
        String to = json.get("ShippingCity").getAsString();
        invoice.tracking().add(step(shipped.plusDays(Long.parseLong(days[1])), "Diterima oleh " + json.get("ShippingName").getAsString()));
        invoice.tracking().add(step(shipped.plusDays(Long.parseLong(days[0])), "Tiba di " + courier + " " + to));
        invoice.tracking().add(step(shipped.plusHours(6), "Dalam perjalanan dari " + from + " ke " + to));
        invoice.tracking().add(step(shipped, "Paket diterima " + courier + " " + from + ", resi " + json.get("TrackingNumber").getAsString()));
    }

    private static JsonObject step(LocalDateTime when, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("Date", when.format(DATE));
        json.addProperty("Description", description);
        return json;
    }

    private JsonArray tracking(Members.Account account, String itemId) {
        for (Invoice invoice : invoices) {
            if (invoice.memberId() != account.id()) {
                continue;
            }
            for (JsonElement item : invoice.json().getAsJsonArray("Items")) {
                if (item.getAsJsonObject().get("OrderDataID").getAsString().equals(itemId)) {
                    if (invoice.tracking().size() == 0) {
                        throw new ShopServer.Failure(404, "Order " + invoice.json().get("InvoiceNumber").getAsString() + " has not been shipped yet");
                    }
                    return invoice.tracking().deepCopy();
                }
            }
        }
        throw new ShopServer.Failure(404, "No order item " + itemId);
    }

    private Invoice own(Members.Account account, String number) {
        for (Invoice invoice : invoices) {
            if (invoice.memberId() == account.id() && invoice.json().get("InvoiceNumber").getAsString().equals(number)) {
                return invoice;
            }
        }
        throw new ShopServer.Failure(404, "Invoice " + number + " not found");
    }

    /** The payment page of an invoice, which takes no payment: the invoice stays unpaid. */
    String paymentPage(String number) {
        for (Invoice invoice : invoices) {
            JsonObject json = invoice.json();
            if (json.get("InvoiceNumber").getAsString().equals(number) && !json.get("PaymentLink").getAsString().isEmpty()) {
                return ShopServer.html("Pembayaran " + number, "<p>Total: Rp " + rupiah(json.get("Total").getAsLong()) + "</p>\n<p>Status: "
                        + ShopServer.escape(json.get("Status").getAsString()) + ". This stand-in payment page takes no payment.</p>");
            }
        }
        return null;
    }

    private static JsonObject reply(JsonElement data) {
        JsonObject reply = ShopServer.success();
        reply.add("Data", data);
        return reply;
    }

    private static String title(JsonObject product) {
        return product.get("Title").getAsString();
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString().trim();
    }

    private static String required(JsonObject json, String key) {
        String value = text(json, key);
        if (value.isEmpty()) {
            throw new ShopServer.Failure(400, key + " is required");
        }
        return value;
    }

    private static int number(JsonObject json, String key) {
        try {
            return Integer.parseInt(text(json, key));
        } catch (NumberFormatException e) {
            throw new ShopServer.Failure(400, key + " must be a whole number");
        }
    }

    private static String rupiah(long amount) {
        return String.format(Locale.ROOT, "%,d", amount).replace(',', '.');
    }
}
