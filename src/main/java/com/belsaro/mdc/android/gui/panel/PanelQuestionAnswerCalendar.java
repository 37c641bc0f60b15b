/*
 * Shows a calendar question as a planner whose adapter gives each day's events from a per-day
 * cache, filling that cache on demand from the local calendar-events table and from events defined
 * in a lookup table. onAddComponents loads the lookup records and answer items that the planner
 * offers as pickable items, sets how events may be created and selected, then restores the
 * previously chosen event and start date. The planner calls back into this panel when an event is
 * created, modified, removed or selected; those callbacks write to the database and keep the cache
 * in step. The selected event is turned back into a database-style record to produce the answer
 * value, its extended answer rows and its summary rows.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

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
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.dao.AExtDAOAnswersItems;
import com.belsaro.mdc.android.dao.DAOCalendarEvents;
import com.belsaro.mdc.android.dao.DAOTabGen;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.CalendarEvent;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Acts both as the question panel and as the listener it registers on its own planner, so planner
 * callbacks land on the same instance that holds the cache and lookup data.
 */
public class PanelQuestionAnswerCalendar extends PanelQuestion implements OnCalendarEventListener  {

	/**
	 * Lookup records found in onAddComponents; the adapter turns each into an item with the record
	 * key and its first value.
	 */
	private Vector<TabGen> vData = null;
	/**
	 * Answer items for the second item list; stays null unless the question has an idri greater
	 * than zero.
	 */
	private Vector<ItemDetail> vAnswerItems = null;
	/**
	 * Definition of the lookup table, read to build table item definitions, summaries and the
	 * detail view; it stays null if the record lookup fails or finds nothing.
	 */
	private TabGenDef tgDef	= null;	

	/**
	 * Created from the inflated layout in onAddComponents; the answer and summary methods read the
	 * selected event from it, so they rely on onAddComponents having run first.
	 */
	private PlannerView mPlannerView = null;

	// TabGen Events
	private Vector<CalendarViewEvent> vOfTabgenCalendarViewEvents = null;	

	// Gestione eventi locali nelle date selezionate
	private boolean eventVisibilityAll 	 						= false;  // se a TRUE visualizza tutti gli eventi, ove a FALSE solo quelli della domanda corrente
	/**
	 * Cache of events per day, keyed by the day as an int in yyyyMMdd form, then by event key, so
	 * putting the same event twice replaces it. A missing day means not loaded yet, while a day
	 * with an empty map means loaded and empty.
	 */
	private HashMap<Integer, HashMap<String, CalendarViewEvent>> mHsEvents = null; 

	public PanelQuestionAnswerCalendar(FrmQuestion frmQuestion, LayoutInflater inflater, Question q) {
		super(frmQuestion, inflater, q);
		// The cache is created here and cleared again each time onAddComponents builds the view.
		mHsEvents = new HashMap<Integer, HashMap<String,CalendarViewEvent>>();
	}

	/**
	 * Builds the panel in a fixed order: lookup data and events first, then planner settings, then
	 * the adapter and listener, then the previous selection and the start date.
	 */
	@Override
	public PanelQuestionComponent onAddComponents() {

		// Inflated without a parent; the returned component wraps this layout.
		LinearLayout panelContent = (LinearLayout) inflater.inflate(R.layout.panel_question_lookup_closed_planner, null);

		// Get lookup table names & reference value
		String lookupTableName 			= currentQuestion.getLookupTableName();
		// The alternative table is searched only when the main table gives no rows.
		String lookupAlternativeTableName = currentQuestion.getLookupAlternativeTableName();
		// When this reference is non-empty, searches are filtered by it; when empty, unfiltered
		// searches are used.
		String findRef	 				=  AppDataCollection.getInstance().getReferenceValueOfLookup(currentQuestion);

		// Gestione della ricerca
		int searchFieldIndex  			= currentQuestion.getLookupSearchFieldIndex();
		int orderFieldIndex  			= currentQuestion.getLookupOrderFieldIndex();

		try {
			final int searchLimit = AppGlobalConstant.LIMIT_SEARCH_RECORD;
			tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupTableName);
			// Both searches are capped at the search limit and ordered by the question's order
			// field.
			if (findRef.length() > 0)
				vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, findRef, searchFieldIndex, "", orderFieldIndex, searchLimit, "LIST");
			else
				vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, searchFieldIndex, "", orderFieldIndex, searchLimit, "LIST");

			// Se non ho trovato dati, provo nella tabella alternativa
			if (vData.size()  == 0 && lookupAlternativeTableName.length() > 0) {
				// With a reference, the alternative table is first searched with it; if that finds
				// nothing, or there is no reference, an unfiltered search of the alternative table
				// follows.
				if (findRef.length() > 0)
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, findRef, searchFieldIndex, "", orderFieldIndex, searchLimit, "LIST");
				if (findRef.length() == 0 || vData.size()  == 0) 
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, searchFieldIndex, "", orderFieldIndex, searchLimit, "LIST");
			}

			// Se stesso valore di ricerca fatta signif che ho gia' ritornato a qswuesta domanda
			Vector<String> vOfPrevAnswersKey = new Vector<String>(vData.size());


			// Previous answer keys are collected only when the current reference matches the last
			// one used and an answer exists.
			if (findRef.equalsIgnoreCase(currentQuestion.getLastRefereceValueUsed()) && currentQuestion.getAnswer() != null) {
				if (currentQuestion.getAnswer() != null) {
					String prevVal = "";
					if (currentQuestion.getAnswer() != null)
						prevVal = currentQuestion.getAnswer().getVal();

					// The stored answer is split on "|", so a value "K1|K2" gives the keys K1 and
					// K2.
					final StringTokenizer stk = new StringTokenizer(prevVal, "|");  
					while (stk.hasMoreElements()) 
						vOfPrevAnswersKey.addElement(stk.nextString());
				}
			}
			// Se tabella con dati non replicabili, elemino dalla lista di ricerca quelli gia' ritornati in risposta
			if (tgDef != null && tgDef.isNotAcceptMultiAnswerAtSameRecord()) {
				// For tables that allow a record in only one answer, records whose key already
				// appears in this question's answers are dropped; removal goes through the
				// iterator so the loop over vData stays valid.
				final Vector<String> vKeyAnswer = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(currentQuestion);
				Iterator<TabGen> iter = vData.listIterator();

				while (iter.hasNext()) {
					final TabGen tg = iter.next();
					if (vKeyAnswer.contains(tg.getKey())) 
						iter.remove();
				}
			}

			// Se ho trovato 300 record (limite di ricerca)
			int countRecordFound = vData.size();
			// A full result means there may be more matches.
			if (countRecordFound == AppGlobalConstant.LIMIT_SEARCH_RECORD)
				frmQuestion.showMessage(String.format(frmQuestion.getString(R.string.msgFoundMoreThan), countRecordFound));

		} catch (Exception E) {
			// Errors are only logged, and the panel is still built with whatever data was loaded
			// before the failure.
			Log.printException(this, E);
		}


		//--- Se TabGen - Load events
		if (!currentQuestion.getCalendarEventsTableName().isEmpty())
			loadTabgenEvents();


		//--- Visibilita' degli eventi ( tutti oppure della domanda corrente)
		if (currentQuestion.getCalendarEventVisibility() == Question.CalendarEventVisibility.ALL)
			eventVisibilityAll = true;

		// CleanUp hash map events
		mHsEvents.clear();

		// Reference to all components
		mPlannerView = (PlannerView) panelContent.findViewById(R.id.planner);
		// The divider takes the same color as the action bar.
		mPlannerView.setCalendarViewType(0);
		mPlannerView.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());

		// Modalta' di creazione degli eventi
		if (currentQuestion.getCalendarItemDefType() == Question.CalendarItemDefType.LOOKUP_ONLY) 
			mPlannerView.setCalendarCreateEventType(EventType.LOOKUP_ONLY);
		else if (currentQuestion.getCalendarItemDefType() == Question.CalendarItemDefType.FREE_ONLY) 
			mPlannerView.setCalendarCreateEventType(EventType.FREE_ONLY);
		else if (currentQuestion.getCalendarItemDefType() == Question.CalendarItemDefType.LOOKUP_AND_FREE) 
			mPlannerView.setCalendarCreateEventType(EventType.LOOKUP_AND_FREE);
		else if (currentQuestion.getCalendarItemDefType() == Question.CalendarItemDefType.NOTHING) 
			mPlannerView.setCalendarCreateEventType(EventType.NOTHING);
			
		// Events defined as unselectable cannot be picked in the planner.
		if (currentQuestion.isCalendarEventsUnselectable())
			mPlannerView.setEventSelectable(false);

		// Se domanda in sola lettura
		if (currentQuestion.isReadOnly()) {
			// Read-only overrides the creation mode chosen above, so this block must stay after it
			// or the earlier mode would win.
			mPlannerView.setCalendarCreateEventType(EventType.NOTHING);
			mPlannerView.setEventSelectable(false);
		}
		
		//---- Se ho definito un elenco di risposta a maschera - Load Answer Items
		if (currentQuestion.getIdri() > 0 ) {
			// Each answer item becomes an item whose key is its idi as text and whose label is its
			// description.
			vAnswerItems = new Vector<ItemDetail>();

			Vector<AnswerItem> vAvaillableAnswersItems = currentQuestion.getAvailableAnswerItems();
			if (vAvaillableAnswersItems != null) {
				for (AnswerItem ai : vAvaillableAnswersItems) 
					vAnswerItems.add(new ItemDetail(Integer.toString(ai.getIdi()), ai.getDesc()));
			}
		}

		//-- Create adapter
		MyCalendarAdapter calendarAdapter = new MyCalendarAdapter(frmQuestion, Calendar.getInstance()); 
		// The adapter is set before the listener and the date, so the planner can ask it for
		// events as soon as a date is shown.
		mPlannerView.setCalendarAdapter(calendarAdapter);

		//-- Register listener
		mPlannerView.setCalendarEventListener(this);
		
		// Same yyyyMMdd form as the cache keys and the day strings given to getEventsOfDay.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		//-- Defulat date (today)
		Calendar cal = Calendar.getInstance();
		
		//-- Load prev event selected 
		if (currentQuestion.getAnswer() != null) {
			// The stored answer value is the event key, as written by getCurrentAnswerValue, and
			// it restores the selection.
			final String prevEventAnswerKey = currentQuestion.getAnswer().getVal();
			mPlannerView.setSelectedCalendarViewEvent(prevEventAnswerKey);

			//-- Calendar start day
			Vector<AnswerExt> aExt = currentQuestion.getVAnswersExt();
			long startMillis = 0;
			// The start date is taken only from a first extended row with progressivo 1; a value
			// that fails to parse leaves startMillis at 0, so the planner opens on today.
			if (aExt != null && aExt.size() > 0 && aExt.get(0).getProgressivo() == 1) {
				try {
					startMillis = Long.parseLong(aExt.get(0).getVal05());
				} catch (Exception e) {}
			}
			if (startMillis != 0)
				cal.setTimeInMillis(startMillis);
		}

		PanelQuestionComponent pqc = new PanelQuestionComponent(panelContent, false);

		//-- go to default date
		mPlannerView.setDate(sdf.format(cal.getTime()));

		// Ok return to final user
		return pqc;
	}



	/**
	 * This panel starts no activities, so any result is accepted as handled by returning true.
	 */
	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {

		return true;
	}

	/**
	 * Ritorna la chiave dell'evento selezionato
	 */
	@Override
	public String getCurrentAnswerValue() {
		// Stays null when no event is selected in the planner.
		String sVal = null;

		final CalendarViewEvent sCalendarViewEvent = mPlannerView.getSelectedCalendarViewEvent();
		if (sCalendarViewEvent != null)
			sVal = sCalendarViewEvent.getEventKey();

		return sVal;
	}
	
	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		// Builds up to three extended rows for the selected event, all with its event key and
		// progressivo 1, 2 and 3. Row 1 holds the core event data; row 2 is added only when both a
		// lookup table and record key are set, packed as "|table|-|key|"; row 3 is added only when
		// idri is above zero, with the idis string and idri. The vector is empty when nothing is
		// selected.
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		final CalendarViewEvent calendarViewEvent = mPlannerView.getSelectedCalendarViewEvent();
		if (calendarViewEvent != null) {
			CalendarEvent calendarEvent = getCalendarEvent(calendarViewEvent);
			vRet.add(new AnswerExt(calendarEvent.getIdq(), calendarEvent.getIdd(), 0, 1, calendarEvent.getEventkey(), calendarEvent.getSourcetabname(), calendarEvent.getSourcereckey(), 
					calendarEvent.getTitle(), calendarEvent.getDescription(), calendarEvent.getStartmillis(), calendarEvent.getEndmillis(), calendarEvent.getColor(), "", "", ""));
			if (!calendarEvent.getTabname().isEmpty() && !calendarEvent.getReckey().isEmpty()) 
				vRet.add(new AnswerExt(calendarEvent.getIdq(), calendarEvent.getIdd(), 0, 2, calendarEvent.getEventkey(), "|" + calendarEvent.getTabname() + "|-|" + calendarEvent.getReckey() + "|", "", "", "", "", "", "", "", "", ""));
			if (calendarEvent.getIdri() > 0) 
				vRet.add(new AnswerExt(calendarEvent.getIdq(), calendarEvent.getIdd(), 0, 3, calendarEvent.getEventkey(), calendarEvent.getIdisString(), String.valueOf(calendarEvent.getIdri()), "", "", "", "", "", "", "", ""));
		}
		return vRet;
	}
	
	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		boolean hasValue = false;
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		final AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(currentQuestion, currentQuestion.isHeaderOmittedInSummary());
		
		final CalendarViewEvent calendarViewEvent = mPlannerView.getSelectedCalendarViewEvent();
		if (calendarViewEvent != null) {
			CalendarEvent calendarEvent = getCalendarEvent(calendarViewEvent);
			Calendar calendarStart = Calendar.getInstance();
			// Start and end are stored as millisecond strings and parsed back here.
			calendarStart.setTimeInMillis(Long.parseLong(calendarEvent.getStartmillis()));
			Calendar calendarEnd = Calendar.getInstance();
			calendarEnd.setTimeInMillis(Long.parseLong(calendarEvent.getEndmillis()));
			String pattern = "HH:mm";
			// Only the day of month is compared: for 09:00 to 11:00 on the same day the end prints
			// as "11:00", while an event ending on another day prints its end as "dd MMM HH:mm".
			if (calendarStart.get(Calendar.DAY_OF_MONTH) != calendarEnd.get(Calendar.DAY_OF_MONTH))
				pattern = "dd MMM HH:mm";
			SimpleDateFormat sDF = new SimpleDateFormat(pattern);
			// Adds a row for the linked lookup record when both table and key are set; lookup
			// errors are ignored and simply give no row.
			if (!calendarEvent.getTabname().isEmpty() && !calendarEvent.getReckey().isEmpty()) {
				TabGen tg;
				try {
					tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(calendarEvent.getTabname(), calendarEvent.getReckey());
					if (tg != null) {
						hasValue = true;
						if (tgDef != null) {
							summaryRowGenerator.setValTable(tgDef, tg);
						}
						summaryRowGenerator.setVal1(tg.getVal01());
						summaryRowGenerator.addRow();
					}
				} catch (Exception e) {
				}
				
			}
			// Title and description each add a row only when non-empty.
			if (!calendarEvent.getTitle().isEmpty()) {
				summaryRowGenerator.setVal1(calendarEvent.getTitle());
				summaryRowGenerator.addRow();
				hasValue = true;
			}
			if (!calendarEvent.getDescription().isEmpty()) {
				summaryRowGenerator.setVal1(calendarEvent.getDescription());
				summaryRowGenerator.addRow();
				hasValue = true;
			}
			// Each idi in the event's list is looked up under its idri; ids with no matching
			// answer item add no row.
			if (calendarEvent.getIdri() > 0) {
				Vector<Integer> vIdis = calendarEvent.getIdisList();
				try {
					AExtDAOAnswersItems daoAnswersItems = AppDb.getInstance().getDAOFactory().getDAOAnswersItems(); 
					for (int idi : vIdis) {
						AnswerItem ai = daoAnswersItems.getRecord(idi, calendarEvent.getIdri());
						if (ai !=null) {
							summaryRowGenerator.setVal1(ai.getDesc());
							summaryRowGenerator.addRow();
							hasValue = true;
						}
					}
				} catch (Exception e) {
				}
			}
			// The time-range row is always added for a selected event, but the summary is returned
			// only if another row set hasValue; an event with just a time range gives an empty
			// vector.
			summaryRowGenerator.setVal1(new SimpleDateFormat("dd MMM HH:mm").format(calendarStart.getTime()) + " - " + sDF.format(calendarEnd.getTime()));
			summaryRowGenerator.addRow();
		}
		
		if (hasValue)
			vRet.add(summaryRowGenerator.getSummaryRow());
		
		return vRet;
	}
	

	/**
	 * Show details
	 */
	private void showDetail(ViewTag tag) {
		// Shows the record with the lookup table definition; any error is logged and not thrown.
		try {
			frmQuestion.showDetail(tgDef, tag.getTg());
		} catch (Exception E) {
			Log.printException(this, E);
		}
	}
	
	/**
	 * With modify false the event is inserted; with modify true the stored record is replaced;
	 * either way the day cache is updated so the planner sees the change without reloading.
	 */
	@Override
	public void onEventCreate(CalendarViewEvent calendarViewEvent, boolean modify) {
		final DAOCalendarEvents daoCalendarEvents = AppDb.getInstance().getDAOFactory().getDAOCalendarEvents();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		
		if (!modify) {
			if (calendarViewEvent != null) {
				// Converts the planner event into a database record carrying the current
				// question's idd and idq.
				CalendarEvent dbEvent = getCalendarEvent(calendarViewEvent);
				try {
					daoCalendarEvents.insertRecord(dbEvent, true);
					
					// Insert multiday
					Calendar start = Calendar.getInstance();
					start.setTimeInMillis(Long.parseLong(dbEvent.getStartmillis()));
					Calendar end = Calendar.getInstance();
					end.setTimeInMillis(Long.parseLong(dbEvent.getEndmillis()));
					// The yyyyMMdd strings are fixed-width digits, so comparing them as text
					// follows date order. Every cached day from start to end inclusive gets the event,
					// e.g. 23:00 to 01:00 the next day goes under both days if both are cached.
					// Uncached days read it from the database when first shown.
					while (sdf.format(start.getTime()).compareTo(sdf.format(end.getTime())) <= 0) {
						int day = Integer.parseInt(sdf.format(start.getTime()));
						// Days not yet cached are skipped, since they load the event from the
						// database when first shown.
						if (mHsEvents.containsKey(day))
							mHsEvents.get(day).put(dbEvent.getEventkey(), calendarViewEvent);
						start.add(Calendar.DATE, 1);
					}
					
				} catch (Exception e) {
					Log.printException(this, e);
				}
			}
		} else {
			if (calendarViewEvent != null) {
				CalendarEvent dbEvent = null;
				try {
					// The stored record is read to get its progressivo; if it is missing or the
					// read fails, nothing is saved and the cache is left unchanged.
					dbEvent = daoCalendarEvents.getRecord(calendarViewEvent.getEventKey());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (dbEvent != null) {
					// The new record built from the planner event replaces the stored one, keeping
					// only the progressivo increased by one, e.g. stored 3 becomes 4.
					CalendarEvent newEvent = getCalendarEvent(calendarViewEvent);
					newEvent.setProgressivo(dbEvent.getProgressivo() + 1);
					dbEvent = newEvent;
					try {
						daoCalendarEvents.updateRecord(dbEvent, true);

						// Remove from all cached days
						Iterator<Integer> dayIterator = mHsEvents.keySet().iterator();
						// The event is first removed from every cached day, because its dates may
						// have moved, and is then added again under its new days.
						while (dayIterator.hasNext()) {
							int day = dayIterator.next();
							if (mHsEvents.get(day).containsKey(dbEvent.getEventkey()))
								mHsEvents.get(day).remove(dbEvent.getEventkey());
						}

						// Insert multiday
						Calendar start = Calendar.getInstance();
						start.setTimeInMillis(Long.parseLong(dbEvent.getStartmillis()));
						int startDay = Integer.parseInt(sdf.format(start.getTime()));
						Calendar end = Calendar.getInstance();
						end.setTimeInMillis(Long.parseLong(dbEvent.getEndmillis()));
						int endDay = Integer.parseInt(sdf.format(end.getTime()));
						
						// Walks the yyyyMMdd integers from the start day to the end day and puts
						// the event under each one already cached.
						while (startDay <= endDay) {
							if (mHsEvents.get(startDay) != null)
								mHsEvents.get(startDay).put(dbEvent.getEventkey(), calendarViewEvent);
							startDay++;
						}
						
					} catch (Exception e) {
						Log.printException(this, e);
					}
				}
			}
		}
	}

	@Override
	public void onEventRemove(CalendarViewEvent calendarViewEvent) {
		// Removal is a soft delete: the record stays in the table with deleted set to 1 and
		// progressivo increased, then it is dropped from every cached day.
		final DAOCalendarEvents daoCalendarEvents = AppDb.getInstance().getDAOFactory().getDAOCalendarEvents();

		if (calendarViewEvent != null) {
			CalendarEvent dbEvent = null;
			try {
				dbEvent = daoCalendarEvents.getRecord(calendarViewEvent.getEventKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (dbEvent != null){
				dbEvent.setProgressivo(dbEvent.getProgressivo() + 1);
				dbEvent.setDeleted(1);
				try {
					daoCalendarEvents.updateRecord(dbEvent, true);

					// Delete multiday
					Iterator<Integer> dayIterator = mHsEvents.keySet().iterator();
					while (dayIterator.hasNext()) {
						int day = dayIterator.next();
						if (mHsEvents.get(day).containsKey(dbEvent.getEventkey()))
							mHsEvents.get(day).remove(dbEvent.getEventkey());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onEventSelect(CalendarViewEvent selectedCalendarViewEvent) {
		// Go to next question if any event selected and auto next is enabled
		if (selectedCalendarViewEvent != null && currentQuestion.isAutoNext())
			frmQuestion.asyncNext();
	}
	
	/**
	 * Clicks need no handling here; selection is handled by onEventSelect.
	 */
	@Override
	public void onEventClick(CalendarViewEvent selectedCalendarViewEvent) {

	}

	@Override
	public void onRequestTabGenDetail(String tabName, String reckey) {
		TabGen tg = null;
		try {
			// Read errors are printed and leave tg null, so no detail is shown.
			tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tabName, reckey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (tg != null) {
			ViewTag tag = new ViewTag(tg);
			showDetail(tag);
		}
	}

	/**
	 * Turns every record of the question's events table into a planner event, skipping records
	 * that carry no calendar event; it runs after the lookup search, so tgDef is already loaded.
	 */
	private void loadTabgenEvents() {
		vOfTabgenCalendarViewEvents = new Vector<CalendarViewEvent>();

		String tabname = currentQuestion.getCalendarEventsTableName();		
		try {
			Vector records = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tabname);
			for (int i=0; i<records.size(); i++) {
				TabGen tg = (TabGen) records.get(i);
				CalendarViewEvent calendarViewEvent = getCalendarViewEvent(tgDef, tg); 
				if (calendarViewEvent != null)
					vOfTabgenCalendarViewEvents.add(calendarViewEvent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	/**
	 * Converts one events-table record into a planner event, or returns null when the record
	 * carries no calendar event. The tag keeps the table and key of the source record, a linked
	 * lookup record becomes a table item, and listed answer items become free items.
	 */
	private CalendarViewEvent getCalendarViewEvent(TabGenDef tgDef, TabGen tg) {
		CalendarViewEvent calendarViewEvent = null;

		// Calendar Event
		TabGen.TabGenCalendarEvent tgCalendarEvent = tg.getCalendarEvent();
		if (tgCalendarEvent != null) {
			
			//-- Event Item (free)
			String  answerItemDesc  		= currentQuestion.getCalendarAnswerItemsTitle();
			boolean answerItemRequired 		= currentQuestion.isCalendarAnswerItemsRequired();
			boolean answerItemMultiChoice 	= false;
			if (currentQuestion.getCalendarAnswerItemsType() == Question.CalendarAnswerItemsType.MULTI)
				answerItemMultiChoice = true;

			calendarViewEvent = new CalendarViewEvent(tgCalendarEvent.getEventID(), tgCalendarEvent.getStartTime(), tgCalendarEvent.getEndTime());
			calendarViewEvent.setTitle(tgCalendarEvent.getTitle());
			calendarViewEvent.setDescription(tgCalendarEvent.getDescription());
			calendarViewEvent.setColor(Color.parseColor(tgCalendarEvent.getColor()));
			// Numeric flags are read as true when greater than zero.
			calendarViewEvent.setDeleted(tgCalendarEvent.getDeleted() > 0);
			calendarViewEvent.setSelectable(tgCalendarEvent.getSelectable() > 0);
			
			//-- Tag data
			CalendarViewEventTag calendarViewEventTag = new CalendarViewEventTag(tg.getTabName(), tg.getKey());
			calendarViewEvent.setTag(calendarViewEventTag);

			//-- Look
			if (!tgCalendarEvent.getTabName().isEmpty() && !tgCalendarEvent.getRecKey().isEmpty())  {
				// The table item uses the lookup table's description, and the linked record is
				// shown by its key and first value.
				ItemDef itemDef = new ItemDef(tgCalendarEvent.getTabName(), tgDef.getTabDesc(), true, true, false, tgDef.hasMoreOneFields(), ItemDef.Type.TABLE_DATA);
				try {
					DAOTabGen daoTg = AppDb.getInstance().getDAOFactory().getDAOTabGen();
					TabGen tgItemDetail = daoTg.getRecord(tgCalendarEvent.getTabName(), tgCalendarEvent.getRecKey());
					if (tgItemDetail != null) {
						ItemDetail itemDetail = new ItemDetail(tgItemDetail.getKey(), tgItemDetail.getVal01());			
						calendarViewEvent.setSelectedItem(itemDef, itemDetail);
					}
				} catch (Exception E) {
					Log.printException(this, E);
				}
			}
			
			//-- Answer item (free)
			if (tgCalendarEvent.getIdri() > 0 && tgCalendarEvent.getIdis().size() > 0) {
				ItemDef itemDef = new ItemDef(String.valueOf(tgCalendarEvent.getIdri()), answerItemDesc, answerItemRequired, false, answerItemMultiChoice, false, ItemDef.Type.FREE_DATA);
				try {
					AExtDAOAnswersItems daoAnswerItem = AppDb.getInstance().getDAOFactory().getDAOAnswersItems();
					ItemDetail itemDetail;
					Vector<ItemDetail> vItemDetail = new Vector<ItemDetail>();
					for (int idi : tgCalendarEvent.getIdis()) {
						AnswerItem ai = daoAnswerItem.getRecord(idi, tgCalendarEvent.getIdri());
						if (ai != null) {
							itemDetail = new ItemDetail(String.valueOf(idi), ai.getDesc());
							vItemDetail.add(itemDetail);
						}
					}
					
					if (vItemDetail.size()  > 0)
						calendarViewEvent.setSelectedItems(itemDef, vItemDetail);
					
				} catch (Exception E) {
					Log.printException(this, E);
				}
			}
		}
		return calendarViewEvent;
	}
	
	/**
	 * Converts a planner event into a database-style record; each of the three extraction blocks
	 * swallows its errors, so a missing tag or item definition just leaves that part as "" or 0.
	 */
	private CalendarEvent getCalendarEvent(CalendarViewEvent calendarViewEvent) {
		String recKey 		= "";
		String tabName 		= "";
		String lkRecKey 	= "";
		String lkTabName	= "";
		int idri = 0;
		String idis = "";


		// Tabgen Event Data
		try {
			CalendarViewEventTag calendarViewEventTag = (CalendarViewEventTag) calendarViewEvent.getTag();
			tabName = calendarViewEventTag.getTabName();
			recKey = calendarViewEventTag.getKey();
		} catch (Exception E) {}
		// Look
		try {
			Vector<ItemDef> vItemDef = calendarViewEvent.getItemDefByType(ItemDef.Type.TABLE_DATA);
			// Only the first table item definition and its first selected item are used.
			lkTabName = vItemDef.get(0).getType();

			Vector<ItemDetail> vItemDetail = calendarViewEvent.getItemsDetails(vItemDef.get(0));
			lkRecKey = vItemDetail.get(0).getKey();
		} catch (Exception E) {}
		// Free
		try  {
			Vector<ItemDef> vItemDef = calendarViewEvent.getItemDefByType(ItemDef.Type.FREE_DATA);
			// idri comes from the first free item definition's type string, converted to an
			// integer.
			idri = NumberUtil.convertStringToInteger(vItemDef.get(0).getType());

			Vector<ItemDetail> vItemDetail = calendarViewEvent.getItemsDetails(vItemDef.get(0));
			for (ItemDetail itemDetail : vItemDetail)
				 idis = idis + (idis.isEmpty() ? itemDetail.getKey() : "|" +itemDetail.getKey());
		} catch (Exception E) {}


		// Masking with 0xFFFFFF drops the alpha byte before formatting, so 0xFFCC0000 becomes
		// "#CC0000"; idd and idq come from the current question and the remaining fields are empty
		// or zero.
		CalendarEvent calendarEvent = new CalendarEvent(
				String.format("#%06X", (0xFFFFFF & calendarViewEvent.getColor())),
				"",
				"",
				"",
				"",
				"",
				calendarViewEvent.getDescription(),
				Long.toString(calendarViewEvent.getEndInMillis()),
				calendarViewEvent.getEventKey(),
				idis,
				lkRecKey,
				recKey,
				tabName,
				Long.toString(calendarViewEvent.getStartInMillis()),
				lkTabName,
				calendarViewEvent.getTitle(),
				0,
				0,
				0,				
				0,
				currentQuestion.getIdd(),
				currentQuestion.getIdq(),			
				idri,
				0
				);				
		return calendarEvent;
	}

	/**
	 * Converts a stored record back into a planner event; the tag is set only when both the source
	 * table and source key are present.
	 */
	private CalendarViewEvent getCalendarViewEvent(CalendarEvent calendarEvent) {
		
		//-- Event Item (free)
		String  answerItemDesc  		= currentQuestion.getCalendarAnswerItemsTitle();
		boolean answerItemRequired 		= currentQuestion.isCalendarAnswerItemsRequired();
		boolean answerItemMultiChoice 	= false;
		if (currentQuestion.getCalendarAnswerItemsType() == Question.CalendarAnswerItemsType.MULTI)
			answerItemMultiChoice = true;

		// Start and end are parsed from their stored millisecond strings.
		CalendarViewEvent calendarViewEvent = new CalendarViewEvent(calendarEvent.getEventkey(), Long.parseLong(calendarEvent.getStartmillis()), Long.parseLong(calendarEvent.getEndmillis()));
		calendarViewEvent.setTitle(calendarEvent.getTitle());
		calendarViewEvent.setDescription(calendarEvent.getDescription());
		calendarViewEvent.setColor(Color.parseColor(calendarEvent.getColor()));
		calendarViewEvent.setDeleted(calendarEvent.getDeleted() > 0);
		
		if (!calendarEvent.getSourcetabname().isEmpty() && !calendarEvent.getSourcereckey().isEmpty())  {
			CalendarViewEventTag calendarViewEventTag = new CalendarViewEventTag(calendarEvent.getSourcetabname(), calendarEvent.getSourcereckey());
			calendarViewEvent.setTag(calendarViewEventTag);
		}
		
		//-- Look
		if (!calendarEvent.getTabname().isEmpty() && !calendarEvent.getReckey().isEmpty())  {
			// The table item uses the lookup table definition for its description and field
			// setting.
			ItemDef itemDef = new ItemDef(calendarEvent.getTabname(), tgDef.getTabDesc(), true, true, false, tgDef.hasMoreOneFields(), ItemDef.Type.TABLE_DATA);
			try {
				DAOTabGen daoTg = AppDb.getInstance().getDAOFactory().getDAOTabGen();
				TabGen tgItemDetail = daoTg.getRecord(calendarEvent.getTabname(), calendarEvent.getReckey());
				if (tgItemDetail != null) {
					ItemDetail itemDetail = new ItemDetail(tgItemDetail.getKey(), tgItemDetail.getVal01());			
					calendarViewEvent.setSelectedItem(itemDef, itemDetail);
				}
			} catch (Exception E) {
				Log.printException(this, E);
			}
		}
		
		//-- Answer item (free)
		if (calendarEvent.getIdri() > 0 && calendarEvent.getIdisList().size() > 0) {
			// Free items are rebuilt only when idri is above zero and the id list is not empty,
			// using the question's title, required flag and single or multiple choice.
			ItemDef itemDef = new ItemDef(String.valueOf(calendarEvent.getIdri()), answerItemDesc, answerItemRequired, false, answerItemMultiChoice, false, ItemDef.Type.FREE_DATA);
			try {
				AExtDAOAnswersItems daoAnswerItem = AppDb.getInstance().getDAOFactory().getDAOAnswersItems();
				ItemDetail itemDetail;
				Vector<ItemDetail> vItemDetail = new Vector<ItemDetail>();
				for (int idi : calendarEvent.getIdisList()) {
					AnswerItem ai = daoAnswerItem.getRecord(idi, calendarEvent.getIdri());
					if (ai != null) {
						itemDetail = new ItemDetail(String.valueOf(idi), ai.getDesc());
						vItemDetail.add(itemDetail);
					}
				}
				
				if (vItemDetail.size() > 0)
					calendarViewEvent.setSelectedItems(itemDef, vItemDetail);
				
			} catch (Exception E) {
				Log.printException(this, E);
			}
		}
		return calendarViewEvent;
	}
	
	/**
	 * Supplies the planner with events for a day or a key, the read-only flag, the colors it
	 * offers and the two item lists used when creating events.
	 */
	private class MyCalendarAdapter extends CalendarAdapter {

		public MyCalendarAdapter(Context context, Calendar cal) {
			super(context, cal);
		}
		
		/**
		 * Order follows the HashMap's iteration, not event time.
		 */
		private Vector<CalendarViewEvent> toVector(HashMap<String, CalendarViewEvent> map) {
			Vector<CalendarViewEvent> aRet = new Vector<CalendarViewEvent>();
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				aRet.add(map.get(key));
			}
			return aRet;
		}
		
		/**
		 * Looks first among the events-table events, then in the database; returns null when
		 * neither has the key, and database errors are swallowed.
		 */
		private CalendarViewEvent getCalendarViewEventByEventKey(String eventKey) {
			// Check TabGenEvents
			if (vOfTabgenCalendarViewEvents != null) {
				for (int i=0; i<vOfTabgenCalendarViewEvents.size(); i++) {
					if (vOfTabgenCalendarViewEvents.get(i).getEventKey().equals(eventKey))
						return vOfTabgenCalendarViewEvents.get(i);

				}
			}

			// Check saved
			try {
				DAOCalendarEvents dao = AppDb.getInstance().getDAOFactory().getDAOCalendarEvents();
				CalendarEvent dbEvent = dao.getRecord(eventKey);
				if (dbEvent != null)
					return getCalendarViewEvent(dbEvent);
			} catch (Exception E) {}

			return null;
		}
		
		/**
		 * A cached day is returned from the cache. Otherwise the stored events are loaded, either
		 * all of them or only the current question's, then events-table events for that day are
		 * laid over them: a deleted one removes the stored event with its key, any other one
		 * replaces it. The built map is cached, so later changes show only through the cache
		 * updates in the event callbacks.
		 */
		@Override
		public Vector<CalendarViewEvent> getEventsOfDay(String yyyyMMdd) {
			
			Vector<CalendarViewEvent> vector = null;
			
			int day = 0;
			try {
				// A day string that fails to parse is logged and leaves the key at 0.
				day = Integer.parseInt(yyyyMMdd);
			} catch (Exception e) {
				Log.printException(this, e);
			}
			if (mHsEvents.containsKey(day))
				vector = toVector(mHsEvents.get(day));
			else {
				Vector events = null;
				HashMap<String, CalendarViewEvent> mapDayEvents = new HashMap<String, CalendarViewEvent>();
				final DAOCalendarEvents daoCalendarEvents = AppDb.getInstance().getDAOFactory().getDAOCalendarEvents();
				try {
	
					// Load LOCAL Events
					if (eventVisibilityAll)			
						events = daoCalendarEvents.getRecordOfDay(yyyyMMdd);
					else 
						events = daoCalendarEvents.getRecordOfDay(yyyyMMdd, AppDataCollection.getInstance().getCurrentQuestion().getIdq(), AppDataCollection.getInstance().getCurrentQuestion().getIdd());
	
				} catch (Exception e) {
					e.printStackTrace();
				}
	
				if (events != null) {
					for (int i = 0; i < events.size(); i ++) {
						CalendarEvent dbEvent = (CalendarEvent) events.get(i);
						CalendarViewEvent calendarViewEvent = getCalendarViewEvent(dbEvent); 
						// Events are keyed by event key, so two stored events with the same key
						// leave only the later one.
						mapDayEvents.put(calendarViewEvent.getEventKey(), calendarViewEvent);
					}
				}
	
				// Load TabGen Events from fixed table
				if (vOfTabgenCalendarViewEvents != null) {
					for (CalendarViewEvent calendarViewEvent : vOfTabgenCalendarViewEvents) {
						if (calendarViewEvent.isInDay(yyyyMMdd)) {
							if (calendarViewEvent.isDeleted()) {
								if (mapDayEvents.containsKey(calendarViewEvent.getEventKey()))
									mapDayEvents.remove(calendarViewEvent.getEventKey());
							} else
								mapDayEvents.put(calendarViewEvent.getEventKey(), calendarViewEvent);
						}
					}
				}
				
				// Cached even when empty, so an empty day is not queried again.
				mHsEvents.put(day, mapDayEvents);
				vector = toVector(mapDayEvents);
			}
			
			return vector;
		}
		
		@Override
		public CalendarViewEvent getEvent(String eventKey) {
			return getCalendarViewEventByEventKey(eventKey);
		}
		
		@Override
		public boolean isReadOnly() {
			// Mirrors the question's read-only flag.
			return currentQuestion.isReadOnly();
		}
		
		@Override
		public ItemDef getItemDef1() {
			// Without a lookup definition there is no first item list to pick from.
			return tgDef != null ? new ItemDef(tgDef.getTabName(), tgDef.getTabDesc(), true, true, false, tgDef.hasMoreOneFields(), ItemDef.Type.TABLE_DATA) : null;
		}

		@Override
		public Vector<ItemDetail> getItemList1() {
			// Returns an empty list when the lookup search never filled vData.
			final Vector<ItemDetail> vRet = new Vector<ItemDetail>();
			if (vData != null) {
				for (TabGen tg : vData)
					vRet.add(new ItemDetail(tg.getKey(), tg.getVal01()));
			}
			return vRet;
		}
		
		/**
		 * Return user colors
		 */
		@Override
		public Vector<ColorListItem> getCalendarEventColors() {
			// A fixed palette of five colors, with names from string resources.
			Vector<ColorListItem> colors = new Vector<ColorListItem>();
			colors.add(new ColorListItem(frmQuestion.getString(R.string.colorNameRed), Color.parseColor("#CC0000")));
			colors.add(new ColorListItem(frmQuestion.getString(R.string.colorNameGreen), Color.parseColor("#669900")));
			colors.add(new ColorListItem(frmQuestion.getString(R.string.colorNameAzure), Color.parseColor("#0099CC")));
			colors.add(new ColorListItem(frmQuestion.getString(R.string.colorNameOrange), Color.parseColor("#FF8800")));
			colors.add(new ColorListItem(frmQuestion.getString(R.string.colorNamePurple), Color.parseColor("#9933CC")));
			return colors;
		}

		@Override
		public ItemDef getItemDef2() {
			// The second item definition exists only when the question has an idri above zero,
			// matching when vAnswerItems is filled.
			return currentQuestion.getIdri() > 0 ?
					new ItemDef(Integer.toString(currentQuestion.getIdri()),
							currentQuestion.getCalendarAnswerItemsTitle(),
							currentQuestion.isCalendarAnswerItemsRequired(), 
							false,
							currentQuestion.getCalendarAnswerItemsType() == Question.CalendarAnswerItemsType.MULTI,
							false,
							ItemDef.Type.FREE_DATA
							) 
							: null;
		}

		@Override
		public Vector<ItemDetail> getItemList2() {
			// May be null when the question defines no answer items.
			return vAnswerItems;
		}
	}

	/**
	 * Wraps a lookup record so it can be handed to showDetail.
	 */
	private class ViewTag implements Serializable {
		private static final long serialVersionUID = 1738920L;
		
		private TabGen tg = null;

		public ViewTag(TabGen tg) {
			super();
			this.tg = tg;
		}

		public TabGen getTg() {
			return tg;
		}

	}
	
	/**
	 * Table name and record key stored as a planner event's tag; getCalendarEvent reads them back
	 * by casting the tag to this type.
	 */
	private class CalendarViewEventTag implements Serializable {
		private static final long serialVersionUID = 17356220L;
		private String tabName;
		private String key;
		
		private CalendarViewEventTag(String tabName, String key) {
			super();
			this.tabName = tabName;
			this.key = key;
		}

		public String getTabName() {
			return tabName;
		}

		public String getKey() {
			return key;
		}
		
	}

}
