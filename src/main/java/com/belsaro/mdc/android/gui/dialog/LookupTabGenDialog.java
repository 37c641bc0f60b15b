/*
 * Shows a cancelable single-choice list of TabGen rows from one lookup table, optionally filtered
 * by search text, and reports the picked row to a LookupTabGenDialogListener. The constructor
 * inflates the view and builds the AlertDialog once, so show() can reuse it with new table and
 * search settings each time. search() shows a progress panel and defers refreshData(), which
 * rebuilds the radio rows from the database. A row click goes to cbOnClick(), which keeps at most
 * one row checked and, after a short delay, passes the row to mSelectedHandler to close the dialog
 * and notify the listener.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;

import java.util.Vector;

public class LookupTabGenDialog {
	
    /**
     * Closes the dialog and reports the chosen TabGen, but only when a listener is set.
     */
    private Handler mSelectedHandler = null;
	private String mLookupTableName = "";
	private String mFindRef = "";
	private int mSearchFieldIndex = 0;
	private TabGen mSelectedTg = null;
	private int mOrderFieldIndex = 0;
	private TabGenDef mTgDef = null;
	
	private ImageButton btnSearch = null;
	private EditText txtSearch = null;
	
	private LinearLayout panelSearch = null;
	private ScrollView scrollViewResult = null;
	private LinearLayout panelResult = null;
	private LinearLayout panelProgress = null;
	private TextView txtDataNotFound = null;
	private Context mContext = null;
	private LayoutInflater inflater = null;
	private LookupTabGenDialogListener mLookupTabGenDialogListener = null;
	
	/**
	 * The row checked by the last click; clicking it again unchecks it instead of selecting.
	 */
	private CompoundButton mLastChecked = null;
	/**
	 * Rebuilt on every refresh so cbOnClick() only walks the rows currently shown.
	 */
	private Vector<CompoundButton> mVOfCb = new Vector<CompoundButton>();	
	private AlertDialog mDialog = null;
	
	
	
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 */
    public LookupTabGenDialog(Context context){
		super();
		
		mContext = context;
		
        // gestione handler di selezione
        mSelectedHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Excecute action
                if (mLookupTabGenDialogListener!=null) {
                    // Without a listener the message is ignored and the dialog stays open.
                    mDialog.dismiss();
                    mLookupTabGenDialogListener.onSelected((TabGen)message.obj);
                }
            }
        };

		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = inflater.inflate(R.layout.lookup_tabgen_dialog, null);
		
		panelSearch = (LinearLayout)mainView.findViewById(R.id.panelSearch);	
		scrollViewResult = (ScrollView)mainView.findViewById(R.id.scrollViewResult);
		panelResult= (LinearLayout)mainView.findViewById(R.id.panelResult);	
		panelProgress = (LinearLayout)mainView.findViewById(R.id.panelProgress);
		
		btnSearch = (ImageButton)mainView.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		
		txtSearch = (EditText)mainView.findViewById(R.id.txtSearch);
		txtDataNotFound = (TextView)mainView.findViewById(R.id.txtDataNotFound);

        try {
            CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
            builder.setDividerColor( AppGuiCustomization.getInstance().getActionBarColor() );
            builder.setView(mainView);
            builder.setCancelable(true);
            builder.setNegativeButton(mContext.getString(R.string.btn_dialog_cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mDialog = builder.create();


        }catch (Exception e) {
            // On failure mDialog stays null.
            Log.println("AboutDialog.show() error : " + e.getMessage());
        }
		
	}
	
	
	
	/**
	 * Funzione per visualizzare il dialog
	 */
	public void show(String title, String lookupTableName, TabGen selectedTg, String findRef, int searchFieldIndex,int orderFieldIndex) {
		
		mLookupTableName = lookupTableName;
		mFindRef = findRef;
		mSearchFieldIndex = searchFieldIndex;
		mOrderFieldIndex = orderFieldIndex;
		// A previous selection with a null key counts as none, because refreshData() compares keys
		// with getKey().equals().
		mSelectedTg = null;
		if (selectedTg != null) {
			if (selectedTg.getKey() != null) mSelectedTg = selectedTg;
		}
		
		scrollViewResult.setVisibility(View.GONE);
		txtDataNotFound.setVisibility(View.GONE);
		panelProgress.setVisibility(View.VISIBLE);
		// The search panel appears only for a positive search field index; zero or less loads
		// unfiltered rows.
		if (searchFieldIndex > 0) panelSearch.setVisibility(View.VISIBLE);
		else panelSearch.setVisibility(View.GONE);
        mDialog.setTitle(title);
        mDialog.show();
        // Keeps the keyboard closed when the dialog opens, even though the search field exists.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		search();
	}

	
	
    /**
     * Set the listener object used to return results
     *
     * @param listener
     */
    public void setLookupTabGenDialogListener(LookupTabGenDialogListener listener) {
        mLookupTabGenDialogListener = listener;
    }

	

	/** 
	 * Ricerca i dati e ricarica la lista...
	 */
	private void search() {
		scrollViewResult.setVisibility(View.GONE);
		txtDataNotFound.setVisibility(View.GONE);
		panelProgress.setVisibility(View.VISIBLE);
		
		// Carico i dati con un handler differente...
		Handler mHandler = new Handler() {
			public void handleMessage(Message message) {
				try {
					boolean dataExist = refreshData();
					scrollViewResult.setVisibility(View.VISIBLE);
					panelProgress.setVisibility(View.GONE);
					if (!dataExist) txtDataNotFound.setVisibility(View.VISIBLE);
				} 
				catch (Exception e) {Log.printException(this, e);}
			}
		};
		// The 100 ms delay lets the progress panel be drawn before the database read blocks the UI
		// thread.
		mHandler.sendEmptyMessageDelayed(0,100);

	}
	
	
	
	/**
	 * Carico i dati della lista e verifico se ci sono dati
	 */
	private boolean refreshData () throws Exception{

		// Clears the old rows and their button list together so the two stay in step.
		panelResult.removeAllViews();
		mVOfCb.clear();
		
	    // esegue la lettura
		mTgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(mLookupTableName);	
	    String findString = StringUtil.trim(txtSearch.getText().toString());
    		    	
    	Vector<TabGen> vData = null;
    	// mFindRef must not be null; a non-empty value picks the search that also filters by it.
    	// Both searches return at most 300 rows.
    	if (mFindRef.length() > 0) {
    		vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(mLookupTableName, mFindRef, mSearchFieldIndex, findString, mOrderFieldIndex, 300, "LIST"); // selezione più campi
    	}
    	else {
    		vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(mLookupTableName, mSearchFieldIndex, findString, mOrderFieldIndex, 300, "LIST"); // selezione più campi
    	}
		
		boolean dataExist = false;
		for (final TabGen tg : vData) {
			
			dataExist = true;
			
			View rowView = inflater.inflate(R.layout.row_dialog_lookup_tabgen_radiobutton, null);
			final CompoundButton cb = (CompoundButton)rowView.findViewById(R.id.itemValue);	
			// val01 is rendered as HTML, so markup in the stored value shows as formatting.
			cb.setText( Html.fromHtml(tg.getVal01()) );
			cb.setTag(tg);		
			if (mSelectedTg != null) {
				// Pre-checks the row whose key matches the selection passed to show().
				if (mSelectedTg.getKey().equals(tg.getKey())) cb.setChecked(true);
			}
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cbOnClick(cb);
				}
			});		
			mVOfCb.add(cb);
			
			Button btnDetail = (Button)rowView.findViewById(R.id.itemButton);				
			// The detail button appears only when the table definition has more than one field.
			if (mTgDef.hasMoreOneFields()) {
				btnDetail.setVisibility(View.VISIBLE);	
			}
			else {
				btnDetail.setVisibility(View.GONE);
			}
			btnDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLookupTabGenDialogListener!=null) {
						mLookupTabGenDialogListener.onButtonDetailClick(tg);
					}
				}
			});	
			
			panelResult.addView(rowView);
		
		}
		return dataExist;
	}	

	
	/**
	 * Handle clicks events on on row radio button 
	 * @param srcCb
	 */
	private void cbOnClick(CompoundButton srcCb) {		
		
		// nascondo la tastiera virtuale
		try {
			// Moving focus to the search button lets the keyboard close.
			btnSearch.setFocusable(true);
			btnSearch.requestFocus();
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
		}
		catch (Exception e) { }
		
		if (srcCb != mLastChecked) {
		
			mLastChecked = srcCb;
			srcCb.setChecked(true);
			int s = mVOfCb.size();
			// Stops at the first other checked row, since this method keeps at most one other row
			// checked.
			for (int i=0; i<s; i++) {
				CompoundButton cb = mVOfCb.get(i);	
				if (cb!=srcCb) {
					if (cb.isChecked()) {
						cb.setChecked(false);
						break;
					}
				}
			}

            // Ritardo l'esecuzione per visualizzare il checked e poi eseguire la funzione di selezione
            Message hMsg = mSelectedHandler.obtainMessage();
            hMsg.obj = srcCb.getTag();
            // The 300 ms delay lets the user see the check before the dialog closes.
            mSelectedHandler.sendMessageDelayed(hMsg, 300);
		}
		else {
			// A second click on the same row clears the selection and reports nothing.
			srcCb.setChecked(false);
			mLastChecked = null;		
		}
	}
	
	
	

}
