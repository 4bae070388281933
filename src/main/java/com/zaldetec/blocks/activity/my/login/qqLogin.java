/*
 * Runs QQ sign-in through the Tencent SDK, then signs the user in to the app server, sharing all
 * state through static fields. login stores the caller's Handler and starts the SDK login with
 * myListener. On success, myListener applies the access token and openid, and getUserInfo requests
 * the profile with myInfoListener. That listener keeps the nickname and, on a background thread,
 * exchanges openid and nickname for a server token and then logs in with it, posting the final
 * text to the stored Handler with what 1. The calling Activity must forward onActivityResult to
 * Tencent for any of this to run.
 */
package com.zaldetec.blocks.activity.my.login;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class qqLogin {
	public static final String APP_ID = "YOUR_QQ_APP_ID";// 官方获取的APPID
	public static Context mContext;
	private static UserInfo mInfo;
	public static Tencent mTencent;
	/**
	 * Set by login. Errors and results are posted here, so login must be called before any
	 * listener fires.
	 */
	public static Handler msgHandler;

	/**
	 * 初始化第三方注册. 最开始使用. 界面参数.
	 * 
	 * @param context
	 *            :上下文
	 */
	public static void init(Activity context) {
		mTencent = Tencent.createInstance(APP_ID, context);
	}

	/**
	 * 进行登录. 此处需使用
	 * 
	 * @param context
	 *            : 界面参数
	 * @param handler
	 *            : 消息处理.
	 */
	public static void login(Activity context, Handler handler) {
		msgHandler = handler;
		if (mTencent == null) {
			mTencent = Tencent.createInstance(APP_ID, context);
		}

		Util.toastMsg("正在启动QQ登录...", -3000);

		// The SDK login is started with scope all and myListener whether or not the current
		// session is valid.
		if (!mTencent.isSessionValid()) {
			mTencent.login(context, "all", myListener);
		} else {
			mTencent.login(context, "all", myListener);
		}
	}

	public static IUiListener myListener = new BaseUiListener() {

		@Override
		protected void doComplete(JSONObject values) {
			try {
				// If any key is missing, getString throws, the exception is ignored and
				// getUserInfo still runs. The token is applied only when all three values are
				// non-empty.
				String token = values.getString("access_token");
				String expires = values.getString("expires_in");
				mOpenId = values.getString("openid");
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(mOpenId)) {
					mTencent.setAccessToken(token, expires);
					mTencent.setOpenId(mOpenId);
				}
			} catch (Exception e) {
			}
			getUserInfo();

		}
	};
	public static IUiListener myInfoListener = new BaseUiListener() {

		@Override
		protected void doComplete(JSONObject values) {
			Util.toastMsg("正在进行登录验证,请稍后...", -3000);

			// The raw profile JSON is saved to qqLogin.txt in the app files directory before the
			// nickname is read.
			MyFileHoop.saveObject(Ones.context.getFilesDir() + "/qqLogin.txt", "myInfoListener", values.toString());
			try {
				mNickName = values.getString("nickname");
				new Thread(new loginThread()).start();
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		class loginThread extends Thread {
			@Override
			public void run() {
				// In the first step the server returns either text starting with 错误, which goes
				// straight to the handler, or a token used in the second request.
				String url = "http://login.example:8806/qqUserLogin?openid=" + mOpenId + "&nickname=" + Uri.encode(mNickName);
				String result = openUrl.getTimeUrlText(url, "utf8", 30);
				System.out.println("----------token received");

				if (result.startsWith("错误")) {
					msgHandler.sendMessage(msgHandler.obtainMessage(1, result));
				} else {
					String tokenLoginUrl = "http://login.example:8806/tokenLogin?token=" + result;
					String loginResult = openUrl.getTimeUrlText(tokenLoginUrl, "utf8", 30);

					// On success, only the reply of the second request reaches the handler.
					msgHandler.sendMessage(msgHandler.obtainMessage(1, loginResult));
				}

			}
		}
	};
	private static String mOpenId;
	private static String mNickName;

	static void getUserInfo() {

		mInfo = new UserInfo(mContext, mTencent.getQQToken());
		mInfo.getUserInfo(myInfoListener);

	}

	/**
	 * Filters replies before subclasses see them: null or a JSON object with no keys shows a
	 * failure toast and stops, and anything else goes to doComplete. onCancel does nothing, so a
	 * cancelled login posts no message.
	 */
	static class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {
			if (response == null) {
				Util.toastMsg("登录失败!", -3000);
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (jsonResponse != null && jsonResponse.length() == 0) {
				Util.toastMsg("登录失败!", -3000);
				return;
			}
			Util.toastMsg("正在提取QQ登录信息,请稍微...", -3000);
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError arg0) {
			// The 错误 prefix makes the login screen's handlers treat this as an error and show it.
			msgHandler.sendMessage(msgHandler.obtainMessage(1, "错误:" + arg0.errorMessage));
		}

	};
}
