/*
 * Shows the consent dialog for the service agreement and privacy policy through yesno_dialog2,
 * with anchor tags to both pages in the message. Agreeing runs the caller's listener, and
 * declining ends the process.
 */
package com.zaldetec.blocks.update;

import android.content.Context;
import android.view.View;

import com.zaldetec.blocks.dialog.yesno_dialog2;

public class privacyAgreement {
    static final String url1 = "http://www.app-service.example/fuwu.html";
    static final String url2 = "http://www.app-service.example/yinsi.html";

    static final String msg = "请你务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，包括但不限于：为了向你提供网络通讯、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。\n" +
            "你可阅读<a href=" + url1 + ">《服务协议》</a>和<a href=" + url2 + ">《隐私政策》</a>了解详细信息。如你同意，请点击“同意”开始接受我们的服务。";

    //弹出对话框
    public static void messageBox(Context context, View.OnClickListener yesClick) {
        yesno_dialog2.messageBox(
                context,
                "服务协议和隐私政策",
                msg,
                "同意",
                yesClick,
                "暂不使用",
                new quitClick());

        // Outside taps can't dismiss the dialog, so the user has to press a button.
        yesno_dialog2.mDialog.setCanceledOnTouchOutside(false);
    }

    //退出
    public static void quit() {
        yesno_dialog2.quit();
    }

    static class quitClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Exits the whole process with status 0 instead of only closing the dialog.
            System.exit(0);
        }
    }
}
