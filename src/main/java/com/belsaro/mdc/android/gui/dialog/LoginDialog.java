/*
 * Shows a modal login form and decides, from the logintype and remotelogin parameters, whether the
 * entered user is checked locally against stored parameters or sent to the remote login of the
 * sync process. show() builds the form and must run before either button can act.
 * loginActionPerformed() validates the fields, handles the fixed admin logins, may first sync a
 * previous account's pending data and then retry itself, and finally calls dismiss(). Every close
 * goes through dismiss(), which tells the LoginDialogListener the outcome. Shared state lives in
 * the app-wide AppParams and App singletons rather than in this object.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.sync.SyncProcessListener;

public class LoginDialog {

    private FrmModel frmModel = null;
    private LayoutInflater inflater = null;
    private TextView lblPwd = null;
    private EditText txtUser = null;
    private EditText txtPwd = null;
    private CheckBox chkRememberMe = null;
    /**
     * Null until show() builds the dialog; stays null if building fails, which is why dismiss()
     * checks it.
     */
    private AlertDialog dlg = null;
    /**
     * Optional; when null, dismiss() only closes the dialog, so no outcome is reported and
     * remember-me is not applied.
     */
    private LoginDialogListener mLoginDialogListener = null;


    /**
     * Constructor.
     *
     * @param frmModel
     */
    public LoginDialog(FrmModel frmModel) {
        super();
        this.frmModel = frmModel;
        // Kept for show(), which inflates a fresh form on every call.
        inflater = (LayoutInflater)frmModel.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    /**
     * Show the Dialog
     */
    public void show() {

        // Views are looked up again on each show(), so the fields always point at the latest
        // inflated form.
        View mainView = inflater.inflate(R.layout.dialog_login, null);
        txtUser = (EditText)mainView.findViewById(R.id.txtUser);
        lblPwd = (TextView)mainView.findViewById(R.id.lblPwd);
        txtPwd = (EditText)mainView.findViewById(R.id.txtPwd);
        chkRememberMe = (CheckBox)mainView.findViewById(R.id.chkRememberMe);

        // Remember-me starts visible and ticked, so a successful login changes logintype unless
        // the user unticks it.
        chkRememberMe.setVisibility(View.VISIBLE);
        chkRememberMe.setChecked(true);

        int loginType = AppParams.getInstance().getIntValue("logintype");
        // Every type other than normal hides the password; the empty hidden password then passes
        // validation, because the required check only applies to visible fields.
        if (loginType != AppGlobalConstant.LOGIN_TYPE_NORMAL) {
            lblPwd.setVisibility(View.GONE);
            txtPwd.setVisibility(View.GONE) ;
        }

        // The numeric type switches the user field to a number keyboard.
        if (loginType == AppGlobalConstant.LOGIN_TYPE_NUMERIC_USER_ONLY) {
            txtUser.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // Stays empty if the customization lookup throws, so the dialog still opens, just without
        // a title.
        String title = "";
        try {
            AppGuiCustomization vc = AppGuiCustomization.getInstance();
            title = vc.getActionBarTitle() + " - " + frmModel.getString(R.string.labelLogin);
        }catch (Exception e) {}

        // Any failure while building is only logged, leaving dlg null and no buttons on screen.
        try {
            CustomDialogBuilder builder = new CustomDialogBuilder(frmModel);
            builder.setDividerColor( AppGuiCustomization.getInstance().getActionBarColor() );
            builder.setTitle(title);
            builder.setView(mainView);
            // Not cancelable, so the back key or an outside tap cannot close the form without
            // passing through dismiss().
            builder.setCancelable(false);
            builder.setNegativeButton(frmModel.getString(com.belsaro.android.lib.R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitActionPerformed();
                }
            });
            builder.setPositiveButton(frmModel.getString(R.string.loginBtnLabel),false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loginActionPerformed();
                }
            });
            dlg = builder.show();

        }catch (Exception e) {
            Log.println("LoginDialog.show() error : " + e.getMessage());
        }

    }


    /**
     * Set the listener object used to return results
     *
     * @param listener
     */
    public void setLoginDialogListener(LoginDialogListener listener) {
        mLoginDialogListener = listener;
    }


    /**
     * Dismiss the dialog
     */
    private void dismiss(boolean loggedIn) {
        if (dlg!=null) {
            dlg.dismiss();
        }
        if (mLoginDialogListener!=null) {
            if (loggedIn) {
                // Reads the checkbox, so show() must have run before a successful login reaches
                // here.
                if (chkRememberMe.isChecked()) {
                    // Stores the no-login type in logintype, overriding whatever type this dialog
                    // was opened with.
                    AppParams.getInstance().setValue("logintype", AppGlobalConstant.LOGIN_TYPE_NO_LOGIN);
                }
                mLoginDialogListener.onLoggedIn();
            }
            else {
                mLoginDialogListener.onCancel();
            }
        }
    }

	
    /**
     * Funzione eseguita quando si vuole uscire dal dialog
     */
    private void exitActionPerformed() {
        dismiss(false);
    }


    /**
     * Funzione per nascondere la tastiera.
     */
    public void hideKeyboard(View v) {
        //-- Questa parte di codice serve per nascondere la tastiera
        try {
            // Any failure, such as a view not yet attached to a window, is swallowed because
            // hiding the keyboard is cosmetic.
            InputMethodManager imm = (InputMethodManager)frmModel.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        catch (Exception e) {}
    }


    /**
     * Funzione eseguita quando si desidera effettuare il Login
     */
    private void loginActionPerformed(){

        // Hides the keyboard first, so error hints and messages are not covered.
        hideKeyboard(txtUser);

        boolean isRemoteLogin = false;

        // Both fields are trimmed; the password field is read even when hidden, giving an empty
        // string.
        String sUser = com.belsaro.android.lib.util.StringUtil.trim(txtUser.getText().toString());
        String sPwd = com.belsaro.android.lib.util.StringUtil.trim(txtPwd.getText().toString());

        // controllo obbligatorietà dei campi
        if (txtUser.getVisibility() == View.VISIBLE && sUser.isEmpty()) {
            // Only the first failing field gets an error, and nothing else happens until the user
            // presses login again.
            txtUser.setError(frmModel.getString(R.string.msgValueRequired));
        }
        else if (txtPwd.getVisibility() == View.VISIBLE && sPwd.isEmpty()) {
            txtPwd.setError(frmModel.getString(R.string.msgValueRequired));
        }

        else {


            // se la funzionalità di login remoto non è abilitata
            int remoteLogin = AppParams.getInstance().getIntValue("remotelogin");
            // A value of zero or less means the credentials are checked locally, with no network
            // step.
            if (remoteLogin <= 0) {

                // effettuo un controllo sull'user admin per evitare devo essere sincronizzato
                //   anche quando il TAB è nuovo..

                sUser = sUser.toUpperCase();
                // Both sides are uppercased, so the stored-credential check ignores case: typed
                // "mario " trims and uppercases to "MARIO", matching a stored "Mario".
                sPwd = sPwd.toUpperCase();
                String sParamUser = AppParams.getInstance().getStringValue("serveruser").toUpperCase();
                String sParamPwd = AppParams.getInstance().getStringValue("serverpwd").toUpperCase();

                boolean isValidUser = false;

                // ADMIN è valido se digitato per i seguenti types: 0, 1, 2,
                if (AppParams.getInstance().getIntValue("logintype") == AppGlobalConstant.LOGIN_TYPE_NORMAL) {
                    // The fixed admin pair is accepted in any case and marks the app session as
                    // admin before anything else.
                    if (sUser.equalsIgnoreCase("admin") && sPwd.equalsIgnoreCase("admin")) {
                        isValidUser = true;
                        App.getInstance().setAdminUserLogged(true); // permeso solo agli amministratore				    		
                    }
                    else if (sUser.equals(sParamUser) && sPwd.equals(sParamPwd)) {
                        isValidUser = true;
                    }
                }
                else if (AppParams.getInstance().getIntValue("logintype") == AppGlobalConstant.LOGIN_TYPE_USER_ONLY) {
                    // User-only types check just the user name against the stored value or the
                    // fixed admin name.
                    if (sUser.equalsIgnoreCase("admin")) {
                        isValidUser = true;
                        App.getInstance().setAdminUserLogged(true); // permeso solo agli amministratore
                    }
                    else if (sUser.equals(sParamUser)) {
                        isValidUser = true;
                    }
                }
                else if (AppParams.getInstance().getIntValue("logintype") == AppGlobalConstant.LOGIN_TYPE_NUMERIC_USER_ONLY) {
                    // The numeric type accepts a fixed numeric code as the admin login.
                    if (sUser.equalsIgnoreCase("9876501234")) {
                        isValidUser = true;
                        App.getInstance().setAdminUserLogged(true); // permeso solo agli amministratore
                    }
                    else if (sUser.equals(sParamUser)) {
                        isValidUser = true;
                    }
                }


                // A logintype outside the three handled ones leaves isValidUser false, so it
                // always ends in the error message.
                if (!isValidUser) {
                    frmModel.showMessage(frmModel.getString(R.string.msgLoginError));
                }
                else {
                    dismiss(true);
                }

            }

            // la funzionalità di login remoto è abilitata
            else {

                // controllo di esclusione ADMIN
                if (AppParams.getInstance().getIntValue("logintype") == AppGlobalConstant.LOGIN_TYPE_NORMAL) {
                    // In remote mode the admin logins are still decided locally; every other user
                    // is marked for remote authentication.
                    if (sUser.equalsIgnoreCase("admin") && sPwd.equalsIgnoreCase("admin")) {
                        App.getInstance().setAdminUserLogged(true); // permeso solo agli amministratore
                    }
                    else {
                        isRemoteLogin = true;
                    }
                }
                else if (AppParams.getInstance().getIntValue("logintype") == AppGlobalConstant.LOGIN_TYPE_USER_ONLY) {
                    if (sUser.equalsIgnoreCase("admin")) {
                        App.getInstance().setAdminUserLogged(true); // permeso solo agli amministratore
                    }
                    else {
                        // User-only types send the user name as password too: typing "1234" sends
                        // user "1234" and password "1234".
                        sPwd = sUser;
                        isRemoteLogin = true;
                    }
                }
                else if (AppParams.getInstance().getIntValue("logintype") == AppGlobalConstant.LOGIN_TYPE_NUMERIC_USER_ONLY) {
                    if (sUser.equalsIgnoreCase("9876501234")) {
                        App.getInstance().setAdminUserLogged(true); // permeso solo agli amministratore
                    }
                    else {
                        sPwd = sUser;
                        isRemoteLogin = true;
                    }
                }

                // Admin loggato, non salvo user / password
                if (App.getInstance().isAdminUserLogged()) {
                    // An admin login overwrites the stored credentials with "--" instead of saving
                    // the admin's, then closes as logged in.
                    AppParams.getInstance().setValue("serveruser", "--");
                    AppParams.getInstance().setValue("serverpwd", "--");
                    dismiss(true);
                }

                // User da autenticare sul remoto
                else if (isRemoteLogin) {

                    // --- verifico se l'utente che sta loggando è cambiato rispetto all'ultimo loggato
                    String lastLoggedUser = AppParams.getInstance().getStringValue("serverlluser");
                    // Compares without case, and an empty stored last user never counts as a
                    // change: stored "ROSSI" with typed "rossi" is no change.
                    boolean userChanged = false;
                    if (!lastLoggedUser.equals("") && !lastLoggedUser.equalsIgnoreCase(sUser)) {
                        userChanged = true;
                    }

                    // --- Il nuovo utente è diverso da quello precedentemente utilizzato:
                    //     se nel precedente account ho dati da sincronizzare li invio automaticamente,
                    //     altrimenti proseguo normalmente..
                    boolean syncLastAccountDataRequired = false;
                    // The pending-data query only runs when the user actually changed.
                    if (userChanged && existOldAccountDataToSync()) {
                        syncLastAccountDataRequired = true;
                    }

                    // Se bisogna sincronizzare i dati del precedente account lo eseguo
                    if (syncLastAccountDataRequired) {
                        try {
                            AppSyncProcess aSP = AppSyncProcess.getInstance();
                            // Syncs the previous account's data first; only when it reports done
                            // does the whole login run again from the top, reading the fields as
                            // they stand then. If it is not done, the dialog simply stays open.
                            boolean skipSyncProcess = aSP.startSync(frmModel, new SyncProcessListener() {

                                @Override
                                public void onSyncProcessStartSync() { }

                                @Override
                                public void onSyncProcessEndSync(boolean done) {
                                    if (done) {
                                        loginActionPerformed();
                                    }
                                }

                                @Override
                                public void onSyncProcessEndLogin(boolean error) {
                                }

                                @Override
                                public void onSyncProcessEndRegister(boolean error) {
                                }

                                @Override
                                public void onSyncProcessShowMessage(String title) { }

                            });
                            // A true result opens the sync form.
                            if (skipSyncProcess) {
                                frmModel.showSyncForm();
                            }
                            // Returns so the remote login is not started alongside the sync; the
                            // retry from the sync callback goes on to the remote login.
                            return;
                        }
                        catch (Exception ex) {
                            Log.printException(this, ex);
                            // A failure is logged and the dialog stays open for another try.
                            return;
                        }
                    }

                    // Altrimenti proseguo con il normale login remoto


                    // salvo user e password
                    AppParams.getInstance().setValue("serveruser", sUser);
                    // The credentials are stored before the remote attempt and are kept even if it
                    // fails.
                    AppParams.getInstance().setValue("serverpwd", sPwd);


                    // Messaggio di errore sulla login, da impiegare quando la terminazione del login ritorna false
                    final Handler loginErrorMessageHandler = new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            // The handler is bound to the thread that created it, the button
                            // click's UI thread, so the message is shown there.
                            frmModel.showMessage(frmModel.getString(R.string.msgLoginError));
                        }
                    };

                    // Handler per l'avvio della sincronizzazione che viene eseguita quando si effettua il
                    // loggin di un utente diverso da quello precedente
                    final Handler startSyncHandler = new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            // Syncs the new user's data after a user change; the dialog closes as
                            // logged in whatever the sync outcome.
                            AppSyncProcess aSP = AppSyncProcess.getInstance();
                            boolean skipSyncProcess = aSP.startSync(frmModel, new SyncProcessListener() {

                                @Override
                                public void onSyncProcessStartSync() { }

                                @Override
                                public void onSyncProcessEndSync(boolean error) {
                                    // The result flag is ignored; any end of this sync closes the
                                    // dialog as logged in.
                                    dismiss(true);
                                }

                                @Override
                                public void onSyncProcessEndLogin(boolean error) {
                                }

                                @Override
                                public void onSyncProcessEndRegister(boolean error) {
                                }

                                @Override
                                public void onSyncProcessShowMessage(String title) { }
                            });

                            if (skipSyncProcess) {
                                frmModel.showSyncForm();
                            }
                        }
                    };


                    AppSyncProcess aSP = AppSyncProcess.getInstance();
                    // Results arrive only through onSyncProcessEndLogin; the other callbacks are
                    // left empty.
                    boolean skipLoginProcess = aSP.startLogin(frmModel, new SyncProcessListener() {

                        @Override
                        public void onSyncProcessStartSync() { }

                        @Override
                        public void onSyncProcessEndSync(boolean isLoggedIn) { }

                        @Override
                        public void onSyncProcessEndLogin(boolean isLoggedIn) {
                            // Read before it is overwritten below, so the comparison uses the
                            // previously logged user.
                            String sLastLoggedUser = AppParams.getInstance().getStringValue("serverlluser");
                            // Re-reads the raw field text here rather than using the trimmed local
                            // value.
                            String sUser = txtUser.getText().toString();

                            if (isLoggedIn) {
                                // Salvo di parametri del nuovo utente
                                AppParams.getInstance().setValue("serverlluser", sUser);

                                // Verifico se il nuovo utente loggato è diverso dal precedente
                                if (!sUser.equalsIgnoreCase(sLastLoggedUser)) {
                                    // Any difference starts a sync 500 ms later: on the very first
                                    // login the stored last user is empty, so "" against "rossi"
                                    // always syncs.
                                    startSyncHandler.sendEmptyMessageDelayed(0, 500);
                                }
                                else {
                                    // The same user as last time closes at once without syncing.
                                    dismiss(true);
                                }
                            }
                            else {
                                // A failed remote login only shows the error through the UI-thread
                                // handler; the dialog stays open.
                                loginErrorMessageHandler.sendEmptyMessage(0);
                            }

                        }

                        @Override
                        public void onSyncProcessEndRegister(boolean isLoggedIn) { }

                        @Override
                        public void onSyncProcessShowMessage(String msgError) { }

                    });

                    // A true result opens the sync form.
                    if (skipLoginProcess) {
                        frmModel.showSyncForm();
                    }



                } // end isRemoteLogin

            } // end if remoteLogin



        } // end if check form
    }



    /**
     * Verifica la presenza di dati nel vecchio account che non sono stati allineati sul DB Server
     */
    private boolean existOldAccountDataToSync() {
        // Any row in the answers-groups table counts as pending data: 0 rows gives false, 1 or
        // more gives true.
        int nRec  = AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().getRecordCount();
        if (nRec>0) {
            return true;
        }
        else {
            return false;
        }
    }




}
