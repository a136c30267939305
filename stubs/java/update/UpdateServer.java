/*
 * Stand-in for the dictionary update server the code names (r6.mo.baidu.com), not the real one:
 * a small HTTP server on 127.0.0.1, reached as the JVM's HTTP proxy (http.proxyHost and
 * http.proxyPort), so the code's addresses stay as written. It serves the cell files of a folder
 * (stubs/update): dy.bcd the dictionary (checked at /sw/cy.php, downloaded from /sw/dy.php),
 * df.bcd the popular words (/sw/cf2.php, /sw/df.php). A cell file starts with the line
 * "cell<TAB>guid<TAB>version<TAB>name". A check answers "true" when the cell's version is newer
 * than the "ver" the client sends, else "false:No available update"; a download sends the file.
 */
package update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class UpdateServer {
    private static HttpServer sServer;
    private static volatile File sDir;

    private UpdateServer() {
    }

    /** Serves the cell files of dir from now on (the server started if it is not running); returns its port. */
    public static synchronized int start(File dir) throws IOException {
        sDir = dir;
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/sw/", UpdateServer::answer);
            sServer.start();
        }
        return sServer.getAddress().getPort();
    }

    /** The server goes away: its port refuses connections. */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
        File cell = new File(sDir, page.equals("cy.php") || page.equals("dy.php") ? "dy.bcd" : "df.bcd");
        byte[] body = null;
        if (page.equals("cy.php") || page.equals("cf2.php")) {
            boolean newer = cell.isFile() && version(cell) > param(exchange.getRequestURI().getRawQuery(), "ver");
            body = (newer ? "true" : "false:No available update").getBytes(StandardCharsets.UTF_8);
        } else if ((page.equals("dy.php") || page.equals("df.php")) && cell.isFile()) {
            body = Files.readAllBytes(cell.toPath());
        }
        exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The version in the cell file's first line. */
    private static int version(File cell) throws IOException {
        String[] head = Files.readAllLines(cell.toPath(), StandardCharsets.UTF_8).get(0).split("\t");
        return Integer.parseInt(head[2].trim());
    }

    private static int param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return Integer.parseInt(pair.substring(name.length() + 1));
            }
        }
        return 0;
    }
}
