// Working replacement (stubs/) for the web services that the app calls, which can't be reached here:
// Google Places nearbysearch and details, the geocoding service, the Google Sheets query and the app
// list at R.string.url. It answers from its data files (stubs/web/data/stubs) over HTTPS on
// 127.0.0.1:443; stubs/hosts points the services' host names there, and the build (aapt.sh) makes the
// key store that it serves with and that the test JVM trusts.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class WebServices {

    /** The largest search radius of the places service, in metres. */
    private static final double MAX_RADIUS = 50000;
    /** The most results that one nearby search gives. */
    private static final int MAX_RESULTS = 20;
    private static final String[] NEARBY_FIELDS = {"geometry", "icon", "name", "place_id", "reference", "types", "vicinity"};
    private static final String[] DETAIL_FIELDS = {"formatted_address", "geometry", "icon", "international_phone_number", "name", "website"};
    private static final Pattern WHERE = Pattern.compile("(?i)\\bwhere\\s+([A-Z])\\s*=\\s*'?([^'\\s]+)'?");
    private static final Pattern ORDER = Pattern.compile("(?i)\\border\\s+by\\s+([A-Z])(?:\\s+(asc|desc))?");

    /**
     * Serves until the JVM ends. A second call, from a later test of the same JVM, finds the port
     * taken by the first and leaves it serving.
     */
    public static void start() throws Exception {
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/maps/api/place/nearbysearch/json", handler("nearbysearch"));
        server.createContext("/maps/api/place/details/json", handler("details"));
        server.createContext("/maps/api/geocode/json", handler("geocode"));
        server.createContext("/tq", handler("tq"));
        server.createContext("/apps.json", handler("apps"));
        server.start();
    }

    private static HttpHandler handler(final String service) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = 200;
                String body;
                try {
                    body = answer(service, query(exchange.getRequestURI().getRawQuery()));
                } catch (Exception e) {
                    code = 500;
                    body = String.valueOf(e);
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        };
    }

    /**
     * No request is checked for an API key, while Google's Places and geocoding services answer
     * REQUEST_DENIED when the key is missing or wrong.
     */
    static String answer(String service, Map<String, String> query) throws Exception {
        switch (service) {
            case "nearbysearch":
                // The radius parameter is ignored and every search covers the 50 km maximum, while
                // Google's service keeps to the radius it is given.
                return nearbySearch(query.get("location"), query.get("types")).toString();
            case "details":
                return details(query.get("reference")).toString();
            case "geocode":
                // Parameters other than latlng are ignored, including Google's filters such as
                // result_type.
                return geocode(query.get("latlng")).toString();
            case "tq":
                return "/*O_o*/\ngoogle.visualization.Query.setResponse({\"version\":\"0.6\",\"reqId\":\"0\",\"status\":\"ok\",\"table\":"
                        + sheetQuery(query.get("tq")) + "});";
            default:
                return data("apps.json");
        }
    }

    /** The places of the given type within the search radius of the point, nearest first. */
    static JSONObject nearbySearch(String location, String type) throws JSONException, IOException {
        final double[] point = point(location);
        if (point == null) {
            return status("INVALID_REQUEST", "Invalid request. Invalid 'location' parameter.");
        }
        List<JSONObject> found = new ArrayList<>();
        JSONArray places = new JSONArray(data("places.json"));
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getJSONArray("types").toString().contains("\"" + type + "\"") && distance(point, place) <= MAX_RADIUS) {
                found.add(place);
            }
        }
        // Google gives nearest first only with rankby=distance; by default it ranks by prominence.
        found.sort(Comparator.comparingDouble(place -> distance(point, place)));
        JSONArray results = new JSONArray();
        // No next_page_token is given, so these 20 are the last, while Google's service offers up
        // to two more pages of 20 through that token.
        for (JSONObject place : found.subList(0, Math.min(MAX_RESULTS, found.size()))) {
            results.put(new JSONObject(place, NEARBY_FIELDS));
        }
        return status(results.length() == 0 ? "ZERO_RESULTS" : "OK", null)
                .put("html_attributions", new JSONArray()).put("results", results);
    }

    static JSONObject details(String reference) throws JSONException, IOException {
        if (reference == null || reference.isEmpty()) {
            return status("INVALID_REQUEST", "Invalid request. Missing the 'reference' parameter.");
        }
        JSONArray places = new JSONArray(data("places.json"));
        for (int i = 0; i < places.length(); i++) {
            if (reference.equals(places.getJSONObject(i).getString("reference"))) {
                return status("OK", null).put("html_attributions", new JSONArray())
                        .put("result", new JSONObject(places.getJSONObject(i), DETAIL_FIELDS));
            }
        }
        return status("NOT_FOUND", null);
    }

    /** Reverse geocoding: the known addresses, nearest to the point first. */
    static JSONObject geocode(String latlng) throws JSONException, IOException {
        final double[] point = point(latlng);
        if (point == null) {
            return status("INVALID_REQUEST", "Invalid request. Invalid 'latlng' parameter.");
        }
        JSONArray addresses = new JSONArray(data("addresses.json"));
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < addresses.length(); i++) {
            sorted.add(addresses.getJSONObject(i));
        }
        sorted.sort(Comparator.comparingDouble(address -> distance(point, address)));
        return status(sorted.isEmpty() ? "ZERO_RESULTS" : "OK", null).put("results", new JSONArray(sorted));
    }

    /**
     * Runs a query of the form "select * [where X = value] [order by X [asc|desc]]" over the sheet,
     * whose columns are A to F, and gives the table in the service's form.
     */
    static JSONObject sheetQuery(String tq) throws JSONException, IOException {
        // Any select list gives every column here, while Google's query language returns only the
        // columns it names.
        JSONObject sheet = new JSONObject(data("sheet.json"));
        JSONArray rows = sheet.getJSONArray("rows");
        List<JSONArray> selected = new ArrayList<>();
        Matcher where = WHERE.matcher(tq);
        boolean filter = where.find();
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            if (!filter || String.valueOf(row.get(column(where.group(1)))).equalsIgnoreCase(where.group(2))) {
                selected.add(row);
            }
        }
        Matcher order = ORDER.matcher(tq);
        if (order.find()) {
            final int column = column(order.group(1));
            Comparator<JSONArray> byColumn = Comparator.comparing(row -> cell(row, column));
            selected.sort("desc".equalsIgnoreCase(order.group(2)) ? byColumn.reversed() : byColumn);
        }
        JSONArray table = new JSONArray();
        for (JSONArray row : selected) {
            JSONArray cells = new JSONArray();
            for (int c = 0; c < row.length(); c++) {
                cells.put(new JSONObject().put("v", row.get(c)));
            }
            table.put(new JSONObject().put("c", cells));
        }
        return new JSONObject().put("cols", sheet.getJSONArray("cols")).put("rows", table);
    }

    /** A cell as a sortable value: numbers by value, other cells by their text. */
    private static Comparable cell(JSONArray row, int column) {
        Object value = row.opt(column);
        return value instanceof Number ? (Comparable) ((Number) value).doubleValue() : (Comparable) String.valueOf(value);
    }

    private static int column(String letter) {
        return Character.toUpperCase(letter.charAt(0)) - 'A';
    }

    private static JSONObject status(String status, String errorMessage) throws JSONException {
        JSONObject reply = new JSONObject().put("status", status);
        return errorMessage == null ? reply : reply.put("error_message", errorMessage);
    }

    /** "latitude,longitude" in degrees, or null when it is not such a point. */
    private static double[] point(String text) {
        try {
            String[] parts = text.split(",");
            double latitude = Double.parseDouble(parts[0]);
            double longitude = Double.parseDouble(parts[1]);
            return parts.length == 2 && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180
                    ? new double[]{latitude, longitude} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in metres from the point to an entry's geometry.location. */
    private static double distance(double[] point, JSONObject entry) {
        JSONObject location = entry.optJSONObject("geometry").optJSONObject("location");
        double lat1 = Math.toRadians(point[0]);
        double lat2 = Math.toRadians(location.optDouble("lat"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(location.optDouble("lng") - point[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String data(String name) throws IOException {
        try (InputStream in = WebServices.class.getResourceAsStream("/stubs/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
