/*
 * Performs one HTTP exchange by hand with a cookie jar. The jar starts from the page's cookie
 * string, goes out with every hop and takes in each Set-Cookie seen, while the loop opens a new
 * connection for every redirect. The last connection becomes a JSON record in the controller's
 * shared finalResponses map. DeferredAction kind 6 is then posted to the UI thread whether the
 * exchange worked or not, so the page always hears back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page's cookiedFetch: sends the request with the given cookies, follows redirects itself so
 * that cookies set on the way go along, and keeps the final response in core.finalResponses under
 * the callback id ({status, url, headers, cookies, body}); then tells the page externalFetchCallback.
 * A request that fails keeps nothing, so getFinalCookiedResponse answers null.
 */
public final class CookieFetchTask implements Runnable {
    /**
     * The bridge through which the controller's map, activity and web view are reached.
     */
    public final CoreWebViewBridge host;
    public final String url;
    public final String cookies;
    public final String method;
    public final String callbackId;
    /**
     * JSON object text mapping header names to values, applied again on every hop.
     */
    public final String headers;
    public final String body;

    public CookieFetchTask(CoreWebViewBridge host, String url, String cookies, String method, String callbackId, String headers, String body) {
        this.host = host;
        this.url = url;
        this.cookies = cookies;
        this.method = method;
        this.callbackId = callbackId;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public void run() {
        try {
            // Insertion-ordered, so the Cookie header lists cookies in the order first seen, and a
            // replaced value keeps its place.
            LinkedHashMap<String, String> jar = new LinkedHashMap<>();
            addCookies(jar, cookies);
            // Upper-casing makes the GET, HEAD and redirect checks work for any spelling: "post"
            // becomes "POST".
            String requestMethod = (method == null || method.isEmpty()) ? "GET" : method.toUpperCase();
            URL target = new URL(url);
            HttpURLConnection connection;
            int redirects = 0;
            while (true) {
                connection = (HttpURLConnection) target.openConnection();
                // Redirects are followed by the loop below so that each hop's Set-Cookie can be
                // captured and sent onward.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod(requestMethod);
                if (headers != null && !headers.isEmpty()) {
                    // Malformed header JSON throws into the catch, so nothing is stored for this
                    // callback id.
                    JSONObject given = new JSONObject(headers);
                    Iterator<String> names = given.keys();
                    while (names.hasNext()) {
                        String name = names.next();
                        connection.setRequestProperty(name, given.getString(name));
                    }
                }
                // Set after the page's headers, so it replaces any Cookie header given there.
                if (!jar.isEmpty()) {
                    connection.setRequestProperty("Cookie", cookieHeader(jar));
                }
                // The body is written again on each hop until a redirect switches the method to
                // GET.
                if (body != null && !requestMethod.equals("GET") && !requestMethod.equals("HEAD")) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                // Header names are case-insensitive; the JDK's header map is not.
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                        for (String setCookie : header.getValue()) {
                            // Only the name=value part is kept: "a=1; Path=/" adds a=1, and
                            // attributes are dropped.
                            addCookies(jar, setCookie.split(";", 2)[0]);
                        }
                    }
                }
                String location = connection.getHeaderField("Location");
                // The increment runs only for a 3xx with a Location, so the 21st such response
                // ends the loop and is reported as the final one.
                if (status < 300 || status > 399 || location == null || ++redirects > 20) {
                    break;
                }
                connection.disconnect();
                // A relative Location such as /next is resolved against the current URL and keeps
                // its scheme and host.
                target = new URL(target, location);
                // 307 and 308 keep the method and body; 301, 302, 303 and the rest continue as
                // GET.
                if (status != 307 && status != 308) {
                    requestMethod = "GET";
                }
            }

            JSONObject response = new JSONObject();
            int status = connection.getResponseCode();
            response.put("status", status);
            response.put("url", target.toString());
            JSONObject headerValues = new JSONObject();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line shows up under a null key and is left out.
                if (header.getKey() != null) {
                    headerValues.put(header.getKey(), new JSONArray(header.getValue()));
                }
            }
            response.put("headers", headerValues);
            response.put("cookies", cookieHeader(jar));
            // The error stream can be null, which yields an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    content.write(buffer, 0, read);
                }
                in.close();
            }
            // Decoded as UTF-8 whatever charset the response declares.
            response.put("body", new String(content.toByteArray(), StandardCharsets.UTF_8));
            connection.disconnect();
            // A later fetch with the same callback id replaces this record.
            host.core.finalResponses.put(callbackId, response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the page is called back after a failure too.
        host.core.activity.runOnUiThread(new DeferredAction(host, callbackId, (byte) 6));
    }

    // Adds "name=value; name2=value2" pairs to the jar, a later value replacing an earlier one.
    private static void addCookies(Map<String, String> jar, String pairs) {
        if (pairs == null) {
            return;
        }
        for (String pair : pairs.split(";")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with no '=' or an empty name, and the value keeps any later '=':
            // "t=a=b" stores t as "a=b".
            if (eq > 0) {
                jar.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    /**
     * Joins the jar as "a=1; b=2"; an empty jar gives an empty string.
     */
    private static String cookieHeader(Map<String, String> jar) {
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> cookie : jar.entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }
}
