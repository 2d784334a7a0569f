// Stand-in for the share server's routes (see StandInServer).
package standin;

import com.sun.net.httpserver.HttpServer;

final class ShareRoutes {
    private ShareRoutes() {
    }

    static void register(HttpServer server) {
    }
}
