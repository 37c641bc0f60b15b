/*
 * Shows either a remote page or a local HTML file in a WebView, chosen from intent extras, with
 * menu actions to open the page in another app or share a PDF copy. onCreate reads the extras and
 * prefers the url extra over the HTML file. In the local case it enables file access and exposes
 * HtmlSummaryJsInterface to page scripts. A script call to showRecordDetail is forwarded through a
 * Handler to showDetail, which looks up two records and opens FrmRecordDetail. CCWebViewClient
 * shows one progress dialog on the first page start, tracks redirects so the dialog is dismissed
 * only when the last load finishes, and swaps the view for the message panel on a load error.
 */
package com.belsaro.mdc.android.gui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.FileUtil;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialog;
import com.belsaro.mdc.android.gui.dialog.ProgressDialog;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.model.WebviewJsInterface;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;

import java.io.File;

public class FrmWebView extends FrmModel {

	/**
	 * Intent extra keys read in onCreate; when both the url and HTML file extras are non-empty,
	 * the url wins.
	 */
	public static final String KEY_EXTRA_URL           = "url";
	public static final String KEY_EXTRA_HTML_FILE_TO_VIEW        = "filehtml";
	public static final String KEY_EXTRA_PDF_FILE_TO_SHARE  = "filetoshare";

	private WebView webView = null;
	private LinearLayout msgPanel = null;

	private MenuItem mnuOpenBrowser = null;
	private MenuItem mnuShare = null;

	private FileDownloadDialog fdd = null;

	/**
	 * These start empty, but the extras overwrite them and may set null when a key is absent, so
	 * later checks test null before length.
	 */
	private String url = "";
	private String viewHtmlFileName = "";
	private String sharePdfFileName = "";
	/**
	 * Set only in the local HTML branch when a PDF path was supplied; onCreateOptionsMenu reads it
	 * to decide whether to add the share item.
	 */
	private boolean showShareMenu = false;

	private HtmlSummaryJsInterface htmlSummaryJsInterface = null;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frm_webview);
		
		Intent intent = getIntent();
		Bundle paramValue = intent.getExtras();
		// Each extra is read in its own try, so a missing Bundle or a non-String value is logged
		// and leaves only that field unchanged.
		try 	{ url = (String)	paramValue.get(KEY_EXTRA_URL);  		  } catch(Exception E) {Log.printException(this, E);}
		try 	{ viewHtmlFileName = (String)	paramValue.get(KEY_EXTRA_HTML_FILE_TO_VIEW);  		  } catch(Exception E) {Log.printException(this, E);}
		try 	{ sharePdfFileName = (String)	paramValue.get(KEY_EXTRA_PDF_FILE_TO_SHARE);  		  } catch(Exception E) {Log.printException(this, E);}

		this.setTitle(R.string.frmPreviewSubTitle);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.msgPanel = (LinearLayout)this.findViewById(R.id.msgPanel);

		this.htmlSummaryJsInterface = new HtmlSummaryJsInterface();
		this.webView = (WebView) this.findViewById(R.id.webView);
		this.webView.setWebViewClient(new CCWebViewClient());
		this.webView.setWebChromeClient(new CCWebViewChromeClient());
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		// Any failure here is ignored so the rest of the WebView setup still runs.
		try {		this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);			}	catch (Exception e) {}


		if(url != null && url.length() > 0){
			// Http
			if(!url.toLowerCase().startsWith("http"))
				url = "http://" + url;
			this.webView.getSettings().setAllowFileAccess(false);
			this.webView.loadUrl(url); 			
		}else if(viewHtmlFileName!=null && viewHtmlFileName.length() > 0){
			// Local Html file
			if(!viewHtmlFileName.toLowerCase().startsWith("file"))
				viewHtmlFileName = "file://" + viewHtmlFileName;
			
			showShareMenu = sharePdfFileName != null && sharePdfFileName.length()>0;
			this.webView.getSettings().setAllowFileAccess(true);
			// Registered before loadUrl so the first page already sees it; scripts reach it as
			// htmlsummary.showRecordDetail(tabName, key).
			this.webView.addJavascriptInterface(htmlSummaryJsInterface, htmlSummaryJsInterface.getJsInterfaceNameSpace());
			this.webView.loadUrl(viewHtmlFileName); 			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	// -------------------------------------------------------------
	// Option menu management
	// -------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Get app customization
		AppGuiCustomization vc = AppGuiCustomization.getInstance();
		
		// Share Menu
		if(showShareMenu){
			// The saved MenuItem references, not fixed ids, are what onOptionsItemSelected
			// compares against, so these fields must be assigned here.
			mnuShare = menu.add(Menu.NONE, Menu.FIRST + 0, 1, R.string.shareMenu);
			mnuShare.setIcon(vc.getMenuIconShare());
			MenuItemCompat.setShowAsAction(mnuShare, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
			mnuShare.setVisible(true);
		}

		// Open with browser
		mnuOpenBrowser = menu.add(Menu.NONE, Menu.FIRST + 1, 2, R.string.openWithBrowserMenu);
		mnuOpenBrowser.setIcon(vc.getMenuIconBrowser());
		MenuItemCompat.setShowAsAction(mnuOpenBrowser, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		// Created hidden, so openInBrowser is not offered from the menu unless something makes
		// this item visible.
		mnuOpenBrowser.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		default:
			// Every id falls to default. mnuShare is null when the share item was never added, so
			// its branch cannot match. The up arrow closes the screen like back, and true is
			// returned even for unmatched ids.
			if(mnuOpenBrowser!=null && item.getItemId() == mnuOpenBrowser.getItemId()) {
				openInBrowser(); 
			}else if(mnuShare!=null && item.getItemId() == mnuShare.getItemId()) {
				share(); 
			}else if(item.getItemId() == android.R.id.home){
				backActionPerformed();
			}
			break;

		}
		return true;
	}

	/*
	 * On Positive Dialog Button Click
	 */
	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {

	}

	/*
	 * On Negative Dialog Button Click
	 */
	@Override
	public void onNegativeDialogButtonClick(int id) {

	}

	/*
	 * On key down event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		// Back Key
		case KeyEvent.KEYCODE_BACK:
			// Back closes the screen rather than stepping back through the WebView history.
			backActionPerformed();
			return true;

			// Other keys delegate to super
		default:
			return super.onKeyDown(keyCode, event);

		}
	}

	// --------------------------------------------------------------
	// On Back button
	// --------------------------------------------------------------

	private void backActionPerformed() {
		finish();
	}

	private static boolean isLocalFileUrl(String url) {
		return url != null && url.toLowerCase().startsWith("file:");
	}

	private void share(){		
		// The PDF is copied to a fixed name in the public download folder and that copy is shared.
		// Nothing appears if the copy fails or no app can take the chooser.
		File pdfSummaryFile = new File(this.sharePdfFileName);
		// Build and rename pdf file
		File sharePdfSummaryFile = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME+"/share_summary.pdf");
		if(FileUtil.copyfile(pdfSummaryFile, sharePdfSummaryFile)) {
			// Share now
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("application/pdf");
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharePdfSummaryFile));
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			Intent frm= Intent.createChooser(shareIntent, getString(R.string.actionShare));
			try {startActivity(frm);} catch(Exception E) {}  
		}

	}

	private void openInBrowser(){
		try{
			// Uses the url field, which stays empty or null when a local file was shown; a null
			// url throws in Uri.parse and is only logged by the outer catch.
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(uri);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			try {
				this.startActivity(Intent.createChooser(i, getString(R.string.selectApplication)));
			}catch(Exception E){
				Toast.makeText(this, getString(R.string.msgApplicationUnavailable), Toast.LENGTH_SHORT).show();
			}

		} catch	(Exception E){Log.printException(this, E);}
	}


	private void showDetail(String tabName, String recKey){
		try{
			// Both lookups use the strings passed from the page script. If either returns null, a
			// not-found message is shown instead of opening the detail form.
			TabGenDef tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(tabName);
			TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tabName, recKey);
			if(tgDef!=null && tg!=null){
				showDetail(tgDef, tg);
			}else{
				showMessage(getString(R.string.msgTabgenDetailNotFpound));
			}
		} catch	(Exception E){Log.printException(this, E);}
	}

	private void showDetail(TabGenDef tgDef, TabGen tg){

		try {
			Bundle paramValue = new Bundle();
			// Both records travel to the detail form as Serializable values under these fixed
			// keys.
			paramValue.putSerializable("tabgendef", tgDef);
			paramValue.putSerializable("tabgen", tg);
			showForm(FrmRecordDetail.class, FrmRecordDetail.REQUEST_CODE_SHOW_RECORD_DETAIL, paramValue, true, false);		
		} catch (Exception E) {Log.printException(this, E);	}

	}

	// --------------------------------------------------------------------------------
	// WEBVIEW
	// --------------------------------------------------------------------------------
	private class HtmlSummaryJsInterface extends WebviewJsInterface {


		private Handler handlerConfirmGoToQuestion;
		/**
		 * Built with the no-argument constructor while onCreate runs on the main thread, so
		 * showDetail runs on the UI thread and can open a new activity.
		 */
		private Handler handlerShowDetail = new Handler() {
			public void handleMessage(Message message) {
				String tabName = message.getData().getString("tabname");
				String key = message.getData().getString("key");
				showDetail(tabName, key);
			}
		};

		public HtmlSummaryJsInterface() {
			super();
		}

		@JavascriptInterface
		public void showRecordDetail(String tabName, String key){
			// Script bridge calls arrive on a WebView background thread, so the arguments are
			// packed into a Message rather than touching the UI. The keys must match the reads in
			// handlerShowDetail.
			Bundle b = new Bundle();
			b.putSerializable("tabname", tabName);
			b.putSerializable("key", key);
			Message msg = Message.obtain();
			msg.setData(b);
			this.handlerShowDetail.sendMessage(msg);
		}
		
		@Override
		public String getJsInterfaceNameSpace() {
			// Scripts see this object under this name, and shouldOverrideUrlLoading removes the
			// bridge by the same name.
			return "htmlsummary";
		}

	}

	private class CCWebViewChromeClient extends WebChromeClient {

		public void onProgressChanged(WebView view, int newProgress) {
		}

	}

	@SuppressLint("NewApi")
	private class CCWebViewClient extends WebViewClient {

		/**
		 * loadingFinished is false while a load is under way; redirect marks a new URL requested
		 * before the previous load finished.
		 */
		private ProgressDialog waitingDialog = null;
		private boolean firstTime = true;
		private boolean loadingFinished = true;
		private boolean redirect = false;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadingFinished = false;

			// Only the first page start shows the dialog; later navigations in this view load
			// without it.
			if(firstTime) {
				waitingDialog = new ProgressDialog(FrmWebView.this); 
				waitingDialog.show();
				firstTime = false;
			}
			Log.println("OnPage Started");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A navigation requested while a load is still running counts as a redirect, so the
			// next onPageFinished belongs to the superseded page and must not dismiss the dialog.
			if(!loadingFinished) {
				redirect = true;
			}

			loadingFinished = false;
			// Moving to any non-file URL removes the htmlsummary bridge and turns file access off;
			// neither is turned back on when a file URL is loaded later.
			if(!isLocalFileUrl(url)) {
				view.removeJavascriptInterface(htmlSummaryJsInterface.getJsInterfaceNameSpace());
				view.getSettings().setAllowFileAccess(false);
			}
			view.loadUrl(url);

			// Returning true after loading in the same view keeps every link inside this WebView.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Trace: A starts (loadingFinished false) and redirects to B (redirect true). When A
			// finishes, redirect is still true, so nothing is dismissed and redirect resets. When
			// B finishes, loadingFinished becomes true and the dialog is dismissed.
			if(!redirect){
				loadingFinished = true;
			}

			if(loadingFinished && !redirect){
				if(waitingDialog!=null && waitingDialog.isShowing())
					waitingDialog.dismiss();
			}else{
				redirect = false;
			}
			Log.println("OnPage Finisched");
		}


		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			// Hides the WebView and shows msgPanel in its place for any reported load error.
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					webView.setVisibility(View.GONE);
					msgPanel.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			// Returning null lets the WebView fetch every resource itself.
			return null;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}
	}	

}
