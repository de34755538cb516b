// Stand-in for S3 (<bucket>.s3[-region].amazonaws.com and path style on s3[-region].amazonaws.com),
// used by tests and the start command: PUT stores the body in a folder, GET reads it back.
package standin;

import static standin.WebServiceStandIn.rec;
import static standin.WebServiceStandIn.reply;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Objects go to {@code <standin.s3Dir>/<bucket>/<key>} (default target/standin-s3). A PUT must be
 * signed with the access key of a live grant from /Event or /UserTempStorage for that bucket and
 * key (item path, or a key under the folder); the signature itself is not checked. The reply's
 * ETag is the hex MD5 of the body, which the AWS SDK compares with its own.
 */
final class S3StandIn {
    private static final Pattern ACCESS_KEY = Pattern.compile("(?:Credential=|^AWS )([^/:,\\s]+)");
    private final Map<String, Object> st;

    S3StandIn(Map<String, Object> st) {
        this.st = st;
    }

    void handle(HttpExchange ex, String host, byte[] body) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8);
        String bucket, key;
        if (host.startsWith("s3.") || host.startsWith("s3-")) { // path style: /bucket/key
            int slash = path.indexOf('/', 1);
            bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
            key = slash < 0 ? "" : path.substring(slash + 1);
        } else { // virtual-host style: bucket.s3....amazonaws.com/key
            bucket = host.substring(0, Math.max(0, host.lastIndexOf(".s3")));
            key = path.substring(1);
        }
        Path base = Path.of(System.getProperty("standin.s3Dir", "target/standin-s3")).toAbsolutePath().normalize();
        Path file = base.resolve(bucket).resolve(key).normalize();
        String method = ex.getRequestMethod();
        // Every reply names us-east-1, whatever bucket or host was asked for, whereas S3 reports
        // the region the bucket is really in.
        ex.getResponseHeaders().set("x-amz-bucket-region", "us-east-1");
        if (bucket.isEmpty() || !file.startsWith(base.resolve(bucket))) {
            error(ex, 400, "InvalidRequest");
        } else if (!knownBucket(bucket)) {
            error(ex, 404, "NoSuchBucket");
        } else if (key.isEmpty() && (method.equals("HEAD") || method.equals("GET"))) {
            // A GET of the bucket itself gets an empty 200 body here, where S3 answers with a
            // ListBucketResult XML listing of the keys.
            reply(ex, 200, "application/xml", new byte[0]);
        } else if (method.equals("PUT") && !key.isEmpty()) {
            Map<String, Object> grant = grant(ex, bucket, key);
            if (grant == null) {
                error(ex, 403, "AccessDenied");
                return;
            }
            String md5 = md5(body);
            Files.createDirectories(file.getParent());
            Files.write(file, body);
            synchronized (st) {
                list("s3Puts").add(rec("bucket", bucket, "key", key, "file", file.toString(), "size", (long) body.length,
                        "md5", md5, "content_type", ex.getRequestHeaders().getFirst("Content-Type"),
                        "access_key", grant.get("access_key"), "time", System.currentTimeMillis()));
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            reply(ex, 200, null, new byte[0]);
        } else if ((method.equals("GET") || method.equals("HEAD")) && Files.isRegularFile(file)) {
            byte[] data = Files.readAllBytes(file);
            ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            String name = key.toLowerCase();
            // The type is guessed from the key's extension, and the Content-Type sent with the PUT
            // is only recorded, whereas S3 returns the type stored with the object.
            reply(ex, 200, name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".txt") ? "text/plain" : "application/octet-stream", data);
        } else {
            boolean read = method.equals("GET") || method.equals("HEAD");
            error(ex, read ? 404 : 405, read ? "NoSuchKey" : "MethodNotAllowed");
        }
    }

    /** The live grant whose access key signed this request and which covers bucket/key, or null. */
    private Map<String, Object> grant(HttpExchange ex, String bucket, String key) {
        Matcher m = ACCESS_KEY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        String token = ex.getRequestHeaders().getFirst("x-amz-security-token");
        if (!m.find()) return null;
        synchronized (st) {
            for (Object o : list("grants")) {
                @SuppressWarnings("unchecked") Map<String, Object> g = (Map<String, Object>) o;
                String path = String.valueOf(g.get("path"));
                if (m.group(1).equals(g.get("access_key")) && bucket.equals(g.get("bucket"))
                        && ((Number) g.get("expires")).longValue() > System.currentTimeMillis()
                        && (token == null || token.equals(g.get("session_id")))
                        && (key.equals(path) || path.endsWith("/") && key.startsWith(path)))
                    return g;
            }
        }
        return null;
    }

    private boolean knownBucket(String bucket) {
        if (bucket.equals(WebServiceStandIn.TEMP_BUCKET) || bucket.equals(WebServiceStandIn.EVENTS_BUCKET)) return true;
        synchronized (st) {
            for (Object g : list("grants")) if (bucket.equals(((Map<?, ?>) g).get("bucket"))) return true;
        }
        return false;
    }

    private static void error(HttpExchange ex, int status, String code) throws IOException {
        reply(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code
                + "</Code><Message>" + code + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] body) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Object> list(String key) {
        return (List<Object>) st.get(key);
    }
}
