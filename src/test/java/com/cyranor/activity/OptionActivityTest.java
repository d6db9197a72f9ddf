/*
 * Drives the options screen the way a user reaches it: MainActivity is built, its options button
 * is clicked, and AppTest.follow yields the OptionActivity it started. Each test goes through
 * open(), which starts the test server first, then clicks one button and checks the result: the
 * about and help screens, clearing stored groups, the three outcomes of the update check, the exit
 * confirmation and the back button. The update tests share update(), which must finish before
 * their assertions run, because the answer reaches the screen only after a worker thread ends.
 */
package com.cyranor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.cyranor.AppTest;
import com.cyranor.R;
import com.evreno.util.AssetUtils;
import com.evreno.util.SQLDBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {

	/** Main screen, options button: the options screen. */
	private OptionActivity open() throws Exception {
		// The server is started before the main screen is built, so setup and every later server
		// call have something to reach.
		AppTest.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.optionButton).performClick();
		return AppTest.follow(main, OptionActivity.class);
	}

	/** Update: the progress dialog until the answer, and the worker thread ends. */
	private void update(OptionActivity o) throws Exception {
		o.findViewById(R.id.btnUpdate).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The helper waits for the dialog to close, then joins every thread whose class name
		// starts with OptionActivity's name, such as its inner or anonymous thread classes, for up
		// to 5 s each; a thread still alive after that fails the test, so later assertions never
		// race with it.
		AppTest.waitFor(() -> !progress.isShowing());
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(OptionActivity.class.getName())) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
		}
	}

	@Test
	public void optionsButtonOpensOptions() throws Exception {
		assertEquals("检查更新", ((TextView) open().findViewById(R.id.btnUpdate)).getText().toString());
	}

	@Test
	public void usAndHelpShowTheirText() throws Exception {
		OptionActivity o = open();
		o.findViewById(R.id.btnUs).performClick();
		LeadActivity lead = AppTest.follow(o, LeadActivity.class);
		assertEquals(o.getString(R.string.lead_text), ((TextView) lead.findViewById(R.id.text)).getText().toString());
		o.findViewById(R.id.btnHelp).performClick();
		HelpActivity help = AppTest.follow(o, HelpActivity.class);
		assertEquals(o.getString(R.string.help_text), ((TextView) help.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void clearDeletesGroupFoldersAndRows() throws Exception {
		OptionActivity o = open();
		// One row and one tracking file for group 1001 make both stores non-empty before the
		// clear, so the checks after it show that the clear removed them.
		new SQLDBUtils(o).doAddDB(List.<Map<String, Object>>of(Map.of("id", "1", "groupId", "1001")));
		AssetUtils.addTrackingData_markerlessFastFile("<x/>", "1001", o);
		File groups = new File(o.getFilesDir(), "cyranor/group");
		assertTrue(new File(groups, "1001/TrackingData_MarkerlessFast.xml").exists());
		o.findViewById(R.id.btnClear).performClick();
		// The clear finishes asynchronously, so the completion toast is the signal to check the
		// files and rows.
		AppTest.waitFor(() -> "清理完成！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(groups.exists());
		// get() with no rows gives null rather than an empty list, as StorageRulesTest also pins.
		assertNull(new SQLDBUtils(o).get());
	}

	@Test
	public void updateOffersNewerVersionThenDownloadsAndInstalls() throws Exception {
		OptionActivity o = open();
		update(o);
		// The offer appears because the version installed by default is below the one the server
		// reports; updateSaysNewestWhenSameVersion takes the other branch.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download runs off the main thread, so the test waits until the install intent is
		// queued before taking it.
		AppTest.waitFor(() -> shadowOf(o).peekNextStartedActivity() != null);
		Intent install = shadowOf(o).getNextStartedActivity();
		File apk = new File(o.getFilesDir(), "cyranor/cyranor.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// Equal byte length with the server's stub file shows the whole download was written.
		assertEquals(new File("stubs/server/data/files/cyranor.apk").length(), apk.length());
	}

	@Test
	public void updateSaysNewestWhenSameVersion() throws Exception {
		OptionActivity o = open();
		PackageInfo info = o.getPackageManager().getPackageInfo(o.getPackageName(), 0);
		// Raising the installed versionCode to 2, above the 1 that ServerJobsTest reads from the
		// same server, makes the check report that the app is already up to date.
		info.versionCode = 2;
		shadowOf(o.getPackageManager()).installPackage(info);
		update(o);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateSaysServerUnreachable() throws Exception {
		OptionActivity o = open();
		// The update runs inside unreachable so that its server call fails; the lambda returns
		// null only because the block form needs a value.
		AppTest.unreachable(() -> {
			update(o);
			return null;
		});
		assertEquals("无法连接服务器，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	/** 确定 ends the process (System.exit): not clicked here. */
	@Test
	public void exitAsksAndCancelLeavesEverything() throws Exception {
		OptionActivity o = open();
		o.findViewById(R.id.btnExit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出程序？", shadowOf(confirm).getMessage().toString());
		assertEquals("确定", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the dismiss posted by the click before isShowing is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		assertFalse(o.isFinishing());
	}

	@Test
	public void backButtonClosesOptions() throws Exception {
		OptionActivity o = open();
		// Back only finishes the screen; no next activity is asserted.
		o.findViewById(R.id.backButton).performClick();
		assertTrue(o.isFinishing());
	}
}
