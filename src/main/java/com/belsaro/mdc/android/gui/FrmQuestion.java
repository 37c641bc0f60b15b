/*
 * Runs a questionnaire screen that shows one question at a time, saves each answer as the user
 * moves on, and ends by storing, abandoning or drafting the whole collection. Moving next, back,
 * to a chosen question and storing are each wrapped in a small task that shows a progress dialog
 * and then runs the real method through a Handler. refreshData asks the script engine to enter the
 * current question, and its callback builds the matching PanelQuestion and inserts it into the
 * containers. next and back copy the panel's answer into the current Question before the shared
 * AppDataCollection changes position. Around this, the screen keeps an HTML summary, a
 * question-actions menu, device inputs (barcode, NFC, map address, KDC reader, GPS status) and
 * script UI events in step with that position.
 */
package com.belsaro.mdc.android.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.belsaro.android.lib.gui.animation.AnimationFactory;
import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.android.lib.gui.helper.thread.OneAsyncTask;
import com.belsaro.android.lib.gui.widget.fabmenu.FloatingActionButton;
import com.belsaro.android.lib.gui.widget.fabmenu.FloatingActionsMenu;
import com.belsaro.android.lib.gui.widget.verticalscroll.VerticalScroll;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.advancedfeatures.kdcbarcode.KdcManager;
import com.belsaro.mdc.android.advancedfeatures.kdcbarcode.KdcManagerListener;
import com.belsaro.mdc.android.advancedfeatures.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventID;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionListener;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppDataCollectionScriptListener;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppLocation;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.app.AppTtsProcess;
import com.belsaro.mdc.android.dao.DAOQuestionsActions;
import com.belsaro.mdc.android.gui.dialog.PrintDataCollectionSummaryDialog;
import com.belsaro.mdc.android.gui.dialog.PrintDataCollectionSummaryDialogListener;
import com.belsaro.mdc.android.gui.dialog.ProgressDialog;
import com.belsaro.mdc.android.gui.helper.GuiGpsWatcher;
import com.belsaro.mdc.android.gui.helper.GuiGpsWatcherListener;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.model.WebviewJsInterface;
import com.belsaro.mdc.android.gui.panel.PanelQuestion;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerCalendar;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerClosed;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerDraw;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerFileUpload;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerGrid;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupAcq;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupClosedSearch;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupGrid;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerLookupPayment;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerPayment;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerPhoto;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerSignature;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerSummary;
import com.belsaro.mdc.android.gui.panel.PanelQuestionAnswerText;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.LocationData;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionAction;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.model.QuestionnaireExt;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The activity is the listener for data-collection timeouts and script messages, GPS status, long
 * clicks on the question text, KDC reader events and script UI events. currentDataCollection and
 * currentPanelQuestion are the state that almost every method reads. The dialog id constants link
 * each showDialog call to its branch in onPositiveDialogButtonClick and
 * onNegativeDialogButtonClick.
 */
public class FrmQuestion extends FrmModel implements
		AppDataCollectionListener, GuiGpsWatcherListener, View.OnLongClickListener, KdcManagerListener, JSMEventListener {

	/**
	 * Abort or save draft dialog id
	 */
	private static final int DIALOG_CLOSE_COLLECTION_ABORT_OR_DRAFT_ID = 9;
	/**
	 * Abort dialog Id
	 */
	private static final int DIALOG_CLOSE_COLLECTION_ID = 1;
	/**
	 * Non-blocking validation message dialog Id
	 */
	private static final int DIALOG_MSG_QUESTION_NO_BLOCK = 2;
	/**
	 * Shown when the end question blocks closing; its positive button abandons the collection
	 * through closeCollection(false).
	 */
	private static final int DIALOG_MSG_QUESTION_END_NO_OK = 3;
	/**
	 * Shown after a successful store when no summary printout is configured; its positive button
	 * finishes the screen as done through closeCollection(true).
	 */
	private static final int DIALOG_MSG_QUESTION_END_OK = 4;
	/**
	 * Shown by storeCollection when the questionnaire needs a GPS fix to save and none is known;
	 * onPositiveDialogButtonClick has no branch for this id, so confirming it leaves the user on
	 * the current question.
	 */
	private static final int DIALOG_MSG_QUESTION_END_NO_OK_GPS = 5;
	/**
	 * Asks for a final confirmation when the requestsaveinterviewconfirm parameter is above zero;
	 * the positive button runs asyncStoreCollection.
	 */
	private static final int DIALOG_COLLECTION_REQUEST_CONFIRM = 6;
	/**
	 * Confirms a jump chosen from the HTML summary; the positive button moves to
	 * requestedMoveToQuestionIdd.
	 */
	private static final int DIALOG_GOTO_QUESTION_CONFIRM = 7;
	/**
	 * Input dialog whose text becomes the draft comment; an empty or blank entry is replaced by a
	 * default note before saving.
	 */
	private static final int DIALOG_REQUEST_DRAFT_DESCRIPTION = 8;

	/**
	 * Bundle key under which onSaveInstanceState stores the serialized data collection and
	 * onCreate reads it back.
	 */
	private static final String KEY_SAVE_CURRENT_DATA_COLLECTION = "currentDataCollection";

	/**
	 * Milliseconds between scheduling and running the work in every async wrapper; hideLeftMenu
	 * uses the same delay before it closes the drawer.
	 */
	private static final int DELAY_EXECUTE_BACKGROUND_TASK = 200;
	/**
	 * Milliseconds the progress dialog stays up after the wrapped work has run; the fallback
	 * action bar also waits this long before it scrolls.
	 */
	private static final int DELAY_CLOSE_WAIT_DIALOG = 500;
	
	/**
	 * Obtained once in onCreate and shared with every panel built in refreshData and with the left
	 * menu adapter.
	 */
	private LayoutInflater inflater = null;
	
	private LinearLayout llTxtQuestionContainer = null;
	private TextView txtQuestion = null;

	/**
	 * Parent of both question containers; clearQuestionContainer hides it and
	 * showQuestionContainer shows it again with the slide animation.
	 */
	private LinearLayout mainLLQuestionContainer = null;
	
	/**
	 * Holds the panel part that does not scroll; it is set to GONE when the panel supplies no
	 * fixed part.
	 */
	private LinearLayout fixedLLQuestionContainer = null;
	/**
	 * Holds the scrolling panel part inside scrollViewQuestionContainer.
	 */
	private LinearLayout scrollLLQuestionContainer = null;
	/**
	 * Shows the GPS state text set by onGpsWatcherNotification.
	 */
	private TextView txtInfoGps = null;
	private VerticalScroll scrollViewQuestionContainer = null;

	/**
	 * Fixed summary pane beside the question; it and its separator are shown or hidden together.
	 */
	private LinearLayout llSummary = null;
	private LinearLayout llSummarySeparator = null;
	/**
	 * Summary copy inside the sliding drawer; setSummary always reloads it, even when the fixed
	 * pane is not shown.
	 */
	private WebView webViewSummarySliding = null;
	/**
	 * Fixed summary pane web view; setSummary loads it only when the screen is wide enough or the
	 * questionnaire wants the summary in portrait.
	 */
	private WebView webViewSummary = null;
	
	/**
	 * Panel for HTML written by the question script, opened and closed by JSEventHandler.
	 */
	private LinearLayout llScriptOutput = null;
	private WebView webViewScriptOutput = null;
	

	/**
	 * Answers and navigation position of the running collection; it comes from the saved bundle
	 * after a restart, otherwise from the AppDataCollection singleton.
	 */
	private AppDataCollection currentDataCollection = null;
	/**
	 * Panel of the question on screen; refreshData replaces it, and next, back,
	 * saveCollectionAsDraft and onConfigurationChanged read the answer from it, so those expect a
	 * question to have been shown.
	 */
	private PanelQuestion currentPanelQuestion = null;

	/**
	 * A new watcher is made in each onResume and stopped in onPause.
	 */
	private GuiGpsWatcher ggw = null;

	/**
	 * Menu items stay null until onCreateOptionsMenu runs, which is why refreshData and
	 * setSaveAsDraftMenu check them for null.
	 */
	private MenuItem mnuPrev = null;
	private MenuItem mnuNext = null;
	private MenuItem mnuSave = null;
	private MenuItem mnuSaveDraft = null;
	private MenuItem mnuShare = null;
	private MenuItem mnuJsConsole = null;
	
	/**
	 * Horizontal button bar used for question actions on SDK levels below 11, where the floating
	 * menu is not used.
	 */
	private LinearLayout llQActionBar = null;

	/**
	 * The summary-pane labels here and the sliding-drawer labels below mirror each other; every
	 * status update writes both sets.
	 */
	private LinearLayout llSummaryLblSummaryNotFound = null;
	private LinearLayout llSummaryLblKdc = null;
	private TextView txtSummaryLastAccess = null;
	private TextView txtSummaryLastSync = null;
	private TextView txtSummaryKdc = null;

	private LinearLayout llSlidingSummaryLblSummaryNotFound = null;
	private LinearLayout llSlidingSummaryLblKdc = null;
	private TextView txtSlidingSummaryLastAccess = null;
	private TextView txtSlidingSummaryLastSync = null;
	private TextView txtSlidingSummaryKdc = null;
	
	/**
	 * Stays null when the lookup or cast in onCreate throws; the try blocks around its uses absorb
	 * that case.
	 */
	private FloatingActionsMenu fabQAction = null;

	
	/**
	 * Drawer holding the sliding summary and the abort entry; it is locked closed whenever the
	 * fixed summary pane is shown.
	 */
	public DrawerLayout mainDrawerLayout;
	private LinearLayout leftDrawer;
	private ListView leftDrawerListView;
	private ListView summaryListView;
	/**
	 * Drives the action bar drawer icon; when its indicator is disabled, the home button aborts
	 * instead of opening the drawer.
	 */
	private ActionBarDrawerToggle drawerToggle;

	/**
	 * Question idd picked in the HTML summary, kept between the confirmation dialog and its
	 * positive button.
	 */
	private int requestedMoveToQuestionIdd = 0;

	/**
	 * A single instance serves both summary web views and the summary panel, so summary links
	 * behave the same everywhere.
	 */
	private HtmlSummaryJsInterface htmlSummaryJsInterface = null;

	/**
	 * Created in onCreate, so script UI events posted to it run on the UI thread.
	 */
	private Handler jsEventHandler = null;

	/**
	 * Tag under which a map fragment is looked up and removed each time the question containers
	 * are cleared.
	 */
	public static final String MAP_FRAGMENT_TAG = "map_fragment";

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below; every view field depends on it.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frm_question);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// ----------------------------------------------------------------------
		// MAIN VIEW --[START]----------------------------------------------
		// ----------------------------------------------------------------------
		
		// Get the mainDrawerLayout
		mainDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mainDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// DrawerListener forwards every drawer event to drawerToggle so the action bar icon
		// follows the drawer.
		mainDrawerLayout.setDrawerListener(new DrawerListener());

		// Left drawer
		leftDrawer = (LinearLayout) findViewById(R.id.leftDrawerLLayout);

		llSummary = (LinearLayout) findViewById(R.id.llSummary);
		llSummarySeparator = (LinearLayout) findViewById(R.id.llSummarySeparator);
		
		llSummaryLblSummaryNotFound = (LinearLayout) findViewById(R.id.llSummaryLblSummaryNotFound);
		txtSummaryLastAccess = (TextView) findViewById(R.id.txtSummaryLastAccess);
		txtSummaryLastSync = (TextView) findViewById(R.id.txtSummaryLastSync);
		llSummaryLblKdc = (LinearLayout) findViewById(R.id.llSummaryLblKdc);
		txtSummaryKdc = (TextView) findViewById(R.id.txtSummaryKdc);

		llSlidingSummaryLblSummaryNotFound = (LinearLayout) findViewById(R.id.llSlidingSummaryLblSummaryNotFound);
		txtSlidingSummaryLastAccess = (TextView) findViewById(R.id.txtSlidingSummaryLastAccess);
		txtSlidingSummaryLastSync = (TextView) findViewById(R.id.txtSlidingSummaryLastSync);
		llSlidingSummaryLblKdc = (LinearLayout) findViewById(R.id.llSlidingSummaryLblKdc);
		txtSlidingSummaryKdc = (TextView) findViewById(R.id.txtSlidingSummaryKdc);

		// Default texts used when the questionnaire reports no formatted time; an empty string
		// from either getter keeps the "now" or "never" wording.
		String txtLastAccess = getString(R.string.lblAppLastAccess) + " " + getString(R.string.lblNow) + ".";
		String txtLastSync = getString(R.string.lblAppLastSync) + " " + getString(R.string.lblNever) + ".";
		AExtQuestionnaire qaire = AppDataCollection.getInstance().getCurrentQuestionnaire();
		if (qaire.getFormattedLastAccessTime().length() > 0) {
			txtLastAccess = getString(R.string.lblAppLastAccess) + " " + qaire.getFormattedLastAccessTime();
		}
		if (qaire.getFormattedLastSyncTime().length() > 0) {
			txtLastSync = getString(R.string.lblAppLastSync) + " " + qaire.getFormattedLastSyncTime();
		}
		txtSummaryLastAccess.setText(txtLastAccess);
		txtSlidingSummaryLastAccess.setText(txtLastAccess);
		txtSummaryLastSync.setText(txtLastSync);
		txtSlidingSummaryLastSync.setText(txtLastSync);

		// Script in the summary HTML reaches showRecordDetail and goToQuestion through this object
		// under the namespace it returns.
		htmlSummaryJsInterface = new HtmlSummaryJsInterface();

		webViewSummary = (WebView) findViewById(R.id.webViewSummary);
		webViewSummary.getSettings().setJavaScriptEnabled(true);
		webViewSummary.addJavascriptInterface(htmlSummaryJsInterface, htmlSummaryJsInterface.getJsInterfaceNameSpace());
		// Software layer rendering on the summary web views for SDK levels above 11; the sliding
		// copy gets the same setting below.
		if (Build.VERSION.SDK_INT > 11) {
			webViewSummary.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Looked up inside the drawer view, as it lives in the sliding drawer rather than in the
		// main layout.
		webViewSummarySliding = (WebView) leftDrawer.findViewById(R.id.webViewSummarySliding);
		webViewSummarySliding.getSettings().setJavaScriptEnabled(true);
		webViewSummarySliding.addJavascriptInterface(htmlSummaryJsInterface, htmlSummaryJsInterface.getJsInterfaceNameSpace());
		if (Build.VERSION.SDK_INT > 11) {
			webViewSummarySliding.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// ----------------------------------------------------------------------
		// -----[START] Container delle domande
		// ----------------------------------------------------------------------
		llTxtQuestionContainer = (LinearLayout) findViewById(R.id.textLLQuestionContainer);
		
		txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		
		mainLLQuestionContainer = (LinearLayout) findViewById(R.id.mainLLQuestionContainer);
		
		scrollLLQuestionContainer = (LinearLayout) findViewById(R.id.scrollLLQuestionContainer);
		fixedLLQuestionContainer = (LinearLayout) findViewById(R.id.fixedLLQuestionContainer);
		
		scrollViewQuestionContainer = (VerticalScroll) findViewById(R.id.scrollViewQuestionContainer);

		txtInfoGps = (TextView) findViewById(R.id.textInfoGps);
		txtInfoGps.setText("");
		
		// A long press on the question text reads it aloud through onLongClick.
		txtQuestion.setLongClickable(true);
		txtQuestion.setOnLongClickListener(this);	
		
		// A failed lookup or cast leaves fabQAction null instead of stopping onCreate.
		try {
			fabQAction = (FloatingActionsMenu) findViewById(R.id.fab_qactions);		
		} catch(Exception e){};
		
		llQActionBar = (LinearLayout) findViewById(R.id.llQActionBar);
		
		llScriptOutput = (LinearLayout) findViewById(R.id.llScriptOutput);
		webViewScriptOutput = (WebView) findViewById(R.id.webViewScriptOutput);

		// ----------------------------------------------------------------------
		// -----[END] Container delle domande
		// ----------------------------------------------------------------------
		// ----------------------------------------------------------------------
		// MAIN VIEW --[END]-------------------------------------------------
		// ----------------------------------------------------------------------

		//
		// Retrieve the DataCollection
		//
		if(savedInstanceState != null){
		    // After the activity is recreated, the serialized collection from the bundle replaces
		    // the singleton for this screen.
		    currentDataCollection = (AppDataCollection) savedInstanceState.getSerializable(KEY_SAVE_CURRENT_DATA_COLLECTION);
		}else {
			currentDataCollection = AppDataCollection.getInstance();
		}
		// Registered on whichever instance was chosen, so timeouts and script messages come back
		// to this activity.
		currentDataCollection.setDataCollectionListener(this);

		Log.println("currentDataCollection : " + currentDataCollection);
		Log.println("currentDataCollection.getCurrentQuestionnaire() : " + currentDataCollection.getCurrentQuestionnaire());

		//
		// Set the Title
		//
		setTitle(currentDataCollection.getCurrentQuestionnaire().getNormalizedDesc());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//
		// Load customized background image of the question panel
		//
		if (Build.VERSION.SDK_INT >= 11) {
			// The custom background is loaded only on SDK 11 and up, and only when the
			// questionnaire names an image file that exists in the public download folder.
			if (currentDataCollection.getCurrentQuestionnaire().getQExt() != null
					&& currentDataCollection.getCurrentQuestionnaire().getQExt().getBackgroudImage().length() > 0) {
				File backgroundImageFile = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME + "/"+ currentDataCollection.getCurrentQuestionnaire().getQExt().getBackgroudImage());
				if (backgroundImageFile.exists()) {
					Drawable bckgDrawable = Drawable.createFromPath(backgroundImageFile.getAbsolutePath());
					ImageView backgroundImg = (ImageView) findViewById(R.id.backgroundImg);
					backgroundImg.setImageDrawable(bckgDrawable);
				}
			}
		}

		//
		// Set default text to the Question
		//
		txtQuestion.setText("");

		// ----------------------------------------------------------------------
		// Left Navigation Menu --[START]------------------------------------
		// ----------------------------------------------------------------------
		leftDrawerListView = (ListView) findViewById(R.id.leftDrawerListView);

		// Each list gets one entry, abort collection; the click handler compares by identity with
		// that item, so new entries need their own branch.
		LeftMenuArrayAdapter leftDrawerListAdapter = new LeftMenuArrayAdapter(this, R.layout.row_question_left_menu_item);
		final LeftMenuArrayItem leftDrawerListAbortCollectioItem = new LeftMenuArrayItem(R.drawable.ab_abort_app_grey, R.string.abortApplication);
		leftDrawerListAdapter.add(leftDrawerListAbortCollectioItem);

		leftDrawerListView.setAdapter(leftDrawerListAdapter);
		leftDrawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LeftMenuArrayItem ai = (LeftMenuArrayItem) parent.getItemAtPosition(position);
				if (ai == leftDrawerListAbortCollectioItem) {
					abortCollectionClick();
				}
			}
		});
		
		// Second copy of the abort entry, placed under the summary pane so abort is reachable
		// while the drawer is locked.
		summaryListView = (ListView) findViewById(R.id.summaryListView);

		LeftMenuArrayAdapter summaryListAdapter = new LeftMenuArrayAdapter(this, R.layout.row_question_left_menu_item);
		final LeftMenuArrayItem summaryListAbortCollectioItem = new LeftMenuArrayItem(R.drawable.ab_abort_app_grey, R.string.abortApplication);
		summaryListAdapter.add(summaryListAbortCollectioItem);

		summaryListView.setAdapter(summaryListAdapter);
		summaryListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LeftMenuArrayItem ai = (LeftMenuArrayItem) parent.getItemAtPosition(position);
				if (ai == summaryListAbortCollectioItem) {
					abortCollectionClick();
				}
			}
		});
		

		//
		// Add the drawer toggle functionality
		//
		if (AppGuiCustomization.getInstance().getUseDarkActionBarIcon()) {
			// A dark action bar gets the light drawer icon and the other way round, so the icon
			// contrasts with the bar.
			drawerToggle = new ActionBarDrawerToggle(this, mainDrawerLayout, R.drawable.ic_drawer_light, R.string.appName, R.string.appName);
		} else {
			drawerToggle = new ActionBarDrawerToggle(this, mainDrawerLayout, R.drawable.ic_drawer_dark, R.string.appName, R.string.appName);
		}
		// Syncs the drawer indicator with the drawer's current open or closed state.
		drawerToggle.syncState();

		// ----------------------------------------------------------------------
		// Left Navigation Menu --[END]--------------------------------------
		// ----------------------------------------------------------------------

		// ----------------------------------------------------------------------
		// Init JS Engine and Start
		// ----------------------------------------------------------------------

		jsEventHandler = new JSEventHandler();
		AppDataCollectionScript adcs = AppDataCollectionScript.getInstance();
		// The listener is set before initScript so the first question is drawn only once the
		// script is loaded; it is drawn as the first question, without animation.
		adcs.setAppDataCollectionScriptListener(new AppDataCollectionScriptListener() {
			@Override
			public void onScriptLoaded() {
				asyncRefreshData(false, true);
			}
		});
		adcs.initScript(this);
		adcs.setJSMEventListener(this);
		
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The drawer toggle must see configuration changes so its icon stays correct after
		// rotation.
		drawerToggle.onConfigurationChanged(newConfig);

		// Synch Current panelQuestion

		try {
			// Copies the extended answers and lookup reference from the live panel into the
			// question before the layout changes; the summary row is cleared, and the plain answer
			// value is not stored here.
			Question q = currentDataCollection.getCurrentQuestion();
			String currentAnswerValue = currentPanelQuestion.getCurrentAnswerValue();
			Vector<AnswerExt> currentAnswerExtValue = currentPanelQuestion.getCurrentAnswerExtValue(currentAnswerValue);
			q.setVAnswersExt(currentAnswerExtValue);
			q.setLastRefereceValueUsed( currentDataCollection.getReferenceValueOfLookup(q) );
			q.setSummaryRow(null);
		} catch (Exception e) {
			Log.println("FrmQuestion.onConfigurationChanged - Error");
		}

		// Determina se deve mostrare il summary fisso
		double minDisplayInchSizeLandSummary = AppParams.getInstance().getDoubleValue("guiminincheslandsummary"); 
		double displayInches = App.getInstance().getScreenInches(); 

		// Il Summary viene mostrato solo se:
		// 1. Orientato in landscape e le dimensioni sono >= della dimensione richiesta
		// 2. Se è indicato in portrait 
		if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
			QuestionnaireExt qExt = currentDataCollection.getCurrentQuestionnaire().getQExt();
			if (qExt != null && qExt.isSummaryPresentInPortrait()) {
				disableLeftMenuAndShowFixedSummary();
			}  else {
				enableLeftMenuAndHideFixedSummary();
			}
		} else if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			if ( displayInches < minDisplayInchSizeLandSummary ) {
				enableLeftMenuAndHideFixedSummary();
			} else {
				disableLeftMenuAndShowFixedSummary();				
			}
		}
		
		// The panel is told last, after the surrounding layout has switched.
		if (currentPanelQuestion != null) {
			currentPanelQuestion.onActivityConfigurationChanged(newConfig);
		}
		
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		Log.println("Saving Instance");
		// The whole collection is serialized, so its answers survive the activity being recreated.
		savedInstanceState.putSerializable(KEY_SAVE_CURRENT_DATA_COLLECTION, currentDataCollection);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// New intents arrive here because the activity is already running.
		resolveIntent(intent);
	}

	/**
	 * Resolve an intent
	 *
	 * @param intent
	 */
	private void resolveIntent(Intent intent) {

		// Sets the clear-top flag on the incoming intent before it is inspected.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// 1) Check for NFC
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			NdefMessage[] msgs = null;
			if (rawMsgs != null) {
				msgs = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
				}
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Start GPS
		ggw = new GuiGpsWatcher(this);
		ggw.setGuiGpsWatcherListener(this);
		ggw.startGpsWatcher();

		// KDC setup: on each resume, as a screen opened from here (FrmNfcReader) takes the reader's single listener
		setKdc();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops the watcher created in onResume; onResume always runs before onPause, so ggw is
		// set here.
		ggw.stopGpsWatcher();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected boolean isAutoSyncForm() {
		// This form opts out of the automatic sync offered by FrmModel.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		AppGuiCustomization guiCustomization = AppGuiCustomization.getInstance();

		// Below SDK 11 the with-text flag is dropped and items are only forced into the bar.
		int showAsAction = MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT;
		if (android.os.Build.VERSION.SDK_INT < 11) {
			showAsAction = MenuItemCompat.SHOW_AS_ACTION_ALWAYS;
		}
		
		// The debug item is added in every case but shown only when the questionnaire extension
		// enables JS debugging.
		boolean showJsDebugMenu = false;
		if (currentDataCollection.getCurrentQuestionnaire().getQExt() != null) {
			showJsDebugMenu = currentDataCollection.getCurrentQuestionnaire().getQExt().isJsDebug();
		}
		// Item ids 0 to 5 double as the order; onOptionsItemSelected matches on these ids.
		mnuJsConsole = menu.add(Menu.NONE, 0, 0, "Debug" );
		MenuItemCompat.setShowAsAction(mnuJsConsole,  MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		mnuJsConsole.setVisible(showJsDebugMenu);

		
		mnuShare = menu.add(Menu.NONE, 1, 1, R.string.shareMenu);
		mnuShare.setIcon(guiCustomization.getMenuIconShare());
		MenuItemCompat.setShowAsAction(mnuShare, showAsAction);
		mnuShare.setVisible(false);

		mnuSaveDraft = menu.add(Menu.NONE, 2, 2, R.string.saveDraftMenu);
		mnuSaveDraft.setIcon(guiCustomization.getMenuIconSaveAsDraft());
		MenuItemCompat.setShowAsAction(mnuSaveDraft, showAsAction);
		mnuSaveDraft.setVisible(false);

		mnuPrev = menu.add(Menu.NONE, 3, 3, R.string.previousMenu);
		mnuPrev.setIcon(guiCustomization.getMenuIconBack());
		MenuItemCompat.setShowAsAction(mnuPrev, showAsAction);

		mnuNext = menu.add(Menu.NONE, 4, 4, R.string.nextMenu);
		mnuNext.setIcon(guiCustomization.getMenuIconForward());
		MenuItemCompat.setShowAsAction(mnuNext, showAsAction);

		mnuSave = menu.add(Menu.NONE, 5, 5, com.artifex.mupdfdemo.R.string.save);
		mnuSave.setIcon(guiCustomization.getMenuIconSave());
		MenuItemCompat.setShowAsAction(mnuSave, showAsAction);

		// Set next/save
		if (currentDataCollection != null && currentDataCollection.isLastQuestion()) {
			mnuSave.setVisible(true);
			mnuNext.setVisible(false);
		} else {
			mnuNext.setVisible(true);
			mnuSave.setVisible(false);
		}
		
		// Set share
		if (currentDataCollection.getCurrentQuestion().isSummarySharing()) {
			mnuShare.setVisible(true);
		} else {		
			mnuShare.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Nascondo sempre il menù laterale dopo che l'utente ha cliccato sull'actionBar
		// non appena la prossima domanda apparirà
		hideLeftMenu();

		if (item.getItemId() == mnuPrev.getItemId()) {

			asyncBack();

		} else if (item.getItemId() == mnuNext.getItemId()) {

			asyncNext();

		} else if (item.getItemId() == mnuSave.getItemId() ) {

			// ON SAVE 
			asyncNext();

		} else if (item.getItemId() == mnuSaveDraft.getItemId()) {

			// SAVE AND DRAFT 
			showInputDialog(DIALOG_REQUEST_DRAFT_DESCRIPTION, getString(R.string.addDraftNote), false, getString(R.string.ok), getString(com.belsaro.android.lib.R.string.cancel));
		
		} else if (item.getItemId() == mnuShare.getItemId()) {

			// Sharing is left to the panel, which knows how to export its own answer.
			currentPanelQuestion.onShareMenuClick();
			
		} else if (item.getItemId() == mnuJsConsole.getItemId() ) {
			// Opens the script debug console on top of this screen.
			showForm(FrmJsDebug.class, true, false);
		} else if (item.getItemId() == android.R.id.home) {
			// NON TOGLIERE
			// Chiamata dall'ActionBar - Questo permette di aprire il menù laterale
			// chiamando le opzoni della domanda direttamente da codice java
			if( drawerToggle.isDrawerIndicatorEnabled() ) {
				if (drawerToggle.onOptionsItemSelected(item)) {
					// La funzione è sempre abilitata, ma se l'indicatore è disabilitato
					// viene eseguita quella sotto
				}
			}
			else {
				abortCollectionClick();
			}
		}
		
		return true;
	}

	@Override
	protected void onSwipeRightToLeft() {
		// Swipe navigation is ignored while the drawer is open, so swiping the drawer closed does
		// not also change question.
		if (!mainDrawerLayout.isDrawerOpen(leftDrawer)){
			asyncNext();
		}
	}

	@Override
	protected void onSwipeLeftToRight() {
		if (!mainDrawerLayout.isDrawerOpen(leftDrawer)){
			asyncBack();
		}
	}

	// -----------------------------
	// KDC
	// -----------------------------
	private void setKdc(){
		
		// The KDC rows are shown only when the kdcbtaddress parameter is non-empty; otherwise both
		// are hidden and no listener is registered.
		String mKdcBtAddressParams = AppParams.getInstance().getStringValue("kdcbtaddress");
		if (mKdcBtAddressParams != null && mKdcBtAddressParams.length() > 0) {
			llSlidingSummaryLblKdc.setVisibility(View.VISIBLE);
			llSummaryLblKdc.setVisibility(View.VISIBLE);
			final KdcManager kdcManager = KdcManager.getInstance(this);
			kdcManager.setKdcManagerListener(this);
			
			// The initial status text reflects the reader's state at resume time; onKdcConnected
			// and onKdcDisconnected keep it current afterwards.
			if( kdcManager.isConnected() ){
				txtSlidingSummaryKdc.setText("KDC " + getString(R.string.msgKdcConnected) );
				txtSummaryKdc.setText("KDC " + getString(R.string.msgKdcConnected) );
			}
			else{
				txtSlidingSummaryKdc.setText("KDC " + getString(R.string.msgKdcDisconnected) + " (" + getString(R.string.msgKdcTapToConnect) + ")");
				txtSummaryKdc.setText("KDC " + getString(R.string.msgKdcDisconnected) + " (" + getString(R.string.msgKdcTapToConnect) + ")");
			}
			// Tapping a status label while disconnected disables it and starts opening the reader;
			// onKdcConnected or onKdcDisconnected enables it again, which blocks repeat taps
			// during the attempt.
			txtSlidingSummaryKdc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( !kdcManager.isConnected() ){
						txtSlidingSummaryKdc.setEnabled(false);					
						txtSlidingSummaryKdc.setText("KDC " + getString(R.string.msgKdcConnection) + "..." );
						kdcManager.open();
					}
				}
			});
			txtSummaryKdc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( !kdcManager.isConnected() ){
						txtSummaryKdc.setEnabled(false);					
						txtSummaryKdc.setText("KDC " + getString(R.string.msgKdcConnection) + "..." );
						kdcManager.open();
					}
				}
			});
			
		} 
		else {
			llSlidingSummaryLblKdc.setVisibility(View.GONE);
			llSummaryLblKdc.setVisibility(View.GONE);
		}				
	}
	
	@Override
	public void onKdcData(String data) {
		// Scanned data goes to whichever panel is on screen; with no panel yet it is logged and
		// dropped.
		Log.println("KDC DATA: " + data);
		if ( currentPanelQuestion != null ) {
			currentPanelQuestion.onKdcData(data);
		}
	}

	@Override
	public void onKdcConnected() {
		// Both status labels are updated and enabled again, ending the "connecting" state started
		// by a tap.
		txtSlidingSummaryKdc.setText("KDC " + getString(R.string.msgKdcConnected) );
		txtSummaryKdc.setText("KDC " + getString(R.string.msgKdcConnected) );
		txtSlidingSummaryKdc.setEnabled(true);	
		txtSummaryKdc.setEnabled(true);	
	}

	@Override
	public void onKdcDisconnected() {
		// A disconnect also enables the labels again, so a failed open lets the user tap to retry.
		txtSlidingSummaryKdc.setText("KDC " + getString(R.string.msgKdcDisconnected) + " (" + getString(R.string.msgKdcTapToConnect) + ")" );
		txtSummaryKdc.setText("KDC " + getString(R.string.msgKdcDisconnected) + " (" + getString(R.string.msgKdcTapToConnect) + ")" );
		txtSlidingSummaryKdc.setEnabled(true);	
		txtSummaryKdc.setEnabled(true);	
	}

	

	// -----------------------------
	// FUNZIONI PER LA GESTIONE DELLA NAVIGAZIONE DI PANEL QUESTION
	// Usate per evitare conflitti con lo swipe all'interno di panel question
	// -----------------------------
	public void enableNextAndPrevGesture() {
		// Panels with their own horizontal gestures call the disable method and the enable method
		// in pairs; refreshData enables gestures again for every new question.
		super.enableGestureDetector();
	}

	public void disableNextAndPrevGesture() {
		super.disableGestureDetector();
	}

	
	// -----------------------------
	// FUNZIONI PER L'APERTURA DI MASCHERE ESTERNE
	// -----------------------------
	/**
	 * Barcode
	 */
	public void showBarcodeCapture() {
		// The question's front-camera and bulk-mode flags are passed to the scanner; the result
		// comes back in onActivityResult under FrmBarcode.REQUEST_CODE.
		Question q = currentDataCollection.getCurrentQuestion();
		Bundle paramValue = new Bundle();
		paramValue.putSerializable(FrmBarcode.PARAM_USE_FRONT_CAMERA, q.isBarcodeFrontCamera());
		paramValue.putSerializable(FrmBarcode.PARAM_USE_BULK_MODE, q.isBarcodeBulkMode());
		showForm(FrmBarcode.class, FrmBarcode.REQUEST_CODE, paramValue, true,	false);
	}

	/**
	 * NFC
	 */
	public void showNfcCapture() {
		// This request code must match the one checked in onActivityResult, where the nfcvalue
		// extra is read.
		showForm(FrmNfcReader.class, 22389, null, true,	false);
	}

	/**
	 * Maps
	 */
	public void showMapsAddressChoice(){
		Question q = currentDataCollection.getCurrentQuestion();
		Bundle paramValue = new Bundle();
		// Whether to force the GPS provider comes from the current question; the chosen address
		// returns under FrmMaps.REQUEST_CODE.
		paramValue.putSerializable("forcegpsprovider", q.isMapsAddressAcquireForceGPSProvider());
		showForm(FrmMaps.class, FrmMaps.REQUEST_CODE, paramValue, true,	false);		
	}
	
	/**
	 * Dettaglio
	 */
	public void showDetail(String tabName, String recKey){
		// Loads both the table definition and the record; the detail form opens only when both are
		// found, and lookup errors are logged rather than shown.
		hideLeftMenu();
		try {
			TabGenDef tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(tabName);
			TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tabName, recKey);
			if (tgDef != null && tg != null) {
				showDetail(tgDef, tg);
			}
		} catch (Exception E) {
			Log.printException(this, E);
		}
	}
	public void showDetail(TabGenDef tgDef, TabGen tg) {
		try {
			// Both objects are passed serialized in the bundle under the keys the detail form
			// reads.
			Bundle paramValue = new Bundle();
			paramValue.putSerializable("tabgendef", tgDef);
			paramValue.putSerializable("tabgen", tg);
			showForm(FrmRecordDetail.class, FrmRecordDetail.REQUEST_CODE_SHOW_RECORD_DETAIL, paramValue, true, false);
		} catch (Exception E) {
			Log.printException(this, E);
		}
	}

	

	// -----------------------------
	// FUNZIONE PER LA GESTIONE DEL LAYOUT DI QUESTION
	// -----------------------------

	/**
	 * Rimuove gli elementi della vista
	 */
	private void clearQuestionContainer() {

		// Hidden first so the user never sees a half-emptied container; showQuestionContainer
		// makes it visible again.
		mainLLQuestionContainer.setVisibility(LinearLayout.INVISIBLE);
				
		// Resets the scroll so each new question starts at the top.
		scrollViewQuestionContainer.scrollTo(0, 0); // Risale in alto la scrollview
		fixedLLQuestionContainer.removeAllViews();
		scrollLLQuestionContainer.removeAllViews();
		
		// A map added by a map panel lives in the fragment manager, not in the containers, so it
		// is removed by tag or it would remain over the next question.
		SupportMapFragment mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
		if (mMapFragment != null) {
			  FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			  fragmentTransaction.remove(mMapFragment);
			  fragmentTransaction.commit();
		}
		
	}


	/**
	 * Aggiunge gli elementi alla vista
	 * 
	 * @param forwardSide FALSE se deve andare a sinistra
	 * @param isFirst TRUE non ha animazioni
	 */
	private void showQuestionContainer(PanelQuestionComponent pqc, boolean forwardSide, boolean isFirst) {
		
		// Clears again even though refreshData already cleared, so this method also works when
		// called alone.
		clearQuestionContainer();
		
		LinearLayout scrollPanelConent = pqc.getScrollPanelConent();
		LinearLayout fixedPanelConent = pqc.getFixedPanelConent();
		
		// Panels that draw their own title can hide the shared question text.
		if (pqc.isShowQuestionText()) {
			llTxtQuestionContainer.setVisibility(LinearLayout.VISIBLE);
		}else {
			llTxtQuestionContainer.setVisibility(LinearLayout.GONE);
		}

		
		// Multi-card panels get the plain container background; single-card panels are framed in a
		// light or dark card chosen by the panel.
		if (pqc.isMulticard()) {
			// Per le panel question con il multi card non si ha lo sfondo nel container 
			if (fixedPanelConent != null) {
				fixedPanelConent.setBackgroundResource(R.drawable.bg_ll_question_container_default);
			}
			if (scrollPanelConent != null) {
				scrollPanelConent.setBackgroundResource(R.drawable.bg_ll_question_container_default);				
			}
		}else {
			// Per le panel question senza multi card il container viene inserito in una card
			if (fixedPanelConent != null) {
				if (pqc.isSingleCardDarkBackground()) {
					fixedPanelConent.setBackgroundResource(R.drawable.bg_card_dark);				
				}else {
					fixedPanelConent.setBackgroundResource(R.drawable.bg_card);
				}
			}
			if (scrollPanelConent != null) {
				if (pqc.isSingleCardDarkBackground()) {
					scrollPanelConent.setBackgroundResource(R.drawable.bg_card_dark);				
				}else {
					scrollPanelConent.setBackgroundResource(R.drawable.bg_card);				
				}
			}
		}

		// A panel without a fixed part collapses its container so it takes no space.
		if (fixedPanelConent != null) {
			fixedLLQuestionContainer.setVisibility(LinearLayout.VISIBLE);
			fixedLLQuestionContainer.addView(fixedPanelConent);
		}else {
			fixedLLQuestionContainer.setVisibility(LinearLayout.GONE);
		}
		
		if (scrollPanelConent != null) {
			scrollLLQuestionContainer.addView(scrollPanelConent);
		}
		
		
		// Applica l'animazione
		if (!isFirst) {
			if (forwardSide) {
				mainLLQuestionContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
			} else {
				mainLLQuestionContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
			}
		}

		mainLLQuestionContainer.setVisibility(LinearLayout.VISIBLE);
		
	}

	

	/**
	 * Richiede l'abbandono della rilevazione
	 */
	private void abortCollectionClick() {
		hideLeftMenu();
		// On the first question nothing has been answered, so only plain abort is offered; later,
		// abort or draft is offered when the questionnaire allows drafts.
		if (!currentDataCollection.isFirstQuestion()) {
			if (currentDataCollection.getCurrentQuestionnaire().getQExt() != null
					&& currentDataCollection.getCurrentQuestionnaire().getQExt().isSaveAsDraftEnabled()) {
				askToCloseCollectionAbortOrDraft();
			} else {
				askToCloseCollection();
			}
		} else {
			askToCloseCollection();
		}

	}


	// -----------------------------
	// FUNZIONI PER LA GESTIONE DELLA FORM
	// -----------------------------

	private void asyncRefreshData (boolean moveNext, boolean isFirst) {	
		// Runs refreshData through AsyncRefresh, which shows a progress dialog and delays the work
		// slightly.
		AsyncRefresh ar = new AsyncRefresh(this, moveNext, isFirst);
		ar.execute();
	}

	/**
	 * Refresh data from next/prev execution
	 * 
	 * @param moveNext
	 *            True next, False prev
	 * @param isFirst
	 *            is the first question
	 */
	private void refreshData (boolean moveNext, boolean isFirst) {
		
		Log.println("Refresh Data : moveNext : " + moveNext + " isFirst: " + isFirst );

		// Gestures are enabled again because the previous panel may have disabled them.
		enableGestureDetector();

		clearQuestionContainer();	
		
		if (fabQAction != null) {
			fabQAction.collapse();
		}

		// The question is read before the script runs; the onReturn callback works on this same
		// object.
		Question q = currentDataCollection.getCurrentQuestion(); // Prendo la
																	// corrente
																	// questions
		// Hide keyboard
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtQuestion.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception E) {}

		try {

			//
			// Set the menu
			//
			if (mnuPrev != null) {
				// Back is hidden on stop-back questions, matching the check in back; the null
				// checks cover a refresh that runs before the options menu exists.
				mnuPrev.setVisible(true);
				if (q.isStopBack()) {
					mnuPrev.setVisible(false);
				}
			}

			// Set next/save
			if (mnuSave != null && mnuNext != null) {
				if (currentDataCollection.isLastQuestion()) {
					mnuSave.setVisible(true);
					mnuNext.setVisible(false);
				} else {
					mnuNext.setVisible(true);
					mnuSave.setVisible(false);
				}
			}

			// Set share
			if (mnuShare != null) {
				if (q.isSummarySharing()) {
					mnuShare.setVisible(true);
				} else {
					mnuShare.setVisible(false);
				}
			}
						
			// ---------------------
			// Richiamo lo script
			// ---------------------
			
			// Debug
			Log.println( "QUESTION:" + q.getDesc() );
			Log.println( "\t\t\tcurrentQuestion.getLookupTableName(): " + q.getLookupTableName() );
			Log.println( "\t\t\tcurrentQuestion.getLookupAlternativeTableName():" + q.getLookupAlternativeTableName() );

			// Resetto il valore di riferimento forzato della domanda
			q.setForcedReferenceValue("");			
			
			// Lancia la funzione onEnter
			AppDataCollectionScript.getInstance().enterQuestion( q.getIdd(), moveNext?false:true, new JSReturnCallBack() {

				@Override
				public void onError(String message) {
					showDialog("<b>JAVASCRIPT ERROR</b><br/><br/>" + message, getString(R.string.ok));
				}
				
				@Override
				public void onReturn(int result) {
			
					// SET DESCRIPTION
					txtQuestion.setText(Html.fromHtml(q.getDesc()), TextView.BufferType.SPANNABLE);
			
					// SELECT PANEL QUESTION
					PanelQuestionComponent pqc = null;
					
					//
					// Closed Question
					//
					if (q.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_ITEMS) {

						currentPanelQuestion = new PanelQuestionAnswerClosed( FrmQuestion.this, inflater, q);
						pqc = currentPanelQuestion.addComponents();
						
					}
					//
					// Grid Question
					//
					else if (q.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_GRIGLIA) {

						currentPanelQuestion = new PanelQuestionAnswerGrid( FrmQuestion.this, inflater, q);
						pqc = currentPanelQuestion.addComponents();
						
					}
					//
					// Text Question
					//
					else if (q.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LIBERA) {

						if (q.getTipo() == QuestionType.TIPO_RISPOSTA_PAYMENT) {

							currentPanelQuestion = new PanelQuestionAnswerPayment( FrmQuestion.this, inflater, q);
							pqc = currentPanelQuestion.addComponents();

						} else {

							currentPanelQuestion = new PanelQuestionAnswerText( FrmQuestion.this, inflater, q);
							pqc = currentPanelQuestion.addComponents();

						}

					}
					//
					// Painting Question
					//
					else if (q.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_DRAW) {

						// For a draw question whose subtype is neither signature nor free draw, no
						// panel is built: pqc stays null, the container stays hidden, and
						// currentPanelQuestion keeps its previous value.
						if (q.getTipo() == QuestionType.TIPO_RISPOSTA_SIGN) {

							currentPanelQuestion = new PanelQuestionAnswerSignature( FrmQuestion.this, inflater, q);
							pqc = currentPanelQuestion.addComponents();

						} else if (q.getTipo() == QuestionType.TIPO_RISPOSTA_FREEDRAW) {

							currentPanelQuestion = new PanelQuestionAnswerDraw( FrmQuestion.this, inflater, q);
							pqc = currentPanelQuestion.addComponents();

						}

					}
					//
					// Lookup Search Question
					//
					else if (q.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA) {

						// The boolean selects the search form of this shared lookup panel; the
						// lookup closed branch below passes false.
						currentPanelQuestion = new PanelQuestionAnswerLookupClosedSearch( FrmQuestion.this, inflater,
								q, true);
						pqc = currentPanelQuestion.addComponents();

					}
					//
					// Lookup Closed Question
					//
					else if (q.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS) {

						if (q.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_PAYMENT) {

							currentPanelQuestion = new PanelQuestionAnswerLookupPayment( FrmQuestion.this,
									inflater, q);
							pqc = currentPanelQuestion.addComponents();

						} else if (q.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA) {

							currentPanelQuestion = new PanelQuestionAnswerCalendar( FrmQuestion.this, inflater,
									q);
							pqc = currentPanelQuestion.addComponents();

						} else {

							currentPanelQuestion = new PanelQuestionAnswerLookupClosedSearch( FrmQuestion.this,
									inflater, q, false);
							pqc = currentPanelQuestion.addComponents();

						}

					}
					//
					// Lookup Grid Question
					//
					else if (q.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA) {

						currentPanelQuestion = new PanelQuestionAnswerLookupGrid( FrmQuestion.this, inflater, q);
						pqc = currentPanelQuestion.addComponents();

					}
					//
					// Lookup Acq Question
					//
					else if (q.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ) {

						currentPanelQuestion = new PanelQuestionAnswerLookupAcq( FrmQuestion.this, inflater, q);
						pqc = currentPanelQuestion.addComponents();

					}
					//
					// Picture Question
					//
					else if (q.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_MEDIA) {

						if (q.getTipo() == QuestionType.TIPO_RISPOSTA_FILE_UPLOAD) {

							currentPanelQuestion = new PanelQuestionAnswerFileUpload( FrmQuestion.this,
									inflater, q);
							pqc = currentPanelQuestion.addComponents();

						} else {

							currentPanelQuestion = new PanelQuestionAnswerPhoto( FrmQuestion.this, inflater, q);
							pqc = currentPanelQuestion.addComponents();

						}

					}
					//
					// Summary Question
					//
					else if (q.getMacroTipo() == QuestionType.MACRO_TIPO_SUMMARY ) {

						// The summary panel gets the shared JS interface so links in its HTML
						// behave like those in the side summary.
						currentPanelQuestion = new PanelQuestionAnswerSummary( FrmQuestion.this, inflater, q, htmlSummaryJsInterface );
						pqc = currentPanelQuestion.addComponents();
							
					}

					
					//
					// Add container
					//
					if ( pqc != null ) {
						// A null pqc leaves the cleared container hidden.
						showQuestionContainer(pqc, moveNext, isFirst);
					}
							
					// Evaluate if Save as Draft menu must be hidden
					setSaveAsDraftMenu();
					
					// Refresh the QuestionActionBar
					setQuestionsActions();
									
					// Update summary
					setSummary();
					
					//
					// AUTO-SKIP
					//
					if ( result > 1 ) {
						// A result above 1 from onEnter names the question to skip to; next runs
						// directly, without validation and without running the exit script.
						next( NextForceIsLast.NONE, true, result, true );
					}
					
				}
			});

		} catch (Exception ex) {
			Log.printException(this, ex);
		}

	}

	/**
	 * Async back to the prev question
	 */
	public void asyncBack() {
		// A plain back stores the current answer and respects the question's stop-back flag.
		asyncBack(true, false);
	}
	 
	public void asyncBack(boolean storeValue, boolean skipStopBack) {
		AsyncBack ab = new AsyncBack(this, storeValue, skipStopBack);
		ab.execute();
	}

	/**
	 * Back to the prev question
	 * 
	 * @param storeValue
	 *            Memorizza la risposta corrente
	 */
	private void back(boolean storeValue, boolean skipStopBack) {

		// On the first question, back offers to close the collection instead of moving.
		hideKeyboard();

		if (currentDataCollection.isFirstQuestion()) {

			askToCloseCollection();

		} else {
			//
			// Questions
			//
			Question q = currentDataCollection.getCurrentQuestion();
			
			// A stop-back question blocks going back unless the caller passes skipStopBack.
			if ( q.isStopBack() && !skipStopBack ) {
				
				showMessage("Impossibile retrocedere oltre");

			} else {

				// The answer is stored with a fresh timestamp so it is there again on return; the
				// summary row is cleared and rebuilt when next is used on this question.
				if (storeValue) {

					String currentAnswerValue = currentPanelQuestion.getCurrentAnswerValue();
					Vector<AnswerExt> currentAnswerExtValue = currentPanelQuestion.getCurrentAnswerExtValue(currentAnswerValue);
					
					Answer aw = new Answer(q.getIdq(), 0, q.getIdd(), currentAnswerValue, String.valueOf(AppDateTime.getInstance().getCurrentTimeStamp()));
					q.setAnswer(aw);
					q.setVAnswersExt(currentAnswerExtValue);
					q.setLastRefereceValueUsed( currentDataCollection.getReferenceValueOfLookup(q) );
					q.setSummaryRow(null);
				}
							
				// The position moves before the refresh, so refreshData builds the previous
				// question and slides right.
				currentDataCollection.prevQuestion();
				
				refreshData(false, false);
								
			}

		}

	}
	
	private void confirmMoveToQuestion(int idd) {
		hideLeftMenu();
		// Picking the current question does nothing; otherwise the idd is kept for the dialog's
		// positive button.
		if ( idd != currentDataCollection.getCurrentQuestion().getIdd() ) {
			requestedMoveToQuestionIdd = idd;
			
			Question q = currentDataCollection.getQuestion(idd);
			if (q != null){
				// Dots are removed from the description before it is quoted in the confirmation
				// message.
				String msg = getString(R.string.msgGotoQuestion) + " \"" + StringUtil.replace(q.getDesc(), ".", "") + "\"?";
	    		showDialog(DIALOG_GOTO_QUESTION_CONFIRM, msg, getString(com.artifex.mupdfdemo.R.string.yes), getString(com.artifex.mupdfdemo.R.string.no));			
			}
		}

	}
	
	private void asyncMoveToQuestion(int movetoIdd, boolean skipValidate) {
		AsyncMove agt = new AsyncMove(this, movetoIdd, skipValidate);
		agt.execute();		
	}
	
	private void moveToQuestion(int gotoIdd, boolean skipValidate){
		Question q = currentDataCollection.getCurrentQuestion();		
		Question destQ = currentDataCollection.getQuestion(gotoIdd);
		// Jumps only when both questions exist and differ; it reuses next with the target as the
		// forced idd, so the current answer is validated and saved like a normal next.
		if  (q != null && destQ != null && q.getIdd() != destQ.getIdd() ){
			next(NextForceIsLast.NONE, skipValidate, gotoIdd, false);			
		}
	}
	
	/**
	 * Chooses between the fixed summary pane and the drawer by the same orientation and
	 * screen-size rule as onConfigurationChanged, then rebuilds the summary HTML from the rows of
	 * all visited questions.
	 */
	private void setSummary(){
		
		// Viene calacolata anche se il riepilogo non è abilitato!
		
		if ( webViewSummary != null && webViewSummarySliding != null ){
			
			Question currentQuestion = currentDataCollection.getCurrentQuestion();
						
			// Determina se deve mostrare il summary fisso
			double minDisplayInchSizeLandSummary = AppParams.getInstance().getDoubleValue("guiminincheslandsummary"); 
			double displayInches = App.getInstance().getScreenInches(); 
			boolean summaryPortrait = false;
			{
				QuestionnaireExt qExt = currentDataCollection.getCurrentQuestionnaire().getQExt();
				if(qExt != null && qExt.isSummaryPresentInPortrait() ){
					summaryPortrait = true;
				}
			}
			
			Configuration config = getResources().getConfiguration();
			// Il Summary viene mostrato solo se:
			// 1. Orientato in landscape e le dimensioni sono >= della dimensione richiesta
			// 2. Se è indicato in portrait 
			if ( config.orientation == Configuration.ORIENTATION_PORTRAIT ) {
				if (summaryPortrait) {
					disableLeftMenuAndShowFixedSummary();
				} else {
					enableLeftMenuAndHideFixedSummary();
				}
			} else if ( config.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
				if ( displayInches < minDisplayInchSizeLandSummary ) {
					enableLeftMenuAndHideFixedSummary();
				} else {
					disableLeftMenuAndShowFixedSummary();
				}
			}
			
			// Se questa domanda indica di fare il summary non deve mostrare mai il pannello
			if ( currentQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_SUMMARY ) {
				disableLeftMenuAndShowFixedSummary();
				llSummary.setVisibility(View.GONE);
				llSummarySeparator.setVisibility(View.GONE);
			}
						

			// Rows are gathered in visit order; null rows are skipped, and questions left by back
			// carry no rows until next is used on them again.
			AppDataCollectionSummary summary = new AppDataCollectionSummary(this);
			Vector<Question> vVisualizedQ = currentDataCollection.getVisualizedQuestion();
			for (Question q : vVisualizedQ ){
				Vector<AppDataCollectionSummary.SummaryRow> svr = q.getSummaryRow();
				for (AppDataCollectionSummary.SummaryRow summaryRow : svr) {
					if ( summaryRow != null){
						summary.addContent(summaryRow);							
					}
				}
			}
			
			// With no rows, the web views are made invisible and the "no summary" labels are shown
			// in their place.
			if (summary.hasContent() ) {
				webViewSummary.setVisibility(View.VISIBLE);
				webViewSummarySliding.setVisibility(View.VISIBLE);
				llSummaryLblSummaryNotFound.setVisibility(View.GONE);
				llSlidingSummaryLblSummaryNotFound.setVisibility(View.GONE);
			}
			else {					
				webViewSummary.setVisibility(View.INVISIBLE);
				webViewSummarySliding.setVisibility(View.INVISIBLE);
				llSummaryLblSummaryNotFound.setVisibility(View.VISIBLE);
				llSlidingSummaryLblSummaryNotFound.setVisibility(View.VISIBLE);
			}
			
			File summaryFile = summary.getSummary().getHtmlSummaryFile();
			if ( summaryFile != null ){
				String fileUrl = "file://" + summaryFile.getAbsolutePath();

				// Load the fixed summary only when it can be shown
				if (displayInches >= minDisplayInchSizeLandSummary || summaryPortrait) {
					webViewSummary.clearCache(true);		
					webViewSummary.loadUrl(fileUrl);							
				}
				
				// Update the summary also in the Sliding Menu
				webViewSummarySliding.clearCache(true);		
				webViewSummarySliding.loadUrl(fileUrl);

			}
			
		}
		
	}
	
	private void hideLeftMenu() {
		try {
			// The drawer closes after DELAY_EXECUTE_BACKGROUND_TASK and only if it is open, so the
			// call is harmless when it is already closed.
			Handler handlerCloseDialog = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (mainDrawerLayout.isDrawerOpen(leftDrawer)) {
						mainDrawerLayout.closeDrawer(leftDrawer);
					}
				}
			};
			handlerCloseDialog.sendEmptyMessageDelayed(0, DELAY_EXECUTE_BACKGROUND_TASK);
 		} catch (Exception E) {
			Log.printException(this, E);
		}

	}
	
	/**
	 * Locks the drawer closed and turns off its indicator so the home button falls through to
	 * abort; the pane itself stays hidden on a summary question.
	 */
	private void disableLeftMenuAndShowFixedSummary(){
		hideLeftMenu();
		Question currentQuestion = currentDataCollection.getCurrentQuestion();
		if ( currentQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_SUMMARY ) {
			llSummary.setVisibility(View.GONE);
			llSummarySeparator.setVisibility(View.GONE);
		}
		else {	
			llSummary.setVisibility(View.VISIBLE);
			llSummarySeparator.setVisibility(View.VISIBLE);
		}
		mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerToggle.setDrawerIndicatorEnabled(false);		
	}
	
	/**
	 * Hides the fixed pane and gives the drawer and its icon back to the user.
	 */
	private void enableLeftMenuAndHideFixedSummary(){
		llSummary.setVisibility(View.GONE);
		llSummarySeparator.setVisibility(View.GONE);
		mainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		drawerToggle.setDrawerIndicatorEnabled(true);		
	}

	
	private void setSaveAsDraftMenu(){
		if( mnuSaveDraft != null ){
			// Hidden first and shown only when not on the first question and the questionnaire
			// enables drafts, the same rule abortCollectionClick uses.
			mnuSaveDraft.setVisible(false);
			// Salva come bozza
			if( !currentDataCollection.isFirstQuestion() && currentDataCollection.getCurrentQuestionnaire().getQExt() != null
					&& currentDataCollection.getCurrentQuestionnaire().getQExt().isSaveAsDraftEnabled() ) {
				mnuSaveDraft.setVisible(true);
			}
			
		}
	}

	/**
	 * Values above 10 are reduced by 10 once, so the palette repeats for the second ten actions:
	 * 13 becomes 3 and uses fab_qaction_3. Anything still outside 1 to 10, such as 21, returns 0.
	 */
	private int getFabQActionColor(int idx){
		if (idx > 10) idx = idx - 10;
		int color = 0;
		switch (idx) {
			case 1 : {
				color = getResources().getColor(R.color.fab_qaction_1);
				break;
			}
			case 2 : {
				color = getResources().getColor(R.color.fab_qaction_2);
				break;
			}
			case 3 : {
				color = getResources().getColor(R.color.fab_qaction_3);
				break;
			}
			case 4 : {
				color = getResources().getColor(R.color.fab_qaction_4);
				break;
			}
			case 5 : {
				color = getResources().getColor(R.color.fab_qaction_5);
				break;
			}
			case 6 : {
				color = getResources().getColor(R.color.fab_qaction_6);
				break;
			}
			case 7 : {
				color = getResources().getColor(R.color.fab_qaction_7);
				break;
			}
			case 8 : {
				color = getResources().getColor(R.color.fab_qaction_8);
				break;
			}
			case 9 : {
				color = getResources().getColor(R.color.fab_qaction_9);
				break;
			}
			case 10 : {
				color = getResources().getColor(R.color.fab_qaction_10);
				break;
			}
		}
		return color;
	}

	/**
	 * Carica i questions actions
	 *
	 */
	private void setQuestionsActions() {

		// Both action UIs are hidden first and only the one for this SDK level is shown again, and
		// only when there is at least one action.
		try {
			fabQAction.setVisibility(View.GONE);
		} catch(Exception e){};
		llQActionBar.setVisibility(View.GONE);

		try {
			Question q = currentDataCollection.getCurrentQuestion();
			
			DAOQuestionsActions daoQActions = AppDb.getInstance().getDAOFactory().getDAOQuestionsActions();
			// Actions are looked up by questionnaire and question idd;
			// onQuestionActionMenuItemSelected repeats this query and picks by position, so both
			// must return the same order.
			Vector<QuestionAction> vOfQActions = daoQActions.getQuestionsActionsOfQuestion(q.getIdq(), q.getIdd());
			
	        if (Build.VERSION.SDK_INT >= 11) {

				fabQAction.clear();
				
				int fabColor = AppGuiCustomization.getInstance().getActionBarColor();
				
				boolean actionPresent = false;
		        // idx counts from 1 and picks the colour; actionId is idx minus 1, the zero-based
		        // position passed to the click handler.
		        int idx = 0;
		 		for (QuestionAction qAction : vOfQActions){
		 			idx++;
					String text = qAction.getDescrizione(); 
					final int actionId = idx-1;

					LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.qaction_item_fab, null);
					
					TextView txt = (TextView) rowView.findViewById(R.id.fab_text);
					txt.setText(text);
					txt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onQuestionActionMenuItemSelected(actionId);
						}
					});

					int color = getFabQActionColor(idx);
					
					FloatingActionButton fab = (FloatingActionButton) rowView.findViewById(R.id.fab_action);
					fab.setColorNormal(color);
					fab.setColorPressed(ColorHelper.getDarkerColor(color));
					fab.setLetter(text);
					// The button shows the description as a letter badge; the letter comes from
					// the action text.
					fab.setLetterSize(40);
					fab.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onQuestionActionMenuItemSelected(actionId);
						}
					});
							
					fabQAction.addView(rowView);
							
					actionPresent = true;
		 		}
		 		
		 		// The main button takes the action bar colour, pressed state darker, and the menu
		 		// is shown only when at least one action was added.
		 		if( actionPresent ) {
		 			fabQAction.setAddButtonColorNormal(fabColor);
		 			fabQAction.setAddButtonColorPressed(ColorHelper.getDarkerColor(fabColor));

		 			fabQAction.setVisibility(View.VISIBLE);			
		 		}
				
				
	        }
	        else {
	        	
				// Pre-11 fallback: plain text buttons in a horizontal scroll bar, in the action
				// bar colour.
				HorizontalScrollView hsQActionBar = (HorizontalScrollView) llQActionBar.findViewById(R.id.hsQActionBar);

				LinearLayout llQActionBarContainer = (LinearLayout) hsQActionBar.findViewById(R.id.llQActionBarContainer);
				llQActionBarContainer.removeAllViews();
				
				int color = AppGuiCustomization.getInstance().getActionBarColor();

				boolean actionPresent = false;
		        int idx = 0;
				for (QuestionAction qAction : vOfQActions){
					idx++;

						LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.qaction_item_button, null);
						
						final int actionId = idx-1;

						TextView txtBtn = (TextView) rowView.findViewById(R.id.btnQAction);
						txtBtn.setTextColor(color);
						txtBtn.setText(qAction.getDescrizione());
						
						txtBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onQuestionActionMenuItemSelected(actionId);
							}
						});
				 			
					// Each button is inserted at position 0, so the bar lists actions in reverse
					// order and the first action ends up on the far right.
					llQActionBarContainer.addView(rowView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
					
					actionPresent = true;
				}
				
		 		
		 		if ( actionPresent ) {
		 			llQActionBar.setVisibility(View.VISIBLE);
		 			
					// After the layout settles, the bar scrolls to its right end so the first
					// actions are visible.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message message) {
							hsQActionBar.smoothScrollTo(Integer.MAX_VALUE, 0);
						}
					};
					handler.sendEmptyMessageDelayed(0, DELAY_CLOSE_WAIT_DIALOG);
		 		}
		 		
	        }
			
		} catch (Exception E) {
			Log.printException(this, E);
		}

	}
	
	/**
	 * Execute an action selected
	 *
	 * @param idx
	 */
	private void onQuestionActionMenuItemSelected(int idx) {
		
		// The floating menu is folded before the action runs.
		fabQAction.collapse();
		
		Question q = currentDataCollection.getCurrentQuestion();

		try {
			DAOQuestionsActions daoQActions = AppDb.getInstance().getDAOFactory().getDAOQuestionsActions();
		
			final Vector<QuestionAction> vOfQActions = daoQActions.getQuestionsActionsOfQuestion(q.getIdq(), q.getIdd());
			
			// Get the selected action
			if ( vOfQActions.size() > idx ) {
				QuestionAction qAction = vOfQActions.get(idx);
								
				//
				// ACTION BLOCK WITH SKIP MANDATORY CONTROLLS
				//
				if ( qAction.getAction().equalsIgnoreCase("SAVE_AND_CLOSE") ) {

					boolean skipValidate = qAction.isSkipValidation();
					asyncNext(NextForceIsLast.FROM_ACTION, skipValidate);

				} 
								
				//
				// ACTION SAVE WITH SKIP MANDATORY CONTROLLS
				//
				else if ( qAction.getAction().equalsIgnoreCase("SAVE") ) {
					
					boolean skipValidate = qAction.isSkipValidation();
					
					//
					// Set the reopening FORCE flag
					//
					App.getInstance().setForceReopenQuestionnaireIdq(currentDataCollection.getCurrentQuestionnaire().getIdq());
					
					//
					// Go to the next question
					//
					asyncNext(NextForceIsLast.FROM_ACTION, skipValidate);					
					
				} 

				//
				// ACTION GOTO 
				//
				else if (qAction.getAction().equalsIgnoreCase("GOTO_Q")) {

					boolean skipValidate = qAction.isSkipValidation();
					int gotoIdd = qAction.getIddOfGoto();
					asyncNext(NextForceIsLast.NONE, skipValidate, gotoIdd);
										
				}
				
				//
				// EXECUTE THE TARGET SCRIPT ACTION
				//
				else if (qAction.getAction().equalsIgnoreCase("SCRIPT")) {
					AppDataCollectionScript.getInstance().actionQuestion(q.getIdd(), qAction.getIda(), new JSReturnCallBack() {
						@Override
						public void onError(String message) {
							showDialog("<b>JAVASCRIPT ERROR</b><br/><br/>" + message, getString(R.string.ok));
						}
						
						@Override
						public void onReturn(int result) {				
							// Eventuale Skip to question (measure first method)
							if (result > 1) {
								boolean skipValidate = qAction.isSkipValidation();
								int gotoIdd = qAction.getIddOfGoto();
								asyncNext(NextForceIsLast.NONE, skipValidate, gotoIdd);
							}
						}
					});
				}
				
			}
				
		} catch (Exception E) {
			Log.printException(this, E);
		}

	}
	
	

	// -----------------------------
	// FUNZIONI PER LA GESTIONE DELLE PROSSIME DOMANDE
	// -----------------------------
	private enum NextForceIsLast {
		/**
		 * NONE follows the data collection's own last-question test; FROM_ACTION treats the
		 * current question as last so the collection is stored.
		 */
		NONE,
		FROM_ACTION
	}
	
	
	/**
	 * The defaults are normal validation, no forced question (-1) and running the exit script.
	 */
	public void asyncNext() {
		asyncNext( NextForceIsLast.NONE, false, -1, false);
	}
	
	private void asyncNext(NextForceIsLast forceIsLast, boolean skipValidate ) {
		asyncNext( forceIsLast, skipValidate, -1, false);
	}
	
	private void asyncNext(NextForceIsLast forceIsLast, boolean skipValidate, int forceNextIdd) {
		asyncNext( forceIsLast, skipValidate, forceNextIdd, false);
	}
	
	/**
	 * Every overload ends here; AsyncNext shows the progress dialog and then calls next with the
	 * same arguments.
	 */
	private void asyncNext(NextForceIsLast forceIsLast, boolean skipValidate, int forceNextIdd, boolean skipExitScript ) {
		AsyncNext ar = new AsyncNext(this, forceIsLast, skipValidate, forceNextIdd, skipExitScript);
		ar.execute();
	}
			
	/**
	 * Next all'interno della data collection
	 * 
	 * @param forceIsLast
	 * 		  Se questo parametro è FROM_ACTION la prossima domanda viene processata come l'ultima. Viene usato per le funzioni di salvataggio provenienti dall'app
	 * @param forceNextIdd
	 * 		  Permette di forzare la prossima domanda successiva ad un idd diverso da quello di default. Abilitare questa funzione solo per il salvataggio  
	 */
	private void next(NextForceIsLast forceIsLast, boolean skipValidate, int forceNextIdd, boolean skipExitScript) {
						
		hideKeyboard();

		// Validation by the panel gates the whole move; with skipValidate the panel is not asked.
		if (skipValidate || currentPanelQuestion.onValidate()) {

			Question q = currentDataCollection.getCurrentQuestion();
			final boolean moveNext = true;

			// The last-question test is done before nextQuestion changes the position.
			boolean isLast = false;
			if (forceIsLast == NextForceIsLast.FROM_ACTION) {
				isLast = true;
			} else {
				isLast = currentDataCollection.isLastQuestion();
			}

			//
			// Save the answer
			//
			String currentAnswerValue = currentPanelQuestion.getCurrentAnswerValue();
			Vector<AnswerExt> currentAnswerExtValue = currentPanelQuestion.getCurrentAnswerExtValue(currentAnswerValue);
			Vector<AppDataCollectionSummary.SummaryRow> currentAnswerSummaryValue = currentPanelQuestion.getCurrentAnswerSummaryValue();

			Answer aw = new Answer(q.getIdq(), 0, q.getIdd(), currentAnswerValue, String.valueOf(AppDateTime.getInstance().getCurrentTimeStamp()));
			q.setAnswer(aw);
			q.setVAnswersExt(currentAnswerExtValue);
			q.setLastRefereceValueUsed(currentDataCollection.getReferenceValueOfLookup(q));
			q.setSummaryRow(currentAnswerSummaryValue);

			if (skipExitScript){
				
				// The auto-skip path: the script already ran, so the move happens at once. The
				// second argument is the opposite of skipValidate.
				AppDataCollection.NextReturnData nrd = currentDataCollection.nextQuestion( forceNextIdd , !skipValidate );
				
				boolean canNext = canNext(nrd.getReturnCode());

				// On the last question, a normal move asks for confirmation when required; a
				// forced idd refreshes instead of storing. An action-driven save stores without
				// asking.
				if (isLast) {
					if (canNext) {
						if ( forceIsLast == NextForceIsLast.NONE ) {						
							if ( AppParams.getInstance().getIntValue("requestsaveinterviewconfirm") > 0) {
								showDialog(DIALOG_COLLECTION_REQUEST_CONFIRM, getString(R.string.msqFrmQuestionConfirmDataCollection), getString(com.artifex.mupdfdemo.R.string.yes), getString(com.artifex.mupdfdemo.R.string.no));
							}
							else {
								// A negative forceNextIdd means no forced target; only then is the
								// collection stored.
								if (forceNextIdd < 0){
									storeCollection();
								}
								else {
									refreshData(moveNext, false);
								}
							}
						}
						else{
							if ( forceIsLast == NextForceIsLast.FROM_ACTION ) {
								if (forceNextIdd < 0){
									storeCollection();
								}
								else {
									refreshData(moveNext, false);
								}
							}
						}
					}
				} else {
					if (canNext) {
						refreshData(moveNext, false);
					}
				}
			}
			else{
				// Esco dalla domanda dal JS e continuo l'esecuzione in callback
				final boolean lastQuestion = isLast;
				AppDataCollectionScript.getInstance().exitQuestion(q.getIdd(), false, new JSReturnCallBack() {
					@Override
					public void onError(String message) {
						showDialog("<b>JAVASCRIPT ERROR</b><br/><br/>" + message, getString(R.string.ok));
					}
					
					@Override
					public void onReturn(int result) {
						Log.println("Callback exitQuestion: " + result);
						
						// A result below 1 is a veto from the script, and the user stays on the
						// question.
						if (result < 1) {
							//
							// Block if result == 0
							//
						} else {
							
							// Skip to question (measure first method)
							int nextIdd = forceNextIdd;
							// A result of 1 keeps the caller's forced idd; a result above 1 is
							// taken as the idd to jump to, for example 42 moves to the question
							// with idd 42.
							if (result > 1) {
								nextIdd = result;
							}
							
							AppDataCollection.NextReturnData nrd = currentDataCollection.nextQuestion(nextIdd, !skipValidate);
							boolean canNext = canNext(nrd.getReturnCode());

							if (lastQuestion) {
								if (canNext) {
									if (forceIsLast == NextForceIsLast.NONE) {
										if (AppParams.getInstance().getIntValue("requestsaveinterviewconfirm") > 0) {
											showDialog(DIALOG_COLLECTION_REQUEST_CONFIRM,
													getString(R.string.msqFrmQuestionConfirmDataCollection),
													getString(com.artifex.mupdfdemo.R.string.yes), getString(com.artifex.mupdfdemo.R.string.no));
										} else {
											if (forceNextIdd < 0) {
												storeCollection();
											} else {
												refreshData(moveNext, false);
											}
										}
									} else {
										if (forceIsLast == NextForceIsLast.FROM_ACTION) {
											if (forceNextIdd < 0) {
												storeCollection();
											} else {
												refreshData(moveNext, false);
											}
										}
									}
								}
							} else {
								if (canNext) {
									refreshData(moveNext, false);
								}
							}
							
						}
					}
				});
				
			}
		}

	}
	
	/**
	 * Returns true only for codes with no case here; each case shows its own dialog, and
	 * NEXT_ENDQOK may also store or ask for confirmation, then reports false.
	 */
	private boolean canNext(int nextReturnCode){
		// RETURN:
		// 5 Current question is last - message to DIALOG_COLLECTION_REQUEST_CONFIRM
		// 6 End question blocked
		// Any code not handled below allows moving next
		boolean canNext = false;

		switch (nextReturnCode) {
			case AppDataCollection.NEXT_REQUIRED: { // Answer required
				showDialog(getString(R.string.msgFrmQuestionAnswerRequired), getString(R.string.ok));
				break;
			}
			case AppDataCollection.NEXT_MSGBLOCK: { // Answer not valid
				showDialog( currentDataCollection.getMessageBoxText(), getString(R.string.ok));
				break;
			}
			case AppDataCollection.NEXT_MSGINFO: { // Answer not valid, skippable
				showDialog(DIALOG_MSG_QUESTION_NO_BLOCK, currentDataCollection.getMessageBoxText(), getString(R.string.ok));
				break;
			}
			case AppDataCollection.NEXT_ANSWERALREADYEXIST: { // Answer already exists
				showDialog(getString(R.string.msqFrmQuestionAnswerAlreadyExist), getString(R.string.ok));
				break;
			}
			// No question follows, so the store starts here, with a confirmation dialog when the
			// requestsaveinterviewconfirm parameter is above zero.
			case AppDataCollection.NEXT_ENDQOK: { // No next question
				if ( AppParams.getInstance().getIntValue("requestsaveinterviewconfirm") > 0) {
					showDialog(DIALOG_COLLECTION_REQUEST_CONFIRM, getString(R.string.msqFrmQuestionConfirmDataCollection), getString(com.artifex.mupdfdemo.R.string.yes), getString(com.artifex.mupdfdemo.R.string.no));
				}
				else {
					storeCollection();
				}
				break;
			}
			case AppDataCollection.NEXT_ENDQNOOK: { // End question on close block
				showDialog(DIALOG_MSG_QUESTION_END_NO_OK, getString(R.string.msgFrmQuestionEndQNoOk), getString(R.string.ok));
				break;
			}
			default: {
				canNext = true;
				break;
			}
		}
		
		return canNext;
	}

	// -----------------------------
	// FUNZIONI PER LA GESTIONE DELLA RILEVAZIONE
	// -----------------------------
	
	private void asyncStoreCollection () {
		AsyncStoreCollection asc = new AsyncStoreCollection(this);
		asc.execute();
	}
	
	/**
	 * Stores the finished collection with the current time and the last known position, then shows
	 * either a print-summary dialog or a success dialog.
	 */
	private void storeCollection() {

		boolean locationDataDone = true;
		LocationData lastLocationData = null;
		// With localization enabled, the last known location is attached; a missing fix blocks
		// saving only when the questionnaire requires coordinates.
		if (AppParams.getInstance().getIntValue("loctype") != AppGlobalConstant.LOCALIZATION_TYPE_NONE) {
			
			AppLocation appLocation = AppLocation.getInstance();
			lastLocationData = appLocation.getLastKnowLocation();

			QuestionnaireExt curentQuestionnaireExt = currentDataCollection.getCurrentQuestionnaire().getQExt();
			if ( curentQuestionnaireExt != null && curentQuestionnaireExt.isGPSCoordinateRequiredToSave() 
					&& lastLocationData == null ) {
				locationDataDone = false;
			}
			
		}
		
		if (locationDataDone) {

			// Remembers this questionnaire as the last one used before the data is written.
			AppParams.getInstance().setValue("lastquestionnaire", currentDataCollection.getCurrentQuestionnaire().getIdq());

			currentDataCollection.storeDataCollection(AppDateTime.getInstance().getCurrentTimeStamp(), lastLocationData);

			// Se previsto dal questionario stampa il sommario della rilevazione
			if (currentDataCollection.getCurrentQuestionnaire().getQExt() != null
					&& currentDataCollection.getCurrentQuestionnaire().getQExt().isPrintSummaryAfterSaveDataColection()) {

				// When the questionnaire asks for a printout, the print dialog's OK finishes the
				// collection as done.
				PrintDataCollectionSummaryDialog dlgPrintSummary = new PrintDataCollectionSummaryDialog(this);
				dlgPrintSummary.setPrintDataCollectionSummaryDialogListener(new PrintDataCollectionSummaryDialogListener() {
					@Override
					public void onBtnOkClick() {
						closeCollection(true);
					}
				});
				dlgPrintSummary.show();

			} else {
				showDialog(DIALOG_MSG_QUESTION_END_OK, getString(R.string.msgFrmQuestionEndOk), getString(R.string.ok));
			}

		} else {
			showDialog(DIALOG_MSG_QUESTION_END_NO_OK_GPS, getString(R.string.msgFrmQuestionEndQNoOkGps), getString(R.string.ok));
		}

	}

	/**
	 * Richiede all'utente se si vuole abbandonare la rilevazione o salvarla come bozza
	 */
	private void askToCloseCollectionAbortOrDraft() {
		// Positive means abort; negative opens the draft note dialog in
		// onNegativeDialogButtonClick.
		showDialog(DIALOG_CLOSE_COLLECTION_ABORT_OR_DRAFT_ID, getString(R.string.msgAbortOrDraftDataCollection), getString(R.string.abort), getString(R.string.draft));
	}
	
	/**
	 * Richiede all'utente se si vuole abbandonare la rilevazione
	 */
	private void askToCloseCollection() {
		// Only the positive button acts, abandoning the collection; negative leaves the user where
		// they are.
		showDialog(DIALOG_CLOSE_COLLECTION_ID, getString(R.string.msgAbortDataCollection), getString(com.artifex.mupdfdemo.R.string.yes), getString(com.artifex.mupdfdemo.R.string.no));
	}

	/**
	 * Se richiesto da dialog, chiude la rilevazione come abbandonata
	 * 
	 * @param done
	 *            True, non abbandona la rilevazione
	 */
	private void closeCollection(boolean done) {

		// Abandoning discards the collection's answers; finishing as done can only request an
		// immediate sync, and only when the sync type parameter asks for it.
		if (!done) {

			// Elimina la risposte della rilevazione
			currentDataCollection.abortDataCollection();

		} else {

			// Se impostata dai parametri la sincronizzazione immediata
			// forzo il flag della sincronizzazione a true
			if (AppParams.getInstance().getIntValue("synctype") == AppGlobalConstant.SYNC_MODE_AUTO_END_COLLECTION_YES) {
				App.getInstance().setSynRequired(true); // Abilita la sync immediata
			}

		}

		// Both paths end the screen.
		finish();

	}
	
	/**
	 * Salva la rilevazione come bozza
	 * 
	 * @param comment
	 *            Commento da salvare
	 */
	private void saveCollectionAsDraft(String comment) {
		
		// The current answer is captured the same way back does it, so the draft resumes with what
		// is on screen; the summary row is cleared.
		Question q = currentDataCollection.getCurrentQuestion();		
		String currentAnswerValue = currentPanelQuestion.getCurrentAnswerValue();		

		Vector<AnswerExt> currentAnswerExtValue = currentPanelQuestion.getCurrentAnswerExtValue(currentAnswerValue);
		
		Answer aw = new Answer(q.getIdq(), 0, q.getIdd(), currentAnswerValue,
				String.valueOf(AppDateTime.getInstance().getCurrentTimeStamp()));
		q.setAnswer(aw);
		q.setVAnswersExt(currentAnswerExtValue);
		q.setLastRefereceValueUsed( currentDataCollection.getReferenceValueOfLookup(q) );
		q.setSummaryRow(null);
		// The draft is stored with the comment and the screen ends.
		currentDataCollection.storeDraftDataCollection(comment);
		finish();

	}

	/**
	 * Imposta il valore del barcode nella text edit
	 * 
	 * @param barCode
	 *            Valore del barcode letto
	 */
	private boolean setBarcodeValue(String barCode) {

		boolean autoNextRequired = false;
		
		// A "[NEXT]" marker after the code is cut off and asks for an automatic next:
		// "12345[NEXT]" becomes "12345" with auto-next. A marker at position 0 is not treated as a
		// command.
		int idxNextCmd = barCode.indexOf("[NEXT]");
		if( idxNextCmd > 0 ) {
			barCode = barCode.substring(0, idxNextCmd);
		}
		
		// The value goes into whichever EditText has focus; with no focused text field it is
		// dropped and auto-next is not requested.
		View currentView = getCurrentFocus();
		if (currentView != null && currentView instanceof EditText) {
			EditText txt = (EditText) currentView;
			txt.setText(barCode);
			// Se è una data question deve controllare le differenze fra il barcode e 
			// la domanda corrente
			String currentText = StringUtil.trim(txt.getText().toString());
			// If the field does not hold exactly the scanned value after setText, for example
			// because an input filter changed it, a warning is shown and auto-next is not
			// requested.
			if ( barCode.length() > 0 && !(currentText.equals(barCode)) ) {
				showMessage(getString(R.string.msgBarcodeIncompatibleWithField));
			}
			else if ( idxNextCmd > 0 ) {
				autoNextRequired = true;				
			}
		}
		
		return autoNextRequired;
	}

	/**
	 * Imposta il valore NFC nella text edit
	 * 
	 * @param nfcValue
	 *            Valore NFC letto
	 */
	private void setNfcValue(String nfcValue) {
		// Same focus and check rule as barcodes, but an NFC value never triggers auto-next.
		View currentView = getCurrentFocus();
		if (currentView != null && currentView instanceof EditText) {
			EditText txt = (EditText) currentView;
			txt.setText(nfcValue);
			
			String currentText = StringUtil.trim(txt.getText().toString());
			if ( nfcValue.length() > 0  && !(currentText.equals(nfcValue)) ) {
				showMessage(getString(R.string.msgBarcodeIncompatibleWithField));
			}
		}
		
	}
	
	/**
	 * Puts the chosen address into the focused text field and warns when the field did not take it
	 * unchanged.
	 */
	private void setMapsAddressValue(String address){
		View currentView = getCurrentFocus();		
		Log.println("currentView : " + currentView );
		if (currentView != null && currentView instanceof EditText) {
			EditText txt = (EditText) currentView;
			
			txt.setText(address);
			
			String currentText = StringUtil.trim(txt.getText().toString());
			if ( address.length() > 0  && !(currentText.equals(address)) ) {
				showMessage(getString(R.string.msgAddressIncompatibleWithField));
			}
		}
	}

	// -----------------------------
	// CALLBACK DEI DIALOG
	// -----------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for barcode, NFC and map are written into the focused field here; every result
		// is then also passed to the current panel.
		super.onActivityResult(requestCode, resultCode, data);

		boolean barCodeAutoNextRequired = false;
		if (resultCode == RESULT_OK) {

			if (requestCode == FrmBarcode.REQUEST_CODE && data != null) {
				//
				// Intercetta il valore ritornato dalla scansione del barcode
				//
				ArrayList<String> vCodes = data.getExtras().getStringArrayList(FrmBarcode.RETURN_BARCODES);
				ArrayList<String> vFormats = data.getExtras().getStringArrayList(FrmBarcode.RETURN_FORMATS);
				
				// Compone il testo del barcode
				String barCode = "";
				try {
					if ( vCodes.size() > 1 ) {
						for (String sCode : vCodes) {
							barCode += barCode.length() == 0 ? "(" + sCode + ")" : " (" + sCode + ")";
						}
					} else {
						barCode = vCodes.get(0);
					}
				} catch (Exception E) {}
				
				// Compone il testo del formato
				String barCodeFormat = "";
				// Formats are joined line by line under the same rules as the codes.
				try {					
					if ( vFormats.size() > 1 ) {
						for (String sFormat : vFormats) {							
							barCodeFormat = barCodeFormat + (barCodeFormat.length()==0?"":"\n") + sFormat;
						}
					} else {
						barCodeFormat = vFormats.get(0);
					}					
				} catch (Exception E) {}
				
				// The only value that can request auto-next from this block.
				barCodeAutoNextRequired = setBarcodeValue(barCode);

			}

			// Matches the request code used by showNfcCapture.
			if (requestCode == 22389 && data != null) {

				String nfcValue = StringUtil.trim(data.getExtras().getString("nfcvalue"));
				setNfcValue(nfcValue);
			}

			if (requestCode == FrmMaps.REQUEST_CODE && data != null) {

				String address = StringUtil.trim(data.getExtras().getString("mapsaddress"));
				setMapsAddressValue(address);
			}

		}

		// The panel also sees cancelled results, and it decides whether its data allows an
		// automatic next.
		boolean canAutoNext = false;
		if (currentPanelQuestion != null) {
			canAutoNext = currentPanelQuestion.setDataFromActivityResult(requestCode, resultCode, data);
		}

		if (resultCode == RESULT_OK) {

			// Auto-next runs only for RESULT_OK, when the panel agrees and the question enables
			// it, or when the scan carried the "[NEXT]" marker.
			Question q = currentDataCollection.getCurrentQuestion();

			//
			// AUTONEXT
			//
			if ( (canAutoNext && q.isAutoNext()) || barCodeAutoNextRequired)
				asyncNext();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// The hardware back key always moves to the previous question and never leaves the screen
		// directly; on the first question, back offers to close instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideLeftMenu();
			asyncBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {

		// Routes each confirmed dialog by the id given to showDialog; ids without a branch, such
		// as the GPS message or script dialogs, do nothing.
		if (id == DIALOG_CLOSE_COLLECTION_ID) {

			closeCollection(false);

		} else if (id == DIALOG_CLOSE_COLLECTION_ABORT_OR_DRAFT_ID) {

			// Here the positive button is the abort choice.
			closeCollection(false);

		} else if (id == DIALOG_MSG_QUESTION_NO_BLOCK) {

			// A skippable validation message was accepted, so the screen is rebuilt as a forward
			// move for whatever question the collection now holds as current.
			asyncRefreshData(true, false);

		} else if (id == DIALOG_MSG_QUESTION_END_NO_OK) {

			closeCollection(false);

		} else if (id == DIALOG_MSG_QUESTION_END_OK) {

			closeCollection(true);


		} else if (id == DIALOG_COLLECTION_REQUEST_CONFIRM) {

			asyncStoreCollection();

		} else if (id == DIALOG_GOTO_QUESTION_CONFIRM) {

			// Moves to the idd saved by confirmMoveToQuestion, with validation.
			asyncMoveToQuestion(requestedMoveToQuestionIdd, false);

		} else if (id == DIALOG_REQUEST_DRAFT_DESCRIPTION) {

			// A blank note is replaced by the default draft note text.
			String comment = inputValue;
			if (StringUtil.trim(comment).length() == 0){
				comment = getString(R.string.msgNoDraftNote);
			}
			saveCollectionAsDraft(comment);
			
		}
	}

	@Override
	public void onNegativeDialogButtonClick(int id) {
		
		// The negative button of the abort-or-draft dialog is the draft choice, so the note dialog
		// opens.
		if (id == DIALOG_CLOSE_COLLECTION_ABORT_OR_DRAFT_ID) {
			showInputDialog(DIALOG_REQUEST_DRAFT_DESCRIPTION, getString(R.string.addDraftNote), false, getString(R.string.ok), getString(com.belsaro.android.lib.R.string.cancel));
		}
		
	}

	// -----------------------------
	// CALLBACK DELLA DATA COLLECTION
	// -----------------------------
	@Override
	public void onDataCollectionTimeout() {
		// Runs through runOnUiThread so the collection can report a timeout from any thread; the
		// collection is discarded and the screen closed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMessage(getString(R.string.msgDataCollectionTimeout));
				currentDataCollection.abortDataCollection();
				finish();
			}
		});
	}

	@Override
	public void onDataCollectionScriptMessage(String message) {
		// Shown as a short message; the data collection sends this text.
		showMessage(message);
	}

	// -----------------------------
	// CALLBACK GPS
	// -----------------------------
	@Override
	public void onGpsWatcherNotification(final boolean isValidPosition, String provider, final boolean isGpsPosition,
			final boolean isNetworkPosition) {
		// Views are updated on the UI thread because the watcher can call from another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = "";
				// A GPS fix is reported before a network fix; an invalid position shows the
				// no-position text whatever the provider.
				if (isGpsPosition) {
					msg = "GPS";
				} else if (isNetworkPosition) {
					msg = "GPS-N";
				}
				if (isValidPosition) {
					txtInfoGps.setTextColor(-13337577); // green
					txtInfoGps.setText(" " + msg + " ");
				} else {
					txtInfoGps.setTextColor(-4121833); // red
					txtInfoGps.setText(" Nessuna posizione ");
				}
			}
		});
	}

	// -----------------------------
	// CALLBACK EVENTI JS
	// -----------------------------
	@Override
	public void onJSMEvent(int eventId, String... params) {
		// Gli eventi vengono gestiti sul thread della UI
		Message msg = jsEventHandler.obtainMessage();
		// The event id and the parameter array travel in the message to JSEventHandler, which
		// casts obj back to String[].
		msg.arg1 = eventId;
		msg.obj = params;
		jsEventHandler.sendMessage(msg);
	}
	
	// -----------------------------
	// Internal class
	// -----------------------------
	private class AsyncStoreCollection extends OneAsyncTask {

		/**
		 * The five task classes share one pattern: onPreExecute shows the dialog, doInBackground
		 * only posts to handler, and the handler runs the UI work and then dismisses the dialog
		 * after DELAY_CLOSE_WAIT_DIALOG.
		 */
		private ProgressDialog waitingDialog = null;		
		private FrmQuestion frmQuestion = null;
		private Handler handler = null;
		
		public AsyncStoreCollection(FrmQuestion frmQuestion) {
			super();
		
			this.frmQuestion = frmQuestion;		
			// Dismisses only a dialog that is still showing, so a dialog closed some other way is
			// left alone.
			Handler handlerCloseDialog = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (waitingDialog != null && waitingDialog.isShowing()) {
						waitingDialog.dismiss();
					}
				}
			};
			// Created in the constructor, so it belongs to the looper of the thread building the
			// task; storeCollection runs there, not on a worker thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					storeCollection();
					handlerCloseDialog.sendEmptyMessageDelayed(0, DELAY_CLOSE_WAIT_DIALOG);
				}
			};
	
		}
		
		@Override
		protected void onPreExecute() {
	        waitingDialog = new ProgressDialog(frmQuestion);
	        waitingDialog.show();
		}

		@Override
		protected void doInBackground() {
			// Schedules the work after DELAY_EXECUTE_BACKGROUND_TASK instead of doing it, which
			// gives the progress dialog time to appear.
			handler.sendEmptyMessageDelayed(0,  DELAY_EXECUTE_BACKGROUND_TASK);
			
		}

		@Override
		protected void onPostExecute() {
		}

	}
	
	/**
	 * Wraps refreshData; the constructor arguments are captured by the handler and passed through
	 * unchanged.
	 */
	private class AsyncRefresh extends OneAsyncTask {

		private ProgressDialog waitingDialog = null;		
		private FrmQuestion frmQuestion = null;
		private Handler handler = null;
		
		public AsyncRefresh (FrmQuestion frmQuestion, boolean moveNext, boolean isFirst) {
			super();
		
			this.frmQuestion = frmQuestion;		
			Handler handlerCloseDialog = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (waitingDialog != null && waitingDialog.isShowing()) {
						waitingDialog.dismiss();
					}
				}
			};
			handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					refreshData(moveNext, isFirst);
					handlerCloseDialog.sendEmptyMessageDelayed(0, DELAY_CLOSE_WAIT_DIALOG);
				}
			};
	
		}
		
		@Override
		protected void onPreExecute() {
	        waitingDialog = new ProgressDialog(frmQuestion);
	        waitingDialog.show();
		}

		@Override
		protected void doInBackground() {
			handler.sendEmptyMessageDelayed(0,  DELAY_EXECUTE_BACKGROUND_TASK);
			
		}

		@Override
		protected void onPostExecute() {
		}

	}
	
	/**
	 * Wraps moveToQuestion with the target idd and validation flag given to the constructor.
	 */
	private class AsyncMove extends OneAsyncTask {

		private ProgressDialog waitingDialog = null;		
		private FrmQuestion frmQuestion = null;
		private Handler handler = null;
		
		public AsyncMove (FrmQuestion frmQuestion, int movetoIdd, boolean skipValidate) {
			super();
		
			this.frmQuestion = frmQuestion;		
			Handler handlerCloseDialog = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (waitingDialog != null && waitingDialog.isShowing()) {
						waitingDialog.dismiss();
					}
				}
			};
			handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					moveToQuestion(movetoIdd, skipValidate);
					handlerCloseDialog.sendEmptyMessageDelayed(0, DELAY_CLOSE_WAIT_DIALOG);
				}
			};
	
		}
		
		@Override
		protected void onPreExecute() {
	        waitingDialog = new ProgressDialog(frmQuestion);
	        waitingDialog.show();
		}

		@Override
		protected void doInBackground() {
			handler.sendEmptyMessageDelayed(0,  DELAY_EXECUTE_BACKGROUND_TASK);
			
		}

		@Override
		protected void onPostExecute() {
		}

	}
	
	/**
	 * Wraps back; storeValue and skipStopBack are passed through unchanged.
	 */
	private class AsyncBack extends OneAsyncTask {

		private ProgressDialog waitingDialog = null;		
		private FrmQuestion frmQuestion = null;
		private Handler handler = null;
		
		public AsyncBack (FrmQuestion frmQuestion, boolean storeValue, boolean skipStopBack) {
			super();
		
			this.frmQuestion = frmQuestion;		
			Handler handlerCloseDialog = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (waitingDialog != null && waitingDialog.isShowing()) {
						waitingDialog.dismiss();
					}
				}
			};
			handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					back(storeValue, skipStopBack);
					handlerCloseDialog.sendEmptyMessageDelayed(0, DELAY_CLOSE_WAIT_DIALOG);
				}
			};
	
		}
		
		@Override
		protected void onPreExecute() {
	        waitingDialog = new ProgressDialog(frmQuestion);
	        waitingDialog.show();
		}

		@Override
		protected void doInBackground() {
			handler.sendEmptyMessageDelayed(0,  DELAY_EXECUTE_BACKGROUND_TASK);
			
		}

		@Override
		protected void onPostExecute() {
		}

	}
	
	/**
	 * Wraps next with all four navigation arguments, so every asyncNext overload goes through the
	 * same dialog and delay.
	 */
	private class AsyncNext extends OneAsyncTask {

		private ProgressDialog waitingDialog = null;		
		private FrmQuestion frmQuestion = null;
		private Handler handler = null;
		
		public AsyncNext (FrmQuestion frmQuestion, NextForceIsLast forceIsLast, boolean skipValidate, int forceNextIdd, boolean skipExitScript) {
			super();
		
			this.frmQuestion = frmQuestion;		
			Handler handlerCloseDialog = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (waitingDialog != null && waitingDialog.isShowing()) {
						waitingDialog.dismiss();
					}
				}
			};
			handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					next(forceIsLast, skipValidate, forceNextIdd, skipExitScript);
					handlerCloseDialog.sendEmptyMessageDelayed(0, DELAY_CLOSE_WAIT_DIALOG);
				}
			};
	
		}
		
		@Override
		protected void onPreExecute() {
	        waitingDialog = new ProgressDialog(frmQuestion);
	        waitingDialog.show();
		}

		@Override
		protected void doInBackground() {
			handler.sendEmptyMessageDelayed(0,  DELAY_EXECUTE_BACKGROUND_TASK);
			
		}

		@Override
		protected void onPostExecute() {
		}

	}
	
	// ----------------------------------
	// LEFT MENU ROW ADAPTER
	// ---------------------------------	
	
	private class LeftMenuArrayItem {
		/**
		 * Holds resource ids only; text and image are resolved when the row is drawn.
		 */
		private int imageResId;
		private int labelResId;
		private LeftMenuArrayItem(int imageResId, int labelResId) {
			super();
			this.imageResId = imageResId;
			this.labelResId = labelResId;
		}
		public int getImageResId() {
			return imageResId;
		}
		public int getLabelResId() {
			return labelResId;
		}		
		
	}
	
	/**
	 * Draws LeftMenuArrayItem rows for both abort lists.
	 */
	private class LeftMenuArrayAdapter extends ArrayAdapter {

		public LeftMenuArrayAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LeftMenuArrayItem iai = (LeftMenuArrayItem) getItem(position);

			// A new row is inflated on every call; convertView is not reused.
			View rowView = inflater.inflate(R.layout.row_question_left_menu_item, null);

			ImageView image = (ImageView) rowView.findViewById(R.id.listImage);
			TextView label = (TextView) rowView.findViewById(R.id.listValue);
			
			image.setImageResource(iai.getImageResId());
			label.setText(iai.getLabelResId());

			return rowView;
		}	
	}
	
	// ----------------------------------
	// DRAWER
	// ---------------------------------	
	private class DrawerListener implements DrawerLayout.DrawerListener {
		/**
		 * Each drawer event is handed to drawerToggle so the action bar icon animates with the
		 * drawer.
		 */
		@Override
		public void onDrawerOpened(View drawerView) {
			drawerToggle.onDrawerOpened(drawerView);
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			drawerToggle.onDrawerClosed(drawerView);
			
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			drawerToggle.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			drawerToggle.onDrawerStateChanged(newState);
		}
	}


	// ----------------------------------
	// HTML SUMMARY JS INTERFACE
	// ---------------------------------	
	
	private class HtmlSummaryJsInterface extends WebviewJsInterface {

		/**
		 * Handlers created with the interface during onCreate, so they run on the UI thread; the
		 * JS methods only post to them.
		 */
		private Handler handlerShowDetail = new Handler() {
			@Override
			public void handleMessage(Message message) {
				String tabName = message.getData().getString("tabname");
				String key = message.getData().getString("key");
				showDetail(tabName, key);
			}
		};
		/**
		 * Carries the idd in arg1 to confirmMoveToQuestion, which asks before jumping.
		 */
		private Handler handlerConfirmGoToQuestion= new Handler() {
			@Override
			public void handleMessage(Message message) {		
				confirmMoveToQuestion(message.arg1);
			}
		};

		public HtmlSummaryJsInterface () {
			super();
		}
		
		/**
		 * Called from the summary page's script on the WebView's own thread, so the table name and
		 * key are packed into a message for the UI-thread handler.
		 */
		@JavascriptInterface
		public void showRecordDetail (String tabName, String key) {
			Bundle b = new Bundle();
			b.putSerializable("tabname", tabName);
			b.putSerializable("key", key);
			Message msg = Message.obtain();
			msg.setData(b);
			handlerShowDetail.sendMessage(msg);
		}
		
		/**
		 * Same thread hand-off as showRecordDetail, for a jump to another question.
		 */
		@JavascriptInterface
		public void goToQuestion (int idd) {
			Message msg = Message.obtain();
			msg.arg1 = idd;
			handlerConfirmGoToQuestion.sendMessage(msg);
		}
		
		/**
		 * Name under which addJavascriptInterface exposes this object to the summary pages'
		 * script.
		 */
		@Override
		public String getJsInterfaceNameSpace() {
			return "htmlsummary";
		}	
	}
	
	
	// ----------------------------------
	// LONG CLICK TTS
	// ---------------------------------	
	@Override
	public boolean onLongClick(View v) {
		// Reads the question text aloud when the TTS process exists; other views are ignored.
		if (v == txtQuestion) {
			String text = ((TextView) v).getText().toString();
			AppTtsProcess ttsP = AppTtsProcess.getInstance();
			if (ttsP != null) {
				ttsP.speak(text);
			}
		}
		// Returns false so the long click is not marked as consumed.
		return false;
	}
		
	/**
	 * Runs script UI events on the UI thread, in the order onJSMEvent posted them.
	 */
	private class JSEventHandler extends Handler {
		
		@Override
		public void handleMessage(Message message) {		
			int eventId = message.arg1;

			// Each event reads its parameters by position from this array.
			String[] params = (String[])  message.obj;

			switch (eventId) {
				case JSMEventID.EVENT_ID_JSMUI_SHOW_TOAST : { // Message box
					FrmQuestion.this.showMessage(params[0]);
					break;
				}
				case JSMEventID.EVENT_ID_JSMUI_SHOW_MESSAGE : { // Dialog
					// Script dialogs use Integer.MAX_VALUE as id, which matches no dialog branch,
					// so their buttons trigger nothing here; the negative label is empty when the
					// script gives only two parameters.
					int dialogId = Integer.MAX_VALUE;
					String dialogText = params[0]; 
					String dialogButtonPositive = params[1];
					String dialogButtonNegative = (params.length > 2 ? params[2] : "");
					FrmQuestion.this.showDialog(dialogId, dialogText, dialogButtonPositive, dialogButtonNegative);
					break;
				}
				case JSMEventID.EVENT_ID_JSMUI_SHOW_JSPANEL: { // Show html page
					// Opens the panel only when it is hidden, so repeated show events do not
					// replay the animation.
					if( llScriptOutput.getVisibility() != View.VISIBLE ) {
						// The first parameter is the height in pixels; a non-number or zero keeps
						// the layout's height, so "300" sets it to 300 and "abc" leaves it as is.
						int height = NumberUtil.convertStringToInteger(params[0], 0);
						if( height > 0 ) {
							llScriptOutput.getLayoutParams().height = height;
						}
						// Slides in from the bottom over 500 ms; the hide case slides out the same
						// way.
						llScriptOutput.setAnimation(AnimationFactory.inFromBottomAnimation(500L, null));
						llScriptOutput.setVisibility(View.VISIBLE);
					}
					break;
				}
				case JSMEventID.EVENT_ID_JSMUI_HIDE_JSPANEL: { // Hide html page
					if( llScriptOutput.getVisibility() == View.VISIBLE ) {
						llScriptOutput.setAnimation(AnimationFactory.outToBottomAnimation(500L, null));
						llScriptOutput.setVisibility(View.GONE);
					}
					break;
				}
				case JSMEventID.EVENT_ID_JSMUI_WRITE_JSPANEL: { // Refresh html page
					// The parameter is a local file path, trimmed and loaded as a file URL into
					// the script output view.
					String htmlFileName = StringUtil.trim(params[0]);
					webViewScriptOutput.loadUrl("file://" + htmlFileName);
					break;
				}
			}
			
		}
	}

	
}
