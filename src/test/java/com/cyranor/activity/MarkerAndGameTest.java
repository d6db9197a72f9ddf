/*
 * Robolectric tests of marker scenes, driven through the SDK instance that RichActivityTest.sdk
 * returns. RichActivitybak1 is reached the way a user reaches it, through the group screen, and
 * its movie plane is checked against tracking found and lost, touches and movie end. GameActivity
 * is checked for the scale and placement of its model, a jump when the target comes closer,
 * switching coordinate systems and its chain of animations. Tracking results are fed in with
 * track(), and frames are stepped by calling onDrawFrame directly.
 */
package com.cyranor.activity;

import static com.cyranor.activity.RichActivityTest.sdk;
import static com.cyranor.activity.RichActivityTest.started;
import static com.metaio.sdk.jni.EPLAYBACK_STATUS.EPLAYBACK_STATUS_PAUSED;
import static com.metaio.sdk.jni.EPLAYBACK_STATUS.EPLAYBACK_STATUS_PLAYING;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyranor.AppTest;
import com.cyranor.R;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.TrackingValues;
import com.metaio.sdk.jni.Vector3d;
import com.metaio.tools.io.AssetsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarkerAndGameTest {

	/** RichActivitybak1 as GroupIdActivity opens it for group 1001. */
	static RichActivitybak1 openFixedMarker() throws Exception {
		// The main screen from RichActivityTest.launch provides the button that opens the group
		// screen.
		MainActivity main = RichActivityTest.launch();
		main.findViewById(R.id.btnOpenGroupid).performClick();
		// follow waits for the started intent, checks its target class and builds that activity
		// from the intent.
		GroupIdActivity group = AppTest.follow(main, GroupIdActivity.class);
		((EditText) group.findViewById(R.id.editText1)).setText("1001");
		group.findViewById(R.id.button1).performClick();
		return AppTest.follow(group, RichActivitybak1.class);
	}

	@Test
	public void fixedMarkerTrackedShowsPlanesAndPlaysMovieEachEndRestartsIt() throws Exception {
		RichActivitybak1 bak = openFixedMarker();
		// The fixed marker's tracking setup defines COS1 with id 1.
		assertEquals(1, sdk(bak).getCoordinateSystemID("COS1"));
		List<IGeometry> planes = sdk(bak).getGeometries();
		// Geometries are listed in creation order; index 1 is the movie plane, and indexes 0 and 2
		// are the other planes.
		IGeometry movie = planes.get(1);
		assertEquals(AssetsManager.getAssetPath(bak, "marker/1.3g2"), movie.getMovieTexture());
		// A found result for COS1 at z 500; playback starts asynchronously, which is why the test
		// uses waitFor.
		sdk(bak).track(new TrackingValues(1, "COS1", true, new Vector3d(0, 0, 500)));
		AppTest.waitFor(() -> movie.getMovieTextureStatus().getPlaybackStatus() == EPLAYBACK_STATUS_PLAYING);
		assertEquals(1, movie.getCoordinateSystemID());
		assertEquals(1, planes.get(0).getCoordinateSystemID());
		assertTrue(planes.get(0).isVisible() && movie.isVisible());
		// The third plane stays hidden even while the marker is tracked.
		assertFalse(planes.get(2).isVisible());
		// Touching the playing movie pauses it immediately.
		bak.onGeometryTouched(movie);
		assertEquals(EPLAYBACK_STATUS_PAUSED, movie.getMovieTextureStatus().getPlaybackStatus());
		// Delivers the end-of-movie callback by hand; playback has to start again, so the movie
		// loops after each end.
		bak.getMetaioSDKCallbackHandler().onMovieEnd(movie, new File(movie.getMovieTexture()));
		AppTest.waitFor(() -> movie.getMovieTextureStatus().getPlaybackStatus() == EPLAYBACK_STATUS_PLAYING);
	}

	@Test
	public void fixedMarkerLostRightAfterFoundLeavesMovieStopped() throws Exception {
		RichActivitybak1 bak = openFixedMarker();
		IGeometry movie = sdk(bak).getGeometries().get(1);
		sdk(bak).track(new TrackingValues(1, "COS1", true, new Vector3d(0, 0, 500)));
		sdk(bak).track(new TrackingValues(1, "COS1", false, new Vector3d(0, 0, 500)));
		Thread.sleep(500);
		assertNotEquals(EPLAYBACK_STATUS_PLAYING, movie.getMovieTextureStatus().getPlaybackStatus());
		// The movie stays attached to COS1 after the target is lost.
		assertEquals(1, movie.getCoordinateSystemID());
	}

	@Test
	public void fixedMarkerButtonsOpenVideoPageAndMainScreenAndBackCloses() throws Exception {
		RichActivitybak1 bak = openFixedMarker();
		// The full button opens VideoActivity with the extracted movie's file path as its only url
		// entry.
		bak.findViewById(R.id.fullButton).performClick();
		VideoActivity video = AppTest.follow(bak, VideoActivity.class);
		assertArrayEquals(new String[] { AssetsManager.getAssetPath(bak, "marker/1.3g2") },
				video.getIntent().getStringArrayExtra("url"));
		bak.findViewById(R.id.moreButton).performClick();
		// The more button starts WebViewActivity; the expected text pairs the class with a
		// marketId extra of 0.
		assertEquals(".activity.WebViewActivity:0", started(bak, "marketId"));
		// The system button returns to MainActivity and finishes this screen.
		bak.findViewById(R.id.systemButton).performClick();
		assertEquals(".activity.MainActivity", started(bak, null));
		assertTrue(bak.isFinishing());
		// A fresh instance built directly, without the group screen's intent, still finishes when
		// Back is pressed.
		bak = Robolectric.buildActivity(RichActivitybak1.class).setup().get();
		bak.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(bak.isFinishing());
	}

	@Test
	public void gameModelLoadsFollowsTargetRisesWhenCloserFallsBackAndChainsAnimations() throws Exception {
		RichActivityTest.launch();
		// Only create() runs at first, so the camera parameters can be prepared before start and
		// resume.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
		GameActivity game = controller.get();
		View gui = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// The GUI root starts opaque black and becomes transparent after resume once the looper is
		// idled.
		assertEquals(Color.BLACK, ((ColorDrawable) gui.getBackground()).getColor());
		Camera.Parameters params = IMetaioSDKAndroid.getCamera(game).getParameters();
		// Both focus modes are reported as supported, and the mode starts as auto, so the
		// activity's switch can be observed.
		shadowOf(params).setSupportedFocusModes("auto", "continuous-picture");
		params.setFocusMode("auto");
		controller.start().postCreate(null).resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) gui.getBackground()).getColor());
		// The activity has switched to continuous-picture focus from the supported modes.
		assertEquals("continuous-picture", IMetaioSDKAndroid.getCamera(game).getParameters().getFocusMode());
		IGeometry model = sdk(game).getGeometries().get(0);
		// The model loads at scale 0.8, lowered 90 on y, and attached to COS1.
		assertEquals(0.8f, model.getScale(), 0f);
		assertEquals(-90f, model.getTranslation().getY(), 0f);
		assertEquals(1, model.getCoordinateSystemID());
		sdk(game).track(new TrackingValues(1, "COS1", true, new Vector3d(0, 0, 500)));
		game.onDrawFrame();
		// At z 500 the model sits on the target, at z 0, after one frame.
		assertEquals(0f, model.getTranslation().getZ(), 0f);
		// Moving the target 30 closer, to z 470, starts a jump.
		sdk(game).track(new TrackingValues(1, "COS1", true, new Vector3d(0, 0, 470)));
		float top = 0;
		// Steps up to 3000 frames until the model has risen and come back to z 0, keeping the
		// highest z reached.
		for (int i = 0; i < 3000 && (top == 0 || model.getTranslation().getZ() != 0); i++) {
			game.onDrawFrame();
			top = Math.max(top, model.getTranslation().getZ());
		}
		// The jump rises at least 330 above the target.
		assertTrue(top >= 330);
		game.onDrawFrame();
		// Staying at z 470 does not start another jump, so one move closer gives exactly one jump.
		assertEquals(0f, model.getTranslation().getZ(), 0f);
		// Tracking a second target moves the model to COS2.
		sdk(game).track(new TrackingValues(2, "COS2", true, new Vector3d(0, 0, 470)));
		assertEquals(2, model.getCoordinateSystemID());
		IMetaioSDKCallback callback = game.getMetaioSDKCallbackHandler();
		// Each animation end starts the next one: shock_down, then shock_idle, then shock_up, then
		// idle.
		callback.onAnimationEnd(model, "shock_down");
		assertEquals("shock_idle", model.getAnimation());
		callback.onAnimationEnd(model, "shock_idle");
		assertEquals("shock_up", model.getAnimation());
		callback.onAnimationEnd(model, "shock_up");
		assertEquals("idle", model.getAnimation());
	}

	/** Opened before the main screen has extracted the assets: no model, and tracking goes on. */
	@Test
	public void gameWithoutItsModelSurvivesTracking() throws Exception {
		// Built without RichActivityTest.launch, so the model's files have not been extracted and
		// no geometry is created.
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertTrue(sdk(game).getGeometries().isEmpty());
		// Tracking a target and drawing a frame without any geometry must not throw.
		sdk(game).track(new TrackingValues(1, "COS1", true, new Vector3d(0, 0, 500)));
		game.onDrawFrame();
	}
}
