package com.zaldetec.blocks.base64;

import android.util.Base64;

import java.io.IOException;

/**
 * Bytes of base64 text; line breaks and other characters outside the alphabet are skipped.
 */
public class BASE64Decoder {
    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
