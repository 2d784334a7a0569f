// Stand-in for the servers this app talks to (the pay server and the share server), which can't be had here.
// One JDK HTTP server on 127.0.0.1, on the port asked for or a free one; PayRoutes and ShareRoutes answer from the requests and from
// the data files, copied from stubs/standin/data into a fresh folder that tests may change (see data(name)).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class StandInServer {
    private static HttpServer server;
    private static File dataDir;

    private StandInServer() {
    }

    /** Starts the server once, on this port or a free one for 0, and returns its base URL, such as http://127.0.0.1:40123 */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            dataDir = Files.createTempDirectory("standin").toFile();
            File[] files = new File("stubs/standin/data").listFiles();
            if (files != null) {
                for (File f : files) {
                    Files.copy(f.toPath(), new File(dataDir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            PayRoutes.register(server);
            ShareRoutes.register(server);
            server.start();
        }
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A data file of this run; tests may write it to change the answers. */
    public static File data(String name) {
        return new File(dataDir, name);
    }

    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(data(name).toPath()), StandardCharsets.UTF_8);
    }

    public static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static Path dataPath() {
        return dataDir.toPath();
    }
}
