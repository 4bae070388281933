/*
 * Front end for remote file operations. Uploads and downloads go through ossUtil, while delete,
 * read-text and write-text are single GET requests to the app server that carry the login token,
 * the uid and the encoded path. Each method returns the result as text; ossUtil reports failures
 * as text starting with 错误 and success as an empty string.
 */
package com.zaldetec.blocks.oss;

import android.net.Uri;

import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.util.Ones;

public class myOss {
	/**
	 * Returns the ossUtil result unchanged: empty on success, otherwise an error message.
	 * msgHandle and arg1 choose how progress is shown.
	 */
	public String fileDown(String uid, String remotePathFilename, String localPathFilename, Object msgHandle, int arg1) {
		System.out.println("----------myOss_fileDown:"+remotePathFilename);
		String fh = ossUtil.ossDownFile(uid, remotePathFilename, localPathFilename, msgHandle, arg1);
		System.out.println("----------myOss_fileDown-fh:"+fh);
		return fh;
	}
	
	public String fileUpload(String uid, String remotePathFilename, String localPathFilename, Object msgHandle, int arg1) {
		System.out.println("----------myOss_fileUpload:"+localPathFilename);
		String fh = ossUtil.ossUploadFile(uid, remotePathFilename, localPathFilename, msgHandle, arg1);
		System.out.println("----------myOss_fileUpload-fh:"+fh);
		return fh;
	}
	
	public String fileDel(String uid, String remotePathFilename) {
 		String urlPath = "http://www.app-server.example:8806/ossFileDel?token="+login_save.getToken(Ones.context)+"&uid="+uid+"&path="+Uri.encode(remotePathFilename);
		return openUrl.getTimeUrlText(urlPath,"utf8",30);
	}
	public String ossFileReadText(String uid, String remotePathFilename) {
 		String urlPath = "http://www.app-server.example:8806/ossFileReadText?token="+login_save.getToken(Ones.context)+"&uid="+uid+"&path="+Uri.encode(remotePathFilename);
		return openUrl.getTimeUrlText(urlPath,"utf8",30);
	}
	public String ossFileWriteText(String uid, String remotePathFilename, String text) {
 		// The text travels in the query string, so it is URL-encoded along with the path.
 		String urlPath = "http://www.app-server.example:8806/ossFileWriteText?token="+login_save.getToken(Ones.context)+"&uid="+uid+"&path="+Uri.encode(remotePathFilename)+"&text="+Uri.encode(text);
		return openUrl.getTimeUrlText(urlPath,"utf8",30);
	}
}
