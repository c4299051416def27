/*
 * Stand-in for the listings server at http://listings-api.example, which can't be had. It serves
 * the ads of stubs/listings/ads.json the way AdDAO asks for them, and the placeholder
 * stubs/listings/photo.png for every image path. Runs and tests point the host name at 127.0.0.1
 * with the JVM's jdk.net.hosts.file.
 */
package com.example.listings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListingsServer {
    private static final File DIR = new File("stubs/listings");
    private static final int PAGE = 10;

    private final JsonArray mAds;
    private final HttpServer mServer;

    /** Starts serving on 127.0.0.1:port. */
    public ListingsServer(int port) throws IOException {
        mAds = JsonParser.parseReader(new InputStreamReader(new FileInputStream(new File(DIR, "ads.json")), "UTF-8")).getAsJsonArray();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] body;
        String type = "application/json; charset=UTF-8";
        if (path.length > 1 && path[1].equals("img")) {
            body = Files.readAllBytes(new File(DIR, "photo.png").toPath());
            type = "image/png";
        } else {
            JsonObject envelope = new JsonObject();
            try {
                double x = Double.parseDouble(path[2]);
                double y = Double.parseDouble(path[3]);
                List<JsonObject> ads;
                if (path[1].equals("fetch")) {
                    ads = fetch(x, y, path[4], query(exchange.getRequestURI().getRawQuery()));
                } else if (path[1].equals("ads")) {
                    ads = byIds(x, y, Arrays.asList(path[4].split(",")));
                } else {
                    throw new IllegalArgumentException(path[1]);
                }
                JsonArray data = new JsonArray();
                for (JsonObject ad : ads) {
                    data.add(ad);
                }
                envelope.addProperty("error", false);
                envelope.add("data", data);
            } catch (RuntimeException e) {
                envelope = new JsonObject();
                envelope.addProperty("error", true);
            }
            body = envelope.toString().getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    /** The ads of one transaction type within the filters, nearest first, one page from offset. */
    private List<JsonObject> fetch(double x, double y, String transaction, Map<String, String> q) {
        double radius = Double.parseDouble(q.get("r"));
        long maxp = Long.parseLong(q.get("maxp"));
        long minp = Long.parseLong(q.get("minp"));
        long maxs = Long.parseLong(q.get("maxs"));
        long mins = Long.parseLong(q.get("mins"));
        int offset = Integer.parseInt(q.get("offset"));
        String estate = q.get("e");
        if (estate == null || offset < 0) {
            throw new IllegalArgumentException("e, offset");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : mAds) {
            JsonObject ad = withDistance(element.getAsJsonObject(), x, y);
            double price = ad.get("price").getAsDouble();
            int surface = ad.get("surface").getAsInt();
            if (ad.get("transaction_type").getAsString().equals(transaction)
                    && ad.get("distance").getAsDouble() <= radius
                    && (maxp == 0 || price <= maxp) && price >= minp
                    && (maxs == 0 || surface <= maxs) && surface >= mins
                    && (estate.isEmpty() || ad.get("estate").getAsString().equals(estate))) {
                found.add(ad);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
            }
        });
        return found.subList(Math.min(offset, found.size()), Math.min(offset + PAGE, found.size()));
    }

    private List<JsonObject> byIds(double x, double y, List<String> ids) {
        List<JsonObject> found = new ArrayList<>();
        for (String id : ids) {
            Integer.parseInt(id);
        }
        for (JsonElement element : mAds) {
            if (ids.contains(element.getAsJsonObject().get("id").getAsString())) {
                found.add(withDistance(element.getAsJsonObject(), x, y));
            }
        }
        return found;
    }

    /** A copy of the ad with its great-circle distance in metres from longitude x, latitude y. */
    private static JsonObject withDistance(JsonObject ad, double x, double y) {
        double lat1 = Math.toRadians(y);
        double lat2 = Math.toRadians(ad.get("y").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(ad.get("x").getAsDouble() - x);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        JsonObject copy = ad.deepCopy();
        copy.addProperty("distance", Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
        return copy;
    }
}
