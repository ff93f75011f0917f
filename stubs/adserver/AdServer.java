// Stand-in for the SDK's ad server (not rebuilt): HTTP on 127.0.0.1 that answers each POST from an
// inventory JSON file and prints every request as "path body".
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {
    /** Every request received, as "path body", oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final JSONObject inventory;
    private final HttpServer server;

    private AdServer(JSONObject inventory, int port) throws IOException {
        this.inventory = inventory;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdServer start(String inventoryPath, int port) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get(inventoryPath)), StandardCharsets.UTF_8);
        return new AdServer(new JSONObject(text), port);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        String text = body.toString("UTF-8");
        String request = path + " " + text;
        System.out.println("AdServer <- " + request);
        byte[] answer;
        try {
            answer = answer(path, new JSONObject(text)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            answer = ("{\"error\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        requests.add(request);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject body) throws JSONException {
        JSONObject answer = new JSONObject();
        JSONObject points = inventory.optJSONObject("points");
        String userId = body.optString("userId");
        switch (path) {
            case "ad":
                JSONObject ads = inventory.optJSONObject("ads");
                return answer.put("items", orEmpty(ads == null ? null : ads.optJSONArray(body.optString("placement"))));
            case "ending":
                return answer.put("items", orEmpty(inventory.optJSONArray("ending")));
            case "conversion":
                JSONObject conversions = inventory.optJSONObject("conversions");
                return answer.putOpt("placement", conversions == null ? null : conversions.opt(body.optString("type")));
            case "offerwall":
                return answer.put("offers", orEmpty(inventory.optJSONArray("offers")));
            case "point/use":
                int amount = body.optInt("amount");
                if (points == null || points.optInt(userId) < amount) {
                    return answer.put("error", "not enough points");
                }
                points.put(userId, points.optInt(userId) - amount);
                // fall through: answers the new balance
            case "point":
                return answer.put("point", points == null ? 0 : points.optInt(userId)).put("campaign", inventory.optString("campaign"));
            default:
                return answer;
        }
    }

    private static JSONArray orEmpty(JSONArray array) {
        return array == null ? new JSONArray() : array;
    }
}
