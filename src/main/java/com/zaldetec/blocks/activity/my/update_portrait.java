/*
 * Uploads the user's portrait to storage and reports it to the server, or fetches a user's
 * portrait and signals a caller's handler. Each public method stores its arguments in static
 * fields and starts a thread that reads them. A second call made before that thread runs
 * overwrites them.
 */
package com.zaldetec.blocks.activity.my;

import android.os.Handler;
import android.os.Message;

import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.oss.myOss;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

public class update_portrait {
	static String mPath,mUid;
	static Handler mHandler;
	static int mMsgWhat;
	public static void upload_portrait(String path){
		mPath=path;
		new Thread(new upload_thread()).start();
	}
	static class upload_thread extends Thread {
		upload_thread(){}
	    public void run() {
	    	// The storage key follows the user id; id 42 gives 42/public/portrait.jpg.
	    	String uid=Util.getLoginUserID(),oss_file=uid+"/public/portrait.jpg";
	    	if(MyFileHoop.isExists(mPath)) {
	    		myOss oss=new myOss();
	    		String pp=oss.fileUpload(uid, oss_file, mPath, null, -1);
	    		if(!pp.startsWith("错误")) {
	    			// The portrait is marked uploaded locally before the server is told, so a
	    			// failed server call still leaves it marked.
	    			login_save.setPortrait(Ones.context, true);//记录头像已上传
	        		String url="http://www.appserver.example:8806/setPortraitState?uid="+Util.getLoginUserID()+"&token="+login_save.getToken(Ones.context);
	        		System.out.println("-------url:"+url.substring(0, url.indexOf("&token=")));
	        		String fh=openUrl.getTimeUrlText(url,"utf8",30);
	        		if(fh.startsWith("错误:")) {
	        			Util.toastMsg("头像提交"+fh,-3000);
	        		}else {
	        			Util.toastMsg("头像上传成功!",-3000);
	        		}
	    		}else {
	    			Util.toastMsg("设置头像信息失败:"+pp,-3000);
	    		}
	    	}else {
	    		Util.toastMsg("头像上传失败[无法获取头像文件]", -3000);
	    	}
	    }
	}
	
	public static void down_portrait(String path,String uid,Handler handler,int what){
		mPath=path;mHandler=handler;mMsgWhat=what;mUid=uid;
		new Thread(new down_thread()).start();
	}
	static class down_thread extends Thread {
		down_thread(){}
	    public void run() {
	    	String url="http://www.appserver.example:8806/getPortraitDownUrl?uid="+mUid;
	    	String down_url=openUrl.getTimeUrlText(url, "utf8", 30);//取得文件下载的地址
	    	if(down_url.startsWith("错误:")) {
    			Util.toastMsg("获取头像"+down_url,-3000);
    		}else {
    			System.out.println("---------porttraitDownUrl:"+down_url);
    			// Only a result of 1 notifies the handler; any other result ends silently.
    			int fh=Util.UrlDown(down_url,mPath,5000);
    			if(fh==1) {
	    			Message msg = mHandler.obtainMessage(mMsgWhat);
	    			mHandler.sendMessage(msg);
    			}//下载成功后通知界面更新
    		}
	    }
	}
	

}
