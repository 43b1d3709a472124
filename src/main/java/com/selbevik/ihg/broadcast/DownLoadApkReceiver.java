/*
 * Receives a broadcast, reads a download URL from the intent extras, and passes it to
 * CommUtil.downloadApk with the flag false. An IOException from that call is only printed as a
 * stack trace.
 */
package com.selbevik.ihg.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.common.ExtraKeyConstant;

import java.io.IOException;

public class DownLoadApkReceiver extends BroadcastReceiver{
	public DownLoadApkReceiver() {
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// getStringExtra returns null when the extra is absent, and that null is passed on as is.
		String download_apk_url = intent.getStringExtra(ExtraKeyConstant.KEY_DOWNLOAD_APK_URL);
		try {
			CommUtil.downloadApk(context, download_apk_url, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
