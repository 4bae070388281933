/*
 * Builds a fixed 320 by 250 dp dialog with a title, an editable name field, a drop-down list and
 * OK and cancel buttons. The setters only store values. onCreateView copies each non-null value
 * into the inflated widgets, and setUiBeforShow attaches the stored listeners to the buttons.
 * After that, getEditText, getSelect and getSelectText read the user's input back, and tipErr
 * reuses the title line to show an error.
 */
package com.zaldetec.blocks.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.adapter.myAdapter;
import com.zaldetec.blocks.adapter.myEventComboSelChange;
import com.zaldetec.blocks.dialog.base.BaseDialog;
import com.zaldetec.blocks.view.myComboView;

import java.util.List;

public class worksCreate extends BaseDialog<worksCreate> {
    private TextView tv_title = null;
    private String title = null;
    private String ok = null;
    private String cancel = null;
    private View.OnClickListener onClickListenerOk = null;
    private View.OnClickListener onClickListenerCancel = null;
    private EditText editName = null;
    private myComboView comboView = null;
    private String editText = null;
    private List<String> list=null;

    private Button tv_cancel, tv_ok;

    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * The list is only read in onCreateView, so a list supplied after the view is built never
     * reaches the drop-down.
     */
    public void setList(List<String> l) { list=l; }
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
     * Reads the live field rather than the editText seed, so it returns what the user typed. It
     * returns null until onCreateView has found the widget.
     */
    public String getEditText() {
        if (this.editName==null) return null;
        return this.editName.getText().toString();
    }
    /**
     * Overwrites the title text, because the dialog has no separate error label.
     */
    public void tipErr(String msg) {
        if (this.tv_title!=null) {
            this.tv_title.setText(msg);
        }
    }
    /**
     * Returns 0 when the drop-down's adapter is not a myAdapter, for example when no list was set,
     * so callers cannot tell that case from a real selection at index 0.
     */
    public int getSelect() {
        if (comboView.getAdapter() instanceof myAdapter) return ((myAdapter)comboView.getAdapter()).GetSelItem();
        return 0;
    }
    public String getSelectText(){
        if (comboView.getAdapter() instanceof myAdapter) return ((myAdapter)comboView.getAdapter()).getSelItemText();
        return "";
    }

    public worksCreate(Context context) {
        super(context);
    }

    /**
     * Fixes the dialog size before inflating, then applies only the values that were set, so the
     * layout's own texts remain for everything else.
     */
    @Override
    public View onCreateView() {
        widthDp(320);
        heightDp(250);

        View inflate = View.inflate(mContext, R.layout.dialog_create_works_view, null);
        tv_cancel = inflate.findViewById(R.id.tv_cancel);
        tv_ok = inflate.findViewById(R.id.tv_ok);
        tv_title = inflate.findViewById(R.id.tv_title);
        editName = inflate.findViewById(R.id.edit_name);
        comboView = inflate.findViewById(R.id.mycombo);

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

        // This is the only place an adapter is installed, with fixed item colours and height.
        // Without a list, this code leaves the combo untouched.
        if (list!=null&& comboView!=null) {
            myAdapter adp=new myAdapter(mContext, list);

            adp.SetItemBackColor("RGB(202,195,248)");
            adp.SetItemSelColor("RGB(255,162,96)");
            adp.SetItemHeight(40);
            comboView.setAdapter(adp);
            comboView.setOnItemSelectedListener(new myEventComboSelChange());
        }

        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        if (this.tv_cancel!=null) tv_cancel.setOnClickListener(onClickListenerCancel);
        if (this.tv_ok!=null) tv_ok.setOnClickListener(onClickListenerOk);
    }



}
