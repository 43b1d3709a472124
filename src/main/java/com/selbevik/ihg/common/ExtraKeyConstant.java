/*
 * String constants used across the app: extra keys for intents, a package descriptor, a page size
 * stored as text, and folder and file names for a downloaded apk.
 */
package com.selbevik.ihg.common;

/**
 * 常量
 */
public class ExtraKeyConstant {
	/** 常用的本项目中的代码 **/
	public static final String DESCRIPTOR = "com.selbevik.ihg";
	/** 常用的每页最大显示数量 **/
	public static final String COMMON_PAGE_SIZE = "20";

	public static final String KEY_FINISH_ACTIVITY = "finish_activity";

	/** app根目录 **/
	public static final String APP_ROOT_DIR = "eduboss";
	/** app根目录下的存放apk的文件夹 **/
	public static final String APP_APK_DIR = "eduboss";
	/** app存放的apk文件名 **/
	public static final String APP_APK_FILE_NAME = "update.apk";
	/**下载apk的url地址**/
	public static final String KEY_DOWNLOAD_APK_URL="download_apk_url";

	/**
	 * Keys for extras named fragment, bundle and title.
	 */
	public static final String KEY_FRAGMENT = "fragment";
	public static final String KEY_BUNDLE = "bundle";
	public static final String KEY_TITLE = "title";


}
