/*
 * Serves HTTP on the loopback address at a port the system picks, and answers each request path
 * with the status and text set through answer. The handler writes the last request's query,
 * headers and body into fields that tests read after a plugin call returns.
 */
package com.weltavel.pluginbusiness;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A local HTTP server for page-given URLs: answers each path as set, 404 else; keeps the last request. */
class LocalServer {
    private final HttpServer server;
    /**
     * Keys are exact paths; the map is read on the server's handler thread and filled from the
     * test thread.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    /**
     * Each request overwrites these, so they only ever hold the latest request.
     */
    volatile String query, body;
    volatile Headers headers;

    LocalServer() throws IOException {
        // Port 0 asks the system for a free port, and url reads back the one it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().getQuery();
            headers = exchange.getRequestHeaders();
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only the path is matched, so a query string never changes which answer is sent.
            Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[] {404, "no such page"});
            byte[] out = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which differs from the character count for
            // non-ASCII text.
            exchange.sendResponseHeaders((Integer) answer[0], out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    LocalServer answer(String path, int status, String text) {
        answers.put(path, new Object[] {status, text});
        return this;
    }

    String url(String path) {
        // With an empty path this gives the base address that tests put in place of URL.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }
}
