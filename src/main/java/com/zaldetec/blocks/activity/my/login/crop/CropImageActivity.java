/*
 * Reads the source uri into a single bitmap, trims it to a centred square when the square flag is
 * set, and displays it. Confirm compresses that same bitmap as JPEG quality 90 into the file path
 * of the EXTRA_OUTPUT uri and returns the uri; cancel returns with no data. Every read or write
 * failure goes through error(), which returns the exception to the caller.
 */
package com.zaldetec.blocks.activity.my.login.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login.portrait.BitmapHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the source image cropped (largest centred square when asked), 确定 writes it as JPEG
 * to the output uri's file and returns RESULT_OK; errors return Crop.RESULT_ERROR.
 */
public class CropImageActivity extends Activity {

    private Bitmap mBitmap;
    private Uri mOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        mOutput = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The stream is closed by try-with-resources; a missing or unreadable uri ends the screen
        // with the error result.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            mBitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            error(e);
            return;
        }
        // decodeStream gives null for data that is not an image, which also becomes an error.
        if (mBitmap == null) {
            error(new IOException("图片读取失败!"));
            return;
        }
        if (getIntent().getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
            // A 1200x800 image becomes the 800x800 square starting at x 200, y 0.
            mBitmap = BitmapHelper.cropBitmap(mBitmap, 1, 1);
        }
        ((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(mBitmap);
        findViewById(R.id.but_crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the uri's path is used, so the destination has to be a file uri.
                try (FileOutputStream out = new FileOutputStream(mOutput.getPath())) {
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    error(e);
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, mOutput));
                finish();
            }
        });
        findViewById(R.id.but_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * The result is set before finish() so that it reaches the caller.
     */
    private void error(Throwable e) {
        setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        finish();
    }
}
