// Stand-in for the game's HTTP hosts, written for this project (../shared/servers.md §3): serverTime.html
// (time.gamestudio.example, server.example, game-server.example), studio.example's version/, info/ and
// wallet (php/YoWalletAccessPoint.php, both the YoWebClient command and the PostDataThread form), and
// 203.0.113.10's playerInfo/ and playerSave/ folders. One port on 127.0.0.1; routed by path only, so every
// host the client names lands here through -Dyo.server. Answers come from ServerStandIn's state folder.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class HttpStandIn {
    /** How far serverTime.html runs ahead of the real clock, in ms; only a test sets it (a new server day). */
    static volatile long clockShift;

    /** The promo list: index 0 is a header, 1 the main promo; the client loads 7 icons from index 1 on. */
    static final String INFO_LIST = "info!standIn1!standIn2!standIn3!standIn4!standIn5!standIn6!standIn7";
    static byte[] png;

    /** Test only: serverTime.html answers the real clock plus the given ms. */
    public static void setClockShift(long millis) { clockShift = millis; }

    static HttpServer start(int port) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB); // a plain grey placeholder, made here
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, 0x808080);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        png = b.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress(ServerStandIn.address(), port), 0);
        server.createContext("/", HttpStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in http"); t.setDaemon(true); return t; }));
        server.start();
        return server;
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            String p = x.getRequestURI().getPath();
            int i;
            if (p.endsWith("/serverTime.html")) {
                reply(x, 200, "@" + new SimpleDateFormat("yyyy-MM-dd HH;mm;ss").format(new Date(System.currentTimeMillis() + clockShift))); // the real clock (a test may shift it), client's format
            } else if (p.startsWith("/version/") && p.endsWith(".html")) {
                reply(x, 200, "" + ServerStandIn.getMinVersion(p.substring(9, p.length() - 5)));
            } else if ((i = p.indexOf("/playerInfo/")) >= 0 && p.endsWith(".html")) {
                reply(x, ServerStandIn.getCharJson(p.substring(i + 12, p.length() - 5)));
            } else if ((i = p.indexOf("/playerSave/")) >= 0 && p.endsWith(".html") && p.lastIndexOf('/') > i + 12) {
                String rest = p.substring(i + 12, p.length() - 5);
                int slash = rest.lastIndexOf('/');
                reply(x, ServerStandIn.getSave(rest.substring(0, slash), rest.substring(slash + 1)));
            } else if (p.equals("/info/infoFull.html")) {
                reply(x, 200, INFO_LIST);
            } else if (p.startsWith("/info/") && p.endsWith(".png")) {
                x.getResponseHeaders().set("Content-Type", "image/png");
                x.sendResponseHeaders(200, png.length);
                x.getResponseBody().write(png);
            } else if (p.equals("/php/YoWalletAccessPoint.php")) {
                Map<String, String> q = form(x.getRequestURI().getRawQuery());
                q.putAll(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                if (q.containsKey("cmd")) // YoWebClient: "o:GY!a:<acct>" or "o:RY!a:<acct>!c:<n>!s:<extra>"
                    for (String kv : q.remove("cmd").split("!")) { int c = kv.indexOf(':'); if (c > 0) q.put(kv.substring(0, c), kv.substring(c + 1)); }
                reply(x, 200, ServerStandIn.wallet(q.get("o"), q.get("a"), q.get("c")));
            } else {
                reply(x, 404, "not found");
            }
        } catch (RuntimeException e) {
            reply(x, 500, "" + e);
        } finally {
            x.close();
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) m.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A stored body, or 404 when nothing (or nothing but an empty upload) was stored: never an empty 200. */
    static void reply(HttpExchange x, String body) throws IOException { if (body == null || body.isEmpty()) reply(x, 404, "not found"); else reply(x, 200, body); }

    static void reply(HttpExchange x, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
    }
}
