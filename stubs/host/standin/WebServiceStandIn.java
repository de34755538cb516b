// Stand-in for the app's web service, S3, NTP and net-test hosts, used by tests and the start
// command. JDK only. The JVM reaches it through -Djdk.net.hosts.file (names -> 127.0.0.1) and
// -Djavax.net.ssl.trustStore (its certificate); both files are made by src/build/StandInSetup.java.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * One HTTPS server (port 443: the web service hosts and the S3 hosts, told apart by the Host
 * header), one HTTP server (port 80: net-test hosts, answering "OK"; S3 hosts too) and one SNTP
 * server (UDP 123), once per JVM.
 *
 * <p>Robolectric gives each sandbox its own statics, so the running servers and ALL state live in
 * {@code System.getProperties()} under {@link #KEY}, as one {@code Map<String,Object>} made only of
 * JDK types; tests from any class loader read and change it. Handlers run under
 * {@code synchronized (state())}; hold that lock too when changing several entries.
 *
 * <p>State keys (maps are ConcurrentHashMap, lists CopyOnWriteArrayList, records LinkedHashMap):
 * <ul>
 * <li>"users": email (lower case) -> {email, password, lang, emailAuthenticated (Boolean),
 *     wasSubscribed (Boolean), authCode, created (Long ms)}
 * <li>"sessions": session_token -> {email, app_id, h_id, created, expires (Long ms)}
 * <li>"devices": device_id -> {device_id, h_id, model, OS}
 * <li>"appInstances": app_id -> {app_id, h_id, device_id, is_eye, is_remote, gcm_id, app_version,
 *     test_app, email (user signed in on it), created, updated}
 * <li>"events": event_id -> {event_id, app_id, owner, email, device_name, pro, page, lang,
 *     created, thumbnail}
 * <li>"grants": list of {access_key, secret_key, session_id, bucket, path (item key, or folder
 *     ending in "/"), app_id, expires} handed out by /Event and /UserTempStorage
 * <li>"s3Puts": list of {bucket, key, file, size, md5, content_type, access_key, time}
 * <li>"outbox": list of mails {to, kind (notification|event|reset_password|auth|invitation), code,
 *     extras (JSON text), lang, time}
 * <li>"bounced": email -> "bounced" | "complained" (put there by a test)
 * <li>"feedback": list of {subject, body, email, device_data, app_id, h_id, user, time}
 * <li>"commands": command_id -> {command_id, command, eye_app_id, remote_app_id, from,
 *     command_time, timestamp, timeout (Long ms), last_response, done}
 * <li>"responses": list of {command_id, response, response_done, response_time,
 *     response_extra_data, app_id, time}
 * <li>"eyeStates": app_id -> {state, state_extras, name, remote_enabled, picture, time}
 * <li>"stillAlive": app_id -> {gcm_ok, time}
 * <li>"remoteUsers": owner email -> (approved_user -> {approved_user, name, allow_start,
 *     allow_stop, allow_take_pic, send_events (Booleans), invited (Boolean)})
 * <li>"storeItems": list of {title, price, link, image_url (optional)}; loaded from the file
 *     named by -Dstandin.storeItems (default stubs/host/standin/store-items.tsv)
 * <li>"proChecks": list of {t, v, d, app_id, answer, time} (every /CheckPro, always refused)
 * <li>"requests": list of "METHOD host path" lines, newest last (at most 2000; NTP as "NTP ...")
 * <li>settings: "requireEmailAuth" (Boolean, false: new accounts must confirm their e-mail),
 *     "netOnline" (Boolean, true: net-test hosts answer "OK", else 503), "grantMillis" (Long,
 *     3600000: life of an upload grant)
 * <li>"_servers" (the running servers) and "_nextId" (last id handed out): internal
 * </ul>
 *
 * <p>System properties: standin.keyStore (target/standin/server.p12), standin.keyStorePassword
 * (standin), standin.s3Dir (target/standin-s3), standin.storeItems, standin.httpsPort (443),
 * standin.httpPort (80), standin.ntpPort (123).
 */
public final class WebServiceStandIn {
    /** System-properties key of the state map; a literal, so also a JVM-wide lock. */
    public static final String KEY = "standin.WebServiceStandIn";
    public static final String TEMP_BUCKET = "standin-temp", EVENTS_BUCKET = "standin-events";

    private WebServiceStandIn() {
    }

    /** Starts the servers once per JVM (any class loader) and returns the state. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> start() {
        synchronized (KEY) {
            Object running = System.getProperties().get(KEY);
            if (running instanceof Map) return (Map<String, Object>) running;
            if (System.getProperty("jdk.net.hosts.file") == null)
                System.err.println("stand-in: -Djdk.net.hosts.file is not set; the app's host names will not reach it");
            Map<String, Object> st = new ConcurrentHashMap<>();
            reset(st);
            List<Object> servers = new ArrayList<>();
            try {
                InetAddress lo = InetAddress.getLoopbackAddress();
                ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "stand-in");
                    t.setDaemon(true);
                    return t;
                });
                servers.add(pool);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("standin.httpsPort", 443)), 50);
                SSLContext ctx = tls();
                https.setHttpsConfigurator(new HttpsConfigurator(ctx) {
                    @Override
                    public void configure(HttpsParameters params) {
                        SSLParameters sp = ctx.getDefaultSSLParameters();
                        if (conscryptInstalled()) { // its XDH/EC key pairs fail in SunJSSE handshakes
                            sp.setProtocols(new String[]{"TLSv1.2"});
                            sp.setCipherSuites(new String[]{"TLS_RSA_WITH_AES_128_GCM_SHA256", "TLS_RSA_WITH_AES_256_GCM_SHA384"});
                        }
                        params.setSSLParameters(sp);
                    }
                });
                servers.add(https);
                HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("standin.httpPort", 80)), 50);
                servers.add(http);
                for (HttpServer s : List.of(https, http)) {
                    s.createContext("/", handler(st, s == http));
                    s.setExecutor(pool);
                    s.start();
                }
                DatagramSocket ntp = new DatagramSocket(new InetSocketAddress(lo, Integer.getInteger("standin.ntpPort", 123)));
                servers.add(ntp);
                Thread t = new Thread(() -> ntpLoop(ntp, st), "stand-in NTP");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                stopAll(servers);
                throw new IllegalStateException("stand-in could not start: " + e, e);
            }
            st.put("_servers", servers);
            System.getProperties().put(KEY, st);
            return st;
        }
    }

    /** The running stand-in's state; throws if it was not started. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> state() {
        Object running = System.getProperties().get(KEY);
        if (!(running instanceof Map)) throw new IllegalStateException("stand-in not started");
        return (Map<String, Object>) running;
    }

    /** Forgets every account, session, event, mail... and sets the settings back to defaults. */
    public static void reset() {
        Map<String, Object> st = state();
        synchronized (st) {
            reset(st);
        }
    }

    public static void stop() {
        synchronized (KEY) {
            Object running = System.getProperties().remove(KEY);
            if (running instanceof Map) stopAll((List<?>) ((Map<?, ?>) running).get("_servers"));
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in running: https 443, http 80, ntp 123 on loopback");
        Thread.currentThread().join();
    }

    private static void reset(Map<String, Object> st) {
        for (String k : List.of("users", "sessions", "devices", "appInstances", "events", "bounced", "commands",
                "eyeStates", "stillAlive", "remoteUsers"))
            st.put(k, new ConcurrentHashMap<String, Object>());
        for (String k : List.of("grants", "s3Puts", "outbox", "feedback", "responses", "proChecks", "requests"))
            st.put(k, new CopyOnWriteArrayList<Object>());
        st.put("storeItems", new CopyOnWriteArrayList<Object>(loadStoreItems()));
        st.put("requireEmailAuth", Boolean.FALSE);
        st.put("netOnline", Boolean.TRUE);
        st.put("grantMillis", 3600000L);
    }

    private static void stopAll(List<?> servers) {
        if (servers == null) return;
        for (Object s : servers) {
            if (s instanceof HttpServer) ((HttpServer) s).stop(0);
            else if (s instanceof DatagramSocket) ((DatagramSocket) s).close();
            else if (s instanceof ExecutorService) ((ExecutorService) s).shutdownNow();
        }
    }

    /** Catalogue lines: title TAB price TAB link [TAB image_url]; '#' starts a comment. */
    private static List<Map<String, Object>> loadStoreItems() {
        List<Map<String, Object>> items = new ArrayList<>();
        Path file = Path.of(System.getProperty("standin.storeItems", "stubs/host/standin/store-items.tsv"));
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 3) continue;
                items.add(rec("title", f[0], "price", f[1], "link", f[2], "image_url", f.length > 3 ? f[3] : null));
            }
        } catch (IOException e) {
            System.err.println("stand-in: no store catalogue at " + file.toAbsolutePath());
        }
        return items;
    }

    private static boolean conscryptInstalled() {
        for (Provider p : Security.getProviders())
            if (p.getName().toLowerCase().contains("conscrypt")) return true;
        return false;
    }

    /**
     * TLS from SunJSSE with the PKCS12 key store. Robolectric puts Conscrypt first among the
     * providers; SunJSSE's first engine then fails (Conscrypt's EC parameters), so the context and
     * a first engine are made with Conscrypt out of the list for a moment. Later handshakes look up
     * key-pair generators globally, and Conscrypt's XDH/EC ones do not take SunJSSE's parameters:
     * while Conscrypt is installed, connections are limited to TLS 1.2 with RSA key exchange.
     */
    private static SSLContext tls() throws Exception {
        Provider[] before = Security.getProviders();
        for (Provider p : before)
            if (p.getName().toLowerCase().contains("conscrypt")) Security.removeProvider(p.getName());
        try {
            char[] pw = System.getProperty("standin.keyStorePassword", "standin").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = Files.newInputStream(Path.of(System.getProperty("standin.keyStore", "target/standin/server.p12")))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            ctx.createSSLEngine();
            return ctx;
        } finally {
            for (int i = 0; i < before.length; i++)
                if (Security.getProvider(before[i].getName()) == null) Security.insertProviderAt(before[i], i + 1);
        }
    }

    private static HttpHandler handler(Map<String, Object> st, boolean plain) {
        WebService ws = new WebService(st);
        S3StandIn s3 = new S3StandIn(st);
        return ex -> {
            try {
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceAll(":\\d+$", "");
                log(st, ex.getRequestMethod() + " " + host + ex.getRequestURI());
                byte[] body = ex.getRequestBody().readAllBytes();
                if (host.endsWith("amazonaws.com")) s3.handle(ex, host, body);
                else if (plain) {
                    boolean up = !Boolean.FALSE.equals(st.get("netOnline"));
                    reply(ex, up ? 200 : 503, "text/plain", (up ? "OK" : "DOWN").getBytes(StandardCharsets.UTF_8));
                } else ws.handle(ex, host, params(ex, body));
            } catch (Throwable t) {
                t.printStackTrace();
                try {
                    reply(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
                } catch (Throwable ignored) {
                }
            } finally {
                ex.close();
            }
        };
    }

    /** Query-string parameters, plus a form body (the app's POSTs send no Content-Type of their own). */
    static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(p, ex.getRequestURI().getRawQuery());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (ct == null || ct.startsWith("application/x-www-form-urlencoded")))
            parseForm(p, new String(body, StandardCharsets.UTF_8));
        return p;
    }

    private static void parseForm(Map<String, String> p, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) ex.getResponseBody().write(body);
    }

    @SuppressWarnings("unchecked")
    static void log(Map<String, Object> st, String line) {
        List<Object> requests = (List<Object>) st.get("requests");
        requests.add(line);
        if (requests.size() > 2000) requests.remove(0);
    }

    /** A record: a LinkedHashMap of the pairs, leaving out null values. */
    static Map<String, Object> rec(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        json(sb, o);
        return sb.toString();
    }

    private static void json(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                json(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
                sep = ",";
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof Collection) {
            String sep = "[";
            for (Object e : (Collection<?>) o) {
                sb.append(sep);
                json(sb, e);
                sep = ",";
            }
            sb.append(sep.equals("[") ? "[]" : "]");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** SNTP: answers each client (mode 3) request with the current time. */
    private static void ntpLoop(DatagramSocket socket, Map<String, Object> st) {
        byte[] b = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(b, b.length);
                socket.receive(in);
                if (in.getLength() < 48 || (b[0] & 7) != 3) continue;
                long now = System.currentTimeMillis();
                // The originate field (24) has to be copied from the client's transmit field (40)
                // before the loop below overwrites offset 40 with this server's own time; the
                // client matches its reply by this echoed value.
                System.arraycopy(b, 40, b, 24, 8); // originate = the client's transmit time
                // Keeps only the version bits (3 to 5) and sets mode 4, so the leap indicator
                // always goes back as 0 (no warning), whatever the request held.
                b[0] = (byte) ((b[0] & 0x38) | 4); // same version, mode 4 (server)
                b[1] = 1; // stratum 1
                // Bytes 4 to 11 (root delay and root dispersion) are never written, so they go
                // back as the client sent them, unlike a real SNTP server, which fills them with
                // its own values.
                b[3] = (byte) -20;
                // Stratum 1 with reference id "LOCL" presents this as a primary server, but the
                // time is only this machine's System.currentTimeMillis().
                System.arraycopy("LOCL".getBytes(StandardCharsets.US_ASCII), 0, b, 12, 4);
                // Reference (16), receive (32) and transmit (40) all get the same instant, so the
                // server's processing time reads as zero. A real SNTP server stamps receive on
                // arrival and transmit just before sending.
                for (int off : new int[]{16, 32, 40}) ntpTime(b, off, now);
                socket.send(new DatagramPacket(b, 48, in.getSocketAddress()));
                log(st, "NTP " + in.getSocketAddress());
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private static void ntpTime(byte[] b, int off, long ms) {
        // 2208988800 is the number of seconds from the NTP epoch (1900) to the Java epoch (1970).
        // The fraction scales the leftover milliseconds to 32-bit binary fractions of a second:
        // 500 ms gives 500 * 2^32 / 1000 = 0x80000000. Only the low 32 bits of each value reach
        // the packet.
        long sec = ms / 1000 + 2208988800L, frac = (ms % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (sec >> (24 - 8 * i));
            b[off + 4 + i] = (byte) (frac >> (24 - 8 * i));
        }
    }
}
