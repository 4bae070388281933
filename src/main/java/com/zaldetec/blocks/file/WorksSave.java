/*
 * Converts saved works between files and "data:false;base64," strings. The two load methods build
 * a path from Ones.RootPath and a work name, either play_works.mWorks or Ones.EditWorksName, and
 * return the file content behind that prefix. The two save methods strip any data-URL header and
 * line breaks, decode the base64, delete the old file and write the bytes into the EditWorksName
 * folder. Save outcomes are returned as Chinese status strings and also shown as toasts.
 */
package com.zaldetec.blocks.file;

import com.zaldetec.blocks.activity.home.activity.play_works;
import com.zaldetec.blocks.base64.BASE64Decoder;
import com.zaldetec.blocks.base64.BASE64Encoder;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WorksSave {
	/**
	 * The file is read as text and put straight behind the base64 prefix, so the content stored at
	 * this path is treated as base64 text, not raw bytes. Newlines are removed so the result is a
	 * single-line string.
	 */
	public static String userLoadWorks(){
		String path = Ones.RootPath+"/play_works/"+play_works.mWorks+"/"+play_works.mWorks+".sb3";
		String worksData  = MyFileHoop.readFile(path);
		worksData = worksData.replace("\n", "");
		System.out.println("--------userLoadWorks:"+worksData.length());
		return "data:false;base64,"+worksData;
	}
	
	public static String loadWorks(){
		System.out.println("---loadWorks_1");
		File worksFile = new File(Ones.RootPath +"/"+Ones.EditWorksName +"/" +Ones.EditWorksName+ ".sb3");
		// A missing or empty file yields "" instead of a data string, so callers can tell "nothing
		// saved" apart from real content.
		if(!worksFile.exists() || worksFile.length()<1) return "";
		
        int fileLen = (int) worksFile.length();  
		byte[]content = new byte[fileLen];
		try {
			System.out.println("---loadWorks_2");
			FileInputStream fiss = new FileInputStream(worksFile);
			fiss.read(content,0 ,fileLen);
			fiss.close();
			System.out.println("---loadWorks_3");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		// The raw bytes are base64-encoded behind the same prefix that userLoadWorks uses, so both
		// load paths return strings of the same shape.
		String base64 = "data:false;base64," + new BASE64Encoder().encode(content);
		System.out.println("---loadWorks_base64="+base64);
		System.out.println("---loadWorks_base64Len="+base64.length());
		return base64;
	}
	
	public static String saveWorks(String workData){
		String filePath =  Ones.RootPath +"/"+Ones.EditWorksName +"/" +Ones.EditWorksName+ ".sb3" ;
		// filePath comes from string concatenation and is never null, so only a null workData
		// takes this branch.
		if (workData == null || filePath == null) {
			return "生成文件失败，请给出相应的数据。";
		}
		
		// For "data:x;base64,AAAA" everything up to and including the first comma is dropped,
		// leaving "AAAA"; input without "data:" is taken as bare base64.
		if(workData.contains("data:")){
			workData = workData.substring(workData.indexOf(",") + 1);
		}
		String base64EncodedFileData = workData;
		base64EncodedFileData = base64EncodedFileData.replaceAll("\r|\n", ""); 
		base64EncodedFileData = base64EncodedFileData.trim();  
		BASE64Decoder decoder = new BASE64Decoder();
		try { 
			byte[] bytes = decoder.decodeBuffer(base64EncodedFileData);
			System.out.println("--------bytes_leng:"+bytes.length);
			// The old file is removed before the new bytes are written, so a decode failure above
			// leaves the previous file in place.
			MyFileHoop.delFile(filePath);
			FileOutputStream fos= new FileOutputStream(filePath,false);
			fos.write(bytes, 0, bytes.length);  
			fos.flush();  
			fos.close();
			Util.toastMsg("作品保存成功!", 3000);
		} catch (IOException e) {  
			e.printStackTrace();
			Util.toastMsg("作品保存失败!", 3000);
			return "作品保存失败!";
		}  
		return "指定路径下生成文件成功！";
	}
	
	/**
	 * Uses the same decoding and writing as saveWorks, but writes stageCanvas.jpg in the edit-work
	 * folder and shows the same success and failure toasts.
	 */
	public static String saveStageCanvas(String StageCanvas){
		String filePath =  Ones.RootPath +"/"+Ones.EditWorksName +"/" + "stageCanvas.jpg" ;
		if (StageCanvas == null || filePath == null) {
			return "生成文件失败，请给出相应的数据。";
		}
		
		if(StageCanvas.contains("data:")){
			StageCanvas = StageCanvas.substring(StageCanvas.indexOf(",") + 1);
		}
		String base64EncodedFileData = StageCanvas;
		base64EncodedFileData = base64EncodedFileData.replaceAll("\r|\n", ""); 
		base64EncodedFileData = base64EncodedFileData.trim();  
		BASE64Decoder decoder = new BASE64Decoder();
		try { 
			byte[] bytes = decoder.decodeBuffer(base64EncodedFileData);
			System.out.println("--------bytes_leng:"+bytes.length);
			MyFileHoop.delFile(filePath);
			FileOutputStream fos= new FileOutputStream(filePath,false);
			fos.write(bytes, 0, bytes.length);  
			fos.flush();  
			fos.close();
			Util.toastMsg("作品保存成功!", 3000);
		} catch (IOException e) {  
			e.printStackTrace();
			Util.toastMsg("作品保存失败!", 3000);
			return "作品保存失败!";
		}  
		return "指定路径下生成文件成功！";
	}
}
