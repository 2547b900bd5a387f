/*
 * Setter-only holder of a directory entry's name and path; both stay null until set.
 */
package com.evleria.navi.update.browse;

/**
 * 目录中的一项：名称与绝对路径
 */
public class DirObj {
	private String dirName;
	private String dirPath;

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}
}
