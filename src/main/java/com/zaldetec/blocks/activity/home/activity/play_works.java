/*
 * Downloads a published work as a zip, decrypts and unpacks it under the app's play_works folder,
 * then opens the develop screen in play mode. The caller fills the static fields before starting
 * this activity. onCreate starts a worker thread that runs the steps in order: fetch the download
 * URL, download with up to three attempts, fetch the author's public secret, decrypt, then unzip.
 * Each step sends its progress text to the UI through the handler with what 1. A failure shows its
 * error and stops the thread, and only full success posts what 2 to launch the work.
 */
package com.zaldetec.blocks.activity.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.deve.activity.ActivityDevelopLandscape;
import com.zaldetec.blocks.activity.deve.activity.ActivityDevelopVertical;
import com.zaldetec.blocks.activity.deve.util.worksUtil;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.zip.upFileZip;

import java.io.File;
import java.io.IOException;

//下载作品、解压缩并启动:
public class play_works extends FragmentActivity {

	/**
	 * Static so the details screen can set them just before starting this activity; they keep
	 * their last values between launches.
	 */
	public static int mRid = 0; //作品ID
	public static int mAid = 0; //作者ID
	/**
	 * Filled from the server during run and used as the decryption key; it stays an empty string
	 * until then.
	 */
	public static String mUserSecret = ""; //用户的公用标识
	public static String mWorks = ""; //作品名称
	/**
	 * Created as a field on the main thread, so it is bound to the main looper; the worker thread
	 * posts here because views may only be changed on the main thread.
	 */
	public final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				TextView tv = findViewById(R.id.show_role_text);
				tv.setText((String) msg.obj);
			} else if (msg.what == 2) {
				//启动应用:
				Ones.isPlayWorks = true;
				// Both flags are set before startActivity, so they already hold the play-mode
				// state when the next screen is created.
				Ones.isDevelopWorks = false;
				play_works.this.finish();
				// Direction 2 opens the portrait screen; any other value falls back to landscape.
				if (worksUtil.GetWorksDirection() == 2) {
					//启动应用(竖屏):
					Intent intent1 = new Intent(play_works.this, ActivityDevelopVertical.class);
					play_works.this.startActivity(intent1);
				} else {
					//启动应用(横屏):
					Intent intent1 = new Intent(play_works.this, ActivityDevelopLandscape.class);
					play_works.this.startActivity(intent1);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_play_works);
		initView();
	}

	private void initView() {
		//获取作品:
		final thread_read thread = new thread_read();
		thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private final class thread_read extends Thread {
		/**
		 * Runs on the worker thread and wraps the text in a what-1 message so the handler sets it
		 * on the main thread.
		 */
		void playTip(String tip) {
			msgHandler.sendMessage(msgHandler.obtainMessage(1, tip));
		}

		//判断文件路径是否位于指定目录内:
		private boolean isInsideDir(String baseDir, String path) {
			// Canonical paths resolve ".." segments, so a name such as "../x" gives a target
			// outside base and returns false. The added separator stops a sibling folder such as
			// play_works2 from matching. Any IOException counts as outside.
			try {
				String base = new File(baseDir).getCanonicalPath();
				String target = new File(path).getCanonicalPath();
				return target.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		public void run() {
			// Rejects a null or empty name, or one whose zip path would leave the play_works
			// folder, before any network call is made.
			if (mWorks == null || mWorks.length() < 1 || !isInsideDir(Ones.RootPath + "/play_works", Ones.RootPath + "/play_works/" + mWorks + ".zip")) {
				playTip("错误:作品名称无效!");
				return;
			}
			playTip("正在获取作品下载地址...");
			//获取作品下载地址:
			String downUrl = openUrl.getTimeUrlText("http://www.works-portal.example:8806/homeGetWorksDownUrl?uid=" + mAid + "&works=" + mWorks, "utf8", 30);
			// The server reports errors as text with the error prefix instead of a URL, so that
			// text is shown unchanged.
			if (downUrl.startsWith("错误:")) {
				playTip(downUrl);
				return;
			}
			System.out.println("----downUrl:" + downUrl);
			//下载作品:
			playTip("正在下载作品...");
			int downFh = 0;
			MyFileHoop.createFolder(Ones.RootPath + "/play_works"); //创建目录
			int downCount = 0;
			// Each attempt first deletes the old zip so no partial file is left, and a result of 1
			// means success. After a failure it waits one second and shows the remaining count as
			// 3, 2, then 1. After the third failure downCount reaches 3, so the loop ends with
			// downFh still not 1.
			while (true) {
				if (downCount >= 3) {//如果下载3次都没成功,则提示下载失败
					break;
				}
				MyFileHoop.delFile(Ones.RootPath + "/play_works/" + mWorks+".zip");//先删除zip文件
				downFh = Util.UrlDown(downUrl, Ones.RootPath + "/play_works/" + mWorks+".zip", 90000);
				if (downFh == 1) {//下载成功时跳出循环
					break;
				}
				Util.sleep(1000);//睡1秒
				playTip("下载作品失败\n正在尝试重新下载\n剩余" + (3 - downCount) + "次");
				downCount++;
			}
			System.out.println("-----downFh:" + downFh);
			if (downFh != 1) {
				playTip("错误:下载作品失败!");
				return;
			}
			//解密ZIP文件:
			playTip("正在解密压缩包...");
			//获取用户公用标识:
			mUserSecret = openUrl.getTimeUrlText("http://www.works-portal.example:8806/getUserPublicSecret?uid=" + mAid, "utf8", 30);
			if (mUserSecret.startsWith("错误")) {
				playTip("错误:获取用户公用标识失败!");
				return;
			}
			// The same path is given as source and destination, so the decrypted archive replaces
			// the downloaded one before unzipping.
			if (!Util.unpassZip(Ones.RootPath + "/play_works/" + mWorks+".zip", Ones.RootPath + "/play_works/" + mWorks+".zip", mUserSecret)) {
				playTip("错误:解密ZIP文件失败!");
				return;
			}
			//解压作品:
			playTip("正在解压作品...");
			// Extracts into play_works itself, the folder that holds the zip.
			boolean bl = upFileZip.upZipFile(Ones.RootPath + "/play_works/" + mWorks+".zip", Ones.RootPath + "/play_works", false);
			if (!bl) {
				playTip("错误:作品解压失败!");
				return;
			}
			//启动应用:
			playTip("正在启动作品...");
			// Reached only when every earlier step succeeded.
			msgHandler.sendMessage(msgHandler.obtainMessage(2));
		}
	}
}
