/*
 * Static helpers shared across the app: an APK update flow, dialogs, ad banners, input checks and
 * parsing, and small view and reflection utilities. In the update flow, a dialog calls
 * downloadApk, whose Handler turns start, progress, done and error messages from
 * App.sDownFileManager into a progress dialog, a notification and finally the system installer.
 * That flow keeps its dialog, notification and file path in static fields, and initNotifaction,
 * run on the start message, must come before any progress, error or cancel call. Banner methods
 * fetch ad data through ServiceHelper and route clicks to handleAdViewClick, which opens screens
 * through SingleFragmentActivity.
 */
package com.selbevik.ihg.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.autoscrollview.adapter.ImagePagerAdapter;
import com.autoscrollview.widget.AutoScrollViewPager;
import com.autoscrollview.widget.indicator.CirclePageIndicator;
import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.ViewPagerAdapter;
import com.selbevik.ihg.broadcast.DownLoadApkReceiver;
import com.selbevik.ihg.entity.AdObject;
import com.selbevik.ihg.entity.AdObjectResponse;
import com.selbevik.ihg.entity.AppVersion;
import com.selbevik.ihg.entity.AppVersionObject;
import com.selbevik.ihg.entity.Shop;
import com.selbevik.ihg.entity.ShopItemListObject;
import com.selbevik.ihg.entity.YunItemListObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.ui.activity.MainTabActivity;
import com.selbevik.ihg.ui.activity.SingleFragmentActivity;
import com.selbevik.ihg.ui.fragment.AdWebViewFragment;
import com.selbevik.ihg.ui.fragment.MyImagerDetailFragment;
import com.selbevik.ihg.ui.fragment.ShopDetailFragment;
import com.selbevik.ihg.ui.fragment.ShopItemDetailFragment;
import com.selbevik.ihg.ui.fragment.YunGuoItemDetailFragment;
import com.selbevik.ihg.ui.view.MyProgressDialog;
import com.selbevik.ihg.ui.view.TwoButtonDialog;
import com.selbevik.ihg.utils.FileUtils;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.StringUtil;
import com.selbevik.ihg.utils.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommUtil {
	/**
	 * Shared by every confirm and select dialog below; each new dialog replaces the reference, so
	 * a button handler dismisses whichever dialog was stored last at click time.
	 */
	private static TwoButtonDialog sConfirmDialog;
	
	/**
	 * Holds the current update dialog so its own click handlers can dismiss it.
	 */
	private static TwoButtonDialog sUpdateApkDialog;
	/**
	 * Only created when a download runs with showProgressDialog true; installApk and
	 * progressDialogShowError dismiss it only in that case.
	 */
	private static MyProgressDialog sDownApkProgressDialog;
	/**
	 * Manager and notification are set only by initNotifaction; the progress, error, install and
	 * cancel paths all read them afterwards.
	 */
	private static NotificationManager sUpdateNotificationManager;
	private static Notification sUpdateNotification;
	/**
	 * Stays -1 until initNotifaction stores an id; showNotifactionProgress overwrites it whenever
	 * a progress message carries a non-zero arg2.
	 */
	public static int sNotificationId = -1;
	/**
	 * Set by downloadApk from the same folder and file name passed to downFile, so the installer
	 * opens the file that was just downloaded.
	 */
	private static String sApkFilePath;
	/**
	 * Set true when the user confirms an update and reset to false on the done or error message.
	 */
	public static boolean isDownApk = false;
	
	/**
	 * The server root is prefixed to the relative download URL from updateInfo. Confirming starts
	 * a background download (showProgressDialog false), so the user sees a toast and a
	 * notification instead of a progress dialog.
	 */
	public static void showUpdateApkDialog(final AppVersion updateInfo, final Context context){
		final String downLoadUrl = ServiceHelper.SERVER_ROOT + updateInfo.getDownloadUrl();
		sUpdateApkDialog = new TwoButtonDialog(context, updateInfo, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sUpdateApkDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDownApk = true;
				sUpdateApkDialog.dismiss();
				// An IOException from downloadApk is only printed; the dialog is already dismissed
				// and isDownApk stays true.
				try {
					downloadApk(context, downLoadUrl, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		sUpdateApkDialog.show();
	}
	
	/**
	 * Same flow as showUpdateApkDialog, but the download address is used as given, with no server
	 * root prefix.
	 */
	public static void showUpdateApkVersionDialog(final AppVersionObject updateInfo, final Context context){
		final String downLoadUrl = updateInfo.getDownloadAddress();
		sUpdateApkDialog = new TwoButtonDialog(context, updateInfo, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sUpdateApkDialog.dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDownApk = true;
				sUpdateApkDialog.dismiss();
				try {
					downloadApk(context, downLoadUrl, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		sUpdateApkDialog.show();
	}
	/**
	 * 下载新版本
	 */
	public static void downloadApk(final Context context, final String downLoadUrl, final boolean showProgressDialog) throws IOException {
		sApkFilePath = FileUtils.getAbsPath("eduboss", "update.apk");
		// The no-argument Handler binds to the calling thread's Looper, so downloadApk must be
		// called on a thread that has one, such as the main thread.
		Handler dowloadApkHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case DownFileManager.MSG_PROGRESS:
					showDownloadApkProgress(context, msg, showProgressDialog);
					break;
				case DownFileManager.MSG_DONE:
					isDownApk = false;
					installApk(context, showProgressDialog);
					break;
				case DownFileManager.MSG_ERROR:
					isDownApk = false;
					handleDownloadApkError(context, downLoadUrl, showProgressDialog);
					break;
				// The start message comes first and sets up the dialog or toast and the
				// notification that the later progress, done and error cases rely on.
				case DownFileManager.MSG_START:// 后台开始下载
					initDownLoadApk(context, showProgressDialog);
					break;
				default:
					break;
				}
			}
		};
		// A null URL starts no download, so no message is ever delivered to the handler.
		if(downLoadUrl!=null){
			App.sDownFileManager.downFile(context, ServiceHelper.toServer(downLoadUrl), "eduboss", "update.apk", dowloadApkHandler, true, false);
		}
	}
	
	private static void showDownApkProgress(Context context) {
		sDownApkProgressDialog = new MyProgressDialog(context);
		sDownApkProgressDialog.setProgressStatus(context.getString(R.string.downloading_status));
		sDownApkProgressDialog.show();
	}

	/**
	 * With showProgressDialog false the user only gets a toast; in both cases the notification is
	 * built with id 3.
	 */
	private static void initDownLoadApk(Context context, boolean showProgressDialog) {
		if (showProgressDialog) {
			showDownApkProgress(context); 
		}else{
			ToastUtils.toast(context, context.getResources().getString(R.string.background_donwn_apk_tips));
		}
		
		initNotifaction(context,3);
	}
	
	/**
	 * Builds a legacy Notification with a custom RemoteViews layout whose progress bar has a
	 * maximum of 100 and starts at 0; nothing is shown until notify is called.
	 */
	public static void initNotifaction(Context context,int apkId) {
		sNotificationId = apkId;
		sUpdateNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		sUpdateNotification = new Notification();
		sUpdateNotification.icon = R.drawable.ic_launcher;
		
		sUpdateNotification.contentView = new RemoteViews(context.getPackageName(), R.layout.down_apk_notification_view); 
		sUpdateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, 0, false); 
	}
	 
	/**
	 * 显示下载进度
	 */
	private static void showDownloadApkProgress(Context context, Message msg, boolean showProgressDialog) {
		showNotifactionProgress(context, msg);
	}

	/**
	 * msg.arg1 is the percent done, msg.obj an optional name prefix, and a non-zero msg.arg2
	 * replaces the stored notification id. For example, arg1 42 with no obj gives the downloading
	 * text followed by "42%".
	 */
	public static void showNotifactionProgress(Context context, Message msg) {
		sUpdateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, msg.arg1, false);
		String info = context.getString(R.string.latest_apk_downloading);
		String appName = msg.obj!=null?msg.obj.toString():"";
		sUpdateNotification.contentView.setTextViewText(R.id.down_apk_status,
				appName+info+msg.arg1+"%");
		if (msg.arg2!=0) {
			sNotificationId = msg.arg2;
			sUpdateNotificationManager.notify(msg.arg2, sUpdateNotification);
		}else{
			sUpdateNotificationManager.notify(sNotificationId, sUpdateNotification);
		}
	}
	
	/**
	 * Needs initNotifaction to have run first, since the manager field is only set there.
	 */
	public static void cancelNotifactionProgress(int notificationId) {
		sUpdateNotificationManager.cancel(notificationId);
	}

	/**
	 * 安装新版本
	 */
	private static void installApk(Context context, boolean showProgressDialog) {
		if (showProgressDialog) {
			sDownApkProgressDialog.dismiss();
		}
		startInstallApkActivity(context);
		sUpdateNotificationManager.cancel(sNotificationId);
	}
	
	/**
	 * 跳到安装页面
	 */
	private static void startInstallApkActivity(Context context){
		startInstallApkActivity(context, new File(sApkFilePath));
	}
	
	/**
	 * 跳到安装页面
	 */
	public static void startInstallApkActivity(Context context, File file){
		Uri uri = Uri.fromFile(file);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(installIntent);
	}
	
	/**
	 * 下载失败处理
	 */
	private static void handleDownloadApkError(Context context, String downloadUrl, boolean showProgressDialog) {
		notifactionShowError(context, downloadUrl);
		if (showProgressDialog) {
			progressDialogShowError(context, downloadUrl);
		}
	}
	
	
    /**
     * 添加到Activity容器中
     */
    public static void addActivity(Activity activity) {
		// exit later finishes every activity collected here.
		App.sActivityList.add(activity);
	}

	// 全角转换为半角
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The continue skips the range check, which 32 would not match anyway.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	// 遍历所有Activity并finish
	public static void exit(Context context) {
		try {
			for (int i = 0; i < App.sActivityList.size(); i++) {
				if (null != App.sActivityList.get(i)) {
					App.sActivityList.get(i).finish();
				}
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * TelephonyManager.getDeviceId needs the phone-state permission at runtime.
	 */
	public static String getPhoneIMEI(Context mContext) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
   }

	/**
	 * 下载失败
	 */
	private static void notifactionShowError(Context context, String downloadUrl) {
		// Auto-cancel plus a broadcast PendingIntent means a tap on the failed notification sends
		// the URL to DownLoadApkReceiver under the "download_apk_url" extra and then removes the
		// notification.
		sUpdateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
    	Intent reDownloadApkIntent = new Intent(context, DownLoadApkReceiver.class);  
    	reDownloadApkIntent.putExtra("download_apk_url", downloadUrl);  
		PendingIntent reDownloadApkPendingIntent = PendingIntent.getBroadcast(context, 0, reDownloadApkIntent, 0);  
		sUpdateNotification.contentIntent = reDownloadApkPendingIntent;
		
		sUpdateNotification.contentView.setTextViewText(R.id.down_apk_status, context.getString(R.string.apk_download_fail));
		sUpdateNotificationManager.notify(sNotificationId, sUpdateNotification);
	}

	private static void progressDialogShowError(final Context context, final String downloadUrl) {
		sDownApkProgressDialog.dismiss();
	}
	
	/**
	 * Accepts exactly 11 digits: 13 followed by any digit, 15 followed by any digit except 4, or
	 * 18 followed by any digit, then eight more digits.
	 */
	public static boolean isMobilePhone(String number){
		return number.matches("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
	}
	
	/**
	 * Needs a local part of letters and digits, where each run may be followed by one '-', '|' or
	 * '.', ending in a letter or digit. After the '@' come one or more domain labels, each ending
	 * in a dot, then a letter-only suffix of at least two letters.
	 */
	public static boolean isEmail(String address){
		return address.matches("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
	}
	
	/**
	 * Left and right texts are fixed; each button closes the dialog first and then calls its
	 * listener, and a null listener is skipped.
	 */
	public static void showConfirmAlert(Context context, String message, final View.OnClickListener leftOnClickListener,  final View.OnClickListener rightOnClickListener) {
		sConfirmDialog = new TwoButtonDialog(context, message, "确定","取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sConfirmDialog.dismiss();
				if (leftOnClickListener != null) {
					leftOnClickListener.onClick(v);
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sConfirmDialog.dismiss();
				if (rightOnClickListener != null) {
					rightOnClickListener.onClick(v);
				}
			}
		});
		sConfirmDialog.show();
	}
	
	/**
	 * Both listeners must be non-null, since each is called without a check after the dialog
	 * closes.
	 */
	public static void showTwoSelectAlert(Context context, String message,String leftBtnTxt,String rightBtnTxt, final View.OnClickListener leftOnClickListener,  final View.OnClickListener rightOnClickListener) {
		sConfirmDialog = new TwoButtonDialog(context, message,leftBtnTxt,rightBtnTxt, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sConfirmDialog.dismiss();
				leftOnClickListener.onClick(v);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sConfirmDialog.dismiss();
				rightOnClickListener.onClick(v);
			}
		});
		sConfirmDialog.show();
	}
	
	/**
	 * Takes a layout or resource id instead of a message, plus a third, cancel listener; all three
	 * listeners must be non-null.
	 */
	public static void showThreeCustomSelectAlert(Context context,int resId, String leftBtnTxt,String rightBtnTxt, final View.OnClickListener cancelOnClickListener, final View.OnClickListener leftOnClickListener,  final View.OnClickListener rightOnClickListener) {
		sConfirmDialog = new TwoButtonDialog(context, resId,leftBtnTxt,rightBtnTxt, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sConfirmDialog.dismiss();
				cancelOnClickListener.onClick(v);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sConfirmDialog.dismiss();
				leftOnClickListener.onClick(v);
			}
		},new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sConfirmDialog.dismiss();
				rightOnClickListener.onClick(v);
			}
		});
		sConfirmDialog.show();
	}
	
	/**
	 * Same as showTwoCustomSelectAlert's three-listener sibling, but without the cancel listener;
	 * both listeners must be non-null.
	 */
	public static void showTwoCustomSelectAlert(Context context,int resId, String leftBtnTxt,String rightBtnTxt, final View.OnClickListener leftOnClickListener,  final View.OnClickListener rightOnClickListener) {
		sConfirmDialog = new TwoButtonDialog(context, resId,leftBtnTxt,rightBtnTxt, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sConfirmDialog.dismiss();
				leftOnClickListener.onClick(v);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sConfirmDialog.dismiss();
				rightOnClickListener.onClick(v);
			}
		});
		sConfirmDialog.show();
	}
	

	/**
	 * An AlertDialog installs its own layout when first shown, so the custom layout is set on its
	 * window only after show(). The title row and divider are hidden for a null or empty title.
	 * The button closes the dialog and reports which = 0 to the optional listener.
	 */
	public static void showAlert(Context context, CharSequence title, CharSequence message, final DialogInterface.OnClickListener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog alert = builder.create();
		alert.show();
		Window window = alert.getWindow();
		window.setContentView(R.layout.return_alert_button_dialog);
		final Button btnreturn = (Button) window.findViewById(R.id.cancle);
		btnreturn.setText(R.string.confirm);
		final TextView tv_title = (TextView) window.findViewById(R.id.dialog_title);
		final View tv_title_view = window.findViewById(R.id.dialog_titl_view);
		if(title==null||TextUtils.isEmpty(title)){
			tv_title.setVisibility(View.GONE);
			tv_title_view.setVisibility(View.GONE);
		}else{
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
			tv_title_view.setVisibility(View.VISIBLE);
		}
		final TextView tv_msg = (TextView) window.findViewById(R.id.dialog_message);
		tv_msg.setText(message);
		btnreturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				if(listener!=null){
					listener.onClick(alert, 0);
				}
			}
		});
	}
	
	/**
     * 描述：ScrollView中嵌套ListView，解决ListView只能显示一行的问题,根据ListView的item的内容重新计算ListView的总高度
     * @param listView
     */
    public static void expandListView(BaseAdapter adapter,ListView listView) {
        // Every row is built and measured with unspecified size, then one divider between each
        // pair of rows and the vertical padding are added. For example, 3 rows of 100 px with a 2
        // px divider and no padding give 304 px.
        int totalHeight = 0;
        int len = adapter.getCount();
        for (int i = 0; i < len; i++) {  
        	View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);     
            totalHeight += listItem.getMeasuredHeight();  
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1))
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
    
    /**
            * 获取移动数据
            * 
            * @param context
            * @param getMobileDataEnabled
            * @return
            */
     public static boolean getMobileDataStatus(Context context,
                      String getMobileDataEnabled) {
               // Calls the public method named by getMobileDataEnabled, with no arguments, on the
               // ConnectivityManager via reflection. Any failure, such as a missing method, is
               // printed and false is returned.
               ConnectivityManager  cm = (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
               Class cmClass = cm.getClass();
               Class[] argClasses = null;
               Object[] argObject = null;
               Boolean isOpen = false;
               try {
                        Method method = cmClass.getMethod(getMobileDataEnabled, argClasses);

                        isOpen = (Boolean) method.invoke(cm, argObject);
               } catch (Exception e) {
                        e.printStackTrace();
               }

               return isOpen;
      }

  /**
            * 设置移动数据
            */
      public static void setMobileDataStatus(Context context, boolean enabled) {
    	  // Reads the manager's private field mService and calls its setMobileDataEnabled(boolean)
    	  // via reflection. Every reflection failure is printed and ignored, so the caller gets no
    	  // signal of success.
    	  ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);   
          Field iConMgrField;
		try {
			iConMgrField = Class.forName(conMgr.getClass().getName()).getDeclaredField("mService");
	        iConMgrField.setAccessible(true);
	        Object iConMgr = iConMgrField.get(conMgr);
	        Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
	        Method  setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
	        setMobileDataEnabledMethod.setAccessible(true);
	        setMobileDataEnabledMethod.invoke(iConMgr, enabled);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}   
    	  
    	  
      }
      
      
      
      /**
       * Returns the checked button's child index, which also counts any non-button children before
       * it, or -1 when nothing is checked.
       */
      public static int getCheckedPositionInRadioGroup(RadioGroup radiogroup) {
  		int id = radiogroup.getCheckedRadioButtonId();
  		if (id != -1) {
  			// If the radiobutton inside radiogroup was checked before
  			return (radiogroup.indexOfChild(radiogroup.findViewById(id)));
  		} else
  			return -1;
  	}
    
      /**
       * Keeps only digits, '-' and '.', in their original order, so "abc-12.5x" becomes "-12.5".
       * Null or empty input returns null rather than an empty string.
       */
      public static String wipeOffUnDigitChar(String str) {
  		if (TextUtils.isEmpty(str)) {
  			return null;
  		}
  		StringBuffer sb = new StringBuffer(str.length());
  		for (int i = 0; i < str.length(); i++) {
  			char c = str.charAt(i);
  			if ((c >= '0' && c <= '9') || (c == '-') || (c == '.'))
  				sb.append(c);
  		}
  		return sb.toString();
  	}
      
      /**
       * Returns 0 when no digits, '-' or '.' remain. Leftovers that are not a valid number, such
       * as "1.2.3", make Float.parseFloat throw NumberFormatException.
       */
      public static float parse2Float(String str) {
  		float result = 0;
  		String temp = wipeOffUnDigitChar(str);
  		if (!TextUtils.isEmpty(temp)) {
  			temp = wipeOffUnDigitChar(temp);
  		}
  		if (!TextUtils.isEmpty(temp)) {
  			result = Float.parseFloat(temp);
  		}
  		return result;
  	}
      

  	/**
  	 * Same rules as parse2Float but parses to double.
  	 */
  	public static double parse2Double(String str) {
  		double result = 0;
  		String temp = wipeOffUnDigitChar(str);
  		if (!TextUtils.isEmpty(temp)) {
  			temp = wipeOffUnDigitChar(temp);
  		}
  		if (!TextUtils.isEmpty(temp)) {
  			result = Double.parseDouble(temp);
  		}
  		return result;
  	}

  	/**
  	 * Null or malformed input, including surrounding spaces or a decimal point, returns defaultInt
  	 * after printing the exception.
  	 */
  	public static int parse2Integer(String str, int defaultInt) {
  		try {
  			return Integer.parseInt(str);
  		} catch (NumberFormatException e) {
  			e.printStackTrace();
  		}
  		return defaultInt;
  	}
  	
  	
  	/**
  	 * Uses a four-digit year and two-digit month with no separator.
  	 */
  	public static String getMonthPast(int pastNum){
  		return getMonthPast("%04d%02d", pastNum);
  	}
  	
  	/**
  	 * Calendar.MONTH is 0-based, so the result adds 1. With MONTH 2 and pastNum 4, month becomes
  	 * -2, the year drops by one and month becomes 10, printed as 11. The format receives the year
  	 * first and the month second.
  	 */
  	public static String getMonthPast(String format, int pastNum){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		month = month - pastNum;
		if (month < 0) {
			year--;
			month = month + 12;
		}
		return String.format(format, year, month + 1);
	}
  	
  	/**
	 * 判断字符串中是否包含中文
	 * @param str 待校验字符串
	 * @return 是否为中文
	 * @warn 不能校验是否为中文标点符号
	 */
	public static boolean isContainChinese(String str) {
		// find() returns true if any single character falls in the CJK range 4E00–9FA5, anywhere
		// in the string.
		Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
		Matcher m = p.matcher(str);
		return m.find();
	}
	
	/**
	 * 判断字符串是否为数字
	 * @param str 待校验字符串
	 * @return 是否为数字
	 */
	public static  boolean isNumber(String str){
		// The pattern allows zero digits, so an empty string also counts as a number; null throws.
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher m = p.matcher(str);
		return m.find();
	}
	
	/**
	 * Strips a leading "+86" and then every '-', so "+86123-45" becomes "12345"; spaces and other
	 * characters stay.
	 */
	public final static String removeNoNecessaryWordsFromPhoneNumber(String number) {
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        if (number.indexOf('-') != -1) {
            StringBuilder sb = new StringBuilder();
            char[] chars = number.toCharArray();
            for (char c : chars) {
                if (c!='-') {
                    sb.append(c);
                }
            }
            number = sb.toString();
        }
        return number;
    }
	
	/**
	 * Passes the fragment class as a Serializable extra under "fragment", together with a
	 * "finish_activity" flag set to true.
	 */
	public static void openSingleFragmentActivity(final Context context, Class fragementClss){
		Intent intent = new Intent(context, SingleFragmentActivity.class);
		intent.putExtra("fragment", fragementClss);
		intent.putExtra("finish_activity", true);
		context.startActivity(intent);
	}
	
	/**
	 * Sends the ad type to the banner endpoint; on success it replaces the pager's views with one
	 * stretched ImageView per ad, with images loaded through App.bitmapUtils. Start, cancel and
	 * failure are ignored, so the pager keeps its old content on error.
	 */
	public static void initAdListData(final Context context, String adType, final ViewPager displayLayoutView){
		final List<AdObject> adObjects = new ArrayList<AdObject>();
		final List<View> adItemViews = new ArrayList<View>();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("type", adType);
		ServiceHelper.send(context, "http://203.0.113.10/rest/getAdsBanners.html", paramMap, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onCancelled() {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AdObjectResponse response = JsonUtils.parseJsonStrToObject(responseInfo.result, AdObjectResponse.class);
				adObjects.clear();
				adObjects.addAll(response.getBody());
				if(displayLayoutView!=null){
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// The old pages are cleared before the new adapter is set, so repeated calls
					// do not stack pages.
					displayLayoutView.removeAllViews();
					adItemViews.clear();
					for(final AdObject ad: adObjects){
						ImageView iv = new ImageView(context);
						iv.setLayoutParams(mParams);
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
				        App.bitmapUtils.display(iv, ad.getUrl());
				        
				        iv.setOnClickListener(new View.OnClickListener() {
				               public void onClick(View view) {
				                  handleAdViewClick(context, ad);
				               }
				             });
				        
				        adItemViews.add(iv);
					}
					ViewPagerAdapter vpAdapter=new ViewPagerAdapter(adItemViews);
					displayLayoutView.setAdapter(vpAdapter);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	/**
	 * Inflates the banner layout right away but adds it to displayLayoutView only after a
	 * successful response, so nothing appears on failure. Each success adds another banner view.
	 */
	public static void initAdListData(final Context context, String adType, final RelativeLayout displayLayoutView){
		LayoutInflater inflater = LayoutInflater.from(context);
		final View bannerView = inflater.inflate(R.layout.banner_view, null);
		final AutoScrollViewPager viewPager =(AutoScrollViewPager)bannerView.findViewById(R.id.view_pager);
		final CirclePageIndicator indicator =(CirclePageIndicator)bannerView.findViewById(R.id.indicator);
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("type", adType);
		ServiceHelper.send(context, "http://203.0.113.10/rest/getAdsBanners.html", paramMap, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onCancelled() {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AdObjectResponse response = JsonUtils.parseJsonStrToObject(responseInfo.result, AdObjectResponse.class);
				List<AdObject> adObjects = response.getBody();
				if(displayLayoutView!=null){
					List<String> imgUrls = new ArrayList<String>();
					List<View.OnClickListener> onClickListeners = new ArrayList<View.OnClickListener> ();
					// URLs and listeners are appended in the same loop, so page i opens ad i.
					for(final AdObject ad: adObjects){
		            	imgUrls.add(ad.getUrl());
		            	onClickListeners.add( new View.OnClickListener() { 
			               public void onClick(View view) {
			                  handleAdViewClick(context, ad);
			               }   
			             }); 
					}
					viewPager.setAdapter(new ImagePagerAdapter(context, imgUrls,onClickListeners));
					indicator.setViewPager(viewPager);
					// Pages auto-advance every 5000 ms and wrap from the last page back to the
					// first.
					viewPager.setInterval(5000);
					viewPager.setSlideBorderMode(0);
					viewPager.setCycle(true);
					viewPager.startAutoScroll();
					
					displayLayoutView.addView(bannerView);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	/**
	 * Builds the same auto-scrolling banner from given URLs without a network call. Each image
	 * opens the full-screen viewer with the whole list and its own URL, and the onClickListeners
	 * argument is not used.
	 */
	public static void initScrollViewPages(final Context context, final RelativeLayout displayLayoutView, List<String> imgUrls, List<View.OnClickListener> onClickListeners){
		LayoutInflater inflater = LayoutInflater.from(context);
		View bannerView = inflater.inflate(R.layout.banner_view, null);
		final AutoScrollViewPager viewPager =(AutoScrollViewPager)bannerView.findViewById(R.id.view_pager);
		CirclePageIndicator indicator =(CirclePageIndicator)bannerView.findViewById(R.id.indicator);
		
		List<View.OnClickListener> imageClickListeners = new ArrayList<View.OnClickListener>();
		for(final String url: imgUrls){
			final List<String> urls = imgUrls;
			imageClickListeners.add(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handlerOpenImgView(context, url, urls);
				}
			});
		}
		
		viewPager.setAdapter(new ImagePagerAdapter(context, imgUrls,imageClickListeners,ImageView.ScaleType.FIT_CENTER));
		indicator.setViewPager(viewPager);
		viewPager.setInterval(5000);
		viewPager.setSlideBorderMode(0);
		viewPager.setCycle(true);
		viewPager.startAutoScroll();
		
		displayLayoutView.addView(bannerView);
	}
	
	/**
	 * The top padding of 8 is in pixels, not density-independent units.
	 */
	public static TextView createSingleLineTextView(Context context, String text) {
		TextView textView = new TextView(context);
		textView.setPadding(0, 8, 0, 0);
		textView.setText(text);
		return textView;
	}
	
	/**
	 * Maps codes 1 to 5 to order status labels; other numbers, and null or non-numeric input whose
	 * parse exception is swallowed, return the unknown-status label.
	 */
	public static String getStatusNameFromCode(String statusCode) {
		String statusStr = "未知状态";
		try{
			switch (Integer.valueOf(statusCode)) {
			case 1:
				statusStr = "待支付";
				break;
			case 2:
				statusStr = "已支付";
				break;
			case 3:
				statusStr = "已发货";
				break;
			case 4:
				statusStr = "已完成";
				break;
			case 5:
				statusStr = "已取消";
				break;
			default:
				break;
			}
		}catch(Exception e){}
		return statusStr;
	}
	
	/**
	 * Falls back to a fixed longitude when none is stored in preferences; getLatitude does the
	 * same for latitude.
	 */
	public static String getLongitude(){
		return StringUtil.isEmpty(App.sPreferences.getLongitude())?"113.275995":App.sPreferences.getLongitude();
	}
	public static String getLatitude(){
		return StringUtil.isEmpty(App.sPreferences.getLatitude())?"23.117055":App.sPreferences.getLatitude();
	}
	
	/**
	 * Jump types are compared case-insensitively: "0" opens the ad in a web fragment, "1" switches
	 * a main tab (indices 0 to 4) or opens a detail screen, and "2" or any other value does
	 * nothing. Detail targets get a stub object holding only the id from jumpData1, handed over
	 * through a static setter before the activity starts. The tab cases need
	 * MainTabActivity.getInstance() to return a live instance.
	 */
	public static void handleAdViewClick(Context context, AdObject ad){
		if("2".equalsIgnoreCase(ad.getJumpType())){
			//网站
		}else if("1".equalsIgnoreCase(ad.getJumpType())){
			//内部链接
			if("Main_xf".equalsIgnoreCase(ad.getJumpPageTag())){
				MainTabActivity.getInstance().setCurrentTab(0);
			}else if("Main_sc".equalsIgnoreCase(ad.getJumpPageTag())){
				MainTabActivity.getInstance().setCurrentTab(1);
			}else if("Main_0g".equalsIgnoreCase(ad.getJumpPageTag())){
				MainTabActivity.getInstance().setCurrentTab(2);
			}else if("Main_md".equalsIgnoreCase(ad.getJumpPageTag())){
				MainTabActivity.getInstance().setCurrentTab(3);
			}else if("Main_wd".equalsIgnoreCase(ad.getJumpPageTag())){
				MainTabActivity.getInstance().setCurrentTab(4);
			}else if("Detail_sh".equalsIgnoreCase(ad.getJumpPageTag())){
				//消费 - 商家详情
				Shop shop  = new Shop();
				shop.setId(ad.getJumpData1());
				ShopDetailFragment.setShop(shop);
				CommUtil.openSingleFragmentActivity(context, ShopDetailFragment.class);
			}else if("Detail_sh_sp".equalsIgnoreCase(ad.getJumpPageTag())){
				//商城 - 商品详情（card）
				ShopItemListObject shopItemListObject = new ShopItemListObject();
				shopItemListObject.setItemId(ad.getJumpData1());
				ShopItemDetailFragment.setShopItemListObject(shopItemListObject);
				
				CommUtil.openSingleFragmentActivity(context, ShopItemDetailFragment.class);
			}else if("Detail_sc_sp".equalsIgnoreCase(ad.getJumpPageTag())){
				//商城 - 商品详情(non-card)
				
			}else if("Detail_0g_sp".equalsIgnoreCase(ad.getJumpPageTag())){
				//优购 - 商品详情
				YunItemListObject yunItemListObject = new YunItemListObject();
				yunItemListObject.setItemId(ad.getJumpData1());
				YunGuoItemDetailFragment.setYunItemListObject(yunItemListObject);
				
				CommUtil.openSingleFragmentActivity(context, YunGuoItemDetailFragment.class);
			}
		}else if("0".equalsIgnoreCase(ad.getJumpType())){
			//跳转网页
			AdWebViewFragment.setAdObject(ad);
			CommUtil.openSingleFragmentActivity(context, AdWebViewFragment.class);
		}
	}
	
	public static void handlerOpenImgView(final Context context, final String url, final List<String> urls) {
		// The list and the clicked URL are set statically before the activity opens, so the
		// fragment receives both at once.
		MyImagerDetailFragment.setUrls(urls);
		MyImagerDetailFragment.setUrl(url);
		CommUtil.openSingleFragmentActivity(context, MyImagerDetailFragment.class);
	}
	
	
	/**
	 * Values above 1000 are shown in km with one decimal, rounded down; anything else in whole
	 * metres, rounded down. For example, "1500" gives "1.5km", "1000" gives "1000m" and "999.7"
	 * gives "999m". Non-numeric input makes BigDecimal throw.
	 */
	public static String formatDistance(String distance){
		String returnStr = distance+"m";
		if(new BigDecimal(distance).compareTo(new BigDecimal("1000"))>0){
			returnStr = new BigDecimal(distance).divide(new BigDecimal("1000"),1, RoundingMode.DOWN).setScale(1, BigDecimal.ROUND_DOWN).toString()+"km";
		}else{
			returnStr =  new BigDecimal(distance).setScale(0, BigDecimal.ROUND_DOWN).toString()+"m";
		}
		return returnStr;
	}
	
	// 金币 = 现金 * 商家折扣率 * 10 * 0.5 / 100，取整
	public static int calculatCoinFromCash(String cash, String shopRate){
		int goldCoin = 0;
		if(StringUtil.isNotEmpty(cash)&&StringUtil.isNotEmpty(shopRate)){
			// Dividing by 100 always terminates, and intValue drops the fraction. For example,
			// cash "33" with rate "9.5": 33 × 9.5 × 10 × 0.5 = 1567.5, divided by 100 gives
			// 15.675, returned as 15.
			goldCoin = new BigDecimal(cash).multiply(new BigDecimal(shopRate)).multiply(BigDecimal.TEN).multiply(new BigDecimal("0.5")).divide(new BigDecimal("100")).intValue();
			Log.d("CommUtil", "cash:"+cash+", shopRate:"+shopRate+", goldcoin:"+goldCoin);
		}
		return goldCoin;
	}
	
	/**
	 * Null views and empty data are skipped. Wide viewport plus overview mode makes pages fit the
	 * screen width.
	 */
	public static void loadWebviewData(WebView webview, String data) {
		if(webview!=null&&!StringUtil.isEmpty(data)){
			webview.getSettings().setDefaultTextEncodingName("UTF-8");
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);      
			webview.getSettings().setUseWideViewPort(true); //这个很关键
			webview.getSettings().setLoadWithOverviewMode(true);

			String mimeType = "text/html; charset=UTF-8";
			
			String html;
			// Fragments without "<html" (case-sensitive) are wrapped in a page with a device-width
			// viewport, words that break anywhere and images scaled to full width; complete
			// documents are loaded unchanged.
			if(!data.contains("<html")){
				html = ("<html><head><meta name=\"viewport\" content=\"width=device-width,user-scalable=no\" />"
				+"</head><body style=\"word-break:break-all\">"+data.replaceAll("<img", "<img width='100%'")+"</body></html>");
			}else{
				html = data;
			}
			String encoding = "utf-8";
			
			// The null base URL means relative links in the HTML have no base to resolve against.
			webview.loadDataWithBaseURL(null, html, mimeType, encoding, null);
		}
	}
	
	/**
	 * 获取当前系统所有已安装的market pkgname
	 *
	 * @param context
	 *
	 * @return arrayList
	 */
	public static ArrayList<String> queryInstalledMarketPkgs(Context context) {
		// A null context returns an empty list rather than throwing.
		ArrayList<String> pkgs = new ArrayList<String>();
		if (context == null)
			return pkgs;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		// Queries activities with ACTION_MAIN in the app-market category; a package with several
		// such activities appears once per activity, and empty package names are skipped.
		intent.addCategory("android.intent.category.APP_MARKET");
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
		if (infos == null || infos.size() == 0)
			return pkgs;
		int size = infos.size();
		for (int i = 0; i < size; i++) {
			String pkgName = "";
			try {
				ActivityInfo activityInfo = infos.get(i).activityInfo;
				pkgName = activityInfo.packageName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(pkgName)) {
				pkgs.add(pkgName);
			}
		}
		return pkgs;
	}
}
