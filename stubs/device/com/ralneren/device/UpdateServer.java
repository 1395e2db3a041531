// Stand-in for the virus database update server: a JDK HTTP server on 127.0.0.1 that answers
// every "<page>.pl" request with a main file naming the given database file (the version from
// its header line, and its address) and serves that file at "/android.vdb".
package com.ralneren.device;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telnolin.android.internal.utils.updating.MainFileUrl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class UpdateServer {

    private UpdateServer() {
    }

    /**
     * Starts the server on an ephemeral port and returns its base URL, the form the update
     * address setting holds ("http://127.0.0.1:PORT/cgi-bin/").
     */
    public static String start(final File databaseFile) {
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                final String path = exchange.getRequestURI().getPath();
                byte[] body = null;
                if (path.endsWith(".pl")) {
                    body = ("version " + readVersion(databaseFile) + "\nfile " + root + "android.vdb\n")
                            .getBytes("UTF-8");
                } else if (path.equals("/android.vdb")) {
                    body = Files.readAllBytes(databaseFile.toPath());
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        return root + "cgi-bin/";
    }

    /**
     * Points the app's update address setting at the given base URL.
     */
    public static void pointAppAt(Context context, String baseUrl) {
        MainFileUrl.updateAddress.setValue(context, baseUrl);
    }

    /**
     * The version in the database's header line "IKDB <version> <date> <time>".
     */
    private static String readVersion(File databaseFile) throws IOException {
        final BufferedReader reader = new BufferedReader(new FileReader(databaseFile));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    return line.split("\\s+")[1];
                }
            }
            return "-1";
        } finally {
            reader.close();
        }
    }
}
