/*
 * Covers AssetUtils' group folder listing, FileUtils.mergeFiles, SQLDBUtils.updateFileSize,
 * SharedPreferencesDB's first-launch flag and clearing, and SIMCardInfo's provider lookup, each
 * called directly on the Robolectric application context. Every test sets up its own files, rows,
 * preferences or subscriber ID and checks the helper's result, including its missing-input cases.
 */
package com.evreno.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The calls that nothing in the app makes yet. */
@RunWith(RobolectricTestRunner.class)
public class UncalledJobsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void groupFoldersAndMergedParts() throws Exception {
		// Listing right after addGroupByFile is still empty, so in this state that call creates no
		// group folder.
		AssetUtils.addGroupByFile(context);
		assertTrue(AssetUtils.getGroupName(context).isEmpty());
		File group = new File(AssetUtils.getFilePath(context), "1002");
		// A true mkdir proves the folder didn't exist before, so the listing that follows shows
		// only it.
		assertTrue(group.mkdir());
		assertEquals(Collections.singletonList("1002"), AssetUtils.getGroupName(context));

		File a = new File(group, "v_1"), b = new File(group, "v_2"), out = new File(group, "v");
		Files.write(a.toPath(), new byte[] { 1, 2 });
		Files.write(b.toPath(), new byte[] { 3 });
		// Parts are joined in array order: [1, 2] then [3] gives [1, 2, 3].
		FileUtils.mergeFiles(out.getPath(), new String[] { a.getPath(), b.getPath() });
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(out.toPath()));
		String[] missingPart = { a.getPath(), new File(group, "v_3").getPath() };
		// A part that doesn't exist, v_3, makes the merge throw IOException.
		assertThrows(IOException.class, () -> FileUtils.mergeFiles(out.getPath(), missingPart));
	}

	@Test
	public void updateFileSizeChangesOnlyThatRow() {
		SQLDBUtils db = new SQLDBUtils(context);
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", "7");
		row.put("fileSize", "2");
		db.doAddDB(Arrays.asList(row));
		// Row 7's fileSize changes from 2 to 5; id 8 doesn't exist, so nothing is added and the
		// table still has one row.
		db.updateFileSize("7", "5");
		db.updateFileSize("8", "9");
		assertEquals("5", db.get("7", null, null).get(0).get("fileSize"));
		assertEquals(1, db.get().size());
	}

	@Test
	public void preferencesFirstLaunchAndClear() {
		// clear as the first use opens the file for this app alone
		SharedPreferencesDB.clear(context);
		// The mode is read from the preferences object by reflection to confirm MODE_PRIVATE.
		assertEquals(Context.MODE_PRIVATE, (int) ReflectionHelpers.getField(
				context.getSharedPreferences(SharedPreferencesDB.AOTATA_SET_SHAREDPREFENENCES, Context.MODE_PRIVATE), "mMode"));
		SharedPreferencesDB.init(context);
		// The first call returns true and the next false, so the check itself records the launch.
		assertTrue(SharedPreferencesDB.isFrist(context));
		assertFalse(SharedPreferencesDB.isFrist(context));
		SharedPreferencesDB.setGroupId("1002", context);
		// Clearing resets the first-launch flag and drops the stored group, so getGroupId falls
		// back to Constant.PUBLICGROUPID.
		SharedPreferencesDB.clear(context);
		assertTrue(SharedPreferencesDB.isFrist(context));
		assertEquals(Constant.PUBLICGROUPID, SharedPreferencesDB.getGroupId(context));
	}

	@Test
	public void providerNameFromSubscriberId() {
		SIMCardInfo info = new SIMCardInfo(context);
		// With no subscriber ID set, the lookup gives null.
		assertNull(info.getProvidersName());
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The provider is chosen from the subscriber ID's leading country and network code: 460
		// with 01, and 460 with 02, map to two different names.
		shadowOf(telephony).setSubscriberId("460011234567890");
		assertEquals("中国联通", info.getProvidersName());
		shadowOf(telephony).setSubscriberId("460021234567890");
		assertEquals("中国移动", info.getProvidersName());
		// An ID from another country code isn't recognised and gives null.
		shadowOf(telephony).setSubscriberId("310150123456789");
		assertNull(info.getProvidersName());
	}
}
