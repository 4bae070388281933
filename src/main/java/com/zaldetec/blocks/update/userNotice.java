/*
 * Shows a dialog with a message, keeping the context, dialog, layout and text in static fields so
 * the click listeners can reach them. messageBox builds and shows the dialog, then wires it
 * through initEvent; the first button passes the text to login_save.setNotice before closing, and
 * the close text only closes.
 */
package com.zaldetec.blocks.update;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.dialog.layout_dialog;

public class userNotice {
    static Context mContext = null;
    static layout_dialog mDialog = null;
    static View mLayout = null;
    public static boolean mInit = false;
    static String mContent = "";

    public static void messageBox( final Context context, final String message) {
        mContext = context;
        mContent=message;
        mDialog = new layout_dialog(context, R.layout.activity_user_notice, true);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);
        mLayout = mDialog.mLayout;

        mInit = true;
        // initEvent reads mDialog and mContent, so it works only after they are set above; calling
        // it first would throw on a null dialog.
        initEvent();

    }
    public static void initEvent() {

        Button mBtnQuit = mDialog.findViewById(R.id.button1);
        mBtnQuit.setOnClickListener(new userNotice.quitClick());

        TextView mNotice = mDialog.findViewById(R.id.textView3);
        mNotice.setText(mContent);

        TextView mClose = mDialog.findViewById(R.id.textView5);
        mClose.setOnClickListener(new closeClick());

    }

    private static class quitClick implements View.OnClickListener {
        public void onClick(View v) {
            login_save.setNotice(v.getContext(),mContent);
            mDialog.quit();
        }
    }

    static class closeClick implements View.OnClickListener {
        public void onClick(View v) {
            mDialog.quit();
        }
    }

}
