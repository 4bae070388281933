/*
 * Displays the text passed in the "url" extra and either hands it to Util.openURL or goes back;
 * both buttons close the screen.
 */
package com.zaldetec.blocks.activity.deve.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.util.Util;

// Shows a scanned QR text (extra "url") and opens it in the browser.
public class ActivityQrCodeUrl extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_url);
        // A missing extra becomes "", so the text view and the open button never get null.
        final String url = getIntent().getStringExtra("url") == null ? "" : getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.tv_url)).setText(url);
        findViewById(R.id.but_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openURL(ActivityQrCodeUrl.this, url);
                // Closes the screen once the text has been passed on.
                finish();
            }
        });
        findViewById(R.id.but_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
