// Stand-in for the shipping-cost service (RajaOngkir format) used by the Besi app: provinces from
// the app's city.json, costs computed from weight, distance and the couriers' rates in the seed.
package tallevex.besi.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * GET province?key=... lists the provinces of city.json; POST cost with key, origin, destination
 * (city ids), weight (kilograms) and courier computes each service's cost. Replies are
 * {"rajaongkir": {"status": {"code", "description"}, "results": [...]}}.
 */
class Shipping {
    private static final double MAX_WEIGHT = 100000;

    private final Map<String, JsonObject> cities = new LinkedHashMap<>();
    private final Map<Integer, String> provinces = new TreeMap<>();
    private final Map<String, double[]> coordinates = new LinkedHashMap<>();
    private final JsonObject couriers;
    private final double sameProvinceKm;

    Shipping(JsonObject seed, JsonArray cityList) {
        JsonObject seedCoordinates = seed.getAsJsonObject("ProvinceCoordinates");
        for (Map.Entry<String, JsonElement> entry : seedCoordinates.entrySet()) {
            JsonArray point = entry.getValue().getAsJsonArray();
            coordinates.put(entry.getKey(), new double[] {point.get(0).getAsDouble(), point.get(1).getAsDouble()});
        }
        for (JsonElement element : cityList) {
            JsonObject city = element.getAsJsonObject();
            String provinceId = city.get("province_id").getAsString();
            if (!coordinates.containsKey(provinceId)) {
                throw new IllegalArgumentException("no coordinates for province " + provinceId);
            }
            cities.put(city.get("city_id").getAsString(), city);
            provinces.put(Integer.parseInt(provinceId), city.get("province").getAsString());
        }
        couriers = seed.getAsJsonObject("Couriers");
        sameProvinceKm = seed.get("SameProvinceKm").getAsDouble();
    }

    /** The city.json entry of a city id; fails when there is none. */
    JsonObject city(String id) {
        JsonObject city = cities.get(id);
        if (city == null) {
            throw new IllegalArgumentException("unknown city " + id);
        }
        return city;
    }

    JsonObject handle(String path, Map<String, String> params) {
        if (!path.equals("province") && !path.equals("cost")) {
            return reply(404, "Unknown path /rajaongkir/" + path, null);
        }
        // Any non-blank key is accepted here, unlike RajaOngkir, which rejects a key that is not a
        // registered API key.
        if (params.getOrDefault("key", "").isBlank()) {
            return reply(400, "Invalid key. The key parameter is missing.", null);
        }
        if (path.equals("province")) {
            JsonArray results = new JsonArray();
            for (Map.Entry<Integer, String> entry : provinces.entrySet()) {
                JsonObject province = new JsonObject();
                province.addProperty("province_id", String.valueOf(entry.getKey()));
                province.addProperty("province", entry.getValue());
                results.add(province);
            }
            return reply(200, "OK", results);
        }
        return cost(params);
    }

    private JsonObject cost(Map<String, String> params) {
        JsonObject origin = cities.get(params.getOrDefault("origin", "").trim());
        if (origin == null) {
            return reply(400, "Invalid origin: no city with id '" + params.getOrDefault("origin", "") + "'.", null);
        }
        JsonObject destination = cities.get(params.getOrDefault("destination", "").trim());
        if (destination == null) {
            return reply(400, "Invalid destination: no city with id '" + params.getOrDefault("destination", "") + "'.", null);
        }
        double weight;
        try {
            // The weight is read as kilograms here, unlike RajaOngkir, whose cost call takes the
            // weight in grams.
            weight = Double.parseDouble(params.getOrDefault("weight", "").trim());
        } catch (NumberFormatException e) {
            weight = Double.NaN;
        }
        if (!(weight > 0 && weight <= MAX_WEIGHT)) {
            return reply(400, "Invalid weight: give kilograms above 0 and at most " + (long) MAX_WEIGHT + ".", null);
        }
        String code = params.getOrDefault("courier", "").trim().toLowerCase();
        JsonObject courier = couriers.getAsJsonObject(code);
        if (courier == null) {
            return reply(400, "Invalid courier: use one of " + String.join(", ", couriers.keySet()) + ".", null);
        }

        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("name", courier.get("Name").getAsString());
        result.add("costs", services(origin, destination, weight, courier));
        JsonArray results = new JsonArray();
        results.add(result);
        return reply(200, "OK", results);
    }

    /**
     * The priced service of a courier between two city ids, as cost lists it ({"service",
     * "description", "cost": [{"value", "etd", "note"}]}); null when the cities, courier or
     * service are unknown or the weight is out of range.
     */
    JsonObject service(String originId, String destinationId, double weight, String courierCode, String serviceName) {
        JsonObject origin = cities.get(originId);
        JsonObject destination = cities.get(destinationId);
        JsonObject courier = couriers.getAsJsonObject(courierCode.trim().toLowerCase());
        if (origin == null || destination == null || courier == null || !(weight > 0 && weight <= MAX_WEIGHT)) {
            return null;
        }
        for (JsonElement element : services(origin, destination, weight, courier)) {
            if (element.getAsJsonObject().get("service").getAsString().equals(serviceName)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Each service costs its rate per started kilogram (at least 1), the rate growing with distance. */
    private JsonArray services(JsonObject origin, JsonObject destination, double weight, JsonObject courier) {
        // Costs here come from the seed's rates and a distance formula, whereas RajaOngkir returns
        // the couriers' own tariffs for the route.
        long kilograms = Math.max(1, (long) Math.ceil(weight));
        double km = distance(origin, destination);
        JsonArray costs = new JsonArray();
        for (JsonElement element : courier.getAsJsonArray("Services")) {
            JsonObject service = element.getAsJsonObject();
            long perKilogram = (long) Math.ceil((service.get("Base").getAsDouble() + service.get("PerKm").getAsDouble() * km) / 100) * 100;
            int days = service.get("Days").getAsInt() + (int) (km / 700);
            JsonObject price = new JsonObject();
            price.addProperty("value", perKilogram * kilograms);
            price.addProperty("etd", days + "-" + (days + service.get("Span").getAsInt()));
            price.addProperty("note", "");
            JsonArray prices = new JsonArray();
            prices.add(price);
            JsonObject kind = new JsonObject();
            kind.addProperty("service", service.get("Service").getAsString());
            kind.addProperty("description", service.get("Description").getAsString());
            kind.add("cost", prices);
            costs.add(kind);
        }
        return costs;
    }

    /**
     * 0 within one city, the seed's SameProvinceKm within one province, else the great-circle
     * distance between the two provinces' coordinates, in kilometres.
     */
    private double distance(JsonObject origin, JsonObject destination) {
        if (origin.get("city_id").getAsString().equals(destination.get("city_id").getAsString())) {
            return 0;
        }
        String from = origin.get("province_id").getAsString();
        String to = destination.get("province_id").getAsString();
        if (from.equals(to)) {
            return sameProvinceKm;
        }
        double[] a = coordinates.get(from);
        double[] b = coordinates.get(to);
        double latitude = Math.toRadians(b[0] - a[0]);
        double longitude = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(latitude / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(longitude / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject reply(int code, String description, JsonArray results) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("description", description);
        JsonObject body = new JsonObject();
        body.add("status", status);
        if (results != null) {
            body.add("results", results);
        }
        JsonObject reply = new JsonObject();
        reply.add("rajaongkir", body);
        return reply;
    }
}
