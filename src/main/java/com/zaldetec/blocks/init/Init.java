/*
 * Sets up app-wide state in Ones from the starting activity and supplies a main-thread handler
 * that turns what == 1 messages into toasts. mainInit must run before anything reads Ones.context
 * or Ones.RootPath.
 */
package com.zaldetec.blocks.init;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.util.Ones;

public class Init {
	/**
	 * The context comes from the activity, so the activity must already exist, and the root folder
	 * is created under external storage on each call.
	 */
	public static void mainInit(Activity activity) {
		Ones.activity = activity;
		Ones.context  = Ones.activity.getApplicationContext();
		Ones.msgHandler	= msgHandler;
		Ones.sdFilePath	= Environment.getExternalStorageDirectory().getPath();
		Ones.RootPath	= Ones.sdFilePath + "/yjwblocks";
		MyFileHoop.createFolder(Ones.RootPath);
	}
	/**
	 * One toast is reused, so a new message replaces the text of the toast on screen instead of
	 * queuing another.
	 */
	static private Toast mToast = null;

    //what == 1: obj 为提示文字，arg1 为显示时长（负数取绝对值）
    private final static Handler msgHandler = new Handler() {
        public void handleMessage(Message msg) {
        	if (msg.what == 1)
        	{
                String msgTxt = (String)msg.obj;
                int msgTime = msg.arg1;
                if (msgTime < 0) {
                	msgTime = msgTime * -1;
                }
                if (mToast == null) {
        			mToast = Toast.makeText(Ones.context, msgTxt, msgTime);
        		}
        		else {
        			mToast.setText(msgTxt);
        			mToast.setDuration(msgTime);
        		}
        		mToast.show();
        	}
        }
    };
}
