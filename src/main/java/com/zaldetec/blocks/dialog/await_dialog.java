package com.zaldetec.blocks.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.zaldetec.blocks.R;

/**
 * Busy indicator with a message; the user cannot close it, the caller does with quitDialog().
 */
public class await_dialog extends Dialog {

    public await_dialog(Context context, String msg) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_await);
        ((TextView) findViewById(R.id.await_msg)).setText(msg);
        setCancelable(false);
    }

    public void quitDialog() {
        dismiss();
    }
}
