/*
 * Keeps the title, message, button texts and listeners in fields and only applies them when the
 * dialog is created: onCreateView inflates the layout and fills the texts, then setUiBeforShow
 * attaches the listeners to the two buttons. setMsgText is the hook a subclass overrides to render
 * the message another way.
 */
package com.zaldetec.blocks.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.dialog.base.BaseDialog;
import com.zaldetec.blocks.dialog.base.Swing;

/**
 * Message box with a title, a message and OK / cancel buttons. Set everything before show().
 * A cancel text of "" hides the cancel button.
 */
public class ShowMsg extends BaseDialog<ShowMsg> {
    private String title, msg, ok, cancel;
    /**
     * Either listener may be null; the button then has no click handler.
     */
    private View.OnClickListener listener, listenerCancel;

    public ShowMsg(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOk(String ok) {
        this.ok = ok;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    /** Whether the back key closes the dialog. */
    public void setCancel(boolean cancelable) {
        // This overload takes a boolean and leaves the cancel button text alone.
        setCancelable(cancelable);
    }

    public void setNeedAnim(boolean needAnim) {
        // Passing false clears any show animation set earlier.
        showAnim(needAnim ? new Swing(3, 300) : null);
    }

    public void setlistener(View.OnClickListener l) {
        listener = l;
    }

    public void setlistenercancel(View.OnClickListener l) {
        listenerCancel = l;
    }

    @Override
    public View onCreateView() {
        // Fixed width of 300 dp; the height wraps the content.
        widthDp(300);
        View v = View.inflate(mContext, R.layout.dialog_show_msg, null);
        ((TextView) v.findViewById(R.id.msg_title)).setText(title);
        // A null message becomes "", which also keeps ShowMsg2's replace call from getting null.
        setMsgText(v.findViewById(R.id.msg_text), msg == null ? "" : msg);
        Button butOk = v.findViewById(R.id.msg_ok);
        Button butCancel = v.findViewById(R.id.msg_cancel);
        butOk.setText(ok);
        butCancel.setText(cancel);
        // Both null and "" hide the cancel button; the OK button stays visible.
        if (cancel == null || cancel.length() == 0) butCancel.setVisibility(View.GONE);
        return v;
    }

    /** ShowMsg2 shows the message as HTML instead. */
    protected void setMsgText(TextView tv, String text) {
        tv.setText(text);
    }

    @Override
    public void setUiBeforShow() {
        // Runs after onCreateView has installed the content, so both buttons can be found.
        findViewById(R.id.msg_ok).setOnClickListener(listener);
        findViewById(R.id.msg_cancel).setOnClickListener(listenerCancel);
    }
}
