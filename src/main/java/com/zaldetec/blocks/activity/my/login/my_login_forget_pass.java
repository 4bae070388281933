/*
 * Lets a user reset a forgotten password with a phone code, then logs them in. The code button
 * requires an 11-character number, locks itself and starts two threads: one asks the server to
 * send the code, the other counts down 60 seconds before the button is rearmed. The OK button
 * validates the phone, code and password, then a thread submits the reset. On success the user
 * name is read from the JSON reply, and a second thread logs in, saves the reply and closes the
 * page. Results return to the UI thread through a Handler owned by each listener.
 */
package com.zaldetec.blocks.activity.my.login;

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
import com.zaldetec.blocks.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

//找回密码By手机
public class my_login_forget_pass extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forget_pass);
        initView();
    }
	
	private void initView() {
		final Button quit = findViewById(R.id.back);
		final Button ok = findViewById(R.id.but_ok);
		final Button sms = findViewById(R.id.sendPhoneSms);
		
		quit.setOnClickListener(new quitClick());
		sms.setOnClickListener(new smsClick());
		ok.setOnClickListener(new okClick());
	}
    
    class quitClick implements View.OnClickListener{
    	@Override
    	public void onClick(final View v) {//退出页面，无操作
    		finish();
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
	//发送等待定时
    class smsClick implements View.OnClickListener{
    	/**
    	 * Seconds to wait before a new code can be requested.
    	 */
    	private int time=60;
		private String phoneNum="";
		private Button but;
    	@Override
    	public void onClick(final View v) {
    		but=(Button)v;
    		EditText edit = findViewById(R.id.edit_phonenum);
    		phoneNum = edit.getText().toString();
    		// Only the length is checked here; the OK button also requires digits only.
    		if(phoneNum.length()!=11) {
    			Toast.makeText(v.getContext(),"请输入正确的手机号!", Toast.LENGTH_LONG).show();
    		}else {
    			// Detaching the listener stops repeat sends until the countdown's final message
    			// installs a new one.
    			but.setOnClickListener(null);
    			new Thread(new time_thread()).start();//启用计时器线程
    			new Thread(new send_thread()).start();//启用发送短信线程
    		}
        }
    	
    	class send_thread extends Thread {
    	    public void run() {
    	    	// The phone number is appended as typed, without URL encoding.
    	    	String url="http://www.appserver.example:8806/sendPhoneMessage?uid="+Util.getLoginUserID()+"&phone="+phoneNum;
    	    	System.out.println("-------url:"+url);
    	    	String fh=openUrl.getTimeUrlText(url,"utf8",30);
    	    	msgHandler.sendMessage(msgHandler.obtainMessage(3, fh));
    	    }
    	}
    	
    	class time_thread extends Thread {
    		time_thread(){}
    	    public void run() {
    	    	// For time 60 it posts 60, 59 … 1 one second apart, then message 2.
    	    	for(int i=0;i<time;i++) {
    	    		msgHandler.sendMessage(msgHandler.obtainMessage(1, ""+(time-i)));
    	    		try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    	    	}
				msgHandler.sendMessage(msgHandler.obtainMessage(2));
    	    }
    	}
    	/**
    	 * Built with the listener on the UI thread, so it may touch the button: 1 sets the
    	 * countdown text, 2 rearms the button, 3 shows the send result.
    	 */
    	private final Handler msgHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			if(msg.what==1) {
    				but.setText((String)msg.obj+"秒后可重试");
    			}else if(msg.what==2) {
    				// The new listener starts with its own full count and its own handler.
    				but.setOnClickListener(new smsClick());
    				but.setText("获取验证码");
    			}else if(msg.what==3) {
    				String fh=(String)msg.obj;
    				if(!fh.startsWith("错误")) {
    					Toast.makeText(my_login_forget_pass.this,"信息已发送成功!",Toast.LENGTH_LONG).show();
    				}else{
    					Toast.makeText(my_login_forget_pass.this,"找回密码发送信息"+fh,Toast.LENGTH_LONG).show();
    				}
    			}
    		}
    	};
    }
    //提交新密码
    class okClick implements View.OnClickListener{
    	String phoneNum,randomCode,pass;
    	/**
    	 * Not entered by the user; it is filled from the reset reply and then used to log in.
    	 */
    	String userName;
    	@Override
    	public void onClick(final View v) {
    		EditText edit_phone = findViewById(R.id.edit_phonenum);
    		EditText edit_code = findViewById(R.id.edit_randomCode);
    		EditText edit_pass = findViewById(R.id.edit_pass);
    		phoneNum=edit_phone.getText().toString();
    		randomCode=edit_code.getText().toString();
    		pass=edit_pass.getText().toString();
    		// The first failing check wins; for example, a 10-digit phone shows only the phone
    		// message even if the code is also wrong.
    		if(!Util.isAllNum(phoneNum) || phoneNum.length()!=11) {
    			Toast.makeText(v.getContext(),"请输入正确的手机号!",Toast.LENGTH_LONG).show();
    		}else if(!Util.isAllNum(randomCode) || randomCode.length()!=6) {
    			Toast.makeText(v.getContext(),"请输入正确的手机验证码!",Toast.LENGTH_LONG).show();
    		}else if(!Util.isPassStr(pass)) {
    			Toast.makeText(v.getContext(),"密码格式不正确!",Toast.LENGTH_LONG).show();
			}else {
				new Thread(new modify_thread()).start();
    		}
        }
    	class modify_thread extends Thread {
    	    public void run() {
    	    	String url="http://www.appserver.example:8806/phoneUserPass?phone="+phoneNum+"&random="+randomCode+"&pass="+pass;
    	    	// The logged URL is cut before the password parameter.
    	    	System.out.println("-------url:"+url.substring(0, url.indexOf("&pass=")));
    	    	String fh=openUrl.getTimeUrlText(url,"utf8",30);
    	    	msgHandler.sendMessage(msgHandler.obtainMessage(1, fh));
    	    }
    	}
    	class login_thread extends Thread {
    		login_thread(){}
    	    public void run() {
    	    	String url="http://www.appserver.example:8806/userLogin?username="+userName+"&userpass="+pass+""; 
    			String fh=openUrl.getTimeUrlText(url,"utf8",30);
    			msgHandler.sendMessage(msgHandler.obtainMessage(2, fh));
    	    }
    	}
    	private final Handler msgHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			if(msg.what==1) {
    				String fh=(String)msg.obj;
    				if(!fh.startsWith("错误")){
    					try {
	    					// The success reply is parsed as JSON; if it is not JSON or lacks
	    					// username, the exception is printed and userName keeps its previous
	    					// value.
	    					JSONObject jsonObject = new JSONObject(fh);
	    					if(!jsonObject.isNull("username")) {
	    						userName =jsonObject.getString("username");
	    					}
    					} catch (JSONException e) {
							e.printStackTrace();
						}
    					Toast.makeText(my_login_forget_pass.this,userName+"设置新密码成功!",Toast.LENGTH_LONG).show();
    					// Logs in with the recovered name and the new password.
    					new Thread(new login_thread()).start();
    				}else{
    					Toast.makeText(my_login_forget_pass.this,"找回密码"+fh,Toast.LENGTH_LONG).show();
    				}
    			}else if(msg.what==2) {
    				String fh=(String)msg.obj;
    				// A null or empty login reply means the request failed.
    				if(fh==null || fh.equals("")) {
    					Toast.makeText(my_login_forget_pass.this, "网络连接失败,请检验网络!",Toast.LENGTH_LONG).show();
    	        	}else if(fh.startsWith("错误")) {
    	        		Toast.makeText(my_login_forget_pass.this, fh, Toast.LENGTH_LONG).show();
    	        	}else {//成功
    	        		// The reply is saved as login data, then the page closes.
    	        		login_save.saveLoginMsg(my_login_forget_pass.this,fh, false);
    	        		finish();
    	        	}
    			}
    		}
    	};
	}
}
