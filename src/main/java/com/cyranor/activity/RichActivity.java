/*
 * Runs an augmented-reality camera screen that plays video parts over recognised image markers.
 * When the SDK loads content, three image planes are built and a worker thread syncs the group's
 * marker list from the server into the local database, the tracking XML and marker images, then
 * applies that configuration to the SDK. On a found-marker event, tarckStart moves the planes onto
 * that marker, finds its record, builds per-part name and path arrays and starts a download thread
 * that fills currentPlayVideo. The first downloaded part starts playback, and each movie end
 * starts the next part. Playback flags, the part index and coordinateSystemID are shared by the UI
 * thread, SDK callbacks and worker threads.
 */
package com.cyranor.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.metaio.sdk.ARViewActivity;
import com.metaio.sdk.jni.EPLAYBACK_STATUS;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.MovieTextureStatus;
import com.metaio.sdk.jni.TrackingValues;
import com.metaio.sdk.jni.TrackingValuesVector;
import com.metaio.sdk.jni.Vector3d;
import com.evreno.manager.ArServerManager;
import com.evreno.util.ActivityContainer;
import com.evreno.util.AssetUtils;
import com.evreno.util.GeometryUtils;
import com.evreno.util.SQLDBUtils;
import com.evreno.util.SharedPreferencesDB;
import com.evreno.util.XmlMarkerlessUtils;
import com.evreno.util.http.utils.APNManager;
import com.cyranor.R;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 摄像头
 * </P>
 * 
 * @Title:RichActivity.java
 * @Description:业务定制摄像头活动
 */
public class RichActivity extends ARViewActivity implements View.OnClickListener {
	/**
	 * 摄像头回调机制
	 */
	private MetaioSDKCallbackHandler mCallbackHandler;
	/**
	 * Path of the video part most recently given to the movie plane; only the playback thread
	 * writes it.
	 */
	private String currentVodioPath = "";
	/**
	 * Read from shared preferences in initView; every file lookup, download and server query is
	 * scoped by it.
	 */
	private String groupId;
	/**
	 * Mirrors the progress bar (set in setVisibilityPro); while true, tarckStart does not start
	 * another load.
	 */
	private boolean isDownGeomety;
	private RichActivity mThis;
	/**
	 * Local paths of the video parts, filled slot by slot by the download thread; a null slot is
	 * not yet available. The whole array is also handed to VideoActivity.
	 */
	private String[] currentPlayVideo = null;
	/**
	 * Part names, in the same order and length as the paths and currentPlayVideo; the length comes
	 * from the record's file size.
	 */
	private String[] currentGeometryName = null;
	private String[] currentGeometrySdPath = null;
	/**
	 * Index of the next part to play; doPlayNextVideo advances it after starting a part.
	 */
	private int currentIndexVideo = 0;
	private SQLDBUtils sqlDBUtils;
	/**
	 * Marker records, loaded lazily from the database in getGeometryById and replaced after a
	 * server sync.
	 */
	private List<Map<String, Object>> markerlist;
	/** 显示视频 */
	private IGeometry mMoviePlane;
	/** 播放 */
	private IGeometry mMoviePlayPlane;
	/** 图片识别 */
	private IGeometry mImagePlane;
	private ProgressBar progressBar;
	/**
	 * Id of the last record loaded; moreButtonFun sends it to the web page.
	 */
	private String marketId;
	/** 自然坐标系 */
	private int coordinateSystemID = 0;
	private ArServerManager arServerManager;
	/**
	 * True when the movie plane may take the next part: set when part 1 is ready and on each movie
	 * end, cleared when a part starts.
	 */
	private boolean isMoveidENDFlag = false;
	/**
	 * Set by tarckStart, cleared on marker loss or leaving; the download and playback loops stop
	 * once it is false.
	 */
	private boolean isPlayFlag = false;
	private RelativeLayout richLinarLayout;
	private Button systemButton;
	private Button fullButton;
	private Button moreButton;
	private Button richImageClose;

	/**
	 * 提示信息处理
	 */
	private AlertDialog mAlert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityContainer.addActivity(this);
		initView();
	}

	/**
	 * 视图初始化
	 */
	private void initView() {
		mImagePlane = null;
		mMoviePlayPlane = null;
		mThis = this;
		isDownGeomety = false;
		mMoviePlane = null;
		markerlist = null;
		// GUI控制初始化
		richLinarLayout = (RelativeLayout) mGUIView
				.findViewById(R.id.richLinarLayout);
		systemButton = (Button) mGUIView.findViewById(R.id.systemButton);
		systemButton.setOnClickListener(this);
		fullButton = (Button) mGUIView.findViewById(R.id.fullButton);
		fullButton.setOnClickListener(this);
		moreButton = (Button) mGUIView.findViewById(R.id.moreButton);
		moreButton.setOnClickListener(this);
		richImageClose = (Button) mGUIView.findViewById(R.id.richImageClose);
		richImageClose.setOnClickListener(this);
		// Runs after richLinarLayout is found, because it may make that panel visible.
		isShowImageView();
		arServerManager = new ArServerManager();
		progressBar = (ProgressBar) mGUIView.findViewById(R.id.progressBar1);
		mCallbackHandler = new MetaioSDKCallbackHandler();// 回调
		sqlDBUtils = new SQLDBUtils(getApplicationContext());
		groupId = SharedPreferencesDB.getGroupId(this.getApplicationContext());
	}

	/**
	 * 是否显示视图
	 */
	private void isShowImageView() {
		// 是否首次进入
		int flag = SharedPreferencesDB.getInitFlag(mThis);
		// Any stored value other than 1 counts as a first visit: the panel is shown once and 1 is
		// saved, so later visits skip it.
		if (flag != 1) {
			btnCloseRelativeLayout(true);
			SharedPreferencesDB.setInitFlag(1, mThis);
		}
	}

	/**
	 * 布局
	 */
	@Override
	protected int getGUILayout() {
		return R.layout.activity_rich;
	}

	/**
	 * 根据图片标识获得对应的实例信息
	 */
	public Map<String, Object> getGeometryById(String geometryId) {
		// The cache is loaded on first use; doLoadTrackingDataHttp refreshes it after a sync.
		if (markerlist == null) {
			markerlist = sqlDBUtils.get();
		}
		Map<String, Object> rstMap = null;
		// Linear search on the "geometId" key; the first match wins, and null is returned if
		// nothing matches.
		for (Map<String, Object> map : markerlist) {
			if (map.get("geometId").equals(geometryId)) {
				rstMap = map;
				break;
			}
		}
		return rstMap;
	}

	/**
	 * 载入特征识别数据
	 */
	public void doLoadGeometry(String geometryId) throws Exception {
		final Map<String, Object> map = getGeometryById(geometryId);
		// An unknown id leaves all state unchanged.
		if (map != null) {
			boolean isWifi=APNManager.isWifi(getApplicationContext());
			String id = String.valueOf(map.get("id"));
			marketId = id;
			// 数据准备初始化
			String geometryTitle = String.valueOf(map.get("geometryTitle"));
			String geometyType = String.valueOf(map.get("geometyType"));
			String fileSize = null;
			String geometryName = null;
			String geometryPath = null;
			// On Wi-Fi the full-quality fields are used as they are.
			if(isWifi){
			 fileSize = String.valueOf(map.get("fileSdSize"));
			 geometryName = String.valueOf(map.get("geometryName"));
			 geometryPath = String.valueOf(map.get("geometrySdPath"));
			}else{
				fileSize = String.valueOf(map.get("fileSdSize"));
				geometryName = String.valueOf(map.get("geometryName"));
				geometryPath = String.valueOf(map.get("geometrySdPath"));
				// Off Wi-Fi, each full-quality part is checked locally: part 1 under its own name,
				// part n under replace(name, n). For example, with fileSdSize 3 and name
				// "v_1.mp4", the names checked are "v_1.mp4", "v_2.mp4" and "v_3.mp4". The first
				// missing part switches to the low-quality size, path and "low"-prefixed name.
				int sdFileSize=Integer.valueOf(fileSize);
				String voidpath=null;
				boolean isFullVideo=true;
				// 非WiFi时，若本地缓存视频不完整则改用低清版本
				for(int i=0;i<sdFileSize;i++){
					if(i==0){
						voidpath=AssetUtils.getFilePathByGroup(geometryName, groupId, getApplicationContext());
						if(voidpath==null||voidpath.length()<=0){
							isFullVideo=false;
							break;
						}
					}else{
						voidpath=AssetUtils.getFilePathByGroup(replace(geometryName,i+1), groupId, getApplicationContext());
						if(voidpath==null||voidpath.length()<=0){
							isFullVideo=false;
							break;
						}
					}
				}
				if(!isFullVideo){
					fileSize = String.valueOf(map.get("fileHdSize"));
					geometryName = "low"+map.get("geometryName");
					geometryPath = String.valueOf(map.get("geometryHdPath"));
				}
			}
			
		
			// 缩放大小
			String picScale = map.get("picScale").toString();
			String movieScale = map.get("movieScale").toString();
			mImagePlane.setScale(Float.valueOf(picScale));
			mMoviePlane.setScale(Float.valueOf(movieScale));
			// Fresh arrays on each load. An older download thread holds the previous arrays, sees
			// they no longer match currentPlayVideo, and stops.
			currentGeometryName = new String[Integer.valueOf(fileSize)];
			currentGeometrySdPath = new String[Integer.valueOf(fileSize)];
			currentPlayVideo = new String[Integer.valueOf(fileSize)];
			currentIndexVideo = 0;
			// Part 1 keeps the record's name and path; part n gets n after the first underscore,
			// e.g. "v_1.mp4" becomes "v_3.mp4" at index 2.
			for (int i = 0; i < currentGeometryName.length; i++) {
				if (i == 0) {
					currentGeometryName[i] = geometryName;
					currentGeometrySdPath[i] = geometryPath;
				} else {
					currentGeometryName[i] = replace(geometryName, i + 1);
					currentGeometrySdPath[i] = replace(geometryPath, i + 1);
				}
			}
			// Files are fetched only with a connection, but recordMarket runs either way.
			boolean networkflag = APNManager.isNetworkConnected(getApplicationContext());
			if (!networkflag) {
				doShowToask("网络异常!");
			} else {
				doLoadGeometryFile();
			}
			recordMarket(id);
		}
	}

	/**
	 * 将第一个"_"后的一个字符替换为序号
	 */
	private String replace(String str, int i) {
		// Replaces exactly one character after the first underscore: replace("clip_1.mp4", 3)
		// finds the underscore at 4 and joins "clip_", "3" and ".mp4". With no underscore the
		// first character is replaced, and an underscore in last place makes substring throw.
		int zx = str.indexOf("_");
		String subff = str.substring(0, zx + 1);
		String subf = subff + i + str.substring(zx + 2);
		return subf;
	}

	/**
	 * 播放视频
	 */
	private void doPlayNextVideo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls once a second, at most 60 times, for the next part to be ready.
				int maxThread = 60;// 1分钟时间
				try {
					while (maxThread > 0 && isPlayFlag) {
						int duPlayVideoIndex = currentIndexVideo;
						// Past the last part, the coordinate system is reset to -1 and the thread
						// ends without playing.
						if (duPlayVideoIndex >= currentPlayVideo.length) {
							coordinateSystemID = -1;// 则退出播放视频
							break;
						}
						if (duPlayVideoIndex < currentPlayVideo.length) {
							String geomertyPath = currentPlayVideo[duPlayVideoIndex];
							// Plays only when the slot is downloaded, the previous movie has ended
							// and playback is still wanted; otherwise it sleeps and retries.
							if (geomertyPath != null
									&& geomertyPath.length() > 0
									&& isMoveidENDFlag && isPlayFlag) {
								// Cleared before starting, so other polling threads wait for the
								// next movie end instead of also starting a part.
								isMoveidENDFlag = false;
								currentVodioPath = geomertyPath;
								mMoviePlane.pauseMovieTexture();
								mMoviePlane.setMovieTexture(geomertyPath);
								// Binds the movie to the marker currently tracked; after a loss
								// this is -1.
								mMoviePlane.setCoordinateSystemID(coordinateSystemID);
								mMoviePlane.startMovieTexture(false);
								currentIndexVideo = duPlayVideoIndex + 1;
								break;
							} else {
								Thread.sleep(1000);
								maxThread--;
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 下载文件处理
	 */
	private void doLoadGeometryFile() {
		// Also sets isDownGeomety, which keeps tarckStart from launching a second load while this
		// one runs.
		setVisibilityPro(true);
		// The thread keeps the arrays of its own load. A later load replaces the fields.
		final String[] names = currentGeometryName, sdPaths = currentGeometrySdPath, play = currentPlayVideo;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Parts are downloaded in order. Clearing isPlayFlag, or a later load, ends the
					// loop at the next part.
					Thread.sleep(1000);// 1 s倒计时下载
					for (int i = 0; i < names.length && isPlayFlag && play == currentPlayVideo; i++) {
						String geometryName = names[i];
						String geometrySdPath = sdPaths[i];
						String geomertyPath = AssetUtils.getFilePathByGroup(geometryName, groupId,getApplicationContext());
						// A missing local file is downloaded and then looked up again; if it is
						// still missing, its slot stays null and playback polling never reaches
						// past it.
						if (geomertyPath == null) {
							// 未存在 ，下载文件
							AssetUtils.addGeometryFile(geometrySdPath,geometryName, groupId,getApplicationContext());
							geomertyPath = AssetUtils.getFilePathByGroup(geometryName, groupId,getApplicationContext());
						}
						if (geomertyPath != null&& play.length>i) {
							play[i] = geomertyPath;
							// Only the first part starts playback and shows the full-video button;
							// later parts just fill slots the polling thread waits on.
							if (i == 0 && play == currentPlayVideo) {
								isMoveidENDFlag = true;
								currentIndexVideo = i;
								// 则开启视频播放
								doPlayNextVideo();
								// 是否开启全屏按钮
								doShowFullVoideButton(true);
							}
						}
					}
					// Only the thread of the current load hides the bar, so an outdated thread
					// cannot hide the bar of a newer load.
					if (play == currentPlayVideo) {
						setVisibilityPro(false);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (play == currentPlayVideo) {
						setVisibilityPro(false);
					}
				}
			}
		}).start();
	}

	/**
	 * 设置进度条显示与隐藏状态
	 * 
	 * @param flag
	 */
	public void setVisibilityPro(final boolean flag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag changes on the UI thread, so it flips only after this runnable runs,
				// not when the call returns.
				mThis.isDownGeomety = flag;
				if (flag) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	protected IMetaioSDKCallback getMetaioSDKCallbackHandler() {
		return mCallbackHandler;
	}

	/**
	 * 开始加载
	 */
	@Override
	protected void loadContents() {
		try {
			AssetUtils.getTrackingData_MarkerlessFastXmlPath(groupId,getApplicationContext());
			// 自然坐标系 ID=0
			mImagePlane = GeometryUtils.getImageGeometry(
					getApplicationContext(), "image/back_teurx.jpg", metaioSDK);
			// The image plane starts on coordinate system 0 and the movie plane on 1; tarckStart
			// later binds them to whichever marker is found.
			mImagePlane.setCoordinateSystemID(0);
			// 自然坐标系 ID=1
			mMoviePlane = GeometryUtils.getImageGeometry(
					getApplicationContext(), "image/load_teurx.jpg", metaioSDK);
			mMoviePlane.setCoordinateSystemID(1);
			// Z offsets of 2 and 4 stack the movie plane and then the play icon above the marker
			// image.
			mMoviePlane.setTranslation(new Vector3d(0, 0, 2));
			mMoviePlayPlane = GeometryUtils.getImageGeometry(
					getApplicationContext(), "image/play.png", metaioSDK);
			mMoviePlayPlane.setTranslation(new Vector3d(0, 0, 4));
			mMoviePlayPlane.setCoordinateSystemID(0);
			mMoviePlayPlane.setVisible(true);
			// Without a connection, no sync runs and doReloadContent is not called here, so the
			// SDK gets no tracking configuration from this path.
			boolean flag = APNManager.isNetworkConnected(getApplicationContext());
			if (!flag) {
				doShowToask("网络异常!");
			} else {
				doLoadTrackingDataHttp();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 下载描图源文件Http
	 */
	private void doLoadTrackingDataHttp() {
		setVisibilityPro(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Map<String, Object>> list = arServerManager
							.getTrackMarkerByGroupId(groupId,getApplicationContext());
					// Only a non-empty server list is stored, written to the tracking XML and
					// followed by image downloads. Whatever the outcome, the progress bar is hidden
					// and the stored tracking configuration is loaded.
					if (list != null && list.size() > 0) {
						// After storing, the whole table is read back, so the cache, the XML and
						// the image downloads cover every stored record, not only the server's
						// reply.
						sqlDBUtils.doAddDB(list);
						List<Map<String, Object>> listAll = sqlDBUtils.get();
						markerlist = listAll;
						String xmlFile = XmlMarkerlessUtils
								.toXml(listAll);
						AssetUtils.addTrackingData_markerlessFastFile(xmlFile,
								groupId,getApplicationContext());
						for (Map<String, Object> map : listAll) {
							String imageCut = String.valueOf(map
									.get("naturalImageCut"));
							String imageName = String.valueOf(map
									.get("naturalName"));
							AssetUtils.addTrackingData_Image(imageCut,
									imageName, groupId,
									getApplicationContext());// 下载图片
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					setVisibilityPro(false);
					doReloadContent();
				}
			}
		}).start();
	}

	/**
	 * 提示信息
	 * 
	 * @param message
	 */
	public void doMessage(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// One dialog is reused; if it is already showing, the new message is dropped.
				if (mAlert == null) // if alert doesnt exist, create the alert
									// object
				{
					mAlert = new AlertDialog.Builder(mThis)
							.setTitle("提示：")
							.setMessage(message)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}).create();
				}
				if (!mAlert.isShowing()) // if alert exist but is not being
											// shown
				{
					// set new message and show the alert
					mAlert.setMessage(message);
					mAlert.show();
				}
			}
		});
	}

	/**
	 * Toask显示
	 * 
	 * @param message
	 */
	public void doShowToask(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Posted to the UI thread so worker threads can call it.
				Toast toast = Toast
						.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * 载入资源
	 */
	public void doReloadContent() {
		String trackConfigPath = AssetUtils
				.getTrackingData_MarkerlessFastXmlPath(groupId,getApplicationContext());
		// A null path means no configuration file exists yet, so nothing is applied; an SDK
		// rejection shows a toast.
		if (trackConfigPath != null) {
			final boolean result = metaioSDK
					.setTrackingConfiguration(trackConfigPath);
			if (!result) {
				doShowToask("加载资源失败");
			}
		}
	}

	/**
	 * 设置摄像头连续自动对焦
	 */
	private void requestCameraAutoFocusMode() {
		try {
			final Camera mCamera = IMetaioSDKAndroid.getCamera(this);
			if (mCamera != null) {
				Camera.Parameters params = mCamera.getParameters();
				List<String> focusModes = params
						.getSupportedFocusModes();

				String CAF_PICTURE = "continuous-picture";
				String CAF_VIDEO = "continuous-video";

				// Prefers continuous-picture focus, falls back to continuous-video, and otherwise
				// leaves the focus mode unchanged; any camera error is swallowed.
				if (!focusModes.contains(CAF_PICTURE)) {
					if (focusModes.contains(CAF_VIDEO))
						CAF_PICTURE = CAF_VIDEO;
					else
						CAF_PICTURE = "";
				}

				if (!CAF_PICTURE.equals("")) {
					params.setFocusMode(CAF_PICTURE);
					mCamera.setParameters(params);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 提供对界面的交互功能
	 */
	@Override
	protected void onGeometryTouched(final IGeometry geometry) {
		if (geometry.equals(mMoviePlane)) {
			final MovieTextureStatus status = mMoviePlane
					.getMovieTextureStatus();
			// Toggles playback; the play icon is shown exactly while the movie is paused.
			if (status.getPlaybackStatus() == EPLAYBACK_STATUS.EPLAYBACK_STATUS_PLAYING) {
				mMoviePlane.pauseMovieTexture();
				mMoviePlayPlane.setVisible(true);
			} else {
				mMoviePlane.startMovieTexture();
				mMoviePlayPlane.setVisible(false);
			}
		} else if (geometry.equals(mMoviePlayPlane)) {
			mMoviePlane.startMovieTexture();
			mMoviePlayPlane.setVisible(false);
		}
	}

	/**
	 * 播放完整的视频
	 */
	public void doPlayVideo() {
		// The array may still hold null slots for parts not yet downloaded.
		if (currentPlayVideo != null && currentPlayVideo.length > 0) {
			mMoviePlane.setVisible(false);
			mMoviePlayPlane.setVisible(false);
			mImagePlane.setVisible(false);
			// Setting -1 here and hiding the planes detaches playback while another screen is in
			// front.
			coordinateSystemID = -1;
			Intent intent = new Intent(getApplicationContext(),
					VideoActivity.class);
			intent.putExtra("url", currentPlayVideo);
			startActivity(intent);
		}else{
			doShowToask("暂无视频！");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after super.onDestroy; tarckStop null-checks mMoviePlane for this reason.
		mMoviePlane = null;
		mCallbackHandler = null;
		mMoviePlayPlane = null;
		sqlDBUtils = null;
		arServerManager = null;
	}

	/** 回调机制 */
	private final class MetaioSDKCallbackHandler extends IMetaioSDKCallback {

		@Override
		public void onSDKReady() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Autofocus is set on the UI thread once the SDK reports it is ready.
					requestCameraAutoFocusMode();
				}
			});
		}

		@Override
		public void onMovieEnd(IGeometry geometry, File movieName) {
			// Each movie end frees the plane and starts a new polling thread for the next part.
			isMoveidENDFlag = true;
			doPlayNextVideo();
		}

		@Override
		public void onTrackingEvent(TrackingValuesVector trackingValues) {
			super.onTrackingEvent(trackingValues);
			// Every value in the vector is handled in order, so a later lost state can undo an
			// earlier found one in the same event. Only the loss of the marker that the planes are
			// bound to hides them.
			for (int i = 0; i < trackingValues.size(); i++) {
				final TrackingValues v = trackingValues.get(i);
				System.out.println("识别到标记 ========== " + v.getCoordinateSystemID()
						+ " is " + v.getState() + "  name="
						+ v.getCosName());
				if (v.isTrackingState())// 识别判断
					tarckStart(v);
				else if (mImagePlane != null && v.getCoordinateSystemID() == mImagePlane.getCoordinateSystemID())
					tarckStop();
			}
		}

	}
	/**
	 * 识别停止
	 */
	private void tarckStop() {
		try {
			// Only the movie plane is null-checked; any other failure is swallowed by the catch.
			if (mMoviePlane != null) {
				mMoviePlane.pauseMovieTexture();
				mMoviePlane.setVisible(false);
			}
			mImagePlane.setVisible(false);
			mMoviePlayPlane.setVisible(false);
			// Clearing this ends the download loop at its next part and stops the polling threads.
			isPlayFlag = false;
			isDownGeomety = false;
			setVisibilityPro(false);
			coordinateSystemID = -1;
		} catch (Exception ex) {

		}
	}

	/**
	 * 识别开启
	 * 
	 * @param trackingValues
	 */
	private void tarckStart(TrackingValues trackingValues) {
		try {
			// Planes are rebound to the found marker every time, even during a download.
			coordinateSystemID = trackingValues.getCoordinateSystemID();
			final 	String cosName = trackingValues.getCosName();
			mImagePlane.setCoordinateSystemID(coordinateSystemID);
			mImagePlane.setVisible(true);
			mMoviePlayPlane.setCoordinateSystemID(coordinateSystemID);
			mMoviePlayPlane.setVisible(false);
			mMoviePlane.setVisible(true);
			// A found event during a running download only moves and shows the planes; no new load
			// begins.
			if (!isDownGeomety) {
				isPlayFlag = true;
				doLoadGeometry(cosName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 显示完整播放次按钮
	 * 
	 * @param isFlag
	 */
	private void doShowFullVoideButton(final boolean isFlag) {
		runOnUiThread(new Runnable() {  
			@Override
			public void run() {
				// Posted to the UI thread because the download thread calls it.
				if (isFlag) {
					fullButton.setVisibility(View.VISIBLE);
				} else {
					fullButton.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * 发送网络，记录用户点击图标ID
	 * 
	 * @param marketId
	 */
	private void recordMarket(final String marketId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on its own thread because the report goes over the network.
				arServerManager.recordMarket(marketId,
						getApplicationContext());
			}
		}).start();
	}

	/**
	 * @param flag
	 *            true打开flash false 关闭flash
	 */
	@SuppressWarnings("unused")
	private void cameraFlashMode(boolean flag) {
		Camera camera = IMetaioSDKAndroid.getCamera(this);
		if (camera != null) {
			Camera.Parameters parameter = camera.getParameters();
			// Torch mode keeps the flash on; preview is started first so the light can turn on.
			if (flag) {
				camera.startPreview();
				parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			} else {
				parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
			camera.setParameters(parameter);
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity; the system button also hides the panel before leaving.
		if (systemButton == v) {
             btnCloseRelativeLayout(false);
             btnSystemActivity();
		}else if(richImageClose==v){
			 btnCloseRelativeLayout(false);
		}else if(fullButton==v){
			fullButtonFun();
		}else if(moreButton==v){
			moreButtonFun();
		}
		
	}
	
	/**
	 * 完整当前处理
	 */
	private void fullButtonFun(){
		doPlayVideo();
	}
	  /**
	   * 更多现实的处理函数
	   */
	private void moreButtonFun(){
		String mid="0";
		// Sends "0" when no marker record has been loaded yet.
		if(marketId!=null&&marketId.length()>0){
			mid=marketId;
		}
		// Planes are hidden and playback detached before the web page opens.
		mMoviePlane.setVisible(false);
		mMoviePlayPlane.setVisible(false);
		mImagePlane.setVisible(false);
		coordinateSystemID = -1;
		Intent intent = new Intent(getApplicationContext(),
				WebViewActivity.class);
		intent.putExtra("marketId", mid);
		startActivity(intent); 
	}
	/**
	 * @param isFlag true 显示 false 停止
	 */
	private void btnCloseRelativeLayout(boolean isFlag){
		if(isFlag){
			richLinarLayout.setVisibility(View.VISIBLE);
		}else{
			richLinarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 跳转页面系统
	 */
	private void btnSystemActivity() {
		// Both flags are cleared so running download and playback loops stop before this screen
		// finishes.
		isDownGeomety = false;
		isPlayFlag = false;
		Intent intent = new Intent(getApplicationContext(), 
				MainActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and still passes the key to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
		  finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private Handler exitSystemHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Ends the app process after the package calls in invalidateAllPackets.
			invalidateAllPackets(mThis);
			android.os.Process.killProcess(android.os.Process.myPid());  
			System.exit(0);
		}
	};
	/**
	 * @param context 退出系统
	 */
	public void exitSystemDialog(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);    
		builder.setTitle("提示");    
		builder.setMessage("确定要退出程序？");    
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {    
		    @Override    
		    public void onClick(DialogInterface dialog, int which) {  
		    	
		    	// Confirming posts to exitSystemHandler; cancelling only closes the dialog.
		    	exitSystemHandler.sendEmptyMessage(0);  
		    }    
		});    
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {    
		    @Override    
		    public void onClick(DialogInterface dialog, int which) {    
		    }    
		});    
		builder.show(); 
	   
	}
	/**
	 * @param context
	 * 重启本应用包并结束其后台进程
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void invalidateAllPackets(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Both calls use this app's own package name.
        am.restartPackage(context.getPackageName());
        am.killBackgroundProcesses(context.getPackageName());
    }

}
