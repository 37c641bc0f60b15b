/*
 * Lists the saved drafts of questionnaire idq as radio buttons in a cancelable dialog, and reports
 * the checked draft to the listener when OK is tapped. show() inflates the layout and fills it
 * through addDrafts(), which reads the drafts from the DAO and keeps each radio button in vOfRb
 * with its draft as the tag. The OK button is added only when at least one draft exists. Each row
 * is inflated on its own, so onClick keeps a single selection by hand.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.dao.DAOQuestionnairesDrafts;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.QuestionnaireDraft;

import java.util.Vector;

/**
 * Registered as the click listener of every draft radio button.
 */
public class QuestionnaireDraftsPickerDialog implements View.OnClickListener {

	private LinearLayout mainLayout = null;
	private LayoutInflater inflater = null;
	/**
	 * In the DAO's draft order; both the OK handler and onClick walk it.
	 */
	private Vector<RadioButton> vOfRb = null;
	private QuestionnaireDraftsPickerDialogListener listener = null;
	private Context context = null;
	private int idq = 0;
	

	public QuestionnaireDraftsPickerDialog(Context context, int idq, QuestionnaireDraftsPickerDialogListener listener) {
		
		this.context = context;
		this.idq = idq;
		this.listener = listener;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		
		vOfRb = new Vector<RadioButton>();
	}
	
	
	public void show() {
		
		View mainView = inflater.inflate(R.layout.dialog_questionnairedrafts_picker, null);
		mainLayout = (LinearLayout) mainView.findViewById(R.id.mainLayout);
		
		// Aggiunge i draft al dialog
		boolean existDrafts = addDrafts();
		
		/* Dialog title taken from Gui settings */
		String title = "";
		try {		
			AppGuiCustomization vc = AppGuiCustomization.getInstance();
			title = vc.getActionBarTitle();
		}
		catch (Exception e) {}
		
		/* Show dialog */
		try {
			
			CustomDialogBuilder builder = new CustomDialogBuilder(context);
			
			builder.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());

			// With no drafts, the dialog shows a notice and offers only Cancel.
			if (existDrafts == false) {
				builder.setMessage(context.getResources().getString(R.string.msgNoDraftFound));
			}
			builder.setTitle(title);			
			builder.setView(mainView);		
			builder.setCancelable(true);
			
			// OK exists only when there is something to pick.
			if (existDrafts) {
				builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idOnClick) {
						onBtnOkClick();
						dialog.cancel();
						dialog.dismiss();
					}
				});
			}
			
			builder.setNegativeButton(context.getString(com.belsaro.android.lib.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
					// Cancel does nothing beyond closing the dialog.
					onBtnAbortClick();
					dialog.cancel();
					dialog.dismiss();
				}
			});
			
			builder.show();
			
		} catch (Exception E) { Log.printException(this, E); }
		
	}


	/**
	 * Aggiunge al layout una riga per ogni draft del questionario
	 * @return true se esiste almeno un draft
	 */
	private boolean addDrafts() {
		
		boolean bRet = false;
		
		try{
			
			// A DAO or inflation error is logged, and the method returns true if any row was added
			// before the failure.
			DAOQuestionnairesDrafts daoDraft = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts();
			Vector<QuestionnaireDraft> vOfDrafts = daoDraft.getDraftsOfQuestionnaire(idq);
			
			for (QuestionnaireDraft draft : vOfDrafts){
				
				String dateTime = draft.getDatetime();	
				
				View rowView = inflater.inflate(R.layout.row_dialog_questionnairedrafts, null);
				
				RadioButton itemValueRb = (RadioButton) rowView.findViewById(R.id.itemValue);
				// A timestamp shorter than 14 characters gives an empty date after the fixed
				// prefix.
				itemValueRb.setText("Bozza del " + getFormattedDateTimeFromTs(dateTime));
				// The tag carries the draft so the OK handler can hand it back without a lookup.
				itemValueRb.setTag(draft);
				itemValueRb.setOnClickListener(this);
				
				TextView intemDescr = (TextView) rowView.findViewById(R.id.itemDescription);
				intemDescr.setText(draft.getDescrizione());
				
				mainLayout.addView(rowView);		
				
				vOfRb.add(itemValueRb);				
				bRet = true;
			}
			
		}catch(Exception E) { Log.printException(this, E); }
		
		return bRet;
	}
	
	
	private String getFormattedDateTimeFromTs(String ts){
		
		String sRet="";
		
		// Expects a yyyyMMddHHmmss-style string: AAAAMMDDhhmmss becomes DD/MM/AAAA - hh:mm, and
		// the seconds are dropped.
		if(ts.length()>=14){
			
			String a = ts.substring(0,4);
			String m = ts.substring(4,6);
			String d = ts.substring(6,8);
			
			String hh = ts.substring(8,10);
			String mm = ts.substring(10,12);
			
			sRet = d + "/" + m + "/" + a + " - " + hh + ":" + mm;
		}
		
		return sRet;
	}
	
	
	/**
	 * Metodo invocato al click del bottone ok
	 */
	private void onBtnOkClick() {
		
		// The first checked button wins; if none is checked, the listener is not called.
		for (RadioButton rb : vOfRb) {
		
			if (rb.isChecked()){
				
				if (listener != null) {
					listener.onDraftSelected( (QuestionnaireDraft) rb.getTag() );
				}

				break;
			}
		}
	}	
	
	
	/**
	 * Metodo invocato al click del bottone cancel
	 */
	private void onBtnAbortClick() {}


	@Override
	public void onClick(View v) {
		
		// Each click leaves at most one other button checked, so clearing the first one found and
		// returning is enough.
		if (v instanceof RadioButton) {
		
			RadioButton srcRb = (RadioButton) v;
			
			int s = vOfRb.size();
			for (int i=0; i<s; i++) {
				RadioButton rb = vOfRb.get(i);
				
				// Verifica se viene deselezionato il bottone selezionato oppure viene selezionato un altro bottone
				if ((rb != srcRb) && (rb.isChecked())) {
					rb.setChecked(false);
					return;
				}
			}
		}

	}

	
}
