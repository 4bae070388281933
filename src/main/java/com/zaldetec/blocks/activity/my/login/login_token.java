/*
 * Logs in in the background with the saved token. login() starts a worker thread unless the shared
 * flag shows one is running. The thread may wait, then sends the token to the server, and either
 * clears the saved login on an error reply or stores the reply on success. It then posts message 1
 * to the "my" page handler if that handler is set. A sleep of zero or less means a silent login:
 * no toasts, and login_save gets true instead of false.
 */
package com.zaldetec.blocks.activity.my.login;

import android.content.Context;
import android.os.Message;

import com.zaldetec.blocks.activity.main_acitvity_my;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Util;

//使用token登录
public class login_token {
	
	private static boolean is_login=false;
	public static void login(Context context,int sleep){
		if(is_login == false) {
			new login_thread(context,sleep).start();
		}
	}
	static class login_thread extends Thread {
		Context mContext=null;
		int mSleep=0;
		login_thread(Context context, int sleep){mContext=context;mSleep=sleep;}
	    public void run() {
	    	is_login=true;
			// Waits only for 1 to 99999 ms; a sleep of 100000 skips the wait but still counts as
			// non-silent and shows toasts.
			if(mSleep>0 && mSleep <100000) {
				try {
					Thread.sleep(mSleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	    	String token=login_save.getToken(mContext);
	    	String url="http://www.appserver.example:8806/tokenLogin?token="+token;
	    	String fh=openUrl.getTimeUrlText(url, "utf8", 30);
	    	System.out.println("-----------fh="+fh);
	    	if(fh==null || fh.equals("")) {
	    		if(mSleep>0)Util.toastMsg("自动登录网络连接失败!",3000);
        	}else if(fh.startsWith("错误")) {
    			if(mSleep>0) {
    				Util.toastMsg("自动登录"+fh,3000);
            		login_save.quitLogin(mContext, false);
    			}else {
            		login_save.quitLogin(mContext, true);
    			}
        	}else {//成功
        		if(mSleep>0) {
        			Util.toastMsg("登录成功!",3000);
        			login_save.saveLoginMsg(mContext,fh, false);
        		}else {//正常登陆
        			login_save.saveLoginMsg(mContext,fh, true);
        		}
        	}
	    	if(main_acitvity_my.msgHandler != null) {
				Message msg = main_acitvity_my.msgHandler.obtainMessage(1);
				main_acitvity_my.msgHandler.sendMessage(msg);
	    	}
	    	is_login=false;
	    }
	}
}
