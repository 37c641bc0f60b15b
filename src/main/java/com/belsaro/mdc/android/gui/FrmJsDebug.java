/*
 * Shows a script debugging screen with two action bar tabs: one for the collected JavaScript log
 * and one for the data collection script. Selecting a tab records its tag in lastSelectedTabTag
 * and replaces the container's fragment with a new TextFragment for that tag. The log fragment
 * shows AppDataCollectionScript's log text. The script fragment takes the script file's marked
 * section and puts it into an HTML template that a WebView renders. The menu clears the log or
 * shares the log and script files, and the clear item is shown only while the log tab is selected.
 */
package com.belsaro.mdc.android.gui;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FrmJsDebug extends FrmModel implements ActionBar.TabListener {
	
	private static final String TAB_LOG_TAG = "LOG";
	private static final String TAB_SCRIPT_TAG = "SCRIPT";
	
	// Menu
	private MenuItem mnuClear = null;
	private MenuItem mnuShare = null;

	// Tabs
	private ActionBar.Tab tabLog = null;
	/**
	 * Tags stored on the tabs are read back in onTabSelected to choose the fragment type.
	 */
	private ActionBar.Tab tabScript = null;
	/**
	 * Read by onConfigurationChanged, so a tab must have been selected before a configuration
	 * change arrives.
	 */
	private String lastSelectedTabTag = null; // Last selected tab id
	/**
	 * Replaced on every tab selection, so it is whichever fragment was created last.
	 */
	private TextFragment currentFragment = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// Set view
		setContentView(R.layout.frm_jsdebug);
		
		// Set activity title
		setTitle("Debug");
		
		// Init action bar and set tabbed navigation
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(false);
		
		// Add log tab
		tabLog = actionBar.newTab();
		tabLog.setTag(TAB_LOG_TAG);
		tabLog.setText("Log");
		tabLog.setTabListener(this);
		actionBar.addTab(tabLog);
		
		// Add script tab
		tabScript = actionBar.newTab();		
		tabScript.setTag(TAB_SCRIPT_TAG);
		tabScript.setText("Script");
		tabScript.setTabListener(this);
		actionBar.addTab(tabScript);
	}	
	
	/**
	 * Event handler onConfigurationChanged
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Emulate a fast click on tabs
		ActionBar actionBar = getSupportActionBar();
		// Selecting the current tab again would only reach onTabReselected, which does nothing.
		// Selecting the other tab first, then the remembered one, makes onTabSelected run again
		// and rebuild its fragment.
		if (lastSelectedTabTag.equals(TAB_SCRIPT_TAG)) {
			actionBar.selectTab(tabLog);
			actionBar.selectTab(tabScript);
		}
		else {
			actionBar.selectTab(tabScript);
			actionBar.selectTab(tabLog);
		}
	}
	
    @Override 
    public void onResume() {
    	super.onResume();
    }
    
	@Override
	protected boolean isAutoSyncForm() {
    	// No sync activities from this activity
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		AppGuiCustomization vc = AppGuiCustomization.getInstance();
		
		// This function is called once menu is created
		
		mnuClear = menu.add(Menu.NONE, 1, 1, "Clear");
		MenuItemCompat.setShowAsAction(mnuClear, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		
		// Add item to share the log
		mnuShare = menu.add(Menu.NONE, 2, 2, R.string.shareMenu);
		mnuShare.setIcon(vc.getMenuIconShare());
		MenuItemCompat.setShowAsAction(mnuShare, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == mnuClear.getItemId()) {
			AppDataCollectionScript.getInstance().clearJsLogMessage();
			// Clear is visible only on the log tab, so currentFragment is normally a log fragment;
			// refreshLog ignores any exception, including one from a fragment with no TextView.
			currentFragment.refreshLog();
		}
		else if (item.getItemId() == mnuShare.getItemId()) {
			shareLogAndScript();
		}
		else if (item.getItemId() == android.R.id.home) {
			backActionPerformed();
		}	
		return true;
	}
	
	// Back item pressed
	private void backActionPerformed() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyPressed = false;
		// Back finishes the activity and reports the key as consumed; every other key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActionPerformed();
			keyPressed = true;
		}
		else {
			keyPressed = super.onKeyDown(keyCode, event);
		}
		return keyPressed;
	}
	
	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {
	}
	
	@Override
	public void onNegativeDialogButtonClick(int id) {		
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		
		String tag = (String)tab.getTag();
		
		// Remember the last selected tab
		lastSelectedTabTag = tag;
		
		// Show the clear menu only on the log tab
		if (mnuClear != null) {
			if (tag.equals(TAB_LOG_TAG)) {
				mnuClear.setVisible(true);
			}
			else if (tag.equals(TAB_SCRIPT_TAG)) {
				mnuClear.setVisible(false);
			}
		}
		
		// Replace the fragment linked to the container
		currentFragment = new TextFragment(tag);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.mainscrollcontainer, currentFragment);
		ft.commit();
	}	
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

    public static class TextFragment extends Fragment {

		private static final String ARG_TAB_TAG = "tabtag";
		private String mTabTag;	
    	private TextView txtLog = null;
    	
		public TextFragment(String tabTag) { 
			// Create the fragment showing only the selected sections. The tag goes in the
			// arguments, which the system hands back to a fragment that it restores.
			Bundle args = new Bundle();
			args.putString(ARG_TAB_TAG, tabTag);
			setArguments(args);
		}

		/**
		 * The system needs a no-argument constructor to recreate the fragment; the tag then comes
		 * from the restored arguments.
		 */
		public TextFragment() {
		}
    	
		/**
		 * Reloads the whole log text from AppDataCollectionScript; failures, such as txtLog not
		 * being set yet, are silently ignored.
		 */
		public void refreshLog() {
			try {
				AppDataCollectionScript appScript = AppDataCollectionScript.getInstance();
				txtLog.setText(appScript.getJslLogMessage());
			}
			catch (Exception e) {
			}
		}

		
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	
        	View v = null;
        	// If the tag matches neither tab, v stays null and no view is returned.
        	mTabTag = getArguments().getString(ARG_TAB_TAG);

        	AppDataCollectionScript appScript = AppDataCollectionScript.getInstance();
			if (mTabTag.equals(TAB_LOG_TAG)) {
				TextView view = new TextView(getActivity());
				view.setPadding(10, 10, 10, 10);
				view.setTypeface(Typeface.MONOSPACE);
				txtLog = view;
				refreshLog();
				v = view;
			}			
			else if (mTabTag.equals(TAB_SCRIPT_TAG)) {
				WebView wv = new WebView(getActivity());			
				wv.getSettings().setJavaScriptEnabled(true);	    

				try {
					// Read JS code
					BufferedReader brScript = new BufferedReader(new InputStreamReader(new FileInputStream(appScript.getDataCollectionScriptFile()), "UTF-8"));
				
					// Keep only the lines between the start and end JS markers
					StringBuffer script = new StringBuffer();
					String line = "";
					boolean jsStarted = false;
					boolean jsEnded = false;
					// The END check runs before the append and the START check after it, so
					// neither marker line is copied. For START, "a", END only "a" is kept, and
					// nothing is kept after END even if another START follows.
					while((line = brScript.readLine()) != null ) {
						if (line.indexOf("// ----- END JS") >= 0) {
							jsEnded = true;
						}
						if (jsStarted && !jsEnded) {
							script.append(line + "\n");
						}
						if (line.indexOf("// ----- START JS") >= 0) {
							jsStarted = true;
						}
					}
		
					// Read the syntax highlighter template
					AssetManager am = getActivity().getAssets();
					BufferedReader brTemplate = new BufferedReader(new InputStreamReader(am.open("syntaxhighlighter/template.html")));
		
					// Serialize the template
					StringBuffer html = new StringBuffer();
					// Template lines are joined without line breaks, and a line holding %JS_VALUE%
					// is replaced as a whole by the script text.
					while((line = brTemplate.readLine()) != null ) {
						if (line.indexOf("%JS_VALUE%") >= 0) {
							html.append(script);
						}
						else {
							html.append(line);
						}
					}
					
					// Activate the webview
					wv.loadDataWithBaseURL("file:///android_asset/syntaxhighlighter/", html.toString(), "text/html", "UTF-8", "");
				}
				catch (Exception e) {
					// On any read error the WebView is still returned, just without content.
					e.printStackTrace();
				}
				
				v = wv;
			}
			
			return v;
        }
    }
    
    
	/**
	 * Share log and script files with an email client
	 */
    private void shareLogAndScript() {
    	
		try {
			File fileLog = AppDataCollectionScript.getInstance().getDataCollectionLogFile();
			File fileScript = AppDataCollectionScript.getInstance().getDataCollectionScriptFile();
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(Uri.fromFile(fileLog));
			uris.add(Uri.fromFile(fileScript));
	
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.setType("plain/text");
			// An empty recipient list leaves the address for the user to fill in.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
			// This needs a current questionnaire; any exception here is logged and no chooser is
			// shown.
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Debug information for " + AppDataCollection.getInstance().getCurrentQuestionnaire().getNormalizedDesc());
			emailIntent.putExtra(Intent.EXTRA_TEXT,  "Sending debug information...");
			emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
			startActivity(Intent.createChooser(emailIntent, "Share debug information"));	
		} catch (Exception e) {
            // Log current exception
            Log.printException(this, e);
		}
    }
}
