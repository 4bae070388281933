/*
 * Public-field record of one file's name, lastTime string and size.
 */
package com.zaldetec.blocks.file;

public class fileStruct {
    public String fileName;
	public String lastTime;
	public long size;
}
