/*
 * Android activity that registers an account from a phone number, an SMS verification code and a
 * password, then logs the new account in. The SMS button starts a countdown thread and a send
 * thread that both post to a handler, which updates the button text and shows the send result. The
 * register button checks the inputs, then a worker thread calls the register endpoint; on success
 * a second thread logs in with the same phone and password, and the returned login string is saved
 * before the activity closes. The terms screen is given this activity's handler through a static
 * field so it can set the agreement checkbox.
 */
package com.zaldetec.blocks.activity.my.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login.my_login_user;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

public class my_register_phone extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phonenum);
        initView();
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
        StatusBarUtil.setDarkMode(this);
    }
    /**
     * Each button gets a fresh listener instance, so the registration and SMS state held in
     * regClick and smsClick lasts as long as this activity's views.
     */
    private void initView(){
        Button but_back = findViewById(R.id.back);
        but_back.setOnClickListener(new quitClick());

        Button but_sms = findViewById(R.id.sendPhoneSms);
        but_sms.setOnClickListener(new smsClick());

        Button but_reg = findViewById(R.id.but_reg);
        but_reg.setOnClickListener(new regClick());

        Button but_user = findViewById(R.id.but_user);
        but_user.setOnClickListener(new userClick());

        Button but_login = findViewById(R.id.but_login);
        but_login.setOnClickListener(new loginClick());
        Button but_terms = findViewById(R.id.but_terms);
        but_terms.setOnClickListener(new termsClick());
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field is cleared only while it still holds this activity's handler, so a
        // handler stored by another instance is left alone.
        if (my_register_terms.mHandler == mHandler) my_register_terms.mHandler = null;
    }
    class quitClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            my_register_phone.this.finish();
        }
    }

    class termsClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(),my_register_terms.class);
            v.getContext().startActivity(intent);
            // Stores this activity's handler in a static field of the terms class; messages posted
            // to it are processed by mHandler below.
            my_register_terms.mHandler = mHandler;
        }
    }
    /**
     * Message protocol: arg1 == 1 targets the agreement checkbox, and arg2 0 unchecks it while 1
     * checks it. Any other arg1 or arg2 value is ignored.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if( msg.arg1 == 1) {
                CheckBox checkBox = my_register_phone.this.findViewById(R.id.check_terms);
                if( msg.arg2 == 0) checkBox.setChecked(false);
                else if( msg.arg2 == 1) checkBox.setChecked(true);
            }

        }
    };
    class loginClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(),my_login_user.class);
            v.getContext().startActivity(intent);
            my_register_phone.this.finish();
        }
    }

    class userClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(),my_register_user.class);
            v.getContext().startActivity(intent);
            my_register_phone.this.finish();
        }
    }

    class regClick implements View.OnClickListener{

        /**
         * Blocks a second submission while a request is in flight. It is set before the register
         * thread starts and cleared only in msgHandler once the whole exchange has ended.
         */
        boolean isRegistering = false;
        /**
         * Captured on the UI thread in onClick so the worker threads build their URLs from the
         * values entered at submit time.
         */
        String phoneNum,randomCode,pass;
        @Override
        public void onClick(View v) {
            if( isRegistering) {
                Toast.makeText(v.getContext(),"正在注册中...",Toast.LENGTH_LONG).show();
                return;
            }

            CheckBox checkBox = findViewById(R.id.check_terms);
            boolean ischeck = checkBox.isChecked();
            if( ischeck == false) {
                Toast.makeText(v.getContext(),"使用本软件,必须同意本软件用户协议!",Toast.LENGTH_LONG).show();
                return;
            }

            EditText edit_phone = findViewById(R.id.edit_phonenum);
            EditText edit_code = findViewById(R.id.edit_randomCode);
            EditText edit_pass = findViewById(R.id.edit_pass);

            phoneNum = edit_phone.getText().toString();
            randomCode = edit_code.getText().toString();
            pass = edit_pass.getText().toString();
            // The phone number must be exactly 11 digits, so a 10-digit entry such as 1380013800
            // is rejected.
            if(!Util.isAllNum(phoneNum) || phoneNum.length() != 11) {
                Toast.makeText(v.getContext(),"请输入正确的手机号!",Toast.LENGTH_LONG).show();
                return;
            }
            // The verification code must be exactly 6 digits.
            if(!Util.isAllNum(randomCode) || randomCode.length() != 6) {
                Toast.makeText(v.getContext(),"请输入正确的手机验证码!",Toast.LENGTH_LONG).show();
                return;
            }
            if( !Util.isPassStr(pass)) {
                Toast.makeText(v.getContext(),"密码格式不正确!",Toast.LENGTH_LONG).show();
                return;
            }

            // The flag is raised before the thread starts, so a tap that arrives while the request
            // is pending sees it.
            isRegistering = true;
            new Thread(new reg_thread()).start();

        }

        class login_thread extends Thread {
            public void run() {
                // The phone number is used as the login username.
                String url = "http://www.service.example:8806/userLogin?username="+phoneNum+"&userpass="+pass;
                String html = openUrl.getTimeUrlText(url,"utf8",30);
                // what = 2 sends the login reply to the login branch of msgHandler.
                msgHandler.sendMessage(msgHandler.obtainMessage(2, html));
            }
        }
        /**
         * Created with the no-argument Handler constructor while the listener is built in
         * initView, so it runs on the main thread and can safely touch views and show toasts for
         * the worker threads.
         */
        private final Handler msgHandler = new Handler() {
            public void handleMessage(Message msg) {
                // For the register reply, null or an empty string means the network failed, a
                // reply starting with "错误" is a server error, and anything else counts as success.
                if(msg.what == 1) {
                    String str = (String)msg.obj;
                    if( str == null || str.equals(""))
                    {Toast.makeText(my_register_phone.this,"网络连接失败,请检验网络!",Toast.LENGTH_LONG).show();
                    }
                    else {
                        if( str.startsWith("错误") ) {
                            Util.toastMsg(str, -8000);
                        }
                        else {
                            Toast.makeText(my_register_phone.this,"注册成功!",Toast.LENGTH_LONG).show();
                            // Returning here skips the reset at the end, so isRegistering stays
                            // true until the login reply arrives.
                            new Thread(new login_thread()).start();
                            return;//登录返回前仍在注册中
                        }
                    }
                }else if(msg.what == 2) {
                    String str = (String) msg.obj;
                    if( str == null || str.equals(""))
                    {Toast.makeText(my_register_phone.this,"网络连接失败,请检验网络!",Toast.LENGTH_LONG).show();
                    }
                    else {
                        if( str.startsWith("错误") ) {
                            Util.toastMsg(str, -8000);
                        }
                        else {
                            //保存这个登录字符串
                            login_save.saveLoginMsg(my_register_phone.this,str,false);
                            my_register_phone.this.finish();
                        }
                    }
                }
                // Reached for every outcome except a successful registration, which re-enters here
                // later with the login reply.
                isRegistering = false;
            }
        };
        class reg_thread extends Thread {
            public void run() {
                String url = "http://www.service.example:8806/phoneRegister?phone="+phoneNum+"&userpass="+pass+"&random="+randomCode;
                String html = openUrl.getTimeUrlText(url,"utf8",30);
                // what = 1 sends the register reply to the registration branch of msgHandler.
                msgHandler.sendMessage(msgHandler.obtainMessage(1, html));
            }
        }
    }
    class smsClick implements View.OnClickListener{
        private Button but;
        /**
         * Countdown length in seconds; the button stays disabled for this long.
         */
        private int time = 60;
        private String phoneNum = "";
        public void onClick( View view ) {
            but = (Button)view;
            EditText edit = my_register_phone.this.findViewById(R.id.edit_phonenum);
            phoneNum = edit.getText().toString();
            // Only the length is checked here; the all-digits check happens when registering.
            if( phoneNum.length() != 11) {
                Toast.makeText(view.getContext(),"请输入正确的手机号!",Toast.LENGTH_LONG).show();
                return;
            }
            // Removing the listener stops repeat sends during the countdown. The what = 2 message
            // later installs a new smsClick.
            but.setOnClickListener( null);
            new Thread(new time_thread()).start();

            new Thread(new send_thread()).start();

        }
        class time_thread extends Thread {
            public void run() {
                // With time = 60 this posts "60", "59" and so on down to "1", one per second, and
                // then sends what = 2 to re-enable the button.
                for( int i = 0 ;i < time;i++ ){
                    msgHandler.sendMessage(msgHandler.obtainMessage(1, "" + (time - i)));
                    try {
                        Thread.sleep(1000);
                    } catch ( InterruptedException e ) {
                        e.printStackTrace();
                    }
                }
                msgHandler.sendMessage(msgHandler.obtainMessage(2));
            }
        }
        class send_thread extends Thread {
            public void run() {
                // The request includes the current login user id and saved token alongside the
                // phone number.
                String url = "http://www.service.example:8806/sendPhoneMessage?uid="+ Util.getLoginUserID()+"&token="+login_save.getToken(Ones.context)+"&phone="+phoneNum;
                String html = openUrl.getTimeUrlText(url,"utf8",30);
                msgHandler.sendMessage(msgHandler.obtainMessage(3, html));
            }
        }
        /**
         * Message codes: 1 updates the countdown text, 2 restores the button, and 3 carries the
         * send result.
         */
        private final Handler msgHandler = new Handler() {
            public void handleMessage(Message msg) {
                if(msg.what == 1) {
                    but.setText( msg.obj + "秒后可重试");

                }else if(msg.what == 2) {
                    // A new listener instance starts the next attempt with fresh countdown state.
                    but.setOnClickListener(new smsClick());
                    but.setText("获取验证码");
                }else if(msg.what == 3) {
                    String html = (String)msg.obj;
                    // Only null is treated as a network failure here; an empty reply falls through
                    // to the success toast.
                    if( html == null ) {
                        Toast.makeText(my_register_phone.this,"网络连接失败,请检验网络!",Toast.LENGTH_LONG).show();
                    }
                    else if( html.startsWith("错误") == false ) {
                        Toast.makeText(my_register_phone.this,"信息已发送成功!",Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(my_register_phone.this,"发送验证"+html,Toast.LENGTH_LONG).show();
                }

            }
        };
    }
}
