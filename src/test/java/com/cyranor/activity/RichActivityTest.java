/*
 * Tests the AR screen RichActivity through the SDK object read by reflection from its metaioSDK
 * field: track calls on it feed tracking values to the activity, and its geometry list exposes the
 * three planes the activity creates. launch() builds the main screen as after install on a mobile
 * network and waits for its asset task. open() clicks the AR button and waits until the tracking
 * configuration knows marker m1. play() tracks m1 on coordinate system 2 and waits for the movie
 * plane to play. On top of these, the tests check plane placement, group syncing, which movie
 * parts play on and off Wi-Fi, touch handling, the full-screen video screen and navigation.
 */
package com.cyranor.activity;

import static com.metaio.sdk.jni.EPLAYBACK_STATUS.EPLAYBACK_STATUS_PAUSED;
import static com.metaio.sdk.jni.EPLAYBACK_STATUS.EPLAYBACK_STATUS_PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import com.cyranor.AppTest;
import com.cyranor.R;
import com.evreno.util.AssetUtils;
import com.evreno.util.SQLDBUtils;
import com.evreno.util.SharedPreferencesDB;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.TrackingValues;
import com.metaio.sdk.jni.Vector3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RichActivityTest {

	/** The app launched as after install (mobile network), its assets extracted. */
	static MainActivity launch() throws Exception {
		AppTest.startServer();
		// the preferences are cached statically: point them at this install's
		SharedPreferencesDB.init(RuntimeEnvironment.getApplication());
		// The network is set before the activity is built, so the launch runs as on a mobile
		// connection rather than Wi-Fi.
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// mTask is the main screen's AsyncTask; waiting for FINISHED means asset extraction is
		// complete before any test reads the files.
		AppTest.waitFor(() -> ((AsyncTask<?, ?, ?>) main.mTask).getStatus() == AsyncTask.Status.FINISHED);
		return main;
	}

	/** The active network as a device names it (Robolectric's default has no type name). */
	static void network(int type, String name) {
		// The info is built as CONNECTED with the given type, subtype 0, available and connected;
		// the type name is then written by reflection, because this factory takes none.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** The AR button's screen, the group's tracking configuration loaded. */
	static RichActivity open() throws Exception {
		MainActivity main = launch();
		main.findViewById(R.id.btnOpenArRich).performClick();
		RichActivity rich = AppTest.follow(main, RichActivity.class);
		// Any coordinate system ID above 0 for m1 means the group's tracking configuration has
		// loaded.
		AppTest.waitFor(() -> sdk(rich).getCoordinateSystemID("m1") > 0);
		return rich;
	}

	/** Marker m1 tracked on COS 2 until its first part plays; the movie plane. */
	static IGeometry play(RichActivity rich) throws Exception {
		// The values are coordinate system 2, marker m1, tracked, translated 500 along z.
		sdk(rich).track(new TrackingValues(2, "m1", true, new Vector3d(0, 0, 500)));
		// Index 1 is the movie plane; index 0 is the image plane and index 2 the play icon, as the
		// touch test shows.
		IGeometry movie = sdk(rich).getGeometries().get(1);
		AppTest.waitFor(() -> movie.getMovieTextureStatus().getPlaybackStatus() == EPLAYBACK_STATUS_PLAYING);
		return movie;
	}

	static IMetaioSDKAndroid sdk(Activity activity) {
		return ReflectionHelpers.getField(activity, "metaioSDK");
	}

	/**
	 * The result is the short class name, plus ":" and the named string extra when extra isn't
	 * null, for example ".activity.WebViewActivity:0".
	 */
	static String started(Activity from, String extra) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent.getComponent().getShortClassName() + (extra == null ? "" : ":" + intent.getStringExtra(extra));
	}

	static File part(String name) {
		// Movie parts of group 1001 live under the app's file path in 1001/geometry.
		return new File(AssetUtils.getFilePath(RuntimeEnvironment.getApplication()) + "/1001/geometry/" + name);
	}

	@Test
	public void arButtonOpensArScreenAndClosesMainScreen() throws Exception {
		MainActivity main = launch();
		main.findViewById(R.id.btnOpenArRich).performClick();
		AppTest.follow(main, RichActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void openMakesPlanesSyncsGroupAndLoadsTrackingConfiguration() throws Exception {
		RichActivity rich = open();
		List<IGeometry> planes = sdk(rich).getGeometries();
		assertEquals(3, planes.size());
		assertEquals(0, planes.get(0).getCoordinateSystemID());
		assertEquals(1, planes.get(1).getCoordinateSystemID());
		assertEquals(2f, planes.get(1).getTranslation().getZ(), 0f);
		assertEquals(4f, planes.get(2).getTranslation().getZ(), 0f);
		// Two rows for group 1001 were synced from the server while the screen opened.
		assertEquals(2, new SQLDBUtils(rich).get().size());
		String dir = AssetUtils.getFilePath(rich) + "/1001/";
		assertTrue(new File(dir + "marker1.jpg").isFile() && new File(dir + "marker2.jpg").isFile());
		assertEquals(dir + "TrackingData_MarkerlessFast.xml", AssetUtils.getTrackingData_MarkerlessFastXmlPath("1001", rich));
		assertEquals(1, sdk(rich).getCoordinateSystemID("m2"));
		assertEquals(2, sdk(rich).getCoordinateSystemID("m1"));
		View guide = rich.findViewById(R.id.richLinarLayout);
		assertEquals(View.VISIBLE, guide.getVisibility());
		rich.findViewById(R.id.richImageClose).performClick();
		assertEquals(View.GONE, guide.getVisibility());
		// A fresh RichActivity also keeps the guide hidden, so closing it persists beyond one
		// activity instance.
		RichActivity again = Robolectric.buildActivity(RichActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.richLinarLayout).getVisibility());
	}

	@Test
	public void trackedMarkerOffWifiPlaysLowPartsInTurnRecordsClickAndLostPauses() throws Exception {
		RichActivity rich = open();
		// The click count for market "1" is read before playing, so the +1 awaited later proves
		// this play recorded exactly one click.
		int before = AppTest.clicks("1");
		IGeometry movie = play(rich);
		List<IGeometry> planes = sdk(rich).getGeometries();
		assertEquals(part("lowv1_1.3g2").getPath(), movie.getMovieTexture());
		assertEquals(2, movie.getCoordinateSystemID());
		// The image plane follows the movie onto m1's coordinate system 2.
		assertEquals(2, planes.get(0).getCoordinateSystemID());
		assertTrue(planes.get(0).isVisible() && movie.isVisible());
		AppTest.waitFor(() -> rich.findViewById(R.id.fullButton).getVisibility() == View.VISIBLE);
		// Reporting the end of the first part makes the activity load the second low part onto the
		// same plane.
		rich.getMetaioSDKCallbackHandler().onMovieEnd(movie, new File(movie.getMovieTexture()));
		AppTest.waitFor(() -> part("lowv1_2.3g2").getPath().equals(movie.getMovieTexture()));
		// Off Wi-Fi the standard part v1_1 is never downloaded.
		assertFalse(part("v1_1.3g2").exists());
		AppTest.waitFor(() -> AppTest.clicks("1") == before + 1);
		// Tracking m1 as lost pauses playback and hides all three planes.
		sdk(rich).track(new TrackingValues(2, "m1", false, new Vector3d(0, 0, 500)));
		assertEquals(EPLAYBACK_STATUS_PAUSED, movie.getMovieTextureStatus().getPlaybackStatus());
		assertFalse(planes.get(0).isVisible() || movie.isVisible() || planes.get(2).isVisible());
	}

	/** The camera moves from m1 to m2: m2 found, then m1 lost. */
	@Test
	public void losingAnotherMarkerKeepsContentOnTheTrackedOne() throws Exception {
		RichActivity rich = open();
		Vector3d at = new Vector3d(0, 0, 500);
		sdk(rich).track(new TrackingValues(2, "m1", true, at));
		// Both values arrive in one call, m2 found before m1 lost; the content moves to m2's
		// coordinate system 1 and stays visible instead of hiding.
		sdk(rich).track(new TrackingValues(1, "m2", true, at), new TrackingValues(2, "m1", false, at));
		IGeometry image = sdk(rich).getGeometries().get(0);
		assertEquals(1, image.getCoordinateSystemID());
		assertTrue(image.isVisible() && sdk(rich).getGeometries().get(1).isVisible());
	}

	/** Reopened while the server is down: the last synced configuration loads, the progress hides. */
	@Test
	public void failedSyncHidesProgressAndLoadsStoredConfiguration() throws Exception {
		// A first open syncs and stores the configuration; after it is finished, the screen is
		// reopened while the server is unreachable.
		open().finish();
		AppTest.unreachable(() -> {
			RichActivity rich = Robolectric.buildActivity(RichActivity.class).setup().get();
			View progress = rich.findViewById(R.id.progressBar1);
			AppTest.waitFor(() -> progress.getVisibility() == View.GONE);
			assertEquals(2, sdk(rich).getCoordinateSystemID("m1"));
			return null;
		});
	}

	@Test
	public void onWifiTheSdPartsPlay() throws Exception {
		RichActivity rich = open();
		// Switching to Wi-Fi after open but before play still selects the standard parts, so the
		// choice is made when playback starts.
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		assertEquals(part("v1_1.3g2").getPath(), play(rich).getMovieTexture());
	}

	@Test
	public void offWifiCachedSdPartsPlay() throws Exception {
		RichActivity rich = open();
		// Empty files for both standard parts count as cached, so off Wi-Fi they play and the low
		// part is never fetched.
		part("v1_1.3g2").getParentFile().mkdirs();
		new FileOutputStream(part("v1_1.3g2")).close();
		new FileOutputStream(part("v1_2.3g2")).close();
		assertEquals(part("v1_1.3g2").getPath(), play(rich).getMovieTexture());
		assertFalse(part("lowv1_1.3g2").exists());
	}

	@Test
	public void touchingMoviePausesOrPlaysItAndPlayIconPlays() throws Exception {
		RichActivity rich = open();
		IGeometry movie = play(rich);
		IGeometry icon = sdk(rich).getGeometries().get(2);
		// Touching the movie toggles pause and play, and the icon is shown only while paused;
		// touching the icon while paused resumes playback and hides it.
		rich.onGeometryTouched(movie);
		assertEquals(EPLAYBACK_STATUS_PAUSED, movie.getMovieTextureStatus().getPlaybackStatus());
		assertTrue(icon.isVisible());
		rich.onGeometryTouched(movie);
		assertEquals(EPLAYBACK_STATUS_PLAYING, movie.getMovieTextureStatus().getPlaybackStatus());
		assertFalse(icon.isVisible());
		rich.onGeometryTouched(movie);
		rich.onGeometryTouched(icon);
		assertEquals(EPLAYBACK_STATUS_PLAYING, movie.getMovieTextureStatus().getPlaybackStatus());
		assertFalse(icon.isVisible());
	}

	@Test
	public void fullScreenPlaysPartsInTurnAndItsButtonsWork() throws Exception {
		RichActivity rich = open();
		View full = rich.findViewById(R.id.fullButton);
		// Before anything plays, full screen only shows the no-video toast; idling lets the posted
		// toast appear.
		full.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂无视频！", ShadowToast.getTextOfLatestToast());
		play(rich);
		View progress = rich.findViewById(R.id.progressBar1);
		// Full screen is used only once the button shows and the progress bar has hidden, that is,
		// once the part is ready.
		AppTest.waitFor(() -> full.getVisibility() == View.VISIBLE && progress.getVisibility() == View.GONE);
		full.performClick();
		VideoActivity video = AppTest.follow(rich, VideoActivity.class);
		ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.videoView1));
		assertEquals(part("lowv1_1.3g2").getPath(), view.getVideoURIString());
		// Calling the completion listener with null advances the view to the second part and
		// starts it.
		view.getOnCompletionListener().onCompletion(null);
		assertEquals(part("lowv1_2.3g2").getPath(), view.getVideoURIString());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		video.findViewById(R.id.mainButton).performClick();
		assertEquals(".activity.MainActivity", started(video, null));
		assertTrue(video.isFinishing());
		// The first video screen is already finishing, so a new one is built from the same intent
		// to test its back button.
		video = Robolectric.buildActivity(VideoActivity.class, video.getIntent()).setup().get();
		video.findViewById(R.id.backButton).performClick();
		assertTrue(video.isFinishing());
	}

	@Test
	public void moreOpensPageOfTrackedMarketElseOfMarketZero() throws Exception {
		RichActivity rich = open();
		View more = rich.findViewById(R.id.moreButton);
		// With nothing tracked, the page of market 0 opens; once m1 is tracked, the page of its
		// market 1 opens.
		more.performClick();
		assertEquals(".activity.WebViewActivity:0", started(rich, "marketId"));
		sdk(rich).track(new TrackingValues(2, "m1", true, new Vector3d(0, 0, 500)));
		more.performClick();
		assertEquals(".activity.WebViewActivity:1", started(rich, "marketId"));
	}

	@Test
	public void systemOpensMainScreenAndBackClosesArScreen() throws Exception {
		RichActivity rich = open();
		rich.findViewById(R.id.systemButton).performClick();
		assertTrue(rich.isFinishing());
		MainActivity main = AppTest.follow(rich, MainActivity.class);
		main.findViewById(R.id.btnOpenArRich).performClick();
		rich = AppTest.follow(main, RichActivity.class);
		// The back key goes through dispatchKeyEvent, the same path a hardware key takes.
		rich.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(rich.isFinishing());
	}
}
