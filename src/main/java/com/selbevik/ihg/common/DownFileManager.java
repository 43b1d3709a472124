/*
 * Downloads one URL to a file on a fresh background thread per call and reports to the caller's
 * Handler, so the thread that owns that Handler can update the UI. START always comes first. DONE
 * follows at once when the file exists and replace is false; otherwise progress messages come,
 * followed by DONE or ERROR. A failed download deletes the partial file.
 */
package com.selbevik.ihg.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selbevik.ihg.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载（App.sDownFileManager）。在后台线程下载，并向 Handler 报告：
 * what = 3 开始下载，0 进度（arg1 百分比，arg2 为 0 即沿用调用方的通知 id，obj 应用名），1 完成，2 失败。
 */
public class DownFileManager {

	static final int MSG_PROGRESS = 0;
	static final int MSG_DONE = 1;
	static final int MSG_ERROR = 2;
	static final int MSG_START = 3;

	/**
	 * 把 url 下载到 FileUtils.getAbsPath(dirName, fileName)。
	 *
	 * @param replace      已有同名文件时是否重新下载替换它；为 false 时直接报告完成
	 * @param openWhenDone 下载完成后是否打开（安装）文件；CommUtil 在收到“完成”后自己安装，所以传 false
	 */
	public void downFile(final Context context, final String url, final String dirName, final String fileName,
			final Handler handler, final boolean replace, final boolean openWhenDone) {
		final File file = new File(FileUtils.getAbsPath(dirName, fileName));
		// Resolved before the thread starts, then sent as obj with each progress message.
		final String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 先报告开始：调用方在这里准备通知栏，之后的进度/完成/失败都要用到它
				handler.sendEmptyMessage(MSG_START);
				// An existing file counts as complete without any check of its size or content.
				if (!replace && file.exists()) {
					finish(context, handler, file, openWhenDone);
					return;
				}
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(30 * 1000);
					// Any status other than 200 is thrown, so it takes the same error path as a
					// network failure.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					// getContentLength gives -1 when the server sends no length; total then stays
					// non-positive and no progress is reported.
					long total = conn.getContentLength();
					file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						int lastPercent = -1;
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							done += len;
							if (total > 0) {
								// Multiplying as a long before the cast avoids overflow: 5,000,000
								// of 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25.
								int percent = (int) (done * 100 / total);
								// Sends a message only when the whole percent changes, rather than
								// once per 8 KB chunk.
								if (percent != lastPercent) {
									lastPercent = percent;
									handler.sendMessage(Message.obtain(handler, MSG_PROGRESS, percent, 0, appName));
								}
							}
						}
					} finally {
						out.close();
						in.close();
					}
					finish(context, handler, file, openWhenDone);
				} catch (Exception e) {
					e.printStackTrace();
					// Deleting the partial file stops a later call with replace false from
					// treating it as complete.
					file.delete();
					handler.sendMessage(Message.obtain(handler, MSG_ERROR, e.toString()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void finish(Context context, Handler handler, File file, boolean openWhenDone) {
		handler.sendEmptyMessage(MSG_DONE);
		if (openWhenDone) {
			CommUtil.startInstallApkActivity(context, file);
		}
	}
}
