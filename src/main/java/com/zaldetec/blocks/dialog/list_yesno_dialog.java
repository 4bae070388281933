/*
 * Builds a yes/no dialog whose title and button texts come from setParam. onCreateView inflates
 * the list layout and sets those texts, and setUiBeforShow wires the two buttons. setParam only
 * stores values in fields, so it must run before those two methods read them. setUiBeforShow in
 * turn needs mLayout, which only onCreateView assigns.
 */
package com.zaldetec.blocks.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.dialog.base.BaseDialog;

/**
 * Yes/no dialog around a ListView (R.id.list in mLayout) that the caller fills after show().
 * A null listener closes the dialog.
 */
public class list_yesno_dialog extends BaseDialog<list_yesno_dialog> {
    public View mLayout;
    private String title, ok, cancel;
    private View.OnClickListener okListener, cancelListener;

    public list_yesno_dialog(Context context) {
        super(context);
    }

    public void setParam(Context context, String title, String ok, View.OnClickListener okListener,
                         String cancel, View.OnClickListener cancelListener) {
        this.title = title;
        this.ok = ok;
        this.cancel = cancel;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    @Override
    public View onCreateView() {
        widthDp(300);
        mLayout = View.inflate(mContext, R.layout.dialog_list_yesno, null);
        ((TextView) mLayout.findViewById(R.id.list_title)).setText(title);
        ((Button) mLayout.findViewById(R.id.list_ok)).setText(ok);
        ((Button) mLayout.findViewById(R.id.list_cancel)).setText(cancel);
        return mLayout;
    }

    @Override
    public void setUiBeforShow() {
        // Shared fallback for either button: a null listener just dismisses. A given listener
        // replaces this entirely, so it must dismiss the dialog itself if it wants it closed.
        View.OnClickListener quit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        mLayout.findViewById(R.id.list_ok).setOnClickListener(okListener == null ? quit : okListener);
        mLayout.findViewById(R.id.list_cancel).setOnClickListener(cancelListener == null ? quit : cancelListener);
    }
}
