/*
 * Runs a version check on the calling thread: checkUpdate fetches version JSON from the configured
 * URL, compares its verCode with the installed one, and posts the result to the main thread as a
 * toast or an update dialog. Choosing to update downloads the APK on another thread and then
 * starts the package installer on it. Download failures are also reported as a toast through the
 * main-thread handler.
 */
package com.evreno.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evreno.manager.ArServerManager;
import com.evreno.util.http.AjaxCon;

import java.io.File;
import java.util.Map;

/**
 * @ClassName: UpdateManager
 * @Description:检查服务器上的最新版本，有新版本时下载并交给安装程序
 */
public class UpdateManager {
	private Context mContext;
	/** 自动检查时，已是最新版本不提示 */
	private boolean isAutoCheck;
	/**
	 * May be null; when it is set, it is dismissed once the result reaches the main thread.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Bound to the main looper, so toasts and dialogs are shown on the UI thread whichever thread
	 * calls checkUpdate.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, boolean isAutoCheck, ProgressDialog loadingDialog) {
		this.mContext = context;
		this.isAutoCheck = isAutoCheck;
		this.loadingDialog = loadingDialog;
	}

	/*
	 * 在调用线程上询问服务器，结果交给UI线程显示，最后结束调用线程的Looper
	 */
	public void checkUpdate() {
		Map<String, Object> version = null;
		try {
			String url = MyProperties.getValue("http.url") + MyProperties.getValue("http.sevirce.url.getVersion");
			version = JSonConvertUtil.getMap(AjaxCon.get(url, null, mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Map<String, Object> newVersion = version;
		// The installed version code is read on the calling thread, before anything is posted.
		final int verCode = new ArServerManager().getVerCode(mContext);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (newVersion == null) {
					showToast("无法连接服务器，请稍后再试");
				} else if (Integer.parseInt(String.valueOf(newVersion.get("verCode"))) > verCode) {
					showNoticeDialog(newVersion);
				} else if (!isAutoCheck) {
					showToast("当前已是最新版本");
				}
			}
		});
		Looper myLooper = Looper.myLooper();
		// Does nothing when the calling thread has no Looper.
		if (myLooper != null) {
			myLooper.quit();
		}
	}

	private void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	private void showNoticeDialog(final Map<String, Object> version) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("发现新版本");
		builder.setMessage("最新版本" + version.get("verName") + "，是否下载更新？");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadApk(String.valueOf(version.get("apkUrl")));
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.show();
	}

	/*
	 * 后台下载安装包，完成后打开安装程序
	 */
	private void downloadApk(final String apkUrl) {
		// The file is saved in the parent of the directory that AssetUtils reports, named after
		// the last segment of apkUrl; for example, download/app-2.apk is saved as app-2.apk.
		final String dirPath = new File(AssetUtils.getFilePath(mContext)).getParent();
		final String fileName = new File(apkUrl).getName();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// apkUrl is relative and is appended to the http.url base.
					AjaxCon.downFile(MyProperties.getValue("http.url") + apkUrl, fileName, "apk", dirPath, mContext);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(dirPath, fileName)), "application/vnd.android.package-archive");
					// NEW_TASK lets the installer start from a Context that is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showToast("下载失败");
						}
					});
				}
			}
		}).start();
	}
}
