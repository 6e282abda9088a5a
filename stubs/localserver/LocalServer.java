// Stand-in for the maker's servers (news files, watch face lists, features, screenshots, promo
// images) and the weather providers' servers (OpenWeather, WeatherUnlocked). A run's JVM reaches it
// through -Djdk.net.hosts.file=stubs/hosts (those names to the loopback address) and, for https,
// -Djavax.net.ssl.trustStore=<the build's self-signed key>, whose path -Dlocalserver.keystore gives.
// Files come from stubs/server-data/<Host header>/<path>; weather answers are built from the row
// of stubs/server-data/weather.csv nearest to the request's coordinates.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts, once per JVM, an HTTP listener on loopback port 80 and an HTTPS one on 443, and both
 * pass every request to answer. A bind failure is taken to mean the ports are already being
 * served. answer builds a weather reply from the weather.csv row with the smallest squared
 * latitude/longitude distance, or serves the file for the host and path. Anything else gets a 404
 * with no body.
 */
public class LocalServer {
    private static final File DATA = new File("stubs/server-data");
    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange);
                }
            };
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            http.createContext("/", handler);
            http.start();

            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("localserver.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.start();
            started = true;
        } catch (java.net.BindException e) {
            // Already served by an earlier start in this JVM (another Robolectric sandbox) or another run.
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("LocalServer could not start", e);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json";
        if (host.equals("api.openweathermap.org") || host.equals("api.weatherunlocked.com")) {
            // OpenWeather: ?lat=<lat>&lon=<lon>&...; WeatherUnlocked: /api/current/<lat>,<lon>
            String query = exchange.getRequestURI().getQuery();
            String lat = "", lon = "";
            if (host.equals("api.openweathermap.org") && query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith("lat=")) lat = pair.substring(4);
                    if (pair.startsWith("lon=")) lon = pair.substring(4);
                }
            } else if (path.startsWith("/api/current/") && path.contains(",")) {
                lat = path.substring(13, path.indexOf(','));
                lon = path.substring(path.indexOf(',') + 1);
            }
            String[] row = nearestWeather(lat, lon);
            if (row != null && host.equals("api.openweathermap.org")) {
                // Real OpenWeather replies carry many more fields and the city's name, and give
                // temp in kelvin unless a units parameter asks otherwise. Here the csv's
                // Fahrenheit value is sent whatever the query says, and the name is empty.
                body = ("{\"weather\":[{\"id\":" + row[2] + "}],\"main\":{\"temp\":" + row[4] + "},\"name\":\"\"}")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (row != null) {
                body = ("{\"wx_code\":" + row[3] + ",\"temp_f\":" + row[4] + "}").getBytes(StandardCharsets.UTF_8);
            }
        } else {
            File file = new File(new File(DATA, host), path);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                type = path.endsWith(".png") ? "image/png" : "text/plain";
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    // Row of weather.csv (lat,lon,openweather_id,weatherunlocked_code,temp_f) nearest to lat/lon;
    // null when the coordinates are not numbers.
    private static String[] nearestWeather(String lat, String lon) throws IOException {
        double la, lo;
        try {
            la = Double.parseDouble(lat);
            lo = Double.parseDouble(lon);
        } catch (NumberFormatException e) {
            return null;
        }
        List<String> lines = Files.readAllLines(new File(DATA, "weather.csv").toPath(), StandardCharsets.UTF_8);
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String line : lines.subList(1, lines.size())) {
            String[] row = line.split(",");
            double d = Math.pow(Double.parseDouble(row[0]) - la, 2) + Math.pow(Double.parseDouble(row[1]) - lo, 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = row;
            }
        }
        return best;
    }
}
