/*
 * Shows a PDF with the MuPDF reader, either from a local path or after downloading it from an
 * http(s) URL given in the intent extra. showPdf opens a MuPDFCore, wraps it in a reader view that
 * keeps the page counter, seek bar and previous/next menu items in step with the visible page, and
 * adds the view to the layout. Touches on the page toggle a bottom bar that holds the page counter
 * and seek bar. Any menu action hides that bar again. The core opened by showPdf is kept in
 * pdfCore so onDestroy can release it.
 */
package com.belsaro.mdc.android.gui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.belsaro.android.lib.gui.animation.AnimationFactory;
import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialog;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialogListener;
import com.belsaro.mdc.android.gui.helper.TouchEventToClickEvent;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;

import java.io.File;

/**
 * The Class FrmPdfView.
 */
public class FrmPdfView extends FrmModel
{
	/**
	 * The value may be a local file path or an address starting with http. onCreate chooses the
	 * download path or direct display from this prefix.
	 */
	public static final String KEY_EXTRA_LOCAL_FILE_PATH = "pdffilepath";


	/** The pdf c llayout. */
    private LinearLayout pdfContentLLayout  = null;

    /** The bottom bar. */
    private LinearLayout bottomBar = null;

    /** The m doc view. */
    private MuPDFReaderView mDocView;

    /** The mnu next. */
    private MenuItem mnuNext = null;

    /** The mnu prev. */
    private MenuItem mnuPrev = null;

    /** The mnu open with. */
    private MenuItem mnuOpenWith = null;

    /** The sb pages. */
    private SeekBar sbPages = null;

    /** The pdf url. */
    private String pdfUrl = null;

    /** The txt page. */
    private TextView txtPage = null;

    /** The fdd. */
    private FileDownloadDialog fdd = null;

    /** The native document core. */
    private MuPDFCore pdfCore = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_preview_pdf);

        // Retrieve intent param
        Intent intent = getIntent();
        // The extra must be present, because pdfUrl is dereferenced right below.
        pdfUrl = (String) intent.getExtras().get(KEY_EXTRA_LOCAL_FILE_PATH);

        // Customize GUI
        setTitle(R.string.frmPreviewSubTitle);
        // Shows the up arrow, which onOptionsItemSelected maps to closing the viewer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtPage = (TextView) findViewById(R.id.txtPage);
        // The counter stays empty until showPdf knows the page count.
        txtPage.setText("");

        sbPages = (SeekBar) findViewById(R.id.sbPages);

        pdfContentLLayout = (LinearLayout) findViewById(R.id.pdfContentLLayout);
        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);


        // download File
        if (pdfUrl.toLowerCase().startsWith("http"))
        {
        	// The prefix test ignores case, so HTTP and https both download first. The PDF is
        	// shown from a listener callback once a local file is available.
        	downloadAttachment(pdfUrl);
        }
        // Load File via Muppdf
        else
        {
        	// Any other value is treated as a path on the device and opened directly.
        	File f = new File(pdfUrl);
        	showPdf(f);
        }
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
	public void onResume()
	{
        super.onResume();
        // The bar starts hidden without animation each time the screen comes back.
        hideBottomBar(false);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause()
	{
        super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// Releases the native document before the activity is torn down. Clearing the field stops
		// a second release.
		if (pdfCore != null)
		{
			pdfCore.onDestroy();
			pdfCore = null;
		}
		super.onDestroy();
	}

	// ===========================================================================================
	//  FRAMEWORK CALLBACK
	// ===========================================================================================
	@Override
	protected boolean isAutoSyncForm()
	{
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The three items get ids 1, 2 and 3, which onOptionsItemSelected compares against.
		final AppGuiCustomization vc = AppGuiCustomization.getInstance();

		mnuOpenWith = menu.add(Menu.NONE, 1, 1, R.string.openWithMenu);
		mnuOpenWith.setIcon(vc.getMenuIconOpen());
		MenuItemCompat.setShowAsAction(mnuOpenWith, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		// Open-with is added but kept hidden.
		mnuOpenWith.setVisible(false);

		mnuPrev = menu.add(Menu.NONE, 2, 2, R.string.previousMenu);
		mnuPrev.setIcon(vc.getMenuIconBack());
		MenuItemCompat.setShowAsAction(mnuPrev, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
		// Previous starts disabled because the reader opens on page one. onMoveToChild updates
		// both arrows after that.
		mnuPrev.setEnabled(false);

		mnuNext = menu.add(Menu.NONE, 3, 3, R.string.nextMenu);
		mnuNext.setIcon(vc.getMenuIconForward());
		MenuItemCompat.setShowAsAction(mnuNext, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Routes the arrows to the reader view, which raises onMoveToChild and so updates counter,
		// seek bar and arrows.
		if (item.getItemId() == mnuPrev.getItemId())
		{
			mDocView.moveToPrevious();
		}
		else if (item.getItemId() == mnuNext.getItemId())
		{
			mDocView.moveToNext();
		}
		else if (item.getItemId() == android.R.id.home)
		{
			backActionPerformed();
		}
		// Hides the bottom bar with animation after any menu action, including ones that match no
		// branch.
		hideBottomBar(true);
		return true;
	}

	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue)
	{
		// A positive button on any dialog closes the viewer, such as after the could-not-download
		// message.
		finish();
	}

	@Override
	public void onNegativeDialogButtonClick(int id) {}


    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        // Back always closes the viewer and is consumed. Only other keys reach the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            backActionPerformed();
            handled = true;
        }
        if (!handled) handled = super.onKeyDown(keyCode, event);
        return handled;
    }

	/**
	 * Show bottom bar.
	 */
	private void showBottomBar()
	{
		// Only animates when the bar is not already shown, so repeated calls don't replay the
		// slide-in.
		if (bottomBar.getVisibility() != View.VISIBLE)
		{
			bottomBar.setAnimation(AnimationFactory.inFromBottomAnimation(0, null));
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hide bottom bar.
	 *
	 * @param animated the animated
	 */
	private void hideBottomBar(boolean animated)
	{
		if (bottomBar.getVisibility() == View.VISIBLE)
		{
			// Slides out over 500 ms when asked. Otherwise the animation is cleared so the bar
			// vanishes at once, as on resume.
			if (animated) bottomBar.setAnimation(AnimationFactory.outToBottomAnimation(500, null));
			else bottomBar.setAnimation(null);
			bottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Togle bottom bar.
	 */
	private void togleBottomBar()
	{
		// Called on each tap on the page through the touch helper.
		if (bottomBar.getVisibility() == View.VISIBLE)
		{
			hideBottomBar(true);
		}
		else
		{
			showBottomBar();
		}
	}


    /**
     * Show pdf.
     *
     * @param file the file
     */
    private void showPdf(File file)
    {
        // Files, from a local path or a finished download, are shown by their absolute path.
        showPdf(file.getAbsolutePath());
    }

    /**
     * Show pdf.
     *
     * @param localPath the local path
     */
    private void showPdf(String localPath)
    {
        try
        {
        	// Makes the reader visible and refreshes it when the delayed message sent at the end
        	// of this method arrives.
        	final Handler handlerRefresh = new Handler()
        	{
        		@Override
        		public void handleMessage(Message message)
        		{
        			mDocView.setVisibility( View.VISIBLE);
        			mDocView.refresh(true);
        		}
        	};

	        // Opening can throw for a missing or unreadable file. The catch below then only logs,
	        // and no reader is added.
	        final MuPDFCore core = new MuPDFCore(this, localPath);
	        pdfCore = core;
	        // The counter is 1-based, so a 12-page file first reads 1/12.
	        txtPage.setText(String.format("%d/%d", 1, core.countPages()));

	        // Every page change runs through this override, whether it comes from the arrows, the
	        // seek bar or swiping.
	        mDocView = new MuPDFReaderView(this)
			{
				@Override
                protected void onMoveToChild(int i)
                {
                    super.onMoveToChild(i);
                    // The child index is 0-based and is moved to 1-based here. For 5 pages, index
                    // 4 becomes 5, which disables Next, shows 5/5 and sets the seek bar to 4.
                    i++;
                    if (i == 1)
                    {
                        mnuPrev.setEnabled(false);
                    }
                    else
                    {
                        mnuPrev.setEnabled(true);
                    }
                    // A one-page document disables both arrows, because i is then both 1 and the
                    // page count.
                    if (i == core.countPages())
                    {
                        mnuNext.setEnabled(false);
                    }
                    else
                    {
                        mnuNext.setEnabled(true);
                    }
                    txtPage.setText(String.format("%d/%d", i, core.countPages()));
                    // The seek bar is 0-based, so it gets the 1-based page minus one.
                    sbPages.setProgress(i-1);
                }
			};


			// Each touch event is passed to the helper, whose onClick toggles the bottom bar.
			mDocView.setOnTouchListener(new View.OnTouchListener()
			{
                final TouchEventToClickEvent touchEventToClickEvent = new TouchEventToClickEvent()
                {
                    @Override
                    public void onClick()
                    {
                        togleBottomBar();
                    }
                };

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					touchEventToClickEvent.touch(event);
					// Returning false leaves the event to the reader view, so swiping and zooming
					// still work.
					return false;
				}
			});


	        // The view stays invisible until the delayed refresh makes it visible.
	        mDocView.setVisibility(View.INVISIBLE);
	        mDocView.setAdapter(new MuPDFPageAdapter(this, null, core));

	        // One step per page: for N pages the bar runs from 0 to N-1.
	        sbPages.setMax(core.countPages()-1);
	        sbPages.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Runs for user drags and for the setProgress call in onMoveToChild alike,
					// since fromUser is not checked.
					mDocView.moveTo(progress+1);
					Log.println("SEEK BAR: " + progress);
				}
			});

	        pdfContentLLayout.addView(mDocView);
	    	// Waits 100 ms after the view is added before the first refresh.
	    	handlerRefresh.sendEmptyMessageDelayed( 0, 100);
		}
        catch (Throwable e)
        {
            // Any failure while opening or building the view is logged, and the screen stays
            // without a document.
            Log.printException(this, e);
        }
    }

    /**
     * Download attachment.
     *
     * @param fileUrl the file url
     */
	private void downloadAttachment(String fileUrl)
	{
		// The dialog listener below decides what to show after the download ends.
		fdd = new FileDownloadDialog(this, fileUrl, false);
		fdd.setFileDownloadDialogListener(new FileDownloadDialogListener()
		{
			@Override
			public void onFileDownloadError(String url, File localFile)
			{
				// If the download fails but an earlier copy exists, that copy is shown with a note
				// that a newer version could not be checked.
				if (localFile.exists())
				{
					showPdf(localFile);
					showMessage(getString(R.string.msgUnableVerifyMoreRecentDoc));
				}
				else
				{
					// With no local copy there is nothing to show. The dialog's positive button
					// closes the viewer through onPositiveDialogButtonClick.
					showDialog(getString(R.string.msgUnableDownloadDoc), getString(R.string.ok));
				}
			}

			@Override
			public void onFileDownloadCreateFolderError(File downloadFolder)
			{
				Log.println("Downlaod onFileDownloadCreateFolderError");
			}

			@Override
			public void onFileDownloadCompleted(File localFile)
			{
				// Download completed
				showPdf(localFile);
			}

			@Override
			public boolean onFileDownloadAlreadyExist(File localFile)
			{
				return false;
			}
		});
		// The document appears only through the listener callbacks above.
		fdd.startDownload(false);
	}

    /**
     * Back action performed.
     */
    private void backActionPerformed()
    {
    	// Closes the viewer. onDestroy then frees the native core.
    	finish();
    }
}
