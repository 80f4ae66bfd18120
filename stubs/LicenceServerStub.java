// Stand-in for the licence server that EasyAuthStartAuth asks at obdevik.easy.authUrl.
// It always refuses: every request gets {"status":{"code":403,"message":"..."}}.
// Run: java stubs/LicenceServerStub.java [port]   (port 8090 unless given)

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServerStub {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"status\":{\"code\":403,\"message\":\"授权服务替身，拒绝授权\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Licence server stand-in on port " + port + ", refusing every key");
    }
}
