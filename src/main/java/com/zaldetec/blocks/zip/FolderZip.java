/*
 * Packs a file or the contents of a folder into one zip archive. It works like a folder zipper
 * with recursive subfolder entries, except that the top folder itself gets no entry. For example,
 * folder a holding b.txt and c/d.txt yields entries b.txt, c/ and c/d.txt. It returns true
 * whenever no exception was thrown, and it logs and returns false otherwise.
 */
package com.zaldetec.blocks.zip;

import com.zaldetec.blocks.file.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FolderZip {

	/**
	 * 压缩文件夹
	 * */
	private void zipFolder(File compressFolder, String prefix, ZipOutputStream off) throws Exception {
		// Subfolders each get a directory entry, so empty subfolders are kept in the archive.
		off.putNextEntry(new ZipEntry(prefix));
		File[] files = compressFolder.listFiles();
		for (File f : files) {
			if (f.isDirectory() == true) {
				zipFolder(f, prefix + f.getName() + "/", off);
			} else {
				// The entry is opened first because zipFile writes into whatever entry is current.
				off.putNextEntry(new ZipEntry(prefix + f.getName()));
				zipFile(f.getPath(), off);
			}
		}
	}

	/**
	 * 压缩文件
	 **/
	private void zipFile(String zipFilePath, ZipOutputStream off) throws Exception {
		File file = new File(zipFilePath);
		// The file is copied in 1024-byte chunks until read returns -1.
		FileInputStream in = new FileInputStream(file);
		byte[] b = new byte[1024];
		int size;
		while ((size = in.read(b)) != -1) {
			off.write(b, 0, size);
		}
		in.close();
	}

	/**
	 * 
	 * @param zippedFolder
	 *            要压缩的文件夹
	 * @param zipFilePath
	 *            zip文件路径
	 */
	public static boolean zipFile(String zippedFolder, String zipFilePath) {
		File zipFolder = new File(zippedFolder);
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(zipFilePath)));
			FolderZip zf = new FolderZip();
			if (zipFolder.isFile() == true) {
				out.putNextEntry(new ZipEntry(zipFolder.getName()));
				zf.zipFile(zippedFolder, out);
			} else {
				// The top-level children are written at the archive root with no folder-name
				// prefix.
				File[] files = zipFolder.listFiles();
				for (File f : files) {
					if (f.isDirectory()) {
						zf.zipFolder(f, f.getName() + "/", out);
					} else {
						out.putNextEntry(new ZipEntry(f.getName()));
						// The source path is rebuilt by joining zippedFolder and the child name
						// with /.
						zf.zipFile(zippedFolder + "/" + f.getName(), out);
					}
				}
			}
			// Closing writes the central directory; the archive is incomplete without it.
			out.close();
			return true;
		} catch (FileNotFoundException notFindFile) {
			Log.writeError("压缩文件夹:" + zippedFolder + "错误1!");
			return false;
		} catch (Exception e) {
			Log.writeError("压缩文件夹:" + zippedFolder + "错误2!");
			return false;
		}
	}

}
