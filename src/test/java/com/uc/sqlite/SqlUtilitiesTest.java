/*
 * Checks that constructing SqlUtilities copies the bundled detect.ta database into the app's
 * database path. One insert then grows t_detect from 41 to 42 rows, and initTable empties the
 * table.
 */
package com.uc.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqlUtilitiesTest {

	@Test
	public void copiesTheAssetDatabaseThenInsertsCountsAndEmpties() {
		Context ctx = RuntimeEnvironment.getApplication();
		SqlUtilities db = new SqlUtilities(ctx);
		assertTrue(db.isOpen());
		assertTrue(ctx.getDatabasePath("detect.ta").exists());
		assertEquals(41, db.getCount("t_detect"));

		// A positive return marks a successful insert.
		assertTrue(db.insertData("snore", "detect.ta") > 0);
		assertEquals(42, db.getCount("t_detect"));

		db.initTable();
		assertEquals(0, db.getCount("t_detect"));
		db.close();
	}
}
