/*
 * Lets the logged-in user change their nickname with one server call. okClick stores the typed
 * text in the nickname field, checks its length and starts a worker thread. That thread sends the
 * request and posts the reply text to msgHandler, which runs on the main thread. A reply that does
 * not start with "错误" counts as success: the nickname is saved locally and the screen closes. Any
 * other reply is shown in a toast.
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

public class user_nickname extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_msg_nickname);
		initView();
		
	}
	
	private void initView(){
		Button back_button=	findViewById(R.id.back);
		back_button.setOnClickListener(new Button.OnClickListener(){//返回键
			public void onClick(View v){
				quitClick();}});
		
		Button ok_button=	findViewById(R.id.but_ok);
		ok_button.setOnClickListener(new Button.OnClickListener(){//确定键
			public void onClick(View v){
				okClick();}});
		
		// The stored nickname is shown only as a hint, so the field starts empty and OK fails the
		// length check until something is typed.
		String name=login_save.getNickname(this);
		if(name!=null&&!name.equals("")){
	
			EditText edit = null;
		edit=	findViewById(R.id.edit);
		edit.setHint(name);
		}
		
		
	
	}
	
	private void quitClick(){
		finish();
	}
	
	private void okClick(){EditText edit = null;
		edit=	findViewById(R.id.edit);
		nickname=   edit.getText().toString();
		// Only characters are counted: "ab" is sent, while "a" or an empty field shows the toast
		// and sends nothing.
		if(nickname.length()<2){
			Toast.makeText(user_nickname.this, "昵称至少需要2个字符!", Toast.LENGTH_LONG).show();
		}else{
			// login_thread serves only as a Runnable here, and its run executes on the new thread.
			new Thread(new login_thread()).start();
		}
			
		}
	
	/**
	 * okClick writes this on the main thread; the worker reads it for the request and the handler
	 * reads it again when saving.
	 */
	private String nickname;
	class login_thread extends Thread {
		@Override
		public void run() {
			String url ="http://www.server.example:8806/setUserNickname?uid="+Util.getLoginUserID()+"&token="+Uri.encode(login_save.getToken(Ones.context))+"&nickname="+Uri.encode(nickname);
			// 日志中不输出 token
			System.out.println("-------url:" + url.substring(0, url.indexOf('?')));
			String json = openUrl.getTimeUrlText(url, "utf8", 30);
			msgHandler.sendMessage(msgHandler.obtainMessage(1,
					 json));
		}
	}
	
	/**
	 * The handler is created on the main thread during construction, so handleMessage runs there,
	 * where toasts and finish are allowed.
	 */
	private final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				String json = (String) msg.obj;
				if(!json.startsWith("错误")){

					Toast.makeText(user_nickname.this, "修改成功!", Toast.LENGTH_LONG).show();
					login_save.setnickname(user_nickname.this, nickname);
					user_nickname.this.finish();
					
				}else{
					Toast.makeText(user_nickname.this, "修改昵称"+json, Toast.LENGTH_LONG).show();
					
				}
				
		
		
			} 

		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
