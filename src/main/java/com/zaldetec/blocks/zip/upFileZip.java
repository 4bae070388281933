/*
 * Extracts a zip archive into a folder, or copies one named entry out to a file. upZipFile retries
 * extraction when it throws. upFolder reads entries in stream order, logs and skips any entry
 * whose path resolves outside the target folder, and creates folders. It also creates missing
 * parent folders before WriteFile copies each file entry. The static endUnzipFile holds the last
 * file path started, and error messages use it.
 */
package com.zaldetec.blocks.zip;

import com.zaldetec.blocks.file.Log;
import com.zaldetec.blocks.file.MyFileHoop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class upFileZip {
	/**
	 * Static, so every call and thread shares it; each public method resets it to an empty string
	 * at the start.
	 */
	private static String endUnzipFile;

	/**
	 * 
	 * @param zipFile
	 *            要解压的zip文件
	 * @param unzipFolder
	 *            解压后的目标文件夹
	 */
	private boolean upFolder(File zipFile, File unzipFolder, boolean useWindowsPath) throws Exception {
		String splitStr;
		// Only the join between the target folder and the entry name uses this separator; entry
		// names are used as stored.
		if (useWindowsPath)
			splitStr = "\\";
		else
			splitStr = "/";

		ZipInputStream myZipInputStream = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry myZipEntry;
			boolean re = false;
			File baseFolder = new File(unzipFolder + splitStr);
			while ((myZipEntry = myZipInputStream.getNextEntry()) != null) {
				// Set for any entry, even a skipped one, so false means the archive yielded no
				// entries at all.
				re = true;
				// An entry such as ../x.txt with target /data/out resolves to /data/x.txt, which
				// is outside /data/out/, so it is logged and not written.
				if (!isInsideFolder(baseFolder, new File(unzipFolder + splitStr + myZipEntry.getName()))) {
					Log.writeError("解压文件:" + zipFile + "错误[" + myZipEntry.getName() + "]");
					continue;
				}
				if (myZipEntry.isDirectory() == true) {
					// 如果是文件夹，就创建文件夹
					File f = new File(unzipFolder + splitStr + myZipEntry.getName());
					// mkdir creates one level only; file entries create their own parent folders
					// below.
					f.mkdir();
				} else {
					String upFile = unzipFolder + splitStr + myZipEntry.getName();
					endUnzipFile = upFile;
					// The folder path MyFileHoop derives from upFile is created when missing, so a
					// file can be written even if its directory entry is absent or comes later.
					String outPath = MyFileHoop.filePathToFolderPath(upFile);
					if (!MyFileHoop.isExists(outPath))
						MyFileHoop.createFolder(outPath);
					// ZipInputStream.read returns -1 at the end of the current entry, so only this
					// entry's bytes are written.
					WriteFile(new File(upFile), myZipInputStream);
				}
			}
			if (re == false)
				Log.writeError("解压文件:" + zipFile + "错误[" + endUnzipFile + "]");
			return re;
		} finally {
			myZipInputStream.close();
		}
	}

	private static boolean isInsideFolder(File folder, File target) throws IOException {
		// Canonical paths resolve .. and symbolic links before the comparison.
		String base = folder.getCanonicalPath();
		String path = target.getCanonicalPath();
		if (path.equals(base))
			return true;
		// The trailing separator keeps a sibling such as /data/out2 from passing as inside
		// /data/out.
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return path.startsWith(base);
	}

	/**
	 * 写入文件
	 **/
	private void WriteFile(File upFile, ZipInputStream in) throws Exception {
		// An existing file at this path is overwritten.
		OutputStream out = new FileOutputStream(upFile);

		byte[] temp = new byte[1024];
		int size = 0;
		while ((size = in.read(temp)) != -1) {
			out.write(temp, 0, size);// 写入文件
		}
		out.close();
	}

	/**
	 * @param zippedFile
	 *            要解压的zip文件
	 * @param unzippedFolder
	 *            解压后的目标文件夹
	 * @param useWindowsPath
	 *            true时路径分隔符使用\, false时使用/
	 * 
	 **/

	public static boolean upZipFile(String zippedFile, String unzippedFolder, boolean useWindowsPath) {
		// The first attempt that doesn't throw is returned, true or false. After an exception it
		// logs, waits 10 ms and reopens the archive from the start, giving 100 attempts in all
		// before it returns false.
		for (int i = 0; i < 100; i++) {
			endUnzipFile = "";
			upFileZip ufz = new upFileZip();
			File zipFile = new File(zippedFile);
			File unzipFolder = new File(unzippedFolder);
			try {
				return ufz.upFolder(zipFile, unzipFolder, useWindowsPath);
			} catch (Exception e) {
				Log.writeError("解压文件:" + endUnzipFile + "错误!:" + e);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e1) {
				// An interrupt is only printed, and the loop goes on retrying.
				e1.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 解压单个文件
	 **/
	private boolean upOneFile(File zipFile, File outFile, String oneFile) throws Exception {
		ZipInputStream myZipInputStream = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry myZipEntry;
			boolean re = false;
			while ((myZipEntry = myZipInputStream.getNextEntry()) != null) {
				if (myZipEntry.isDirectory()) {
					continue;
				} else {
					// Names must match exactly, folder path included, as in dir/a.txt. The first
					// match is written and reading stops.
					if (myZipEntry.getName().equals(oneFile)) {
						WriteFile(outFile, myZipInputStream);
						re = true;
						break;
					}
				}
			}
			if (!re) {
				Log.writeError("解压单个文件:" + zipFile + "错误[" + endUnzipFile + "]");
			}
			return re;
		} finally {
			myZipInputStream.close();
		}
	}

	/**
	 * 
	 * @param zippedFile
	 *            要解压的zip文件
	 * @param upOneFile
	 *            要解压的单个文件
	 * @param getFile
	 *            解压到的文件
	 * 
	 **/

	public static boolean upOneFile(String zippedFile, String upOneFile, String getFile) {
		endUnzipFile = "";
		upFileZip ufz = new upFileZip();
		File zipFile = new File(zippedFile);
		File outFile = new File(getFile);
		try {
			// Unlike upZipFile, there is a single attempt with no retry.
			return ufz.upOneFile(zipFile, outFile, upOneFile);
		} catch (Exception e) {
			Log.writeError("解压文件:" + endUnzipFile + "错误!:" + e.getMessage());
			return false;
		}
	}
}
