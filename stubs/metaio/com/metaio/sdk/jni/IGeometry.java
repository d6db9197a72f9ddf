/*
 * Stand-in for the AR SDK's geometry (an image plane, a movie plane or a 3D model). Nothing is
 * drawn: it keeps what the app sets (scale, translation, coordinate system, visibility, movie and
 * animation) so that the state can be read back.
 */
package com.metaio.sdk.jni;

import java.io.File;

public class IGeometry {
	private float scale = 1f;
	private Vector3d translation = new Vector3d(0f, 0f, 0f);
	private int coordinateSystemID = 1;
	private boolean visible = true;
	private String movieTexture;
	private EPLAYBACK_STATUS playbackStatus = EPLAYBACK_STATUS.EPLAYBACK_STATUS_STOPPED;
	private String animation;

	IGeometry() {
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

	public void setTranslation(Vector3d translation) {
		this.translation = translation;
	}

	public Vector3d getTranslation() {
		return translation;
	}

	public void setCoordinateSystemID(int coordinateSystemID) {
		this.coordinateSystemID = coordinateSystemID;
	}

	public int getCoordinateSystemID() {
		return coordinateSystemID;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/** Sets the movie shown on this geometry; false when the file is missing. */
	public boolean setMovieTexture(String path) {
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		movieTexture = path;
		playbackStatus = EPLAYBACK_STATUS.EPLAYBACK_STATUS_STOPPED;
		return true;
	}

	public String getMovieTexture() {
		return movieTexture;
	}

	public void startMovieTexture(boolean loop) {
		if (movieTexture != null) {
			playbackStatus = EPLAYBACK_STATUS.EPLAYBACK_STATUS_PLAYING;
		}
	}

	public void startMovieTexture() {
		startMovieTexture(false);
	}

	public void pauseMovieTexture() {
		if (playbackStatus == EPLAYBACK_STATUS.EPLAYBACK_STATUS_PLAYING) {
			playbackStatus = EPLAYBACK_STATUS.EPLAYBACK_STATUS_PAUSED;
		}
	}

	public MovieTextureStatus getMovieTextureStatus() {
		return new MovieTextureStatus(playbackStatus);
	}

	public void startAnimation(String animationName, boolean loop) {
		animation = animationName;
	}

	public String getAnimation() {
		return animation;
	}
}
