/*
 * Registers a new account by username and password, then logs in with the same credentials and
 * saves the login. A tap on the register button is checked on the UI thread and sent to the server
 * on a worker thread. The reply comes back as a Message to msgHandler, which either starts the
 * login request or ends the attempt. The isRegistering flag on the click listener spans both
 * requests, so further taps are refused until login finishes or fails. The terms screen receives
 * mHandler through a static field, so messages sent to that field can tick or clear the terms
 * checkbox here.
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
import com.zaldetec.blocks.util.Util;

public class my_register_user extends Activity {
	 
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Only messages
	 * with arg1 1 act: arg2 0 clears the terms checkbox, arg2 1 ticks it, and any other arg2 is
	 * ignored.
	 */
	private final Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
        	if (msg.arg1==1){
				CheckBox ckb = findViewById(R.id.check_terms);
				if (msg.arg2==0){ 
					ckb.setChecked(false);
				}else if (msg.arg2==1){ 
					ckb.setChecked(true);
				}
				 
			}
        }
    };

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_username);
        initView();  
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
        StatusBarUtil.setDarkMode(this);
    }
	  
	
 
	private void initView() { 
		Button but = findViewById(R.id.back);
		but.setOnClickListener(new quitClick());
		but = findViewById(R.id.but_reg);
		but.setOnClickListener(new regClick());	
		but = findViewById(R.id.but_phone);
		but.setOnClickListener(new phoneClick());		
		but = findViewById(R.id.but_login);
		but.setOnClickListener(new loginClick());	
		but = findViewById(R.id.but_terms);
		but.setOnClickListener(new termsClick());			
			 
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
	    // Clears the static reference only while it still points at this screen's handler. A later
	    // register screen that has already installed its own handler keeps it, and the finished
	    // activity is no longer held by the static field.
	    if (my_register_terms.mHandler == mHandler) my_register_terms.mHandler = null;
	}
         

	 //返回按钮
	 class quitClick  implements View.OnClickListener {
		public void onClick(View v) {  
			my_register_user.this.finish();
		} 			 
	 }
	 
	 //协议
	 class termsClick  implements View.OnClickListener {
		public void onClick(View v) {  
			Intent intent = new Intent(v.getContext(), my_register_terms.class);
			v.getContext().startActivity(intent);
			// startActivity only queues the launch, so the handler is in place before the terms
			// screen starts running.
			my_register_terms.mHandler = mHandler;
		}   			 
	 }	 	 
	 
	 
	 //转到登录页面
	 class loginClick  implements View.OnClickListener {
			public void onClick(View v) {  
				Intent intent = new Intent(v.getContext(), my_login_user.class);
				v.getContext().startActivity(intent);
				// Finishing replaces this screen with the login screen instead of stacking it;
				// phoneClick does the same for phone registration.
				my_register_user.this.finish();
			} 			 
	}

	 //转到手机注册
	 class phoneClick  implements View.OnClickListener {
			public void onClick(View v) {  
				Intent intent = new Intent(v.getContext(), my_register_phone.class);
				v.getContext().startActivity(intent);
				my_register_user.this.finish();
			} 			 
	}	 
	 	 
	 
		 
	 //处理注册逻辑
	class regClick  implements View.OnClickListener {  
		 /**
		  * One flag per listener instance. It stays true from a passed validation until msgHandler
		  * handles the final reply, which covers both the register request and the automatic login
		  * request.
		  */
		 boolean isRegistering=false;
		 public void onClick(View v) { 
			 if (isRegistering){
				 Toast.makeText(v.getContext(), "正在注册中...", Toast.LENGTH_LONG).show(); 
				 return;
			 }
			 
			 // Checks run in order and stop at the first failure with a toast: terms accepted,
			 // username not all digits, username and password both pass Util.isPassStr, and the
			 // confirmation equal to the password.
			 CheckBox ckb = findViewById(R.id.check_terms);
			 if (!ckb.isChecked()){
				 Toast.makeText(v.getContext(), "使用本软件,必须同意本软件用户协议!", Toast.LENGTH_LONG).show();  
				 return;
			 } 	 
			 
			 EditText edit_username = findViewById(R.id.edit_username); 
			 EditText edit_pass = findViewById(R.id.edit_pass);
			 EditText edit_passok = findViewById(R.id.edit_passok);
			 // Stored in fields because the worker threads read them when they build their URLs.
			 // The flag check above keeps these fields from being reassigned while a request is in
			 // flight.
			 username = edit_username.getText().toString();
			 userpass = edit_pass.getText().toString();
			 passok = edit_passok.getText().toString();
			 
			 if (Util.isAllNum(username)){
				 Toast.makeText(v.getContext(), "用户名不能全数字!", Toast.LENGTH_LONG).show();  
				 return;
			 }	 
			 
			 if (!Util.isPassStr(username)){
				 Toast.makeText(v.getContext(), "用户名格式不正确!", Toast.LENGTH_LONG).show();  
				 return;
			 }
 
			 //验证密码格式
			 if (!Util.isPassStr(userpass)){
				 Toast.makeText(v.getContext(), "密码格式不正确!", Toast.LENGTH_LONG).show();  
				 return;
			 }
			 if (!userpass.equals(passok)){
				 Toast.makeText(v.getContext(), "两次输入密码不一致!", Toast.LENGTH_LONG).show();  
				 return;
			 }	 			 
			 // Set before the thread starts, so any tap that arrives while the request runs hits
			 // the early return above.
			 isRegistering=true;
			 //正式处理注册事件
			 new Thread(new reg_thread()).start();
		 }  		 
		 
		 String username,userpass,passok;
			class reg_thread extends Thread {
		        @Override  
		        public void run() {
		        	String ret="";
		            // Whatever the reply text is, it is posted to msgHandler as what 1 with the
		            // text as obj.
		            String url = "http://www.app-server.example:8806/userRegister?username="+username+"&userpass="+userpass;
		        	ret=openUrl.getTimeUrlText(url, "utf8",30);
			        msgHandler.sendMessage(msgHandler.obtainMessage(1, ret)); //注册
		        }  
		    }
			
			class login_thread extends Thread {
		        @Override  
		        public void run() { 
		        	String ret="";
		            // Runs only after a successful registration, using the same stored
		            // credentials; its reply is posted as what 2.
		            String url = "http://www.app-server.example:8806/userLogin?username="+username+"&userpass="+userpass;
		        	ret=openUrl.getTimeUrlText(url, "utf8",30);
			        msgHandler.sendMessage(msgHandler.obtainMessage(2, ret));//登录	 
		        }
		    }
 

		    //处理数据逻辑
		    private final Handler msgHandler = new Handler() {
		        // Both codes classify the reply the same way. Null or empty text means the request
		        // failed, text starting with the error prefix "错误" is passed to Util.toastMsg, and
		        // anything else counts as success.
		        public void handleMessage(final Message msg) {
			               if(msg.what==1){//注册 	
			            	   
			            	    String msgtxt=(String)msg.obj;
			            		if (msgtxt==null||msgtxt.equals("")){
			            			Toast.makeText(my_register_user.this,"网络连接失败,请检验网络!", Toast.LENGTH_LONG).show();
			            		}
			            		else{
			            			if (msgtxt.startsWith("错误" )){//出错了
			            				Util.toastMsg(msgtxt, -8000);
			            			} 	
			            			else{
			            				Toast.makeText(my_register_user.this,"注册成功!", Toast.LENGTH_LONG).show();
			            				new Thread(new login_thread()).start();//注册完自动登录
			            				return;//登录返回前仍在注册中
			            			}
			            		}
			            	   
			               }
			               else if(msg.what==2){ //登录
			            	   String msgtxt=(String)msg.obj;
			            		if (msgtxt==null||msgtxt.equals("")){
			            			Toast.makeText(my_register_user.this,"网络连接失败,请检验网络!", Toast.LENGTH_LONG).show();
			            		}
			            		else{
			            			if (msgtxt.startsWith("错误" )){//出错了
			            				Util.toastMsg(msgtxt, -8000);
			            			} 	
			            			else{
			            				//登录成功 
			            				login_save.saveLoginMsg(my_register_user.this,msgtxt,false);
			            				// The login reply text is handed unchanged to
			            				// login_save.saveLoginMsg before this screen closes.
			            				my_register_user.this.finish();
			            			}
			            		}
			            	   
			               }
			               // Reached after every outcome except a registration success: network
			               // failure, server error, or any login reply. This makes the register
			               // button usable again.
			               isRegistering=false;

		        }
		    };
		     
		 	     
		       
		        
	 };
	 

	     
}
