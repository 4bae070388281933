/*
 * Shows the publish and audit state of the work currently being edited and lets the signed-in user
 * push an update of it. Setup shows the stage snapshot and cached portrait, then starts background
 * work whose results return to msgHandler as message 1 (state JSON) and message 4 (portrait
 * downloaded). initData turns that state into a text and a button action. When the work is
 * approved, the button runs thread_release, which copies, encrypts, zips and uploads the work,
 * reporting each step as message 2 and finishing with message 3. Worker threads never touch views;
 * they only post messages.
 */
package com.zaldetec.blocks.activity.deve.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.activity.my.update_portrait;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.oss.myOss;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.view.RoundImageView;
import com.zaldetec.blocks.zip.FileZip;

import org.json.JSONException;
import org.json.JSONObject;

public class developer_update extends FragmentActivity {

	/**
	 * Set in initView to portrait.jpg in the external cache dir, and read again by handler case 4
	 * once the download has written that file.
	 */
	String portrait_path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		initView();

	}


	/**
	 * The list panel stays hidden until initData shows it for an approved work, and button_ok
	 * starts out wired to the update action.
	 */
	private void initView() {
		
		Button button = this.findViewById(R.id.button_ok);
		button.setOnClickListener(new updateClick());

		ImageButton imbtn = findViewById(R.id.imbtn_back);
		imbtn.setOnClickListener(new quitClick());

		LinearLayout list = findViewById(R.id.list);
		list.setVisibility(View.GONE);
		ImageView iv = findViewById(R.id.iv_workImage);
		iv.setImageURI(Uri.parse(Ones.RootPath + "/" + Ones.EditWorksName + "/stageCanvas.jpg"));

		(new thread_read()).start();
		portrait_path = getExternalCacheDir() + "/portrait.jpg";
		// A portrait cached by an earlier visit is shown at once, and the download below replaces
		// it when message 4 arrives.
		if(MyFileHoop.isExists(portrait_path))
		{
			RoundImageView img = this.findViewById(R.id.touxiang);
			img.setImageBitmap(BitmapFactory.decodeFile(portrait_path));
		}
		if(login_save.getPortrait(this))
		{
			update_portrait.down_portrait(portrait_path, login_save.getID(this) + "", msgHandler, 4);
		}
		

	}


	/**
	 * Keeps the running release thread so that taps made while a release is in progress are
	 * ignored instead of starting a second one.
	 */
	private class updateClick implements View.OnClickListener
	{

		 Thread mThread;

		 @Override
		 public void onClick(View v) {
			 if(mThread != null && mThread.isAlive()) return;
			 (mThread = new thread_release()).start();
		 }

		 private final class thread_release extends Thread
		 {
			 @Override
			 public void run()
			 {
				 // The user id serves both as the first argument to every myOss call and as the
				 // prefix of uploaded object paths.
				 int uid = login_save.getID(Ones.context);
				
				releaseTip("正在获取当前服务器版本信息...");
				myOss myoss = new myOss();
				//读取作品发布和作品版本信息
				String fh = myoss.ossFileReadText(uid + "", "release/" + Ones.EditWorksName + ".txt");
				// These helpers report failure by returning text that starts with "错误" rather than
				// throwing, so every step checks the prefix and stops with a tip. fh is kept for
				// the version bump further down.
				if(fh.startsWith("错误"))
				{
					releaseTip("错误:获取服务器版本信息失败!");
					return;
				}
				//读取公用标识信息
				
				releaseTip("正在获取用户公用标识...");
				String public_secret = openUrl.getTimeUrlText("http://www.blocks-service.example:8806/getUserPublicSecret?uid=" + uid, "utf8", 30);
				if(public_secret.startsWith("错误"))
				{
					releaseTip("错误:获取用户公用标识失败!");
					return;
				}

				releaseTip("正在拷贝作品文件夹...");
				// release_works is rebuilt empty so that files left from an earlier run, including
				// failed ones, do not end up in the package.
				MyFileHoop.delFolder(Ones.RootPath + "/release_works");
				MyFileHoop.createFolder(Ones.RootPath + "/release_works");
				if(!MyFileHoop.copyFolder(Ones.RootPath + "/" + Ones.EditWorksName, Ones.RootPath + "/release_works/" + Ones.EditWorksName))
				{
					releaseTip("错误:作品拷贝失败!");
					return;
				}

				//删除存档
				MyFileHoop.delFolder(Ones.RootPath + "/release_works/" + Ones.EditWorksName + "/archive");

				//作品加密
				releaseTip("正在作品加密...");
				String _from = Ones.RootPath + "/release_works/" + Ones.EditWorksName + "/" + Ones.EditWorksName + ".sb3";
				// The .sb3 is encrypted in place, which is safe only because it is the copy inside
				// release_works.
				String _to = _from;
				if(!Util.passSb3(_from, _to, public_secret))
				{
					releaseTip("错误:作品加密失败!");
					return;
				}


				//将发布文件夹打包
				releaseTip("正在打包作品...");
				String release_zip = Ones.RootPath + "/release_works/" + Ones.EditWorksName + ".zip";
				String release_path = Ones.RootPath + "/release_works/" + Ones.EditWorksName;
				if(!FileZip.zipFile(release_path, release_zip))
				{
					releaseTip("错误:压缩作品文件夹失败!");
					return;
				}

				//对压缩包加密
				releaseTip("正在加密压缩包...");
				// The encrypted .pass file is what gets uploaded, under a .zip object name.
				if(!Util.passZip(Ones.RootPath + "/release_works/" + Ones.EditWorksName + ".zip", Ones.RootPath + "/release_works/" + Ones.EditWorksName + ".pass", public_secret))
				{
					releaseTip("错误:加密打包文件失败!");
					return;
				}


				releaseTip("正在更新作品...");
				//将加密打包文件上传到发布区
				String fuf = myoss.fileUpload(uid + "", uid + "/release/" + Ones.EditWorksName + ".zip", Ones.RootPath + "/release_works/" + Ones.EditWorksName + ".pass", null, -1);
				if(fuf.startsWith("错误"))
				{
					releaseTip("错误:发布作品上传失败!");
					return;
				}
				//版本号加1
				releaseTip("正在更新作品版本信息...");
				// Example: a stored version of "3" becomes "4", and any text that is not all
				// digits restarts at "1". The new number is written only after the package upload
				// succeeds.
				if(Util.isAllNum(fh))
				{
					int v = Integer.parseInt(fh);
					v ++;
					fh = v + "";
				}
				else
				{
					fh = "1";
				}
				fuf = myoss.ossFileWriteText(uid + "", "release/" + Ones.EditWorksName + ".txt", fh);
				if(fuf.startsWith("错误"))
				{
					releaseTip("错误:更新作品版本信息失败!");
					return;
				}

				// The screenshot is optional; release_path is reused here for its path.
				if(MyFileHoop.isExists(Ones.RootPath + "/" + Ones.EditWorksName + "/stageCanvas.jpg"))
				{
					release_path = Ones.RootPath + "/" + Ones.EditWorksName + "/stageCanvas.jpg";
					releaseTip("正在上传作品截图...");
					if (myoss.fileUpload(uid + "", uid + "/release/" + Ones.EditWorksName + ".jpg", release_path, null, -1).startsWith("错误")) {
						releaseTip("错误:作品截图上传失败!");
						return;
					}
				}
				releaseTip("正在获取用户私有标识...");
				// The private secret requires the login token, unlike the public one fetched
				// earlier by uid alone.
				String user_secret = openUrl.getTimeUrlText("http://www.blocks-service.example:8806/getUserSecret?token=" + login_save.getToken(Ones.context) + "&uid=" + uid, "utf8", 30);
				if(user_secret.startsWith("错误"))
				{
					releaseTip("错误:获取用户私有标识失败!");
					return;
				}
				releaseTip("正在打包作品源...");
				// The source package goes to audit/ encrypted with the private secret, while the
				// release package used the public one.
				String src_zip = Ones.RootPath + "/" + Ones.EditWorksName + ".zip";
				String src_from = Ones.RootPath + "/" + Ones.EditWorksName;
				if(!FileZip.zipFile(src_from, src_zip))
				{
					releaseTip("错误:作品源打包失败!");
					return;
				}
				releaseTip("正在对作品源文件加密...");
				String src_bac = Ones.RootPath + "/" + Ones.EditWorksName + ".bac";
				if(!Util.passZip(Ones.RootPath + "/" + Ones.EditWorksName + ".zip", src_bac, user_secret))
				{
					releaseTip("错误:打包作品源加密失败!");
					return;
				}
				releaseTip("正在上传作品源...");
				String fuf_src = myoss.fileUpload(uid + "", uid + "/audit/" + Ones.EditWorksName + ".bac", Ones.RootPath + "/" + Ones.EditWorksName + ".bac", null, -1);
				if(fuf_src.startsWith("错误"))
				{
					releaseTip("错误:作品源上传失败!");
					return;
				}
				releaseTip("正在清理缓存...");
				// Cleanup runs only on full success; an early return leaves these files until the
				// next run clears release_works.
				MyFileHoop.delFolder(Ones.RootPath + "/release_works");
				MyFileHoop.delFile(Ones.RootPath + "/" + Ones.EditWorksName + ".zip");
				MyFileHoop.delFile(Ones.RootPath + "/" + Ones.EditWorksName + ".bac");
				releaseTip("作品更新成功!");
				// Message 3 turns the button into a plain quit button, so a finished update cannot
				// be re-run from this screen.
				msgHandler.sendMessage(msgHandler.obtainMessage(3));

			 }
		 }

		 /**
		  * Posts the tip as message 2, so that the TextView is changed on the handler's thread.
		  */
		 private void releaseTip(String s)
		 {
			msgHandler.sendMessage(msgHandler.obtainMessage(2, s));
		 }
	}

	private class goToReleaseClick implements View.OnClickListener
	{
		  @Override
		  public void onClick(View v) {
			// Opens the publish screen through Ones.activity and then closes this one.
			Intent intent = new Intent(Ones.activity, developer_release.class);//进入发布窗体
			Ones.activity.startActivity(intent);
			finish();
      	  }
	}
	private class quitClick implements View.OnClickListener
	{
		  @Override
      	  public void onClick(View v) {
			  finish();
      	  }
	}
	
	/**
	 * Makes one state request and forwards the raw response, error text included, as message 1.
	 */
	private final class thread_read extends Thread
	{
		@Override
		  public void run()
		  {

			String fh = openUrl.getTimeUrlText("http://www.blocks-service.example:8806/getWorksReleaseAuditState?token=" + login_save.getToken(Ones.context) + "&uid=" + login_save.getID(Ones.context) + "&works=" + Uri.encode(Ones.EditWorksName), "utf8", 30);
			System.out.println("-------fh:" + fh);
			msgHandler.sendMessage(msgHandler.obtainMessage(1, fh));
		  }
	}

	/**
	 * Created without a Looper during field initialisation, so it runs on the main thread. Codes:
	 * 1 state text, 2 tip text, 3 update done, 4 portrait ready.
	 */
	public final Handler msgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				initData((String)msg.obj);
			}
			else if(msg.what == 2)
			{
				TextView tv = findViewById(R.id.tip);
				tv.setText((String)msg.obj);
			}
			else if(msg.what == 3)
			{
				Button button = findViewById(R.id.button_ok);
				button.setText("返回首页");
				button.setOnClickListener(new quitClick());
			}
			else if(msg.what == 4)
			{
				RoundImageView img = findViewById(R.id.touxiang);
				System.out.println("-----------:" + portrait_path);
				img.setImageBitmap(BitmapFactory.decodeFile(portrait_path));
			}
		}
	};

	/**
	 * A state of 0 means the work has never been published. Otherwise, audit values 0 to 3 are
	 * pending, approved, rejected and taken down, and any other value counts as unknown.
	 */
	private void initData(String fh)
	{
		ProgressBar pb = findViewById(R.id.role_pro_bar);
		TextView tv = findViewById(R.id.show_role_text);
		LinearLayout list = findViewById(R.id.list);
		pb.setVisibility(View.GONE);
		TextView tv_nickname = findViewById(R.id.tv_nickname);
		TextView tv_time = findViewById(R.id.tv_time);
		Button button;

		String nickname = login_save.getNickname(Ones.context);
		try {
			// If fh is error text rather than JSON, the JSONException is only printed. The
			// progress bar is then already hidden, but the text and the button keep their layout
			// defaults.
			JSONObject obj = new JSONObject(fh);
			if(obj.getInt("state") == 0)
			{
				tv.setText("你的作品还未发布哦!");
				button = findViewById(R.id.button_ok);
				button.setText("跳转到作品发布");
				button.setOnClickListener(new goToReleaseClick());
			}
			else {
				int audit = obj.getInt("audit");
				String audit_note = obj.getString("auditNote");
				String releaseTime = obj.getString("releaseTime");
				if(audit == 0)
				{
					tv.setText("作品还在审核中,请耐心等待!\n绑定手机号可以收到审核通知哦!");
					button = findViewById(R.id.button_ok);
					button.setText("返回首页");
					button.setOnClickListener(new quitClick());
				}
				else if(audit == 1)
				{
					tv.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					tv_nickname.setText(nickname);
					tv_time.setText(releaseTime);
					String note = obj.getString("note");
					TextView tv_help = findViewById(R.id.tv_help);
					tv_help.setText(note);
					// No listener is set here, so the updateClick from initView stays; this is the
					// only branch where the button still starts an update.
					button = findViewById(R.id.button_ok);
					button.setText("作品更新");
                }
				else if(audit == 2)
				{
					tv.setText("很遗憾,你的作品未审核通过!\n具体原因:\n" + audit_note);
					button = findViewById(R.id.button_ok);
					button.setText("跳转到作品发布");
					button.setOnClickListener(new goToReleaseClick());
				}
				else if(audit == 3)
				{
					tv.setText("很遗憾,你的作品已被下架!\n具体原因:\n" + audit_note);
					button = findViewById(R.id.button_ok);
					button.setText("返回首页");
					button.setOnClickListener(new quitClick());
				}
				else
				{
					tv.setText("未知的发布状态!");
					button = findViewById(R.id.button_ok);
					button.setText("返回首页");
					button.setOnClickListener(new quitClick());
				}

				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	
	}

	/**
	 * Lifecycle hooks only call super; no state is saved or restored.
	 */
	@Override
	protected void onResume() {
         super.onResume();
	}

	@Override
	protected void onPause() {
        super.onPause();
	}
}
