/*
 * Appends timestamped, tagged lines to a log file and trims the file's oldest lines once it grows
 * past a size limit. Each of the four write methods takes the same path: echo the message to
 * standard output, and if the file is longer than logFileLength, drop up to its first 100 lines by
 * rewriting the remaining bytes. It then reopens the file in append mode and writes
 * "(date)tag:message\r\n". Three methods write to blocksLog.log under Ones.sdFilePath, and
 * writeFile uses a caller-given path; all are static synchronized, so their trim-then-append steps
 * never interleave within one JVM.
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

public class Log {
	/**
	 * File name that the warning, error and prompt writers join to Ones.sdFilePath.
	 */
	final static String logName = "blocksLog.log";
	/**
	 * 204800 bytes; trimming runs only when the length is strictly greater. One call removes at
	 * most 100 lines, so a file far over the limit shrinks over several calls.
	 */
	final static int logFileLength = 200 * 1024;
	
	/**
	 * Logs with the "warning:" tag.
	 */
	public static synchronized void writeWarning (String string) {
		File logFile = new File (Ones.sdFilePath, logName);
		System.out.println ("warning:" + string);
		try {
			// File.length() returns 0 for a missing file, so a first write skips trimming and the
			// append stream below creates the file.
			if (logFile.length () > logFileLength) {
				long index = 0;
				int length = (int) logFile.length ();
				BufferedReader bufferedReader = new BufferedReader (new InputStreamReader (new FileInputStream (logFile)));
				// Stops after 100 lines or at end of file, whichever comes first.
				for (int i = 0; i < 100; ++ i) {
					String s = bufferedReader.readLine ();
					if (s == null)
						break;
					// Each line counts its bytes (in the charset the writes use) plus 2 for the
					// "\r\n" these methods append. For example, 100 lines of 50 bytes give index
					// 5200, so bytes from 5200 on are kept.
					index += s.getBytes ().length + 2;
				}
				bufferedReader.close ();
				FileInputStream fileInputStream = new FileInputStream(logFile);
				// Buffer sized by the length taken before reading, so the whole file is loaded for
				// the rewrite.
				byte[] bytes = new byte[length];
				fileInputStream.read (bytes, 0, length);
				fileInputStream.close ();
				// Opening without append truncates the file, so only the slice written next
				// remains. For example, length 210000 and index 5200 keep 204800 bytes.
				FileOutputStream fileOutputStream = new FileOutputStream (logFile);
				System.out.println (index + "  " + length);
				fileOutputStream.write (bytes, (int) index, (int) (length - index));
				fileOutputStream.close ();				
			}
			// Append mode adds the new line after the kept tail, or after the untouched file when
			// no trim ran.
			FileOutputStream fileOutputStream = new FileOutputStream (logFile, true);
			// Produces a line shaped like "(MM-dd HH:mm:ss)warning:text\r\n".
			fileOutputStream.write (("(" + getCurDate () + ")" + "warning:" + string + "\r\n").getBytes ());
			fileOutputStream.close ();			
		} catch (FileNotFoundException e) {
			e.printStackTrace ();
		} catch (IOException e) {
			e.printStackTrace ();
		}
		
	}
	/**
	 * Same steps as writeWarning, with the "error:" tag.
	 */
	public static synchronized void writeError (String string) {
		File logFile = new File (Ones.sdFilePath, logName);
		System.out.println ("error:" + string);
		try {
			if (logFile.length () > logFileLength) {
				long index = 0;
				int length = (int) logFile.length ();
				BufferedReader bufferedReader = new BufferedReader (new InputStreamReader (new FileInputStream (logFile)));
				for (int i = 0; i < 100; ++ i) {
					String s = bufferedReader.readLine ();
					if (s == null)
						break;
					index += s.getBytes ().length + 2;
				}
				bufferedReader.close ();
				FileInputStream fileInputStream = new FileInputStream(logFile);
				byte[] bytes = new byte[length];
				fileInputStream.read (bytes, 0, length);
				fileInputStream.close ();
				FileOutputStream fileOutputStream = new FileOutputStream (logFile);
				System.out.println (index + "  " + length);
				fileOutputStream.write (bytes, (int) index, (int) (length - index));
				fileOutputStream.close ();				
			}
			FileOutputStream fileOutputStream = new FileOutputStream (logFile, true);
			fileOutputStream.write (("(" + getCurDate () + ")" + "error:" + string + "\r\n").getBytes ());
			fileOutputStream.close ();			
		} catch (FileNotFoundException e) {
			e.printStackTrace ();
		} catch (IOException e) {
			e.printStackTrace ();
		}
		
	}
	/**
	 * Same steps as writeWarning, with the "prompt:" tag.
	 */
	public static synchronized void writePrompt (String string) {
		File logFile = new File (Ones.sdFilePath, logName);
		System.out.println ("prompt:" + string);
		try {
			if (logFile.length () > logFileLength) {
				long index = 0;
				int length = (int) logFile.length ();
				BufferedReader bufferedReader = new BufferedReader (new InputStreamReader (new FileInputStream (logFile)));
				for (int i = 0; i < 100; ++ i) {
					String s = bufferedReader.readLine ();
					if (s == null)
						break;
					index += s.getBytes ().length + 2;
				}
				bufferedReader.close ();
				FileInputStream fileInputStream = new FileInputStream(logFile);
				byte[] bytes = new byte[length];
				fileInputStream.read (bytes, 0, length);
				fileInputStream.close ();
				FileOutputStream fileOutputStream = new FileOutputStream (logFile);
				System.out.println (index + "  " + length);
				fileOutputStream.write (bytes, (int) index, (int) (length - index));
				fileOutputStream.close ();				
			}
			FileOutputStream fileOutputStream = new FileOutputStream (logFile, true);
			fileOutputStream.write (("(" + getCurDate () + ")" + "prompt:" + string + "\r\n").getBytes ());
			fileOutputStream.close ();			
		} catch (FileNotFoundException e) {
			e.printStackTrace ();
		} catch (IOException e) {
			e.printStackTrace ();
		}
		
	}
	/**
	 * Applies the same limit and trimming to any file path, tagging both the console echo and the
	 * file line "prompt:".
	 */
	public static synchronized void writeFile (String filePath, String string) {
		File logFile = new File (filePath);
		System.out.println ("prompt:" + string);
		try {
			if (logFile.length () > logFileLength) {
				long index = 0;
				int length = (int) logFile.length ();
				BufferedReader bufferedReader = new BufferedReader (new InputStreamReader (new FileInputStream (logFile)));
				for (int i = 0; i < 100; ++ i) {
					String s = bufferedReader.readLine ();
					if (s == null)
						break;
					index += s.getBytes ().length + 2;
				}
				bufferedReader.close ();
				FileInputStream fileInputStream = new FileInputStream(logFile);
				byte[] bytes = new byte[length];
				fileInputStream.read (bytes, 0, length);
				fileInputStream.close ();
				FileOutputStream fileOutputStream = new FileOutputStream (logFile);
				System.out.println (index + "  " + length);
				fileOutputStream.write (bytes, (int) index, (int) (length - index));
				fileOutputStream.close ();				
			}
			FileOutputStream fileOutputStream = new FileOutputStream (logFile, true);
			fileOutputStream.write (("(" + getCurDate () + ")" + "prompt:" + string + "\r\n").getBytes ());
			fileOutputStream.close ();			
		} catch (FileNotFoundException e) {
			e.printStackTrace ();
		} catch (IOException e) {
			e.printStackTrace ();
		}
		
	}
	/**
	 * Builds a new formatter on each call and uses the default time zone; the stamp has no year,
	 * so entries from different years share the same form.
	 */
	public static String getCurDate () {
        Date date = new Date ();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("MM-dd HH:mm:ss"); 
        return simpleDateFormat.format (date);
    }  
}
