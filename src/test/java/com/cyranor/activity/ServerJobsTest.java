/*
 * Exercises the main screen's server-backed jobs against the server that launch() starts before
 * each test: the show page, fetching a group by draw code, the group-ID screen, the activation
 * screen and direct ArServerManager calls. Each outcome is read from the next started activity,
 * the latest toast, the group's SQL rows and files, or the server's click count. Because these
 * jobs finish off the main thread, results are awaited with AppTest.waitFor instead of being
 * checked straight after a click.
 */
package com.cyranor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyranor.AppTest;
import com.cyranor.R;
import com.evreno.manager.ArServerManager;
import com.evreno.util.AssetUtils;
import com.evreno.util.MyProperties;
import com.evreno.util.SQLDBUtils;
import com.evreno.util.SharedPreferencesDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	private MainActivity main;

	/**
	 * This runs before each test, so every test gets a started server and a fresh main screen.
	 */
	@Before
	public void launch() {
		AppTest.startServer();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The class of the next activity that the given one starts. */
	private static String started(Activity from) throws Exception {
		// It waits until an intent is queued, then consumes it, so a second call sees the next
		// one.
		AppTest.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static void type(Activity a, int field, int button, String text) {
		((EditText) a.findViewById(field)).setText(text);
		a.findViewById(button).performClick();
	}

	private static void waitToast(String text) throws Exception {
		AppTest.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showButtonOpensPageOfMarket0() throws Exception {
		main.findViewById(R.id.btnShow).performClick();
		WebView web = AppTest.follow(main, WebViewActivity.class).findViewById(R.id.webView);
		AppTest.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(MyProperties.getValue("http.url") + "pages/0.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void drawCodeStoresGroupRowsAndOpensArScreen() throws Exception {
		// An empty code is refused at once, "404" finds nothing, and "1002" opens the AR screen
		// and stores that group's two rows.
		type(main, R.id.drawCodeEditText, R.id.drawButton, "");
		assertEquals("不能为空！", ShadowToast.getTextOfLatestToast());
		type(main, R.id.drawCodeEditText, R.id.drawButton, "404");
		waitToast("未提取到资源！");
		// A null here shows the unknown code started no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		type(main, R.id.drawCodeEditText, R.id.drawButton, "1002");
		// The start is awaited before the toast, because started() blocks until the intent exists.
		assertEquals(RichActivity.class.getName(), started(main));
		waitToast("提取成功，正在进入！");
		assertEquals(2, new SQLDBUtils(main).get(null, null, "1002").size());
	}

	@Test
	public void groupIdButtonOpensGroupIdScreenThatStoresRows() throws Exception {
		main.findViewById(R.id.btnOpenGroupid).performClick();
		GroupIdActivity g = AppTest.follow(main, GroupIdActivity.class);
		type(g, R.id.editText1, R.id.button1, "");
		assertEquals("不能为空！", ShadowToast.getTextOfLatestToast());
		type(g, R.id.editText1, R.id.button1, "404");
		waitToast("未提取到资源");
		type(g, R.id.editText1, R.id.button1, "1001");
		// The group-ID screen opens RichActivitybak1, not RichActivity.
		assertEquals(RichActivitybak1.class.getName(), started(g));
		assertEquals(2, new SQLDBUtils(g).get(null, null, "1001").size());
	}

	@Test
	public void activationReplacesRowsWritesXmlAndImages() throws Exception {
		// A stale row, id 99 in group 1002, is stored first; afterwards the group has exactly the
		// two server rows, so activation replaced it rather than adding to it.
		Map<String, Object> old = new HashMap<String, Object>();
		old.put("id", "99");
		old.put("groupId", "1002");
		new SQLDBUtils(main).doAddDB(Collections.singletonList(old));
		Intent intent = new Intent(main, ActivationActivity.class).putExtra("groupId", "1002");
		Robolectric.buildActivity(ActivationActivity.class, intent).setup();
		File dir = new File(AssetUtils.getFilePath(main), "1002");
		AppTest.waitFor(() -> new File(dir, "marker3.jpg").exists() && new File(dir, "marker4.jpg").exists());
		assertEquals("1002", SharedPreferencesDB.getGroupId(main));
		assertEquals(2, new SQLDBUtils(main).get(null, null, "1002").size());
		String xml = new String(Files.readAllBytes(new File(dir, "TrackingData_MarkerlessFast.xml").toPath()), "UTF-8");
		// Splitting on "<COS>" and subtracting one counts occurrences: "a<COS>b<COS>c" gives 3
		// pieces, so 2; this holds because the text doesn't end with "<COS>", whose trailing empty
		// piece split would drop.
		assertEquals(2, xml.split("<COS>").length - 1);
		for (String s : new String[] { "<Name>m3</Name>", "<Name>m4</Name>", ">marker3.jpg<", ">marker4.jpg<" }) {
			assertTrue(s, xml.contains(s));
		}
	}

	@Test
	public void serverCallsListAllRowsCountClicksAndGiveVersion() throws Exception {
		ArServerManager server = new ArServerManager();
		// The server reports four markets and version code 1.
		assertEquals(4, server.getAllMarket(main).size());
		assertEquals(1, server.getVerCode(main));
		// 真机上活动网络有类型名，Robolectric 的没有
		ConnectivityManager cm = (ConnectivityManager) main.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The type name is written so that recordMarket sees a named network.
		ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "MOBILE");
		int before = AppTest.clicks("2");
		server.recordMarket("2", main);
		assertEquals(before + 1, AppTest.clicks("2"));
	}
}
