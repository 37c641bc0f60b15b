package com.belsaro.mdc.android.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.widget.planner.CalendarAdapter;
import com.belsaro.android.lib.gui.widget.planner.PlannerView;
import com.belsaro.android.lib.gui.widget.planner.listener.OnCalendarEventListener;
import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;
import com.belsaro.android.lib.gui.widget.planner.model.ColorListItem;
import com.belsaro.android.lib.gui.widget.planner.model.EventType;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.FrmPdfView;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.QuestionnaireDraft;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Show and allow the selection between local copies
 */
public class LocalCopiesHistoryPickerDialog implements View.OnClickListener, OnCalendarEventListener {

	/**
	 * Inflater to inflate layout
	 */
	private LayoutInflater inflater = null;

	/**
	 * The vector of buttonn radio
	 */
	private Vector<RadioButton> vOfRb = null;

	/**
	 * Listener to call when event is selected
	 **/
	private QuestionnaireDraftsPickerDialogListener listener = null;

	/**
	 * Must be a FrmModel for onEventClick to open the PDF.
	 */
	private Context context = null;

	/**
	 * The idquestionnaire for wich local copies are requested. If idq < 0 then all copies are requested
	 **/
	private int idq;

	/**
	 * Colours are kept per file name for the dialog's lifetime, so an event keeps the same colour
	 * each time the planner asks for that day again.
	 */
	private Hashtable<String, Integer> hsEventColor = null;


	public LocalCopiesHistoryPickerDialog(Context context, int idq){
		this.context = context;
		this.idq = idq;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vOfRb = new Vector<RadioButton>();
		hsEventColor = new Hashtable<String, Integer>();
	}


	public void show(){

 		View mainView = inflater.inflate(R.layout.dialog_local_copies_history_picker, null);

 		PlannerView calendarView = (PlannerView) mainView.findViewById(R.id.localcopiescalendar);

 		calendarView.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
  		calendarView.setCalendarEventListener(this);	
  		// The planner starts at the current date.
  		calendarView.setCalendarAdapter(new MyCalendarAdapter(context, Calendar.getInstance()));
		// Local copies are view only: no event can be created or selected, only clicked.
		calendarView.setCalendarCreateEventType( EventType.NOTHING);
 		calendarView.setEventSelectable(false);

		String sTitle = "";
		try {

	 		AppGuiCustomization vc = AppGuiCustomization.getInstance();
			sTitle = vc.getActionBarTitle();

		} catch (Exception e) {
		}

		try {

			CustomDialogBuilder ddb = new CustomDialogBuilder(context);
			ddb.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
			ddb.setTitle(sTitle);
			ddb.setView(mainView);
			ddb.setCancelable(true);
 
			ddb.setPositiveButton(context.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog , int idOnClick){
					onBtnOkClick();

					//Close dialog 
					dialog.cancel(); 
					dialog.dismiss(); 
				}
			});

			ddb.setNegativeButton(context.getString(com.belsaro.android.lib.R.string.cancel), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog , int idOnClick){
					onBtnAbortClick();

					//Close dialog 
					dialog.cancel(); 
					dialog.dismiss(); 
				}			
			});

			// Show dialog 

  			ddb.show();

	 			
		}
 		catch (Exception E){
 			Log.printException(this, E);
 		}
    }


	private void onBtnOkClick() {

		// Get selection and call the listener onDraftSelected
		RadioButton rb = null;

		for(int i = 0; i<vOfRb.size(); i++){
			rb = vOfRb.get(i);
			// Only the first checked button is reported; its tag must be a QuestionnaireDraft.
			if(rb.isChecked()){
 				if(listener != null) listener.onDraftSelected((QuestionnaireDraft) rb.getTag());

 				break;
			}
		}

 	}


	private void onBtnAbortClick() {

		// Do nothing

	}


	@Override
	public void onClick(View v) {

		if(v instanceof RadioButton){

			RadioButton srcRb = (RadioButton) v;

			int s = vOfRb.size();
			RadioButton rb = null;

			for(int i = 0; i<s; i++){
				rb = vOfRb.get(i);

				// Uncheck the others
				if(rb != srcRb && rb.isChecked()){
					rb.setChecked(false);
					break;
				}
			}

		}
 	}


	/**
	 * MyCalendarAdapter is the CalendarAdapter class for the custom PlannerView implementation.
	 */
	private class MyCalendarAdapter extends CalendarAdapter{

		/**
		 * Constructor
		 * @param context the context associated
		 * @param cal the calendar associated
		 */
		public MyCalendarAdapter(Context context, Calendar cal){
			super(context, cal);
		}


		/**
		 * Called by the PlannerView to get the local copies (pdf summaries) saved on a specific day.
		 * @param yyyyMMdd the day to retrieve local copies of.
		 * @return A vector of CalendarViewEvent.
		 */
		@Override	
		public Vector<CalendarViewEvent> getEventsOfDay(String yyyyMMdd){

			Vector<CalendarViewEvent> dayEvents = new Vector<CalendarViewEvent>();

			// Local copies are named idq_yyyyMMdd_timestamp.pdf, so idq 7 matches files starting
			// with "7_yyyyMMdd_".
			final String fileNameFilter = (idq < 0 ? "" : String.valueOf(idq)) + "_" + yyyyMMdd + "_";

			// Get folder
			File folder = context.getFilesDir();

			// Return as array of file
			File[] summaryFiles = folder.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					// The suffix is matched without a dot, so any name ending in "pdf" passes.
					return  (idq < 0 ? filename.contains(fileNameFilter) : filename.startsWith(fileNameFilter)) && filename.endsWith("pdf");
 				}
			});


			File summaryFile = null;
			String fileName = "";
			String filePathWOExt = "";
			String sTsDataCollection = "";
			CalendarViewEvent e = null;
			int color;
			String descr;
			long tsDataCollection;
 			// Formats in the device's default locale and time zone.
 			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

			for (int i = 0; i < summaryFiles.length; i++) {

				summaryFile = summaryFiles[i];

				fileName = summaryFile.getName();

				// Get filename WO extension. Remove extension from last '.'
				filePathWOExt = summaryFile.getAbsolutePath().substring(0, summaryFile.getAbsolutePath().lastIndexOf('.')) ;

				// Get ts by string
				sTsDataCollection = filePathWOExt.substring(filePathWOExt.lastIndexOf('_') + 1); 
				// The timestamp is the text after the last '_' with the extension removed, e.g.
				// "7_x_123456789.pdf" gives "123456789", read as milliseconds for Date.
				Log.println("sTsDataCollection: " + sTsDataCollection);

				// Convert to ts format
				tsDataCollection = NumberUtil.convertStringToLong(sTsDataCollection);

				// Show date and time
				descr = sdf.format(new Date(tsDataCollection));

				//Get color for event 
				if(hsEventColor.containsKey(fileName)){
					color = hsEventColor.get(fileName);
 				}
				else {
					// A random opaque colour; each channel is 0 to 255.
					Random rnd = new Random();
				  	color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
					hsEventColor.put(fileName, color);
				}

				// The event key is the full path without ".pdf"; onEventClick appends the
				// extension again.
				e = new CalendarViewEvent(filePathWOExt);
				e.setTitle(descr);
				e.setColor(color);
				dayEvents.add(e);
			}


			return dayEvents;
		}


		/**
		 * Dummy method not implemented
		 * @param eventKey the key of the event to retrieve
		 * @return always null
		 */
		@Override	
		public CalendarViewEvent getEvent(String eventKey) {
			// Do nothing. Dummy method not implemented
			return null;
		}


		/**
		 * Get if activity is readonly
		 * @return true if activity don't allow modifications.
		 */
		@Override
		public boolean isReadOnly(){
			// Keeps the planner from offering edits on local copies.
			return true;
		}

		@Override
		public Vector<ColorListItem> getCalendarEventColors() {
			return null;
		}

		@Override
		public ItemDef getItemDef1() {
			return null;
		}

		@Override
		public Vector<ItemDetail> getItemList1() {
			return null;
		}

		@Override
		public ItemDef getItemDef2() {
			return null;
		}

		@Override
		public Vector<ItemDetail> getItemList2() {
			return null;
		}


 	}


	@Override
	public void onEventClick(CalendarViewEvent calendarViewEvent) {
		
 
		// Throws ClassCastException unless the dialog's Context is a FrmModel.
		FrmModel frmModel = (FrmModel) context;

		// Open pdf form
		Bundle paramValue = new Bundle(); 

		// Set file to open	
		paramValue.putSerializable("pdffilepath", calendarViewEvent.getEventKey() + ".pdf");

		// Show another form 
		frmModel.showForm(FrmPdfView.class, 0, paramValue, true, false);

 	}


 	@Override
	public void onEventCreate(CalendarViewEvent eventToCreate, boolean longPressed) {
		// Do nothing
	}


	@Override
	public void onEventRemove(CalendarViewEvent eventToRemove) {
		// Do nothing
	}


	
	@Override
	public void onEventSelect(CalendarViewEvent selectedCalendarViewEvent) {
		// Do nothing
	}

	
	@Override
	public void onRequestTabGenDetail(String jName, String jVal) {
		// Do nothing
	}


}
