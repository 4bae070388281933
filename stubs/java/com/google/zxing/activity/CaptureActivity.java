// Stand-in for the camera QR scanner module (not part of zxing core; the camera is a device): it
// ends at once without a result. A scan's text would come back as the "qr_scan_result" extra.
package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
