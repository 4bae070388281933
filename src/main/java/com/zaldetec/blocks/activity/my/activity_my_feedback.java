/*
 * Collects a feedback text and a contact number, prefilling the contact from the QQ value kept by
 * login_save. The submit button validates both fields and then sends them to the server on a
 * background thread. After a reply that does not start with "错误", the button is relabelled and
 * rewired to close the activity.
 */
package com.zaldetec.blocks.activity.my;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

public class activity_my_feedback extends Activity {

    EditText et_text, et_qq;
    Button tv_ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feedback);
        initView();
    }

    private void initView() {
        //返回
        Button bt_back = findViewById(R.id.back);
        bt_back.setOnClickListener(new quitClick());
        et_text = findViewById(R.id.et_text);
        et_qq = findViewById(R.id.et_qq);
        tv_ok = findViewById(R.id.but_ok);
        tv_ok.setOnClickListener(new feedback());

        //读取QQ
        String qq = login_save.getQQ(this);
        // Only a non-empty stored QQ value is copied in; otherwise the field keeps its layout
        // default.
        if (qq.length() > 0) {
            et_qq.setText(qq);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    class quitClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    //提交意见
    class feedback implements View.OnClickListener {
        String text, qq;

        @Override
        public void onClick(View v) {
            text = et_text.getText().toString();
            qq = et_qq.getText().toString();

            if (text.length() < 1) {
                Util.toastMsg("请您填写需要反馈的问题!", 3000);
                return;
            }
            // Contacts shorter than three characters are refused: "12" shows the reminder toast
            // and sends nothing.
            if (qq.length() < 3) {
                Util.toastMsg("请您填写联系方式\n方便问题解决后\n我们通知您!", 3000);
                return;
            }

            new feedbackThrend().start();

        }

        /**
         * Runs the network call off the main thread. It reads the listener's text and qq fields
         * when it runs, so it sends the values taken by the latest click.
         */
        class feedbackThrend extends Thread {
            public void run() {

                String token = login_save.getToken(Ones.context);
                // Text and contact are URL-encoded with Uri.encode; uid and token come from
                // login_save so the server can check the user.
                String url = "http://www.share-site.example:8806/myFeedback?uid=" + login_save.getID(Ones.context)
                        + "&token=" + token//服务器验证
                        + "&text=" + Uri.encode(text)
                        + "&qq=" + Uri.encode(qq);

                String response = openUrl.getTimeUrlText(url, "utf8",30);

                Util.toastMsg(response, 3000);

                // View changes are posted with runOnUiThread because this code runs on the worker
                // thread. After success, a second tap on the button only calls finish.
                if (!response.startsWith("错误")) {
                    activity_my_feedback.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_ok.setText("返回首页");
                            tv_ok.setOnClickListener(new quitClick());
                        }
                    });
                }
            }
        }
    }
}
