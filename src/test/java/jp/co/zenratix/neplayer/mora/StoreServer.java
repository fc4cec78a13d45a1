/*
 * Runs one HTTP server for the whole test JVM, started in the static initializer on a free
 * loopback port. It answers each request from a map of routes that tests fill through on() and
 * soap(). handle() records each request in arrival order before looking up its route, so
 * requests() also shows requests that got 404. SOAP requests are keyed by their path plus the
 * operation in their SOAPAction header, and their route's body is wrapped in an envelope. until()
 * and started() let tests wait on the app's threads and find the services it asked to start.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three stores' servers on 127.0.0.1: Mora under /mora/, Ototoy under /ototoy/, the e-onkyo SOAP
 * service at /eonkyo/service.asmx, and any file paths a test adds. The store request classes read
 * these addresses from system properties set here, before they are first loaded.
 */
final class StoreServer {

    /**
     * Called once per request, so a route can vary its reply by how many times it was asked.
     */
    interface Route {
        Reply answer(Req req) throws IOException;
    }

    static final class Req {
        final String path;
        final String query;
        final String body;
        final Map<String, List<String>> headers;

        Req(HttpExchange exchange, String body) {
            // Drops the leading slash so paths compare with the BASE-relative keys tests register:
            // /ototoy/auth/login becomes ototoy/auth/login.
            path = exchange.getRequestURI().getPath().substring(1);
            // The query stays percent-encoded and is null when the URL has none.
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
            this.body = body;
        }

        String header(String name) {
            List<String> values = headers.get(name);
            // Returns only the first value, and null when the header is absent.
            return values == null ? null : values.get(0);
        }

        /** A field of a form body. */
        String form(String name) throws IOException {
            // Takes the first pair whose name matches and skips pairs with no '=' or an empty
            // name; a missing field gives null. For email=a%40b&x=1, form("email") returns a@b.
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
            return null;
        }

        /** A parameter element of a SOAP request. */
        String param(String name) {
            // Matches the first element with that name, with or without attributes, and returns
            // its text; an element that holds child elements does not match.
            Matcher m = Pattern.compile("<" + name + "(?: [^>]*)?>([^<]*)</" + name + ">").matcher(body);
            return m.find() ? m.group(1) : null;
        }
    }

    static final class Reply {
        final int status;
        final byte[] body;
        /**
         * handle() copies these onto the HTTP response.
         */
        final Map<String, String> headers = new ConcurrentHashMap<>();

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        /**
         * Returns this so calls chain, as json() does.
         */
        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static final String BASE;
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static final List<Req> REQUESTS = new CopyOnWriteArrayList<>();

    static {
        try {
            // Port 0 lets the system pick a free port; the real port is read back into BASE.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StoreServer::handle);
            // Daemon threads keep the server from holding the JVM open after the tests, and a
            // cached pool lets slow answers overlap.
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "StoreServer");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            BASE = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        } catch (IOException e) {
            // A failed start fails class initialization, so any later use of StoreServer fails as
            // well.
            throw new ExceptionInInitializerError(e);
        }
        // Set during class initialization, after BASE is known.
        System.setProperty("neplayer.mora.endpoint", BASE + "mora/");
        System.setProperty("neplayer.ototoy.endpoint", BASE + "ototoy/");
        System.setProperty("neplayer.eonkyo.endpoint", BASE + "eonkyo/service.asmx");
    }

    private StoreServer() {
    }

    /** Forgets the routes and requests of the test before, once its store tasks have stopped sending. */
    static void reset() throws InterruptedException {
        // Routes go first, so a late request from the previous test gets 404 rather than an old
        // answer.
        ROUTES.clear();
        int seen;
        // Repeats until 300 ms pass with no new request: with counts 4, then 5, then 5, it stops
        // after the second sleep.
        do {
            seen = REQUESTS.size();
            Thread.sleep(300);
        } while (REQUESTS.size() != seen);
        REQUESTS.clear();
    }

    /** Answers requests to path (relative to BASE, without query). */
    static void on(String path, Route route) {
        ROUTES.put(path, route);
    }

    /** Answers the e-onkyo operation op with a result holding the given elements. */
    static void soap(String op, Route result) {
        // The '#' key is the form key() builds from the SOAPAction header; the route returns only
        // the result's inner elements.
        ROUTES.put("eonkyo/service.asmx#" + op, result);
    }

    static Reply json(String json) {
        // Status 200 with the body as UTF-8 bytes and a JSON content type.
        return new Reply(200, json.getBytes(StandardCharsets.UTF_8)).header("Content-Type", "application/json");
    }

    /** The elements of an e-onkyo operation's result. */
    static Reply result(String elements) {
        // No envelope here; handle() adds it for '#' keys.
        return new Reply(200, elements.getBytes(StandardCharsets.UTF_8));
    }

    static Reply bytes(int status, byte[] body) {
        return new Reply(status, body);
    }

    /** A short 44.1 kHz 16-bit stereo WAV file. */
    static byte[] wav() throws IOException {
        // 44100 bytes is 11025 frames of 4 bytes (16 bits times two channels), a quarter second;
        // the byte values just cycle through i * 7.
        byte[] pcm = new byte[44100];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (i * 7);
        }
        AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream length is given in frames, hence the division by 4.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 4), AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    /** Requests received for path (e-onkyo: "eonkyo/service.asmx#Op"), in order. */
    static List<Req> requests(String path) {
        List<Req> list = new ArrayList<>();
        // The copy-on-write list hands the loop a snapshot, so requests arriving meanwhile do not
        // disturb it.
        for (Req req : REQUESTS) {
            if (key(req).equals(path)) {
                list.add(req);
            }
        }
        return list;
    }

    /** Lets the main looper and its clock run until the condition holds, as the app's threads and the server answer. */
    static void until(BooleanSupplier condition) {
        // Fifteen seconds of wall-clock time before the test fails.
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            // Moves the main looper's clock 10 ms and runs what falls due, so the app's delayed
            // tasks fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            try {
                // A real sleep gives the app's worker threads and the server time to progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last start request of the given service, or null. */
    static Intent started(Class<?> service) {
        Intent found = null;
        // found keeps being overwritten, so the last matching start wins.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    private static String key(Req req) {
        String action = req.header("SOAPAction");
        // Strips up to the last slash and the closing quote: a header "ns/GetList" in quotes gives
        // the key path#GetList.
        return action == null ? req.path : req.path + "#" + action.replaceAll("^\".*/|\"$", "");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            // Reads the whole body, stopping at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        Req req = new Req(exchange, body.toString("UTF-8"));
        // Recorded before routing, so unanswered requests also show up in requests().
        REQUESTS.add(req);
        String key = key(req);
        Route route = ROUTES.get(key);
        Reply reply;
        if (route == null) {
            // No route gives 404 with no body.
            reply = bytes(404, new byte[0]);
        } else if (key.contains("#")) {
            String op = key.substring(key.indexOf('#') + 1);
            // The route's body becomes the content of the operation's Result element inside its
            // Response element; the route's status and headers are not used.
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<" + op + "Response xmlns=\"http://downloaderservice.e-onkyo.com/4.0/\"><" + op + "Result>"
                    + new String(route.answer(req).body, StandardCharsets.UTF_8)
                    + "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>";
            reply = bytes(200, xml.getBytes(StandardCharsets.UTF_8)).header("Content-Type", "text/xml; charset=utf-8");
        } else {
            reply = route.answer(req);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        // -1 tells HttpServer there is no body, since a length of 0 would mean a chunked body.
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
