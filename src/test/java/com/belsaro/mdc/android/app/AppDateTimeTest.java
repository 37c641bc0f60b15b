/*
 * Checks where AppDateTime takes its clock from, SyncNtpClient against a TestServer, and the
 * static converters between strings, dates and timestamps. tearDown sets the NTP setting back to 0
 * and refreshes AppDateTime, so a later test does not start on the server's clock.
 */
package com.belsaro.mdc.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belsaro.mdc.android.TestServer;
import com.belsaro.mdc.android.sync.SyncNtpClient;

@RunWith(RobolectricTestRunner.class)
public class AppDateTimeTest {

	private TestServer server;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
	}

	@After
	public void tearDown() {
		AppParams.getInstance().setValue(AppParams.KEY_USE_NTP_DATETIME, 0);
		AppDateTime.getInstance().refresh();
		server.stop();
	}

	/** With the NTP interval set, the app's clock comes from the server's time answer. */
	@Test
	public void clockComesFromTheServerTime() throws Exception {
		// A value of 30 turns the server clock on; refresh makes AppDateTime read the setting
		// again.
		AppParams.getInstance().setValue(AppParams.KEY_USE_NTP_DATETIME, 30);
		AppDateTime.getInstance().refresh();
		AppDateTime.DateTimeData dttm = AppDateTime.getInstance().getCurrentDateTime();
		// The server time arrives later, so the loop polls up to 250 times with 100 ms sleeps,
		// about 25 s in all.
		for (int i = 0; i < 250 && !dttm.isNtp(); i++) {
			Thread.sleep(100);
			dttm = AppDateTime.getInstance().getCurrentDateTime();
		}
		assertTrue(dttm.isNtp());
		assertTrue(Math.abs(dttm.getDate().getTime() - System.currentTimeMillis()) < 3000);
	}

	@Test
	public void ntpUrlAndAnswer() throws Exception {
		// the time answer's url: "ntp" goes before the query, or at the end
		Date now = new SyncNtpClient(server.getUrl() + "?a=1").getDateTime();
		assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 3000);
		server.stop();
		// With the server stopped, getDateTime gives null instead of a date.
		assertNull(new SyncNtpClient(server.getUrl()).getDateTime());
		// A new server is started so that tearDown has one to stop.
		server = new TestServer();
	}

	@Test
	public void dateAndTimeFormats() {
		Date d = AppDateTime.convertStringToTime("075309", AppDateTime.TIMETYPE_HHMMSS,
				AppDateTime.convertStringToDate("20240229", AppDateTime.DATETYPE_YYYYMMDD, null), null);
		// The timestamp packs the date and time as yyyyMMddHHmmss digits into one long.
		assertEquals(20240229075309L, AppDateTime.getTimeStampFromDate(d));
		// The year is cut to its last two digits, so 2024 shows as 24.
		assertEquals("29/02/24", AppDateTime.convertDateToString(d, AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YY));
		assertEquals("07:53", AppDateTime.convetTimeToString(d, AppDateTime.TIMETYPE_HH_DUEPUNTI_MM));
		// an unparsable value gives the default
		assertNull(AppDateTime.convertStringToDate("2024", AppDateTime.DATETYPE_YYYYMMDD, null));
	}
}
