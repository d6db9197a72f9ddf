/*
 * A Robolectric test of MainActivity's launch. It checks the labels of the five buttons, that the
 * first panel is shown and the second hidden, and that group 1001 is stored as the current group.
 * It then waits until extraction has produced both a model file for that group and a shared image.
 */
package com.cyranor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyranor.AppTest;
import com.cyranor.R;
import com.evreno.util.SharedPreferencesDB;
import com.metaio.tools.io.AssetsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchShowsButtonsExtractsAssetsAndSelectsGroup1001() throws Exception {
		// setup() runs create, start and resume, so the view tree and the launch work exist before
		// the assertions.
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("扫一扫", ((Button) activity.findViewById(R.id.btnOpenArRich)).getText().toString());
		assertEquals("展示", ((Button) activity.findViewById(R.id.btnShow)).getText().toString());
		assertEquals("设置", ((Button) activity.findViewById(R.id.optionButton)).getText().toString());
		assertEquals("分组", ((Button) activity.findViewById(R.id.btnOpenGroupid)).getText().toString());
		assertEquals("提取", ((Button) activity.findViewById(R.id.drawButton)).getText().toString());
		assertTrue(activity.findViewById(R.id.drawCodeEditText) instanceof EditText);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutMain1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutMain2).getVisibility());
		assertEquals("1001", SharedPreferencesDB.getGroupId(activity));
		// The extracted files appear asynchronously; waitFor idles the main looper and polls for
		// up to 15 seconds.
		AppTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AssetsManager.getAssetPath(activity, "group/1001/obj3d/baobao.obj") != null
						&& AssetsManager.getAssetPath(activity, "image/play.png") != null;
			}
		});
	}
}
