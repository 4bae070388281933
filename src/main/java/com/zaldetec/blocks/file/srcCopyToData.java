/*
 * Copies bundled Android assets into app storage and finds the app's private directories.
 * getAssetsFile reads one asset into a byte array, and copyBigDataToSD streams one asset to a path
 * after deleting whatever is there. copyFilesFromAssets walks an asset folder recursively and
 * mirrors it under newPath. Exceptions are printed and swallowed; getAssetsFile then returns null.
 */
package com.zaldetec.blocks.file;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class srcCopyToData {
	private static String appPrivatePath = "";

	/**
	 * Context.getDir creates the folder if needed and gives it the "app_" prefix that Android
	 * adds. A null context returns "".
	 */
	public static String getAppPrivateDir(Context context){
		if (appPrivatePath.equals("")){
			if (context == null) 
				return "";

			File dbDir = context.getDir("data", Context.MODE_PRIVATE);//Creates (if needed) or retrieves the directory
			if (dbDir == null) return "";

			return dbDir.getAbsolutePath();
		}else
			return appPrivatePath;
	}

	/**
	 * Unlike getAppPrivateDir, this does no null check on context before calling getDir.
	 */
	public static String getAppPrivateLibs(Context context){ 
		File dbDir = context.getDir("libs", Context.MODE_PRIVATE);//Creates (if needed) or retrieves the directory
		if (dbDir == null) return "";
		return dbDir.getAbsolutePath();
	}

	public static byte[] getAssetsFile(Context context,String fileName ){    	   
        InputStream in = null;    
        byte[] bin = null;    
        try {    
            in = context.getAssets().open(fileName);//读取该文件    
            // The result array is sized by available(), and each chunk is copied in at offset i. A
            // 2500-byte asset arrives as 1024, 1024 and 452 bytes at offsets 0, 1024 and 2048.
            byte[] data = new byte[in.available()];    
            byte[] buffer = new byte[1024];    
            int size = in.read(buffer);//读取到buffer里面    
            int i = 0;    
            while(size > 0) {//size是本次读到的长度，读到文件尾时为-1    
                for(int j = 0; j<size; j++){    
                    data[i + j] = buffer[j];    //把本次读到的字节放到结果数组中
                }    
                i = i + size;  
                size = in.read(buffer);
            }  
            in.close();  
            bin = data;
        } catch (FileNotFoundException e) {    
            e.printStackTrace();    
        } catch (IOException e) {    
            e.printStackTrace();    
        }    
        return bin;    
    }  

	public static void copyBigDataToSD(Context context,String strOutFileName,String strOutSD)  
	{  
		File sdFile =  new File(strOutSD);
		// Any existing file at the destination is removed first, then FileOutputStream creates it
		// fresh.
		if (sdFile.exists()) MyFileHoop.delFile(strOutSD);
		System.out.println("拷贝资源文件:"+strOutFileName+"--->"+strOutSD);

		OutputStream myOutput = null;  
		InputStream myInput = null;  
		try  
		{  
			myOutput = new FileOutputStream(sdFile);  
	        myInput = context.getAssets().open(strOutFileName);
			byte[] buffer = new byte[1024];  
			int length = myInput.read(buffer);   
			while(length > 0)  
			{  
				myOutput.write(buffer, 0, length);   
				length = myInput.read(buffer);  
			}  

			myOutput.flush();  
			myInput.close();  
			myOutput.close();  
		}   
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		} 
	}  
	
	public static void copyFilesFromAssets(Context context,String oldPath,String newPath) {
		try {
			// A non-empty name list marks a folder. An empty list sends oldPath to the file
			// branch, where the asset is opened and copied byte for byte.
			String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
			if (fileNames.length > 0) {//如果是目录
				File file = new File(newPath);
				file.mkdirs();//创建目标文件夹
				for (String fileName : fileNames) {
					// Both paths are joined with "/", so the asset tree is rebuilt with the same
					// relative layout under newPath.
					copyFilesFromAssets(context,oldPath + "/" + fileName,newPath+"/"+fileName);
				}
			} else {//如果是文件
				InputStream is = context.getAssets().open(oldPath);
				FileOutputStream fos = new FileOutputStream(new File(newPath));
				byte[] buffer = new byte[1024];
				int byteCount=0;
				while((byteCount=is.read(buffer))!=-1) {//循环从输入流读取 buffer字节
					fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
				}
				fos.flush();//刷新缓冲区
				is.close();
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
