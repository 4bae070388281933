/*
 * Launch screen that gates startup on the privacy agreement, counts down five seconds and then
 * opens MainActivity. The agreement flag lives in the "welcome" shared preferences, and until it
 * is true, init waits for okClick. init starts background threads that fetch version, notice and
 * home works data into static fields of Ones, which MainActivity.checkUpdate partly reads later. A
 * further timer thread drives the countdown through msgHandler, and stored login details trigger
 * an automatic token login.
 */
package com.zaldetec.blocks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;
import com.zaldetec.blocks.activity.main_acitvity_home;
import com.zaldetec.blocks.activity.my.login.login_token;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.init.Init;
import com.zaldetec.blocks.update.privacyAgreement;
import com.zaldetec.blocks.update.updateVersion;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

public class MyWelcome extends Activity {

	/**
	 * Countdown length in seconds; time_thread sends one tick per second.
	 */
	private int time=5;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);
		//已有任务被带到前台时直接关闭欢迎页
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

		//----初始化-----------------------------------
		Init.mainInit(this);
		//----------------------------------------------

		//未同意隐私协议时弹出协议
		if(getPrivacy(this)){
			init();
		}else {
			privacyAgreement.messageBox(this, new okClick());
		}
	}
	/**
	 * Defaults to false, so a first start or a null context counts as not yet agreed.
	 */
	private boolean getPrivacy(Context context) {
		if (context == null) {
			return false;
		}
		SharedPreferences sharePreferences = context.getSharedPreferences(
				"welcome", Activity.MODE_PRIVATE);
		return sharePreferences.getBoolean("privacy", false);

	}
	private void setPrivacy(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences sharePreferences = context
				.getSharedPreferences("welcome", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putBoolean("privacy", true);
		// apply writes in the background; the flag is read again only on the next launch.
		editor.apply();
	}
	private class okClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Closes the agreement dialog, then saves consent and continues with the same startup
			// as a launch that had already agreed.
			privacyAgreement.quit();

			//保存阅读协议标志
			setPrivacy(MyWelcome.this);

			//协议阅读后处理
			init();
		}
	}

	private void init(){
		// Each Runnable runs on its own new thread with no ordering between them, so each Ones
		// field is filled whenever its fetch finishes.
		new Thread(new time_thread()).start();
		//检查升级
		new Thread(new checkUpdateThread()).start();

		new Thread(new getNoticeThread()).start();
		new Thread(new getHomeNewestWorks()).start();
		new Thread(new getHomeRecommendWorks()).start();

		initView();
		//状态栏覆盖页面
		StatusBarUtil.setTranslucentForImageView(this, 0, null);
	}
	
	private void initView(){
		//自动登陆处理------------------------
		if(login_save.getID(this)>0&&login_save.getToken(this).length()>0) {
			login_token.login(this, 0);
		}

		//设置友盟统计场景类型
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}
	/**
	 * Created on the main thread, so its messages run there and may touch views. arg1 1 shows arg2
	 * as the countdown; arg1 2 opens MainActivity and closes this page, unless the user has already
	 * left it (back during the countdown).
	 */
	private final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				TextView textView = findViewById(R.id.time);
				textView.setText(""+msg.arg2);
			}
			else if(msg.arg1==2&&!isFinishing()){
				Intent intent = new Intent(MyWelcome.this,MainActivity.class);
				startActivity(intent);
			    MyWelcome.this.finish();
			}
		}
	};	
	class time_thread extends Thread{
		@Override
		public void run() {
			// Ticks count down from time to 1: with time 5 the handler shows 5, 4, 3, 2, 1 one
			// second apart, and about five seconds in, arg1 2 opens MainActivity.
			for(int i=0;i<time;i++){
				Message msg = msgHandler.obtainMessage();
				msg.arg1=1;
				msg.arg2=time-i;
				msgHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Message msg = msgHandler.obtainMessage();
			msg.arg1=2;
			msgHandler.sendMessage(msg);
		}
	}
	class checkUpdateThread extends Thread{
		@Override
		public void run() {
			String version=openUrl.getTimeUrlText("https://storage.example/blocks/app/version.txt","utf8",10);
			System.out.println("------------version:"+version);
			// The server version is used only if the text is all digits; otherwise no update field
			// changes. The must-update value is optional and passes the same digit check.
			if(Util.isAllNum(version)){
				Ones.serverVersionNum=new Integer(version);
				String mustUpdate=openUrl.getTimeUrlText("https://storage.example/blocks/app/update_must.txt","utf8",10);
				System.out.println("------------mustUpdate:"+mustUpdate);
				if(Util.isAllNum(mustUpdate))
					Ones.mustUpdateVersion=new Integer(mustUpdate);
				Ones.updateContent=openUrl.getTimeUrlText("https://storage.example/blocks/app/update_content.txt","utf8",10);

				// When updateVersion.mInit is set and the server version is newer, message 3 is
				// sent to the home page's handler.
				if(Ones.serverVersionNum>Ones.versionNum&&updateVersion.mInit)
					main_acitvity_home.msgHandler.sendMessage(main_acitvity_home.msgHandler.obtainMessage(3));
			}
		}
	}
	class getNoticeThread extends Thread{
		@Override
		public void run() {
			// Stored unchanged; MainActivity.checkUpdate decides whether it is shown.
			Ones.notice=openUrl.getTimeUrlText("https://storage.example/blocks/app/notice.txt","utf8",10);
			System.out.println("--------notice="+Ones.notice);
			Ones.contactUsUrl=openUrl.getTimeUrlText("https://ads.example/blocks/contact/qq.txt","utf8",10);
		}
	}
	class getHomeNewestWorks extends Thread{
		@Override
		public void run() {
			// Page 0 of the newest works is prefetched into Ones.homeNewestWorks.
			Ones.homeNewestWorks=openUrl.getTimeUrlText("http://www.works.example:8806/homeGetNewestWorks?page=0","utf8",30);
		}
	}
	class getHomeRecommendWorks extends Thread{
		@Override
		public void run() {
			Ones.homeRecommendWorks=openUrl.getTimeUrlText("http://www.works.example:8806/homeGetRecommendWorks?page=0","utf8",30);
		}
	}

    @Override
    protected void onResume() {
        // Analytics session reporting is paired here too, onResume with onPause below.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
