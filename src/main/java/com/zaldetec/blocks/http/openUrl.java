package com.zaldetec.blocks.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP GET of a text. Every request that leaves the app goes through serverUrl, so the system
 * property blocks.server (for example http://127.0.0.1:8806) sends it to that server instead of
 * the host the URL names; unset, URLs go out as written. With it set, cloud storage uses the bucket
 * named by blocks.server.bucket (default "blocks").
 */
public class openUrl {
    public static final String SERVER_SETTING = "blocks.server";

    /** The body as text; never null: a failure comes back as text starting with "错误". */
    public static String getTimeUrlText(String url, String charset, int timeoutSeconds) {
        try {
            return new String(get(url, timeoutSeconds * 1000), charset);
        } catch (IOException | RuntimeException e) {
            return "错误:网络连接失败!" + e.getMessage();
        }
    }

    /**
     * The URL with scheme, host and port replaced by the blocks.server setting, path and query
     * kept, and characters that may not stand in a URL (spaces, Chinese text) percent-encoded as
     * UTF-8, as Android's own HTTP stack sends them.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_SETTING, "");
        int scheme = url.indexOf("://");
        if (server.length() > 0 && scheme > 0) {
            int path = scheme + 3;
            while (path < url.length() && "/?#".indexOf(url.charAt(path)) < 0) {
                path++;
            }
            url = server.replaceAll("/+$", "") + url.substring(path);
        }
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= ' ' || c >= 0x7f || c == '"' || c == '<' || c == '>' || c == '`' || c == '{' || c == '}' || c == '|' || c == '\\' || c == '^') {
                out.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            } else {
                out.append((char) c);
            }
        }
        return out.toString();
    }

    /** The bucket the blocks.server setting names, or the given one when the setting is unset. */
    public static String serverBucket(String bucket) {
        return System.getProperty(SERVER_SETTING, "").length() > 0 ? System.getProperty(SERVER_SETTING + ".bucket", "blocks") : bucket;
    }

    /** Opens a GET of the URL (through serverUrl) and checks that the reply is 2xx. */
    static HttpURLConnection open(String url, int timeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            conn.disconnect();
            throw new IOException("HTTP " + code);
        }
        return conn;
    }

    static byte[] get(String url, int timeoutMs) throws IOException {
        HttpURLConnection conn = open(url, timeoutMs);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
