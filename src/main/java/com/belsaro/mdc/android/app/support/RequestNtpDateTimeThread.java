package com.belsaro.mdc.android.app.support;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.sync.SyncNtpClient;

import java.util.Date;

/**
 * Periodically asks the server for the date and stores it with the local clock reading taken when
 * it arrived.
 */
public class RequestNtpDateTimeThread extends Thread {

	private static final int ONE_SEC = 1000;
	/**
	 * Despite the name this is in milliseconds: 5000 ms, i.e. 5 s.
	 */
	private static final int STAR_DELAY_SEC = 5000;
	private static final int MIN_SYNC_INTERVAL_SEC = 30;
	private static final int FIRST_SYNC_INTERVAL_SEC = 5;
	
	private static final Object _lock = new Object(); 
	
	private String mdcMainSyncUrl = null;
	private int intervalSec = 0;
	
	private Date ntpDate = null;
	private long localMillis = 0;
	
	private volatile boolean isAlive = false;
	private boolean doSync = false;
	private int countDownSec = 0;
	private boolean isFirstDoneRequest = false;
	
	public RequestNtpDateTimeThread(String mdcMainSyncUrl, int intervalSec) {
		// Lower bound: a requested 10 s becomes 30 s.
		if (intervalSec < MIN_SYNC_INTERVAL_SEC) intervalSec = MIN_SYNC_INTERVAL_SEC;
		this.mdcMainSyncUrl = mdcMainSyncUrl;
		this.intervalSec = intervalSec;
	}
	public void run() {
		
		isAlive = true;
		
		Log.println("RequestNtpDateTimeThread.run - started " + intervalSec);
		
		// Esegue la prima sincronizzazione immediatamente all'avvio della MDC e non ad intervallo fisso (e potenzialmente lungo)
		try {
			Log.println("AutoDateTimeAdjustProcess.SyncThread - Waiting delay before start.");
			Thread.sleep(STAR_DELAY_SEC);
		}
		catch (Exception E) {/* Interruzione del timer (Il thread si interrompe immediatamente) */}
		
		// Richiede la prima sync (var di controllo)
		isFirstDoneRequest = false;
		// Inizializzo il conto alla rovescia poiché setto subito l'intervallo per la prima richiesta
		countDownSec = STAR_DELAY_SEC / ONE_SEC;
		
		Log.println("RequestNtpDateTimeThread.run - Start interval: " + countDownSec + " sec.");
		
		// Imposto l'intervallo per la prima NTP request
		countDownSec = FIRST_SYNC_INTERVAL_SEC;
		
		// Timeline: a 5 s wait, then a 5 s countdown, so the first request comes about 10 s after
		// start. Failures retry every 5 s until one succeeds; after that the period is
		// intervalSec.
		while(isAlive) {
			try 
			{				
				// An interrupt is swallowed. The loop ends only when stopNtpRequestThread clears
				// isAlive, which is checked about once a second.
				Thread.sleep(ONE_SEC);
				// Non decremento durante la fase di sync
				if (!doSync) countDownSec --;
			}
			catch (Exception E) {/* Interruzione del timer (Il thread si interrompe immediatamente) */}
			// Attendo che terminiano le'eventuali sync in corso
			if (isAlive && countDownSec <= 0) {
				// Imposto il conto alla rovescia
				countDownSec = intervalSec;
				// Richiede la sync
				syncNowHelper();
				// Ritoro a modalita' evento successivi se richiesto
				if (isFirstDoneRequest == false) countDownSec = FIRST_SYNC_INTERVAL_SEC;
				Log.println("AutoDateTimeAdjustProcess.SyncThread - Sync done, next sync in " + countDownSec + " sec.");
			}
		}
		Log.println("AutoDateTimeAdjustProcess.SyncThread - Stopped.");		
	}
	public NtpDate getNtpDate() {
		synchronized(_lock) { 
			// Returns a new pair, or null until the first successful request. Current time is
			// ntpDate plus (now - localMillis); 90000 ms later gives ntpDate + 90 s.
			return (ntpDate != null) ? new NtpDate(ntpDate, localMillis) : null;
		}
	}
	public void stopNtpRequestThread() {
		isAlive = false;
	}
	public boolean isSyncNow() {
		return doSync;
	}
	private synchronized void syncNowHelper() {
		try {
			Log.println("AutoDateTimeAdjustProcess.SyncThread - starting call NTP servlet.");
			doSync = true;
			try {
				SyncNtpClient sntpc = new SyncNtpClient(mdcMainSyncUrl);
				Date dttm = null;
				// Leggo la data dal server e creo
				synchronized(_lock) {
					// The server call runs inside the lock, so getNtpDate waits for it to finish.
					dttm = sntpc.getDateTime();
					// Imposto la data e l'elapsed time nel momento in cui viene impostata
					ntpDate = dttm;
					localMillis = System.currentTimeMillis();
					Log.println("NTPDate : " + dttm + " LocalMs : " + localMillis);
				}
				// Reached only on success; a failed request keeps the previous date.
				isFirstDoneRequest = true;
				Log.println("AutoDateTimeAdjustProces.SyncThread - NTP servlet respose: " + dttm + ".");
			}
			catch (Exception ENtp) {
				Log.printException(this, ENtp);
			}
			finally {
				// Cleared on failure too, so isSyncNow does not stay true after an error.
				doSync = false;
			}
		}
		catch (Exception E) {
			Log.printException(this, E);
		}
	}
	/**
	 * Rappresenta un struttura dati contenente la data ottenuta dall'NTP servlet ed il tempo
	 * locale misurato nel momento in cui la data e' stata impostata
	 */
	public class NtpDate {
		private Date ntpDate;
		private long localMillis;
		public NtpDate(Date ntpDate, long localMillis) {
			this.ntpDate = ntpDate;
			this.localMillis = localMillis;
		}
		public Date getNtpDate() {
			return ntpDate;
		}
		public long getLocalMillis() {
			return localMillis;
		}
	}
}
