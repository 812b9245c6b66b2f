/*
 * Stand-in for the push server's REST API (not the real service): in memory, plain http, serving
 * the routes of the client's own route table (api.ContractFactory) under /api/ and no others.
 * It makes installation ids; an unknown installation id is answered with 404; the verification
 * codes it makes are written to its log. Part of the servers stand-in program (StandInServers).
 */
package servers;

import api.ContractFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushApi {
    /** Installations by id: the values last saved, with "id", and "tags"/"userInfo" once set. */
    public final Map<String, JsonObject> installations = new ConcurrentHashMap<>();
    /** Each event received through the events route, in order. */
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    /** The verification code last made for each user id (phone). */
    public final Map<String, String> verificationCodes = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();

    private PushApi(HttpServer http) {
        this.http = http;
    }

    public static PushApi start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        PushApi api = new PushApi(http);
        http.createContext("/api/", exchange -> {
            try {
                api.handle(exchange);
            } catch (RuntimeException e) {
                StandInServers.respond(exchange, 400, error(String.valueOf(e)));
            }
        });
        http.start();
        return api;
    }

    /** A copy of the installation with the id, or null when there is none. */
    public synchronized JsonObject installation(String id) {
        JsonObject installation = id == null ? null : installations.get(id);
        return installation == null ? null : installation.deepCopy();
    }

    public void stop() {
        http.stop(0);
    }

    /** Finds the route of the request in the route table and answers it. */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api".length()).replaceAll("/+$", "");
        for (Map.Entry<String, String> route : ContractFactory.routes().entrySet()) {
            String[] verbPath = route.getValue().split(" ", 2);
            Matcher match = Pattern.compile(verbPath[1].replaceAll(":[^/]+", "([^/]+)")).matcher(path);
            if (verbPath[0].equals(exchange.getRequestMethod()) && match.matches()) {
                JsonObject body;
                try (InputStream in = exchange.getRequestBody()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                }
                String id = match.groupCount() > 0 ? match.group(1) : null;
                StandInServers.log("push api: " + route.getValue() + (id == null ? "" : " id=" + id));
                synchronized (this) {
                    answer(exchange, route.getKey(), id, body);
                }
                return;
            }
        }
        StandInServers.respond(exchange, 404, error("no route " + exchange.getRequestMethod() + " " + path));
    }

    private void answer(HttpExchange exchange, String route, String id, JsonObject body) throws IOException {
        if (route.equals("installation.create")) {
            id = UUID.randomUUID().toString().replace("-", "");
            body.addProperty("id", id);
            installations.put(id, body);
            StandInServers.respond(exchange, 200, body.toString());
            return;
        }
        if (route.startsWith("verification.")) {
            verification(exchange, route, body);
            return;
        }
        if (route.equals("installation.events")) {
            id = body.has("installationId") && !body.get("installationId").isJsonNull()
                    ? body.get("installationId").getAsString() : null;
        }
        JsonObject installation = id == null ? null : installations.get(id);
        if (installation == null) {
            StandInServers.respond(exchange, 404, error("unknown installation " + id));
            return;
        }
        switch (route) {
            case "installation.save":
                for (Map.Entry<String, JsonElement> value : body.entrySet()) {
                    installation.add(value.getKey(), value.getValue());
                }
                installation.addProperty("id", id);
                break;
            case "installation.remove":
                installations.remove(id);
                break;
            case "installation.userInfo":
                installation.add("userInfo", body.get("userInfo"));
                break;
            case "installation.incrementAttribute":
                JsonObject userInfo = installation.has("userInfo") && installation.get("userInfo").isJsonObject()
                        ? installation.getAsJsonObject("userInfo") : new JsonObject();
                for (JsonElement increment : body.getAsJsonArray("attributes")) {
                    String name = increment.getAsJsonObject().get("attribute").getAsString();
                    double old = userInfo.has(name) ? userInfo.get(name).getAsDouble() : 0;
                    userInfo.addProperty(name, old + increment.getAsJsonObject().get("value").getAsDouble());
                }
                installation.add("userInfo", userInfo);
                break;
            case "installation.addTags":
            case "installation.removeTags":
                JsonArray tags = installation.has("tags") && installation.get("tags").isJsonArray()
                        ? installation.getAsJsonArray("tags") : new JsonArray();
                for (JsonElement tag : body.getAsJsonArray("tags")) {
                    tags.remove(tag);
                    if (route.equals("installation.addTags")) {
                        tags.add(tag);
                    }
                }
                installation.add("tags", tags);
                break;
            case "installation.deferredDeepLink":
                JsonObject link = new JsonObject();
                link.add("deepLink", installation.get("deepLink"));
                StandInServers.respond(exchange, 200, link.toString());
                return;
            case "installation.events":
                JsonArray received = body.getAsJsonArray("eventData");
                for (JsonElement event : received) {
                    events.add(event.getAsJsonObject());
                }
                JsonObject count = new JsonObject();
                count.addProperty("count", received.size());
                StandInServers.respond(exchange, 200, count.toString());
                return;
            default:
                StandInServers.respond(exchange, 501, error("route not served " + route));
                return;
        }
        StandInServers.respond(exchange, 200, installation.toString());
    }

    /** requestCode makes a code for the user and logs it; verifyCode answers whether it matches. */
    private void verification(HttpExchange exchange, String route, JsonObject body) throws IOException {
        String user = body.get("userId").getAsString();
        JsonObject result = new JsonObject();
        if (route.equals("verification.requestCode")) {
            String code = String.format("%06d", random.nextInt(1000000));
            verificationCodes.put(user, code);
            String media = body.has("media") && !body.get("media").isJsonNull() ? body.get("media").getAsString() : "sms";
            StandInServers.log("verification code for " + user + " by " + media + ": " + code);
            result.addProperty("sent", true);
        } else {
            String code = body.has("code") && !body.get("code").isJsonNull() ? body.get("code").getAsString() : null;
            boolean verified = code != null && code.equals(verificationCodes.get(user));
            if (verified) {
                verificationCodes.remove(user);
            }
            result.addProperty("verified", verified);
        }
        StandInServers.respond(exchange, 200, result.toString());
    }

    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error.toString();
    }
}
