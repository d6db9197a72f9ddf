/*
 * Shows an AR camera view that tracks natural images from a fixed tracking configuration and
 * places one 3D model on the tracked target. After the SDK reports ready, the GUI is revealed and
 * continuous autofocus is requested. Animation-end callbacks chain the model's animations.
 * Tracking events move the model to the coordinate system that is tracking. On every frame,
 * checkDistanceToTarget compares the camera's Z distance with a remembered value and, when the
 * camera moves closer, raises and lowers the model along Z. It keeps lastDistanceZ, maxGlogZ and
 * isRunGlob from one frame to the next.
 */
package com.cyranor.activity;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.metaio.sdk.ARViewActivity;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.TrackingValues;
import com.metaio.sdk.jni.TrackingValuesVector;
import com.metaio.sdk.jni.Vector3d;
import com.metaio.tools.io.AssetsManager;
import com.evreno.util.GeometryUtils;
import com.cyranor.R;

import java.util.List;
import java.util.Random;

public class GameActivity extends ARViewActivity {

	private MetaioSDKCallbackHandler mCallbackHandler;
	private boolean mIsCloseToModel;
	
	private IGeometry globGeometry;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * The GUI stays black until onSDKReady makes it transparent and visible. The callback handler
	 * must exist before the SDK asks for it through getMetaioSDKCallbackHandler.
	 */
	private void initView() {
		mGUIView.setBackgroundColor(Color.BLACK);
		mCallbackHandler = new MetaioSDKCallbackHandler();
		mIsCloseToModel = false;
	}
	

	@Override
	protected int getGUILayout() {
		return R.layout.activity_game;
	}

	@Override
	protected IMetaioSDKCallback getMetaioSDKCallbackHandler() {
		return mCallbackHandler;
	}

	@Override
	protected void loadContents() {
		try {
			// The tracking configuration and model come from fixed asset paths. A failure is
			// printed, and globGeometry can stay null.
			String filepath = AssetsManager.getAssetPath(getApplicationContext(),"group/1001/TrackingData_MarkerlessFast.xml");

			// Set tracking configuration
			metaioSDK.setTrackingConfiguration(filepath);

			// Get Geometry
			globGeometry = GeometryUtils.get3DGeometry(getApplicationContext(),"group/1001/obj3d/baobao.obj", metaioSDK);
			// If the model loaded, it is scaled, lowered by 90 on Y and bound to coordinate system
			// 1 until a tracking event rebinds it.
			if (globGeometry != null) {
				globGeometry.setScale(0.8f);
				globGeometry.setTranslation(new Vector3d(0f, -90f, 0f));
				globGeometry.setCoordinateSystemID(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onGeometryTouched(IGeometry geometry) {
	}

	final class MetaioSDKCallbackHandler extends IMetaioSDKCallback {
		@Override
		public void onSDKReady() {
			// show GUI
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					mGUIView.setBackgroundColor(Color.TRANSPARENT);
					mGUIView.setVisibility(View.VISIBLE);

					requestCameraAutoFocusMode();
				}
			});
		}

		/**
		 * The chains are: shock_down to shock_idle to shock_up, then a looping idle. close_down
		 * goes straight to a looping close_idle. Only the idle animations loop.
		 */
		@Override
		public void onAnimationEnd(IGeometry geometry, String animationName) {
			MetaioDebug.log("UnifeyeCallbackHandler.onAnimationEnd: "
					+ animationName);

			if (animationName.equalsIgnoreCase("shock_down")) {
				geometry.startAnimation("shock_idle", false);
			} else if (animationName.equalsIgnoreCase("shock_idle")) {
				geometry.startAnimation("shock_up", false);
			} else if (animationName.equalsIgnoreCase("shock_up")
					|| animationName.equalsIgnoreCase("close_up")) {
				// after "shock_up" or "close_up", loop the idle animation
				// that matches the current "close" state
				if (mIsCloseToModel) {
					geometry.startAnimation("close_idle", true);
				} else {
					geometry.startAnimation("idle", true);
				}
			} else if (animationName.equalsIgnoreCase("close_down")) {
				geometry.startAnimation("close_idle", true);
			}
		}

		@Override
		public void onTrackingEvent(TrackingValuesVector trackingValues) {
			// Only the first tracking value is used. The model, when it loaded, follows whichever
			// coordinate system it reports.
			if (!trackingValues.isEmpty()) {
				if (trackingValues.get(0).isTrackingState() && globGeometry != null) {
					TrackingValues tarck =trackingValues.get(0);
					System.out.println(tarck.getCoordinateSystemID());
					globGeometry.setCoordinateSystemID(tarck.getCoordinateSystemID());
					
				}
			}
		}
	}

	/**
	 * These three fields carry the approach animation across frames. lastDistanceZ is the
	 * reference camera distance, and 0 means "not yet set". maxGlogZ is the rise still left to
	 * apply. isRunGlob marks a rise-and-fall in progress.
	 */
	float lastDistanceZ=0;
	float maxGlogZ =0;
	boolean isRunGlob = false;
	@Override
	public void onDrawFrame() {
		super.onDrawFrame();
		
		// Any exception from the distance check is swallowed, for example when the model failed to
		// load, so the frame still renders.
		try {
			checkDistanceToTarget();
		} catch (Exception e) {
			
		}

	}
	
	Random random = new Random();
	/**
	 * Each call advances the model by at most one step. A full rise-and-fall therefore spans many
	 * frames.
	 */
	private void checkDistanceToTarget() {
		TrackingValues tv =null;
		// The first tracking system among IDs 1 to 4 wins. If none is tracking, tv holds ID 4's
		// values and the else branch resets the reference distance.
		for (int i = 1; i <=4; i++) {
			tv = metaioSDK.getTrackingValues(i);
			if(tv.isTrackingState()){
				break;
			}
		}
		
		if (tv.isTrackingState()) {
			Vector3d translation = tv.getTranslation();
			translation.norm();
			float currDistanceZ = Math.abs(translation.getZ());
			
			// The first tracked frame after a reset only seeds the reference, so no movement is
			// triggered yet.
			if(lastDistanceZ==0){
				lastDistanceZ = currDistanceZ;
			}
			
			float currGlobDistanceZ = Math.abs(globGeometry.getTranslation().getZ());
			if(!isRunGlob){
				// A run starts only when the camera is at least 20 units closer than the
				// reference. For example, last 500 and current 470 gives a drop of 30, and two
				// random heights of 200 and 250 make maxGlogZ 480.
				if(currDistanceZ+20<=lastDistanceZ){
					maxGlogZ = (lastDistanceZ - currDistanceZ)+getRandMaxHeight()+getRandMaxHeight();
					System.out.println("no  currDistanceZ:"+currDistanceZ +"  lastDistanceZ:"+lastDistanceZ+"   maxGlogZ:"+maxGlogZ);
					isRunGlob = true;
					lastDistanceZ =currDistanceZ;
				}else{
					System.out.println("no  currDistanceZ:"+currDistanceZ +"  lastDistanceZ:"+lastDistanceZ);
				}
			}
			
			// Each step uses a random speed from 10 to 29. The model first rises by that speed
			// while maxGlogZ stays positive, then sinks by the same kind of step.
			if(isRunGlob){
				int speend = getRandSpend();
				if(maxGlogZ>0){
					globGeometry.setTranslation(new Vector3d(0f, -90f, speend+currGlobDistanceZ));
					maxGlogZ-=speend;
				}else if(currGlobDistanceZ>=0){
					globGeometry.setTranslation(new Vector3d(0f, -90f, currGlobDistanceZ-speend));
				}
				// The run ends only when the model's Z reads exactly 0. The reference is then
				// moved to the current camera distance, so the next run needs a fresh 20-unit
				// approach.
				if (Math.abs(globGeometry.getTranslation().getZ()) <= 0) {
					isRunGlob = false;
					maxGlogZ=0;
					lastDistanceZ = currDistanceZ;
				}
			}
			
		}else{
			lastDistanceZ =0;
		}
	}

	
	/**
	 * Returns a value from 150 to 299.
	 */
	private int getRandMaxHeight() {
		 return random.nextInt(150) + 150;
	}
	
	private int getRandRotion() {
	    return  random.nextInt(2);
	}
	
	/**
	 * Returns a value from 10 to 29.
	 */
	private int getRandSpend(){
		 return random.nextInt(20) + 10;
	}
	
	/**
	 * Continuous-picture focus is preferred, then continuous-video. If neither is supported, the
	 * camera parameters are left unchanged. This runs on the UI thread from onSDKReady.
	 */
	private void requestCameraAutoFocusMode() {
		Camera mCamera = IMetaioSDKAndroid.getCamera(this);
		Camera.Parameters params = mCamera.getParameters();
		List<String> focusModes = params.getSupportedFocusModes();

		String CAF_PICTURE = "continuous-picture";

		String CAF_VIDEO = "continuous-video";

		// fall back to continuous video focus, or none if neither is supported
		if (!focusModes.contains(CAF_PICTURE)) {
			if (focusModes.contains(CAF_VIDEO)) {
				CAF_PICTURE = CAF_VIDEO;
			} else {
				CAF_PICTURE = "";
			}
		}
		if (!CAF_PICTURE.equals("")) {
			params.setFocusMode(CAF_PICTURE);
			mCamera.setParameters(params);
		}

	}
	
}
