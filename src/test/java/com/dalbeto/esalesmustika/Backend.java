package com.dalbeto.esalesmustika;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Runs the backend stand-in (stubs/backend.py) on 127.0.0.1 for the tests, and points the app's
 * "backend.address" setting at it. restart() brings back the seeded data.
 */
public final class Backend {

    private static int port;
    private static Process process;

    private Backend() {
    }

    public static synchronized void start() throws IOException {
        if (process != null && process.isAlive()) {
            // tests in another Robolectric sandbox (e.g. another graphics mode) run their own Backend
            System.setProperty("backend.address", "127.0.0.1:" + port);
            return;
        }
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Runtime.getRuntime().addShutdownHook(new Thread(Backend::stop));
        }
        System.setProperty("backend.address", "127.0.0.1:" + port);
        process = new ProcessBuilder("python3", "stubs/backend.py", "--port", String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            throw new IOException("backend stand-in did not start: " + line);
        }
    }

    public static synchronized void restart() throws IOException {
        stop();
        start();
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    /**
     * A plain server in the stand-in's place on its port, for a reply the stand-in never gives:
     * the path given is answered by the handler, any other path 404. Closing it brings the
     * stand-in back.
     */
    public static AutoCloseable replacedBy(String path, HttpHandler handler) throws IOException {
        stop();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(path, handler);
        server.start();
        return () -> {
            server.stop(0);
            start();
        };
    }

    public static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
