/*
 * Stand-in for the AR SDK's tracking values of one coordinate system: what the camera sees of a
 * tracked image (its COS id and name, whether it is tracked, and its distance as a translation).
 */
package com.metaio.sdk.jni;

public class TrackingValues {
	private final int coordinateSystemID;
	private final String cosName;
	private final boolean tracking;
	private final Vector3d translation;

	public TrackingValues(int coordinateSystemID, String cosName, boolean tracking, Vector3d translation) {
		this.coordinateSystemID = coordinateSystemID;
		this.cosName = cosName;
		this.tracking = tracking;
		this.translation = translation;
	}

	public int getCoordinateSystemID() {
		return coordinateSystemID;
	}

	public String getCosName() {
		return cosName;
	}

	public String getState() {
		return tracking ? "ETS_FOUND" : "ETS_LOST";
	}

	public boolean isTrackingState() {
		return tracking;
	}

	public Vector3d getTranslation() {
		return translation;
	}
}
