/*
 * Moves files between local storage and an OSS bucket using temporary credentials. ossUploadFile
 * and ossDownFile first ask the app server for STS keys and store them in the static Access_key
 * fields. They then call stsUploadProgress or stsDownProgress, which build a new OSSClient from
 * those fields, so the credential fetch must come first. Both transfers block the calling thread
 * until done and return an empty string on success or a message starting with 错误 on failure.
 * Progress callbacks feed showDownProgress or showUploadProgress, which turn byte counts into a
 * percent for a toast or a Handler message.
 */
package com.zaldetec.blocks.oss;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ossUtil
{
	private static final String mEndPoint = "http://oss-cn-zhangjiakou.aliyuncs.com";
	private final static String mBucketName = "YOUR_BUCKET_NAME";
	/**
	 * These are filled by ossUploadFile or ossDownFile from the server reply and read by the
	 * transfer that follows. They are shared by all calls.
	 */
	private static String Access_key_id = "";			//RAM.AccessKeyId
	private static String Access_key_secret = "";		//RAM.AccessKeySecret
	private static String Access_key_token = "";		//RAM.SecurityToken
	
	//下载调用此方法
	private static String stsDownProgress(String remoteFilename, String localFilename,Object msgHandle, int arg1)
	{
		// Object keys take no leading slash, so "/docs/a.txt" becomes "docs/a.txt".
		String obj = (remoteFilename.startsWith("/"))?remoteFilename.substring(1):remoteFilename;
		OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(Access_key_id, Access_key_secret, Access_key_token);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数
		// A new client is built on each call, so it uses the credentials that were just fetched.
		OSS oss = new OSSClient(Ones.context, openUrl.serverUrl(mEndPoint), credentialProvider, conf);
		// 构造下载文件请求
		GetObjectRequest get = new GetObjectRequest(openUrl.serverBucket(mBucketName), obj);
		//获取当前进度的回调
		get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
			@Override
			public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
				// Sizes arrive as long and are narrowed to int before the percent is worked out.
				showDownProgress((int)totalSize, (int)currentSize, msgHandle, arg1);
			}
		});
		// Stays empty on success. Each catch below replaces it with the message for its kind of
		// failure.
		String fh = "";
		try {
		    // getObject is synchronous, so this method blocks the calling thread until the whole
		    // object has been received.
		    GetObjectResult getResult = oss.getObject(get);
		    Log.d("Content-Length", "" + getResult.getContentLength());
		    // 获取文件输入流
		    try (InputStream inputStream = getResult.getObjectContent();
		         FileOutputStream outputStream = new FileOutputStream(localFilename, false)) {
		        byte[] buffer = new byte[2048];
		        int len;
		        // 开始读取数据
		        while ((len = inputStream.read(buffer)) != -1) {
		            // 写入到本地  
		            outputStream.write(buffer, 0, len);
		        }
		        outputStream.flush();
		    }
            Log.d("ContentType", getResult.getMetadata().getContentType());
		} catch (ClientException e) {
		    // 本地异常如网络异常等
			fh = "错误:oss下载网络异常!";
		    e.printStackTrace();
		} catch (ServiceException e) {
		    // 服务异常
			fh = "错误:oss下载服务异常!";
		    Log.e("RequestId", e.getRequestId());
		    Log.e("ErrorCode", e.getErrorCode());
		    Log.e("HostId", e.getHostId());
		    Log.e("RawMessage", e.getRawMessage());
		} catch (IOException e) {
			fh = "错误:oss下载本地文件写入异常!";
		    e.printStackTrace();
		}
		
		return fh;
	}
	
	/**
	 * Written by the upload failure callback and read after the task finishes. It is reset at the
	 * start of each upload so an earlier failure is not reported again.
	 */
	private static String uploadErr = "";
	private static String stsUploadProgress(String remoteFilename, String localFilename,Object msgHandle, int arg1)
	{
		String obj = (remoteFilename.startsWith("/"))?remoteFilename.substring(1):remoteFilename;
		uploadErr = "";
		OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(Access_key_id, Access_key_secret, Access_key_token);
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数
		OSS oss = new OSSClient(Ones.context, openUrl.serverUrl(mEndPoint), credentialProvider, conf);
		// 创建上传请求
		PutObjectRequest put = new PutObjectRequest(openUrl.serverBucket(mBucketName), obj, localFilename);
		
		//上传进度回调
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				showUploadProgress((int)totalSize, (int)currentSize, msgHandle, arg1);
			}
		});
		
		// The put is asynchronous, but waitUntilFinished below makes this a blocking call, so
		// uploadErr is settled when it is returned. The callbacks only log on success and record a
		// message in uploadErr on failure.
		OSSAsyncTask task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				Log.d("PutObject", "UploadSuccess");
				Log.d("ETag", result.getETag());
				Log.d("RequestId", result.getRequestId());
			}
			
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				// 请求异常
				if (clientException != null) {
					// 本地异常如网络异常等
					clientException.printStackTrace();
					uploadErr = "错误:oss上传网络异常!";
				}
				// If both exceptions are present, the service message overwrites the network one.
				if (serviceException != null) {
					// 服务异常
					uploadErr = "错误:oss上传服务异常!";
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
			}
		});
		
		//等待直到上传完成
		task.waitUntilFinished();
		//返回上传结果
		return uploadErr;
	}
	
	//上传文件，先从服务器获取临时密码，再上传oss
	public static String ossUploadFile(String uid, String remoteFilename, String localFilename, Object msgHandle, int arg1) {
		//第一步：获取STS临时密钥 Result是JSON串
		{
			// The reply is either text starting with 错误, which is returned unchanged, or JSON
			// holding the three STS fields.
			String urlPath = "http://www.app-server.example:8806/ossStsUpload?token="+login_save.getToken(Ones.context)+"&uid="+uid;
			String fh = openUrl.getTimeUrlText(urlPath,"utf8",30);
			//错误处理
			if (fh.startsWith("错误"))
			{
				System.out.println("------------ossUtil-fh:"+fh);
				return fh;
			}
			//分析返回的密码
			try {
				JSONObject jo = new JSONObject(fh);
				// A missing field throws JSONException and ends in the generic upload failure
				// message. The keys go into the static fields before stsUploadProgress reads them.
				Access_key_id = jo.getString("Access_key_id");
				Access_key_secret = jo.getString("Access_key_secret");
				Access_key_token = jo.getString("Access_key_token");
				//返回上传结果
				return stsUploadProgress(remoteFilename, localFilename, msgHandle, arg1);
			} catch (JSONException e) {
				e.printStackTrace();
				fh = "错误:oss上传失败!";
			}
			return fh;
		}
	}
	
	//下载文件，先从服务器获取临时密码，再下载oss
	public static String ossDownFile(String uid, String remoteFilename, String localFilename, Object msgHandle, int arg1) {
		//第一步：获取STS临时密钥 Result是JSON串
		{
			// Same credential step as ossUploadFile, but against the download endpoint, and an
			// error reply is returned without logging.
			String urlPath = "http://www.app-server.example:8806/ossStsDown?token="+login_save.getToken(Ones.context)+"&uid="+uid;
			String fh = openUrl.getTimeUrlText(urlPath,"utf8",30);
			//错误处理
			if (fh.startsWith("错误")) {
				return fh;
			}
			//分析返回的密码
			try {
				JSONObject jo = new JSONObject(fh);
				Access_key_id = jo.getString("Access_key_id");
				Access_key_secret = jo.getString("Access_key_secret");
				Access_key_token = jo.getString("Access_key_token");
				//返回下载结果
				return stsDownProgress(remoteFilename, localFilename, msgHandle, arg1);
			} catch (JSONException e) {
				e.printStackTrace();
				fh = "错误:oss下载失败!";
			}
			return fh;
		}
	}
	
	//显示下载进度
	public static void showDownProgress(int totalSize, int currentSize, Object msgHandle, int arg1)
	{
		System.out.println("-------ossUtil-showDownProgress:"+currentSize+","+totalSize);
		// Percent done, left at 0 when totalSize is 0 or less. Example: 50 of 200 bytes gives 50 *
		// 100 / 200 = 25.
		int jdzb = 0;
		if(totalSize > 0) {
			jdzb = currentSize * 100 / totalSize;
			// currentSize * 100 goes past int range above about 21.4 million, so for large sizes
			// the total is divided by 100 first. Example: 15,000,000 of 30,000,000 gives
			// 15,000,000 / 300,000 = 50.
			if (currentSize > 10000000 && totalSize > 100) {
				jdzb = currentSize / (totalSize / 100);
			}
		}
		// arg1 also picks the mode: -2 shows nothing, -1 shows a toast, and any other value is
		// copied into msg.arg1, with the percent in msg.arg2.
		if (arg1 == -2) {return;}//不显示进度
		if (arg1 == -1) {//弹出提示
			Util.toastMsg("下载进度：" + jdzb + "%", -9999);
			return;
		}
		//sendMessage
		if (msgHandle != null && msgHandle instanceof Handler) {
			Handler handler = (Handler)msgHandle;
			Message msg = handler.obtainMessage();
			msg.arg1 = arg1;
			msg.arg2 = jdzb;
			handler.sendMessage(msg);
		}
	}
	
	//显示上传进度
	public static void showUploadProgress(int totalSize, int currentSize, Object msgHandle, int arg1)
	{
		// Same percent rules and arg1 modes as showDownProgress, with an upload label on the
		// toast.
		System.out.println("-------ossUtil-showUploadProgress:"+currentSize+","+totalSize);
		int jdzb = 0;
		if(totalSize > 0) {
			jdzb = currentSize * 100 / totalSize;
			if (currentSize > 10000000 && totalSize > 100) {
				jdzb = currentSize / (totalSize / 100);
			}
		}
		if (arg1 == -2) {return;}//不显示进度
		if (arg1 == -1) {//弹出提示
			Util.toastMsg("上传进度：" + jdzb + "%", -9999);
			return;
		}
		//sendMessage
		if (msgHandle != null && msgHandle instanceof Handler) {
			Handler handler = (Handler)msgHandle;
			Message msg = handler.obtainMessage();
			msg.arg1 = arg1;
			msg.arg2 = jdzb;
			handler.sendMessage(msg);
		}
	}
}
