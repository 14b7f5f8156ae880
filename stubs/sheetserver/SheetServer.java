/*
 * Stand-in for the apps sheet server (a spreadsheet's query endpoint), which can't be reached
 * here. It answers the query URL with the rows of a tab-separated sheet file, in the form that
 * endpoint answers: google.visualization.Query.setResponse({..., "table": {"rows": [{"c":
 * [{"v": ...}, ...]}]}}), one cell for each field of a line. The image column holds a file name
 * beside the sheet file: the server gives its own URL for it and serves that image. It listens on
 * 127.0.0.1, on a free port.
 */
package sheetserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class SheetServer {

    private static final int IMAGE_COLUMN = 5;

    private final HttpServer server;

    public SheetServer(final File sheet) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tq", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The query string is ignored, so every request gets every data row, unlike the
                // real endpoint, which applies the query it is sent.
                send(exchange, response(sheet).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = new File(exchange.getRequestURI().getPath()).getName();
                send(exchange, Files.readAllBytes(new File(sheet.getParentFile(), name).toPath()));
            }
        });
        server.start();
    }

    /** The sheet's query URL. */
    public String url() {
        return base() + "/tq?key=local";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private String response(File sheet) throws IOException {
        List<String> lines = Files.readAllLines(sheet.toPath(), StandardCharsets.UTF_8);
        StringBuilder rows = new StringBuilder();
        // the first line names the columns
        for (String line : lines.subList(1, lines.size())) {
            String[] fields = line.split("\t");
            rows.append(rows.length() == 0 ? "{\"c\":[" : ",{\"c\":[");
            for (int i = 0; i < fields.length; i++) {
                String value = (i == IMAGE_COLUMN) ? base() + "/images/" + fields[i] : fields[i];
                rows.append(i == 0 ? "" : ",").append("{\"v\":").append(JSONObject.quote(value)).append("}");
            }
            rows.append("]}");
        }
        return "/*O_o*/\ngoogle.visualization.Query.setResponse({\"version\":\"0.6\",\"status\":\"ok\","
                + "\"table\":{\"rows\":[" + rows + "]}});";
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
