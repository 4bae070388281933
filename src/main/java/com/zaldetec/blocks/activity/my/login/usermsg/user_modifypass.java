/*
 * Changes the logged-in user's password, then logs in again with the new one to refresh the stored
 * login data. okClick validates the three fields on the UI thread, and modifypass_thread sends the
 * change request. On a reply without the error prefix, the handler starts login_thread, and the
 * login reply is saved through login_save before the screen closes. Both worker threads report
 * through one Handler, with what 1 for the change result and 2 for the login result, so the
 * re-login starts only after the change succeeds.
 */
package com.zaldetec.blocks.activity.my.login.usermsg;

import android.app.Activity;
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

public class user_modifypass extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_msg_modifypass);
        initView();
    }

    private void initView(){

        Button but_back= findViewById(R.id.back);
        but_back.setOnClickListener(new quitClick());

        Button but_ok = findViewById(R.id.but_ok);
        but_ok.setOnClickListener(new okClick());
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

    class okClick implements View.OnClickListener{
        /**
         * These are fields so the worker threads read the values captured when the button was
         * clicked.
         */
        String newpass,oldpass,okpass;
        @Override
        public void onClick(View v) {
            EditText edit_oldpass = findViewById(R.id.edit_oldpass);
            EditText edit_pass = findViewById(R.id.edit_pass);
            EditText edit_passok = findViewById(R.id.edit_passok);

            oldpass = edit_oldpass.getText().toString();
            newpass = edit_pass.getText().toString();
            okpass = edit_passok.getText().toString();

            // The checks run in order: old password, new password, then confirmation. The first
            // failure stops with its own toast.
            if(!Util.isPassStr(oldpass)){
                Toast.makeText(user_modifypass.this, "旧密码格式不正确!", Toast.LENGTH_LONG).show();
                return;
            }
            if(!Util.isPassStr(newpass)){
                Toast.makeText(user_modifypass.this, "新密码格式不正确!", Toast.LENGTH_LONG).show();
                return;
            }
            // This is an exact string match; the confirmation needs no separate format check
            // because it must equal newpass, which has already passed Util.isPassStr.
            if(!okpass.equals(newpass)){
                Toast.makeText(user_modifypass.this, "两次新密码输入的不一致!", Toast.LENGTH_LONG).show();
                return;
            }

            new Thread(new modifypass_thread()).start();
        }

        class modifypass_thread extends Thread{
            public void run(){
                // Uses the uid and token saved before the change, together with the old and new
                // passwords from the fields.
                String url="http://www.app-server.example:8806/setUserPass?uid=" + Util.getLoginUserID() + "&token=" + login_save.getToken(Ones.context)+ "&oldpass=" + oldpass+"&newpass="+newpass;
                String str=openUrl.getTimeUrlText(url, "utf8", 30);
                msgHandler.sendMessage(msgHandler.obtainMessage(1,str));
            }
        }

        //登录
        class login_thread extends Thread{
            /**
             * Logs in with the stored user name and newpass, and reports the reply with what 2.
             */
            public void run(){
                String url= "http://www.app-server.example:8806/userLogin?username="
                        + Util.getLoginUserName()+"&userpass="+ newpass;
                String str = openUrl.getTimeUrlText(url, "utf8", 30);
                msgHandler.sendMessage(msgHandler.obtainMessage(2,str));
            }
        }

        /**
         * Runs on the UI thread because the listener is built in initView during onCreate.
         */
        private final Handler msgHandler = new Handler() {
            @SuppressWarnings("deprecation")
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String str = (String) msg.obj;
                    if(str.startsWith("错误")){
                        Toast.makeText(user_modifypass.this, "修改密码"+str, Toast.LENGTH_LONG).show();
                    }else{
                        // A successful change starts the re-login; the screen stays open until
                        // that reply arrives.
                        Toast.makeText(user_modifypass.this, "修改成功!", Toast.LENGTH_LONG).show();
                        //再登录一次
                        new Thread(new login_thread()).start();
                    }
                }else if(msg.what == 2){
                    //登录返回值的处理
                    String value = (String)msg.obj;
                    // A null or empty login reply is treated as a network failure. The screen then
                    // stays open and saveLoginMsg is not called.
                    if(value==null||value.equals("")){
                        Toast.makeText(user_modifypass.this, "网络连接失败,请检验网络!", Toast.LENGTH_LONG).show();
                    }else {
                        // A reply with the error prefix is shown as it stands. Any other reply is
                        // passed as login data to saveLoginMsg, with false as its last argument.
                        if(value.startsWith("错误")){
                            Toast.makeText(user_modifypass.this, value, Toast.LENGTH_LONG).show();
                        }else{
                            //保存登录信息
                            login_save.saveLoginMsg(user_modifypass.this,value,false);

                            finish();
                        }
                    }
                }
            }
        };
    }
}
