/*
 * Sets up, once per process, the shared helpers that the rest of the app reads through static
 * fields, so a Context does not have to be passed around. onCreate fills the fields so that later
 * code can read them directly. sAPKVersionName is the exception: it stays null if the package
 * lookup fails. The version name is read before AppPreferences is built, and getCheckVersion falls
 * back to it when no check version was saved.
 */
package com.selbevik.ihg;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.baidu.location.LocationClient;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selbevik.ihg.common.AppPreferences;
import com.selbevik.ihg.common.DownFileManager;
import com.selbevik.ihg.common.ExtraKeyConstant;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：在 onCreate 中准备全局共用的对象。
 */
public class App extends Application {

	/**
	 * Set to this instance in onCreate; anything reading it before Application.onCreate runs sees
	 * null.
	 */
	public static App sContext;
	/** 应用设置 */
	public static AppPreferences sPreferences;
	/** 网络请求（ServiceHelper） */
	public static HttpUtils http;
	public static BitmapUtils bitmapUtils;
	public static ImageLoader imageLoader;
	/** 本地数据库（搜索历史） */
	public static DbUtils db;
	/** 分享 */
	public static UMSocialService umSocialService;
	/** 定位 */
	public static LocationClient mLocationClient;
	/** 文件下载（新版本 apk） */
	public static DownFileManager sDownFileManager;
	/** 打开的 Activity，退出时逐个 finish */
	public static List<Activity> sActivityList;
	/** 设备标识，随每个请求上报（devicecode） */
	public static String deviceIdString;
	/** 已安装版本的 versionName */
	public static String sAPKVersionName;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
		try {
			// Flag 0 asks for no extra package data, since only versionName is needed.
			sAPKVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sPreferences = new AppPreferences(this);
		http = new HttpUtils();
		bitmapUtils = new BitmapUtils(this);
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton and must get a configuration before any image is
		// displayed through it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		db = DbUtils.create(this);
		umSocialService = UMServiceFactory.getUMSocialService(ExtraKeyConstant.DESCRIPTOR);
		mLocationClient = new LocationClient(this);
		sDownFileManager = new DownFileManager();
		sActivityList = new ArrayList<Activity>();
		deviceIdString = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * StartActivity 的后台启动任务调用。全局对象已在 onCreate 中准备好，这里没有别的要做。
	 */
	public void init() {
	}
}
