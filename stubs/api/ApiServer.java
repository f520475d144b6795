package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the radio's web API (the devapi host and the contact form's host), which can't be
 * had here. POST /ID.php answers the JSON list in stubs/api/ID.json (404 for an unknown id);
 * POST /contato_radio_salvar.php keeps and prints the posted form and answers 200. It speaks
 * plain HTTP: the app calls its hosts over HTTPS through Java's proxy setting (https.proxyHost,
 * https.proxyPort), and the proxy there, as the tests' ApiRule is, ends the TLS and passes the
 * requests on to it.
 * Run it alone from the project's root with: java stubs/api/ApiServer.java PORT
 */
public final class ApiServer implements HttpHandler {
    /** Where the lists are kept: stubs/api, beside this file. */
    public File data = new File("stubs/api");
    /** Each request as "path form", in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final HttpServer server;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = URLDecoder.decode(new String(readAll(exchange.getRequestBody()), "UTF-8"), "UTF-8");
        requests.add(path + " " + form);
        File list = new File(data, path.replaceFirst("\\.php$", ".json"));
        byte[] answer;
        int status = 200;
        if (path.equals("/contato_radio_salvar.php")) {
            System.out.println("contato: " + form);
            answer = "OK".getBytes("UTF-8");
        } else if (path.endsWith(".php") && list.isFile()) {
            answer = Files.readAllBytes(list.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            status = 404;
            answer = "Not found".getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream body = exchange.getResponseBody();
        body.write(answer);
        body.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(Integer.parseInt(args[0]));
        System.out.println("API stand-in on localhost:" + api.port());
    }
}
