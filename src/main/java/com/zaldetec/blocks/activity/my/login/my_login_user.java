/*
 * Login screen offering username and password sign-in, WeChat and QQ sign-in, registration and
 * password recovery. initView fills in the saved username from login_save, plus the password when
 * one was kept, and wires each button. Each sign-in path ends in a Handler whose message code 1
 * carries the server's reply text. Text starting with 错误 is shown, null or empty text is reported
 * as a network failure, and anything else is stored with login_save.saveLoginMsg before the screen
 * closes. QQ results reach qqLogin only because onActivityResult forwards them to the Tencent SDK.
 */
package com.zaldetec.blocks.activity.my.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.tencent.tauth.Tencent;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.activity.my.register.my_register_phone;
import com.zaldetec.blocks.adapter.myAdapter;
import com.zaldetec.blocks.dialog.list_yesno_dialog;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.list.myEventListScroll;
import com.zaldetec.blocks.list.myEventListSelChange;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.wxapi.WXEntryActivity;

public class my_login_user extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_user);
		this.initView();
		// Both helpers are set up before any button can be tapped; qqLogin.init creates the
		// Tencent instance that onActivityResult checks for.
		wxLogin.init(this);
		qqLogin.init(this);

		StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
		StatusBarUtil.setDarkMode(this);

	}

	private void initView() {
		Button quit = findViewById(R.id.back);
		quit.setOnClickListener(new quitClick());

		Button login = findViewById(R.id.but_login);
		login.setOnClickListener(new loginClick());

		Button reg = findViewById(R.id.but_reg);
		reg.setOnClickListener(new regClick());

		Button forget_pass = findViewById(R.id.but_forget_pass);
		forget_pass.setOnClickListener(new forgetClick());

		View wx_login = findViewById(R.id.wx_login);
		View qq_login = findViewById(R.id.qq_login);

		wx_login.setOnClickListener(new wxLoginClick());
		qq_login.setOnClickListener(new qqLoginClick());

		// 读取保存的登录名
		// ==============================================================================
		String saveUserName = login_save.getLoginName(this);
		System.out.println("---------saveUserName:" + saveUserName);
		// The password is looked up only when a username was saved. A non-empty password also
		// ticks the save-password box, so it is kept again on the next login.
		if ((saveUserName != null) && !saveUserName.equals("")) {

			EditText username = findViewById(R.id.edit_username);
			username.setText(saveUserName);// 设置用户名

			// 获取密码
			String saveUserPass = login_save.getLoginPass(this);
			// Logs only whether a password exists and masks its value.
			System.out.println("---------saveUserPass:" + (saveUserPass == null ? null : "******"));
			if ((saveUserPass != null) && !saveUserPass.equals("")) {
				EditText userpass = findViewById(R.id.edit_pass);
				userpass.setText(saveUserPass);// 设置密码
				CheckBox savepass = findViewById(R.id.checkBox1);
				savepass.setChecked(true);
			}
		}
		// ==============================================================================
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
		// Resets the shared Ones.jsAppUserLogin flag each time this screen is destroyed;
		// loginClick sets it to 1 after a successful password login.
		Ones.jsAppUserLogin = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// mTencent is null only when qqLogin was never initialised; otherwise every result is
		// handed to the SDK so QQ login results can reach qqLogin.myListener.
		if (qqLogin.mTencent != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqLogin.myListener);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	class quitClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	class wxLoginClick implements View.OnClickListener {
		/**
		 * Handles the WeChat reply with what 1. Besides the 错误 prefix, the reply may be ERR or
		 * ERR-n: codes 2 to 4 map to fixed messages, and any other ERR text loses its first four
		 * characters, so ERR-9 is shown as 错误:9.
		 */
		final Handler msgHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String text = (String) msg.obj;
					if ((text != null) && !text.equals("")) {
						if (text.startsWith("ERR")) {
							if (text.equals("ERR")) {
								Util.toastMsg("网络参数错误!!", -8000);
							} else if (text.equals("ERR-2")) {
								Util.toastMsg("没有这个用户名!", -8000);
							} else if (text.equals("ERR-3")) {
								Util.toastMsg("用户名或者密码错误!", -8000);
							} else if (text.equals("ERR-4")) {
								Util.toastMsg("帐号被锁定,请联系管理!", -8000);
							} else {
								text = text.substring(4);
								text = "错误:" + text;
								Util.toastMsg(text, -8000);
							}
						} else if (text.startsWith("错误")) {
							Util.toastMsg(text, -8000);
						} else {
							login_save.saveLoginMsg(my_login_user.this, text, false);
							finish();
							Toast.makeText(my_login_user.this, "登录成功!", Toast.LENGTH_LONG).show();

						}
					} else {
						Util.toastMsg("网络连接失败,请检验网络!", -8000);
					}
				}
			}
		};

		@Override
		public void onClick(View v) {
			Util.toastMsg("正在尝试启动微信...", -3000);
			// The handler is placed in WXEntryActivity's static field before wxLogin.login()
			// starts, so the reply can be posted back to this screen.
			WXEntryActivity.msgHandler = msgHandler;
			wxLogin.login();
		}
	}

	class qqLoginClick implements View.OnClickListener {
		/**
		 * Uses the same handling as the WeChat handler but without the ERR codes;
		 * qqLogin.myInfoListener's thread and BaseUiListener.onError post to it with what 1.
		 */
		final Handler msgHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String text = (String) msg.obj;
					if ((text != null) && !text.equals("")) {
						if (text.startsWith("错误")) {
							Toast.makeText(my_login_user.this, text, Toast.LENGTH_LONG).show();
						} else {
							login_save.saveLoginMsg(my_login_user.this, text, false);
							finish();
							Toast.makeText(my_login_user.this, "登录成功!", Toast.LENGTH_LONG).show();

						}
					} else {
						Toast.makeText(my_login_user.this, "网络连接失败,请检验网络!", Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		@Override
		public void onClick(View v) {
			// Passes this handler to qqLogin, which keeps it in a static field for its listeners.
			qqLogin.login(my_login_user.this, msgHandler);
		}
	}

	class forgetClick implements View.OnClickListener {
		list_yesno_dialog mDialog;

		@Override
		public void onClick(View v) {
			// A new dialog is built on each tap and kept in mDialog so that okClick can read its
			// list.
			mDialog = new list_yesno_dialog(v.getContext());

			mDialog.setParam(v.getContext(), "选择找回密码方式", "确定", new okClick(), "取消", null);

			mDialog.show();
			mDialog.heightDp(200);

			mDialog.setCanceledOnTouchOutside(true);

			ListView lv = mDialog.mLayout.findViewById(R.id.list);
			myAdapter mAdapter = new myAdapter(v.getContext(), new String[] { "1.手机号找回", "2.邮箱找回" });
			mAdapter.SetItemHeight(45);
			lv.setAdapter(mAdapter);
			lv.setOnItemClickListener(new myEventListSelChange());
			lv.setOnScrollListener(new myEventListScroll());

		}

		class okClick implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				ListView lv = mDialog.mLayout.findViewById(R.id.list);
				myAdapter mAdapter = (myAdapter) lv.getAdapter();

				// Index 0 opens phone recovery; any other value opens email recovery.
				int sel = mAdapter.GetSelItem();
				System.out.println("-------------sel:" + sel);
				if (sel == 0) {
					Intent intent = new Intent(v.getContext(), my_login_forget_pass.class);
					v.getContext().startActivity(intent);
					mDialog.dismiss();
					// This login screen closes once a recovery screen opens.
					finish();
				} else {
					Intent intent = new Intent(v.getContext(), my_login_email_forget_pass.class);
					v.getContext().startActivity(intent);
					mDialog.dismiss();
					finish();
				}
			}
		}
	}

	class regClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), my_register_phone.class);
			v.getContext().startActivity(intent);
			finish();
		}
	}

	class loginClick implements View.OnClickListener {

		/**
		 * Filled from the input fields on each click and read later by login_thread and by the
		 * reply handler; isLoggingIn keeps a second click from overwriting them while a request is
		 * pending.
		 */
		String username;
		String userpass;
		boolean isLoggingIn = false;

		@Override
		public void onClick(View v) {
			// A second tap while a request is pending only shows a notice. isLoggingIn is cleared
			// when the handler processes what 1, whether or not the login succeeded.
			if (isLoggingIn == true) {
				Toast.makeText(v.getContext(), "正在登录中...", Toast.LENGTH_LONG).show();
				return;
			}

			EditText textUsername = findViewById(R.id.edit_username);
			EditText textPass = findViewById(R.id.edit_pass);
			username = textUsername.getText().toString();
			userpass = textPass.getText().toString();

			// Both fields must pass Util.isPassStr before any request is made.
			if (Util.isPassStr(username) == false) {
				Toast.makeText(v.getContext(), "用户名格式不正确!", Toast.LENGTH_LONG).show();
				return;
			}
			if (Util.isPassStr(userpass) == false) {
				Toast.makeText(v.getContext(), "密码格式不正确!", Toast.LENGTH_LONG).show();
				return;
			}
			isLoggingIn = true;
			// The network call runs off the UI thread, and its result comes back through
			// msgHandler.
			new Thread(new login_thread()).start();
		}

		class login_thread extends Thread {
			@Override
			public void run() {
				// Sends the credentials as query parameters. Whatever text getTimeUrlText returns,
				// including null or empty text, is posted to msgHandler as what 1.
				String url = "http://login.example:8806/userLogin?username=" + username + "&userpass=" + userpass;
				String result = openUrl.getTimeUrlText(url, "utf8", 30);

				msgHandler.sendMessage(msgHandler.obtainMessage(1, result));
			}
		}

		/**
		 * Built when the listener is created in initView on the main thread, so handleMessage runs
		 * there and may touch views and call finish().
		 */
		private final Handler msgHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String text = (String) msg.obj;
					if ((text != null) && !text.equals("")) {
						if (text.startsWith("错误")) {
							Toast.makeText(my_login_user.this, text, Toast.LENGTH_LONG).show();
						} else {
							login_save.saveLoginMsg(my_login_user.this, text, false);

							CheckBox savepass = findViewById(R.id.checkBox1);
							// When the box is ticked, both name and password are kept for initView
							// to fill in next time; otherwise only the name is kept and the
							// password is stored as empty.
							if (savepass.isChecked() == true) {
								login_save.saveLoginPass(my_login_user.this, username, userpass);
							} else {
								login_save.saveLoginPass(my_login_user.this, username, "");
							}
							finish();
							Ones.jsAppUserLogin = 1;
							Toast.makeText(my_login_user.this, "登录成功!", Toast.LENGTH_LONG).show();

						}
					} else {
						Toast.makeText(my_login_user.this, "网络连接失败,请检验网络!", Toast.LENGTH_LONG).show();
					}
					isLoggingIn = false;
				}
			}
		};

	}

}
