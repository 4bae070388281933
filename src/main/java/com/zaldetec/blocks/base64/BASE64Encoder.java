package com.zaldetec.blocks.base64;

import android.util.Base64;

/**
 * Standard base64 text of a byte array, on one line.
 */
public class BASE64Encoder {
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
