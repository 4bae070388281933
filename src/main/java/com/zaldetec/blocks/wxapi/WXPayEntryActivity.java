/*
 * Receives WeChat pay results from the SDK and shows a toast chosen by the result code. For every
 * pay response it then calls login_token.login, closes itself and closes PayDemoActivity when that
 * activity is still referenced. Responses of other types leave the activity as it is.
 */
package com.zaldetec.blocks.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldetec.blocks.activity.my.login.login_token;
import com.zaldetec.blocks.pay.PayDemoActivity;
import com.zaldetec.blocks.util.Ones;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Created in onCreate, which comes before any onNewIntent, so api is set when onNewIntent
        // uses it.
        api = WXAPIFactory.createWXAPI(this, Ones.wxAppId);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
    public void onResp(BaseResp resp) {
    	System.out.println("onPayFinish, errCode = " + resp.errCode);    	
    	System.out.println("onPayFinish, errStr = " + resp.errStr);
    	// type 5 is a WeChat pay response
    	if(resp.getType()==5){
    		// These are the SDK's result codes: 0 is success, -2 user cancel and -1 a general
    		// error. Any other code gets the unknown-state message; the 0 passed as duration is
    		// Toast.LENGTH_SHORT.
    		if (resp.errCode == 0) {
    			Toast.makeText(this, "支付成功!", 0).show();
    		}else if(resp.errCode == -2){
    			Toast.makeText(this,"支付失败,如果无法支付\n请在手机安全设置-关闭支付保护",0).show();
    		}else if (resp.errCode == -1) {			
    			Toast.makeText(this,"无法启动微信客户端,你可以尝试清空微信缓存!" , 0).show();
    		}else {
    			Toast.makeText(this, "未知的支付状态,请刷新查看结果!", 0).show();
			}
			
    		// Runs after the toast for every pay result, whatever the errCode.
    		login_token.login(this,1000);
    		finish();
    		// The static reference may never have been set, hence the null check before finishing
    		// it.
    		if(PayDemoActivity.mActivity != null)
    			PayDemoActivity.mActivity.finish();    		    		
    	}
    }

	@Override
	public void onReq(BaseReq req) {
		
	}
	
	
}
