/*
 * Stand-in for the AR SDK's camera activity (the real SDK, with its renderer and camera, cannot be
 * had here). It inflates the subclass's GUI layout into mGUIView, gives it an IMetaioSDKAndroid,
 * and after the subclass's onCreate registers its callback, calls loadContents() and onSDKReady().
 * Frames (onDrawFrame) and touches (onGeometryTouched) are delivered by whoever drives it.
 */
package com.metaio.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.IMetaioSDKCallback;

public abstract class ARViewActivity extends Activity {
	protected IMetaioSDKAndroid metaioSDK;
	protected View mGUIView;

	protected abstract int getGUILayout();

	protected abstract IMetaioSDKCallback getMetaioSDKCallbackHandler();

	protected abstract void loadContents();

	protected abstract void onGeometryTouched(IGeometry geometry);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metaioSDK = new IMetaioSDKAndroid();
		mGUIView = View.inflate(this, getGUILayout(), null);
		setContentView(mGUIView);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		IMetaioSDKCallback callback = getMetaioSDKCallbackHandler();
		metaioSDK.registerCallback(callback);
		loadContents();
		if (callback != null) {
			callback.onSDKReady();
		}
	}

	/** Called by the renderer once per frame. */
	public void onDrawFrame() {
	}
}
