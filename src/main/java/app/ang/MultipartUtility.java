package app.ang;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

/**
 * Builds a multipart/form-data POST: form fields and file parts are collected in order, and
 * finish() sends them and returns the server's reply text.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final Charset charset;
    private final HttpURLConnection httpConn;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    /**
     * Prepares a POST to requestURL; text parts are encoded with charset.
     */
    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = Charset.forName(charset);
        boundary = "----AngFormBoundary" + System.currentTimeMillis();

        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setConnectTimeout(15000);
        httpConn.setReadTimeout(60000);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    /**
     * Adds a request header. A Content-Type header is not applied: the body is multipart and the
     * server needs the multipart type with its boundary to read it.
     */
    public void addHeaderField(String name, String value) {
        if ("Content-Type".equalsIgnoreCase(name)) {
            return;
        }
        httpConn.setRequestProperty(name, value);
    }

    /**
     * Adds a text field. A null value is sent as the text "null", as the JSON requests send a
     * missing value built with "" + x.
     */
    public void addFormField(String name, String value) {
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
        write("Content-Type: text/plain; charset=" + charset.name() + LINE_FEED);
        write(LINE_FEED);
        write(String.valueOf(value) + LINE_FEED);
    }

    /**
     * Adds the content of uploadFile as a file part named fieldName.
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String type = URLConnection.guessContentTypeFromName(fileName);
        if (type == null) {
            type = "application/octet-stream";
        }
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED);
        write("Content-Type: " + type + LINE_FEED);
        write("Content-Transfer-Encoding: binary" + LINE_FEED);
        write(LINE_FEED);
        InputStream in = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        write(LINE_FEED);
    }

    /**
     * Closes the multipart body, sends the request and returns the reply text (the error body for
     * an error status).
     */
    public String finish() throws IOException {
        write("--" + boundary + "--" + LINE_FEED);
        byte[] data = body.toByteArray();
        try {
            httpConn.setFixedLengthStreamingMode(data.length);
            OutputStream out = httpConn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            int status = httpConn.getResponseCode();
            InputStream in = status >= 400 ? httpConn.getErrorStream() : httpConn.getInputStream();
            if (in == null) {
                throw new IOException("Server returned status " + status + " with no body");
            }
            return HttpManager.readAll(in);
        } finally {
            httpConn.disconnect();
        }
    }

    private void write(String text) {
        byte[] bytes = text.getBytes(charset);
        body.write(bytes, 0, bytes.length);
    }
}
