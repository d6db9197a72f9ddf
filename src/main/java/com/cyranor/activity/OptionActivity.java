/*
 * Options menu for the app. It opens the lead and help screens, clears downloaded group data,
 * checks for a new version and exits the whole process. Clearing deletes the group directory and
 * every database row on the UI thread. The version check runs UpdateManager on a worker thread
 * that has its own Looper, behind a progress dialog. Exit goes through a confirmation dialog, then
 * a Handler message. The handler empties ActivityContainer, asks ActivityManager to stop this
 * package and finally kills the process.
 */
package com.cyranor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evreno.util.ActivityContainer;
import com.evreno.util.AssetUtils;
import com.evreno.util.SQLDBUtils;
import com.evreno.util.UpdateManager;
import com.cyranor.R;

public class OptionActivity extends Activity implements View.OnClickListener {
	private Button btnUS;
	private Button btnClear;
	private Button btnUpdate;
	private Button btnHelp;
	private Button btnExit;
	private boolean isFalg;
	private Button backButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_option);
		ActivityContainer.addActivity(this);

		btnUS = (Button) findViewById(R.id.btnUs);
		btnUS.setOnClickListener(this);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(this);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(this);
		btnHelp = (Button) findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(this);
		btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);
		isFalg = true;
		backButton = (Button) findViewById(R.id.backButton);
		// The back button simulates a back key press, then finishes this screen in any case.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
				OptionActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == btnUS) {
			doUSActivity();
		} else if (v == btnClear) {
			doClearActivity();
		} else if (v == btnUpdate) {
			doUpdateActivity();
		} else if (v == btnHelp) {
			doHelpActivity();
		} else if (v == btnExit) {
			doExitApplication();
		}
	}

	private void doUSActivity() {
		Intent intent = new Intent(getApplicationContext(), LeadActivity.class);
		startActivity(intent);
	}

	private void doHelpActivity() {
		Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
		startActivity(intent);
	}

	/**
	 * Both the group files and all database rows are removed, so every group must be downloaded
	 * again.
	 */
	@SuppressLint("ShowToast")
	private void doClearActivity() {
		AssetUtils.delGroupDIR(getApplicationContext());
		SQLDBUtils sql = new SQLDBUtils(getApplicationContext());
		sql.delAll();

		Toast.makeText(getApplicationContext(), "清理完成！", Toast.LENGTH_SHORT).show();
		isFalg = false;
	}

	private void doExitApplication() {
		exitSystemDialog(this);
	}

	private void doUpdateActivity() {
		checkNewVersion();
	}
	public void checkNewVersion() {
		// The dialog is handed to UpdateManager, which is responsible for dismissing it.
		final ProgressDialog loadingDialog = ProgressDialog.show(this, null, "正在为你检查新版本");
		new Thread() {
			@Override
			public void run() {
				// A Looper is prepared so that UpdateManager can use handlers or dialogs on this
				// worker thread.
				Looper.prepare();
				new UpdateManager(OptionActivity.this, false, loadingDialog).checkUpdate();
				// loop() blocks this thread until its looper is quit. The quit call after it runs
				// only once loop has returned.
				Looper.loop();
				Looper.myLooper().quit();
			};
		}.start();
	}
	
	
	public void exitSystemDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("确定要退出程序？");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				// Exiting is routed through exitSystemHandler instead of being done inside the
				// dialog callback.
				exitSystemHandler.sendEmptyMessage(0);
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	
	/**
	 * Created during activity construction on the main thread, so the no-argument Handler is bound
	 * to the main looper. Its messages carry no data, and any message triggers the exit.
	 */
	private Handler exitSystemHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The sequence is: finish the registered activities, stop the package through
			// ActivityManager, then kill this process. System.exit is the last resort if the
			// process is still running.
			ActivityContainer.invalidContainer();
			invalidateAllPackets(OptionActivity.this);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	};
	 @SuppressLint("NewApi")
    private void invalidateAllPackets(Context context) {
		 ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
         am.restartPackage(context.getPackageName());
         am.killBackgroundProcesses(context.getPackageName());
    }
}
