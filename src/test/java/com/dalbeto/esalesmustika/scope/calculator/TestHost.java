package com.dalbeto.esalesmustika.scope.calculator;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbeto.esalesmustika.Backend;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** What the calculator tests need from their host: the stand-in's kept emails, a server in trouble. */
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
     * A server in trouble on the stand-in's port, in its place: the call named answers 200 with the
     * JSON given, any other call 404. Closing it brings the stand-in back.
     */
    static AutoCloseable serverAnswering(String call, String json) throws Exception {
        return Backend.replacedBy("/api/" + call, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Connection", "close");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
