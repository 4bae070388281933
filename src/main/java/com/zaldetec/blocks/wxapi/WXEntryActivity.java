/*
 * Handles the WeChat SDK's callbacks for this app, turning WeChat login responses into a server
 * login. The SDK intent from onCreate or onNewIntent is dispatched by handleIntent to onResp. A
 * successful auth response starts loginThread, which makes two HTTP requests. Every outcome, error
 * or server reply, goes to the static msgHandler as a message with what 1 and the text as obj.
 */
package com.zaldetec.blocks.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	/**
	 * Must be set by other code to receive results; while it is null, sendMessage drops every
	 * result.
	 */
	public static Handler msgHandler;
	private IWXAPI wxapi;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the intent being handled;
		// handleIntent then calls back onReq or onResp.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		// Must run before any onNewIntent call, since that method uses wxapi without a null check.
		wxapi = WXAPIFactory.createWXAPI(this, Ones.wxAppId);
		wxapi.handleIntent(getIntent(), this);		
	}

	/**
	 * Called from the UI thread for errors and from loginThread for server replies; posting
	 * through the Handler delivers the text on the handler's own thread.
	 */
	void sendMessage(String fh) {
		System.out.println("-------sendMessage:" + fh);
		if (msgHandler != null) {
			msgHandler.sendMessage(msgHandler.obtainMessage(1, fh));
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("WXTest, errCode = " + resp.errCode);
		System.out.println("WXTest, errStr = " + resp.errStr);

		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK: {
				Log.i("WXTest", "onResp OK");

				// type 2 is a share response, not a login
				if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX || !(resp instanceof SendAuth.Resp))
					break;

				// Only SendAuth responses get here, so the cast holds; code is the one-time
				// authorization code the server exchanges.
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				final String code = authResp.code;
				Toast.makeText(this, "正在提取微信登录信息,请稍微...", Toast.LENGTH_LONG).show();		

				System.out.println("------------code:" + code);				
				// The requests run off the UI thread, and the activity finishes right after, so
				// results reach the screen only through msgHandler.
				new Thread(new loginThread(code)).start();				
				break;
			}
			case BaseResp.ErrCode.ERR_USER_CANCEL: {
				Log.i("WXTest", "onResp ERR_USER_CANCEL ");
				sendMessage("错误:用户点击了取消!");
				break;
			}
			case BaseResp.ErrCode.ERR_AUTH_DENIED: {
				Log.i("WXTest", "onResp ERR_AUTH_DENIED");
				sendMessage("错误:微信身份验证错误!");
				break;
			}
			default:
				Log.i("WXTest", "onResp default errCode " + resp.errCode);
				sendMessage("错误:微信登录错误[" + resp.errCode + "]");
				break;
		}
		// Reached for every response, including the share responses that break out early, so the
		// activity never outlives one callback.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {

	}
	
	/**
	 * Performs the two-step exchange: code to token, then token to login reply.
	 */
	class loginThread extends Thread{
		String mCode;
		
		loginThread(String code){
			mCode = code;
		}		
		
		@Override
		public void run() {
			String home = "http://www.blocks-server.example:8806";
			String getTokenUrl = home + "/wxUserLogin?code=" + Uri.encode(mCode);
			String token = openUrl.getTimeUrlText(getTokenUrl, "utf8", 30);
			
			// A first reply beginning with 错误 is forwarded unchanged as the error; otherwise the
			// reply is used as the token, and the second reply is forwarded whatever it holds.
			if (token.startsWith("错误")) {
				sendMessage(token);
			}else {			
				String tokenLoginUrl = home + "/tokenLogin?token=" + token;
				String fh = openUrl.getTimeUrlText(tokenLoginUrl, "utf8", 30);
				System.out.println("------sendMessageFh:" + fh);
				sendMessage(fh);				
			}
		}
	}
	
}
