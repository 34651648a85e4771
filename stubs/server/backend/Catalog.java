// Stand-in for the app's backend, part 2 of 2: the fixed data the server answers from (cities with
// their places and hotels, providers, currencies, room types, facilities, promotions), read once
// from data.json, with the look-ups and the geometry the answers need.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {

    static final int TYPE_HOTEL = 1;
    static final int TYPE_PLACE = 2;

    private static final double EARTH_RADIUS = 6378137.0;

    /** Base of the share links (lk) the app puts into share texts. */
    final String site;
    /** Folder of the image files served under /images/ and /logos/. */
    final Path images;

    final List<JsonNode> cities = new ArrayList<>();
    final List<JsonNode> layers = new ArrayList<>();
    final List<JsonNode> transports = new ArrayList<>();
    final List<JsonNode> hotels = new ArrayList<>();
    final List<JsonNode> promotions = new ArrayList<>();
    /** Currency code to units per US dollar, in file order. */
    final Map<String, Double> currencies = new LinkedHashMap<>();
    final Map<Integer, JsonNode> providers = new LinkedHashMap<>();
    final Map<String, JsonNode> roomTypes = new HashMap<>();
    final Map<Integer, String> facilities = new HashMap<>();

    private final Map<Integer, JsonNode> mHotelById = new HashMap<>();
    private final Map<Integer, JsonNode> mPlaceById = new HashMap<>();
    /** Hotel or place id (key type:id) to the city it is in; a city maps to itself. */
    private final Map<String, JsonNode> mCityOf = new HashMap<>();

    Catalog(Path dataFile) throws IOException {
        JsonNode root = new ObjectMapper().readTree(dataFile.toFile());
        site = root.path("site").asText();
        images = dataFile.toAbsolutePath().getParent().resolve("images");
        for (JsonNode currency : root.path("currencies")) {
            currencies.put(currency.path("cd").asText(), currency.path("rt").asDouble());
        }
        for (JsonNode provider : root.path("providers")) {
            providers.put(provider.path("id").asInt(), provider);
        }
        for (JsonNode room : root.path("rooms")) {
            roomTypes.put(room.path("key").asText(), room);
        }
        root.path("facilities").fields().forEachRemaining(
                facility -> facilities.put(Integer.valueOf(facility.getKey()), facility.getValue().asText()));
        for (JsonNode city : root.path("cities")) {
            cities.add(city);
            addPlace(city, city);
            for (JsonNode layer : city.path("layers")) {
                layers.add(layer);
                addPlace(layer, city);
            }
            for (JsonNode transport : city.path("transport")) {
                transports.add(transport);
                addPlace(transport, city);
            }
            for (JsonNode hotel : city.path("hotels")) {
                hotels.add(hotel);
                mHotelById.put(hotel.path("id").asInt(), hotel);
                mCityOf.put(key(TYPE_HOTEL, hotel.path("id").asInt()), city);
            }
        }
        for (JsonNode promotion : root.path("promotions")) {
            promotions.add(promotion);
        }
    }

    private void addPlace(JsonNode place, JsonNode city) {
        mPlaceById.put(place.path("id").asInt(), place);
        mCityOf.put(key(TYPE_PLACE, place.path("id").asInt()), city);
    }

    static String key(int type, int id) {
        return type + ":" + id;
    }

    JsonNode hotel(int id) {
        return mHotelById.get(id);
    }

    JsonNode place(int id) {
        return mPlaceById.get(id);
    }

    /** The hotel (type 1) or place (type 2) with that id, or null. */
    JsonNode target(int type, int id) {
        return type == TYPE_HOTEL ? hotel(id) : type == TYPE_PLACE ? place(id) : null;
    }

    JsonNode cityOf(int type, int id) {
        return mCityOf.get(key(type, id));
    }

    /** The app's place kinds: {ty, sty} = {2, 0} city, {6, 0} landmark layer, {6, 1} transport. */
    int[] kindOf(JsonNode place) {
        return cities.contains(place) ? new int[] {2, 0} : layers.contains(place) ? new int[] {6, 0} : new int[] {6, 1};
    }

    String link(JsonNode item) {
        int id = item.path("id").asInt();
        if (mHotelById.get(id) == item) {
            return site + "/hotel/" + id;
        }
        return site + (cities.contains(item) ? "/city/" : "/place/") + id;
    }

    /** An amount in US dollars, for comparing prices given in different currencies. */
    double inDollars(double amount, String currency) {
        Double rate = currencies.get(currency);
        return rate == null || rate == 0 ? Double.MAX_VALUE : amount / rate;
    }

    /** The hotel's cheapest offer. */
    JsonNode cheapestOffer(JsonNode hotel) {
        JsonNode cheapest = null;
        for (JsonNode offer : hotel.path("offers")) {
            if (cheapest == null || inDollars(offer.path("rt").asDouble(), offer.path("cr").asText())
                    < inDollars(cheapest.path("rt").asDouble(), cheapest.path("cr").asText())) {
                cheapest = offer;
            }
        }
        return cheapest;
    }

    List<JsonNode> hotelsOf(JsonNode city) {
        List<JsonNode> result = new ArrayList<>();
        city.path("hotels").forEach(result::add);
        return result;
    }

    /** Whether the point lies in the box; a left edge greater than the right one crosses 180°. */
    static boolean inBox(JsonNode item, double bottom, double left, double top, double right) {
        double latitude = item.path("lt").asDouble();
        double longitude = item.path("lg").asDouble();
        boolean inLatitude = latitude >= Math.min(bottom, top) && latitude <= Math.max(bottom, top);
        boolean inLongitude = left <= right ? longitude >= left && longitude <= right
                : longitude >= left || longitude <= right;
        return inLatitude && inLongitude;
    }

    /** Great-circle distance in metres. */
    static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double distance(JsonNode from, JsonNode to) {
        return distance(from.path("lt").asDouble(), from.path("lg").asDouble(), to.path("lt").asDouble(),
                to.path("lg").asDouble());
    }
}
