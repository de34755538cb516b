// Stand-in for the app's web service (https://<flavor>.webservice.example), used by tests and the
// start command: each endpoint answers from what it was sent, with its state in memory.
package standin;

import static standin.WebServiceStandIn.EVENTS_BUCKET;
import static standin.WebServiceStandIn.json;
import static standin.WebServiceStandIn.rec;
import static standin.WebServiceStandIn.reply;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Wire format (the app's HttpUtil): GET/PUT/DELETE parameters in the query string, POST ones in a
 * form body; createParams = h_id, app_id, session_token. Success is 200 with JSON, mostly
 * {"response_val":"OK"}; a refusal is 4xx with {"err_code":CODE,"response_val":"Error: CODE"}.
 */
final class WebService {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String EMAIL = "[^@\\s;,]+@[^@\\s;,]+\\.[^@\\s;,]+";
    private final Map<String, Object> st;

    WebService(Map<String, Object> st) {
        this.st = st;
    }

    /** A refusal: the HTTP status and the error code the app's clients look for. */
    @SuppressWarnings("serial")
    private static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String code) {
            super(code, null, false, false);
            this.status = status;
        }
    }

    void handle(HttpExchange ex, String host, Map<String, String> p) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        int status = 200;
        Object out;
        synchronized (st) {
            try {
                out = answer(method + " " + path, host, p);
            } catch (Refusal r) {
                status = r.status;
                out = rec("err_code", r.getMessage(), "response_val", "Error: " + r.getMessage());
            }
        }
        if (out instanceof byte[]) reply(ex, status, "image/png", (byte[]) out);
        else if (out instanceof String) reply(ex, status, "text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
        else reply(ex, status, "application/json; charset=utf-8", json(out).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String call, String host, Map<String, String> p) throws IOException {
        long now = System.currentTimeMillis();
        switch (call) {
            case "POST /Register": {
                app(p, false);
                String email = email(p.get("email"));
                if (p.get("password") == null || p.get("password").isEmpty()) throw refuse(400, "bad_password");
                if (table("users").containsKey(email)) throw refuse(409, "user_already_Exists");
                boolean confirm = truthy(st.get("requireEmailAuth"));
                Map<String, Object> u = rec("email", email, "password", p.get("password"), "lang", p.get("lang"),
                        "emailAuthenticated", !confirm, "wasSubscribed", false, "authCode", token(), "created", now);
                table("users").put(email, u);
                if (confirm) mailAuth(u, host);
                return session(u, p, 864000);
            }
            case "POST /Login": {
                app(p, false);
                Map<String, Object> u = table("users").get(String.valueOf(p.get("email")).trim().toLowerCase());
                if (u == null || !String.valueOf(u.get("password")).equals(p.get("password")))
                    throw refuse(403, "bad_username_password");
                if (unconfirmed(u)) throw refuse(403, "email_not_authenticated");
                return session(u, p, 2678400);
            }
            case "PUT /Login": {
                Map<String, Object> s = session(p, true);
                long expires = now + num(p.get("token_duration_seconds"), 2678400) * 1000;
                s.put("expires", expires);
                return rec("session_token", p.get("session_token"), "expiration_timestamp", expires);
            }
            case "POST /Logout":
                if (p.get("session_token") == null || table("sessions").remove(p.get("session_token")) == null)
                    throw refuse(403, "login_invalid");
                return ok();
            case "POST /ResetPass":
            case "POST /ResendAuth": {
                app(p, false);
                Map<String, Object> u = table("users").get(email(p.get("email")));
                if (u == null) throw refuse(404, "user_not_exists");
                if (call.endsWith("ResendAuth")) {
                    if (!unconfirmed(u)) return rec("response_val", "already_authenticated");
                    mailAuth(u, host);
                } else {
                    mail(u.get("email"), "reset_password", "reset_password", json(rec("reset_code", token())), p.get("lang"));
                }
                return ok();
            }
            case "GET /AuthEmail": { // the link in an "auth" mail
                Map<String, Object> u = table("users").get(String.valueOf(p.get("email")).toLowerCase());
                if (u == null || !String.valueOf(u.get("authCode")).equals(p.get("code"))) throw refuse(403, "bad_auth_code");
                u.put("emailAuthenticated", true);
                return "OK";
            }
            case "POST /Device": {
                String hid = p.get("h_id");
                if (hid == null || hid.isEmpty()) throw refuse(400, "invalid_device_hid");
                Map<String, Object> d = null;
                for (Map<String, Object> known : table("devices").values())
                    if (hid.equals(known.get("h_id"))) d = known;
                if (d == null) {
                    d = rec("device_id", "dev-" + nextId(), "h_id", hid);
                    table("devices").put((String) d.get("device_id"), d);
                }
                d.putAll(rec("model", p.get("model"), "OS", p.get("OS")));
                return rec("device_id", d.get("device_id"));
            }
            case "POST /AppInstance": {
                Map<String, Object> d = table("devices").get(String.valueOf(p.get("device_id")));
                if (d == null || !String.valueOf(d.get("h_id")).equals(p.get("h_id"))) throw refuse(400, "invalid_device_hid");
                String id = "app-" + nextId();
                table("appInstances").put(id, rec("app_id", id, "h_id", p.get("h_id"), "device_id", p.get("device_id"),
                        "is_eye", p.get("is_eye"), "is_remote", p.get("is_remote"), "gcm_id", p.get("gcm_id"),
                        "app_version", p.get("app_version"), "created", now));
                return rec("app_id", id);
            }
            case "PUT /AppInstance": {
                Map<String, Object> a = app(p, true);
                if (p.get("h_id") != null && !p.get("h_id").equals(a.get("h_id"))) throw refuse(400, "invalid_device_hid");
                a.putAll(rec("gcm_id", p.get("gcm_id"), "test_app", p.get("test_app"), "app_version", p.get("app_version"), "updated", now));
                List<String> msgs = new ArrayList<>();
                if (p.get("session_token") != null) {
                    String problem = sessionProblem(p);
                    if (problem != null) msgs.add(problem);
                    else a.put("email", session(p, true).get("email"));
                }
                return rec("response_val", "OK", "extra_msgs", msgs);
            }
            case "GET /User": {
                Map<String, Object> u = table("users").get(session(p, true).get("email"));
                if (u == null) throw refuse(403, "login_invalid");
                return rec("email", u.get("email"), "wasSubscribed", truthy(u.get("wasSubscribed")), "emailAuthenticated", u.get("emailAuthenticated"));
            }
            case "POST /Event": {
                Map<String, Object> a = app(p, true);
                String id = String.valueOf(nextId());
                boolean page = truthy(p.get("create_event"));
                Map<String, Object> s = session(p, false);
                table("events").put(id, rec("event_id", id, "app_id", a.get("app_id"), "owner", s == null ? null : s.get("email"),
                        "email", p.get("email"), "device_name", p.get("device_name"), "pro", truthy(p.get("pro")),
                        "page", page, "lang", p.get("lang"), "created", now));
                String extras = json(rec("device_name", p.get("device_name"), "event_id", id));
                try { // an alert to each address; bad addresses do not stop the event
                    mailEach(p.get("email"), "event", "motion_detected", extras, p.get("lang"));
                } catch (Refusal ignored) {
                }
                if (!page) return ok();
                Map<String, Object> reply = rec("event_id", id);
                reply.putAll(grant(EVENTS_BUCKET, "events/" + id + "/", "folder_name", (String) a.get("app_id")));
                return reply;
            }
            case "GET /Event": {
                Map<String, Object> e = new LinkedHashMap<>(event(p));
                if (truthy(p.get("with_photos_list"))) {
                    List<Object> photos = new ArrayList<>();
                    for (Object o : list("s3Puts")) {
                        Map<?, ?> put = (Map<?, ?>) o;
                        if (EVENTS_BUCKET.equals(put.get("bucket")) && String.valueOf(put.get("key")).startsWith("events/" + e.get("event_id") + "/"))
                            photos.add(put.get("key"));
                    }
                    e.put("photos", photos);
                }
                return e;
            }
            case "PUT /Event":
                if (p.get("thumbnail_pic_name") == null) throw refuse(400, "no_thumbnail");
                event(p).put("thumbnail", p.get("thumbnail_pic_name"));
                return ok();
            case "DELETE /Event":
                table("events").remove(event(p).get("event_id"));
                return ok();
            case "GET /CheckEmail":
                app(p, false);
                return mailEach(p.get("emails"), null, null, null, null);
            case "POST /NotifyByEmail":
                app(p, false);
                if (p.get("notification_msg_code") == null) throw refuse(400, "no_msg_code");
                return mailEach(p.get("emails"), "notification", p.get("notification_msg_code"), p.get("notification_extras_json"), p.get("lang"));
            case "POST /Feedback": {
                app(p, false);
                if (blank(p.get("subject")) && blank(p.get("body"))) throw refuse(400, "empty_feedback");
                Map<String, Object> s = session(p, false);
                list("feedback").add(rec("subject", p.get("subject"), "body", p.get("body"), "email", p.get("email"),
                        "device_data", p.get("device_data"), "app_id", p.get("app_id"), "h_id", p.get("h_id"),
                        "user", s == null ? null : s.get("email"), "time", now));
                return ok();
            }
            case "POST /StillAlive": {
                Map<String, Object> a = app(p, true);
                table("stillAlive").put((String) a.get("app_id"), rec("gcm_ok", p.get("gcm_ok"), "time", now));
                String problem = p.get("session_token") == null ? null : sessionProblem(p);
                return problem == null ? ok() : rec("response_val", "OK", "err_code", problem);
            }
            case "POST /Command": { // sent by a remote (or a test) to an eye
                Map<String, Object> s = session(p, true), eye = table("appInstances").get(String.valueOf(p.get("eye_app_id")));
                if (eye == null) throw refuse(404, "eye_not_found");
                String cmd = String.valueOf(p.get("command")), flag = Map.of("start", "allow_start", "stop", "allow_stop",
                        "get_picture", "allow_take_pic", "report_state", "").getOrDefault(cmd, null);
                if (flag == null) throw refuse(400, "bad_command");
                Map<String, Object> allowed = table("remoteUsers").get(String.valueOf(eye.get("email")));
                Object perm = allowed == null ? null : allowed.get(s.get("email"));
                if (!s.get("email").equals(eye.get("email")) && !(perm instanceof Map && (flag.isEmpty() || truthy(((Map<?, ?>) perm).get(flag)))))
                    throw refuse(403, "command_not_allowed");
                String id = String.valueOf(nextId());
                Map<String, Object> c = rec("command_id", id, "command", cmd, "eye_app_id", p.get("eye_app_id"),
                        "remote_app_id", p.getOrDefault("remote_app_id", p.get("app_id")), "from", s.get("email"),
                        "command_time", now, "timestamp", now, "timeout", num(p.get("timeout"), 120000));
                table("commands").put(id, c);
                return c;
            }
            case "GET /Command": {
                Map<String, Object> c = table("commands").get(String.valueOf(p.get("command_id")));
                if (c == null) throw refuse(404, "command_not_exists");
                if (c.get("eye_app_id") != null && p.get("app_id") != null && !c.get("eye_app_id").equals(p.get("app_id")))
                    throw refuse(403, "command_not_for_app");
                return c;
            }
            case "PUT /CommandResponse":
            case "POST /CommandResponse": {
                Map<String, Object> a = app(p, true);
                if (p.get("command_id") == null) throw refuse(400, "no_command_id");
                list("responses").add(rec("command_id", p.get("command_id"), "response", p.get("response"),
                        "response_done", p.get("response_done"), "response_time", p.get("response_time"),
                        "response_extra_data", p.get("response_extra_data"), "app_id", a.get("app_id"), "time", now));
                Map<String, Object> c = table("commands").get(p.get("command_id"));
                if (c != null) c.putAll(rec("last_response", p.get("response"), "done", truthy(p.get("response_done"))));
                return ok();
            }
            case "POST /EyeState": {
                Map<String, Object> a = app(p, true);
                table("eyeStates").put((String) a.get("app_id"), rec("state", p.get("state"), "state_extras", p.get("state_extras"),
                        "name", p.get("name"), "remote_enabled", p.get("remote_enabled"), "picture", p.get("picture"), "time", now));
                return ok();
            }
            case "GET /RemoteUser":
                return new ArrayList<>(remoteUsers(p).values());
            case "POST /RemoteUser":
            case "PUT /RemoteUser": {
                Map<String, Object> users = remoteUsers(p);
                String who = email(p.get("approved_user"));
                Map<String, Object> r = rec("approved_user", who, "name", p.get("name"));
                for (String f : List.of("allow_start", "allow_stop", "allow_take_pic", "send_events")) r.put(f, truthy(p.get(f)));
                boolean isNew = !users.containsKey(who), invite = isNew && !table("users").containsKey(who);
                if (call.startsWith("POST") && !isNew) return rec("response_val", "allowed_user_already_exists");
                Object old = users.get(who);
                r.put("invited", invite || old instanceof Map && truthy(((Map<?, ?>) old).get("invited")));
                users.put(who, r);
                if (!invite) return ok();
                mail(who, "invitation", "remote_invitation", json(rec("from", session(p, true).get("email"))), p.get("lang"));
                return rec("response_val", "user_unknown_invitation_sent");
            }
            case "DELETE /RemoteUser":
                if (remoteUsers(p).remove(String.valueOf(p.get("approved_user")).toLowerCase()) == null)
                    throw refuse(404, "remote_user_not_exists");
                return "OK";
            case "GET /StoreItems": {
                List<Object> items = new ArrayList<>();
                for (Object o : list("storeItems")) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    ((Map<?, ?>) o).forEach((k, v) -> item.put(String.valueOf(k), v));
                    item.putIfAbsent("image_url", "https://" + host + "/StoreImage?title=" + URLEncoder.encode(String.valueOf(item.get("title")), StandardCharsets.UTF_8));
                    items.add(item);
                }
                return items;
            }
            case "GET /StoreImage": { // a plain tile coloured after the title
                BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                int rgb = String.valueOf(p.get("title")).hashCode() & 0xffffff;
                for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                return png.toByteArray();
            }
            case "GET /GetTime":
                return String.valueOf(now);
            case "GET /UserTempStorage": {
                Map<String, Object> a = app(p, true);
                String key = p.get("object_key");
                if (blank(key) || key.startsWith("/") || key.endsWith("/") || key.contains(".."))
                    throw refuse(400, "invalid_object_key");
                return grant(WebServiceStandIn.TEMP_BUCKET, key, "item_path", (String) a.get("app_id"));
            }
            case "POST /CheckPro": { // no purchase can be verified here: always refused
                String answer = blank(p.get("v")) || blank(p.get("t")) || blank(p.get("n")) || blank(p.get("s")) ? "P-BR" : "P-BS";
                list("proChecks").add(rec("t", p.get("t"), "v", p.get("v"), "d", p.get("d"), "app_id", p.get("app_id"), "answer", answer, "time", now));
                return rec("response_val", answer);
            }
            default:
                throw refuse(404, "unknown_endpoint");
        }
    }

    // ---- accounts, sessions, app instances

    private Map<String, Object> session(Map<String, Object> u, Map<String, String> p, long defaultSeconds) {
        long now = System.currentTimeMillis(), expires = now + num(p.get("token_duration_seconds"), defaultSeconds) * 1000;
        String token = token();
        table("sessions").put(token, rec("email", u.get("email"), "app_id", p.get("app_id"), "h_id", p.get("h_id"), "created", now, "expires", expires));
        Map<String, Object> a = p.get("app_id") == null ? null : table("appInstances").get(p.get("app_id"));
        if (a != null) a.put("email", u.get("email"));
        return rec("session_token", token, "expiration_timestamp", expires, "email_auth_needed_till",
                unconfirmed(u) ? num(u.get("created"), now) + 7 * 86400000L : null);
    }

    /** login_required / login_invalid / login_expired, or null for a live session. */
    private String sessionProblem(Map<String, String> p) {
        if (p.get("session_token") == null) return "login_required";
        Map<String, Object> s = table("sessions").get(p.get("session_token"));
        if (s == null) return "login_invalid";
        return num(s.get("expires"), Long.MAX_VALUE) < System.currentTimeMillis() ? "login_expired" : null;
    }

    /** The live session; if it is missing, refused when needed, else null. */
    private Map<String, Object> session(Map<String, String> p, boolean needed) {
        String problem = sessionProblem(p);
        if (problem == null) return table("sessions").get(p.get("session_token"));
        if (needed) throw refuse(403, problem);
        return null;
    }

    /** The app instance named by app_id; a wrong one (or none, when needed) is refused. */
    private Map<String, Object> app(Map<String, String> p, boolean needed) {
        String id = p.get("app_id");
        Map<String, Object> a = id == null ? null : table("appInstances").get(id);
        if (a == null && (id != null || needed)) throw refuse(400, "invalid_app_or_session");
        return a;
    }

    private Map<String, Object> remoteUsers(Map<String, String> p) {
        return table("remoteUsers").computeIfAbsent((String) session(p, true).get("email"), k -> new ConcurrentHashMap<>());
    }

    private Map<String, Object> event(Map<String, String> p) {
        Map<String, Object> e = table("events").get(String.valueOf(p.get("event_id")));
        if (e == null) throw refuse(404, "event_not_exists");
        return e;
    }

    /** An upload grant as S3Uploader and CredentialValidator read it; times in ms. */
    private Map<String, Object> grant(String bucket, String path, String pathField, String appId) {
        long now = System.currentTimeMillis(), life = num(st.get("grantMillis"), 3600000);
        String key = "ASIA" + token().substring(0, 16).toUpperCase(), secret = token(), sid = token() + token();
        list("grants").add(rec("access_key", key, "secret_key", secret, "session_id", sid, "bucket", bucket, "path", path,
                "app_id", appId, "expires", now + life));
        return rec("bucket_name", bucket, pathField, path, "aws_credentials",
                rec("access_key", key, "secret_key", secret, "session_id", sid, "timestamp", now, "duration", life));
    }

    // ---- mail

    private void mailAuth(Map<String, Object> u, String host) {
        String link = "https://" + host + "/AuthEmail?email=" + URLEncoder.encode((String) u.get("email"), StandardCharsets.UTF_8) + "&code=" + u.get("authCode");
        mail(u.get("email"), "auth", "confirm_email", json(rec("link", link)), (String) u.get("lang"));
    }

    /**
     * Mail is only appended to the outbox list for tests to read, and nothing is sent to the
     * address.
     */
    private void mail(Object to, String kind, String code, String extras, String lang) {
        list("outbox").add(rec("to", to, "kind", kind, "code", code, "extras", extras, "lang", lang, "time", System.currentTimeMillis()));
    }

    /**
     * Splits a ';' (or ',') list; bounced addresses go to previously_bounced or
     * previously_complained, the rest to OK (each entry ends with ';') and, when kind is given,
     * each gets a mail.
     */
    private Map<String, Object> mailEach(String emails, String kind, String code, String extras, String lang) {
        StringBuilder ok = new StringBuilder(), bounced = new StringBuilder(), complained = new StringBuilder(), invalid = new StringBuilder();
        for (String a : String.valueOf(emails).toLowerCase().replaceAll("\\s+", "").split("[;,]")) {
            if (a.isEmpty()) continue;
            Object mark = ((Map<?, ?>) st.get("bounced")).get(a);
            if (!a.matches(EMAIL)) invalid.append(a).append(';');
            else if ("complained".equals(mark)) complained.append(a).append(';');
            else if (mark != null) bounced.append(a).append(';');
            else {
                ok.append(a).append(';');
                if (kind != null) mail(a, kind, code, extras, lang);
            }
        }
        if (ok.length() + bounced.length() + complained.length() == 0) throw refuse(400, "invalid mail");
        return rec("OK", ok.toString(), "previously_bounced", bounced.toString(), "previously_complained", complained.toString(),
                "invalid", invalid.length() == 0 ? null : invalid.toString());
    }

    // ---- helpers

    private static Refusal refuse(int status, String code) {
        return new Refusal(status, code);
    }

    private static Map<String, Object> ok() {
        return rec("response_val", "OK");
    }

    private static String email(String s) {
        String e = s == null ? "" : s.trim().toLowerCase();
        if (!e.matches(EMAIL)) throw refuse(400, "invalid mail");
        return e;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Only an explicit false: users a test puts in without the flag count as confirmed. */
    private static boolean unconfirmed(Map<String, Object> u) {
        return "false".equalsIgnoreCase(String.valueOf(u.get("emailAuthenticated")));
    }

    private static long num(Object o, long def) {
        try {
            return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean truthy(Object o) {
        return Boolean.TRUE.equals(o) || "true".equalsIgnoreCase(String.valueOf(o));
    }

    private static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private long nextId() {
        long id = ((Number) st.getOrDefault("_nextId", 1000L)).longValue() + 1;
        st.put("_nextId", id);
        return id;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> table(String key) {
        return (Map<String, Map<String, Object>>) st.get(key);
    }

    @SuppressWarnings("unchecked")
    private List<Object> list(String key) {
        return (List<Object>) st.get(key);
    }
}
