/*
 * Stand-in for the app's server, which can't be had here: it answers the three requests that the
 * app posts (validateVerificationCode, TermsAndConditions, GetSettings) on this machine, at the
 * port of the app's server_url, from the data files in its folder. From the project's folder:
 *   java stubs/server/com/monitor/stubs/StubServer.java CODE...
 * starts it with the verification codes that it takes.
 */
package com.monitor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final int PORT = 8086;
    public static final Path DATA = Paths.get("stubs", "server");

    public static void main(String[] args) throws IOException {
        start(DATA, args);
        System.out.println("Listening on 127.0.0.1:" + PORT + " with codes " + Arrays.toString(args));
    }

    /** Serves the requests from dir's terms.txt and settings.json, taking the given codes. */
    public static HttpServer start(Path dir, String... codes) throws IOException {
        List<String> known = Arrays.asList(codes);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String name = field(request, "Name");
            if ("validateVerificationCode".equals(name)) {
                reply(exchange, 200, "{\"result\": " + known.contains(field(request, "verificationCode")) + "}");
            } else if ("TermsAndConditions".equals(name)) {
                reply(exchange, 200, "{\"text\": \"" + escape(Files.readString(dir.resolve("terms.txt"))) + "\"}");
            } else if ("GetSettings".equals(name)) {
                reply(exchange, 200, Files.readString(dir.resolve("settings.json")));
            } else {
                reply(exchange, 400, "Unknown request: " + name);
            }
        });
        server.start();
        return server;
    }

    /** A string field of the request's JSON object, unescaped, or null. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
