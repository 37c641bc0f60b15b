/*
 * Runs one Config row through DAOConfig on the app database under Robolectric: insert, read, an
 * update flagged as modified, a replace that clears the flag, and delete, checking the stored
 * value after each step.
 */
package com.belsaro.android.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.dao.DAOConfig;
import com.belsaro.mdc.android.model.Config;

/** The lib's DAO, DAOStatement and DAOResultset, through the app's DAOConfig on the SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class DAOTest {

	@Test
	public void rowsAreWrittenReadUpdatedAndDeletedThroughParameters() throws Exception {
		DAOConfig dao = AppDb.getInstance().getDAOFactory().getDAOConfig();
		// The quote, question mark and newline would break a statement built by joining text. A
		// round trip that keeps them intact shows the value was bound as a parameter.
		String value = "it's ? a\nvalue";
		dao.insertRecord(new Config("dao.test", value), false);
		assertEquals(value, dao.getRecord("dao.test").getValue());

		dao.updateRecord(new Config("dao.test", "2"), true);
		assertEquals("2", dao.getRecord("dao.test").getValue());
		assertTrue(keys(dao.getModifiedRecord()).contains("dao.test")); // modified = 1, bound as a parameter

		dao.massiveInsertOrReplaceRecord(new Config("dao.test", "3"), false);
		assertEquals("3", dao.getRecord("dao.test").getValue());
		assertTrue(!keys(dao.getModifiedRecord()).contains("dao.test"));

		dao.deleteRecord(new Config("dao.test", ""));
		assertNull(dao.getRecord("dao.test"));
	}

	/**
	 * Collects the key of each record; the cast expects getModifiedRecord to hold Config objects.
	 */
	private static Vector<String> keys(Vector records) {
		Vector<String> keys = new Vector<String>();
		for (Object o : records) keys.add(((Config) o).getKey());
		return keys;
	}
}
