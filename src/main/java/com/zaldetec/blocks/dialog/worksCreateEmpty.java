/*
 * Fixed 320 by 250 dp dialog asking for a name, with a configurable title, button texts, seed text
 * and OK and cancel listeners. The setters only store values. onCreateView copies the non-null
 * ones into the inflated widgets and setUiBeforShow attaches the stored listeners, so everything
 * must be set before the view is built. getEditText and tipErr work on the live widgets
 * afterwards.
 */
package com.zaldetec.blocks.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.dialog.base.BaseDialog;

//空白项目
public class worksCreateEmpty extends BaseDialog<worksCreateEmpty> {
    private TextView tv_title = null;
    private String title = null;
    private String ok = null;
    private String cancel = null;
    /**
     * These listeners are attached in setUiBeforShow, not when set. A null listener leaves its
     * button without a click handler.
     */
    private View.OnClickListener onClickListenerOk = null;
    private View.OnClickListener onClickListenerCancel = null;
    private EditText editName = null;
    private String editText = null;

    private Button tv_cancel, tv_ok;

    public void setTitle(String title) {
        this.title = title;
    }
    public void setOk(String ok) {
        this.ok = ok;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public void setlistenerOk(View.OnClickListener onClickListenerOk) {
        this.onClickListenerOk = onClickListenerOk;
    }

    public void setlistenerCancel(View.OnClickListener onClickListenerCancel) {
        this.onClickListenerCancel = onClickListenerCancel;
    }

    public void setEditText(String st) {
        editText = st;
    }
    /**
     * Returns null before the view exists, and otherwise the current field contents, which may
     * differ from the seed passed to setEditText.
     */
    public String getEditText() {
        if (this.editName==null) return null;
        return this.editName.getText().toString();
    }
    /**
     * Reports errors by replacing the title text, and does nothing until the view is built.
     */
    public void tipErr(String msg) {
        if (this.tv_title!=null) {
            this.tv_title.setText(msg);
        }
    }

    public worksCreateEmpty(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        widthDp(320);
        heightDp(250);

        View inflate = View.inflate(mContext, R.layout.dialog_create_works_view_empty, null);
        tv_cancel = inflate.findViewById(R.id.tv_cancel);
        tv_ok = inflate.findViewById(R.id.tv_ok);
        tv_title = inflate.findViewById(R.id.tv_title);
        editName = inflate.findViewById(R.id.edit_name);

        if (title != null) {
            tv_title.setText(title);
        }
        if (ok != null) {
            tv_ok.setText(ok);
        }
        if (cancel != null) {
            tv_cancel.setText(cancel);
        }
        if (editText != null) {
            editName.setText(editText);
        }

        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        if (this.tv_cancel!=null) tv_cancel.setOnClickListener(onClickListenerCancel);
        if (this.tv_ok!=null) tv_ok.setOnClickListener(onClickListenerOk);
    }
}
