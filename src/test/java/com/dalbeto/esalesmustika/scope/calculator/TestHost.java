package com.dalbeto.esalesmustika.scope.calculator;

import android.app.Activity;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

/** What the calculator tests need from their host: the stand-in's kept emails, a fresh FileProvider. */
final class TestHost {

    private TestHost() {
    }

    /** The emails the backend stand-in kept for a recipient (its StandInSentEmails call). */
    static JSONArray sentEmailsTo(String recipient) throws Exception {
        URL url = new URL("http://" + System.getProperty("backend.address") + "/api/StandInSentEmails?EmailTujuan="
                + URLEncoder.encode(recipient, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONArray(all.next());
        }
    }

    /**
     * FileProvider keeps the storage roots it first saw in a static cache, while each Robolectric
     * test has its own storage folder: forget them, as a fresh app process has none.
     */
    static void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * A server in trouble on the stand-in's port, in its place: the call named answers 200 with the
     * JSON given, any other call 404. Closing it brings the stand-in back.
     */
    static AutoCloseable serverAnswering(String call, String json) throws Exception {
        Backend.stop();
        String[] address = System.getProperty("backend.address").split(":");
        HttpServer server = HttpServer.create(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 0);
        server.createContext("/api/" + call, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return () -> {
            server.stop(0);
            Backend.start();
        };
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
