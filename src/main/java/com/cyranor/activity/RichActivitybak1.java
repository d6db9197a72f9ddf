/*
 * Shows an augmented-reality overlay on a tracked marker. loadContents creates a background image
 * plane, a movie plane and a play-button plane. Tracking events from the callback handler move
 * them onto whichever coordinate system is found and start the movie, and hide and pause them when
 * that marker is lost. coordinateSystemID is the shared state: tarckStart sets it, while
 * tarckStop, doPlayVideo and moreButtonFun set it to -1; doPlayNextVideo reads it on a worker
 * thread under the activity's lock. Buttons in the GUI layout close the first-run help layout or
 * open a full-screen video screen, a web screen keyed by marketId, or the main screen.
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
import com.metaio.tools.io.AssetsManager;
import com.evreno.manager.ArServerManager;
import com.evreno.util.ActivityContainer;
import com.evreno.util.GeometryUtils;
import com.evreno.util.SQLDBUtils;
import com.evreno.util.SharedPreferencesDB;
import com.cyranor.R;

import java.io.File;
import java.util.List;
import java.util.Map;

public class RichActivitybak1 extends ARViewActivity implements View.OnClickListener{

	/**
	 * Receives the SDK events and is handed to the base class by getMetaioSDKCallbackHandler; it
	 * is set to null in onDestroy.
	 */
	private MetaioSDKCallbackHandler mCallbackHandler;
	private ArServerManager arServerManager;
	private IGeometry mImagePlane;//背景图片
	private IGeometry mMoviePlayPlane;//播放按钮
	private String currentVodioPath = "";//当前播放的视频
	private IGeometry mMoviePlane;//播放视频的空间
	/**
	 * Self reference used as the Context for preferences and dialogs; it is assigned in initView
	 * before isShowImageView reads it.
	 */
	private RichActivitybak1 mThis;
	private RelativeLayout richLinarLayout;
	private Button systemButton;
	private Button fullButton;
	private Button moreButton;
	private ProgressBar progressBar;
	private Button richImageClose;
	/**
	 * Mirrors whether the progress bar is shown; setVisibilityPro writes it on the UI thread,
	 * while tarckStop and btnSystemActivity also clear it directly.
	 */
	private boolean isDownGeomety;
	/**
	 * Marker records loaded lazily by getGeometryById on first use and then reused; initView
	 * resets it to null.
	 */
	private List<Map<String, Object>> markerlist ;
	private SQLDBUtils sqlDBUtils;
	private String groupId;
	private AlertDialog mAlert;
	/**
	 * Sent to WebViewActivity by moreButtonFun, which substitutes "0" when it is null or empty.
	 */
	private String marketId;
	private String[] currentPlayVideo = null;//当前播放视频列表
	private String[] currentGeometryName = null;//当前要下载的模型
	private String[] currentGeometrySdPath = null;//当前要下载模型的存放路径
	private int currentIndexVideo = 0;//当前播放到第几个视频
	/**
	 * Marker id that the planes are bound to; -1 means none, and doPlayNextVideo then starts
	 * nothing.
	 */
	private int coordinateSystemID = 0;//当前识别到的标记
	private boolean isMoveidENDFlag = false;//视频是否播放完毕
	private boolean isPlayFlag =false;
	boolean isTrackNotFind = false;
	 @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        ActivityContainer.addActivity(this);
	        initView();
	    }
	 
	 
	 /**
	  * Resets the plane and marker state, wires all four buttons to onClick and shows the help
	  * layout on first run, then creates the server, database and callback helpers. Every view
	  * lookup goes through mGUIView.
	  */
	 private void initView(){
		 
		 mImagePlane = null;//背景图片
		 mMoviePlayPlane = null;//播放按钮
		 mThis = this;
		 isDownGeomety = false;
		 mMoviePlane = null;
		 markerlist=null;
		 richLinarLayout = (RelativeLayout) mGUIView.findViewById(R.id.richLinarLayout);
		 systemButton = (Button) mGUIView.findViewById(R.id.systemButton);
		 systemButton.setOnClickListener(this);
		 fullButton = (Button)  mGUIView.findViewById(R.id.fullButton);
		 fullButton.setOnClickListener(this);
		 moreButton = (Button)  mGUIView.findViewById(R.id.moreButton);
		 moreButton.setOnClickListener(this);
		 richImageClose  = (Button) mGUIView.findViewById(R.id.richImageClose);
		 richImageClose.setOnClickListener(this);
		 isShowImageView();
		 arServerManager = new ArServerManager();
		 progressBar = (ProgressBar) mGUIView.findViewById(R.id.progressBar1);
		 mCallbackHandler = new MetaioSDKCallbackHandler();
		 sqlDBUtils = new SQLDBUtils(getApplicationContext());
		 groupId = SharedPreferencesDB.getGroupId(getApplicationContext());
	 }
	 
		/**
		 * 判断第一次打开APP，显示使用说明界面的方法
		 */
		private void isShowImageView(){
			int flag =SharedPreferencesDB.getInitFlag(mThis);
			// Any stored flag other than 1 counts as a first run: the help layout is shown and the
			// flag is stored as 1 so later launches skip it.
			if(flag != 1){
				btnCloseRelativeLayout(true);
				SharedPreferencesDB.setInitFlag(1, mThis);
			}
		}
	 
	
	 @Override
	 protected int getGUILayout()
	    {
	        return R.layout.activity_rich;
	    }
	 
	 /**
	 * 从本地数据库获取标记列表，返回geometId与指定id相同的记录
	 * @param geometryId
	 * @return
	 */
	public Map<String, Object> getGeometryById(String geometryId) {
			// The list is read once and then cached, so later database changes are not seen until
			// markerlist is reset to null.
			if(markerlist == null){
				markerlist = sqlDBUtils.get();
			}
			Map<String, Object> rstMap=null;
			for (Map<String, Object> map :markerlist) {
				// Returns the first record whose geometId equals the id, or null when none
				// matches; every record needs a non-null geometId because equals is called on that
				// value.
				if(map.get("geometId").equals(geometryId)){
					rstMap = map;	
				    break;
				}
			}
		return rstMap;
	}
	
	/**
	 * 把"_"后面的一位替换成指定的数字
	 * @param jsonPath
	 * @param num
	 * @return
	 */
	private String replace(String jsonPath,int num){
		// Example: replace("a_1.json", 5) finds "_" at index 1 and returns "a_" + 5 + ".json" =
		// "a_5.json". Only the one character after the first underscore is replaced; an underscore
		// in last place makes substring throw.
		int zx = jsonPath.indexOf("_");
		return jsonPath.substring(0, zx+1)+num+jsonPath.substring(zx+2);
	}
	 
	/**
	 * 播放下一组视频
	 */
	private void doPlayNextVideo(){
		// Runs off the UI thread. It binds the movie to whatever coordinateSystemID holds when the
		// thread runs, so callers must set that field first; -1 (lost, or left for another screen
		// before the thread ran) starts nothing. Failures, such as a plane already nulled by
		// onDestroy, are only printed.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
				synchronized (RichActivitybak1.this) {
					if (coordinateSystemID != -1) {
						mMoviePlane.setCoordinateSystemID(coordinateSystemID);
						mMoviePlane.startMovieTexture(false);
					}
				}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 更新UI，显示或隐藏进度条
	 * @param flag
	 */
	public void setVisibilityPro(final boolean flag){
		// Posts to the UI thread, so it can be called from any thread, such as from tracking
		// callbacks; isDownGeomety changes only when the post runs.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isDownGeomety = flag;
				if(flag){
					progressBar.setVisibility(View.VISIBLE);
				}else{
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		
	}
	
	
    @Override
    protected IMetaioSDKCallback getMetaioSDKCallbackHandler() {
        return mCallbackHandler;
    }
    
    
    @Override
    protected void loadContents()
    {
        try
        {
        	
            // Getting a file path for tracking configuration XML file
            String trackingConfigFile = AssetsManager.getAssetPath(getApplicationContext(), "marker/TrackingData_MarkerlessFast.xml");

            // Assigning tracking configuration
            metaioSDK.setTrackingConfiguration(trackingConfigFile);
           
            mImagePlane = GeometryUtils.getImageGeometry(getApplicationContext(), "image/back_teurx.jpg", metaioSDK);//背景图片
            // The image and play button start on coordinate system 0 and the movie on 1;
            // tarckStart later rebinds the image and button to the found marker, and
            // doPlayNextVideo rebinds the movie.
            mImagePlane.setCoordinateSystemID(0);

          
            String movieFilePath = AssetsManager.getAssetPath(getApplicationContext(), "marker/1.3g2");//播放视频的空间
        	mMoviePlane = metaioSDK.createGeometryFromMovie(movieFilePath);
        	mMoviePlane.setCoordinateSystemID(1);
        	// The movie plane is scaled 3x and placed at z=2, and the play button at z=4, both
        	// above the image plane at the marker origin.
        	mMoviePlane.setScale(3f);
        	mMoviePlane.setTranslation(new Vector3d(0, 0, 2));
            
            mMoviePlayPlane = GeometryUtils.getImageGeometry(getApplicationContext(), "image/play.png",metaioSDK);//播放按钮
            mMoviePlayPlane.setTranslation(new Vector3d(0, 0, 4));
            mMoviePlayPlane.setCoordinateSystemID(0);
            mMoviePlayPlane.setVisible(true);
            
        }
        catch (Exception e)
        {
        	// A failure is only printed, so any plane not yet created stays null.
        	e.printStackTrace();
        }
    }
    
    /**
     * 根据提示的内容，显示弹出框
     * @param message
     */
	public void doMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				// One dialog is built lazily and reused; while it is showing, a new message is
				// dropped rather than queued.
				if (mAlert == null) {
					mAlert = new AlertDialog.Builder(mThis)
							.setTitle("\u93bb\u612e\u305a\u951b\ufffd").setMessage(message)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create();
				}

				if (!mAlert.isShowing()) {
					mAlert.setMessage(message);
					mAlert.show();
				}
			}
		});
	}
    
	/**
	 * 根据提示的内容，显示居中的Toast
	 * @param message
	 */
	public void doShowToask(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toask = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
				// The toast is centred on the screen instead of using its default position.
				toask.setGravity(Gravity.CENTER, 0, 0);
				toask.show();
			}
		});
	}
	
	
	private void requestCameraAutoFocusMode()
    {
        try
        {
        	
            Camera mCamera = IMetaioSDKAndroid.getCamera(this);
            
            // No camera yet means there is nothing to configure.
            if (mCamera == null)
                return;
            
            Camera.Parameters params = mCamera.getParameters();
            
            List<String> focusModes = params.getSupportedFocusModes();
            
            String CAF_PICTURE = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            String CAF_VIDEO = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;

            // Continuous-picture focus is preferred, then continuous-video. When neither is
            // supported, both strings are blanked so the method returns without writing
            // parameters; every exception is swallowed.
            if (focusModes.contains(CAF_PICTURE))
            {
                params.setFocusMode(CAF_PICTURE);
            }
            else if (focusModes.contains(CAF_VIDEO))
            {
                params.setFocusMode(CAF_VIDEO);
            }
            else
            {
                CAF_PICTURE = "";
                CAF_VIDEO = "";
            }
            
            if (CAF_PICTURE.equals("") && CAF_VIDEO.equals(""))
            {
                return;
            }
            
            mCamera.setParameters(params);
            
        }
        catch (Exception e)
        {
        	
        }
    }
	/* 视频点击播放事件 */
	@Override
    protected void onGeometryTouched(IGeometry geometry)
    {
    
        // Touching the movie toggles play and pause and shows the play button only while paused;
        // touching the play button just starts the movie, and other geometries, such as the image
        // plane, are ignored.
        if (geometry.equals(mMoviePlane))//播放
        {
            MovieTextureStatus status = mMoviePlane.getMovieTextureStatus();
            if (status.getPlaybackStatus() == EPLAYBACK_STATUS.EPLAYBACK_STATUS_PLAYING) {
            	mMoviePlane.pauseMovieTexture();
            	mMoviePlayPlane.setVisible(true);
            }else{
            	mMoviePlane.startMovieTexture();
            	mMoviePlayPlane.setVisible(false);
            }
            
        }else if(geometry.equals(mMoviePlayPlane)){//点击播放按钮
        	 mMoviePlane.startMovieTexture();
        	 mMoviePlayPlane.setVisible(false);
        }
    }
	
	public void doPlayVideo(){
		String[] currentPlayVideo =  {AssetsManager.getAssetPath(getApplicationContext(), "marker/1.3g2")};
		
		if(currentPlayVideo !=null && currentPlayVideo.length > 0){
			// Hides all three planes and sets the id to -1 so that a pending doPlayNextVideo
			// starts nothing. The path array is then sent under "url", which VideoActivity reads
			// with getStringArrayExtra.
			mMoviePlane.setVisible(false);
			mMoviePlayPlane.setVisible(false);
			mImagePlane.setVisible(false);
			coordinateSystemID = -1; 
			Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
			intent.putExtra("url", currentPlayVideo);
			startActivity(intent);
		}else{
			doShowToask("\u93c6\u509b\u68e4\u7459\u55db\ue576\u951b\ufffd");
		}
	}
	
	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The references are dropped after the base teardown; tarckStop checks mMoviePlane for
		// null, and its other calls fall into its catch.
		mMoviePlane = null;
		mCallbackHandler = null;
		mMoviePlayPlane = null;
		sqlDBUtils = null;
		arServerManager = null;
	}
	
	
	
    /**
     * Bridges SDK events to the activity. Readiness triggers focus setup on the UI thread, a movie
     * end restarts the movie through doPlayNextVideo, and tracking events drive tarckStart and
     * tarckStop.
     */
    private final class MetaioSDKCallbackHandler extends IMetaioSDKCallback
    {
        @Override
        public void onSDKReady()
        {
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    requestCameraAutoFocusMode();//相机自动对焦
                }
            });
        }
        
        /**
         * 播放结束后执行
         */
        @Override
        public void onMovieEnd(IGeometry geometryName, File data){
        	// Replays the movie on the currently bound marker, so playback repeats while a marker
        	// stays tracked; after a loss the -1 id stops it.
        	isMoveidENDFlag = true;
        	doPlayNextVideo();
        }
        
        @Override
        public void onTrackingEvent(TrackingValuesVector trackingValues) {
            super.onTrackingEvent(trackingValues);
            // Every value in the event is handled in order. A lost value resets the shared fields
            // only when it is the marker that the planes are bound to.
            for(int i = 0; i < trackingValues.size(); ++i) {
                TrackingValues v = trackingValues.get(i);
                System.out.println("识别到标记 ========== "+v.getCoordinateSystemID() +" is "+v.getState()+ "  name="+v.getCosName());
                if(v.isTrackingState()){
                	// A found marker of any id becomes the binding target and replaces an earlier
                	// one.
                	tarckStart(v);
                }else if(mImagePlane != null && v.getCoordinateSystemID() == mImagePlane.getCoordinateSystemID()){
                	tarckStop();
                }
            }
        }
    }
    
    
    /**
     * 标记丢失时执行
     */
    private synchronized void tarckStop(){
    	
    	// Holds the same lock as the worker in doPlayNextVideo, so a pending start either runs
    	// fully before this pause or sees -1 and does nothing. Any exception is swallowed, which
    	// leaves the later steps undone.
    	try{
    	if(mMoviePlane != null){
    		mMoviePlane.pauseMovieTexture();
    		mMoviePlane.setVisible(false);
    	}
    	mImagePlane.setVisible(false);
    	mMoviePlayPlane.setVisible(false);
        isPlayFlag =false;
        isDownGeomety = false;
        setVisibilityPro(false);
        coordinateSystemID = -1;
    	}catch(Exception ex){}
    }
    
    /**
     * 识别到标记时执行
     * @param trackingValues
     */
    private synchronized void tarckStart(TrackingValues trackingValues){
    	try{
    	// The id is stored first because the worker started by doPlayNextVideo reads it; that
    	// worker waits for the lock until this method returns. The button is hidden because
    	// playback starts without a touch.
    	coordinateSystemID = trackingValues.getCoordinateSystemID();
    	String cosName = trackingValues.getCosName();
    	mImagePlane.setCoordinateSystemID(coordinateSystemID);
        mImagePlane.setVisible(true);
        mMoviePlayPlane.setCoordinateSystemID(coordinateSystemID);
        mMoviePlayPlane.setVisible(false);
        mMoviePlane.setVisible(true);
       	doPlayNextVideo();
       	
    	}catch(Exception ex){	}
    }
    
    /**
     * 设置显示上面全屏视频观看的按钮
     * @param isFlag
     */
    private void doShowFullVoideButton(final boolean isFlag){
       // Posts to the UI thread, so callers on any thread can toggle the full-video button.
       runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(isFlag){
					fullButton.setVisibility(View.VISIBLE);
				}else{
					fullButton.setVisibility(View.GONE);
				}
				
			}
		});
    }
    
    /**
     * 打开相机，开启闪光灯
     * @param isOpen  true为打开
     */
    private void cameraFlashMode(boolean isOpen){

        // Turning the light on calls startPreview before setting torch mode, while turning it off
        // only sets flash off; with no camera, nothing changes.
        Camera camera=IMetaioSDKAndroid.getCamera(this);
        
        if(camera!=null)
         {
              Camera.Parameters parameter = camera.getParameters();
              if(isOpen)
              {
                  camera.startPreview();
                      parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
               }
              else{
                      parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);      
               }

             camera.setParameters(parameter);

         }

    }

    @Override
    public void onClick(View v) {
    	// Buttons are matched by identity; the system button closes the help layout before leaving
    	// for the main screen.
    	if(systemButton == v){
    		btnCloseRelativeLayout(false);
    		btnSystemActivity();
		}else if(richImageClose == v){
			btnCloseRelativeLayout(false);
		}else if(fullButton ==v ){//播放 完整视频
			fullButtonFun();
		}else if(moreButton == v){//更多
			moreButtonFun();
		}
    	
    }
    
    /**完整视频的方法*/
    private void fullButtonFun(){
    	doPlayVideo();
    }

    /**更多方法执行*/
    private void moreButtonFun(){
    	// Example: a null or empty marketId sends "0", while "12" sends "12". The planes are
    	// hidden and the id set to -1, as in doPlayVideo, before leaving.
    	String mid = "0";
    	if(marketId !=null && marketId.length() >0){
    		mid = marketId;
    	}
    	mMoviePlane.setVisible(false);
    	mMoviePlayPlane.setVisible(false);
    	mImagePlane.setVisible(false);
		coordinateSystemID = -1; 
    	Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
		intent.putExtra("marketId", mid);
		startActivity(intent);
    }


    /**打开或关闭图片说明的布局*/
    private void btnCloseRelativeLayout(boolean flag){
    	if(flag){
    		richLinarLayout.setVisibility(View.VISIBLE);
    	}else{
    		richLinarLayout.setVisibility(View.GONE);
    	}
    }
    
    /**返回到主页面*/
    private void btnSystemActivity(){
    	isDownGeomety = false;
   		isPlayFlag = false;
   		// Starts the main screen and finishes this one, so back does not return here.
   		Intent intent = new Intent(getApplicationContext(),com.cyranor.activity.MainActivity.class);
   		startActivity(intent);
   		this.finish();
    }
    
    /**
     * 响应返回按钮事件，关闭当前页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the event on to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    

    public void exitSystemDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("\u93bb\u612e\u305a");
		builder.setMessage("\u7ead\ue1bc\u757e\u7455\u4f80\ufffd\ufffd\u9351\u8679\u25bc\u6434\u5fe5\u7d35");
		builder.setPositiveButton("\u7ead\ue1bc\u757e", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming posts message 0 to exitSystemHandler, which ends the process; the
				// negative button only closes the dialog.
				exitSystemHandler.sendEmptyMessage(0);
			}
		});
	
		builder.setNegativeButton("\u9359\u6828\u79f7", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}
    
	/**
	 * Built without a looper argument while the activity is constructed, so it uses that thread's
	 * looper and handleMessage runs there.
	 */
	private Handler exitSystemHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Asks ActivityManager to act on this package, then kills this process by pid and
			// exits the VM.
			invalidateAllPackets(mThis);
		    android.os.Process.killProcess(android.os.Process.myPid());
		    System. exit(0);
		};
	};
	/**
	 * 刷新进程
	 * @param context
	 */
	@SuppressLint("NewApi")
	private void invalidateAllPackets(Context context) {
		// Both calls target only this app's own package name.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(context.getPackageName());// 重启该程序包
		am.killBackgroundProcesses(context.getPackageName());// 杀掉所有的由pacakgeName 这个包所启动的进程
	}
}
