/*
 * Stand-in for the app's servers (not the real services): one small in-memory HTTP program.
 * Over https it serves the crash store (/crash/store), recording each report it gets.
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
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServers {
    /** Raw query of each crash report received, in order. */
    public final List<String> crashReports = new CopyOnWriteArrayList<>();
    /** Status the crash store answers; the real store answers 200. */
    public volatile int crashStatus = 200;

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
        https.start();
        return servers;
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

    /** Arguments: keystore path [password]; listens on 443. */
    public static void main(String[] args) throws Exception {
        start(443, args[0], args.length > 1 ? args[1] : "changeit");
        log("listening: https 443");
    }
}
