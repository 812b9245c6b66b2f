/*
 * Stand-in for the app's servers (not the real services): one small in-memory HTTP program.
 * Over https it serves the crash store (/crash/store), recording each report it gets, the
 * download-link API (/api/v4/dl) and the movie files it links to (/files/, with HEAD and Range).
 * Over plain http (port 80) it serves the push REST API (PushApi).
 * Start: see README.md. Its https host names are mapped to this machine by the JVM's hosts file.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServers {
    /** Raw query of each crash report received, in order. */
    public final List<String> crashReports = new CopyOnWriteArrayList<>();
    /** Status the crash store answers; the real store answers 200. */
    public volatile int crashStatus = 200;
    /** Movie files by "<nid>/<quality>p", served at /files/<nid>/<quality>p. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final HttpsServer https;

    private StandInServers(HttpsServer https) {
        this.https = https;
    }

    public static StandInServers start(int httpsPort, String keystore, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        StandInServers servers = new StandInServers(https);
        https.createContext("/crash/store", exchange -> {
            servers.crashReports.add(exchange.getRequestURI().getRawQuery());
            log("crash report: " + exchange.getRequestURI().getRawQuery());
            respond(exchange, servers.crashStatus, "{}");
        });
        https.createContext("/api/v4/dl", exchange -> servers.links(exchange));
        https.createContext("/files/", exchange -> servers.file(exchange));
        https.start();
        return servers;
    }

    /**
     * Links to the files of movie nid, one per quality ("720p"), on the host asked; the statusLink's
     * expireTime is the exp asked for. Each address carries the epoch second it expires, exp
     * seconds from when it is asked (?exp=). A movie with no files answers 404.
     */
    private void links(HttpExchange exchange) throws IOException {
        String nid = null;
        String exp = "0";
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals("nid") && parts.length == 2) {
                nid = parts[1];
            } else if (parts[0].equals("exp") && parts.length == 2) {
                exp = parts[1];
            }
        }
        log("links asked: " + exchange.getRequestURI().getQuery());
        long expires = System.currentTimeMillis() / 1000 + Long.parseLong(exp);
        StringBuilder links = new StringBuilder();
        for (String name : files.keySet()) {
            if (name.startsWith(nid + "/")) {
                links.append(links.length() == 0 ? "" : ",").append("{\"type\":\"").append(name.substring(nid.length() + 1))
                        .append("\",\"address\":\"https://").append(exchange.getRequestHeaders().getFirst("Host"))
                        .append("/files/").append(name).append("?exp=").append(expires).append("\"}");
            }
        }
        if (links.length() == 0) {
            respond(exchange, 404, "{}");
        } else {
            respond(exchange, 200, "{\"links\":[" + links + "],\"statusLink\":{\"expireTime\":" + Long.parseLong(exp) + "}}");
        }
    }

    /** A file, whole or from the byte a Range header asks for (206); HEAD answers its length. */
    private void file(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (file == null) {
            respond(exchange, 404, "");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        }
        int status = from > 0 ? 206 : 200;
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length - from));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, file.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file, from, file.length - from);
        }
    }

    public void stop() {
        https.stop(0);
    }

    static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void log(String line) {
        System.out.println("[stand-in servers] " + line);
    }

    /**
     * Arguments: keystore path [password [movie folder]]; listens on 443 (https) and 80 (push REST
     * API). The folder's files, as &lt;nid&gt;/&lt;quality&gt;p, are the movie files it serves.
     */
    public static void main(String[] args) throws Exception {
        StandInServers servers = start(443, args[0], args.length > 1 ? args[1] : "changeit");
        if (args.length > 2) {
            Path folder = Paths.get(args[2]);
            try (Stream<Path> paths = Files.walk(folder)) {
                for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                    servers.files.put(folder.relativize(path).toString(), Files.readAllBytes(path));
                }
            }
        }
        PushApi.start(80);
        log("listening: https 443, http 80");
    }
}
