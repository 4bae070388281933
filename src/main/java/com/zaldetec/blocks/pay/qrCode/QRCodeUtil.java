/*
 * Renders a string as a QR code bitmap of the given size. ZXing's QRCodeWriter builds a BitMatrix,
 * and each cell is painted with one of two caller-given colour ints. Empty content, a negative
 * size or a WriterException returns null.
 */
package com.zaldetec.blocks.pay.qrCode;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public final class QRCodeUtil {
    /**
     * Null or empty hint strings are left out, so the writer's own defaults apply to those
     * settings.
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, String character_set, String error_correction, String margin, int color_black, int color_white) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Negative sizes give null without encoding. Only WriterException is caught.
        if (widthPix >= 0 && heightPix >= 0) {
            try {
                Hashtable<EncodeHintType, String> hst = new Hashtable<>();
                if (!TextUtils.isEmpty(character_set)) {
                    hst.put(EncodeHintType.CHARACTER_SET, character_set);
                }
                if (!TextUtils.isEmpty(error_correction)) {
                    hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);
                }
                if (!TextUtils.isEmpty(margin)) {
                    hst.put(EncodeHintType.MARGIN, margin);
                }
                BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
                // Index is y * width + x. With width 300, the cell at x 5, y 2 lands at 605.
                int[] pixels = new int[widthPix * heightPix];
                for (int y = 0; y < heightPix; y++) {
                    for (int x = 0; x < widthPix; x++) {
                        if (matrix.get(x, y)) {
                            pixels[(y * widthPix) + x] = color_black;
                        } else {
                            pixels[(y * widthPix) + x] = color_white;
                        }
                    }
                }
                // ARGB_8888 keeps the alpha channel of both colour ints.
                Bitmap result = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
                result.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
                return result;
            } catch (WriterException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
