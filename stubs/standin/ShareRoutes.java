// Stand-in for the share server's routes (see StandInServer), all under /share/, answered from the data files share-*:
//   GET /share/update/get_scene_config?pkg=..  the scene config, share-scenes.json (400 without pkg)
//   GET /share/<path>/<scene_id>               the popup page share-popup.html (%SCENE% = the scene), 404 for a
//                                              scene that has no popup ids in share-scenes.json
//   GET /share/res/info                        the resource info share-resinfo.json, %MD5% and %URL% filled in
//                                              with the archive's md5 and address
//   GET /share/res/resfile.zip                 the resource archive: each data file share-res-NAME as entry NAME
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ShareRoutes {
    private ShareRoutes() {
    }

    static void register(HttpServer server) {
        server.createContext("/share/", ShareRoutes::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (path.equals("/share/update/get_scene_config")) {
            if (query == null || !("&" + query).matches(".*&pkg=[^&]+.*")) {
                StandInServer.send(ex, 400, "text/plain", new byte[0]);
                return;
            }
            StandInServer.sendJson(ex, StandInServer.read("share-scenes.json"));
        } else if (path.equals("/share/res/info")) {
            StandInServer.sendJson(ex, StandInServer.read("share-resinfo.json").replace("%MD5%", md5(archive()))
                    .replace("%URL%", StandInServer.baseUrl() + "/share/res/resfile.zip"));
        } else if (path.equals("/share/res/resfile.zip")) {
            StandInServer.send(ex, 200, "application/zip", archive());
        } else {
            String scene = path.substring(path.lastIndexOf('/') + 1);
            if (!hasPopup(scene)) {
                StandInServer.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            byte[] page = StandInServer.read("share-popup.html").replace("%SCENE%", scene).getBytes(StandardCharsets.UTF_8);
            StandInServer.send(ex, 200, "text/html; charset=utf-8", page);
        }
    }

    private static boolean hasPopup(String scene) throws IOException {
        JsonObject config = JsonParser.parseString(StandInServer.read("share-scenes.json")).getAsJsonObject();
        for (JsonElement e : config.getAsJsonArray("data")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("scene_id").getAsString().equals(scene) && o.getAsJsonArray("popup_id").size() > 0) {
                return true;
            }
        }
        return false;
    }

    /** The same bytes for the same files: entries in name order with a fixed time. */
    private static byte[] archive() throws IOException {
        File[] files = StandInServer.dataPath().toFile().listFiles((dir, name) -> name.startsWith("share-res-"));
        Arrays.sort(files);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File f : files) {
                ZipEntry entry = new ZipEntry(f.getName().substring("share-res-".length()));
                entry.setTime(315532800000L);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
