package com.zaldetec.blocks.activity.my.login.portrait;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.zaldetec.blocks.file.MyFileHoop;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

    /** Image file as "data:image/png;base64,..."; a file that is no image is passed as is (readBase64File). */
    public static String ToPngBase64(String path) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) return MyFileHoop.readBase64File(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Decodes src (any image format) and writes it to dst as PNG. */
    public static void BmpToPng(String src, String dst, int quality) {
        Bitmap bmp = BitmapFactory.decodeFile(src);
        if (bmp != null) write(bmp, Bitmap.CompressFormat.PNG, quality, dst);
    }

    /** Largest centred part of bmp with the aspect ratio width:height. */
    public static Bitmap cropBitmap(Bitmap bmp, int width, int height) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int cw = w, ch = (int) ((long) w * height / width);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * width / height);
        }
        return Bitmap.createBitmap(bmp, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    /** bmp scaled to exactly width x height. */
    public static Bitmap changeBitmapSize(Bitmap bmp, int width, int height) {
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    /** Writes bmp to path as PNG. */
    public static void saveBitmap(Bitmap bmp, String path) {
        write(bmp, Bitmap.CompressFormat.PNG, 100, path);
    }

    /** bmp scaled down until its JPEG (quality 85, as a WeChat thumb) fits in maxBytes. */
    public static Bitmap compressBitmap(Bitmap bmp, int maxBytes) {
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
            if (out.size() <= maxBytes || bmp.getWidth() < 8 || bmp.getHeight() < 8) return bmp;
            bmp = changeBitmapSize(bmp, bmp.getWidth() * 4 / 5, bmp.getHeight() * 4 / 5);
        }
    }

    private static void write(Bitmap bmp, Bitmap.CompressFormat format, int quality, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bmp.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
