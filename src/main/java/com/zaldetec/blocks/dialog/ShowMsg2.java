package com.zaldetec.blocks.dialog;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * ShowMsg whose message is HTML: line breaks are kept and <a href> links open in the browser.
 */
public class ShowMsg2 extends ShowMsg {

    public ShowMsg2(Context context) {
        super(context);
    }

    @Override
    protected void setMsgText(TextView tv, String text) {
        tv.setText(Html.fromHtml(text.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
