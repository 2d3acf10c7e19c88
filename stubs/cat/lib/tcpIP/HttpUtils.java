// Stand-in for the maker's utility library cat.lib (not served by any reachable registry):
// HTTP requests over HttpURLConnection that report failures in an ErrorEx instead of throwing.
package cat.lib.tcpIP;

import cat.lib.errors.ErrorEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class HttpUtils {

    private static final int METHOD_POST = 1;

    private HttpUtils() {
    }

    /**
     * Opens a connection to url. method 0 = GET, 1 = POST of params (already encoded, see
     * encodeParams) sent with contentType, "application/x-www-form-urlencoded; charset=UTF-8"
     * when null. A non-empty sessionId goes out as the cookie JSESSIONID. timeoutMs is used for
     * both connecting and reading. The request is sent here; failures are set in err. Returns
     * null only when url cannot be opened at all (malformed or not http).
     */
    public static HttpURLConnection requestUrlConnection(String url, int method, String params, String contentType,
            String sessionId, int timeoutMs, ErrorEx err) {
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException | RuntimeException ex) {
            setError(err, "URL_ERROR", "Cannot open the address " + url, ex);
            return null;
        }
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setUseCaches(false);
            if (sessionId != null && !sessionId.isEmpty()) {
                conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
            }
            if (method == METHOD_POST) {
                byte[] body = (params == null ? "" : params).getBytes(StandardCharsets.UTF_8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        contentType != null ? contentType : "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(body);
                } finally {
                    os.close();
                }
            } else {
                conn.setRequestMethod("GET");
                conn.connect();
            }
        } catch (IOException | RuntimeException ex) {
            setError(err, "CONNECTION_ERROR", "Cannot send the request to " + url, ex);
        }
        return conn;
    }

    /** The JSESSIONID value from the answer's Set-Cookie headers, or null when there is none. */
    public static String getSessionId(HttpURLConnection conn) {
        if (conn == null) return null;
        try {
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() == null || !e.getKey().equalsIgnoreCase("Set-Cookie") || e.getValue() == null) continue;
                for (String cookie : e.getValue()) {
                    if (cookie == null) continue;
                    for (String part : cookie.split(";")) {
                        part = part.trim();
                        if (part.regionMatches(true, 0, "JSESSIONID=", 0, 11)) {
                            String id = part.substring(11).trim();
                            if (!id.isEmpty()) return id;
                        }
                    }
                }
            }
        } catch (RuntimeException ex) {
            return null;
        }
        return null;
    }

    /** The answer's body when the status is 2xx; otherwise null with err set. */
    public static InputStream getInputStream(HttpURLConnection conn, String url, ErrorEx err) {
        if (conn == null) {
            if (err != null && err.getError() == null) {
                err.setError("CONNECTION_ERROR", "DESCRIPTION: No connection to " + url, "CODE: NO_CONNECTION");
            }
            return null;
        }
        try {
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) return conn.getInputStream();
            if (err != null) {
                err.setError("HTTP_ERROR", "DESCRIPTION: " + url + " answered " + code + " " + conn.getResponseMessage(),
                        "CODE: " + code);
            }
        } catch (IOException | RuntimeException ex) {
            setError(err, "CONNECTION_ERROR", "Cannot read the answer from " + url, ex);
        }
        return null;
    }

    /** Closes the connection; null-safe, never throws. */
    public static void disconnect(HttpURLConnection conn, ErrorEx err) {
        if (conn == null) return;
        try {
            conn.disconnect();
        } catch (RuntimeException ex) {
            setError(err, "CONNECTION_ERROR", "Cannot close the connection", ex);
        }
    }

    /** params as "k=v&k2=v2", keys and values (String.valueOf) URL-encoded in UTF-8; null values are skipped. */
    public static String encodeParams(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) return "";
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void setError(ErrorEx err, String code, String description, Exception ex) {
        if (err != null) {
            err.setError(code, "DESCRIPTION: " + description, "CODE: " + ex.getClass().getSimpleName(),
                    "EXCEPTION: " + ex.getMessage());
        }
    }
}
