/*
 * Shows the dashboard from which the user picks a questionnaire, either directly or through a
 * group, and starts a data collection for it. A ViewFlipper holds two grids. The main page lists
 * groups that contain at least one enabled questionnaire, plus enabled questionnaires that belong
 * to no group; the second page lists the enabled questionnaires of the tapped group. refresh()
 * reloads the main grid and then either launches a pending app update or reopens an auto-reopen or
 * forced questionnaire; it runs from onResumed and, through mRefreshHandler, after login or sync.
 * startDataCollection checks NTP time and GPS prerequisites before handing off to the data
 * collection singletons and the question form. Back and the home button first step from the group
 * page to the main page, and only then offer to exit.
 */
package com.belsaro.mdc.android.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belsaro.android.lib.gui.animation.AnimationFactory;
import com.belsaro.android.lib.gui.widget.badge.BadgeView;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.Base64;
import com.belsaro.mdc.android.advancedfeatures.kdcbarcode.KdcManager;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppSyncProcess;
import com.belsaro.mdc.android.dao.AExtDAOQuestionnaires;
import com.belsaro.mdc.android.dao.DAOQuestionnairesDrafts;
import com.belsaro.mdc.android.dao.DAOQuestionnairesGroups;
import com.belsaro.mdc.android.dao.DAOTabGenDef;
import com.belsaro.mdc.android.gui.dialog.AboutDialog;
import com.belsaro.mdc.android.gui.dialog.ActivationDialog;
import com.belsaro.mdc.android.gui.dialog.ActivationDialogListener;
import com.belsaro.mdc.android.gui.dialog.LocalCopiesHistoryPickerDialog;
import com.belsaro.mdc.android.gui.dialog.LoginDialog;
import com.belsaro.mdc.android.gui.dialog.LoginDialogListener;
import com.belsaro.mdc.android.gui.dialog.QuestionnaireDraftsPickerDialog;
import com.belsaro.mdc.android.gui.dialog.QuestionnaireDraftsPickerDialogListener;
import com.belsaro.mdc.android.gui.helper.GuiUtils;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.model.QuestionnaireDraft;
import com.belsaro.mdc.android.model.QuestionnaireExt;
import com.belsaro.mdc.android.model.QuestionnairesGroups;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.sync.SyncProcessListener;

import java.util.Vector;

/**
 * A single item-click listener serves both grids; the clicked item's type decides whether a
 * questionnaire starts or a group page opens.
 */
public class FrmDataCollectionChoice extends FrmModel implements AdapterView.OnItemClickListener
{
    /**
     * Child indexes of the ViewFlipper: 0 is the main grid of groups and ungrouped questionnaires,
     * 1 is the sub grid of the selected group. setDisplayedChild uses these indexes, so they must
     * match the order of the flipper's children in the layout.
     */
    private static final int GROUPS_PAGE_INDEX       			= 0;
    private static final int APPS_PAGE_INDEX         			= 1;

    /**
     * Ids passed to showDialog and matched again in onPositiveDialogButtonClick, so the exit
     * confirmation can be told apart from the logout confirmation.
     */
    private static final int DIALOG_EXIT_ID      				= 1;
    private static final int DIALOG_LOGOUT_ID    				= 2;

    /**
     * Decoded icons narrower than this many pixels are scaled up to a 64x64 square in getView;
     * wider icons keep their decoded size.
     */
    private static final int MIN_APP_ICONS_WIDTH = 64;

   
    /**
     * Lets an externally forced questionnaire start automatically on the first load only. On any
     * later load that still lists that questionnaire, the activity finishes instead.
     */
    private boolean firstTimeShow 								= true;
    private ViewFlipper flip                                    = null;
    private GridView questionnairesAndGroupsMainList            = null;
    private GridView questionnairesSubList                      = null;

    // handlers
    private Handler mRefreshHandler                             = null;
    private Handler mFinishHandler                              = null;

    // menu
    private MenuItem mnuLogout                                  = null;
    private MenuItem mnuSync                                    = null;
    private MenuItem mnuConfig                                  = null;
    private MenuItem mnuSyncHistory                             = null;
    private MenuItem mnuAbout                                   = null;


    /**
     * Idq list of the group tapped last. loadQuestionnaireOfGroup filters the enabled
     * questionnaires by it, and backOrExitActionPerformed flips back to the main page only while
     * it is non-empty.
     */
    private Vector<Integer> vOfIdqOfSelectedGroup               = null;
    /**
     * Union of the idq lists of all groups, rebuilt on each main load. A questionnaire listed here
     * appears only inside its group, never as its own row on the main page.
     */
    private Vector<Integer> vOfIdqInGroups                      = null;

    /**
     * Cached in onCreate and read only by onCreate and onTitleBarRightClick. onCreateOptionsMenu
     * reads its own fresh value from the params.
     */
    private int loginType                                       = 0;
    /**
     * Grid column counts, reloaded from the params in each onResume with a default of 1, and
     * reapplied when the orientation changes.
     */
    private int portraitColumnCount                             = 1;
    private int landscapeColumnCount                            = 1;

    private String lastKDCDevice                                = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Inflate layout
        setContentView(R.layout.frm_collection_choice);

        // title
        setTitle("");

        
        // Shows the home button as "up"; onOptionsItemSelected routes its click to
        // backOrExitActionPerformed, the same path as the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppParams appParams = AppParams.getInstance(); 

        // variabili necessarie per il funzionamento del FlipperLayout
        firstTimeShow                   = true;
        loginType           = AppParams.getInstance().getIntValue("logintype");

        vOfIdqOfSelectedGroup           = new Vector<Integer>();
        vOfIdqInGroups                  = new Vector<Integer>();

        // ViewFlipper
        flip = (ViewFlipper) findViewById(R.id.viewFlipper);

        // Main list of questionnaires and groups
        questionnairesAndGroupsMainList = (GridView) findViewById(R.id.questionnairesAndGroupsMainList);

        // Sub list of questionnaires (of selected group)
        questionnairesSubList           = (GridView) findViewById(R.id.questionnairesSubList);

        // The flipper starts on the main page without animation, so nothing slides in when the
        // activity is created.
        flip.setInAnimation(null);
        flip.setOutAnimation(null);
        flip.setDisplayedChild(GROUPS_PAGE_INDEX);


        // Refresh handler
        mRefreshHandler = new Handler() {
            public void handleMessage(Message msg)
            {
                refresh();
                // Rebuilding the menu after a refresh lets the config item's visibility follow a
                // newly logged-in admin.
                invalidateOptionsMenu();
            }
        };

        // Finish handler
        mFinishHandler = new Handler() {
            public void handleMessage(Message msg)
            {
                finish();
            }
        };

        // An empty server URL means the device is not activated. The activation dialog is shown,
        // cancelling it finishes the activity, and no login is attempted in this branch.
        if (appParams.getStringValue("serverurl").length() == 0)
        {
            ActivationDialog activDlg = new ActivationDialog(this);
            activDlg.show();
            activDlg.setActivationDialogListener(new ActivationDialogListener()
            {
                @Override
                public void onCancel()
                {
                    mFinishHandler.sendEmptyMessage(0);
                }
            });
        }
        else
        {
            // it does NOT login if a forced idq ???
            int idForcedQuestionnaire = App.getInstance().getExternalIdq();
            // Login is requested only when a login type is configured and no external
            // questionnaire is forced. For example, logintype NO_LOGIN, or an external idq of 12,
            // skips the dialog. The refresh in onResumed still runs either way.
            if (loginType != AppGlobalConstant.LOGIN_TYPE_NO_LOGIN && idForcedQuestionnaire == 0)
            {
                login();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    /**
     * Gestisce il passaggio tra portrait e landscape mode in tempo reale
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The platform calls this method only when the activity declares that it handles
        // orientation changes itself. Orientations other than portrait and landscape leave the
        // column counts unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {   
			questionnairesAndGroupsMainList.setNumColumns(portraitColumnCount);
            questionnairesSubList.setNumColumns(portraitColumnCount);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {    
            questionnairesAndGroupsMainList.setNumColumns(landscapeColumnCount);
            questionnairesSubList.setNumColumns(landscapeColumnCount);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
	       
		}

    @Override
    public void onResume()
    {
        super.onResume();

        // Each resume returns to the main page, so a group page left open earlier is not restored.
        flip.setInAnimation(null);
        flip.setOutAnimation(null);
        flip.setDisplayedChild(GROUPS_PAGE_INDEX);

        AppParams appParams = AppParams.getInstance();
        
        // Values come from the GUI customization params, with a default of 1. For example,
        // portrait 2 and landscape 4 give a two-wide grid when the device is upright and a
        // four-wide grid when it is turned.
        portraitColumnCount = appParams.getIntValue("guicustomdashboardcolumncountportrait", 1);
        landscapeColumnCount = appParams.getIntValue("guicustomdashboardcolumncountlandscape", 1);
        
        // Verifica se il device e' in portrait o landscape, e applica il layout corrispondente
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            questionnairesAndGroupsMainList.setNumColumns(portraitColumnCount);
            questionnairesSubList.setNumColumns(portraitColumnCount);
        }
        else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {    
            questionnairesAndGroupsMainList.setNumColumns(landscapeColumnCount);
            questionnairesSubList.setNumColumns(landscapeColumnCount);
        }

		// The barcode manager is opened on every resume. In the code shown it is closed only when
		// the user confirms exit in onPositiveDialogButtonClick.
		KdcManager kdcManager = KdcManager.getInstance(this);
		kdcManager.open();
    }

    @Override
    public void onResumed()
    {
        // Reloads the dashboard each time this hook runs. Through refresh, that can also launch an
        // app update or reopen a questionnaire.
        refresh();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
      
    }
    
    @Override
	protected boolean isAutoSyncForm() {
		return true;
	}
    
  

    
    /**
     *
     * Menu
     *
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	AppGuiCustomization guiCustomization = AppGuiCustomization.getInstance();
        // Sync
        mnuSync = menu.add(Menu.NONE, 1, 1, R.string.syncMenu);
        mnuSync.setIcon(guiCustomization.getMenuIconSync());
        MenuItemCompat.setShowAsAction(mnuSync, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

        // Logout
        mnuLogout = menu.add(Menu.NONE, 2, 2, R.string.logoutMenu);
        MenuItemCompat.setShowAsAction(mnuLogout, MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        // Logout starts hidden and is made visible only when the configured login type is
        // NO_LOGIN. The value is read fresh from the params, not from the cached loginType field.
        mnuLogout.setVisible(false);
        int loginType = AppParams.getInstance().getIntValue("logintype");
        if (loginType == AppGlobalConstant.LOGIN_TYPE_NO_LOGIN)
        {
            mnuLogout.setVisible(true);
        }


        // Config
        mnuConfig = menu.add(Menu.NONE, 3, 3, R.string.configMenu);
        mnuConfig.setIcon(guiCustomization.getMenuIconSettings());
        MenuItemCompat.setShowAsAction(mnuConfig, MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        // The config item is shown only while an admin is logged in (LoginDialog's admin users).
        mnuConfig.setVisible(App.getInstance().isAdminUserLogged());

        // Sync History
        mnuSyncHistory = menu.add(Menu.NONE, 4, 4, R.string.labelSyncHistory);
        mnuSyncHistory.setIcon(guiCustomization.getMenuIconImportExport());
        MenuItemCompat.setShowAsAction(mnuSyncHistory, MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

        // About
        mnuAbout = menu.add(Menu.NONE, 5, 5, R.string.aboutMenu);
        mnuAbout.setIcon(guiCustomization.getMenuIconAbout());
        MenuItemCompat.setShowAsAction(mnuAbout, MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each branch dereferences a menu field, so this relies on onCreateOptionsMenu having run.
        // Returning true consumes every item, including ids that match no branch.
        if (item.getItemId() == mnuSync.getItemId())
        {
            AppSyncProcess aSP = AppSyncProcess.getInstance();
            // The sync form is shown only when startSync returns true. Of the listener's
            // callbacks, only the end of sync acts: it posts to the refresh handler, reloading the
            // grid and menu whether or not the sync succeeded.
            if (aSP.startSync(this, new SyncProcessListener(){
            	@Override
                public void onSyncProcessStartSync() {}
            	@Override
                public void onSyncProcessEndSync(boolean done) {
            		mRefreshHandler.sendEmptyMessage(0);
            	}
            	@Override
                public void onSyncProcessEndRegister(boolean registered){}
            	@Override
            	public void onSyncProcessEndLogin(boolean logged) {}
            	@Override
                public void onSyncProcessShowMessage(String message){}
            }))
            {
                showSyncForm();
            }
        }
        else if (item.getItemId() == mnuLogout.getItemId())
        {
            logout();
        }
        else if (item.getItemId() == mnuConfig.getItemId())
        {
            showForm(FrmConfig.class, true, false);
        }
        else if (item.getItemId() == mnuSyncHistory.getItemId())
        {
            showForm(FrmLogSync.class, true, false);
        }
        else if (item.getItemId() == mnuAbout.getItemId())
        {
            AboutDialog aDlg = new AboutDialog(this);
            aDlg.show();
        }
        else if (item.getItemId() == android.R.id.home)
		{
        	backOrExitActionPerformed();
		}
        return true;
    }

    /**
     * The listener is attached after show(). A successful login refreshes the dashboard and the
     * menu through the handler; cancelling finishes the activity.
     */
    private void login()
    {
        LoginDialog loginDialog = new LoginDialog(this);
        loginDialog.show();
        loginDialog.setLoginDialogListener(new LoginDialogListener()
        {
            @Override
            public void onLoggedIn()
            {
                mRefreshHandler.sendEmptyMessage(0);
            }

            @Override
            public void onCancel()
            {
                mFinishHandler.sendEmptyMessage(0);
            }
        });
    }

    private void logout()
    {
        // The confirmation text is a format string filled with the app name. A "yes" answer is
        // handled in onPositiveDialogButtonClick under DIALOG_LOGOUT_ID.
        String logoutMessage = getString(R.string.msgLogoutConfirm);
        logoutMessage = String.format(logoutMessage, getString(R.string.appName));
        showDialog(DIALOG_LOGOUT_ID, logoutMessage, getString(com.artifex.mupdfdemo.R.string.yes),
                getString(com.artifex.mupdfdemo.R.string.no));
    }

    /**
     * Controlla se presente un aggiornamento dell'app e, nel caso, installa la  nuova versione
     */
    private boolean checkAndInstallUpdateApp()
    {
    	// Returns true only when the update form was launched. refresh uses that result to skip
    	// reopening a questionnaire in the same pass.
    	boolean bRet = false;
    
        if (App.getInstance().getUpdateAppInfo().isUpdateRequired())
        {
        	// The required flag is cleared before the form opens, so a later refresh does not
        	// launch the update a second time.
        	bRet = true;
        	
            // Leggo le informazioni
            String appDownloadUrl = App.getInstance().getUpdateAppInfo().getDownloadUrl();

            // A questo punto resetto il flag relativo all'aggiornamento per evitare installazioni multiple
            App.getInstance().setUpdateAppRequired(false, "");

            // Passo i parametri alla finestra di download
            Bundle paramValue = new Bundle();
            // The download URL is passed under the key "appdownloadurl"; FrmAppUpdate has to read
            // it under the same key.
            paramValue.putSerializable("appdownloadurl", appDownloadUrl);
            showForm(FrmAppUpdate.class, 0, paramValue, true, false);
        }
        return bRet;
    }

    /**
     * Aggiorna la dashboard di selezione
     */
    private void refresh()
    {
        // Carica la lista dei questionari disponibili
        loadMainQuestionnairesAndQuestionnairesGroups();

        // Se è previsto un aggiornamento dell'app, lo installa
        if (!checkAndInstallUpdateApp())
        {
            // Altrimenti, se è previsto un questionario da riaprire automaticamente, lo riapre.
            reopenLastQuestionnaireIfNecessary();
        }
    }

    /**
     * Carica la lista dei questionari
     */
    private void loadMainQuestionnairesAndQuestionnairesGroups()
    {
        // Old row views are cleared before a fresh adapter is built and set at the end of the
        // load.
        questionnairesAndGroupsMainList.removeAllViewsInLayout();
        QuestionnaireAndGroupIconArrayAdapter adapter = new QuestionnaireAndGroupIconArrayAdapter(this, R.layout.row_data_collection_choice);

        try
        {
        	// Groups and enabled questionnaires are each read once. Groups are then matched
        	// against the enabled list by a nested loop, with no further database query per group.
        	DAOQuestionnairesGroups daoGroups = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesGroups();
        	AExtDAOQuestionnaires daoQ = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
        	Vector<QuestionnairesGroups> vOfGroups = daoGroups.getRecord();
        	Vector<AExtQuestionnaire> vOfEnabledQuestionnaire = daoQ.getEnabledQuestionnaire(true);
        	// Cleared on every load so that ids from a previous load cannot keep a questionnaire
        	// off the main page.
        	vOfIdqInGroups.clear();
        	
        	for (QuestionnairesGroups qg : vOfGroups)
	        {
        		// Collects the enabled questionnaires of one group, in the order of the group's
        		// idq list. For example, a group list [3,7] with only 3 and 5 enabled gives a
        		// group row containing 3; 5 appears on the main page by itself; 7 appears nowhere.
        		Vector<AExtQuestionnaire> vOfQuestionnairesOfGroup = new Vector<AExtQuestionnaire>(); 
        		Vector<Integer> vOfIdqInGroup = qg.getIdqList();
        		vOfIdqInGroups.addAll(vOfIdqInGroup);
        		//Cerco i questionari di quel gruppo nell'elenco dei questionari abilitati
        		for (int idqInGroup : vOfIdqInGroup)
	            {	
        			for (AExtQuestionnaire enableQuestionnaire : vOfEnabledQuestionnaire)
        			{
        				if (enableQuestionnaire.getIdq() == idqInGroup) 
        				{
        					vOfQuestionnairesOfGroup.add(enableQuestionnaire);
        				}
        			}
	            }
        		QuestionnaireOrGroupArrayItem qgai = new QuestionnaireOrGroupArrayItem(qg,vOfQuestionnairesOfGroup);
        		// A group with no enabled questionnaire gets no row.
        		if (vOfQuestionnairesOfGroup.size() > 0) adapter.add(qgai);
        		
	        }
        	//Emetto i questionari che non appartengono a nessun gruppo
        	AExtQuestionnaire externalSelectedQ = null;

        	DAOTabGenDef daoTgd = AppDb.getInstance().getDAOFactory().getDAOTabGenDef();
	        DAOQuestionnairesDrafts daoDrafts = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts();

	        //Ricavo la lista dei nomi delle tabGen che possono essere usati come contatori
	        Vector<String> vTgdNamesCounter = new Vector<String>();
	        // Counter table names are lowercased so that getCounterFromTabGen, which lowercases
	        // the lookup name, matches regardless of case. If the query fails, the list stays
	        // empty, every counter becomes -1, and no badge is drawn.
	        try {
    			Vector<TabGenDef> vTgdCounter = daoTgd.getRecordUsedAsCounter();
    			if (vTgdCounter != null) {
    				for (TabGenDef def : vTgdCounter) {
    					vTgdNamesCounter.add(def.getTabName().toLowerCase());
    				}
    			}	    			
	        }catch (Exception ETgCount) {
	        	Log.printException(this, ETgCount);
	        }	
        	for (AExtQuestionnaire enableQuestionnaire : vOfEnabledQuestionnaire)
	        {
	        	// Only questionnaires outside every group get their own row, each with a table
	        	// record counter and a draft count.
	        	if (!vOfIdqInGroups.contains(enableQuestionnaire.getIdq()))
	        	{
			        int recCount = getCounterFromTabGen(enableQuestionnaire.getIdq(),vTgdNamesCounter);
			        int recCountDraft = daoDrafts.getCountDraftsOfQuestionnaire(enableQuestionnaire.getIdq());

			        QuestionnaireOrGroupArrayItem iai = new QuestionnaireOrGroupArrayItem(enableQuestionnaire, recCount, recCountDraft);
	
			        adapter.add(iai);
	
		            // Controllo se e' forzato un questionario (con il campo idq)
		            if (App.getInstance().getExternalIdq() > 0 && App.getInstance().getExternalIdq() == enableQuestionnaire.getIdq())
		            {
		                externalSelectedQ = enableQuestionnaire;
		            }	
	            }
	        }
	        
	        // The adapter and the click listener are set again on every load, replacing the
	        // previous adapter.
	        questionnairesAndGroupsMainList.setAdapter(adapter);
	        questionnairesAndGroupsMainList.setOnItemClickListener(this);

            // Svolge l'intrinsick selection, se previsto
            if (externalSelectedQ != null)
            {
            	// The first load starts collection on the forced questionnaire. A later load, for
            	// example on returning from the question form, finishes the activity instead.
            	if (firstTimeShow) {
            	  firstTimeShow = false;
            	  startDataCollection(null, externalSelectedQ);
            	} else finish();
            }
        }
        catch (Exception E)
        {
            // Any failure during the load is logged and not rethrown.
            Log.printException(this, E);
        }
    }

    /**
     * Carica la lista dei questionari
     */
    private void loadQuestionnaireOfGroup()
    {
        // Builds the second page for the group tapped last. Rows follow the order of the
        // enabled-questionnaire list, not the group's idq order used for the group row on the main
        // page.
        questionnairesSubList.removeAllViewsInLayout();
        QuestionnaireAndGroupIconArrayAdapter adapter = new QuestionnaireAndGroupIconArrayAdapter(this, R.layout.row_data_collection_choice);

        DAOTabGenDef daoTgd = AppDb.getInstance().getDAOFactory().getDAOTabGenDef();
        AExtDAOQuestionnaires daoQ = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
        DAOQuestionnairesDrafts daoDrafts = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts();
        
        //Ricavo la lista dei nomi delle tabGen che possono essere usati come contatori
        Vector<String> vTgdNamesCounter = new Vector<String>();
        // A failure reading the counter tables is logged separately, so the list still loads, just
        // without badges.
        try {
			Vector<TabGenDef> vTgdCounter = daoTgd.getRecordUsedAsCounter();
			if (vTgdCounter != null) {
				for (TabGenDef tgDef : vTgdCounter) {
					vTgdNamesCounter.add(tgDef.getTabName().toLowerCase());
				}
			}
			
        }catch (Exception E) {
        	Log.printException(this, E);
        }
        try
        {         
		   Vector<AExtQuestionnaire> vOfEnableQuestionnaires = daoQ.getEnabledQuestionnaire(true);

           //Cerco i questionari di quel gruppo nell'elenco dei questionari abilitati
		   for (AExtQuestionnaire enableQuestionnaire : vOfEnableQuestionnaires)
		   {
		       // Membership is tested against vOfIdqOfSelectedGroup, which onItemClick sets just
		       // before calling this method.
		       if (vOfIdqOfSelectedGroup.contains(enableQuestionnaire.getIdq()))
		       {
		           int recCount = getCounterFromTabGen(enableQuestionnaire.getIdq(),vTgdNamesCounter);
		           int recCountDraft = daoDrafts.getCountDraftsOfQuestionnaire(enableQuestionnaire.getIdq());

		           QuestionnaireOrGroupArrayItem iai = new QuestionnaireOrGroupArrayItem(enableQuestionnaire, recCount, recCountDraft);
            	   adapter.add(iai);
               }
           }            

		   
           questionnairesSubList.setAdapter(adapter);
           questionnairesSubList.setOnItemClickListener(this);

        }
        catch (Exception E)
        {
            Log.printException(this, E);
        }
    }

    /**
     * Reopens at most one questionnaire. It takes the first enabled one that has extension data
     * and either has auto-reopen set and matches the stored last questionnaire, or matches the
     * forced idq. Both stored values are reset by startDataCollection on success. For example,
     * lastquestionnaire 4 with auto-reopen on questionnaire 4 starts 4 and stores 0, so the next
     * refresh reopens nothing.
     */
    private void reopenLastQuestionnaireIfNecessary()
    {
        // Check the last app questionnaire
        int lastViewdQuestionnaire = AppParams.getInstance().getIntValue("lastquestionnaire");
        int forceReopenQuestionnaireIdd = App.getInstance().getForceReopenQuestionnaireIdq();

        try
        {
            AExtDAOQuestionnaires daoQ = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
            Vector<AExtQuestionnaire> vOfEnableQuestionnaires = daoQ.getEnabledQuestionnaire(true);

            // Loop the questionnaires list
            for (AExtQuestionnaire enableQuestionnaire: vOfEnableQuestionnaires)
            {
                // The per-questionnaire try logs a failure on one questionnaire's extension data
                // and lets the loop go on to the next.
                try
                {
                    // The extension-data check comes first, so a forced idq is reopened only if
                    // its questionnaire has extension data.
                    if
                    (
                            enableQuestionnaire.getQExt() != null
                            &&
                            (
                                    (
                                            enableQuestionnaire.getQExt().isAutoReopen()
                                            &&
                                            enableQuestionnaire.getIdq() == lastViewdQuestionnaire
                                    )
                                    ||
                                    (
                                            enableQuestionnaire.getIdq() == forceReopenQuestionnaireIdd
                                    )
                            )
                     )
                    {
                        // Simulate the user click
                        startDataCollection(null, enableQuestionnaire);
                        break;
                    }
                } catch (Exception EqExt) {
                    Log.printException(this, EqExt);
                }
            }// for
        }
        catch (Exception E)
        {
            Log.printException(this, E);
        }
    }

    /**
     * Returns the record count of the lookup table used by the first lookup-type question whose
     * lowercased table name is in the counter list. It returns -1 when the list is empty, when no
     * such question exists, or on any exception, including a null table name. For example, with
     * counter names {"customers"}, a lookup question on "Customers" returns that table's row
     * count.
     */
    private int getCounterFromTabGen(int idq, Vector vTgdCounter)    {
    	
    	int iRet = -1;
    	
    	try
        {
    		if (vTgdCounter.size()>0) {
    		
		    	Vector vQuestions = AppDb.getInstance().getDAOFactory().getDAOQuestions().getQuestionsOfQuestionnaire(idq);
		        int size = vQuestions.size();
		        for (int i=0; i<size; i++) {
		            Question q = (Question) vQuestions.elementAt(i);  
		            // Question macro types backed by a lookup table
		            if (q.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || q.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ
		            		|| q.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || q.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS) {
		            	String tabGenName = q.getLookupTableName();
		            	// The counter list arrives as a raw Vector of lowercase Strings, so
		            	// contains compares against the lowercased table name with String
		            	// equality.
		            	if (vTgdCounter.contains(tabGenName.toLowerCase())) {
		            		iRet = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecordCount(tabGenName);
		            	    return iRet;	
		            	}
		            }
		        }
    		}
    	}catch(Exception E) {
    		Log.printException(this, E);
    	}
    	return iRet;
    }
    
    /**
     * @param selectedQ
     */
    private void startDataCollection(QuestionnaireDraft draft, AExtQuestionnaire selectedQ)    {
        try
        {
            // Check prerequisites
            boolean doneNTP = true;
            boolean doneAntennaGPSRequired = true;

            // Check if ntp is required
            AppDateTime.DateTimeData dttm = AppDateTime.getInstance().getCurrentDateTime();
            // The start timestamp is taken before the checks and passed to whichever collection
            // mode starts below.
            long startDataCollectionTs = AppDateTime.getTimeStampFromDate(dttm.getDate());
            boolean ntpRequired    = (AppParams.getInstance().getIntValue("ntpdatetimerequired") > 0);
            // A clock that is not NTP-based blocks the start only when ntpdatetimerequired is
            // greater than 0. For example, with the param at 0 and the device clock in use,
            // collection proceeds; with the param at 1, the NTP error message is shown.
            if (!dttm.isNtp())
            {
                doneNTP = false;
                if(!ntpRequired) doneNTP = true;
            }
            else
            {
                Log.println("Using datetime from ntp : " + dttm);
            }

            // Check if gps antenna on is required
            QuestionnaireExt qExt = selectedQ.getQExt();
            // GPS is checked only when the extension data requires the antenna to be on to open,
            // and only the "gps" provider counts.
            if (qExt != null && qExt.isGPSAntennaOnRequiredToOpen() && !AppLocation.getInstance().isLocationEnabled("gps"))
            {
                doneAntennaGPSRequired = false;
            }

            if (doneNTP && doneAntennaGPSRequired)
            {
                // Set the current selected questionnaire
                AppDataCollection currentDataCollection = AppDataCollection.getInstance();
                // A draft resumes that draft's collection; without one, a new collection starts
                // for the questionnaire's idq. A new script session starts in both cases.
                if (draft != null) {	
                	currentDataCollection.startDraftDataCollection(draft, startDataCollectionTs);
                } else {
                	currentDataCollection.startNewDataCollection(selectedQ.getIdq(), startDataCollectionTs);
                }    	

                // Start a new data collection script
                AppDataCollectionScript currentDataCollectionScript = AppDataCollectionScript.getInstance();
                currentDataCollectionScript.startNewDataCollection();

                // Reset the force reopen number
                App.getInstance().setForceReopenQuestionnaireIdq(0);

                // Reset last questionnaire
                AppParams.getInstance().setValue("lastquestionnaire", 0);

                // Go to collection form
                showForm(FrmQuestion.class, true, false);
            }
            else
            {
                // When both checks fail, only the NTP message is shown; at most one message
                // appears per attempt.
                if (!doneNTP)
                {
                    showMessage(getString(R.string.msgNtpErrror));
                }
                else
                {
                    if (!doneAntennaGPSRequired)
                    {
                        showMessage(getString(R.string.msgLocationEnableErrror));
                    }
                }
            }
        }catch (Exception e)
        {
            // Any exception is logged under a fixed tag, and the user sees no message.
            Log.printException("FrmSelectQuestionnaire.onTimer", e);
        }
    }

    /**
     * Flips back to the main page only from the group page with a non-empty selection. Otherwise
     * it asks to exit, using the guicustomexitmessage param instead of the default text when that
     * param is non-empty.
     */
    private void backOrExitActionPerformed()
    {
        // Intercetto il tasto indietro per evitare l'uscita dall'applicazione
        if (flip.getDisplayedChild() == APPS_PAGE_INDEX && vOfIdqOfSelectedGroup.size() > 0)
        {
            // The main page slides in from the left over 180, mirroring the from-right slide used
            // when a group opens in onItemClick.
            Animation anim = AnimationFactory.inFromLeftAnimation(180, null);
	        flip.setAnimation(anim);
	        flip.setDisplayedChild(GROUPS_PAGE_INDEX);
        }
        else
        {
            // Default exit message
            String exitMsg = getString(R.string.exitDialog);

            // Uso un messaggio specifico, se presente in configurazione
            String pExitMessage = AppParams.getInstance().getStringValue("guicustomexitmessage");
            if (pExitMessage.length() > 0) exitMsg = pExitMessage;

            showDialog(DIALOG_EXIT_ID, exitMsg, getString(com.artifex.mupdfdemo.R.string.yes),
                    getString(com.artifex.mupdfdemo.R.string.no));

        }
    }

    /**
     * A public method taking a View, the signature used by a layout onClick attribute. It finishes
     * the activity only when a login type is configured and an admin is logged in; in every other
     * case it shows the about dialog.
     */
    public void onTitleBarRightClick(View view)
    {
        if (loginType != AppGlobalConstant.LOGIN_TYPE_NO_LOGIN && App.getInstance().isAdminUserLogged()) {
        	Log.println("Call super finish");
            finish();
        }
        else {
        	AboutDialog aDlg = new AboutDialog(this);
        	aDlg.show();
        }
    }

    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
    	// Shared by the main grid and the group grid; the item's type decides whether a
    	// questionnaire opens or a group page is shown.
    	QuestionnaireOrGroupArrayItem iai = (QuestionnaireOrGroupArrayItem)parent.getItemAtPosition(position);
    	
    	if (iai.getType() == QuestionnaireOrGroupArrayItem.TYPE_QUESTIONNAIRE) 
    	{
        
    		AppSyncProcess asp = AppSyncProcess.getInstance();
        	// No questionnaire can be opened while a sync is running; the user gets a wait message
        	// instead.
        	if (!asp.isSyncNow())
            {
            	AExtQuestionnaire selectedQ = iai.getQ();
            	// Set questionnaire as "Opened"
                if (!selectedQ.getDesc().startsWith("$"))
                {
                	selectedQ.setDesc("$" + selectedQ.getDesc());
                    try
                    {
                       AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().updateRecord(selectedQ, false);
                    }
                    catch (Exception E)
                    {
                        Log.printException(this, E);
                    }
                  }
                startDataCollection(null, selectedQ);
            }
            else
            {
                showMessage(getString(R.string.msgSyncWait));
            }        	
    	}
    	else if (iai.getType() == QuestionnaireOrGroupArrayItem.TYPE_GROUP)
    	{
            QuestionnaireOrGroupArrayItem qgai = (QuestionnaireOrGroupArrayItem)parent.getItemAtPosition(position);
            // The selection is replaced with the tapped group's idq list. The sub grid is loaded
            // from it before the page flips, so the page shows content as it slides in.
            vOfIdqOfSelectedGroup.clear();
            vOfIdqOfSelectedGroup = qgai.getQuestionnaireGroup().getIdqList();
            
            loadQuestionnaireOfGroup();

            Animation anim = AnimationFactory.inFromRightAnimation(180, null);
            flip.setAnimation(anim);
            flip.setDisplayedChild(APPS_PAGE_INDEX);
    	}
    }


    /**
     * Scelta della bozza...
     * @param idq
     */
	private void showBozzeDialog(final int idq) {
        // Picking a draft reloads its questionnaire by the draft's idq and starts a collection
        // that resumes the draft, going through the same prerequisite checks as a new collection.
        QuestionnaireDraftsPickerDialog draftDlg = new QuestionnaireDraftsPickerDialog(this, idq, new QuestionnaireDraftsPickerDialogListener() {
			@Override
			public void onDraftSelected(QuestionnaireDraft draft) {
				try
                {
                    AExtDAOQuestionnaires daoQ = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires();
                    AExtQuestionnaire q = daoQ.getRecord(draft.getIdq());
                    startDataCollection(draft, q);	
                }
                catch (Exception E) {
                    Log.printException(this, E);
                }
			}
        });
        draftDlg.show();
	}

    //Intercetto il tasto indietro
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean z;
        // Back never reaches the default handler, which would close the activity. It goes through
        // the same path as the home button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backOrExitActionPerformed();
            z = true;
        }
        else
        {
            z = super.onKeyDown(keyCode, event);
        }
        return z;
    }

    @Override
    public void onPositiveDialogButtonClick(int id, String inputValue)
    {
        // Confirming exit closes the barcode manager opened in onResume, then finishes. Confirming
        // logout stores 0 under "logintype" and shows the login dialog again.
        if (id == DIALOG_EXIT_ID)
        {
            KdcManager kdcManager = KdcManager.getInstance(this);
            kdcManager.close();
            finish();
        }
        else if (id == DIALOG_LOGOUT_ID)
        {
            AppParams.getInstance().setValue("logintype", 0);
            this.login();
        }

    }

    @Override
    public void onNegativeDialogButtonClick(int id)
    {
        // No callback
    }

    /**
     * Array adapter
     */
    private class QuestionnaireAndGroupIconArrayAdapter extends ArrayAdapter
    {
        public QuestionnaireAndGroupIconArrayAdapter(Context context, int resource)
        {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            QuestionnaireOrGroupArrayItem iai = (QuestionnaireOrGroupArrayItem)this.getItem(position);
            LayoutInflater inflater = (LayoutInflater) FrmDataCollectionChoice.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.row_data_collection_choice, null);

            ImageView leftImage = (ImageView) rowView.findViewById(R.id.listImage);
            TextView rightText = (TextView) rowView.findViewById(R.id.listValue);
            ImageView imgGroups = (ImageView)rowView.findViewById(R.id.imgGroups);
            ImageView btnCard = (ImageView)rowView.findViewById(R.id.btnCard);
            TextView lblInfo = (TextView)rowView.findViewById(R.id.lblInfo);

            // Impone dimensioni custom per le icone questionario
            int appIconSize = AppParams.getInstance().getIntValue("guicustomappiconsize");
            // The size param is in dp. Any value above 0 forces a square icon, for example 48 dp
            // converted to pixels; 0 or a negative value keeps the layout's size.
            if (appIconSize > 0)
            {
                leftImage.getLayoutParams().width = GuiUtils.dipToPixel(getContext(), appIconSize);
                leftImage.getLayoutParams().height = GuiUtils.dipToPixel(getContext(), appIconSize);
            }

            // The card button is hidden by default and shown only for questionnaires that save
            // local copies or drafts.
            btnCard.setVisibility(View.INVISIBLE);

            if (iai.getType() == QuestionnaireOrGroupArrayItem.TYPE_QUESTIONNAIRE) 
            {
            	imgGroups.setVisibility(View.GONE);
            	// Add image
            	if (iai.getQ().getQExt() != null) 
            	{
            		String sImg = iai.getQ().getQExt().getImg();
                	// The image is stored as Base64. decodeByteArray returns null for bytes it
                	// cannot decode, which leaves the layout's default image in place.
                	byte[] bImg = Base64.decode(sImg);
                	Bitmap img = BitmapFactory.decodeByteArray(bImg, 0, bImg.length);
                	if (img != null) {
    					// Se la dimensione è minore, la ingrandisco
    					if (img.getWidth() < MIN_APP_ICONS_WIDTH)
    					{
    						// For example, a 32x20 icon becomes 64x64 without keeping its aspect
    						// ratio, while a 100-wide icon is left unchanged.
    						img = Bitmap.createScaledBitmap(img, MIN_APP_ICONS_WIDTH, MIN_APP_ICONS_WIDTH, true);
    					}
                	leftImage.setImageBitmap(img);} 
                }
                // Add description
            	String desc = iai.getQ().getDesc();
                if (desc.startsWith("$"))
                {
                    rightText.setText(desc.substring(1));
                }
                else
                {
                    rightText.setText(desc);
                    rightText.setTypeface(Typeface.DEFAULT_BOLD);
                }
                //Info...
                int recCount = iai.getTgRecordCount();
                // A counter of -1 from getCounterFromTabGen draws no badge; a counter of 0 draws a
                // badge reading "0".
                if (recCount >= 0) {
		        	BadgeView badge = new BadgeView(getContext(), leftImage);
		        	badge.setBadgePosition(1);
		        	badge.setText(String.valueOf(recCount));
		        	badge.show();
                }
                // Info lines are appended only when their value exists. If there is no last-access
                // time but there is a sync time, the text starts with a newline.
                String info = "";
                //Ultimo accesso
                if (iai.getQ().getFormattedLastAccessTime().length() > 0)
                {
                	info = getString(R.string.lblAppLastAccess) + " " + iai.getQ().getFormattedLastAccessTime(); 
                }
                //Ultima data di sincronizzazione...
                if (iai.getQ().getFormattedLastSyncTime().length() > 0)
                {
                	info = info + "\n" + getString(R.string.lblAppLastSync) + " " + iai.getQ().getFormattedLastSyncTime(); 
                }
                //Bozze
                if (iai.getQ().getQExt() != null && iai.getQ().getQExt().isSaveAsDraftEnabled())
                {
                	info = info + "\n" + getString(R.string.lbldrafts) + " " + iai.getDraftCount(); 
                }
                lblInfo.setText(info);
                //Gestione bottoni
                final int clickedIdq = iai.getQ().getIdq();
                // Final copies, so that the click listeners created below can capture them.
                final boolean isSaveLocalCopy;
                if (iai.getQ().getQExt() != null) isSaveLocalCopy = iai.getQ().getQExt().isSaveLocalCopy();
                else isSaveLocalCopy = false;
                final boolean isSaveAsDraft;
                if (iai.getQ().getQExt() != null) isSaveAsDraft = iai.getQ().getQExt().isSaveAsDraftEnabled();
                else isSaveAsDraft = false;
                if (isSaveLocalCopy || isSaveAsDraft) {
                	btnCard.setVisibility(View.VISIBLE);
                	//Mi preparo il listener per aprire il dialog di scelta Bozze e/o Storico Copie Locali
                	btnCard.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// The popup holds a drafts entry, a local-copies entry, or both,
							// depending on the two flags. Each entry opens its own picker dialog
							// for the row's idq.
							PopupMenu ppm = new PopupMenu(getContext(), view);
							if (isSaveAsDraft) {
								MenuItem miBozze =ppm.getMenu().add(getString(R.string.lblShowBozze)); 
								miBozze.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
									
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										showBozzeDialog(clickedIdq);
										return false;
									}
								});
							}
							if (isSaveLocalCopy) {
								MenuItem miStorico =ppm.getMenu().add(getString(R.string.lblShowStorico));
								miStorico.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
									
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										LocalCopiesHistoryPickerDialog dialogLocalCopies = new 
												LocalCopiesHistoryPickerDialog(getContext(), clickedIdq);
										dialogLocalCopies.show();
										return false;
									}
								});
							}
							ppm.show();
							
						}
					});
                }
            } else if (iai.getType() == QuestionnaireOrGroupArrayItem.TYPE_GROUP) {
            	imgGroups.setVisibility(View.VISIBLE);
            	// A group row decodes the group image the same way as a questionnaire row. Its
            	// info lists the normalized description of each enabled questionnaire in the
            	// group, one indented line each.
            	byte[] bImg = Base64.decode(iai.getQuestionnaireGroup().getImg());
            	Bitmap img = BitmapFactory.decodeByteArray(bImg, 0, bImg.length);
            	if (img != null) {
					// Se la dimensione è minore, la ingrandisco
					if (img.getWidth() < MIN_APP_ICONS_WIDTH)
					{
						img = Bitmap.createScaledBitmap(img, MIN_APP_ICONS_WIDTH, MIN_APP_ICONS_WIDTH, true);
					}
            		leftImage.setImageBitmap(img);
            	}
            	String desc = iai.getQuestionnaireGroup().getDescrizione();
            	rightText.setText(desc);
            	String info = "" + getResources().getString(R.string.lblGroupContent);
            	Vector<AExtQuestionnaire> vQOfGroup = iai.getQuestionnairesOfGroup();
            	for (AExtQuestionnaire q : vQOfGroup)
            	{
            		info = info + "\n\t\t" + q.getNormalizedDesc();
            	}
            	lblInfo.setText(info);
            }

            return rowView;
        }
    }

	/**
	 * Holds either a questionnaire, with its counter and draft count, or a group, with its enabled
	 * questionnaires. type says which constructor ran; the other kind's fields stay null or 0.
	 */
	private class QuestionnaireOrGroupArrayItem
	{
		public static final int TYPE_QUESTIONNAIRE = 2;
		public static final int TYPE_GROUP = 1;
		
		private AExtQuestionnaire q = null;
		private int tgRecordCount = 0;
		private int draftCount = 0;
		private QuestionnairesGroups qGroup = null;
		Vector<AExtQuestionnaire> vOfQuestionnairesOfGroup = null;
		private int type = 0;
		
		public QuestionnaireOrGroupArrayItem(AExtQuestionnaire q,int tgRecordCount,int draftCount)
		{
			this.q = q;
			this.tgRecordCount = tgRecordCount;
			this.draftCount = draftCount;
			this.type = TYPE_QUESTIONNAIRE;
		}
		
		public QuestionnaireOrGroupArrayItem(QuestionnairesGroups qGroup,Vector<AExtQuestionnaire> vOfQuestionnairesOfGroup)
		{
			this.qGroup = qGroup;
			this.vOfQuestionnairesOfGroup = vOfQuestionnairesOfGroup;
			this.type = TYPE_GROUP;
		}
		
		public int getType()
		{
			return this.type;
		}
		
		public AExtQuestionnaire getQ() 
		{
			return q;
		}

		public int getTgRecordCount() 
		{
			return tgRecordCount;
		}
		
		public int getDraftCount() {
			return draftCount;
		}
		
		public QuestionnairesGroups getQuestionnaireGroup()
		{
			return this.qGroup;
		}
		
		public Vector<AExtQuestionnaire> getQuestionnairesOfGroup()
		{
			return this.vOfQuestionnairesOfGroup;
		}
	}
}
