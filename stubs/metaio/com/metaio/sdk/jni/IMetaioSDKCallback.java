/* Stand-in for the AR SDK's callback: the events it reports to the app. */
package com.metaio.sdk.jni;

import java.io.File;

public abstract class IMetaioSDKCallback {
	public void onSDKReady() {
	}

	public void onTrackingEvent(TrackingValuesVector trackingValues) {
	}

	public void onMovieEnd(IGeometry geometry, File movieName) {
	}

	public void onAnimationEnd(IGeometry geometry, String animationName) {
	}
}
