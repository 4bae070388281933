/*
 * Starts the QR scanner only after camera and storage-read permission are granted. It then opens a
 * scanned URL in its own screen.
 */
package com.zaldetec.blocks.activity.deve;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.google.zxing.activity.CaptureActivity;
import com.zaldetec.blocks.activity.deve.activity.ActivityQrCodeUrl;
import com.zaldetec.blocks.util.Ones;

public class ScanQrCode {
    public static void startQrCode(Activity activity){
        // Each missing permission is requested separately and the call returns, so the caller must
        // call again after a grant to reach the scanner.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,new String[] {android.Manifest.permission.CAMERA},11003);
            return;
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11004);
            return;
        }
        Intent intent = new Intent(activity, CaptureActivity.class);
        // The scan result comes back to the given activity under request code 11002.
        activity.startActivityForResult(intent, 11002);
    }
    /**
     * Uses the global Ones.activity instead of a passed activity, so that field must be set before
     * this runs.
     */
    public static void qrCodeReturn(String url){
        Intent intent = new Intent(Ones.activity, ActivityQrCodeUrl.class);
        intent.putExtra("url",url);
        Ones.activity.startActivity(intent);
    }

}
