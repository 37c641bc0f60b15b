/*
 * Drives one of three Sync runs (data sync, login or device registration) and turns the Sync
 * callbacks into user messages and SyncProcessListener events. A data sync starts with startSync,
 * which claims the static SYNC_ACTIVE flag; onSCLStartSync opens a SQLite transaction, and
 * onSCLEndSync commits or rolls it back and then, on success, clears local answer and GPS tables,
 * reloads parameters, queues image downloads and stamps questionnaire sync times. Error callbacks
 * store their text in lastErrorMsg so the final failure message can name the cause. Listeners live
 * in a Vector guarded by its own monitor, and every notification loop runs while holding it.
 * Subclasses supply updateAppRequired, which runs after a successful sync that asked for an app
 * update.
 */
package com.belsaro.mdc.android.sync;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSyncLog;
import com.belsaro.mdc.android.dao.AExtDAOQuestionnaires;
import com.belsaro.mdc.android.gui.helper.ResourcesDownloader;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AExtQuestionnaire;

import java.util.Date;
import java.util.Objects;
import java.util.Vector;

/**
 * --------------------------------------------------------------------------------------------------------------------------------------------
 * Process sync
 */
public abstract class SyncProcess implements SyncClientListener, SyncClientLoginListener, SyncClientCmRegisterListener {


    /**
     * Static, so it is shared by every SyncProcess instance: while any instance has a data sync
     * running, startSync on any other instance throws. It is cleared at the end of onSCLEndSync
     * and of onSCLLEndSync.
     */
    private static boolean SYNC_ACTIVE = false;                  // sync process is already running
    private Context context = null;
    private Sync sc = null;
    /**
     * Holds the text of the most recent error callback in this instance; onSCLEndSync appends it
     * to the failure message. It starts empty, so a failed run with no error callback shows only
     * the generic failure text.
     */
    private String lastErrorMsg = "";
    /**
     * Listener list; add, remove and every notification loop synchronize on this Vector, so a
     * listener must not add or remove listeners from another thread while it is being called back
     * if that thread waits on it.
     */
    private Vector<SyncProcessListener> vSpl = null;                                          // Listener for this process

    /**
     * Holds the player created by the latest playAlarm call; each call replaces it, and the
     * completion callback releases the player it is handed.
     */
    private MediaPlayer mp = null;


    /**
     * --------------------------------------------------------------------------------------------------------------------------------------------
     * Costruttore -
     */
    public SyncProcess(Context context) {
        // The context is used for resources, system services, the media player and resource
        // downloads, so it must stay valid for the whole run.
        this.context = context;
        this.vSpl = new Vector<SyncProcessListener>();
    }

    /**
     * --------------------------------------------------------------------------------------------------------------------------------------------
     * Effettua la sincronizzazione
     */
    public void startSync() throws Exception  {
        // E' attiva un altra sincronizzaizone ??
        if( SYNC_ACTIVE ) {
            // The check and the set below are two separate steps on a plain static field, so the
            // guard holds only for calls made from one thread.
            throw new Exception("SyncProcecc already run");
        }
        // Setta il flag
        SYNC_ACTIVE = true;
        // Lancia il processo di sincronizzaizone
        sc = new Sync(context, Sync.SyncMode.MODE_SYNCDATA);
        // Only the data-sync listener is registered, so in this mode only the onSCL* callbacks
        // (not onSCLL* or onSCLR*) reach this object.
        sc.setSyncClientListener(this);
        sc.start();
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------------------------------
     * Effettua la sincronizzazione
     */
    public void startLogin() {
        // Lancia il processo di sincronizzaizone
        sc = new Sync(context, Sync.SyncMode.MODE_LOGIN);
        // Login mode does not check or set SYNC_ACTIVE here, yet onSCLLEndSync clears it when
        // login ends.
        sc.setSyncClientLoginListener(this);
        sc.start();
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------------------------------
     * Effettua la sincronizzazione
     */
    public void startCmRegister() {
        // Lancia il processo di sincronizzaizone
        sc = new Sync(context, Sync.SyncMode.MODE_CMREGISTER);
        // Registration mode neither checks nor touches SYNC_ACTIVE, and its end callback only
        // notifies listeners.
        sc.setSyncClientCmRegisterListener(this);
        sc.start();
     }


    /**
     * --------------------------------------------------------------------------------------------------------------------------------------------
     * Aggiunge un listener
     */
    public void addSyncProcessListener(SyncProcessListener spl) {
        // Removing before adding means a listener is never stored twice and re-adding it moves it
        // to the end, so it is notified last.
        synchronized(vSpl) {
            if( vSpl.contains(spl) ) {
                vSpl.remove(spl);
            }
            vSpl.add(spl);
        }
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------------------------------
     * Rimuove un listener
     */
    public void removeSyncProcessListener(SyncProcessListener spl) {
        synchronized(vSpl) {
            if( vSpl.contains(spl) ) {
                vSpl.remove(spl);
            }
        }
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------------------------------
     * Restituisce l'errore
     */
    public String getLastErrorMessage() {
        return lastErrorMsg;
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------------------------------
     * Notifica un messaggio
     */
    private void showMessage(String msg) {
        // Each message goes to every non-null listener in registration order, on whatever thread
        // the Sync callback runs on.
        synchronized(vSpl) {
            for( SyncProcessListener spl : vSpl ) {
                if( spl != null ) {
                    spl.onSyncProcessShowMessage( msg );
                }
            }
        }
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------------------------------
     * playAlarm -
     */
    private void playAlarm(boolean vibrate) {
        if (vibrate == true) {
            try {
                // "vibrator" is the value of Context.VIBRATOR_SERVICE; a failure here is only
                // logged, so the sound below still plays.
                Vibrator vi = (Vibrator) context.getSystemService("vibrator");
                vi.vibrate(2000);
            } catch (Exception EVibrate) {
                Log.printException(this, EVibrate);
            }
        }
        try {
            // Suona un sonoro
            mp = MediaPlayer.create(context, R.raw.alarm);
            mp.start();
            // The listener is attached after start; the player is released only through this
            // callback once playback completes.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception EPlaySound) {
            Log.printException(this, EPlaySound);
        }
    }





    // --------------------------------------------------------------------------------------------------------------------------------------------
    // LISTENER METHODS
    // --------------------------------------------------------------------------------------------------------------------------------------------

    public abstract void updateAppRequired(String appDownloadUrl);

    /**
     * Every data sync begins here: listeners get onSyncProcessStartSync first, then the start
     * message, then the transaction is opened.
     */
    @Override
    public void onSCLStartSync() {
        synchronized(vSpl) {
            for( SyncProcessListener spl : vSpl ) {
                if( spl != null ) {
                    spl.onSyncProcessStartSync();
                }
            }
        }
        // The transaction opened next stays open until onSCLEndSync ends it, so all data loaded
        // during the run is committed or discarded as one unit.
        showMessage( context.getResources().getString(R.string.msgSyncStart) );
        // Apre la transazione sul database
        AppDb.getInstance().getSqliteDb().beginTransaction();
    }
    @Override
    public void onSCLStartConnect() {
        showMessage( context.getResources().getString(R.string.msgSyncConnecting) );
    }
    @Override
    public void onSCLConnectError() {
        showMessage( context.getResources().getString(R.string.msgSyncConnectError) );
        // Each error callback both shows its message and keeps it in lastErrorMsg; a later error
        // overwrites an earlier one, so only the last cause reaches the final message.
        lastErrorMsg = context.getResources().getString(R.string.msgSyncConnectError);
    }
    @Override
    public void onSCLLoginError() {
        showMessage( context.getResources().getString(R.string.msgSyncLoginError) );
        lastErrorMsg = context.getResources().getString(R.string.msgSyncLoginError);
    }
    @Override
    public void onSCLStartUpload() {
        showMessage( context.getResources().getString(R.string.msgSyncStartUpload) );
    }
    @Override
    public void onSCLUploadPhoto(String message) {
        showMessage(context.getResources().getString(R.string.msgSyncUploadPhoto) + " " + message);
    }
    @Override
    public void onSCLUploadError() {
        showMessage( context.getResources().getString(R.string.msgSyncUploadError) );
        lastErrorMsg = context.getResources().getString(R.string.msgSyncUploadError);
    }

    @Override
    public void onSCLServerLoadDataError() {
        showMessage( context.getResources().getString(R.string.msgSyncServerLoadDataError) );
        lastErrorMsg = context.getResources().getString(R.string.msgSyncServerLoadDataError);
    }
    @Override
    public void onSCLServerUnloadDataError() {
        showMessage( context.getResources().getString(R.string.msgSyncServerUnloadDataError) );
        lastErrorMsg = context.getResources().getString(R.string.msgSyncServerUnloadDataError);
    }

    @Override
    public void onSCLStartDownload() {
        showMessage( context.getResources().getString(R.string.msgSyncStartDownload) );
    }
    @Override
    public void onSCLDownloadError() {
        showMessage( context.getResources().getString(R.string.msgSyncDownloadError) );
        lastErrorMsg = context.getResources().getString(R.string.msgSyncDownloadError);
    }
    @Override
    public void onSCLStartLoadData() {
        showMessage( context.getResources().getString(R.string.msgSyncClientStartLoadData) );
    }
    @Override
    public void onSCLLoadData(String tableName, int recNum) {
        showMessage( context.getResources().getString(R.string.msgSyncLoadData) + " " + tableName + " " + recNum );
    }
    @Override
    public void onSCLLoadDataError() {
        showMessage( context.getResources().getString(R.string.msgSyncLoadDataError) );
        lastErrorMsg = context.getResources().getString(R.string.msgSyncLoadDataError);
    }
    @Override
    public void onSCLStartUnloadData() {
        showMessage( context.getResources().getString(R.string.msgSyncClientStartUnloadData) );
    }
    @Override
    public void onSCLUnloadData(String tableName, int recNum) {
        showMessage( context.getResources().getString(R.string.msgSyncClientUnloadData) + " " + tableName + "  " + recNum );
    }
    @Override
    public void onSCLUnloadDataError() {
        showMessage( context.getResources().getString(R.string.msgSyncClientUnloadDataError) );
        lastErrorMsg = context.getResources().getString(R.string.msgSyncClientUnloadDataError);
    }
    @Override
    public void onSCLExceptionMessage(Exception E, String msg) {
        // The exception is written to the app log and to the sync log, with the caller's message
        // in brackets after the exception text.
        Log.printException("SyncProcess.onSCLExceptionMessage", E);
        AppSyncLog lsu = AppSyncLog.getInstance();
        lsu.addSyncLog( lsu.new LogSync(false, "Exception", E.getMessage()+" ["+msg+"]") );
    }

    @Override
    public void onSCLEndSync(boolean doneOk, boolean playAlarm, boolean isRequestedToUpdateApp, String appDownloadUrl, boolean isSendedAllData, Vector<String> vOfTableReceived, Vector<Integer> vOfIdqSended) {

        // Both branches below add an entry to this sync log.
        AppSyncLog lsu = AppSyncLog.getInstance();

        // On success the transaction is marked successful and then ended, which commits it; on
        // failure it is ended without that mark, which rolls back everything loaded since
        // onSCLStartSync.
        if( doneOk == true ) {

            // Conferma la transazione e la chiude
            AppDb.getInstance().getSqliteDb().setTransactionSuccessful();
            // The steps after this line run outside the sync transaction, so each of them is
            // committed on its own and cannot undo the loaded data.
            AppDb.getInstance().getSqliteDb().endTransaction();

            showMessage( context.getResources().getString(R.string.msgSyncCompletamento) );

            // Pulisce le tabelle
            try {
                // Each cleanup step has its own try, so a failure in one table is logged with a
                // numbered tag, from (1) to (5), and the rest still run.
                AppDb.getInstance().getDAOFactory().getDAOAnswers().deleteAll();
            } catch (Exception E) {
                Log.printException("SyncProcess.onSCLEndSync(1)", E);
            }
            try {
                AppDb.getInstance().getDAOFactory().getDAOAnswersExt().deleteAll();
            } catch (Exception E) {
                Log.printException("SyncProcess.onSCLEndSync(2)", E);
            }
            try {
                AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().deleteAll();
            } catch (Exception E) {
                Log.printException("SyncProcess.onSCLEndSync(3)", E);
            }
            try {
                AppDb.getInstance().getDAOFactory().getDAOGpsData().deleteAll();
            } catch (Exception E) {
                Log.printException("SyncProcess.onSCLEndSync(4)", E);
            }
            try {
                AppDb.getInstance().getDAOFactory().getDAOCalendarEvents().setAllModified(0);
            } catch (Exception E) {
                Log.printException("SyncProcess.onSCLEndSync(5)", E);
            }

            // Parameters are reloaded before use because the sync may have replaced the
            // configuration rows they come from.
            AppParams ap = AppParams.getInstance();
            ap.reload();
            ap.setValue("lastsyncdone", true);

            // Setta il flag di aggiornamento del conteggio dei questionari
            App.getInstance().setRefreshQuestionnairesCounterRequired(true);
            // The location, date-time and custom image settings are refreshed only when the
            // configuration table was among those received in this run.
            if( vOfTableReceived.contains(AppDb.TABLE_CONFIGTABLE.name) ) {
                // Ricarica i parametri dell'applicazione per il rilevamento GPS
                AppLocation appLocation = AppLocation.getInstance();
                appLocation.stopLocationTracker();
                // The tracker is always stopped first and restarted only when loctype is 2; any
                // other value leaves it stopped.
                if (ap.getIntValue("loctype") == 2) {
                    appLocation.startLocationTrackerIfNecessary();
                }

                // Ricarica i parametri dell'applicazione per la gestione data e ora
                AppDateTime appDtTm = AppDateTime.getInstance();
                appDtTm.refresh();

                String customSplash = AppParams.getInstance().getStringValue("guicustomsplashimage");
                // An empty parameter means no custom image, so nothing is downloaded; each
                // download runs on its own thread and does not delay the end of the sync.
                if( customSplash.length() > 0) {
                    ResourcesDownloader ig = new ResourcesDownloader(context);
                    ig.getMediaOnThread(customSplash, false, null);
                }

                String customLogo = AppParams.getInstance().getStringValue("guicustomiconlogoimage");
                if( customLogo.length() > 0) {
                    ResourcesDownloader ig = new ResourcesDownloader(context);
                    ig.getMediaOnThread(customLogo, false, null);
                }
            }

            // Scarica le immagini di sfondo dei questionari
            try {
                AExtDAOQuestionnaires daoQ = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
                // Questionnaires without extended data, or with an empty background name, are
                // skipped; one exception stops the whole loop and is only logged.
                for (AExtQuestionnaire q : daoQ.getRecord() ) {
                    if( q.getQExt() != null ) {
                        String customBackground = q.getQExt().getBackgroudImage();
                        if( customBackground.length() > 0) {
                            ResourcesDownloader ig = new ResourcesDownloader(context);
                            ig.getMediaOnThread(customBackground, false, null);
                        }
                    }
                }
            } catch (Exception EQExt) {
                Log.printException(this, EQExt);
            }

            try {
                AExtDAOQuestionnaires daoQ = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
                // Setta la nuova data di ultima sincronizzaizone
                for (int idq : vOfIdqSended) {
                    // Each questionnaire sent in this run gets the current time as its last sync
                    // time; ids that no longer match a record return null and are skipped.
                    AExtQuestionnaire questionnaire = daoQ.getRecord(idq);
                    if( questionnaire != null ) {
                        questionnaire.setLastSyncTime(new Date());
                        daoQ.updateRecord(questionnaire, true);
                    }
                }
            } catch (Exception EQLastSync) {
                Log.printException(this, EQLastSync);
            }

            // Log dell'operazioni
            showMessage( context.getResources().getString(R.string.msgSyncEndOk) );
            // A success entry is logged with the success text and an empty detail.
            lsu.addSyncLog( Objects.requireNonNull(lsu).new LogSync(doneOk, context.getResources().getString(R.string.msgSyncEndOk), "") );

            // Play the alarm ?
            if (playAlarm == true) {
                // The device vibrates for 2000 ms and the alarm sound plays, only when the sync
                // ended well and the caller asked for it.
                playAlarm(true);
            }

        } else {

            // Rollback della transazione
            AppDb.getInstance().getSqliteDb().endTransaction();

            // On failure lastsyncdone is set to false without reloading parameters first, unlike
            // the success branch.
            AppParams ap = AppParams.getInstance();
            ap.setValue("lastsyncdone", false);

            // Log dell'operazioni
            String errorMsg = context.getResources().getString(R.string.msgSyncEndNoOk) + "\n\n- " + lastErrorMsg;
            // For example, after a connect error the text is the failure string, a blank line, "-
            // " and the connect error string.
            showMessage(errorMsg);
            lsu.addSyncLog( Objects.requireNonNull(lsu).new LogSync(doneOk, context.getResources().getString(R.string.msgSyncEndNoOk), lastErrorMsg) );
        }

        // Invia il messaggio agli altri componenti
        synchronized(vSpl) {
            // Listeners learn the outcome only after the database work and the logging above are
            // done.
            for( SyncProcessListener spl : vSpl ) {
                if( spl != null ) {
                    spl.onSyncProcessEndSync( doneOk );
                }
            }
        }

        // Update required ?
        if (isRequestedToUpdateApp == true && doneOk == true) {
            // An update is triggered only for a successful run; a failed run that requested an
            // update does not call it.
            updateAppRequired(appDownloadUrl);
        }

        // Resetta il flag
        SYNC_ACTIVE = false;
    }






    //---------------------------------------------------------------------------------------------------------

    @Override
    public void onSCLLStartConnect() {
        // A login reports its connection start to listeners as onSyncProcessStartSync, the same
        // event a data sync uses.
        synchronized(vSpl) {
            for( SyncProcessListener spl : vSpl ) {
                if( spl != null ) {
                    spl.onSyncProcessStartSync();
                }
            }
        }
        showMessage( context.getResources().getString(R.string.msgSyncConnecting) );
    }
    @Override
    public void onSCLLConnectError() {
        // Unlike the data-sync handler, this does not store lastErrorMsg.
        showMessage( context.getResources().getString(R.string.msgSyncConnectError) );
    }
    /**
     * These login callbacks are intentionally left empty: no message, listener event or error text
     * is produced for them.
     */
    @Override
    public void onSCLLLoginError() {
    }
    @Override
    public void onSCLLStartUpload() {
    }
    @Override
    public void onSCLLUploadError() {
    }
    @Override
    public void onSCLLStartDownload() {
    }
    @Override
    public void onSCLLDownloadError() {
    }
    @Override
    public void onSCLLExceptionMessage(Exception E, String msg) {
        // Login exceptions go only to the app log, not to the sync log.
        Log.printException("SyncProcess.onSCLLExceptionMessage", E);
    }

    @Override
    public void onSCLLStartSync() {
        showMessage( context.getResources().getString(R.string.msgSyncStart) );
    }
    @Override
    public void onSCLLEndSync(boolean logged) {
        // Invia il messaggio agli altri componenti
        synchronized(vSpl) {
            // Listeners receive the login result through onSyncProcessEndLogin, and the shared
            // flag is cleared after all of them have returned.
            for( SyncProcessListener spl : vSpl ) {
                if( spl != null ) {
                    spl.onSyncProcessEndLogin(logged);
                }
            }
        }
        // Resetta il flag
        SYNC_ACTIVE = false;
    }


    // -----------------------------------------------------------------------------------------------
    // Register device
    // -----------------------------------------------------------------------------------------------

    @Override
    public void onSCLRStartSync() {
        // The registration start is only logged; listeners are told at connection start instead.
        Log.println("SyncProcess.onSCLRStartSync()");
    }
    @Override
    public void onSCLRStartConnect() {
        // Registration also uses onSyncProcessStartSync as its start event for listeners.
        synchronized(vSpl) {
            for (SyncProcessListener spl : vSpl) {
                if (spl != null) {
                    spl.onSyncProcessStartSync();
                }
            }
        }
    }
    @Override
    public void onSCLRConnectError() {
    }
    @Override
    public void onSCLRStartUpload() {
    }
    @Override
    public void onSCLRUploadError() {
    }
    @Override
    public void onSCLRStartDownload() {
    }
    @Override
    public void onSCLRDownloadError() {
    }
    @Override
    public void onSCLRRegisterError() {
    }
    @Override
    public void onSCLRExceptionMessage(Exception E, String msg) {
        Log.printException("SyncProcess.onSCLRExceptionMessage", E);
    }
    @Override
    public void onSCLREndSync(boolean registered) {
        // The registration result is logged before listeners are told through
        // onSyncProcessEndRegister.
        Log.println("SyncProcess.onSCLREndSync(): " + registered);
        // Invia il messaggio agli altri componenti
        synchronized(vSpl) {
            // SYNC_ACTIVE is left as it is: startCmRegister never set it.
            for( SyncProcessListener spl : vSpl ) {
                if( spl != null ) {
                    spl.onSyncProcessEndRegister(registered);
                }
            }
        }
    }
}
