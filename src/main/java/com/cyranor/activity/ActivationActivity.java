/*
 * Downloads the tracking markers for the group id passed in the launching intent and turns them
 * into local tracking files as soon as the screen is created. onCreate reads the "groupId" extra
 * and hands it to doLoadTrackingData. That method works on a background thread: it replaces the
 * group's database rows with the server's list, reads them back, records the group id in shared
 * preferences, writes the markerless tracking XML and fetches one image per server row. Nothing is
 * reported back to the screen.
 */
package com.cyranor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evreno.manager.ArServerManager;
import com.evreno.util.AssetUtils;
import com.evreno.util.SQLDBUtils;
import com.evreno.util.SharedPreferencesDB;
import com.evreno.util.XmlMarkerlessUtils;
import com.cyranor.R;

import java.util.List;
import java.util.Map;

public class ActivationActivity extends Activity {

	private SQLDBUtils sqlDBUtils;
	private ArServerManager arServerManager;// 接口服务类
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation);
		sqlDBUtils = new SQLDBUtils(getApplicationContext());
		arServerManager = new ArServerManager();
		groupId = getIntent().getStringExtra("groupId");
		doLoadTrackingData(groupId);
	}

	public void onActivation(View v) {

	}
	
	private void doLoadTrackingData(final String groupId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String, Object>> list = arServerManager.getTrackMarkerByGroupId(groupId, getApplicationContext());
				// A null or empty server answer leaves the stored rows and files untouched. Only a
				// non-empty list replaces them.
				if (list != null && list.size() > 0) {
					sqlDBUtils.delByGroupId(groupId);
					sqlDBUtils.doAddDB(list);

					// 读取数据，创建TrackingData文件
					List<Map<String, Object>> listAll = sqlDBUtils.get(null, null, groupId);
					if (listAll.size() > 0) {
						@SuppressWarnings("unused")
						String groupName = String.valueOf(listAll.get(0).get("groupName"));

						// 1.创建Id文件夹，保存当前已获取的组
						SharedPreferencesDB.setGroupId(groupId, getApplicationContext());
						// 2.创建配置文件
						String xmlFile = XmlMarkerlessUtils.toXml(listAll);
						AssetUtils.addTrackingData_markerlessFastFile(xmlFile,groupId, getApplicationContext());

						// 3.下载图片
						for (Map<String, Object> map : list) {
							// Image data comes from the server list, not from the re-read rows.
							// String.valueOf turns a missing key into the text "null" rather than
							// failing.
							String naturalImageCutURL = String.valueOf(map.get("naturalImageCut"));
							String naturalName = String.valueOf(map.get("naturalName"));
							AssetUtils.addTrackingData_Image(naturalImageCutURL,naturalName, groupId, getApplicationContext());
						}
						
					}

				}

			}
		}).start();
		
	}
}
