/*
 * First step of changing the bound email: the user has a code sent to an address and proves
 * ownership before moving to user_email to enter a new one. When a stored address exists,
 * login_save prefills the email field. smsClick sends the code and runs a 60-second countdown on
 * the button through its Handler. okClick checks the code on a worker thread; on a reply without
 * the error prefix it starts user_email and finishes this screen. Both Handlers are created on the
 * UI thread inside initView, so their callbacks may change views.
 */
package com.zaldetec.blocks.activity.my.login.usermsg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

public class user_modifyemail extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_msg_modify_email);
        initView();
    }

    private void initView(){

        Button but_back= findViewById(R.id.back);
        but_back.setOnClickListener(new quitClick());

        Button but_ok= findViewById(R.id.but_ok);
        but_ok.setOnClickListener(new okClick());

        Button but_sms = findViewById(R.id.sendPhoneSms);
        but_sms.setOnClickListener(new smsClick());


        //获取旧的邮箱
        String old_email = login_save.getEmail(this);
        // Prefills the field only when the stored email is non-null and non-empty; otherwise the
        // field keeps its layout default.
        if(old_email!=null&&!old_email.equals("")){
            //有旧邮箱
            //设置

            EditText edittext = findViewById(R.id.edit_phonenum);
            edittext.setText(old_email);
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


    class quitClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Checks the entered code. randomCode is a field so that modify_thread reads the value
     * captured at click time.
     */
    class okClick implements View.OnClickListener{
        String randomCode;
        @Override
        public void onClick(View v) {
            EditText edit = findViewById(R.id.edit_randomCode);
            randomCode = edit.getText().toString();

            // Only the length is checked, so any six characters pass.
            if(randomCode.length()!=6){
                Toast.makeText(user_modifyemail.this, "验证码格式不正确!", Toast.LENGTH_LONG).show();
                return;
            }

            new Thread(new modify_thread()).start();
        }

        class modify_thread extends Thread{
            public void run(){
                // The email sent here is the one stored by login_save, not the text in the field.
                // Editing the field before confirming therefore does not change which address the
                // code is checked against.
                String url="http://www.app-server.example:8806/checkEmailMessage?uid=" + Util.getLoginUserID() + "&token=" + login_save.getToken(Ones.context)+ "&email=" + Uri.encode(login_save.getEmail(user_modifyemail.this))+"&random="+randomCode;
                String str=openUrl.getTimeUrlText(url, "utf8", 30);
                msgHandler.sendMessage(msgHandler.obtainMessage(1,str));
            }
        }

        private final Handler msgHandler = new Handler() {
            @SuppressWarnings("deprecation")
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String str = (String) msg.obj;
                    // A reply with the error prefix is shown as it stands; any other reply counts
                    // as verified.
                    if(str.startsWith("错误")){
                        Toast.makeText(user_modifyemail.this, str, Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(user_modifyemail.this, "验证成功!", Toast.LENGTH_LONG).show();
                        // Starting user_email and then finishing removes this screen from the back
                        // stack, so pressing back from user_email does not return here.
                        Intent it = new Intent(user_modifyemail.this,user_email.class);
                        startActivity(it);
                        finish();
                    }
                }
            }
        };
    }

    /**
     * Follows the same code-request flow as in user_email: it reads the field, locks the button,
     * then runs the countdown and send threads side by side.
     */
    class smsClick implements View.OnClickListener{
        private Button but;
        private int time=60;
        private String emailNum = "";

        @Override
        public void onClick(View v) {
            Button but = (Button) v;
            this.but = but;

            EditText editemail = findViewById(R.id.edit_phonenum);
            emailNum = editemail.getText().toString();

            // Only an '@' is required, so 'x@' passes and 'abc' does not.
            if (emailNum.indexOf("@")==-1) {
                Toast.makeText(v.getContext(), "请输入正确的邮箱号!", Toast.LENGTH_LONG).show();
                return;
            }

            // The button ignores clicks until message 2 installs a new listener.
            but.setOnClickListener(null);//只能点击一次

            new Thread(new time_thread()).start();

            new Thread(new send_thread()).start();
        }

        class time_thread extends Thread{
            public void run(){
                // With time at 60 this gives 60 updates, from '60' down to '1', about one per
                // second, followed by message 2.
                for (int j = 0; j < time; j++) {
                    msgHandler.sendMessage(msgHandler.obtainMessage(1, (time - j) + ""));
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                msgHandler.sendMessage(msgHandler.obtainMessage(2));
            }
        }

        class send_thread extends Thread{
            public void run(){
                // Unlike the check request, this sends the code to the typed address; Uri.encode
                // keeps characters such as '&' from splitting the query.
                String url="http://www.app-server.example:8806/sendEmailMessage?uid=" + Util.getLoginUserID() + "&token=" + login_save.getToken(Ones.context)+ "&email=" + Uri.encode(emailNum);
                String str=openUrl.getTimeUrlText(url, "utf8", 30);
                msgHandler.sendMessage(msgHandler.obtainMessage(3,str));
            }
        }
        private final Handler msgHandler = new Handler() {
            @SuppressWarnings("deprecation")
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String timestr = (String) msg.obj;
                    but.setText(timestr+"秒后可重试");
                } else if (msg.what == 2) {
                    // A new smsClick resets time and emailNum for the next request.
                    but.setOnClickListener(new smsClick());
                    but.setText("获取验证码");
                }else if(msg.what == 3){
                    String str = (String) msg.obj;
                    if(str.startsWith("错误")){
                        Toast.makeText(user_modifyemail.this, str, Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(user_modifyemail.this, "信息已发送成功!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }
}
