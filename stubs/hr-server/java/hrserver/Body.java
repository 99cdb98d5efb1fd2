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

import org.apache.commons.fileupload.MultipartStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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

    /** Reads each part with commons-fileupload: a part with a filename is a file, the others are fields. */
    private void parseMultipart(byte[] raw, String boundary) {
        try {
            MultipartStream in = new MultipartStream(new ByteArrayInputStream(raw),
                    boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
            for (boolean more = in.skipPreamble(); more; more = in.readBoundary()) {
                String headers = in.readHeaders();
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                in.readBodyData(content);
                String name = headerParam(headers, "name");
                String filename = headerParam(headers, "filename");
                if (name == null) continue;
                if (filename != null) {
                    FilePart f = new FilePart();
                    f.filename = filename;
                    f.bytes = content.toByteArray();
                    files.put(name, f);
                } else {
                    fields.put(name, content.toString(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            // A malformed body keeps the parts read before the fault.
        }
    }

    private static String headerParam(String headers, String param) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
