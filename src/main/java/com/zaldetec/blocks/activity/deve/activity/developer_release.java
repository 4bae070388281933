/*
 * Lets the user publish or update the work named by Ones.EditWorksName from a screen that starts
 * with a status panel and a hidden release form. On creation a background thread asks the server
 * for the work's release and audit state, and the reply is handed to the UI thread through
 * msgHandler to initData, which picks which panel and buttons to show. The release and update
 * click handlers each run a worker thread that copies, packs and uploads the work step by step and
 * reports progress back through msgHandler. The cover picker hands an image to the Crop screen and
 * the cropped result replaces the work's stageCanvas.jpg.
 */
package com.zaldetec.blocks.activity.deve.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jaeger.library.StatusBarUtil;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login.crop.Crop;
import com.zaldetec.blocks.activity.my.login.portrait.BitmapHelper;
import com.zaldetec.blocks.activity.my.login.portrait.uri;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.oss.myOss;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.view.ShowWorksImageView;
import com.zaldetec.blocks.zip.FileZip;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品发布界面
 */
public class developer_release extends FragmentActivity
{
    /**
     * Sole channel from the worker threads to the views: what 1 carries the raw server reply for
     * initData, what 2 carries a progress or error text for the tip view, and what 3 has no
     * payload and signals a finished upload.
     */
    public final Handler msgHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)//此方法在UI线程运行
        {
            // Any other what value is ignored.
            if(msg.what == 1)
            {
                initData((String)msg.obj);
            }
            else if(msg.what == 2)
            {
                TextView view = findViewById(R.id.tip);
                view.setText((String) msg.obj);
            }
            else if(msg.what == 3)
            {
                // After a successful release or update the same button that started it now only
                // closes the screen, so a second tap cannot start another upload.
                Button bt_back = findViewById(R.id.button_ok);
                bt_back.setText("返回首页");
                bt_back.setOnClickListener(new quitClick());
            }
         }
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
		
		// initView starts thread_read, so the layout must already be set before it is called.
		initView();
		
		
		// Status bar setup runs after the views exist; the colour offset passed is 0 and no view
		// is given for padding.
		StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
        StatusBarUtil.setLightMode(this);
        
    }

    /*初始化界面*/
	private void initView()
	{
		// 发布作品
		Button bt_release = findViewById(R.id.button_ok);
		bt_release.setOnClickListener(new releaseClick());
		// 返回
		ImageButton imbtn_back = findViewById(R.id.imbtn_back);
		imbtn_back.setOnClickListener(new quitClick());
		// The status panel stays visible and the form stays hidden until initData decides from the
		// server reply which to show.
		findViewById(R.id.ll_init_tip).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_release_root).setVisibility(View.GONE);
		// 作品截图
		((ImageView) findViewById(R.id.iv_works)).setImageURI(Uri.parse(Ones.RootPath + "/" + Ones.EditWorksName + "/stageCanvas.jpg"));
		// 添加事件
		LinearLayout ll_cover = findViewById(R.id.ll_cover);
		// Tapping the cover area opens the image picker; the result comes back through
		// onActivityResult.
		ll_cover.setOnClickListener(new coverClick());

		// 读取作品发布状态
		new thread_read().start();

	}
	
	// 退出
	private class quitClick implements 
	View.OnClickListener
    {
		@Override
		public void onClick(View v)
        {
			finish();
		}
	}
	
	// 发布作品
	private class releaseClick implements 
	View.OnClickListener
    {
		@Override
		public void onClick(View v)
        {
			
			EditText et_help = findViewById(R.id.et_help);
			String note = et_help.getText().toString();			
            // Length limits by character count: a 2-character note is rejected, 3 to 200 are
            // accepted, 201 is rejected.
            if(note.length() < 3)
            {
				Util.toastMsg("作品介绍必须大于3个字!", 3000);
                return;
            }
            if(note.length() > 200)
            {
				Util.toastMsg("作品介绍不能大于200个字!", 3000);
				return;
			}
			// 作品名检测
			if(Ones.EditWorksName.indexOf("_") != -1)
            {
				// Works whose name contains an underscore are refused before anything is uploaded.
				Util.toastMsg("作品名字不能有符号_\n请重新更改作品名!", 3000);
                return;
            }
			// Only one release thread per click handler may run at a time; repeated taps while it
			// is alive do nothing, and the note is stored before start so the thread reads this
			// tap's text.
			if(mThread != null && mThread.isAlive()) return;
			mNote = note;
			(mThread = new thread_release()).start();
		}
		
		/**
		 * Written on the UI thread just before the worker starts and read only by that worker.
		 */
		String mNote = "";
		Thread mThread;
		
		// 提示
		private void releaseTip(String msg)
		{
			// Progress texts are posted to the UI thread as what 2 because views cannot be touched
			// from the worker.
			msgHandler.sendMessage(msgHandler.obtainMessage(2, msg));
		}
		
		// 发布作品
		private final  class thread_release extends Thread
		{
		    @Override
		    public void run()
			{
			
				// 获取用户id
				
				releaseTip("正在获取用户公用标识...");
				// Every step below checks its result and stops at the first failure, leaving its
				// error text as the last tip shown.
				int uid = login_save.getID(Ones.context);
				// Remote calls signal failure with a reply starting with the 错误 marker; anything
				// else is taken as the returned value, here used as the key for the sb3 and
				// packed-copy steps.
				String ps = openUrl.getTimeUrlText("http://server.example:8806/getUserPublicSecret?uid="+uid, "utf8", 30);
				if(ps.startsWith("错误"))
                {
					releaseTip("错误:获取用户公用标识失败!");
                    return;
                }
				
				// The staging folder is deleted and recreated first so files from an earlier run
				// never end up in this package.
				releaseTip("正在拷贝作品文件夹...");
				/*拷贝到临时文件夹*/
				MyFileHoop.delFolder(Ones.RootPath + "/release_works");
				MyFileHoop.createFolder(Ones.RootPath + "/release_works");
				if(!MyFileHoop.copyFolder(Ones.RootPath + "/" + Ones.EditWorksName, Ones.RootPath+"/release_works/"+Ones.EditWorksName))
                {
					releaseTip("错误:作品拷贝失败!");
                    return;
                }
				// Only the staged copy loses its archive subfolder; the work folder itself is
				// untouched.
				MyFileHoop.delFolder(Ones.RootPath+"/release_works/"+Ones.EditWorksName+"/archive");
				
				releaseTip("正在作品加密...");
				/* 进行加密替换文件 */
				String sb3File = Ones.RootPath+"/release_works/"+Ones.EditWorksName+"/"+Ones.EditWorksName+".sb3";
				// Input and output paths are the same, so the staged sb3 is replaced by the
				// processed one.
				if(!Util.passSb3(sb3File, sb3File, ps))
                {
					releaseTip("错误:作品加密失败!");
                    return;
                }
				
				// The staged folder is zipped to release_works/<name>.zip, then that zip is
				// processed into <name>.pass, which is the file uploaded.
				releaseTip("正在打包作品...");
				/* 打包临时文件夹 */
				if(!FileZip.zipFile(Ones.RootPath+"/release_works/"+Ones.EditWorksName, Ones.RootPath+"/release_works/"+Ones.EditWorksName+".zip"))
				{
					releaseTip("错误:压缩作品文件夹失败!");
					return;
				}
				
				releaseTip("正在加密压缩包...");
				/*加密*/
				if(!Util.passZip(Ones.RootPath+"/release_works/"+Ones.EditWorksName+".zip", Ones.RootPath+"/release_works/"+Ones.EditWorksName+".pass", ps))
                {
					releaseTip("错误:加密打包文件失败!");
                    return;
                }
				
				/*上传到服务器*/
				
				releaseTip("正在上传作品...");
				myOss oss = new myOss();
				// A first release goes under <uid>/audit/<name>.zip; the update path writes to
				// <uid>/release/ instead.
				String ret = oss.fileUpload(""+uid, ""+uid+"/audit/"+Ones.EditWorksName+".zip", Ones.RootPath+"/release_works/"+Ones.EditWorksName+".pass", null, -1);
				if(ret.startsWith("错误"))
                {
					releaseTip("错误:发布作品上传失败!");
                    return;
                }			
				
				/* 提交信息 */
				releaseTip("正在提交作品发布信息...");
				
				String token = login_save.getToken(Ones.context);
				// Work name and note are URI-encoded so spaces, ampersands or non-ASCII text do
				// not break the query string.
				String re = openUrl.getTimeUrlText("http://server.example:8806/worksRelease?token="+token+"&uid="+uid+"&works="+Uri.encode(Ones.EditWorksName)+"&note="+Uri.encode(mNote), "utf8", 30);					
				if(re.startsWith("错误"))
				{
					releaseTip("错误:提交作品信息失败!");
					return;
				}
				
				/* 上传作品截图 */
				if(MyFileHoop.isExists(Ones.RootPath + "/" + Ones.EditWorksName + "/stageCanvas.jpg"))
                {
					// The screenshot is uploaded only when the work folder has a stageCanvas.jpg,
					// which handleCrop may have just replaced.
					releaseTip("正在上传作品截图...");
					ret = oss.fileUpload(""+uid, ""+uid+"/release/"+Ones.EditWorksName+".jpg", Ones.RootPath + "/" + Ones.EditWorksName + "/stageCanvas.jpg", null, -1);
					if(ret.startsWith("错误"))
                    {
						releaseTip("错误:作品截图上传失败!");
                        return;
                    }						
					
                }
				
				releaseTip("正在获取用户私有标识...");
				// This second value, fetched with the login token, is used only for the source
				// package below, not for the staged copy.
				String s = openUrl.getTimeUrlText("http://server.example:8806/getUserSecret?token="+token+"&uid="+uid, "utf8", 30);
				if(s.startsWith("错误"))
                {
					releaseTip("错误:获取用户私有标识失败!");
                    return;
                }
				
				
				/* 打包作品源 */
				releaseTip("正在打包作品源...");
				// The source package zips the original work folder, archive subfolder included,
				// into RootPath/<name>.zip beside the folder.
				if(!FileZip.zipFile(Ones.RootPath + "/" + Ones.EditWorksName, Ones.RootPath + "/" + Ones.EditWorksName + ".zip"))
                {
					releaseTip("错误:作品源打包失败!");	
                    return;
                }
				
				/* 加密 */
				releaseTip("正在对作品源加密...");
				if(!Util.passZip(Ones.RootPath + "/" + Ones.EditWorksName + ".zip", Ones.RootPath + "/" + Ones.EditWorksName + ".bac", s))
                {
					releaseTip("错误:作品源加密失败!");
                    return;
                }
				
				/* 加密后上传到服务器 */
				releaseTip("正在上传作品源...");
				// The processed source always goes under the audit folder, for both first release
				// and update.
				ret = oss.fileUpload(""+uid, ""+uid+"/audit/"+Ones.EditWorksName+".bac", Ones.RootPath + "/" + Ones.EditWorksName + ".bac", null, -1);
				if(ret.startsWith("错误"))
                {
					releaseTip("错误:作品源上传失败!");
                    return;
                }					

				/* 删除临时文件 */
				MyFileHoop.delFolder(Ones.RootPath + "/release_works");
				// Cleanup only runs on full success, removing the staging folder and both source
				// package files.
				MyFileHoop.delFile(Ones.RootPath + "/" + Ones.EditWorksName + ".zip");
				MyFileHoop.delFile(Ones.RootPath + "/" + Ones.EditWorksName + ".bac");
				/* 显示上传成功 */
				releaseTip("作品发布成功!");
				
				msgHandler.sendMessage(msgHandler.obtainMessage(3));
			}
		}
	}
	// 更新作品
	private class updateClick implements 
	View.OnClickListener
    {
		/**
		 * Note text as last published, taken from the server reply, so an unchanged note skips the
		 * info request.
		 */
		String oldNote = "";
		updateClick(String n)
		{
			oldNote = n;
		}
		@Override
		public void onClick(View v)
        {
			
			EditText et_help = findViewById(R.id.et_help);
			String note = et_help.getText().toString();			
            if(note.length() < 3)
            {
				Util.toastMsg("作品介绍必须大于3个字!", 3000);
                return;
            }
            if(note.length() > 200)
            {
				Util.toastMsg("作品介绍不能大于200个字!", 3000);
				return;
			}
			// 作品名检测
			if(Ones.EditWorksName.indexOf("_") != -1)
            {
				Util.toastMsg("作品名字不能有符号_\n请重新更改作品名!", 3000);
				return;
			}
			// Same single-run guard and note capture as in releaseClick, with this class's own
			// thread field.
			if(mThread != null && mThread.isAlive()) return;
			newNote = note;
			(mThread = new thread_release()).start();
		}
		
		String newNote = "";
		Thread mThread;
		
		// 提示
		private void releaseTip(String msg)
		{
			msgHandler.sendMessage(msgHandler.obtainMessage(2, msg));
			
		}
		// 更新作品
		private final  class thread_release extends Thread
		{
		    @Override
		    public void run()
			{
				
				// 获取用户id
				int uid = login_save.getID(Ones.context);
				// Unlike a first release, the note is sent only when it differs from the published
				// one, and it is sent before any file work.
				if(!oldNote.equals(newNote))
                {
					System.out.println("========更新作品信息=======");
					
					/* 提交到服务器 */
					String token = login_save.getToken(Ones.context);
					String re = openUrl.getTimeUrlText("http://server.example:8806/worksRelease?token="+token+"&uid="+uid+"&works="+Uri.encode(Ones.EditWorksName)+"&note="+Uri.encode(newNote), "utf8", 30);					
					if(re.startsWith("错误"))
                    {
						releaseTip("错误:提交作品信息失败!");
                        return;
                    }		
                }
				releaseTip("正在获取当前服务器版本信息...");
				myOss oss = new myOss();
				// The current version is read as text from release/<name>.txt in the user's
				// storage and is incremented after the package upload.
				String ver = oss.ossFileReadText(""+uid, "release/"+Ones.EditWorksName+".txt");
				if(ver.startsWith("错误"))
                {
					releaseTip("错误:获取服务器版本信息失败!");
                    return;
                }
				
				releaseTip("正在获取用户公用标识...");
				String ps = openUrl.getTimeUrlText("http://server.example:8806/getUserPublicSecret?uid="+uid, "utf8", 30);
				if(ps.startsWith("错误"))
                {
					releaseTip("错误:获取用户公用标识失败!");
                    return;
                }

				releaseTip("正在拷贝作品文件夹...");
				/*拷贝到临时文件夹*/
				MyFileHoop.delFolder(Ones.RootPath + "/release_works");
				MyFileHoop.createFolder(Ones.RootPath + "/release_works");
				if(!MyFileHoop.copyFolder(Ones.RootPath + "/" + Ones.EditWorksName, Ones.RootPath+"/release_works/"+Ones.EditWorksName))
                {
					releaseTip("错误:作品拷贝失败!");
                    return;
                }
				MyFileHoop.delFolder(Ones.RootPath+"/release_works/"+Ones.EditWorksName+"/archive");
				
				releaseTip("正在作品加密...");
				/* 进行加密替换文件 */
				String sb3File = Ones.RootPath+"/release_works/"+Ones.EditWorksName+"/"+Ones.EditWorksName+".sb3";
				if(!Util.passSb3(sb3File, sb3File, ps))
                {
					releaseTip("错误:作品加密失败!");
                    return;
                }
				
				releaseTip("正在打包作品...");
				/* 打包临时文件夹 */
				if(!FileZip.zipFile(Ones.RootPath+"/release_works/"+Ones.EditWorksName, Ones.RootPath+"/release_works/"+Ones.EditWorksName+".zip"))
				{
					releaseTip("错误:压缩作品文件夹失败!");
					return;
				}
				
				releaseTip("正在加密压缩包...");
				/*加密*/
				if(!Util.passZip(Ones.RootPath+"/release_works/"+Ones.EditWorksName+".zip", Ones.RootPath+"/release_works/"+Ones.EditWorksName+".pass", ps))
                {
					releaseTip("错误:加密打包文件失败!");
                    return;
                }
				
				/*上传到服务器*/
				
				releaseTip("正在更新作品...");
				// An update overwrites the published package under <uid>/release/ directly rather
				// than the audit folder.
				String ret = oss.fileUpload(""+uid, ""+uid+"/release/"+Ones.EditWorksName+".zip", Ones.RootPath+"/release_works/"+Ones.EditWorksName+".pass", null, -1);
				if(ret.startsWith("错误"))
                {
					releaseTip("错误:发布作品上传失败!");
                    return;
                }			

				releaseTip("正在更新作品版本信息...");
				// Worked case: a stored version of "4" becomes 5; a value that is not all digits
				// restarts the count at 1.
				int nv = 1;
				if(Util.isAllNum(ver))
					nv = 1+Integer.parseInt(ver);
				if(oss.ossFileWriteText(""+uid, "release/"+Ones.EditWorksName+".txt", ""+nv).startsWith("错误"))
				{
					releaseTip("错误:更新作品版本信息失败!");
					return;
				}
				
				/* 上传作品截图 */
				if(MyFileHoop.isExists(Ones.RootPath + "/" + Ones.EditWorksName + "/stageCanvas.jpg"))
                {
					releaseTip("正在上传作品截图...");
					ret = oss.fileUpload(""+uid, ""+uid+"/release/"+Ones.EditWorksName+".jpg", Ones.RootPath + "/" + Ones.EditWorksName + "/stageCanvas.jpg", null, -1);
					if(ret.startsWith("错误"))
                    {
						releaseTip("错误:作品截图上传失败!");
                        return;
                    }						
					
                }
				
				releaseTip("正在获取用户私有标识...");
				String token = login_save.getToken(Ones.context);
				String s = openUrl.getTimeUrlText("http://server.example:8806/getUserSecret?token="+token+"&uid="+uid, "utf8", 30);
				if(s.startsWith("错误"))
                {
					releaseTip("错误:获取用户私有标识失败!");
                    return;
                }
				
				
				/* 打包作品源 */
				releaseTip("正在打包作品源...");
				if(!FileZip.zipFile(Ones.RootPath + "/" + Ones.EditWorksName, Ones.RootPath + "/" + Ones.EditWorksName + ".zip"))
                {
					releaseTip("错误:作品源打包失败!");	
                    return;
                }
				
				/* 加密 */
				releaseTip("正在对作品源文件加密...");
				if(!Util.passZip(Ones.RootPath + "/" + Ones.EditWorksName + ".zip", Ones.RootPath + "/" + Ones.EditWorksName + ".bac", s))
                {
					releaseTip("错误:打包作品源加密失败!");
                    return;
                }
				
				/* 加密后上传到服务器 */
				releaseTip("正在上传作品源...");
				// The processed source goes to the audit folder just as on a first release.
				ret = oss.fileUpload(""+uid, ""+uid+"/audit/"+Ones.EditWorksName+".bac", Ones.RootPath + "/" + Ones.EditWorksName + ".bac", null, -1);
				if(ret.startsWith("错误"))
                {
					releaseTip("错误:作品源上传失败!");
                    return;
                }					
				
				releaseTip("正在清理缓存...");

				/* 删除临时文件 */
				MyFileHoop.delFolder(Ones.RootPath + "/release_works");
				MyFileHoop.delFile(Ones.RootPath + "/" + Ones.EditWorksName + ".zip");
				MyFileHoop.delFile(Ones.RootPath + "/" + Ones.EditWorksName + ".bac");
				/* 显示上传成功 */
				releaseTip("作品更新成功!");
				
				msgHandler.sendMessage(msgHandler.obtainMessage(3));
			}
		}
	}
	
	/*处理下一步提交按钮*/
	private class nextSubmitClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Reveals the form over the status panel; the button it shows still performs a first
			// release, not an update.
			findViewById(R.id.ll_init_tip).setVisibility(View.GONE);
			findViewById(R.id.ll_release_root).setVisibility(View.VISIBLE);
			
		}
		
	}
	
	// 更换作品封面
	private class coverClick implements 
	View.OnClickListener
    {
		@Override
		public void onClick(View v)
        {
			// Opens the picker with this activity as the result receiver.
			Crop.pickImage(com.zaldetec.blocks.activity.deve.activity.developer_release.this);

		}
	}
	
	private void beginCrop(Uri source)
	{
		// Converts the picked content URI into a file path so it can be re-encoded as a file.
		String file = uri.getRealFilePath(this, source);
		System.out.println("-----------path:" + file);
		// The picked image is rewritten into the external cache as worksImage.jpg, with 80 as the
		// quality argument, and that copy is what gets cropped.
		BitmapHelper.BmpToPng(file, getExternalCacheDir() + "/worksImage.jpg", 80);
		System.out.println("--------Uri:" + source);
		// 切图
		Uri destination = Uri.fromFile(new File(getExternalCacheDir() + "/stageCanvas.jpg"));
		// The square crop writes to stageCanvas.jpg in the external cache, not yet to the work
		// folder.
		Crop.of(Uri.fromFile(new File(getExternalCacheDir() + "/worksImage.jpg")), destination).asSquare().start(this);

	}

	private void handleCrop(int resultCode, Intent result)
	{
		if(resultCode == RESULT_OK)
		{
			String file = Crop.getOutput(result).toString();
			file = file.substring(6);
			System.out.println("-----------:" + file);
			
			ShowWorksImageView works_image = findViewById(R.id.iv_works);

			// Copying the cropped image over the work's own stageCanvas.jpg is what makes the
			// release threads upload it as the screenshot.
			MyFileHoop.copyFile(getExternalCacheDir() + "/stageCanvas.jpg", Ones.RootPath + "/" + Ones.EditWorksName + "/stageCanvas.jpg");

			// The view is filled by decoding the copied file, so it shows exactly what will be
			// uploaded.
			Bitmap bm = BitmapFactory.decodeFile(Ones.RootPath + "/" + Ones.EditWorksName + "/stageCanvas.jpg");
			works_image.setImageBitmap(bm);
			

		}
		else if(resultCode == Crop.RESULT_ERROR)
		{
			// A crop cancelled without error falls through both branches and leaves the current
			// cover unchanged.
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		super.onActivityResult(requestCode, resultCode, result);
		// A cancelled pick is ignored; a crop result is handled whatever its result code, since
		// handleCrop sorts success from error.
		if(requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK)
        {

            beginCrop(result.getData());
        }
		else if(requestCode == Crop.REQUEST_CROP)
        {

            handleCrop(resultCode, result);
        }
	}
	@Override
	protected void onResume()
	{
        super.onResume();
		
	
	}
	@Override
	protected void onPause()
	{
        super.onPause();
		
	
	}
	private final class thread_read extends Thread
	{

	    @Override
	    public void run()
		{

			/*服务器数据查询*/
			String token=login_save.getToken(Ones.context);
			// Runs off the UI thread because it blocks on the network for up to the 30 passed to
			// the request helper.
			int uid=login_save.getID(Ones.context);
			String data = "";
			data = openUrl.getTimeUrlText("http://server.example:8806/getWorksReleaseAuditState?token=" + token + "&uid=" + uid + "&works=" + Uri.encode(Ones.EditWorksName), "utf8", 30);
			System.out.println("-------fh:" + data);
			// The reply is posted as is, including an error reply, and initData decides what to do
			// with it.
			msgHandler.sendMessage(msgHandler.obtainMessage(1, data));
		}

	}
    // 初始化数据
	private void initData(String fh)
	{
		//获取控件
		ProgressBar pb = findViewById(R.id.role_pro_bar);
		TextView msg_tv = findViewById(R.id.show_role_text);
		LinearLayout release_root = findViewById(R.id.ll_release_root);
		
		// The spinner is hidden before parsing, so a reply that is not valid JSON leaves the
		// status panel showing without the spinner.
		pb.setVisibility(View.GONE);
		TextView audit_tv = findViewById(R.id.tv_release_state);
		TextView tv_name = findViewById(R.id.tv_works_name);
		tv_name.setText(Ones.EditWorksName);
		
		EditText et_help = findViewById(R.id.et_help);
		RelativeLayout ll_init_tip = findViewById(R.id.ll_init_tip);		
		
		Button next_bt=findViewById(R.id.button_next);
		
		try
        {
			// A state of 0 means the work was never released: the form is shown straight away with
			// its default release button.
			JSONObject json = new JSONObject(fh);
            /* 判断是否发布 */
			if(json.getInt("state") == 0)
            {
				//隐藏提示界面
				ll_init_tip.setVisibility(View.GONE);
				//显示发布界面
				release_root.setVisibility(View.VISIBLE);
				audit_tv.setText("未发布");
				return ;
            }
			
			// For a released work all four fields must be present, or getInt/getString throws and
			// the screen stays as set so far.
			int audit=json.getInt("audit");
			String auditNote=json.getString("auditNote");
			String releaseTime=json.getString("releaseTime");
			String pubNote=json.getString("note");
			et_help.setText(pubNote);
			next_bt.setVisibility(View.VISIBLE);
			//设置提示信息，下一步按钮信息，退出按钮文本
			if(audit == 0)
            {
				msg_tv.setText("作品还在审核中,请耐心等待!\n绑定手机号可以收到审核通知哦!");
				
				next_bt.setText("重新提交");
				next_bt.setOnClickListener(new nextSubmitClick());
				audit_tv.setText("未审核");
            }
			else if(audit == 1)
            {
				// Audit 1 means approved: the form opens directly and its main button now runs an
				// update with the published note as the baseline.
				ll_init_tip.setVisibility(View.GONE);
				release_root.setVisibility(View.VISIBLE);
				
				Button bt_up = findViewById(R.id.button_ok);
				bt_up.setText("作品更新");
				bt_up.setOnClickListener(new updateClick(pubNote));
				audit_tv.setText(releaseTime);
            }	

			else if(audit == 2)
            {
				// Audit 0, 2 and manual takedown keep the status panel and offer the next button
				// that reveals the form for a new submission.
				msg_tv.setText("很遗憾,你的作品未审核通过!\n具体原因:\n"+auditNote);
				
				next_bt.setText("重新提交");
				next_bt.setOnClickListener(new nextSubmitClick());
				audit_tv.setText("审核不通过");
            }
			else if(audit == 3)
            {
				/* 解析下架原因 */
				if(auditNote.equals("开发者手动下架"))
				{

					// Only this exact takedown note allows resubmitting; any other takedown reason
					// gives only a button that leaves the screen.
					msg_tv.setText("作品已手动下架!");

					next_bt.setText("重新提交");
					next_bt.setOnClickListener(new nextSubmitClick());
					audit_tv.setText("已下架");
				}
				else
				{
					msg_tv.setText("作品被强制下架!\n具体原因:\n"+auditNote);

					next_bt.setText("返回首页");
					next_bt.setOnClickListener(new quitClick());
				}             
            }
			else
			{
				// Audit codes other than 0 to 3 only allow leaving the screen.
				msg_tv.setText("未知的审核状态!");

				next_bt.setText("返回首页");
				next_bt.setOnClickListener(new quitClick());	
			
            }

        }
        catch (JSONException e)
        {
			// A malformed reply is only printed; no message is shown to the user.
			e.printStackTrace();
        }
	
	}
}
