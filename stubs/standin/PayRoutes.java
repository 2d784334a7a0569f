// Stand-in for the pay server's routes (see StandInServer).
package standin;

import com.sun.net.httpserver.HttpServer;

final class PayRoutes {
    private PayRoutes() {
    }

    static void register(HttpServer server) {
    }
}
