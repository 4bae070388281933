/*
 * Binds a phone number to the logged-in account in two server steps: request an SMS code, then
 * submit the number with that code. smsClick checks the number, removes itself from its button and
 * starts two threads. One sends the code request and reports as message 3; the other counts down
 * as messages 1 and then 2, and message 2 puts a fresh listener back. okClick rereads the number
 * and the code, and change_thread submits both. On a reply not starting with "错误", the number is
 * saved locally and the screen closes.
 */
package com.zaldetec.blocks.activity.my.login.usermsg;

import android.app.Activity;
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

public class user_phone extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_msg_phone);
		initView();
		
	}
	
	private void initView(){
		Button back_button=	findViewById(R.id.back);
		back_button.setOnClickListener(new quitClick());//返回键
		
		
		Button sendSms=	findViewById(R.id.sendPhoneSms);
		sendSms.setOnClickListener(new smsClick());//发送验证码

		
		Button okButton=	findViewById(R.id.but_ok);
		okButton.setOnClickListener(new okClick());//确认绑定
		
	
	
	}
	
	class quitClick implements View.OnClickListener {
		public void onClick(View v){
			
		finish();
	}
	};
	
	class okClick implements View.OnClickListener {
	public void onClick(View v){
		EditText edit = null;
		edit=	findViewById(R.id.edit_phonenum);
		phoneNum=   edit.getText().toString();
		// Only the length is checked: any 11 characters pass to the code check, which likewise
		// needs exactly 6.
		if(phoneNum.length()!=11){
			Toast.makeText(v.getContext(), "请输入正确的手机号!", Toast.LENGTH_LONG).show();}else{
			
			edit=	findViewById(R.id.edit_randomCode);
			randomCode=   edit.getText().toString();
			if(randomCode.length()!=6){
				Toast.makeText(user_phone.this, "输入的手机验证码不正确!", Toast.LENGTH_LONG).show();
				}else{	
					new Thread(new  change_thread()).start();
				}
			
		}
			
		}
		/**
		 * This belongs to the one okClick made in initView and is overwritten on each press. It is
		 * read from the field again here rather than taken from smsClick.
		 */
		private String phoneNum="";
		private String randomCode;
		class change_thread extends Thread {
			@Override
			public void run() {
				
				

				String url ="http://www.server.example:8806/setUserPhone?uid="+Util.getLoginUserID()+"&token="+Uri.encode(login_save.getToken(Ones.context))+"&phone="+Uri.encode(phoneNum)+"&random="+Uri.encode(randomCode);
				
				// 日志中不输出 token
				System.out.println("-------url:" + url.substring(0, url.indexOf('?')));
				String json = openUrl.getTimeUrlText(url, "utf8", 30);
				msgHandler.sendMessage(msgHandler.obtainMessage(1,
						 json));
				
				
			}
		}
		
		private final Handler msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					String json = (String) msg.obj;
					
					if(!json.startsWith("错误")){

						Toast.makeText(user_phone.this, "手机号绑定成功!", Toast.LENGTH_LONG).show();
						// phoneNum is the value typed when OK was pressed, and it is saved only
						// after the server accepts it.
						login_save.setPhoneNum(user_phone.this, phoneNum);
						user_phone.this.finish();
					}else{
						Toast.makeText(user_phone.this, "绑定手机号"+json, Toast.LENGTH_LONG).show();
						
					}
			
			} 

			}
		};
		
		
		
	}

	
	class smsClick implements View.OnClickListener {
	
	
	private Button but;
	private String phoneNum="";
	@Override
	
	public void onClick(View v) {
		
		// The button is kept so the countdown handler can relabel this same button later.
		but=(Button) v;
		
		
		EditText phone = null;
		phone=	findViewById(R.id.edit_phonenum);
		phoneNum=   phone.getText().toString();
		if(phoneNum.length()!=11){
			Toast.makeText(v.getContext(), "请输入正确的手机号!", Toast.LENGTH_LONG).show();}else{
			// 倒计时结束前禁止重复点击
			but.setOnClickListener(null);
			
			
			// Both threads start together, so the countdown runs whether or not the send succeeds.
			new Thread(new time_thread()).start();
			new Thread(new send_thread()).start();
		}
		
		}
	
	class send_thread extends Thread {
		@Override
		public void run() {
			

			String url ="http://www.server.example:8806/sendPhoneMessage?uid="+Util.getLoginUserID()+"&token="+Uri.encode(login_save.getToken(Ones.context))+"&phone="+Uri.encode(phoneNum) ;
			
			// 日志中不输出 token
			System.out.println("-------url:" + url.substring(0, url.indexOf('?')));
			String json = openUrl.getTimeUrlText(url, "utf8", 30);
			msgHandler.sendMessage(msgHandler.obtainMessage(3,
					 json));
			
			
		}
	}
	
	
	/**
	 * This is the countdown length in seconds: messages carry "60" down to "1", one per second,
	 * and message 2 arrives about 60 s after the click.
	 */
	private int time=60;
	
	

	
	class time_thread extends Thread {
		@Override
		public void run() {
			for(int i=0;i<time;i++){
				msgHandler.sendMessage(msgHandler.obtainMessage(1, (""+(time-i))));
			
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}}
			
			msgHandler.sendMessage(msgHandler.obtainMessage(2));
			
	}
	}

	/**
	 * Every smsClick is built on the main thread, in initView or in this handler, so handleMessage
	 * runs there and may change the button.
	 */
	private final 	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
			but.setText((String)msg.obj+"秒后可重试");			
			}else if (msg.what == 2) {
				// A new smsClick instance starts with an empty phoneNum until its next click.
				but.setOnClickListener(new smsClick());
				but.setText("获取验证码");
				
			} else if (msg.what == 3) {
				String json = (String) msg.obj;
				
				if(!json.startsWith("错误")){

					Toast.makeText(user_phone.this, "信息已发送成功!", Toast.LENGTH_LONG).show();
				
				}else{
					Toast.makeText(user_phone.this, "绑定手机号"+json, Toast.LENGTH_LONG).show();
					
				}
				
			
	}
		}};
		

		
	
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
