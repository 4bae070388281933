/*
 * Same static message-box helper as yesno_dialog, but built on ShowMsg2 with its own static
 * mDialog, so the two helpers never close each other's dialogs.
 */
package com.zaldetec.blocks.dialog;

import android.content.Context;
import android.view.View;

public class yesno_dialog2 {
    public static ShowMsg2 mDialog;
    /**
     * Replaces mDialog without dismissing a box that is still open, and that older box can then no
     * longer be reached through quit.
     */
    public static void messageBox(Context con, String title, String msg, String ok, View.OnClickListener listenerok, String cancel, View.OnClickListener listenercancel){
        mDialog = new ShowMsg2(con);
        mDialog.setTitle(title);
        mDialog.setMsg(msg);
        mDialog.setOk(ok);
        mDialog.setCancel(cancel);
        mDialog.setNeedAnim(false);
        mDialog.setCancel(true);
        if (listenerok == null) {
            mDialog.setlistener(new quitClick());
        } else {
            mDialog.setlistener(listenerok);
        }
        if (listenercancel == null) {
            mDialog.setlistenercancel(new quitClick());
        } else {
            mDialog.setlistenercancel(listenercancel);
        }
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Calling it again after the field is cleared does nothing.
     */
    public static void quit() {
        if(mDialog!=null){
            mDialog.dismiss();
            mDialog = null;
        }
    }
    private static class quitClick implements View.OnClickListener {
        public void onClick(View v) {
            quit();
        }
    }
}
