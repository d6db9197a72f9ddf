/*
 * Lets the user type a group id and fetch that group's tracking markers into the local database. A
 * click on the button checks that the text is not empty, then starts a background thread. The
 * thread clears the group's stored rows, asks the server for the markers, stores any it gets and
 * opens RichActivitybak1. On an empty result or any exception, it shows a centered toast instead.
 * Toasts are posted to the UI thread through doShowToask because the worker thread cannot touch
 * views.
 */
package com.cyranor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evreno.manager.ArServerManager;
import com.evreno.util.SQLDBUtils;
import com.cyranor.R;

import java.util.List;
import java.util.Map;

/**
 * 获取资源
 *
 */
public class GroupIdActivity extends Activity implements View.OnClickListener {

	private ArServerManager arServerManager;// 接口服务类
	private EditText editText;
	private Button button;
	private TextView textView;
	private SQLDBUtils sqlDBUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_id);
		init();
	}

	private void init() {
		editText = (EditText) findViewById(R.id.editText1);
		textView = (TextView) findViewById(R.id.textView);
		button = (Button) findViewById(R.id.button1);
		button.setOnClickListener(this);
		arServerManager=new ArServerManager();
		sqlDBUtils=new SQLDBUtils(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		// Only the fetch button is registered with this listener, so other views never reach
		// doButtonClick.
		if (button == v) {
			doButtonClick();
		}
	}

	private void doButtonClick() {
		String val = editText.getText().toString();

		if(val!=null&&!"".equals(val)){
			doLoadTrackingDataHttp(val);
		}else{
			doShowToask("不能为空！");
		}
	}
	
	private void openArRichActivity(){
		Intent intent = new Intent(getApplicationContext(),RichActivitybak1.class);
		startActivity(intent);
	}

	
	/**
	 * 从网络端获取用户的GroupID信息
	 */
	private void doLoadTrackingDataHttp(final String GroupId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The rows are deleted before the fetch. A failed or empty fetch therefore
					// leaves the group with no stored rows.
					sqlDBUtils.delByGroupId(GroupId);
                    List<Map<String,Object>>  list =arServerManager.getTrackMarkerByGroupId(GroupId, getApplicationContext());
					if (list != null && list.size() > 0) {
						sqlDBUtils.doAddDB(list);
						
						//进入AR界面
						 openArRichActivity();
					}else{
						doShowToask("未提取到资源");
					}
				
				} catch (Exception e) {
					// Any failure, including one from the database, gets the same toast as an
					// empty result.
					doShowToask("未提取到资源");
				}
			}
		}).start();
	}
	
	
	/**
	 * Safe to call from any thread, because the toast is built and shown on the UI thread.
	 */
	public void doShowToask(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}
