package com.zaldetec.blocks.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a URL into a file.
 */
public class httpDown {
    /**
     * 1 when the whole body is in localPath; -1 on failure, with no partial file left.
     * timeoutMs bounds the connect and each read.
     */
    public int UrlDown(String url, String localPath, int timeoutMs) {
        File file = new File(localPath);
        try {
            HttpURLConnection conn = openUrl.open(url, timeoutMs);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file, false)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            return 1;
        } catch (IOException | RuntimeException e) {
            file.delete();
            return -1;
        }
    }
}
