/*
 * Entry screen that prepares AR assets and routes to the other screens. On creation it registers
 * itself with ActivityContainer, starts an AsyncTask that extracts all assets to storage, and sets
 * the current group to the public group id. Button clicks open the rich AR view, the web view, the
 * options screen or the group id screen. The draw-code field fetches a group's markers on a
 * background thread, stores them and then opens RichActivity, replacing this screen. Toasts and
 * view changes from the worker thread are posted through runOnUiThread.
 */
package com.cyranor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.metaio.sdk.MetaioDebug;
import com.metaio.tools.io.AssetsManager;
import com.evreno.manager.ArServerManager;
import com.evreno.util.ActivityContainer;
import com.evreno.util.Constant;
import com.evreno.util.SQLDBUtils;
import com.evreno.util.SharedPreferencesDB;
import com.cyranor.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button optionButton;
	private Button btnOpenArRich;
	private Button btnShow;
	private Button btnOpenGroupid;
	private Button drawButton;
	private EditText drawCodeEditText;
	private ArServerManager arServerManager;// 接口服务类
	private SQLDBUtils sqlDBUtils;
	private RelativeLayout relativeLayoutMain1, relativeLayoutMain2;

	/**
	 * Extraction runs once per onCreate. Its result is only logged on failure and is not awaited
	 * before the AR screens can be opened.
	 */
	AssetsExtracter mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityContainer.addActivity(this);
		setContentView(R.layout.activity_main);
		initView();
	}

	private void initView() {
		btnOpenArRich = (Button) findViewById(R.id.btnOpenArRich);
		btnOpenArRich.setOnClickListener(this);
		btnShow = (Button) findViewById(R.id.btnShow);
		btnShow.setOnClickListener(this);
		optionButton = (Button) findViewById(R.id.optionButton);
		optionButton.setOnClickListener(this);
		btnOpenGroupid = (Button) findViewById(R.id.btnOpenGroupid);
		btnOpenGroupid.setOnClickListener(this);
		drawCodeEditText = (EditText) findViewById(R.id.drawCodeEditText);
		drawButton = (Button) findViewById(R.id.drawButton);
		drawButton.setOnClickListener(this);
		relativeLayoutMain1 = (RelativeLayout) findViewById(R.id.relativeLayoutMain1);
		relativeLayoutMain2 = (RelativeLayout) findViewById(R.id.relativeLayoutMain2);
		arServerManager = new ArServerManager();
		sqlDBUtils = new SQLDBUtils(getApplicationContext());

		mTask = new AssetsExtracter();
		mTask.execute(0);

		// 设置为系统组
		SharedPreferencesDB.setGroupId(Constant.PUBLICGROUPID,getApplicationContext());

	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the buttons stored in initView.
		if (v == btnOpenArRich) {
			openArRichActivity();
		} else if (v == btnShow) {
			doShowctivity();
		} else if (v == optionButton) {
			doOptionActivity();
		} else if (v == btnOpenGroupid) {
			doGroupIdActivity();
		} else if (v == drawButton) {
			doDrawActivity();
		}

	}

	/**
	 * Runs on the UI thread when a button is clicked and on the worker thread after a successful
	 * fetch. That is why the layout switch is posted to the UI thread.
	 */
	private void openArRichActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				relativeLayoutMain1.setVisibility(View.VISIBLE);
				relativeLayoutMain2.setVisibility(View.GONE);
			}
		});

		Intent intent = new Intent(getApplicationContext(),RichActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so going back from RichActivity does
		// not return here.
		finish();
	}

	private void doShowctivity() {
		// The web view is always opened with the fixed market id "0".
		String mid = "0";
		Intent intent = new Intent(getApplicationContext(),
				WebViewActivity.class);
		intent.putExtra("marketId", mid);
		startActivity(intent);

	}

	private void doOptionActivity() {
		Intent intent = new Intent(getApplicationContext(),
				OptionActivity.class);
		startActivity(intent);
	}

	private void doGroupIdActivity() {
		Intent intent = new Intent(getApplicationContext(),
				GroupIdActivity.class);
		startActivity(intent);
	}

	private void doDrawActivity() {
		String val = drawCodeEditText.getText().toString();

		if (val != null && !"".equals(val)) {
			doLoadTrackingDataHttp(val);
			// The field is cleared as soon as the fetch thread starts, without waiting for its
			// result.
			drawCodeEditText.setText("");
		} else {
			doShowToask("不能为空！");
		}
	}

	/**
	 * 从网络端获取用户的GroupID信息
	 */
	private void doLoadTrackingDataHttp(final String GroupId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The group's old rows are deleted before the request. An empty or failed
					// fetch leaves the group with nothing stored.
					sqlDBUtils.delByGroupId(GroupId);
					List<Map<String, Object>> list = arServerManager.getTrackMarkerByGroupId(GroupId,getApplicationContext());
					if (list != null && list.size() > 0) {
						// The success toast is shown before the rows are inserted. A database
						// failure after it falls into the catch and also shows the failure toast.
						doShowToask("提取成功，正在进入！");
						sqlDBUtils.doAddDB(list);
						// 进入AR界面
						openArRichActivity();
					} else {
						doShowToask("未提取到资源！");
					}

				} catch (Exception e) {
					doShowToask("未提取到资源！");
				}
			}
		}).start();
	}

	public void doShowToask(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * 加载metaio数据
	 *
	 */
	private class AssetsExtracter extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs off the UI thread. It returns false only when extraction throws an IOException.
		 */
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				AssetsManager.extractAllAssets(getApplicationContext(), true);
			} catch (IOException e) {
				MetaioDebug.printStackTrace(Log.ERROR, e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}
	}
}
