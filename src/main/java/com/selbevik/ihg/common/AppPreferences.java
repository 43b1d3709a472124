/*
 * Stores account, balance, city, location and version settings in one private SharedPreferences
 * file, with a typed getter and setter per key constant. Every write goes through edit and commit,
 * which saves synchronously on the calling thread, so a value read right after its setter is
 * already stored. Defaults depend on the key: booleans fall back to false, account strings to an
 * empty string, balances to "0", city values to null, and the check version to the installed
 * version name held by App.
 */
package com.selbevik.ihg.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbevik.ihg.App;

/**
 * 应用设置（App.sPreferences），保存在 SharedPreferences 中，重启后仍在。
 */
public class AppPreferences {

	/**
	 * Renaming this file starts a fresh, empty store and drops the saved login and city values.
	 */
	private static final String PREFERENCES_NAME = "ihg_preferences";

	private static final String KEY_SHOW_GUID_PAGE = "show_guid_page";
	private static final String KEY_LOGIN_IN = "login_in";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_NAME = "name";
	private static final String KEY_PSW = "psw";
	private static final String KEY_COIN_BALANCE = "coin_balance";
	private static final String KEY_CASH_BALANCE = "cash_balance";
	private static final String KEY_CITY_NAME = "city_name";
	private static final String KEY_CITY_CODE = "city_code";
	private static final String KEY_LAST_CITY_NAME = "last_city_name";
	private static final String KEY_LAST_CITY_CODE = "last_city_code";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_LATITUDE = "latitude";
	/**
	 * Token, longitude, latitude and check version are only read here; nothing in this class
	 * writes them.
	 */
	private static final String KEY_CHECK_VERSION = "check_version";

	private final SharedPreferences mPreferences;

	public AppPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app.
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	private void putString(String key, String value) {
		// Each setter opens its own editor and commits, so setting several keys costs one disk
		// write per key.
		mPreferences.edit().putString(key, value).commit();
	}

	/**
	 * 引导页是否已显示过（GuideFragment 显示后置为 true）；为 false 时 StartActivity 打开引导页
	 */
	public boolean isShowGuidPage() {
		return mPreferences.getBoolean(KEY_SHOW_GUID_PAGE, false);
	}

	public void setShowGuidPage(boolean showGuidPage) {
		// Once true, the guide is skipped on later starts until something sets it back to false or
		// the app data is cleared.
		mPreferences.edit().putBoolean(KEY_SHOW_GUID_PAGE, showGuidPage).commit();
	}

	/**
	 * 是否已登录，默认 false
	 */
	public boolean isLoginIn() {
		return mPreferences.getBoolean(KEY_LOGIN_IN, false);
	}

	public void setLoginIn(boolean loginIn) {
		mPreferences.edit().putBoolean(KEY_LOGIN_IN, loginIn).commit();
	}

	/**
	 * 与 setLoginIn 是同一个登录状态（同一个键）
	 */
	public void setLoginState(boolean loginState) {
		setLoginIn(loginState);
	}

	/** 登录令牌，默认 "" */
	public String getToken() {
		return getString(KEY_TOKEN, "");
	}

	/** 用户 id，默认 ""（未登录） */
	public String getUserId() {
		return getString(KEY_USER_ID, "");
	}

	public void setUserId(String userId) {
		putString(KEY_USER_ID, userId);
	}

	/** 登录用的用户名（手机号），默认 "" */
	public String getUserName() {
		return getString(KEY_USER_NAME, "");
	}

	public void setUserName(String userName) {
		putString(KEY_USER_NAME, userName);
	}

	/** 显示的昵称，默认 "" */
	public String getName() {
		return getString(KEY_NAME, "");
	}

	public void setName(String name) {
		putString(KEY_NAME, name);
	}

	/** 密码（MD5），默认 "" */
	public String getPsw() {
		return getString(KEY_PSW, "");
	}

	public void setPsw(String psw) {
		putString(KEY_PSW, psw);
	}

	/** 金币余额，默认 "0" */
	public String getCoinBalance() {
		return getString(KEY_COIN_BALANCE, "0");
	}

	public void setCoinBalance(String coinBalance) {
		putString(KEY_COIN_BALANCE, coinBalance);
	}

	/** 现金余额，默认 "0" */
	public String getCashBalance() {
		return getString(KEY_CASH_BALANCE, "0");
	}

	public void setCashBalance(String cashBalance) {
		putString(KEY_CASH_BALANCE, cashBalance);
	}

	/** 当前城市名，未选择时为 null（HomeFragment 此时用默认城市） */
	public String getCityName() {
		// A null default lets callers tell a city that was never chosen apart from one saved as an
		// empty string.
		return getString(KEY_CITY_NAME, null);
	}

	public void setCityName(String cityName) {
		putString(KEY_CITY_NAME, cityName);
	}

	/** 当前城市编码，未选择时为 null */
	public String getCityCode() {
		return getString(KEY_CITY_CODE, null);
	}

	public void setCityCode(String cityCode) {
		putString(KEY_CITY_CODE, cityCode);
	}

	/** 上次的城市名，默认 null */
	public String getLastCityName() {
		return getString(KEY_LAST_CITY_NAME, null);
	}

	public void setLastCityName(String lastCityName) {
		putString(KEY_LAST_CITY_NAME, lastCityName);
	}

	/** 上次的城市编码，默认 null */
	public String getLastCityCode() {
		// The last-city values are stored under keys separate from the current city, so setting
		// the current city does not overwrite them.
		return getString(KEY_LAST_CITY_CODE, null);
	}

	public void setLastCityCode(String lastCityCode) {
		putString(KEY_LAST_CITY_CODE, lastCityCode);
	}

	/** 经度，默认 ""（CommUtil 此时用默认位置） */
	public String getLongitude() {
		return getString(KEY_LONGITUDE, "");
	}

	/** 纬度，默认 ""（CommUtil 此时用默认位置） */
	public String getLatitude() {
		return getString(KEY_LATITUDE, "");
	}

	/** 检查更新时上报的版本，默认为已安装版本的 versionName */
	public String getCheckVersion() {
		// App.sAPKVersionName is read on every call; if the package lookup in App.onCreate failed
		// it is null, and so is this result when no value was saved.
		return getString(KEY_CHECK_VERSION, App.sAPKVersionName);
	}
}
