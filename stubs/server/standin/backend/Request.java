/*
 * Part of the stand-in for the app's backend server (see BackendServer): the parameters of one
 * request, from the GET query plus the body of a POST as application/x-www-form-urlencoded or
 * multipart/form-data (text parts become parameters, file parts are kept by field name; one name
 * may carry several files).
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Request {
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, List<Store.Upload>> files = new LinkedHashMap<>();

    static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.form(ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && m.find()) r.multipart(buf.toByteArray(), m.group(1));
        else r.form(new String(buf.toByteArray(), StandardCharsets.UTF_8));
        return r;
    }

    String get(String key) {
        return params.get(key);
    }

    /** the parameter, or a 400 failure when it is missing or empty */
    String need(String key) {
        String v = params.get(key);
        if (v == null || v.isEmpty()) throw new BackendServer.Failure(400, "缺少参数" + key);
        return v;
    }

    List<Store.Upload> files(String name) {
        List<Store.Upload> l = files.get(name);
        return l == null ? Collections.<Store.Upload>emptyList() : l;
    }

    private void form(String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "[;\\s]name=\"([^\"]*)\""), type = attr(head, "(?i)content-type:\\s*([^\\r\\n]+)");
            if (name != null && attr(head, "[;\\s]filename=\"([^\"]*)\"") != null) {
                if (!files.containsKey(name)) files.put(name, new ArrayList<Store.Upload>());
                files.get(name).add(new Store.Upload(type == null ? "application/octet-stream" : type.trim(), content));
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
