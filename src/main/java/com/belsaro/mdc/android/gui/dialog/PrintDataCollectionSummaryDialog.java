/*
 * Shows a non-cancelable end-of-questionnaire dialog whose OK button is forwarded to the
 * registered listener and whose Print button sends a summary of the visualized questions to a
 * Bluetooth printer through BtPrint. Print builds parallel label and data vectors from the summary
 * rows, then hands them to BtPrint together with the current questionnaire's print title and
 * subtitle. BtPrint callbacks never touch views directly; they post messages to the Handler built
 * in the constructor, which shows toasts or re-enables the Print button. show() must run before
 * any print click, because it assigns btnPrint.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.advancedfeatures.btprint.BtPrint;
import com.belsaro.mdc.android.advancedfeatures.btprint.BtPrintListener;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.model.QuestionnaireExt;

import java.util.Vector;

/**
 * The anonymous Handler holds a reference to the enclosing dialog; the annotation only silences
 * the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class PrintDataCollectionSummaryDialog{

	/**
	 * Message codes understood by the Handler below: one shows msg.obj as a toast, the other
	 * re-enables the Print button.
	 */
	private static final int HANDLE_MSG_SHOW_MESSAGE = 1;
	private static final int HANDLE_MSG_ENABLE_BTNPRINT = 2;
	

	private Context context = null;
	private LayoutInflater inflater = null;
	private PrintDataCollectionSummaryDialogListener listener = null;
	private Button btnPrint = null;
	private Handler handler = null;
	
	
	/**
	 * Constructor
	 * @param context the caller context 
	 */
	public PrintDataCollectionSummaryDialog(Context context) {
	
		this.context = context;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		// A Handler built without a Looper binds to the constructing thread's Looper, so the
		// constructor must run on a thread that has one, normally the UI thread.
		handler = new Handler() {
			
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case HANDLE_MSG_SHOW_MESSAGE:
						// Callers put the already resolved text in msg.obj, so the handler only
						// displays it.
						String txt = (String) msg.obj;
						Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
						
						break;
					case HANDLE_MSG_ENABLE_BTNPRINT:
						// Relies on show() having assigned btnPrint.
						btnPrint.setEnabled(true);
						break;
				}
			}
		};
		
	}
	
	
	/**
	 * Set the caller listener
	 * @param listener
	 */
	public void setPrintDataCollectionSummaryDialogListener(PrintDataCollectionSummaryDialogListener listener) {
		this.listener = listener;
	}
	
	
	public void show() {
		
		View mainView = inflater.inflate(R.layout.dialog_print_data_collection_summary, null);
		
		btnPrint = (Button) mainView.findViewById(R.id.btnPrint);
		
		TextView txtMessage = (TextView) mainView.findViewById(R.id.txtMessage);
		// The message is two string resources separated by a blank line.
		txtMessage.setText(context.getString(R.string.msgFrmQuestionEndOk)+"\n\n"+context.getString(R.string.msgPrintDataCollectionSummary)) ;
		
		btnPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnPrintClick();
			}
		});

		
		/* Dialog title taken from Gui settings */
		String title = "";
		// If the GUI settings lookup throws, the title stays the empty string and the dialog still
		// opens.
		try {		
			AppGuiCustomization vc = AppGuiCustomization.getInstance();
			title = vc.getActionBarTitle();
		}
		catch (Exception e) {}
		
		/* Show dialog */
		try {
			
			CustomDialogBuilder builder = new CustomDialogBuilder(context);
			
			// An exception from here down is logged by the outer catch and the dialog is not
			// shown.
			builder.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
			
			builder.setTitle(title);			
			builder.setView(mainView);		
			// With cancel disabled, OK is the only way to close the dialog.
			builder.setCancelable(false);
			
			builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
					// The listener is notified before the dialog is closed.
					onBtnOkClick();
					dialog.cancel();
					dialog.dismiss();
				}
			});
						
			builder.show();
			
		} catch (Exception E) { Log.printException(this, E); }
		
	}

	
	/**
	 * Dialog listener
	 */
	public interface BluetoothPrinterPickerDialogListener{
		public void onPrinterSelect(String printerName);
	}
	

	/**
	 * Handle the OK button click
	 */
	private void onBtnOkClick() {
		// With no listener set, OK just closes the dialog.
		if (listener != null) {
			listener.onBtnOkClick();
		}
	}	
	
	
	/**
	 * Handle the print button click
	 */
	private void onBtnPrintClick() {
		// Disabled so repeated taps don't start overlapping jobs; only the onEndBtPrint callback
		// turns it back on.
		btnPrint.setEnabled(false);
		printSummary();
	}


	
	/**************************************************************************
	****************************** METODI INTERNI *****************************
	**************************************************************************/
	
	
	/**
	 * Print the questionnaire summary
	 */
	private void printSummary(){
		
		Log.println("Start Print Summary");
		
		try {
			
			// crea il sommario dataCollection
			AppDataCollectionSummary summary = new AppDataCollectionSummary(context);
			// Supplies the print title and subtitle passed to BtPrint below.
			QuestionnaireExt curentQuestionnaireExt = AppDataCollection.getInstance().getCurrentQuestionnaire().getQExt();
					
			// recupera le domande visualizzate
			Vector<Question> vVisualizedQ = AppDataCollection.getInstance().getVisualizedQuestion();
			
			// indica se l'id univoco e' gia' stato aggiunto
			boolean uIDAdded = false;
			
			// popola il sommario con le righe di testo risultanti da ogni domanda
			for (Question q : vVisualizedQ){
				
				// aggiunge, se lo richiede, l'ID univoco della datacollection in testa al sommario dati
				// (macro tipo 12)
				if(q.getMacroTipo() == QuestionType.MACRO_TIPO_SUMMARY && uIDAdded == false && q.isSummaryUniqueID()){
				
					// Added at most once, for the first summary-type question that asks for it; a
					// placeholder Question carrying only the label lets the row print that label
					// as its header.
					String uidLAbel = q.getSummaryUniqueIDLabel();
					AppDataCollectionSummary.SummaryRowGenerator srg = AppDataCollectionSummary.getSummaryRowGenerator( new Question(0, 0, uidLAbel, 0, 0, 0, "", 0, "", "", "", "", "", "", "", "", "", ""), false );
										
					// The printed value is the current idgr concatenated with the serveridagente
					// parameter.
					srg.setVal1(AppDataCollection.getInstance().getCurrentIdgr() + AppParams.getInstance().getStringValue("serveridagente"));
					srg.addRow();
					
					// Index 0 puts the row at the head of the summary, whichever question
					// triggered it.
					summary.addContent(srg.getSummaryRow(), 0);
					uIDAdded = true;
				}
				
				
				// Only questions flagged as having a summary contribute rows, and null rows are
				// skipped.
				if( q.isSummaryPresent() ){
					
					// aggiunge al sommario la descrizione della risposta
					for(AppDataCollectionSummary.SummaryRow summaryRow : q.getSummaryRow()){
						if(summaryRow != null){
							summary.addContent(summaryRow);
						}
					}
				}
			}
			
			
			// recupera la lista dei SummaryRow da mandare in stampa
			Vector<AppDataCollectionSummary.SummaryRow> summaryRows = summary.getSummary().getSummaryRows();
			// vLabels and vData are parallel: entry i of each comes from summary row i.
			Vector<String> vLabels = new Vector<String>();
			Vector<String> vData = new Vector<String>();
			
			// prepara etichette e dati da stampare
			int s = summaryRows.size();
			for(int i=0; i<s; i++){
								
				AppDataCollectionSummary.SummaryRow sr = summaryRows.get(i);
				
				// An empty label, rather than no entry, keeps the two vectors aligned.
				if(sr.getQ().isHeaderOmittedInSummary()){
					vLabels.add("");		
				}
				else{
					vLabels.add(sr.getQ().getDesc());					
				}
		
				// Each raw value becomes one line ending in a newline, so two values give two
				// lines plus a trailing newline, and no values give an empty string.
				String sData ="";
				for(String sd : sr.getSummaryRawDataStringList()){
					sData += AppDataCollectionSummary.getValContent(sd , false ) + "\n";
				}
				
				vData.add(sData);
			}
				
			// Printer type and id are read from the AppParams keys printertype and printerid.
			BtPrint btDetailPrint = new BtPrint(AppParams.getInstance().getIntValue("printertype"), 
					AppParams.getInstance().getStringValue("printerid"),
					curentQuestionnaireExt.getPrintSummaryTitle(),
					curentQuestionnaireExt.getPrintSummarySubTitle(),
					vLabels, 
					vData, 
					0);

			
			btDetailPrint.setBtPrintListener( new BtPrintListener() {
				
				@Override
				public void onStartBtPrint() {
				}
				
				@Override
				public void onEndBtPrint(boolean done) {
					// Sent whether or not the job succeeded, so the button comes back after both
					// success and failure.
					Message msg = handler.obtainMessage(HANDLE_MSG_ENABLE_BTNPRINT);
					handler.sendMessage(msg);
				}

				@Override
				public void onErrorBtUnsupported() {
					// The error callbacks only show a toast; re-enabling stays with onEndBtPrint.
					String txt = context.getString(R.string.msgBTUnsupported);
					Message msg = handler.obtainMessage(HANDLE_MSG_SHOW_MESSAGE, txt);
					handler.sendMessage(msg);
				}
				
				@Override
				public void onErrorBtIsOff() {
					String txt = context.getString(R.string.msgBTOff);
					Message msg = handler.obtainMessage(HANDLE_MSG_SHOW_MESSAGE, txt);
					handler.sendMessage(msg);					
				}
				
				@Override
				public void onErrorBtPrinterNotFound(String btPrinterName) {
					// The printer name replaces the %s placeholder in the resource text.
					String txt = StringUtil.replace(context.getString(R.string.msgBTPrinterNotFound), "%s", btPrinterName);
					Message msg = handler.obtainMessage(HANDLE_MSG_SHOW_MESSAGE, txt);
					handler.sendMessage(msg);
				}
			});
			
			// Any exception in this method is only printed as a stack trace; the user sees no
			// message.
			btDetailPrint.startPrint();
			
			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	
}
