/*
 * Publishes the work named by Ones.EditWorksName and then offers its share link through WeChat,
 * QQ, a QR code and the clipboard. initThread runs the upload pipeline off the main thread: it
 * fetches the user's public secret, copies the work into release_works, drops its archive folder,
 * processes the .sb3 and the zipped folder with that secret, uploads the result and an optional
 * screenshot, cleans up, and requests the share link. Each stage posts a status text as message 1
 * and stops at the first failure. On success, message 2 sets shareUrl and initData shows the QR
 * code, the link and the title. The static shareUrl, shareTitle and shareContext are read by the
 * click handlers whenever they fire.
 */
package com.zaldetec.blocks.activity.deve.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.file.MyFileHoop;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.oss.myOss;
import com.zaldetec.blocks.pay.qrCode.QRCodeUtil;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;
import com.zaldetec.blocks.wxapi.WxShareUtils;
import com.zaldetec.blocks.zip.FileZip;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class developer_share extends Activity {
	
	/**
	 * Stays empty until message 2 arrives, so the share and copy buttons use whatever value is
	 * current at the time.
	 */
	public static String shareUrl = "";
	public static String shareContext ="我在一键编程制作了新作品,快来看看吧!";
	public static String shareTitle = "分享标题";
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	public static Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share);// 设置应用主窗口视图
		
		initView();
		
		// Created in onCreate before any click can happen, because shareQqClick and
		// onActivityResult both use it.
		mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
		new initThread().start();
		
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
        StatusBarUtil.setLightMode(this); 
	}
	
	private void initView(){
		findViewById(R.id.ll_tip).setVisibility(View.VISIBLE);
		findViewById(R.id.imbtn_back).setOnClickListener(new quitClick());
		findViewById(R.id.ll_share_wx).setOnClickListener(new shareWxClick());
		findViewById(R.id.ll_share_qq).setOnClickListener(new shareQqClick());
		findViewById(R.id.but_copy_url).setOnClickListener(new copyUrl());
	}
	private void initData(){
		findViewById(R.id.ll_tip).setVisibility(View.GONE);
		showQrcode();
		((TextView)findViewById(R.id.tv_share_url)).setText(shareUrl);
		// The title switches from the default to the work name only after a successful publish.
		shareTitle = Ones.EditWorksName;
	}
	private void showQrcode(){
		// Encodes shareUrl as an 800 by 800 black-on-white QR bitmap, using error-correction level
		// H.
		Bitmap mBitmap = QRCodeUtil.createQRCodeBitmap( shareUrl, 800, 800, "UTF-8", "H", "1", Color.BLACK, Color.WHITE);
		((ImageView)findViewById(R.id.iv_qrcode)).setImageBitmap(mBitmap);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent aData)
	{
		// Passes the result to the Tencent SDK so the QQ share listener gets its completion, error
		// or cancel callback.
		mTencent.onActivityResult(requestCode, resultCode, aData);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private String getShareContext(){
		String share = "";
		
		return share;
	}
	
	private class copyUrl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if(clipboard != null){
				clipboard.setText(shareUrl);
			}
			Util.toastMsg("作品链接已复制到剪贴板!", 3000);
		}
	}
	
	private class quitClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	private class shareWxClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			System.out.println("----------微信分享url:"+shareUrl);
			FileInputStream is = null;
			try {
				// Uses the work's stage screenshot as the thumbnail when it exists and falls back
				// to the app icon otherwise. If decoding fails and leaves thumb null, a toast is
				// shown instead of sharing.
				if(MyFileHoop.isExists(Ones.RootPath+"/"+Ones.EditWorksName+"/stageCanvas.jpg")){
					is = new FileInputStream( Ones.RootPath+"/"+Ones.EditWorksName+"/stageCanvas.jpg" );
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Bitmap thumb = null;
			if(is==null){
				thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ico);
			}else{
				thumb = BitmapFactory.decodeStream( is );
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(thumb != null){
				WxShareUtils.shareWeb(v.getContext(), Ones.wxAppId, shareUrl, shareTitle, shareContext, thumb);
			}else{
				Util.toastMsg("无法获取作品缩略图!",3000);
			}
		}
	}

	private class shareQqClick implements View.OnClickListener {
		ShareQQListener mShareListener;
		@Override
		public void onClick(View v) {
			System.out.println("----------qq分享url:"+shareUrl);
			// A new listener is created per click. The context it holds is used to show the result
			// toast.
			mShareListener = new ShareQQListener(developer_share.this, "QQ好友");
			final Bundle params = new Bundle();
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContext);
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "");
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getPackageName());
			mTencent.shareToQQ(developer_share.this, params, mShareListener);
		}
		
		private class ShareQQListener implements IUiListener {

	    	private String channelName;
	    	private Context context;
	    	
	    	public ShareQQListener(Context context,String channelName){
	    		this.context = context;
	    		this.channelName = channelName;
	    	}
	    	
	        @Override
	        public void onComplete(Object response) {
	            Toast.makeText(context, channelName + "分享完成:" + response.toString(), Toast.LENGTH_LONG).show();
	        }

	        @Override
	        public void onError(UiError e) {
	            Toast.makeText(context, channelName + "分享失败:" + e.errorMessage,Toast.LENGTH_LONG).show();
	        }

	        @Override
	        public void onCancel() {
	            Toast.makeText(context, channelName + "分享取消", Toast.LENGTH_LONG).show();
	        }
	    }
	}

	public final Handler msgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries progress or error text for the tip view. Message 2 carries the
			// reply from the share-link request.
			if(msg.what==1){
				((TextView)findViewById(R.id.init_tip)).setText((String)msg.obj);
			}else if(msg.what==2){
				// The server reply is appended directly to the fixed share path to form the link.
				developer_share.shareUrl = "http://www.blocks-server.example/works/worksShare"+msg.obj;
				initData();
			}
		}
	};
	
	class initThread extends Thread{
		public void run(){
			int id = login_save.getID(Ones.context);
			myOss oss = new myOss();
			
			String url = "";
			String json = "";
			String tip = "";
			
			tip = "正在获取用户公用标识...";
			releaseTip(tip);
			url = "http://www.blocks-server.example:8806/getUserPublicSecret?uid="+id;
			json = openUrl.getTimeUrlText(url,"utf8", 30);
			// On success this reply is the secret that passSb3 and passZip use below.
			if(json.startsWith("错误") == true){
				tip="错误:获取用户公用标识失败!";
				releaseTip(tip);
				return;
			}
			
			tip = "正在拷贝作品文件夹...";
			releaseTip(tip);

			// Deleting and recreating release_works keeps files from an earlier publish out of
			// this package.
			MyFileHoop.delFolder(Ones.RootPath+"/release_works");
			MyFileHoop.createFolder(Ones.RootPath+"/release_works");
			if(MyFileHoop.copyFolder(Ones.RootPath+"/"+Ones.EditWorksName, Ones.RootPath+"/release_works/"+Ones.EditWorksName) == false){
				tip="错误:作品拷贝失败!";
				releaseTip(tip);
				return;
			}
			//移除archive文件夹
			MyFileHoop.delFolder(Ones.RootPath+"/release_works/"+Ones.EditWorksName+"/archive");
			
			tip = "正在作品加密...";
			releaseTip(tip);
			
			String filePath = Ones.RootPath + "/release_works/" + Ones.EditWorksName + "/" + Ones.EditWorksName + ".sb3";
			// Source and destination are the same path, so the .sb3 inside the copy is replaced in
			// place.
			if(Util.passSb3(filePath, filePath, json) == false){
				tip="错误:作品加密失败!";
				releaseTip(tip);
				return;
			}
			
			tip = "正在打包作品...";
			releaseTip(tip);
			
			// Zips the whole copied folder, including the processed .sb3, into a sibling .zip.
			if(FileZip.zipFile(Ones.RootPath+"/release_works/"+Ones.EditWorksName, Ones.RootPath+"/release_works/"+Ones.EditWorksName+".zip")==false){
				tip="错误:压缩作品文件夹失败!";
				releaseTip(tip);
				return;
			}
			tip = "正在加密压缩包...";
			releaseTip(tip);
			
			if(Util.passZip(Ones.RootPath+"/release_works/"+Ones.EditWorksName+".zip", Ones.RootPath+"/release_works/"+Ones.EditWorksName+".pass", json) == false){
				tip="错误:加密打包文件失败!";
				releaseTip(tip);
				return;
			}
			
			tip = "正在上传作品...";
			releaseTip(tip);
			
			String tmp = "";
			// The .pass file is uploaded under a key ending in .zip in the user's share folder.
			// Any reply starting with the error prefix aborts the pipeline.
			tmp = oss.fileUpload(id+"", id + "/share/" + Ones.EditWorksName+".zip", Ones.RootPath+"/release_works/"+Ones.EditWorksName+".pass", null, -1);
			if(tmp.startsWith("错误")){
				tip="错误:发布作品上传失败!";
				releaseTip(tip);
				return;
			}
            //作品截图上传
            if(MyFileHoop.isExists( Ones.RootPath+"/"+Ones.EditWorksName+"/stageCanvas.jpg" )){
				tip = "正在上传作品截图...";
				releaseTip(tip);
            	tmp = oss.fileUpload(id+"", id + "/share/" + Ones.EditWorksName+".jpg", Ones.RootPath+"/"+Ones.EditWorksName+"/stageCanvas.jpg", null, -1);
                if(tmp.startsWith("错误")){
					tip="错误:作品截图上传失败!";
					releaseTip(tip);
					return;
                }
            }
            
			tip = "正在清理缓存...";
			releaseTip(tip);
            
			// Removes the staging folder and any .zip or .bac named after the work in the root
			// folder.
			MyFileHoop.delFolder(Ones.RootPath+"/release_works");
			MyFileHoop.delFile(Ones.RootPath+"/"+Ones.EditWorksName+".zip");
			MyFileHoop.delFile(Ones.RootPath+"/"+Ones.EditWorksName+".bac");
            
			tip = "正在获取作品分享链接...";
			releaseTip(tip);
			String token = login_save.getToken(Ones.context);
			// The work name is URI-encoded because it may contain spaces or non-ASCII characters.
			url = "http://www.blocks-server.example:8806/workGetShareUrl?uid="+id+"&works="+Uri.encode(Ones.EditWorksName)+"&token="+token;
			json = openUrl.getTimeUrlText(url,"utf8", 30);
			if(json.startsWith("错误") == true){
				tip="错误:获取作品分享链接失败!";
				releaseTip(tip);
				return;
			}
			
			tip = "作品已成功上传!";
			releaseTip(tip);
			msgHandler.sendMessage(msgHandler.obtainMessage(2, json));
		}
		private void releaseTip(String tip){
			// Progress goes through msgHandler because this thread must not change views itself.
			msgHandler.sendMessage(msgHandler.obtainMessage(1, tip));
		}
	}
}
