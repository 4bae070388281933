/*
 * Reads QR codes from image files and shrinks bitmaps before decoding. scanningImage checks that
 * the path is a file and decodes it at full size. It then shrinks it toward 500×500 by re-encoding
 * it as PNG and decoding it again with a sample size from calculateInSampleSize. The pixels go
 * through ZXing's RGBLuminanceSource, HybridBinarizer and QRCodeReader. Each compressBitmap
 * overload decodes in two passes: bounds only, then the real image.
 */
package com.zaldetec.blocks.pay.qrCode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaldetec.blocks.file.MyFileHoop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class QRBarCodeUtil {
    /**
     * Takes the smaller of the rounded height and width ratios, so at least one side stays near
     * its requested size. For 2000 wide by 1500 high with 500×500, the height ratio is 3 and the
     * width ratio is 4, so the result is 3. A zero requested side turns scaling off.
     */
    public static final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int xSampleSize;
        int height = options.outHeight;
        int width = options.outWidth;
        if (reqWidth != 0 && reqHeight != 0) {
            // The image already fits in both directions, so it is not downsampled.
            if (height <= reqHeight && width <= reqWidth) {
                return 1;
            }
            // Rounding can give 0 when a side is under half its target. BitmapFactory treats a
            // sample size below 1 as 1.
            int heightSampleSize = Math.round((float) height / reqHeight);
            int widthSampleSize = Math.round((float) width / reqWidth);
            if (heightSampleSize < widthSampleSize) {
                xSampleSize = heightSampleSize;
            } else {
                xSampleSize = widthSampleSize;
            }
            return xSampleSize;
        }
        return 1;
    }

    public static final Bitmap compressBitmap(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, which calculateInSampleSize needs
        // before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static final Bitmap compressBitmap(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Round-trips through lossless PNG, so the sample size can be applied to an in-memory bitmap.
     */
    public static final Bitmap compressBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        Bitmap result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
            bitmap.compress(compressFormat, 100, baos);
            byte[] bytes = baos.toByteArray();
            result = compressBitmap(bytes, reqWidth, reqHeight);
            // If closing throws IOException, the method returns the input bitmap rather than the
            // scaled one.
            baos.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Returns the decoded text, or null when the path is not a file, the image can't be decoded or
     * no readable QR code is found.
     */
    public static String scanningImage(String _image_path) {
        if (!MyFileHoop.isFile(_image_path)) {
            return null;
        }
        Result result = null;
        Bitmap bitmap = BitmapFactory.decodeFile(_image_path);
        if (bitmap == null) {
            return null;
        }
        // A 2000×1500 photo gets sample size 3 and decodes to roughly 666×500 before scanning.
        Bitmap bitmap2 = compressBitmap(bitmap, 500, 500);
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        // The character-set hint tells the reader how to turn byte-mode data into text.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        // Row-major ARGB pixels, with the stride equal to the bitmap width.
        int[] pixels = new int[bitmap2.getWidth() * bitmap2.getHeight()];
        bitmap2.getPixels(pixels, 0, bitmap2.getWidth(), 0, 0, bitmap2.getWidth(), bitmap2.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap2.getWidth(), bitmap2.getHeight(), pixels);
        BinaryBitmap bBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // The three decode exceptions are only logged, which leaves result null and makes the
            // method return null.
            result = reader.decode(bBitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e2) {
            e2.printStackTrace();
        } catch (FormatException e3) {
            e3.printStackTrace();
        }
        if (result != null) {
            return result.getText();
        }
        return null;
    }
}
