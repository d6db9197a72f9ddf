/*
 * Pins the storage rules of SQLDBUtils (skipping a duplicate id on insert, filter precedence, null
 * on no match, delete by group) and AssetUtils' refusal of group or file names that climb out of a
 * group folder. JUnit creates a new instance for each test, and Robolectric gives each test a
 * fresh application, so each test starts with an empty database.
 */
package com.evreno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.cyranor.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Because of the per-test instances, each test gets its own helper on that fresh application.
	 */
	private final SQLDBUtils db = new SQLDBUtils(app);

	private static Map<String, Object> row(String id, String geometId, String groupId, String title) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("geometId", geometId);
		map.put("groupId", groupId);
		map.put("title", title);
		return map;
	}

	private static String ids(List<Map<String, Object>> list) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> map : list) {
			sb.append(map.get("id"));
		}
		return sb.toString();
	}

	@Test
	public void insertSkipsExistingIdAndFilterTakesIdThenGeometryThenGroup() {
		db.doAddDB(Arrays.asList(row("1", "m1", "g1", "old"), row("2", "m2", "g2", "b")));
		// A second insert with id 1 is skipped, so the title stays "old".
		db.doAddDB(Arrays.asList(row("1", "m1", "g1", "new")));
		assertEquals("old", db.get("1", null, null).get(0).get("title"));
		// The id wins over the other filters: "1" returns row 1 even though m2 and g2 match row 2.
		assertEquals("1", ids(db.get("1", "m2", "g2")));
		// With no id, geometry m2 wins over group g1.
		assertEquals("2", ids(db.get(null, "m2", "g1")));
		assertEquals("1", ids(db.get(null, null, "g1")));
		// An unfiltered get returns row 2 before row 1.
		assertEquals("21", ids(db.get()));
	}

	@Test
	public void nothingMatchingGivesNullAndDeleteTakesOnlyThatGroup() {
		db.doAddDB(Arrays.asList(row("1", "m1", "g1", "a"), row("2", "m2", "g2", "b")));
		// No match gives null, not an empty list.
		assertNull(db.get("3", null, null));
		assertNull(db.get(null, "m3", null));
		// Deleting g1 leaves row 2 of g2 in place.
		db.delByGroupId("g1");
		assertNull(db.get(null, null, "g1"));
		assertEquals("2", ids(db.get()));
	}

	@Test
	public void groupOrFileNameClimbingOutIsRefusedAndMissingFileGivesNull() throws Exception {
		AppTest.startServer();
		String root = AssetUtils.getFilePath(app);
		File movie = new File(root, "1001/geometry/v.3g2");
		movie.getParentFile().mkdirs();
		new File(root, "1002/geometry").mkdirs();
		movie.createNewFile();
		assertEquals(movie.getAbsolutePath(), AssetUtils.getFilePathByGroup("v.3g2", "1001", app));
		// From group 1002 this name would resolve to 1001/geometry/v.3g2, which exists, yet it is
		// refused with null.
		assertNull(AssetUtils.getFilePathByGroup("../../1001/geometry/v.3g2", "1002", app));
		// The file is missing in group 1002, so the lookup gives null.
		assertNull(AssetUtils.getFilePathByGroup("v.3g2", "1002", app));
		// A group of ".." would put the XML beside the root folder; nothing is written there.
		AssetUtils.addTrackingData_markerlessFastFile("<x/>", "..", app);
		assertFalse(new File(root, "../TrackingData_MarkerlessFast.xml").exists());
		// The file name "../marker1.jpg" would land directly in the root; it isn't written.
		AssetUtils.addTrackingData_Image("files/1001/marker1.jpg", "../marker1.jpg", "1001", app);
		assertFalse(new File(root, "marker1.jpg").exists());
	}
}
