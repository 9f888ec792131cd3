// Stands in for the app's server: one API request, parsed from PosRequest's multipart body (part
// JsonString = URL-encoded JSON, plus file parts) or LogAsyncHttpClient's form field JsonString.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {
    /** An uploaded file part. */
    public static class Upload {
        public final String name, filename;
        public final byte[] bytes;

        Upload(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    public final String mod, act;
    public final JsonObject content;
    public final Map<String, Upload> files;

    public Req(String mod, String act, JsonObject content, Map<String, Upload> files) {
        this.mod = mod;
        this.act = act;
        this.content = content == null ? new JsonObject() : content;
        this.files = files;
    }

    /** Content value as text, null when absent. */
    public String get(String key) {
        return State.str(content, key);
    }

    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The page asked for by pageindex (from 1) and pagesize; all rows when no pagesize. */
    public <T> List<T> page(List<T> rows) {
        int size = getInt("pagesize", 0), index = Math.max(getInt("pageindex", 1), 1);
        if (size <= 0) return new ArrayList<>(rows);
        int from = Math.min((index - 1) * size, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())));
    }

    /** Parses a request body; null when it holds no JsonString. */
    static Req parse(String contentType, InputStream in) throws IOException {
        byte[] body = readAll(in);
        Map<String, String> fields = new HashMap<>();
        Map<String, Upload> files = new HashMap<>();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            multipart(body, param(contentType, "boundary"), fields, files);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String json = fields.get("JsonString");
        if (json == null) return null;
        json = json.trim();
        if (!json.startsWith("{")) json = URLDecoder.decode(json, "UTF-8");
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        JsonElement c = o.get("Content");
        return new Req(State.str(o, "Mod"), State.str(o, "Act"),
                c != null && c.isJsonObject() ? c.getAsJsonObject() : null, files);
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> fields,
                                  Map<String, Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String disposition = "", type = "";
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) disposition = line;
                else if (l.startsWith("content-type:")) type = line;
            }
            String name = param(disposition, "name"), filename = param(disposition, "filename");
            if (filename != null) {
                files.put(name, new Upload(name, filename, data));
            } else {
                String cs = param(type, "charset");
                fields.put(name, new String(data, cs != null ? Charset.forName(cs) : StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String param(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:[;:]|^)\\s*" + key + "=(\"([^\"]*)\"|[^;\\s]*)").matcher(header);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
