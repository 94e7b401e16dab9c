// Stand-in for the Besi shop's server: the catalogue (categories, products, slides) built from the
// seed data, with the searching and the JSON shapes the app parses.
package tallevex.besi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Categories, products and slides of the seed, with URLs built on the server's base address.
 * Read-only after construction.
 */
class Catalogue {
    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** What searching needs of a product, next to the JSON sent for it. */
    private record Item(int id, int categoryId, String title, String text, long priceFinal,
                        LocalDateTime created, JsonObject json) {
    }

    private final String base;
    private final Map<String, Integer> photoIds = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private final JsonArray slides = new JsonArray();

    Catalogue(JsonObject seed, String base) {
        this.base = base;
        for (JsonElement element : seed.getAsJsonArray("Categories")) {
            JsonObject category = element.getAsJsonObject();
            int parentId = category.get("ParentID").getAsInt();
            if (parentId != 0 && !categories.containsKey(parentId)) {
                throw new IllegalArgumentException("category " + category.get("ID") + " comes before its parent");
            }
            categories.put(category.get("ID").getAsInt(), category);
            registerPhoto("category-" + category.get("ID").getAsInt());
        }
        JsonArray defaultParent = seed.getAsJsonArray("DefaultParent");
        int sort = 1;
        Set<String> segments = new HashSet<>();
        for (JsonElement element : seed.getAsJsonArray("Products")) {
            Item item = buildProduct(element.getAsJsonObject(), defaultParent, sort++);
            if (items.containsKey(item.id()) || !segments.add(item.json().get("URLSegment").getAsString())) {
                throw new IllegalArgumentException("product " + item.id() + " repeats an ID or a URL segment");
            }
            items.put(item.id(), item);
        }
        List<JsonObject> seedSlides = new ArrayList<>();
        seed.getAsJsonArray("SlideShow").forEach(element -> seedSlides.add(element.getAsJsonObject()));
        seedSlides.sort(Comparator.comparingInt(slide -> slide.get("Order").getAsInt()));
        for (JsonObject seedSlide : seedSlides) {
            slides.add(buildSlide(seedSlide));
        }
    }

    // ---- replies

    JsonArray slideShow() {
        return slides.deepCopy();
    }

    /** Root categories, each with its descendants nested under Child. */
    JsonArray categoryTree() {
        JsonArray roots = new JsonArray();
        for (int id : children(0)) {
            roots.add(categoryWithTree(id));
        }
        return roots;
    }

    JsonObject product(String idText) {
        Item item;
        try {
            item = items.get(Integer.parseInt(idText));
        } catch (NumberFormatException e) {
            throw new ShopServer.Failure(400, "Product ID must be a whole number: " + idText);
        }
        if (item == null) {
            throw new ShopServer.Failure(404, "Product " + idText + " not found");
        }
        return item.json().deepCopy();
    }

    /**
     * CategoryID (with its descendants; 0 or absent for all), Keyword, PriceMin, PriceMax
     * (against PriceFinal; 0 or less for no bound), SortField Created|Price|Title, SortOrder
     * ASC|DESC (default Created DESC; a SortField alone sorts ASC, except Created), Start, Count.
     */
    JsonArray search(Map<String, String> params) {
        int categoryId = intParam(params, "CategoryID", 0);
        Set<Integer> wanted = null;
        if (categoryId != 0) {
            if (!categories.containsKey(categoryId)) {
                throw new ShopServer.Failure(404, "Category " + categoryId + " not found");
            }
            wanted = descendants(categoryId);
        }
        String keyword = params.getOrDefault("Keyword", "").trim().toLowerCase(Locale.ROOT);
        double priceMin = doubleParam(params, "PriceMin");
        double priceMax = doubleParam(params, "PriceMax");
        String field = params.getOrDefault("SortField", "").trim();
        String order = params.getOrDefault("SortOrder", "").trim().toUpperCase(Locale.ROOT);
        int start = intParam(params, "Start", 0);
        int count = intParam(params, "Count", 10);
        if (start < 0) {
            throw new ShopServer.Failure(400, "Start must not be negative");
        }
        if (count < 1) {
            throw new ShopServer.Failure(400, "Count must be at least 1");
        }

        Comparator<Item> comparator;
        if (field.isEmpty() || field.equalsIgnoreCase("Created")) {
            comparator = Comparator.comparing(Item::created);
            order = order.isEmpty() ? "DESC" : order;
        } else if (field.equalsIgnoreCase("Price")) {
            comparator = Comparator.comparingLong(Item::priceFinal);
        } else if (field.equalsIgnoreCase("Title")) {
            comparator = Comparator.comparing(Item::title, String.CASE_INSENSITIVE_ORDER);
        } else {
            throw new ShopServer.Failure(400, "SortField must be Created, Price or Title");
        }
        if (order.equals("DESC")) {
            comparator = comparator.reversed();
        } else if (!order.isEmpty() && !order.equals("ASC")) {
            throw new ShopServer.Failure(400, "SortOrder must be ASC or DESC");
        }
        comparator = comparator.thenComparingInt(Item::id);

        List<Item> found = new ArrayList<>();
        for (Item item : items.values()) {
            if (wanted != null && !wanted.contains(item.categoryId())) {
                continue;
            }
            if (!keyword.isEmpty() && !item.title().toLowerCase(Locale.ROOT).contains(keyword)
                    && !item.text().toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            if (priceMin > 0 && item.priceFinal() < priceMin) {
                continue;
            }
            if (priceMax > 0 && item.priceFinal() > priceMax) {
                continue;
            }
            found.add(item);
        }
        found.sort(comparator);
        JsonArray page = new JsonArray();
        for (int i = start; i < found.size() && i < (long) start + count; i++) {
            page.add(found.get(i).json().deepCopy());
        }
        return page;
    }

    boolean hasImage(String name) {
        return photoIds.containsKey(name);
    }

    /** HTML page of a product, by URL segment; null when there is none. */
    String productPage(String segment) {
        for (Item item : items.values()) {
            JsonObject json = item.json();
            if (json.get("URLSegment").getAsString().equals(segment)) {
                String body = "<p><img src=\"" + json.getAsJsonObject("Photo").get("Medium").getAsString() + "\" alt=\"\"></p>\n"
                        + "<p>Rp " + String.format(Locale.ROOT, "%,d", item.priceFinal()).replace(',', '.') + "</p>\n"
                        + json.get("Content").getAsString();
                return ShopServer.html(item.title(), body);
            }
        }
        return null;
    }

    /** HTML page of a category and its products, by URL segment; null when there is none. */
    String categoryPage(String segment) {
        for (Map.Entry<Integer, JsonObject> entry : categories.entrySet()) {
            if (slug(entry.getValue().get("Title").getAsString()).equals(segment)) {
                Set<Integer> wanted = descendants(entry.getKey());
                StringBuilder body = new StringBuilder("<ul>\n");
                for (Item item : items.values()) {
                    if (wanted.contains(item.categoryId())) {
                        body.append("<li><a href=\"").append(item.json().get("Link").getAsString()).append("\">")
                                .append(ShopServer.escape(item.title())).append("</a></li>\n");
                    }
                }
                return ShopServer.html(entry.getValue().get("Title").getAsString(), body.append("</ul>").toString());
            }
        }
        return null;
    }

    // ---- building

    private Item buildProduct(JsonObject seed, JsonArray defaultParent, int sort) {
        int id = seed.get("ID").getAsInt();
        int categoryId = seed.get("Cat").getAsInt();
        if (!categories.containsKey(categoryId)) {
            throw new IllegalArgumentException("product " + id + " has unknown category " + categoryId);
        }
        String title = seed.get("Title").getAsString();
        String content = seed.get("Content").getAsString();
        LocalDateTime created = LocalDateTime.parse(seed.get("Created").getAsString(), CREATED);
        long price = seed.get("Price").getAsLong();
        int discount = seed.has("Disc") ? seed.get("Disc").getAsInt() : 0;
        long priceDiscount = discount > 0 ? Math.round(price * (100 - discount) / 10000.0) * 100 : 0;
        long priceFinal = discount > 0 ? priceDiscount : price;
        JsonArray parent = seed.has("Parent") ? seed.getAsJsonArray("Parent") : defaultParent;

        JsonArray labels = new JsonArray();
        int stock = 0;
        double weight = 0;
        for (JsonElement row : seed.getAsJsonArray("Labels")) {
            JsonArray values = row.getAsJsonArray();
            if (values.size() != parent.size()) {
                throw new IllegalArgumentException("product " + id + " has a label that does not match Parent");
            }
            int labelId = id * 10 + labels.size() + 1;
            JsonArray labelValues = new JsonArray();
            for (int column = 0; column < values.size(); column++) {
                JsonObject value = new JsonObject();
                value.addProperty("ID", labelId * 10 + column + 1);
                value.addProperty("Label", parent.get(column).getAsString());
                value.addProperty("Title", values.get(column).getAsString());
                labelValues.add(value);
            }
            JsonObject label = new JsonObject();
            label.addProperty("ID", labelId);
            label.add("LabelValue", labelValues);
            labels.add(label);
            stock += values.get(values.size() - 1).getAsInt();
            if (labels.size() == 1) {
                weight = kilograms(values.get(values.size() - 2).getAsString());
            }
        }

        JsonArray photos = new JsonArray();
        for (int n = 1; n <= seed.get("Pics").getAsInt(); n++) {
            photos.add(photo(registerPhoto("product-" + id + "-" + n)));
        }
        JsonArray wholesale = new JsonArray();
        if (seed.has("Wholesale")) {
            for (JsonElement row : seed.getAsJsonArray("Wholesale")) {
                JsonObject tier = new JsonObject();
                tier.addProperty("QtyMin", row.getAsJsonArray().get(0).getAsInt());
                tier.addProperty("QtyMax", row.getAsJsonArray().get(1).getAsInt());
                tier.addProperty("Price", row.getAsJsonArray().get(2).getAsLong());
                wholesale.add(tier);
            }
        }

        String segment = slug(title);
        JsonObject json = new JsonObject();
        json.addProperty("ID", id);
        json.addProperty("Title", title);
        json.addProperty("URLSegment", segment);
        json.addProperty("Content", content);
        json.addProperty("Link", base + "product/" + segment);
        json.addProperty("IsFeatured", seed.has("Featured") && seed.get("Featured").getAsBoolean());
        json.addProperty("Sort", sort);
        json.addProperty("Price", price);
        json.addProperty("PriceDiscount", priceDiscount);
        json.addProperty("PriceFinal", priceFinal);
        json.addProperty("Stock", stock);
        json.addProperty("Weight", weight);
        json.addProperty("Point", priceFinal / 10000);
        json.addProperty("Discount", discount);
        json.addProperty("MinOrderQty", seed.has("Min") ? seed.get("Min").getAsInt() : 1);
        json.addProperty("RedeemDayLimit", 0);
        json.addProperty("Created", created.format(CREATED));
        json.add("Category", categoryPath(categoryId));
        // The main photo, then the others: the product page shows Photo first and Photos after it.
        json.add("Photo", photos.remove(0));
        json.add("Photos", photos);
        json.add("Parent", parent.deepCopy());
        json.add("Label", labels);
        json.add("WholesalePrice", wholesale);
        String text = content.replaceAll("<[^>]*>", " ");
        return new Item(id, categoryId, title, text, priceFinal, created, json);
    }

    private JsonObject buildSlide(JsonObject seed) {
        int order = seed.get("Order").getAsInt();
        String target = seed.get("Link").getAsString();
        String link = "";
        if (target.startsWith("product:")) {
            Item item = items.get(Integer.parseInt(target.substring("product:".length())));
            if (item == null) {
                throw new IllegalArgumentException("slide " + order + " links to an unknown product");
            }
            link = item.json().get("Link").getAsString();
        } else if (target.startsWith("category:")) {
            JsonObject category = categories.get(Integer.parseInt(target.substring("category:".length())));
            if (category == null) {
                throw new IllegalArgumentException("slide " + order + " links to an unknown category");
            }
            link = base + "category/" + slug(category.get("Title").getAsString());
        }
        JsonObject slide = new JsonObject();
        slide.addProperty("Order", order);
        slide.addProperty("Link", link);
        slide.addProperty("ShortContent", seed.get("ShortContent").getAsString());
        slide.add("Image", photo(registerPhoto("slide-" + order)));
        return slide;
    }

    /** A category without its children: ID, Title, URLSegment, Photo and an empty Child. */
    private JsonObject category(int id) {
        JsonObject seed = categories.get(id);
        JsonObject json = new JsonObject();
        json.addProperty("ID", id);
        json.addProperty("Title", seed.get("Title").getAsString());
        json.addProperty("URLSegment", slug(seed.get("Title").getAsString()));
        json.add("Photo", photo("category-" + id));
        json.add("Child", new JsonArray());
        return json;
    }

    private JsonObject categoryWithTree(int id) {
        JsonObject json = category(id);
        for (int child : children(id)) {
            json.getAsJsonArray("Child").add(categoryWithTree(child));
        }
        return json;
    }

    /** The root category of id, with the path down to id as its only Child at each level. */
    private JsonObject categoryPath(int id) {
        JsonObject json = category(id);
        int parentId = categories.get(id).get("ParentID").getAsInt();
        while (parentId != 0) {
            JsonObject parent = category(parentId);
            parent.getAsJsonArray("Child").add(json);
            json = parent;
            parentId = categories.get(parentId).get("ParentID").getAsInt();
        }
        return json;
    }

    private List<Integer> children(int parentId) {
        List<Integer> children = new ArrayList<>();
        for (Map.Entry<Integer, JsonObject> entry : categories.entrySet()) {
            if (entry.getValue().get("ParentID").getAsInt() == parentId) {
                children.add(entry.getKey());
            }
        }
        return children;
    }

    private Set<Integer> descendants(int id) {
        Set<Integer> found = new HashSet<>();
        found.add(id);
        for (int child : children(id)) {
            found.addAll(descendants(child));
        }
        return found;
    }

    private String registerPhoto(String name) {
        photoIds.putIfAbsent(name, photoIds.size() + 1);
        return name;
    }

    private JsonObject photo(String name) {
        JsonObject json = new JsonObject();
        json.addProperty("ID", photoIds.get(name));
        json.addProperty("Original", base + "images/" + name + ".png");
        json.addProperty("Small", base + "images/small/" + name + ".png");
        json.addProperty("Medium", base + "images/medium/" + name + ".png");
        return json;
    }

    /** "12.5 KG" gives 12.5, "500 GR" gives 0.5, a plain number is taken as kilograms. */
    private static double kilograms(String weight) {
        String[] parts = weight.trim().split(" ");
        double number = Double.parseDouble(parts[0]);
        return parts.length > 1 && parts[1].equalsIgnoreCase("GR") ? number / 1000 : number;
    }

    static String slug(String title) {
        return title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static int intParam(Map<String, String> params, String name, int fallback) {
        String value = params.getOrDefault(name, "").trim();
        if (value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ShopServer.Failure(400, name + " must be a whole number: " + value);
        }
    }

    private static double doubleParam(Map<String, String> params, String name) {
        String value = params.getOrDefault(name, "").trim();
        if (value.isEmpty()) {
            return 0;
        }
        try {
            double number = Double.parseDouble(value);
            if (Double.isNaN(number)) {
                throw new NumberFormatException();
            }
            return number;
        } catch (NumberFormatException e) {
            throw new ShopServer.Failure(400, name + " must be a number: " + value);
        }
    }
}
