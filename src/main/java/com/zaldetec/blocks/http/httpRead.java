package com.zaldetec.blocks.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * HTTP GET of a UTF-8 text, "" on any failure.
 */
public class httpRead {
    private static final int TIMEOUT_MS = 10000;

    public static String readHttp(String url) {
        try {
            return new String(openUrl.get(url, TIMEOUT_MS), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }
}
