/*
 * A calendar grid, an add button and a list of the selected day's events, inflated into this
 * FrameLayout, with user actions routed to an OnCalendarEventListener. Nothing is wired until
 * setCalendarAdapter receives a non-null adapter. That call runs init, which hooks up day clicks,
 * the add button and the list callbacks, and copies item definitions, item lists and colors from
 * the adapter. Events are not stored here: creates, edits and deletes from the dialogs go through
 * the listener's onEventCreate or onEventRemove. After each one the grid is refreshed and the list
 * is rebuilt from getEventsOfDay. Methods that read mAdapter or mCalendarAdapter, such as
 * setEventSelectable and setSelectedCalendarViewEvent, need setCalendarAdapter to have run first.
 */
package com.belsaro.android.lib.gui.widget.planner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.gui.widget.planner.listener.OnCalendarEventListener;
import com.belsaro.android.lib.gui.widget.planner.listener.OnEventAdapterListener;
import com.belsaro.android.lib.gui.widget.planner.listener.OnEventDialogListener;
import com.belsaro.android.lib.gui.widget.planner.listener.OnItemChoiceDialogListener;
import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;
import com.belsaro.android.lib.gui.widget.planner.model.ColorListItem;
import com.belsaro.android.lib.gui.widget.planner.model.EventType;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class PlannerView extends FrameLayout {

	/**
	 * LOOKUP_AND_FREE makes the add button open a type-choice dialog first. NOTHING hides the
	 * button and makes refreshDayList mark every listed event read-only.
	 */
	private EventType mCalendarEventType = EventType.LOOKUP_AND_FREE;
	/**
	 * When false, refreshDayList marks each listed event unselectable; it never sets them back to
	 * selectable.
	 */
	private boolean mIsEventSelectable = true;
	private OnCalendarEventListener mOnCalendarEventListener = null;

	private Context mContext = null;
	private ImageView imbAddEvent = null;
	private ExtendedCalendarView calendar = null;
	private ListView lsvEvent = null;
	private EventAdapter mAdapter = null;
	private CalendarAdapter mCalendarAdapter = null;
	/**
	 * Set by the list's selection callback or by setSelectedCalendarViewEvent, and returned by
	 * getSelectedCalendarViewEvent.
	 */
	private CalendarViewEvent selectedCalendarViewEvent = null;

	/**
	 * Filled from the calendar adapter in init. Definition 1 and its list go only to lookup
	 * dialogs, while definition 2 and its list go to both lookup and free dialogs.
	 */
	private ItemDef mItemDef1;
	private Vector<ItemDetail> mItemList1;
	private ItemDef mItemDef2;
	private Vector<ItemDetail> mItemList2;
	private Vector<ColorListItem> mAvailableEventsColors;

	/** Helper constants for VIEW TYPE */
	public static final int VIEW_TYPE_BOTH = 0;
	/**
	 * Values accepted by setCalendarViewType; any other int leaves both views' visibility
	 * unchanged.
	 */
	public static final int VIEW_TYPE_CALENDAR = 1;
	public static final int VIEW_TYPE_LIST = 2;
	
	/** Colore delle linee separatrici della view */
	private int mDividerColor = Color.BLACK;

	public PlannerView(Context context) {
		this(context, null);
	}

	public PlannerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		// Passing this as the root attaches the layout's children directly to this FrameLayout, so
		// the findViewById calls below can find them.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.planner_layout, this);

		calendar = (ExtendedCalendarView) findViewById(R.id.calendar);
		imbAddEvent = (ImageView) findViewById(R.id.imb_add_event);
		lsvEvent = (ListView) findViewById(R.id.eventList);
	}

	/**
	 * METHOD used to set the ListViewBigger to avoid scroll when you use a ScrollView
	 * */
	public void setListViewHeightBasedOnChildren() {

		int totalHeight = 0;
		View listItem = null;

		if (mAdapter != null) {

			// Rows are measured AT_MOST the list's width once it has been laid out, and
			// UNSPECIFIED before that, when getWidth is still 0.
			int desiredWidth = MeasureSpec.makeMeasureSpec(lsvEvent.getWidth(), lsvEvent.getWidth() > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);

			for (int i = 0; i < mAdapter.getCount(); i++) {

				// The previous row is passed back as convertView, so the adapter may reuse a
				// single view to measure every row.
				listItem = mAdapter.getView(i, listItem, lsvEvent);

				if (i == 0) {
					// Only the first row is given MATCH_PARENT width and WRAP_CONTENT height
					// params before it is measured.
					listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}

				listItem.measure(desiredWidth, MeasureSpec.UNSPECIFIED);

				// Each row adds its measured height plus 2 pixels, and 20 more are added after the
				// loop. For example, three 50-pixel rows give 3 × 52 + 20 = 176.
				totalHeight += listItem.getMeasuredHeight() + 2;

			}

			totalHeight = totalHeight + 20;

			ViewGroup.LayoutParams params = lsvEvent.getLayoutParams();
			// Adds one divider per gap between rows, so with a divider of 1 the three rows above
			// become 176 + 2 = 178. With no rows the height is 20 minus one divider height.
			params.height = totalHeight + (lsvEvent.getDividerHeight() * (lsvEvent.getCount() - 1));
			lsvEvent.setLayoutParams(params);
			lsvEvent.requestLayout();
		}
	}

	/**
	 * A null adapter is stored but skips init, so any listeners set by an earlier init stay in
	 * place. A second non-null adapter runs init again and replaces the list adapter.
	 */
	public void setCalendarAdapter(CalendarAdapter calendarAdapter) {

		mCalendarAdapter = calendarAdapter;

		if (mCalendarAdapter != null) {
			init();
		}
	}

	/**
	 * Only the button's visibility changes here. The read-only marking takes effect at the next
	 * refreshDayList.
	 */
	public void setCalendarCreateEventType(EventType eventType) {
		mCalendarEventType = eventType;
		if (mCalendarEventType == EventType.NOTHING) {
			imbAddEvent.setVisibility(GONE);
		} else {
			imbAddEvent.setVisibility(VISIBLE);
		}
	}

	/**
	 * Colore delle linee separatrici usato dai dialog
	 */
	public void setDividerColor(int color) {
		mDividerColor = color;
	}
	
	// ============================================================================================================== //
	// ------------------------------------------ private method ------------------------------------------------------ //
	// ============================================================================================================== //

	private void init() {

		// Inizializzo il calendario
		calendar.setCalendarAdapter(mCalendarAdapter);
		// Moves the grid selection to the clicked position, then rebuilds the list for the
		// calendar's selected date.
		calendar.setOnDayClickListener(new ExtendedCalendarView.OnDayClickListener() {

			@Override
			public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day) {
				adapter.setSelection(position);
				refreshDayList();
			}
		});

		// Inizializzo il ImageButton per aggiungere gli eventi
		imbAddEvent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createEvent();
			}
		});

		// Inizializzo la listview
		Vector<CalendarViewEvent> calendarViewEvents = new Vector<CalendarViewEvent>();
		// The list starts empty and is filled by refreshDayList.
		mAdapter = new EventAdapter(mContext, calendarViewEvents, new OnEventAdapterListener() {

			@Override
			public void OnEventClick(CalendarViewEvent e) {
				if (mOnCalendarEventListener != null) {
					mOnCalendarEventListener.onEventClick(e);
				}
			}

			@Override
			public void OnEventSelected(CalendarViewEvent e) {
				selectEvent(e);
			}

			@Override
			public void OnEventLongClick(CalendarViewEvent e) {
				// Nessuna azione sul long click
			}

			@Override
			public void OnEventDetailClick(CalendarViewEvent e) {
				if (mOnCalendarEventListener != null) {
					// Uses the first detail the event holds under definition 1. An event with no
					// such detail produces no request.
					Vector<ItemDetail> vItems = e.getItemsDetails(mItemDef1);
					if (vItems.size() > 0) {
						mOnCalendarEventListener.onRequestTabGenDetail(mItemDef1.getType(), vItems.get(0).getKey());
					}
				}
			}

			@Override
			public void OnEventEditClick(CalendarViewEvent e) {
				if (mOnCalendarEventListener != null) {
					Calendar selectedCal = Calendar.getInstance();
					selectedCal.setTime(calendar.getSelectedDate());
					// l'evento contiene dati da tabella oppure e' libero?
					if (e.containsDefType(ItemDef.Type.TABLE_DATA)) {
						showEventDialog(EventType.LOOKUP_ONLY, selectedCal, e);
					} else {
						showEventDialog(EventType.FREE_ONLY, selectedCal, e);
					}
				}
			}
		});
		lsvEvent.setAdapter(mAdapter);

		// Definisco gli item utilizzati
		mItemDef1 = mCalendarAdapter.getItemDef1();
		mItemList1 = mCalendarAdapter.getItemList1();

		mItemDef2 = mCalendarAdapter.getItemDef2();
		mItemList2 = mCalendarAdapter.getItemList2();

		// Definisco i colori per gli eventi
		mAvailableEventsColors = mCalendarAdapter.getCalendarEventColors();

		// Mostro o no il pulsante di aggiunta
		if (mCalendarEventType == EventType.NOTHING) {
			imbAddEvent.setVisibility(GONE);
		} else {
			imbAddEvent.setVisibility(VISIBLE);
		}
	}

	public void setCalendarEventListener(OnCalendarEventListener l) {
		mOnCalendarEventListener = l;
	}

	public void setEventSelectable(boolean s) {
		mIsEventSelectable = s;
		refreshDayList();
	}
	
	public void setCalendarViewType(int type) {
		switch (type) {
			case VIEW_TYPE_BOTH:
				lsvEvent.setVisibility(View.VISIBLE);
				calendar.setVisibility(View.VISIBLE);
				break;
			case VIEW_TYPE_CALENDAR:
				lsvEvent.setVisibility(View.GONE);
				calendar.setVisibility(View.VISIBLE);
				break;
			case VIEW_TYPE_LIST:
				lsvEvent.setVisibility(View.VISIBLE);
				calendar.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	
	// ------------------------------------------------------------------------- //
	// ------------------------ collegamento con la lista ---------------------//
	// ----------------------------------------------------------------------- //

	private void addEvents(CalendarViewEvent calendarViewEvent, boolean modify) {
		// Wraps a single event so that it takes the same path as a batch; a null event does
		// nothing.
		if (calendarViewEvent != null) {
			Vector<CalendarViewEvent> vEvents = new Vector<CalendarViewEvent>();
			vEvents.add(calendarViewEvent);
			addEvents(vEvents, modify);
		}
	}

	/**
	 * Each event is passed to the listener with the modify flag. Without a listener nothing is
	 * saved, but the grid and list are still refreshed.
	 */
	private void addEvents(Vector<CalendarViewEvent> calendarViewEvents, boolean modify) {
		if (calendarViewEvents != null) {
			if (mOnCalendarEventListener != null) {

				for (int i = 0; i < calendarViewEvents.size(); i++) {
					mOnCalendarEventListener.onEventCreate(calendarViewEvents.get(i), modify);
				}
			}
			calendar.refreshCalendar();
			refreshDayList();
		}
	}

	/**
	 * The grid and list are refreshed even when no listener received the removal.
	 */
	private void removeEvent(CalendarViewEvent calendarViewEvent) {
		if (mOnCalendarEventListener != null) {
			mOnCalendarEventListener.onEventRemove(calendarViewEvent);
		}
		calendar.refreshCalendar();
		refreshDayList();
	}

	// ------------------------------------------------------------------------- //
	// ------------------------ collegamento con il calendario ----------------//
	// ----------------------------------------------------------------------- //

	public void setDate(String yyyyMMdd) {
		// Forwards a yyyyMMdd string, the same key format refreshDayList uses, to the calendar.
		if (calendar != null) {
			calendar.setDate(yyyyMMdd);
		}
	}
	
	public void setSelectedCalendarViewEvent(String eventKey) {
		// An unknown key leaves the current selection unchanged. A match is highlighted and
		// re-sorted without calling the listener's onEventSelect.
		CalendarViewEvent e = mCalendarAdapter.getEvent(eventKey);
		if (e != null) {
			selectedCalendarViewEvent = e;
			mAdapter.setSelectedEvent(selectedCalendarViewEvent.getEventKey());
			mAdapter.sort(CalendarViewEvent.getComparator());
			mAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren();
		}
	}

	/**
	 * Metodo usato per aggiornare la listview
	 * */
	private void refreshDayList() {

		// Formats the selected date into the yyyyMMdd key that the calendar adapter uses to look
		// up a day's events.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String yyyyMMdd = sdf.format(calendar.getSelectedDate());
		// The selected key is read before the list is cleared and set again afterwards, so the
		// highlight survives the rebuild.
		String selectedKey = mAdapter.getSelectedEventKey();

		Vector<CalendarViewEvent> calendarViewEvents = mCalendarAdapter.getEventsOfDay(yyyyMMdd);
		// The flags are set on the event objects the adapter returns, not on copies made here.
		for (int i = 0; i < calendarViewEvents.size(); i++) {
			if (mCalendarEventType == EventType.NOTHING) {
				calendarViewEvents.get(i).setReadonly(true);
			}
			if (mIsEventSelectable == false) {
				calendarViewEvents.get(i).setSelectable(false);
			}
		}
		mAdapter.setSelectedEvent(selectedKey);

		mAdapter.clear();
		for (int i = 0; i < calendarViewEvents.size(); i++) {
			mAdapter.add(calendarViewEvents.get(i));
		}

		mAdapter.sort(CalendarViewEvent.getComparator());
		mAdapter.notifyDataSetChanged();

		// Notifies the calendar adapter so the grid redraws along with the list.
		mCalendarAdapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren();
	}

	private void selectEvent(CalendarViewEvent e) {

		// A null event clears the selection without notifying the listener.
		selectedCalendarViewEvent = e;
		if (e != null) {
			if (mOnCalendarEventListener != null) {
				mOnCalendarEventListener.onEventSelect(e);
			}
		}
	}

	public CalendarViewEvent getSelectedCalendarViewEvent() {
		return selectedCalendarViewEvent;
	}

	// ------------------------------------------------------------------------- //
	// ---------------- Metodi usati per mostrare i dialog ------------------//
	// ----------------------------------------------------------------------- //

	private void createEvent() {
		// Mostro il dialog mod aggiunta
		Calendar selectedCal = Calendar.getInstance();
		selectedCal.setTime(calendar.getSelectedDate());

		// Type NOTHING opens no dialog.
		if (mCalendarEventType == EventType.LOOKUP_AND_FREE) {
			showSelectEventTypeDialog();
		} else if (mCalendarEventType == EventType.FREE_ONLY) {
			showEventDialog(EventType.FREE_ONLY, selectedCal, null);
		} else if (mCalendarEventType == EventType.LOOKUP_ONLY) {
			showEventDialog(EventType.LOOKUP_ONLY, selectedCal, null);
		}
	}

	private void showSelectEventTypeDialog() {
		// Definisco l'item usato nel dialog
		ItemDef itemDef = new ItemDef("EvenType", mContext.getString(R.string.dlg_planner_add_eventtype_title), true, false, false, false, ItemDef.Type.FREE_DATA);

		// Preparo la lista degli item usati nel dialog
		Vector<ItemDetail> vEventTypes = new Vector<ItemDetail>();
		// Key "0" means a free event. Key "1" means a lookup event and is labelled with definition
		// 1's description.
		ItemDetail itemDetail = new ItemDetail("0", mContext.getString(R.string.dlg_planner_add_eventtype_type_free));
		vEventTypes.add(itemDetail);

		itemDetail = new ItemDetail("1", mContext.getString(R.string.dlg_planner_add_eventtype_type_lookup) + " " + mItemDef1.getDescription());
		vEventTypes.add(itemDetail);

		// Preparo la lista degli item preselezionati
		Vector<ItemDetail> vEventTypesSelected = new Vector<ItemDetail>();
		// The free option is preselected.
		itemDetail = new ItemDetail("0", mContext.getString(R.string.dlg_planner_add_eventtype_type_free));
		vEventTypesSelected.add(itemDetail);

		// Creao l'oggetto dialog
		DialogItemsChoice itemsChoiceDialog = new DialogItemsChoice(mContext, itemDef);
		
		//cambio il colore di default dialog
		itemsChoiceDialog.setDividerColor(mDividerColor);
		
		// Popolo il dialog
		itemsChoiceDialog.setObjectsList(vEventTypes, vEventTypesSelected);

		// Setto il OnClick listner
		itemsChoiceDialog.setOnItemChoiceDialogListener(new OnItemChoiceDialogListener() {

			@Override
			public void onButtonDetailClicked(ItemDef itemDef, ItemDetail itemDetail) {
				// Non definito
			}

			@Override
			public void onSelectedItems(ItemDef itemDef, Vector<ItemDetail> selectedItems) {
				// Only the first chosen item counts: key "0" opens a FREE_ONLY dialog and any
				// other key opens LOOKUP_ONLY. The date is read again when the choice is made.
				if (selectedItems != null && selectedItems.size() > 0) {

					// Leggo il primo item e lo analizzo
					ItemDetail selectedItem = selectedItems.get(0);
					String itemKey = selectedItem.getKey();

					// Definisco la date di inizio
					Calendar selectedCal = Calendar.getInstance();
					selectedCal.setTime(calendar.getSelectedDate());

					// Mostro il dialog evento
					if (itemKey.equals("0")) {
						showEventDialog(EventType.FREE_ONLY, selectedCal, null);
					} else {
						showEventDialog(EventType.LOOKUP_ONLY, selectedCal, null);
					}
				}
			}
		});

		// Mostro il dialog
		itemsChoiceDialog.show();
	}

	private void showEventDialog(EventType eventType, Calendar startCalendar, CalendarViewEvent editCalendarEvent) {

		ItemDef itemDef1 = null;
		Vector<ItemDetail> itemList1 = null;
		ItemDef itemDef2 = null;
		Vector<ItemDetail> itemList2 = null;

		// LOOKUP_ONLY passes both definitions and lists, FREE_ONLY passes only the second, and any
		// other type leaves all four null. A null editCalendarEvent opens the dialog for a new
		// event.
		if (eventType == EventType.LOOKUP_ONLY) {
			itemDef1 = mItemDef1;
			itemList1 = mItemList1;
			itemDef2 = mItemDef2;
			itemList2 = mItemList2;
		} else if (eventType == EventType.FREE_ONLY) {
			itemDef2 = mItemDef2;
			itemList2 = mItemList2;
		}

		DialogEvent eventDialog = new DialogEvent(mContext, eventType, startCalendar, itemDef1, itemList1, itemDef2, itemList2, editCalendarEvent, mAvailableEventsColors);
		
		//cambio il colore di default dialog
		eventDialog.setDividerColor(mDividerColor);
		
		// Dialog results map to this view's actions: delete goes to removeEvent, update to
		// addEvents with modify true, and create to addEvents with modify false.
		eventDialog.setOnEventDialogListener(new OnEventDialogListener() {

			@Override
			public void onDeleteEditEvent(CalendarViewEvent calendarViewEvent) {
				removeEvent(calendarViewEvent);
			}

			@Override
			public void onUpdateEditEvent(CalendarViewEvent calendarViewEvent) {
				addEvents(calendarViewEvent, true);
			}

			@Override
			public void onCreateNewEvent(CalendarViewEvent calendarViewEvent) {
				addEvents(calendarViewEvent, false);
			}

			@Override
			public void onButtonDetailClicked(ItemDef itemDef, ItemDetail itemDetail) {
				if (mOnCalendarEventListener != null) {
					mOnCalendarEventListener.onRequestTabGenDetail(itemDef.getType(), itemDetail.getKey());
				}
			}
		});

		eventDialog.show();
	}
}
