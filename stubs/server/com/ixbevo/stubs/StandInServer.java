// Stand-in for the app's servers, which cannot be had here: serves the files under stubs/www over
// HTTP and HTTPS (GET and HEAD, Last-Modified from each file's time) for the config, version check,
// feeds, images, marquee and market pages, and answers FQL's link_stat query over HTTPS from
// stubs/data/fql.json. The app's host names reach it through stubs/hosts (-Djdk.net.hosts.file);
// the JVM trusts its certificate (stubs/standin.p12) through -Djavax.net.ssl.trustStore.
package com.ixbevo.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final Pattern FQL_URL = Pattern.compile("where url=\"([^\"]*)\"");
    private static boolean started;

    /** The folder of the stand-in's files: stubs/ of this checkout. */
    public static final File ROOT = new File(System.getProperty("stubs.dir", "stubs"));

    /** The folders served over HTTP, searched in order: stubs/www, then any a caller adds. */
    public static final List<File> ROOTS = new CopyOnWriteArrayList<File>(Collections.singletonList(new File(ROOT, "www")));

    public static synchronized void start() throws Exception {
        if (started) return;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.http.port", 80)), 0);
        http.createContext("/", StandInServer::serveFile);
        http.start();

        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(ROOT, "standin.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.https.port", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/method/fql.query", StandInServer::answerFql);
        https.createContext("/", StandInServer::serveFile);
        https.start();
        started = true;
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        File file = null;
        boolean found = false;
        for (File root : ROOTS) {
            file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            found = file.isFile() && file.getPath().startsWith(root.getCanonicalPath());
            if (found) break;
        }
        String name = file.getName();
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".js") ? "application/javascript"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        if (found) {
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(file.lastModified())));
        }
        byte[] body = found ? Files.readAllBytes(file.toPath()) : ("Not found: " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
        send(exchange, found ? 200 : 404, found ? type : "text/plain", body);
    }

    /** FQL's link_stat: the counts of the URL in the query, from stubs/data/fql.json (zero when it has none). */
    private static void answerFql(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Matcher m = FQL_URL.matcher(URLDecoder.decode(query == null ? "" : query, "UTF-8"));
        JsonObject stats;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(ROOT, "data/fql.json")), StandardCharsets.UTF_8)) {
            stats = new Gson().fromJson(in, JsonObject.class);
        }
        // As the service does, an address nobody shared gets one row of zero counts.
        String zero = "{\"like_count\":0,\"share_count\":0,\"comment_count\":0}";
        String answer = m.find() ? "[" + (stats.has(m.group(1)) ? stats.get(m.group(1)).toString() : zero) + "]" : "[]";
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on 127.0.0.1:80 and :443");
    }
}
