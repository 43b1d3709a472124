/*
 * Picks external storage when it is mounted, or the app's files directory otherwise, and builds
 * file paths under that root.
 */
package com.selbevik.ihg.utils;

import android.os.Environment;

import com.selbevik.ihg.App;

import java.io.File;

/**
 * 文件路径工具类
 */
public class FileUtils {

	/**
	 * SD 卡（外部存储）是否已挂载
	 */
	public static boolean sdCardIsExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 文件的绝对路径：外部存储根目录（没有 SD 卡时为应用的 files 目录）下的 dirName/fileName
	 */
	public static String getAbsPath(String dirName, String fileName) {
		// Only the path is built and no directory is created, so callers must create dirName
		// before writing there.
		File root = sdCardIsExist() ? Environment.getExternalStorageDirectory() : App.sContext.getFilesDir();
		return new File(new File(root, dirName), fileName).getAbsolutePath();
	}
}
