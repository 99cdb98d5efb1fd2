/*
 * Stand-in for the company's HR server, which can't be had here: reads a request body the way
 * the app sends it — a JSON object (HttpManager), a form (Volley) or multipart/form-data
 * (MultipartUtility: form fields and a file part).
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Body {

    static class FilePart {
        String filename;
        byte[] bytes;
    }

    final Map<String, String> fields = new HashMap<>();
    final Map<String, FilePart> files = new HashMap<>();
    JsonObject json = new JsonObject();

    /** A field as text, "" when absent. */
    String get(String key) {
        String v = fields.get(key);
        return v == null ? "" : v;
    }

    JsonArray array(String key) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static Body parse(List<String> contentTypes, byte[] raw) {
        Body b = new Body();
        String all = contentTypes == null ? "" : String.join(", ", contentTypes);
        Matcher m = Pattern.compile("boundary=(\"?)([^\";,\\s]+)\\1").matcher(all);
        if (m.find()) {
            b.parseMultipart(raw, m.group(2));
            return b;
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("--") && text.indexOf('\n') > 2) {   // multipart whose Content-Type header got replaced
            b.parseMultipart(raw, text.substring(2, text.indexOf('\n')).trim());
            return b;
        }
        if (text.startsWith("{")) {
            b.json = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : b.json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) b.fields.put(e.getKey(), e.getValue().getAsString());
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                b.fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return b;
    }

    private void parseMultipart(byte[] raw, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;   // closing delimiter
            start = skipLine(raw, start);
            int next = indexOf(raw, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next;
            if (contentEnd >= 2 && raw[contentEnd - 2] == '\r' && raw[contentEnd - 1] == '\n') contentEnd -= 2;
            if (contentEnd < contentStart) contentEnd = contentStart;
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (name != null) {
                byte[] content = java.util.Arrays.copyOfRange(raw, contentStart, contentEnd);
                if (filename != null) {
                    FilePart f = new FilePart();
                    f.filename = filename;
                    f.bytes = content;
                    files.put(name, f);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int skipLine(byte[] a, int from) {
        for (int i = from; i < a.length; i++) if (a[i] == '\n') return i + 1;
        return a.length;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
