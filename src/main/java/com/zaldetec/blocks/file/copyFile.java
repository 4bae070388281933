/*
 * Copies files with plain streams. CopyFile copies one file in 1 KB chunks, and copyFolder creates
 * the target folder and walks the source, copying files in 5 KB chunks and recursing into
 * subfolders. Both open their destinations without append, so existing files are overwritten;
 * errors are printed, and copyFolder also reports them by returning false.
 */
package com.zaldetec.blocks.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class copyFile {
	//////////////////////////////////////////////////////////////////////////////////////
	//功能：复制单个文件
	//参数：要复制的文件路径名称
	//参数：希望粘贴的文件路径名称
	//返回：否
	////////////////////////////////////////////////////////////////////////////////////// 
	public void CopyFile(String PathFileSour,String PathFileDest){  
		try {   
			File file = new File(PathFileSour);
			if (file.exists()) { //文件存在时
				try (InputStream inStream = new FileInputStream(PathFileSour); //读入原文件
					FileOutputStream fs = new FileOutputStream(new File(PathFileDest),false)) {
					byte[] buffer = new byte[1024];
					
					int length;
					int byteSum = 0;
					// For a 2500-byte file the reads return 1024, 1024 and 452 bytes, so byteSum
					// ends at 2500.
					while ( (length = inStream.read(buffer)) != -1) {
						byteSum += length;
						fs.write(buffer, 0, length);
					}
					System.out.println("拷贝字节数:"+byteSum);
				}
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	//功能：复制整个文件夹内容
	//参数：要复制的文件夹路径
	//参数：希望粘贴的文件夹路径
	//返回：是否成功
	////////////////////////////////////////////////////////////////////////////////////// 
	public boolean copyFolder(String oldPath, String newPath) {   
		try {     
			(new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹   
			File oldDir=new File(oldPath);     
			// list returns null when oldPath is not a readable directory; file.length then throws,
			// and the catch below turns that into false.
			String[] file=oldDir.list();     
			File temp=null;     

			for (int i = 0; i < file.length; i++) {       
				// The separator is only added when oldPath lacks one, so child paths never get a
				// doubled separator.
				if(oldPath.endsWith(File.separator)){        
					temp=new File(oldPath+file[i]);        
				} else{          
					temp=new File(oldPath+File.separator+file[i]);        
				}         

				if(temp.isFile()){          
					File destFile = new File(newPath + "/" +(temp.getName()).toString());
					try (FileInputStream input = new FileInputStream(temp);
						FileOutputStream output = new FileOutputStream(destFile,false)) {
						byte[] b = new byte[1024 * 5];          
						int len;          
						while ( (len = input.read(b)) != -1) {            
							output.write(b, 0, len);          
						}          
						output.flush();          
					}
				}         
				if(temp.isDirectory()){//如果是子文件夹        
					// A failing subfolder stops the walk at once and returns false; files already
					// copied stay where they are.
					if(!copyFolder(oldPath+"/"+file[i],newPath+"/"+file[i])){
						return false;
					}
				}       
			}   
		} catch (Exception e) {     
			System.out.println("复制整个文件夹内容操作出错");     
			e.printStackTrace();  

			return false;
		}
		return true;
	}
}
