// Stand-in for the dictionary server, which can't be reached from here: an HTTP server on loopback
// that answers GET /entri/<term> from the small word list below, with a page in the shape that
// MainActivity reads (an "<hr />" line before the entries, then one "<hr />" line per entry).
// Run it by itself: java stubs/DictionaryServer.java PORT
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class DictionaryServer {

    private static final String PATH = "/entri/";

    /**
     * Only these six rows are known, and any other term gets the not-found line, unlike the real
     * dictionary server, which holds far more entries.
     */
    private static final String[][] WORDS = {
            {"air", "cairan jernih tidak berwarna, tidak berasa, dan tidak berbau"},
            {"bisa", "zat racun yang dapat menyebabkan luka"},
            {"bisa", "mampu; dapat"},
            {"buku", "lembar kertas yang berjilid, berisi tulisan atau kosong"},
            {"kata dasar", "kata yang menjadi dasar bentukan kata yang lebih besar"},
            {"rumah", "bangunan untuk tempat tinggal"},
    };

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            String term = exchange.getRequestURI().getPath().substring(PATH.length());
            StringBuilder page = new StringBuilder("<html><body>\n<h1>Kamus</h1><hr />\n");
            boolean found = false;
            for (String[] word : WORDS) {
                if (word[0].equals(term)) {
                    found = true;
                    page.append("<hr /><h2>").append(word[0]).append("</h2><ol><li>").append(word[1])
                            .append("</li></ol>\n");
                }
            }
            if (!found) {
                page.append("<h4>Entri tidak ditemukan.</h4>\n");
            }
            byte[] body = page.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }
}
