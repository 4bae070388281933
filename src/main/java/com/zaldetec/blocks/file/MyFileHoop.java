/*
 * Static helpers for path strings, whole-file reads and writes, a CRLF-separated name=value store,
 * folder listings, and splitting a file into numbered parts and merging them back. Each read loads
 * the whole file into one byte array sized from File.length(). readFile detects the charset with
 * charEncoding and strips a UTF-8 byte-order mark, and the name=value methods all read through
 * readFile and write through writeFile. Writes that replace a file go to a sibling ".cache" file
 * that is then renamed over the target, with timed retries on failure. fileSplit records the
 * source's time and size in msg.txt so that a later call can reuse parts it already wrote.
 */
package com.zaldetec.blocks.file;

import com.zaldetec.blocks.base64.BASE64Encoder;
import com.zaldetec.blocks.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyFileHoop
{	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	//输出:文件夹路径
	public static String filePathToFolderPath(String filePath)
	{		
		// Only "/" counts as a separator, so a path that uses backslashes gives "". A slash at
		// index 0 also gives "": "/a.txt" returns "" rather than "/", while "dir/sub/a.txt"
		// returns "dir/sub".
		int p = filePath.lastIndexOf("/");
		if(p==-1 || p==0){return "";}		
		return filePath.substring(0, p);
	}
	
	//----------------------------------------------------------------------------
	//传入:文件路径
	//输出:文件名    (包括后缀名)
	public static String filePathToFileName(String filePath)
	{
        int p=filePath.lastIndexOf("/");
        // Without a "/" the whole input is the name, and "a/b.tar.gz" gives "b.tar.gz".
        if ( p == -1 ){return filePath;}
        filePath = filePath.substring(p + 1);
        return filePath;
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	//输出:文件名    (不包括后缀名)
	public static String filePathToName(String filePath)
	{		
		int p=filePath.lastIndexOf("/");
        if ( p != -1 )
        {
            filePath = filePath.substring(p + 1);
        }
        
        // indexOf only tests whether any dot exists, and the cut is made at the last dot, so
        // "b.tar.gz" gives "b.tar" and ".bashrc" gives "".
        p=filePath.indexOf(".");
        if ( p != -1 )
        {
            filePath = filePath.substring(0,filePath.lastIndexOf("."));
        }
        
        return filePath;				
	}
	
	//-------------------------------------------------------------------------------------------	
	//传入:文件路径
	//输出:base64字符串
	public static String readBase64(String file)
    {
		File f=new File(file);
		// A missing or empty file returns "" before any stream is opened.
		if(!f.exists() || f.length() < 1){return "";}
		
		//文件总长度
		int len=(int)f.length();		
		
		//数据数组
		byte datas[] = new byte[len];
		
		try 
		{
			// One read call fills the buffer. On IOException the error is only logged, and the
			// code falls through and encodes whatever the buffer holds.
			FileInputStream cin = new FileInputStream(f);
			
			//读取文件到数据中.
			cin.read(datas,0,datas.length);
			cin.close();			
		}catch (IOException e) 	{Log.writeError("com.my.file_readFile_Err");}
		
		BASE64Encoder encoder = new BASE64Encoder();
		return encoder.encode(datas);
    }
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	//输出:base64字符串
	//同时添加头标识.
	public static String readBase64File(String file)
    {
		// The prefix is chosen only for an all-lower-case or all-upper-case extension, so ".Png"
		// falls through to application/octet-stream. A missing file still gets a prefix, because
		// readBase64 then returns "" and the result is only the prefix.
		String ret=MyFileHoop.readBase64(file);
		String type="";
		if(file.endsWith(".png") || file.endsWith(".PNG"))
		{
			type="data:image/png;base64,";
		}else if(file.endsWith(".jpg") || file.endsWith(".JPG"))
		{
			type="data:image/jpg;base64,";
		}else if(file.endsWith(".bmp") || file.endsWith(".BMP"))
		{
			type="data:image/bmp;base64,";
		}else if(file.endsWith(".mp3") || file.endsWith(".MP3"))
		{
			type="data:audio/mp3;base64,";
		}else if(file.endsWith(".wav") || file.endsWith(".WAV"))
		{
			type="data:audio/wav;base64,";
		}else if(file.endsWith(".txt") || file.endsWith(".TXT"))
		{
			type="data:text/plain;base64,";
		}else{type="data:application/octet-stream;base64,";}
		
		return type+ret;
    }
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	//输出:字符串
	public static String readFile(String file)
    {
		File f=new File(file);
		if(!f.exists() || f.length() < 1){return "";}
		
		//文件总长度
		int len=(int)f.length();		
		
		//数据数组
		byte datas[] = new byte[len];
		
		try 
		{
			FileInputStream cin = new FileInputStream(f);
			
			//读取文件到数据中.
			cin.read(datas,0,datas.length);
			cin.close();			
		}catch (IOException e) 	{Log.writeError("com.my.file_readFile_Err");}
					
		//判断文件是否为utf8,hasErrors表示编码判断是否出错.
		//出错时用Util.isUtf8Chinese再判断.
		boolean isUtf8 = false;
		// The returned name serves twice: as the UTF-8 test here and as the decoding charset in
		// the else branch below. charEncoding.hasErrors is read after this call.
		String str = charEncoding.getCharsetFor(datas);
		// There are three outcomes. A clean detection decides by the charset name. A detection
		// with errors falls back to Util.isUtf8Chinese on the raw bytes. A null name without
		// errors leaves isUtf8 false and takes the else branch.
		if(str != null && charEncoding.hasErrors == false)
		{
			isUtf8 =str.equals("UTF-8");	
		}else if(charEncoding.hasErrors == true)
		{
			//判断是否有中文！！！如有,则判断是不是utf8的.
			isUtf8=Util.isUtf8Chinese(datas);
		}
		
		//去掉utf8的文件文件头标记.
		int start=0;
		if(isUtf8 == true)
		{
			if (len>=3)
			{
	             byte b0 = datas[0];
	             byte b1 = datas[1];
	             byte b2 = datas[2];
	             // EF BB BF is the UTF-8 byte-order mark. Masking with 0xFF compares the bytes as
	             // unsigned values, because Java bytes are signed and (byte)0xEF never equals the
	             // int 0xEF. Skipping the mark keeps a leading U+FEFF out of the returned text.
	             if (((b0) & 0xFF) == 0xEF && ((b1) & 0xFF) == 0xBB && ((b2) & 0xFF) == 0xBF)
	             {
	                start=3;
	             }
			}
			
			try
			{
				// Failure comes back as a fixed message string rather than as an exception, and
				// the trailing 1 or 2 tells which branch failed.
				return (new String(datas,start,len-start,"UTF-8"));
			} catch (UnsupportedEncodingException e){e.printStackTrace();return "错误:读取文件错误2!";}		
		}else
		{
			try
			{
				return (new String(datas,str));
			} catch (UnsupportedEncodingException e){e.printStackTrace();return "错误:读取文件错误1!";}
		}
    }
	
	//-------------------------------------------------------------------------------------------
	//判断一个文件是否有密，
	public static boolean isPass(String file)
    {
		// Tests whether the file's last ten bytes equal a fixed ten-character marker. A missing
		// file, or one shorter than ten bytes, is reported as unmarked.
		File f=new File(file);
		//长度至少为10字节以上才能判断是否经过了加密.
		if(!f.exists() || f.length() < 10){return false;}
		
		//文件总长度
		int len=(int)f.length();		
		
		//数据数组
		byte datas[] = new byte[10];
		
		try 
		{
			FileInputStream cin = new FileInputStream(f);
			// Skipping len-10 bytes makes the read cover exactly the final ten bytes; a 100-byte
			// file, for example, is read from offset 90.
			cin.skip(len-10);
			//读取文件到数据中.
			cin.read(datas,0,datas.length);
			cin.close();			
		}catch (IOException e) 	{Log.writeError("com.my.file_readFile_Err");}
		
		// The bytes are decoded with the platform default charset before the exact equals
		// comparison.
		String str=new String(datas);
		if(str.equals("@#F*%B&!P*"))return true;		
		return false;
    }
	
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	//输出:字符串
	public static String readGbkFile(String file)
    {
		// Although named for GBK, this body is the same as readFile: charset detection,
		// byte-order-mark removal and decoding with the detected charset. No GBK charset is
		// forced.
		File f=new File(file);
		if(!f.exists() || f.length() < 1){return "";}
		
		//文件总长度
		int len=(int)f.length();		
		
		//数据数组
		byte datas[] = new byte[len];
		
		try 
		{
			FileInputStream cin = new FileInputStream(f);
			
			//读取文件到数据中.
			cin.read(datas,0,datas.length);
			cin.close();			
		}catch (IOException e) 	{Log.writeError("com.my.file_readFile_Err");}
					
		//判断文件是否为utf8,hasErrors表示编码判断是否出错.
		//出错时用Util.isUtf8Chinese再判断.
		boolean isUtf8 = false;
		String str = charEncoding.getCharsetFor(datas);
		if(str != null && charEncoding.hasErrors == false)
		{
			isUtf8 =str.equals("UTF-8");	
		}else if(charEncoding.hasErrors == true)
		{
			//判断是否有中文！！！如有,则判断是不是utf8的.
			isUtf8=Util.isUtf8Chinese(datas);
		}
		
		//去掉utf8的文件文件头标记.
		int start=0;
		if(isUtf8 == true)
		{
			if (len>=3)
			{
	             byte b0 = datas[0];
	             byte b1 = datas[1];
	             byte b2 = datas[2];
	             if (((b0) & 0xFF) == 0xEF && ((b1) & 0xFF) == 0xBB && ((b2) & 0xFF) == 0xBF)
	             {
	                start=3;
	             }
			}
			
			try
			{
				return (new String(datas,start,len-start,"UTF-8"));
			} catch (UnsupportedEncodingException e){e.printStackTrace();return "错误:读取文件错误2!";}		
		}else
		{
			try
			{
				return (new String(datas,str));
			} catch (UnsupportedEncodingException e){e.printStackTrace();return "错误:读取文件错误1!";}
		}
    }
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径,数据,是否追加
	//先写入缓存文件,再改名为目标文件.
	private static void cacheWriteFile(String file,String data,boolean append)
	{
		// Null data writes nothing and leaves any existing target as it was.
		if(data == null){return;}
		
		// The target is replaced only after the whole text has reached file+".cache". With append
		// true, the cache file is appended to, not the target.
		String cacheFile=file+".cache";
		
		File f=new File(cacheFile);
		// Missing parent folders are created before the stream opens, because FileOutputStream
		// does not create directories.
		if(!f.isFile())
		{
			File dir=new File(MyFileHoop.filePathToFolderPath(cacheFile));
			if(!dir.isDirectory()){dir.mkdirs();}
		}
		
		try 
		{
			FileOutputStream out=new FileOutputStream(f, append);
			// getBytes uses the platform default charset, so the bytes on disk follow that default
			// and not any charset readFile detected.
			out.write(data.getBytes(),0,data.getBytes().length);
			out.flush();
			out.close();			
			
			// The old target is deleted first and the cache file is then renamed to the target's
			// name.
			MyFileHoop.delFile(file);
			MyFileHoop.fileRename(cacheFile, file);
			return;
			
		} catch (IOException e) 
		{
			//写入失败,下面重试.
		}
		
		//如果第一次失败，等10ms,再试5次
		System.out.println("写入文件出现异常,等待10毫秒,再次尝试写入.");
		// Retries wait 10, 20, 30, 40 and 50 ms (n*10+10), 150 ms in all. Each retry rewrites the
		// cache file through writeFileA, and the first success is renamed over the target.
		for(int n=0;n<5;n++)
		{
			try 
			{
				Thread.sleep(n*10+10);
				if(writeFileA(cacheFile,data,append) != true)
				{
					continue;
				}else
				{
					MyFileHoop.delFile(file);
					MyFileHoop.fileRename(cacheFile, file);								
					break;
				}
			} catch (InterruptedException e1) {e1.printStackTrace();break;}	
		}
		
		Log.writeError("com.my.file_writeFile_Err");
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径,字节数据
	//输出:是否写入成功
	public static boolean writeByte(String file,byte data[])
	{
		// Truncates and rewrites the file. Unlike the text writers, it creates no parent folders
		// and makes no retries, so a missing folder returns false.
		File f=new File(file);
		try 
		{
			FileOutputStream out=new FileOutputStream(f, false);
			out.write(data,0,data.length);
			out.flush();
			out.close();
		} catch (IOException e) 
		{
			return false;
		}		
		return true;
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径,数据,是否追加
	public static void writeFile(String file,String data,boolean append)
	{
		// Only appends write straight to the target. A rewrite goes through cacheWriteFile so the
		// target is swapped in as a whole.
		if(data == null){return;}
		
		//如果是重写文件。则需要用缓存的方法写
		if(append != true){cacheWriteFile(file,data,append);return;}
		
		File f=new File(file);
		if(!f.isFile())
		{
			File dir=new File(MyFileHoop.filePathToFolderPath(file));
			if(!dir.isDirectory()){dir.mkdirs();}
		}
		
		try 
		{
			FileOutputStream out=new FileOutputStream(f, append);
			out.write(data.getBytes(),0,data.getBytes().length);
			out.flush();
			out.close();
			
		} catch (IOException e) 
		{
			//如果第一次失败，等10ms,再试5次
			System.out.println("写入文件出现异常,等待10毫秒,再次尝试写入.");
			// Uses the same 10 to 50 ms back-off as cacheWriteFile, retrying the append directly
			// on the target.
			for(int n=0;n<5;n++)
			{
				try 
				{
					Thread.sleep(n*10+10);
					if(writeFileA(file,data,append) != true)
					{
						continue;
					}else
					{
						break;
					}
				} catch (InterruptedException e1) {e1.printStackTrace();break;}	
			}			
			Log.writeError("com.my.file_writeFile_Err");			
		}		
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径,数据,是否追加
	//输出:是否写入成功
	private static boolean writeFileA(String file,String data,boolean append)
	{
		// A single write attempt for the retry loops. It logs and returns false instead of
		// throwing, which lets the caller's loop continue.
		File f=new File(file);
		if(!f.isFile())
		{
			File dir=new File(MyFileHoop.filePathToFolderPath(file));
			if(!dir.isDirectory()){dir.mkdirs();}
		}
		
		try 
		{
			FileOutputStream out=new FileOutputStream(f, append);
			out.write(data.getBytes(),0,data.getBytes().length);
			out.flush();
			out.close();
			
		} catch (IOException e) 
		{
			//写入失败.
			System.out.println("写入文件出现异常,等待10毫秒,再次尝试写入.");
			Log.writeError("com.my.file_writeFile_Err");
			return false;
		}		
		
		return true;
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径,整数
	//按低字节在前写入4个字节
	static public void writeBin(String file,int data)
	{
		byte datas[]=new byte[4];
        datas[0] = (byte)(data & 255);
        datas[1] = (byte)((data & '\uFF00') >> 8);
        datas[2] = (byte)((data & 0xFF0000) >> 16);
        // 0xFF000000 is a negative int, so the shift is arithmetic. The byte cast keeps only the
        // low eight bits, which hold the top byte either way.
        datas[3] = (byte)((data & 0xFF000000) >> 24);
		
		File f=new File(file);
		if(!f.isFile())
		{
			File dir=new File(MyFileHoop.filePathToFolderPath(file));
			if(!dir.isDirectory()){dir.mkdirs();}
		}		
		
		try 
		{
			// With no append flag the stream replaces the file, so after a successful write the
			// file holds just these four bytes.
			FileOutputStream out=new FileOutputStream(f);
			out.write(datas,0,4);
			out.close();
		} catch (IOException e){Log.writeError("com.my.file_writeBin_Err");}	
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	//输出: 长整数
	static public long readLong(String file)
	{
		String txt=MyFileHoop.readFile(file);
		// Text that Util.isAllNum rejects, and an empty or missing file, both give 0.
		if(Util.isAllNum(txt) == false || txt.length() < 1)txt="0";
		return Long.parseLong(txt);
	}		

	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	static public void delObject(String filePath,String name)
	{
		// The store holds one name=value pair per CRLF-separated line. Every line whose name
		// before the first "=" matches is dropped, and lines without "=" are kept. The text is
		// rejoined with CRLF, the final separator is trimmed, and the file is rewritten through
		// the cache path.
		String str=MyFileHoop.readFile(filePath);
		String arr[]=str.split("\r\n");		
		str="";
		
		for(int n=0;n<arr.length;n++)
		{
			String line=arr[n];
			String items[]=line.split("=",2);
			if(items.length==2 && items[0].equals(name))continue;
			
			str+=line+"\r\n";
		}	
		
		if(str.endsWith("\r\n"))
		{
			str=str.substring(0, str.length()-2);
		}		
		
		MyFileHoop.writeFile(filePath, str, false);
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	static public void saveObject(String filePath,String name,String value)
	{
		// Every line with the name is replaced, and the pair is appended when none matched. For
		// example, "a=1\r\nb=2" saved with b and 3 becomes "a=1\r\nb=3".
		String str=MyFileHoop.readFile(filePath);
		String arr[]=str.split("\r\n");		
		str="";
		
		boolean b=false;
		for(int n=0;n<arr.length;n++)
		{
			String line=arr[n];
			String items[]=line.split("=",2);
			// Only the first "=" splits, so a value may itself contain "=".
			if(items.length==2 && items[0].equals(name))
			{
				line=name+"="+value;
				b=true;
			}
			
			// An empty value ("name=") splits into the name and "", so the check above matches
			// it too.
			if(line.equals(name+"="))
			{
				line=name+"="+value;
				b=true;
			}
			
			str+=line+"\r\n";
		}	
		// The appended pair has no CRLF after it, so the trim below only changes the text when a
		// match was found.
		if(b==false)
		{
			str+=name+"="+value;
		}
		
		if(str.endsWith("\r\n"))
		{
			str=str.substring(0, str.length()-2);
		}		
		
		MyFileHoop.writeFile(filePath, str, false);
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	static public String readObject(String filePath,String name)
	{
		String str=MyFileHoop.readFile(filePath);
		String arr[]=str.split("\r\n");		
		
		for(int n=0;n<arr.length;n++)
		{
			String line=arr[n];
			String items[]=line.split("=",2);
			// The first match wins, whereas saveObject and delObject act on every match. The value
			// is everything after the first "=", so "url=a=b" gives "a=b".
			if(items.length==2 && items[0].equals(name))
			{
				return items[1];
			}
		}			
		// Null means no line has this name before its first "=". A stored empty value ("name=")
		// reads back as "".
		return null;
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	static public int getObjectNum(String filePath)
	{
		int ret=0;
		String str=MyFileHoop.readFile(filePath);
		String arr[]=str.split("\r\n");		
		
		for(int n=0;n<arr.length;n++)
		{
			String line=arr[n];
			String items[]=line.split("=",2);
			// Counts every line that contains an "="; "=x" counts with an empty name, and a
			// repeated name is counted each time.
			if(items.length==2)ret++;	
		}
		return ret;
	}	
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	static public List<String> getObjectNames(String filePath)
	{
		String str=MyFileHoop.readFile(filePath);
		String arr[]=str.split("\r\n");	
		List<String> names=new ArrayList();
		
		for(int n=0;n<arr.length;n++)
		{
			String line=arr[n];
			String items[]=line.split("=",2);
			// Names keep file order and may repeat. Unlike getFiles, this list is not sorted.
			if(items.length==2)names.add(items[0]);
		}
		return names;		
	}		
	
	//-------------------------------------------------------------------------------------------
	public static void delFile(String filePath)
	{
		// Each call builds a fresh helper instance, and none is kept between calls.
		delFile d = new delFile();
		d.deleteFile(filePath);
	}
	
	//-------------------------------------------------------------------------------------------
	public static void delFolder(String folderPath)
	{
		delFile d = new delFile();
		d.DeleteFolder(folderPath);	
	}
	
	//-------------------------------------------------------------------------------------------
	public static void copyFile(String fromFile,String toFile)
	{
		copyFile c=new copyFile();
		c.CopyFile(fromFile,toFile);
	}
	
	//-------------------------------------------------------------------------------------------
	public static boolean copyFolder(String fromFolder,String toFolder)
	{
		copyFile c=new copyFile();
		return c.copyFolder(fromFolder,toFolder);
	}	
	
	//-------------------------------------------------------------------------------------------
	public static boolean isExists(String path)
	{
		File f=new File(path);
		return f.exists();
	}
	
	//-------------------------------------------------------------------------------------------
	public static boolean isFile(String path)
	{
		File f=new File(path);
		return f.isFile();
	}
	
	//-------------------------------------------------------------------------------------------
	public static void fileRename(String oldPath,String newPath)
	{
		File olda=new File(oldPath);
		File newb=new File(newPath);
        olda.renameTo(newb);
	}
	
	//-------------------------------------------------------------------------------------------
	public static void createFolder(String folder)
	{
		File f=new File(folder);
		// mkdirs also creates missing parents. An existing path, whether file or folder, is left
		// alone.
		if(!f.exists())
		{
			f.mkdirs();
		}		
	}
	
	//--------------------------------------------------------------------------------------------
	public static void writeFile(String file,String datas[])
	{
		String str="";
		for(int n=0;n<datas.length;n++)
		{
			// Every element, the last included, gets a trailing CRLF, so {"a","b"} writes
			// "a\r\nb\r\n" and replaces the file through the cache path.
			str+=datas[n]+"\r\n";
		}
		
		writeFile(file,str,false);
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	//输出:二进制24比特色bmp位图数据
	public static void readBmpFile(byte datas[],String file)
	{
		// Fills the caller's array in place with everything after the 54-byte header. A null
		// array, or a file shorter than 54+4 = 58 bytes, leaves the array untouched.
		if(datas==null)return;
		
		File f=new File(file);
		if(!f.exists() || f.length() < 54+4){return;}
		
		//文件总长度
		int len=(int)f.length();
		
		try 
		{
			FileInputStream cin = new FileInputStream(f);
			
			//读出bmp头文件信息
			byte boutput[] = new byte[54];
			cin.read(boutput,0,boutput.length);
			
			//文件内bmp数据的长度
			int bmpLen=len-boutput.length;
			
			//如果bmpData长度不够读取全部的bmp数据，则改为datas的长度
			if(datas.length < bmpLen)
			{
				// Reading is capped at the array length. A 1000-byte file gives bmpLen 946; with a
				// 500-byte array, only 500 bytes are read and a warning is logged.
				bmpLen=datas.length;
				
				Log.writeWarning("----读取bmp文件时,bmpData空间小于bmp数据空间:"+datas.length);
			}		
			
			//读取bmp数据
			cin.read(datas,0,bmpLen);
			
			cin.close();			
		}catch (IOException e) 	{Log.writeError("com.my.file_readFile_Err");}
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:目录路径,文件名后缀名.
	//输出:本级目录下文件列表.
	//suffix可以带.号,suffix可以空。
	public static List<String> getFiles(String path,String suffix)
	{
		// Lists only the regular files directly inside path, by name without the folder part. An
		// empty suffix keeps every file, and endsWith is case-sensitive, so ".txt" does not match
		// "A.TXT". Names are sorted in natural String order.
		List<String> list = new ArrayList();

		File dir = new File(path);
		if(!dir.isDirectory())
		{		
			return list;
		}

		File[] fs = dir.listFiles();

		for (int n = 0; n < fs.length; n++)
		{
			if (fs[n].isFile())
			{
				if(suffix.equals("") || fs[n].getName().endsWith(suffix))
				{
					list.add(fs[n].getName());
				}				
			} 
		}

		Collections.sort(list);		
		return list;
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:目录路径
	//输出:本级目录下问文件夹列表.
	public static List<String> getFolders(String path)
	{
		List<String> list = new ArrayList();

		File dir = new File(path);
		if(!dir.isDirectory())
		{		
			return list;
		}

		File[] fs = dir.listFiles();

		// listFiles returns null when the folder cannot be read, and this check covers that case.
		if(fs != null)
		{
			for (int n = 0; n < fs.length; n++)
			{
				if (fs[n].isDirectory())
				{
					list.add(fs[n].getName());			
				} 
			}

			Collections.sort(list);	
		}
		return list;
	}	

	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	public static long getFileSize(String path)
	{
		File f=new File(path);
		// A folder and a missing path both give 0, the same as an empty file.
		if(f.isFile())
		{
			return f.length();
		}
		return 0;
	}	
	
	//-------------------------------------------------------------------------------------------
	//获取目录下的所有文件列表
	//@root 这个目录下的文件全部列出，要求你给出的目录名末尾没有”/“符号。
	//@filter 不过滤请写""，不能为null
	public static List<String> getAllFiles(String root, String filter) 
	{
		// Returns paths relative to root, each starting with "/": root/a/b.txt is listed as
		// "/a/b.txt". Any entry that is not a regular file is walked as a folder. The filter
		// applies to file names only, at every depth.
		List<String> files = new ArrayList<String>();

		File dir = new File(root);
		if(!dir.isDirectory())
		{		
			return files;
		}

		File[] fs = dir.listFiles();
		for (int i = 0; i < fs.length; i++)
		{
			if (fs[i].isFile()) 
			{		
				if (filter.equals("") || fs[i].getName().endsWith(filter))
					files.add("/"+fs[i].getName());
			} else 
			{
				// The recursive results are prefixed with "/" and the folder name, which adds one
				// path level per return. Each level sorts its own list before the caller sorts
				// again.
				List<String> list = getAllFiles(fs[i].getAbsolutePath(), filter);
				for (int n = 0; n < list.size(); n++)
				{
					String filePath = list.get(n);
					files.add("/"+fs[i].getName() + filePath);
				}
			}
		}
		Collections.sort(files);
		return files;
	}

	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	//此函数删除文件夹下面的所有文件(不能删除文件夹)
	public static void removeFolderFile(String path)
	{
		// Deletes only the regular files directly inside path; subfolders and their contents stay.
		File dir = new File(path);
		if(!dir.exists() || !dir.isDirectory())
		{		
			return;
		}
		
		File[] fs = dir.listFiles();
		for (int i = 0; i < fs.length; i++)
		{
			if (fs[i].isFile()) 
			{				
				File d = new File(fs[i].getAbsolutePath());
				d.delete();				
			}
		}
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	//拆分文件,如果拆分成功，并返回所有拆分的文件路径,并|分割.
	//如果不需要拆分,则返回源文件路径;失败时返回错误信息.
	//@splitNum:拆分的文件份数。
	public static String fileSplit(String filePath,int splitNum,String destFolder)
	{
		// Returns the part paths joined with a trailing "|", such as "d/01.split|d/02.split|". A
		// non-file gives an error string. A splitNum below 2, or a file shorter than splitNum
		// bytes, returns filePath unchanged.
		File indir=new File(filePath);
		if(!indir.isFile()){return "错误：路径非文件!";}
		
		if(splitNum<2){return filePath;}
		
		//文件长度
		int len=(int)indir.length();
		
		//如果文件长度小于拆分的份数则直接返回。
		if(len<splitNum){return filePath;}
		
		//文件最后一次修改时间.
		long fileLastTime=indir.lastModified();
		
		//检查文件是否已经拆分过了.
		if(isExists(destFolder) == true)
		{
			//文件已经拆分过了。
			String lastTime = readObject(destFolder+"/"+"msg.txt", "time");
			String length = readObject(destFolder+"/"+"msg.txt", "size");
			
			//如果长度和时间都对，则不需要再拆分.
			if( lastTime != null && lastTime.equals(""+fileLastTime) && 
				length != null && Util.isAllNum(length) == true )
			{
				// Reuse requires msg.txt to hold the source's current lastModified and a numeric
				// size. The .split sizes are then summed up to 50 times, 10 ms apart. Only a sum
				// equal to the stored size returns the existing list; otherwise the folder's files
				// are cleared and the split is redone.
				for(int n=0;n<50;n++)
				{
					//再次确认一下文件长度是否都对。
					java.util.List<String> flist=MyFileHoop.getFiles(destFolder, ".split");
					String slist="";
					int fLen=0;
					for(int m=0;m<flist.size();m++)
					{
						slist+=destFolder+"/"+flist.get(m)+"|";
						// getFiles sorts the names, and the zero padding keeps "02.split" ahead of
						// "10.split", so the list stays in part order.
						fLen+=(int)(new File(destFolder+"/"+flist.get(m)).length());
					}					
					//如果长度正确则跳出。
					if( fLen == new Integer(length).intValue() )
					{
						System.out.println("-------已经成功拆分过:"+filePath);
						return slist;
					}				
					//等待10毫秒,再次判断.
					try {Thread.sleep(10);}catch (InterruptedException e1){e1.printStackTrace();}
				}
			}
			
			//删除所有的文件
			removeFolderFile(destFolder);
		}
		
		//创建文件夹	
		MyFileHoop.createFolder(destFolder);	
		
		//保存文件属性
		MyFileHoop.saveObject(destFolder+"/"+"msg.txt", "time", ""+fileLastTime);	
		// msg.txt is written before any part, so a later reuse check depends on the part-size sum
		// to know that the parts are complete.
		MyFileHoop.saveObject(destFolder+"/"+"msg.txt", "size", ""+len);	
		
		MyFileHoop.saveObject(destFolder+"/"+"msg.txt", "date", Util.GetCurDate());		
		
		//子文件的大小(第一个文件另外处理)
		int fileSize=len/splitNum;
		
		//第一个文件长度
		int lastFileSize=len-(fileSize*(splitNum-1));
		
		//每次读取的数据
		byte datas[] = new byte[lastFileSize];
		
		//读取每次读取的长度
		int readSize=lastFileSize;
		
		//返回的文件地址
		String retString="";
		
		try 
		{			
			FileInputStream cin = new FileInputStream(indir);
			
			// The first part takes the remainder. For len 10 and splitNum 3, fileSize is 3 and the
			// first part is 10-3*2=4, giving parts of 4, 3 and 3. The buffer is sized for that
			// first, largest part and reused for the rest.
			for(int n=0;n<splitNum;n++)
			{
				//读取文件到内存.
				int realRead=0;
				// A short read returns error 2, and any parts already written stay in destFolder.
				if((realRead = cin.read(datas, 0, readSize)) != readSize)
				{
					cin.close();
					return "错误:拆分文件错误2!";
				}
					
				//每次读取的长度都是fileSize.除了第一次读取.
				readSize=fileSize;
				
				String num=""+(n+1);
				// Numbers below 10 get a leading zero, so part 1 becomes "01.split".
				if(n+1 < 10){num="0"+(n+1);}
				String newFilePath=destFolder+"/"+num+".split";
				
				File outdir=new File(newFilePath);
				FileOutputStream out=new FileOutputStream(outdir, false);
				out.write(datas,0,realRead);				
				out.flush();
				out.close();				
				retString+=newFilePath+"|";
			}
			cin.close();			
		}catch (IOException e) 	{return "错误:拆分文件错误1!";}	
		
		System.out.println("-------文件拆分成功:"+filePath);
		
		return retString;
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:以|分割的文件路径,输出文件路径
	//合并文件,成功返回"合并成功!",失败返回错误信息.
	public static String fileMerge(String filePaths,String outfilePath)
	{
		// A single path with no "|" is refused. Empty pieces from a trailing "|" are skipped, so
		// fileSplit's output can be passed in directly.
		if(filePaths.indexOf("|")== -1)return "错误:非多个文件,不能合并!";
		
		String files[]=filePaths.split("\\|");
		
		try 
		{
			FileOutputStream out=new FileOutputStream(new File(outfilePath), false);
			for(int n=0;n<files.length;n++)
			{
				if(files[n].equals(""))continue;
				
				File f=new File(files[n]);
				// Parts are concatenated in the order given. The first path that is not a file
				// stops the merge and is named in the message.
				if(! f.isFile()){out.close();return "错误:无效的文件"+files[n];}
				
				//文件总长度
				int len=(int)f.length();
				
				//每次读取的数据
				byte datas[] = new byte[len];
				
				FileInputStream cin = new FileInputStream(f);
				
				//读取文件到内存.
				int realRead=0;
				// Each part is read whole in one call. A short read reports both counts, such as
				// ":100,120" for 100 of 120 bytes.
				if((realRead = cin.read(datas, 0, len)) != len)
				{
					cin.close();
					out.close();
					return "错误:合并文件错误2:"+realRead+","+len;
				}
				
				//写入
				out.write(datas,0,len);
				
				cin.close();
			}
						
			out.flush();
			out.close();				
		} catch (IOException e) 	{return "错误:合并文件错误1!";}			
		
		return "合并成功!";		
	}
	
	//-------------------------------------------------------------------------------------------
	//传入:文件路径
	//输出:文件最后修改时间,非文件时返回空字符串.
	public static String getLastModified(String path)
	{
		File file = new File(path);
		// Formatting is left to Util.GetDateString. Folders and missing paths return "".
		if(file.isFile())
		{	
			return Util.GetDateString(file.lastModified());
		}else
		{
			return "";
		}
	}	
	//===========================================================================================	
}
