package com.galbeno.chintamani;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Starts the replacement school server of stubs/ once per test JVM, on a free port of 127.0.0.1. */
public final class StubServer {

    private static String base;
    private static long pid;

    private StubServer() {
    }

    public static synchronized String start() {
        if (base != null) {
            hold(false); // a test that stopped while holding it leaves the next one a running server
            return base;
        }
        try {
            int port;
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
                port = socket.getLocalPort();
            }
            Process process = new ProcessBuilder("python3", "stubs/school_server.py", String.valueOf(port))
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            pid = process.pid();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = out.readLine()) != null && !line.startsWith("listening")) {
                System.out.println(line);
            }
            if (line == null) {
                throw new IllegalStateException("the school server did not start");
            }
            Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
            drain.setDaemon(true);
            drain.start();
            base = "http://127.0.0.1:" + port + "/";
            // Points WebServices.UpdateURL at this machine; getAppurl's base_url points the rest here.
            System.setProperty("school.updateurl", base + "app/Android_Webservices/");
            return base;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pauses the server, as a slow network holds its replies, or lets it answer again. */
    public static void hold(boolean held) {
        try {
            new ProcessBuilder("sh", "-c", "kill -" + (held ? "STOP " : "CONT ") + pid).start().waitFor();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many rows the server has stored in a table, through its admin hook. */
    public static int count(String table) {
        try (InputStream in = new URL(start() + "_stub/count?table=" + table).openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Integer.parseInt(body.replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
