package com.zaldetec.blocks.file;

import java.io.File;

/**
 * Deletes a file, or a folder with everything in it.
 */
public class delFile {
    /** Deletes one file; a missing path or a folder is left alone. */
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }

    /** Deletes the folder, its contents first; a plain file at the path is deleted too. */
    public boolean DeleteFolder(String folderPath) {
        return delete(new File(folderPath));
    }

    private boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
