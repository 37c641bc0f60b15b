package com.belsaro.mdc.android.dao;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenAcq;

/** The lookup search and filters the lookup panels and LookupTabGenDialog rest on, on the synced ARTICOLI table. */
@RunWith(RobolectricTestRunner.class)
public class DAOTabGenTest {

	private TestServer server;
	private DAOTabGen dao;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		server.sync(RuntimeEnvironment.getApplication());
		dao = AppDb.getInstance().getDAOFactory().getDAOTabGen();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static List<String> keys(Vector found) {
		List<String> keys = new ArrayList<String>();
		for (Object o : found) keys.add(((TabGen) o).getKey());
		return keys;
	}

	@Test
	public void searchFindsTheTextInsideTheFieldInTheOrderAsked() throws Exception {
		// "e" inside Pencil, Notebook, Eraser (any case), not Gift card; ordered by the description
		assertEquals("[A003, A002, A001]", keys(dao.search("ARTICOLI", 2, " e ", 2, 300, "LIST")).toString());
		assertEquals("[A003, A002]", keys(dao.search("ARTICOLI", 2, "e", 2, 2, "LIST")).toString());
		// no text: every row, here by key
		assertEquals("[A001, A002, A003, A004]", keys(dao.search("ARTICOLI", 2, "", 0, 300, "LIST")).toString());
	}

	@Test
	public void searchWithAReferenceKeepsTheKeysStartingWithIt() throws Exception {
		assertEquals("[A002]", keys(dao.search("ARTICOLI", "A002", 2, "", 1, 300, "LIST")).toString());
		assertEquals("[]", keys(dao.search("ARTICOLI", "A002", 2, "Pencil", 1, 300, "LIST")).toString());
		assertEquals("[]", keys(dao.search("PREZZI", "A00", 0, "", 1, 300, "LIST")).toString());
	}

	@Test
	public void lookupSpecsOfAnAcquisitionFieldKeepTheirDefaultsForKeysLeftOut() {
		TabGenAcq shop = new TabGenAcq("", "", "", "", "", "", "|RQ|LK:{\"tableName\":\"NEGOZI\",\"lfi\":2}|", "", "", "", "Shop", 1, 4, 2, 0, 6);
		TabGenAcq.LookupSpecs specs = shop.getLookupSpecs();
		assertEquals("NEGOZI 2 0", specs.getTableName() + " " + specs.getLfi() + " " + specs.getLfo());
		assertEquals(-1, specs.getRecordRefFi()); // no reference field: the dialog lists the whole table
	}
}
