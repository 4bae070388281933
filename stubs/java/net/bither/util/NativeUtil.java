// Stand-in for the bither NativeUtil JPEG compressor (a JNI library no registry serves): a small
// working replacement of the call the app makes, on Android's own JPEG encoder.
package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {
    private static final int QUALITY = 50;

    /** Writes the bitmap to the path as a JPEG; a null bitmap or a failed write leaves it as it was. */
    public static void compressBitmapForPhoto(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
