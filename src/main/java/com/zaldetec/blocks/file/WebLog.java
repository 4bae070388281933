/*
 * Appends timestamped warning, error and prompt entries to one log file under Ones.sdFilePath and
 * echoes each entry to standard output; writeFile does the same for any path given by the caller.
 * Before each write the file length is checked, and if it is over logFileLength the byte length of
 * up to the first 100 lines is added up. The file is then rewritten without those bytes, and
 * afterwards opened in append mode for one entry ending in "\r\n". All four writers are static
 * synchronized on the class, so within this process one trim-and-append sequence finishes before
 * another begins. I/O exceptions are printed and swallowed, so callers never see them.
 */
package com.zaldetec.blocks.file;

import com.zaldetec.blocks.util.Ones;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebLog {
	static final String logName = "scratchLog.txt";
	/**
	 * 500*1024 is 512000 bytes; the test is strictly greater than, so a file of exactly 512000
	 * bytes is not trimmed.
	 */
	static final int logFileLength = 500*1024;//日志文件大小不能超过500k，超过要进行裁剪


	public static synchronized void writeWarning(String text){
		File warningFile = new File(Ones.sdFilePath,logName);
		System.out.println("warning:" +text);
		try {
			//判断日志文件大小，超过要进行裁剪
			if(warningFile.length()>logFileLength){
				int delCount = 0;
				int fileLen = (int) warningFile.length();
				BufferedReader br = new BufferedReader(new InputStreamReader( new FileInputStream(warningFile)));
				//检查要删除的字节数
				for(int i=0 ;i<100;++i){ //最多删除开头的100行
					String line = br.readLine();
					if(line == null)break;
					// The +2 counts the "\r\n" this class writes after each entry. Example: 100
					// lines of 60 bytes give delCount = 100 * 62 = 6200.
					delCount += line.getBytes().length + 2;//换行符
				}
				br.close();
				//裁剪字节
				byte[]content = new byte[fileLen];
				FileInputStream fis = new FileInputStream(warningFile);
				fis.read(content,0,fileLen);
				fis.close();
				FileOutputStream cutFos = new FileOutputStream(warningFile);
				System.out.println(delCount+"  "+fileLen);
				// Only the bytes after the counted lines are kept; for example fileLen 520000 and
				// delCount 6200 leave 513800 bytes.
				cutFos.write(content, delCount , fileLen - delCount);
				cutFos.close();
			}

			// Append mode puts the new entry after whatever the trim left; if the file does not
			// exist yet it is created here.
			FileOutputStream fos = new FileOutputStream(warningFile,true);
			// Each entry has the form "(MM-dd HH:mm:ss)warning:" plus the text, encoded with the
			// platform default charset.
			fos.write(("(" + getCurDate()+ ")warning:" + text + "\r\n").getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs the same trim-then-append sequence as writeWarning on the same shared log file; only
	 * the "error:" tag differs, in the entry and on standard output.
	 */
	public static synchronized void writeError(String text){
		File errorFile = new File(Ones.sdFilePath,logName);
		System.out.println("error:" +text);

		try {
			//判断日志文件大小，超过要进行裁剪
			if(errorFile.length()>logFileLength){
				int delCount = 0;
				int fileLen = (int) errorFile.length();
				BufferedReader br = new BufferedReader(new InputStreamReader( new FileInputStream(errorFile)));
				//检查要删除的字节数
				for(int i=0 ;i<100;++i){ //最多删除开头的100行
					String line = br.readLine();
					if(line == null)break;
					delCount += line.getBytes().length + 2;//换行符
				}
				br.close();
				//裁剪字节
				byte[]content = new byte[fileLen];
				FileInputStream fis = new FileInputStream(errorFile);
				fis.read(content,0,fileLen);
				fis.close();
				FileOutputStream cutFos = new FileOutputStream(errorFile);
				System.out.println(delCount+"  "+fileLen);
				cutFos.write(content, delCount , fileLen - delCount);
				cutFos.close();
			}

			FileOutputStream fos = new FileOutputStream(errorFile,true);
			fos.write(("(" + getCurDate()+ ")error:" + text + "\r\n").getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same trim-then-append sequence on the shared log file, tagging entries and console
	 * output with "prompt:".
	 */
	public static synchronized void writePrompt(String text){
		File promptFile = new File(Ones.sdFilePath,logName);
		System.out.println("prompt:" +text);
		try {
			//判断日志文件大小，超过要进行裁剪
			if(promptFile.length()>logFileLength){
				int delCount = 0;
				int fileLen = (int) promptFile.length();
				BufferedReader br = new BufferedReader(new InputStreamReader( new FileInputStream(promptFile)));
				//检查要删除的字节数
				for(int i=0 ;i<100;++i){ //最多删除开头的100行
					String line = br.readLine();
					if(line == null)break;
					delCount += line.getBytes().length + 2;//换行符
				}
				br.close();
				//裁剪字节
				byte[]content = new byte[fileLen];
				FileInputStream fis = new FileInputStream(promptFile);
				fis.read(content,0,fileLen);
				fis.close();
				FileOutputStream cutFos = new FileOutputStream(promptFile);
				System.out.println(delCount+"  "+fileLen);
				cutFos.write(content, delCount , fileLen - delCount);
				cutFos.close();
			}

			FileOutputStream fos = new FileOutputStream(promptFile,true);
			fos.write(("(" + getCurDate()+ ")prompt:" + text + "\r\n").getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs the same trim and append on the caller's filePath instead of the shared log, with
	 * entries tagged "prompt:"; the 500 KB limit applies to that file too. A path that does not
	 * exist reports length 0, so it is not trimmed, and the append step creates it.
	 */
	public static synchronized void writeFile(String filePath,String text){
		File promptFile = new File(filePath);
		System.out.println("prompt:" +text);
		try {
			//判断日志文件大小，超过要进行裁剪
			if(promptFile.length()>logFileLength){
				int delCount = 0;
				int fileLen = (int) promptFile.length();
				BufferedReader br = new BufferedReader(new InputStreamReader( new FileInputStream(promptFile)));
				//检查要删除的字节数
				for(int i=0 ;i<100;++i){ //最多删除开头的100行
					String line = br.readLine();
					if(line == null)break;
					delCount += line.getBytes().length + 2;//换行符
				}
				br.close();
				//裁剪字节
				byte[]content = new byte[fileLen];
				FileInputStream fis = new FileInputStream(promptFile);
				fis.read(content,0,fileLen);
				fis.close();
				FileOutputStream cutFos = new FileOutputStream(promptFile);
				System.out.println(delCount+"  "+fileLen);
				cutFos.write(content, delCount , fileLen - delCount);
				cutFos.close();
			}

			FileOutputStream fos = new FileOutputStream(promptFile,true);
			fos.write(("(" + getCurDate()+ ")prompt:" + text + "\r\n").getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives month-day and 24-hour time with no year. A new SimpleDateFormat is made on each call,
	 * so no formatter instance is shared between threads.
	 */
	public static String getCurDate() {
		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm:ss");
		return sdf.format(date);
	}


}
