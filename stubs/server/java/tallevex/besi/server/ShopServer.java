// Stand-in for the Besi shop's server and for the shipping-cost service (RajaOngkir format):
// HTTP on 127.0.0.1, state in memory, seed data from stubs/server/seed.json.
package tallevex.besi.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Routes the shop API (/api/...), the shipping-cost service (/rajaongkir/...), placeholder
 * pictures (/images/...), small HTML pages (/page/..., /product/..., /category/...) and the
 * payment page of an invoice (/pay/NUMBER).
 * Every JSON reply is sent with HTTP status 200; the outcome is in Message.Code (shop API) or
 * rajaongkir.status.code (shipping-cost service).
 */
public class ShopServer {
    private static final String[] PAGES = {"about", "terms", "faq", "contact", "shipping"};
    private static final String[] PAGE_KEYS = {"AboutUs", "TermsOfService", "FAQ", "Contact", "Shipping"};

    private final HttpServer http;
    private final String base;
    private final JsonObject seed;
    private final Catalogue catalogue;
    private final Shipping shipping;
    private final Members members = new Members();
    private final Addresses addresses;
    private final Orders orders;

    /** A request that cannot be answered: the code and text go into the reply. */
    static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private ShopServer(HttpServer http, JsonObject seed, JsonElement cities) {
        this.http = http;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.seed = seed;
        this.catalogue = new Catalogue(seed, base);
        this.shipping = new Shipping(seed.getAsJsonObject("Shipping"), cities.getAsJsonArray());
        shipping.city(seed.getAsJsonObject("Config").get("RajaOngkirOriginID").getAsString());
        this.addresses = new Addresses(members, shipping);
        this.orders = new Orders(seed, base, catalogue, shipping, members);
    }

    /** Reads the seed and the cities, then listens on 127.0.0.1:port (0 picks a free port). */
    public static ShopServer start(int port) {
        JsonObject seed = readJson(System.getProperty("besi.seed", "stubs/server/seed.json")).getAsJsonObject();
        JsonElement cities = readJson(System.getProperty("besi.cities", "src/main/assets/city.json"));
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShopServer server;
        try {
            server = new ShopServer(http, seed, cities);
        } catch (RuntimeException e) {
            http.stop(0);
            throw e;
        }
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Besi stand-in server listening on " + server.base);
    }

    private static JsonElement readJson(String path) {
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + path, e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> params = readParams(exchange);
            if (path.startsWith("/api/")) {
                sendJson(exchange, api(path.substring("/api/".length()), params));
            } else if (path.startsWith("/rajaongkir/")) {
                sendJson(exchange, shipping.handle(path.substring("/rajaongkir/".length()), params));
            } else if (path.startsWith("/images/member/")) {
                byte[] png = members.photoPng(path.substring("/images/member/".length()));
                send(exchange, png == null ? 404 : 200, png == null ? "text/plain; charset=utf-8" : "image/png",
                        png == null ? "No such picture".getBytes(StandardCharsets.UTF_8) : png);
            } else if (path.startsWith("/images/")) {
                image(exchange, path.substring("/images/".length()));
            } else if (path.startsWith("/page/")) {
                page(exchange, path.substring("/page/".length()));
            } else if (path.startsWith("/pay/")) {
                String html = orders.paymentPage(path.substring("/pay/".length()));
                send(exchange, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<p>Not found</p>" : html).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/product/") || path.startsWith("/category/")) {
                String html = path.startsWith("/product/")
                        ? catalogue.productPage(path.substring("/product/".length()))
                        : catalogue.categoryPage(path.substring("/category/".length()));
                send(exchange, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<p>Not found</p>" : html).getBytes(StandardCharsets.UTF_8));
            } else {
                sendJson(exchange, failure(404, "Unknown path " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, failure(500, "Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private JsonObject api(String path, Map<String, String> params) {
        try {
            if (path.equals("config")) {
                JsonObject reply = success();
                reply.add("Data", config());
                return reply;
            } else if (path.equals("slideshow")) {
                JsonObject reply = success();
                reply.add("SlideShow", catalogue.slideShow());
                return reply;
            } else if (path.equals("category")) {
                JsonObject reply = success();
                reply.add("Category", catalogue.categoryTree());
                return reply;
            } else if (path.equals("product/search")) {
                JsonObject reply = success();
                reply.add("ProductData", catalogue.search(params));
                return reply;
            } else if (path.equals("product/detail")) {
                throw new Failure(400, "Product ID missing from the path");
            } else if (path.startsWith("product/detail/")) {
                JsonObject reply = success();
                reply.add("Product", catalogue.product(path.substring("product/detail/".length())));
                return reply;
            } else if (path.equals("payment") || path.startsWith("order/")) {
                return orders.handle(path, params);
            } else if (path.startsWith("member/address")) {
                return addresses.handle(path.substring("member/address".length()), params);
            } else if (path.startsWith("member/")) {
                return members.handle(path.substring("member/".length()), params, catalogue, base);
            }
            throw new Failure(404, "Unknown path /api/" + path);
        } catch (Failure f) {
            return failure(f.code, f.getMessage());
        }
    }

    private JsonObject config() {
        JsonObject seedConfig = seed.getAsJsonObject("Config");
        JsonObject origin = shipping.city(seedConfig.get("RajaOngkirOriginID").getAsString());
        JsonObject links = new JsonObject();
        for (int i = 0; i < PAGES.length; i++) {
            links.addProperty(PAGE_KEYS[i], base + "page/" + PAGES[i]);
        }
        JsonObject data = new JsonObject();
        data.add("MinimumCashback", seedConfig.get("MinimumCashback"));
        data.addProperty("Domain", base.substring(0, base.length() - 1));
        for (String key : new String[] {"EmailFrom", "EmailContact", "OrderFinishInfo", "SizeGuideInfo",
                "PaymentConfirmationInfo", "Courier", "RajaOngkirOriginID"}) {
            data.add(key, seedConfig.get(key));
        }
        data.add("Province", origin.get("province"));
        data.add("City", origin.get("city_name"));
        data.add("DiscountFirstOrder", seedConfig.get("DiscountFirstOrder"));
        data.add("WebviewLink", links);
        for (String key : new String[] {"Latitude", "Longitude", "PricePerKm", "Topic"}) {
            data.add(key, seedConfig.get(key).deepCopy());
        }
        return data;
    }

    private void page(HttpExchange exchange, String name) throws IOException {
        JsonObject page = seed.getAsJsonObject("Pages").getAsJsonObject(name);
        if (page == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<p>Not found</p>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = html(page.get("Title").getAsString(), page.get("Body").getAsString());
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** /images/NAME.png is 480x480, /images/medium/NAME.png 240x240, /images/small/NAME.png 120x120. */
    private void image(HttpExchange exchange, String rest) throws IOException {
        int size = 480;
        if (rest.startsWith("medium/")) {
            size = 240;
            rest = rest.substring("medium/".length());
        } else if (rest.startsWith("small/")) {
            size = 120;
            rest = rest.substring("small/".length());
        }
        String name = rest.endsWith(".png") ? rest.substring(0, rest.length() - 4) : null;
        if (name == null || !catalogue.hasImage(name)) {
            send(exchange, 404, "text/plain; charset=utf-8", "No such picture".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Placeholder.png(name, size));
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head>\n<body><h1>" + escape(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static JsonObject success() {
        return envelope(200, "OK");
    }

    static JsonObject failure(int code, String text) {
        return envelope(code, text);
    }

    private static JsonObject envelope(int code, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("Code", code);
        message.addProperty("Text", text);
        JsonObject reply = new JsonObject();
        reply.add("Message", message);
        return reply;
    }

    /**
     * Parameters of the query string and of a form-encoded or multipart body; the first value of a
     * name wins. A multipart file's bytes are kept as an ISO-8859-1 string, which maps byte to char.
     */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length > 0 && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (body.length > 0 && type.toLowerCase().startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), params);
        }
        return params;
    }

    private static void parseMultipart(String body, String boundary, Map<String, String> params) {
        String[] parts = body.split("--" + Pattern.quote(boundary.replace("\"", "")));
        for (String part : parts) {
            int blank = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (blank < 0 || nameAt < 0 || nameAt > blank || !part.endsWith("\r\n")) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(blank + 4, part.length() - 2);
            boolean file = part.substring(0, blank).contains("filename=");
            params.putIfAbsent(name, file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            params.putIfAbsent(name, value);
        }
    }

    private static void sendJson(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
