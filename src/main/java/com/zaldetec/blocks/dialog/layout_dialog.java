package com.zaldetec.blocks.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * Dialog showing the given layout (mLayout). cancelable says whether the back key closes it.
 */
public class layout_dialog extends Dialog {
    public View mLayout;

    public layout_dialog(Context context, int layoutRes, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLayout = LayoutInflater.from(context).inflate(layoutRes, null);
        setContentView(mLayout);
        setCancelable(cancelable);
    }

    public void quit() {
        dismiss();
    }
}
