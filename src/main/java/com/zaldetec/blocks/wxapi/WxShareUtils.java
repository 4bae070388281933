/*
 * Sends a web page link, with title, description and thumbnail, to a WeChat chat, and sends
 * nothing when WeChat is not installed.
 */
package com.zaldetec.blocks.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldetec.blocks.activity.my.login.portrait.BitmapHelper;
import com.zaldetec.blocks.util.Util;

public class WxShareUtils {
	
	// 微信分享网页
	public static void shareWeb(Context c,String appid, String url, String title, String descrip, Bitmap bitmap){
		IWXAPI api = WXAPIFactory.createWXAPI(c, appid);
		// Without WeChat installed, a message is shown for 3000 and nothing is sent.
		if(!api.isWXAppInstalled()){
			Util.toastMsg("您还没有安装微信", 3000);
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = descrip;
		// The bitmap is passed through BitmapHelper.compressBitmap with 16384 as its second
		// argument before it becomes the thumbnail.
		msg.setThumbImage(BitmapHelper.compressBitmap(bitmap, 16*1024));		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage";
		req.message = msg;
		// WXSceneSession targets a single chat rather than Moments or favorites.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
