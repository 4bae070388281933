/*
 * Packs a single file or a whole folder tree into one zip archive. The public static zipFile opens
 * the output. For a plain file it writes one entry named after the file; otherwise zipFolder walks
 * the tree recursively, and the private zipFile copies each file's bytes into the entry just
 * opened. Failures are logged and reported as false.
 */
package com.zaldetec.blocks.zip;

import com.zaldetec.blocks.file.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileZip {

	/**
	 * 压缩文件夹
	 * */
	private boolean zipFolder(File compressFolder, String prefix,
			ZipOutputStream off) throws Exception {
		// Each folder gets its own entry, so empty folders survive. The root keeps its name, so
		// folder a holding b.txt yields entries a/ and a/b.txt.
		off.putNextEntry(new ZipEntry(prefix));
		File[] files = compressFolder.listFiles();
		for (File f : files) {
			if (f.isDirectory() == true) {
				zipFolder(f, prefix + f.getName() + "/", off);
			} else {
				// The entry must be opened before zipFile writes, because ZipOutputStream writes
				// bytes into the current entry.
				off.putNextEntry(new ZipEntry(prefix + f.getName()));
				if (!zipFile(f.getPath(), off)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 压缩文件
	 **/
	private boolean zipFile(String zipFilePath, ZipOutputStream off) throws Exception {
		File file = new File(zipFilePath);
		// The file is copied in 1024-byte chunks until read returns -1 at end of file.
		FileInputStream in = new FileInputStream(file);
		byte[] temp = new byte[1024];
		int size = 0;
		while ((size = in.read(temp)) != -1) {
			off.write(temp, 0, size);
		}
		in.close();
		return true;
	}

	public static boolean zipFile(String zippedFolder,
			String zipFilePath) {
		File zipFolder = new File(zippedFolder);
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
					new File(zipFilePath)));
			FileZip zf = new FileZip();
			boolean re;
			if (zipFolder.isFile() == true) {
				out.putNextEntry(new ZipEntry(zipFolder.getName()));
				re = zf.zipFile(zippedFolder, out);
			} else {
				re = zf.zipFolder(zipFolder, zipFolder.getName() + "/", out);
			}
			// Closing finishes the last entry and writes the archive's central directory; without
			// it the zip is not readable.
			out.close();
			return re;
		} catch (FileNotFoundException notFindFile) {
			Log.writeError("压缩文件夹:" + zippedFolder + "错误1!");
			return false;
		} catch (Exception e) {
			Log.writeError("压缩文件夹:" + zippedFolder + "错误2!");
			return false;
		}
	}
}
