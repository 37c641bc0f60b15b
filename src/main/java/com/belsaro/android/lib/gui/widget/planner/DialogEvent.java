/*
 * Builds and runs a modal planner dialog that creates a new calendar event, or edits or deletes an
 * existing one when an event is passed to the constructor. The constructor inflates the layout,
 * wires each button to its sub-dialog (date, time, color, item choice), prefills the fields and
 * builds the AlertDialog, so show() works only after construction. Item selections live in one map
 * keyed by item type, which the choice dialogs, the validation and the final event all read. The
 * confirm buttons run checkData, copy the fields into the event through refreshEditCalendarEvent,
 * dismiss, and report to the OnEventDialogListener.
 */
package com.belsaro.android.lib.gui.widget.planner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.dialog.DateDialog;
import com.belsaro.android.lib.gui.dialog.OnDateDialogListener;
import com.belsaro.android.lib.gui.dialog.OnTimeDialogListener;
import com.belsaro.android.lib.gui.dialog.TimeDialog;
import com.belsaro.android.lib.gui.widget.planner.listener.OnEventDialogListener;
import com.belsaro.android.lib.gui.widget.planner.listener.OnItemChoiceDialogListener;
import com.belsaro.android.lib.gui.widget.planner.listener.OnSimpleColorDialogListener;
import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;
import com.belsaro.android.lib.gui.widget.planner.model.ColorListItem;
import com.belsaro.android.lib.gui.widget.planner.model.EventType;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;
import com.belsaro.android.lib.log.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Each instance wraps one AlertDialog built once in the constructor, plus the widget references
 * and selection state it reads when confirming.
 */
class DialogEvent {
	
	private Context mContext = null;
	// Views from xml
	private Button btnSelectItem1 = null;
	private Button btnSelectedItemDetail1 = null;
	private Button btnSelectItem2 = null;
	private Button btnStartDate = null;
	private Button btnStartTime = null;
	private Button btnEndDate = null;
	private Button btnEndTime = null;
	private TextView txtSelectItem1 = null;
	private TextView txtSelectItem2 = null;
	private EditText txtEventTitle = null;
	private EditText txtEventDescription = null;
	private Button btnEventColor = null;
	
	private LayoutInflater inflater = null;
	
	/**
	 * Selections for a definition are stored under itemDef.getType() in mSelectedItem, while
	 * setSelectedItems tells the two definitions apart by getDefType().
	 */
	private ItemDef mItemDef1 = null;
	private Vector<ItemDetail> mItemList1 = null;
	private ItemDef mItemDef2 = null;
	private Vector<ItemDetail> mItemList2 = null;
	/**
	 * Null in create mode until refreshEditCalendarEvent builds a fresh event here, so after a
	 * create it holds the new event.
	 */
	private CalendarViewEvent mEditCalendarEvent = null;
	private EventType mEventType = null;
	
	/*
	 * Store selected items, keyed by item type
	 */
	private Hashtable<String, Vector<ItemDetail>> mSelectedItem = null;
	
	// Color for event (selected by default)
	private int mSelectedColor = 0;	
	// Array of available colors
	private Vector<ColorListItem> mAvailableEventsColors = null; 
	
	/**
	 * SimpleDateFormat parses leniently by default, so an out-of-range day such as 32 rolls into
	 * the next month instead of failing.
	 */
	private SimpleDateFormat mSdatef = null;
	private SimpleDateFormat mStimef = null;
	private SimpleDateFormat mSdatetimef = null;
	
	/**
	 * Zero until setDividerColor is called; the constructor hands the main builder whatever value
	 * this holds at that moment.
	 */
	private int mDividerColor = 0;
	
	/**
	 * Built at the end of the constructor; show(), the delete confirmation and the update and
	 * create paths show or dismiss it.
	 */
	private AlertDialog mDialog = null;
	
	/** Listener */
	private OnEventDialogListener mOnEventDialogListener = null;
	
		
	
	/**
	 * Set the callback for the event
	 * 
	 * @param listener
	 */
	public void setOnEventDialogListener(OnEventDialogListener listener) {
		// Read at each click rather than captured, so it can be set or replaced after
		// construction; with none set, update and create still validate, refresh and close the
		// dialog, but delete does nothing.
		mOnEventDialogListener = listener;
	}
	
	
	/**
	 * Set a color for the divider
	 * @param color color to be used for the dividers
	 */
	public void setDividerColor(int color) {
		// Sub-dialogs read this field when their button is clicked, so a color set after
		// construction reaches them.
		mDividerColor = color;
	}
	
	
	/**
	 * Edit mode if editCalendarEvent is non-null, otherwise create mode starting at startCalendar.
	 * In create mode availableEventsColors must be non-empty, since Random.nextInt(0) throws
	 * IllegalArgumentException, and startCalendar must be non-null.
	 */
	public DialogEvent(Context context, EventType type, Calendar startCalendar, ItemDef itemDef1, Vector<ItemDetail> itemList1, ItemDef itemDef2, Vector<ItemDetail> itemList2, CalendarViewEvent editCalendarEvent, Vector<ColorListItem> availableEventsColors) {
		
		mContext = context;
		
		mEventType = type;
		
		mEditCalendarEvent = editCalendarEvent;
		
		mItemDef1 = itemDef1;
		mItemList1 = itemList1;
		
		mItemDef2 = itemDef2;
		mItemList2 = itemList2;
		
		/* Initialize Colors */
		mAvailableEventsColors = availableEventsColors;
		
		mSelectedItem = new Hashtable<String, Vector<ItemDetail>>();
		
		// These patterns must match the strings written into the buttons.
		// mSdatetimef parses date and time joined by a single space, so all three must stay
		// consistent.
		mSdatef = new SimpleDateFormat("dd/MM/yyyy");
		mStimef = new SimpleDateFormat("HH:mm");
		mSdatetimef = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		
		
		// Load the layout for the main dialog 
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View mainView = inflater.inflate(R.layout.dialog_planner_newevent, null);
		
		
		// Load layout containers
		LinearLayout llContainerItem1 = (LinearLayout) mainView.findViewById(R.id.llContainerItem1);
		LinearLayout llContainerItem2 = (LinearLayout) mainView.findViewById(R.id.llContainerItem2);
		LinearLayout llContainerFree = (LinearLayout) mainView.findViewById(R.id.llContainerFree);
		
		// Load button for item selection
		btnSelectItem1 = (Button) mainView.findViewById(R.id.btnSelectItem1);
		txtSelectItem1 = (TextView) mainView.findViewById(R.id.txtSelectItem1);
		btnSelectedItemDetail1 = (Button) mainView.findViewById(R.id.btnSelectedItemDetail1);
		txtSelectItem2 = (TextView) mainView.findViewById(R.id.txtSelectItem2);
		btnSelectItem2 = (Button) mainView.findViewById(R.id.btnSelectItem2);
		
		// Load edittext for title and description
		txtEventTitle = (EditText) mainView.findViewById(R.id.event_title);
		txtEventDescription = (EditText) mainView.findViewById(R.id.event_description);
		
		// Load button for start/end date/time
		btnStartDate = (Button) mainView.findViewById(R.id.btnStartDate);
		btnStartTime = (Button) mainView.findViewById(R.id.btnStartTime);
		btnEndDate = (Button) mainView.findViewById(R.id.btnEndDate);
		btnEndTime = (Button) mainView.findViewById(R.id.btnEndTime);
		
		// Load button for color
		btnEventColor = (Button) mainView.findViewById(R.id.btnEventColor);

		
		// Configure the dialog builder
		final CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
		builder.setDividerColor(mDividerColor);
		builder.setTitle("");
		builder.setView(mainView);
		builder.setCancelable(true);
		
		// Set buttons for item1/2 selection
		if (itemDef2 != null) {
			// The second item row appears only when a second definition is given; its click opens
			// the choice dialog with the list passed to the constructor.
			llContainerItem2.setVisibility(View.VISIBLE);
			btnSelectItem2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showItemsChoiceDialog(itemDef2, itemList2);
				}
			});
			// Html.fromHtml renders the description as styled text, so markup inside it is
			// interpreted rather than shown.
			txtSelectItem2.setText(Html.fromHtml(itemDef2.getDescription()));
		} else {
			llContainerItem2.setVisibility(View.GONE);
		}
		// Starts blank in create mode; edit mode or a later selection replaces it with the first
		// selected item's description.
		btnSelectItem1.setText("");
		btnSelectItem1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showItemsChoiceDialog(itemDef1, itemList1);
			}
		});
		
		// Set buttons for detail event
		btnSelectedItemDetail1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnEventDialogListener != null) {
					Vector<ItemDetail> vItems = getSelectedItem(itemDef1);
					if (vItems.size() > 0) {
						mOnEventDialogListener.onButtonDetailClicked(itemDef1, vItems.get(0));
					}
				}
			}
		});
		
		// Set visibility of containers based on EventType
		if (mEventType == EventType.LOOKUP_ONLY) {
			// LOOKUP_ONLY needs a non-null itemDef1, since its description is read here; for types
			// other than these two, both containers keep the visibility the layout gives them.
			llContainerItem1.setVisibility(View.VISIBLE);
			llContainerFree.setVisibility(View.GONE);
			txtSelectItem1.setText(Html.fromHtml(itemDef1.getDescription()));
		} else if (mEventType == EventType.FREE_ONLY) {
			llContainerItem1.setVisibility(View.GONE);
			llContainerFree.setVisibility(View.VISIBLE);
		}
		
		// Add listeners to datetime buttons
		btnStartDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the button text does not parse, date keeps its initial value of now, so the
				// picker opens on today.
				Date date = new Date();
	            try {
	            	date = mSdatef.parse(String.valueOf(btnStartDate.getText()));
				} catch (ParseException e) {
					// nothing to do
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				DateDialog dateDialog = new DateDialog(mContext, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				dateDialog.setDividerColor(mDividerColor);
				dateDialog.setOnDateDialogListener(new OnDateDialogListener(){
					@Override
					public void onDateChanged(int year, int month, int dayOfMonth, Calendar calendar) {
						// Writing back through mSdatef keeps the text in the form mSdatetimef
						// parses later.
						btnStartDate.setText(mSdatef.format(calendar.getTime()));
					}
				});
				dateDialog.show();
			}
		});
		btnEndDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Date date = new Date();
	            try {
	            	date = mSdatef.parse(String.valueOf(btnEndDate.getText()));
				} catch (ParseException e) {
					// nothing to do
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				DateDialog dateDialog = new DateDialog(mContext, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				dateDialog.setDividerColor(mDividerColor);
				dateDialog.setOnDateDialogListener(new OnDateDialogListener(){
					@Override
					public void onDateChanged(int year, int month, int dayOfMonth, Calendar calendar) {
						btnEndDate.setText(mSdatef.format(calendar.getTime()));
					}
				});
				dateDialog.show();
			}
		});
		btnStartTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Date date = new Date();
	            try {
	            	// Only hour and minute are read from the result, so the default date that
	            	// parsing a time-only string yields does not matter.
	            	date = mStimef.parse(String.valueOf(btnStartTime.getText()));
				} catch (ParseException e) {
					// nothing to do
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				TimeDialog timeDialog = new TimeDialog(mContext, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
				timeDialog.setDividerColor(mDividerColor);
				timeDialog.setOnTimeDialogListener(new OnTimeDialogListener(){
					@Override
					public void onTimeChanged(int hour, int minute, Calendar calendar) {
						btnStartTime.setText(mStimef.format(calendar.getTime()));
					}
				});
				timeDialog.show();
			}
		});
		btnEndTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Date date = new Date();
	            try {
	            	date = mStimef.parse(String.valueOf(btnEndTime.getText()));
				} catch (ParseException e) {
					// nothing to do
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				TimeDialog timeDialog = new TimeDialog(mContext, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
				timeDialog.setDividerColor(mDividerColor);
				timeDialog.setOnTimeDialogListener(new OnTimeDialogListener(){
					@Override
					public void onTimeChanged(int hour, int minute, Calendar calendar) {
						btnEndTime.setText(mStimef.format(calendar.getTime()));
					}
				});
				timeDialog.show();
			}
		});
		
		/*
		 * Configure dialog data
		 */
		if (editCalendarEvent != null) {
			
			/* 
			 * Retrieve selected item (if any)
			 */
			if (itemDef1 != null && itemList1 != null) {
				// Selection order follows itemList1, not the event's stored order; matching relies
				// on ItemDetail's equals through contains.
				for (ItemDetail item : itemList1) {
					if (mEditCalendarEvent.getItemsDetails(itemDef1).contains(item)) {
						addSelectedItem(itemDef1, item);
					}
				}
				ItemDetail firsSelectedItem1 = null; 
				if (getSelectedItem(itemDef1).size() > 0) {
					firsSelectedItem1 = getSelectedItem(itemDef1).get(0);
				}
				txtSelectItem1.setText(Html.fromHtml(itemDef1.getDescription()));
				// Empty text when the event has no item of this type; the detail button becomes
				// visible only if a selection exists and the definition has details.
				btnSelectItem1.setText(Html.fromHtml(firsSelectedItem1 != null ? firsSelectedItem1.getDescription() : ""));
				if (firsSelectedItem1 != null && itemDef1.hasDetail()) {
					btnSelectedItemDetail1.setVisibility(View.VISIBLE);
				}
			}
			// ItemDef2
			if (itemDef2 != null && itemList2 != null) {
				for (ItemDetail item : itemList2) {
					if (mEditCalendarEvent.getItemsDetails(itemDef2).contains(item)) {
						addSelectedItem(itemDef2, item);
					}
				}
				ItemDetail firsSelectedItem2 = null; 
				if (getSelectedItem(itemDef2).size() > 0) {
					firsSelectedItem2 = getSelectedItem(itemDef2).get(0);
				}
				txtSelectItem2.setText(Html.fromHtml(itemDef2.getDescription()));
				btnSelectItem2.setText(Html.fromHtml(firsSelectedItem2 != null ? firsSelectedItem2.getDescription() : ""));
			}
			
			// Retrieve selected color
			mSelectedColor = mEditCalendarEvent.getColor();
			
			// Set other fields and button titles
			btnEventColor.setText(mContext.getString(R.string.dlg_planner_editevent_title));
			// These literal patterns must stay equal to those of mSdatef and mStimef, or the
			// combined parse in checkData fails.
			btnStartDate.setText(mEditCalendarEvent.getStartDate("dd/MM/yyyy"));
			btnStartTime.setText(mEditCalendarEvent.getStartDate("HH:mm"));
			btnEndDate.setText(mEditCalendarEvent.getEndDate("dd/MM/yyyy"));
			btnEndTime.setText(mEditCalendarEvent.getEndDate("HH:mm"));
			txtEventTitle.setText(Html.fromHtml(mEditCalendarEvent.getTitle()));
			txtEventDescription.setText(Html.fromHtml(mEditCalendarEvent.getDescription()));
			
			// Buttons
			builder.setNegativeButton(mContext.getString(R.string.dlg_planner_btn_delete), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteEditEvent();
				}
			});
			builder.setPositiveButton(mContext.getString(R.string.dlg_planner_btn_update), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateEditEvent();
				}
			});

		} else {
			
			btnEventColor.setText(mContext.getString(R.string.dlg_planner_newevent_title));
			
			// Set random available color 
			Random rColor = new Random();
			// Random index into the palette; with four colors nextInt(4) yields 0 to 3, always in
			// range.
			mSelectedColor = availableEventsColors.get(rColor.nextInt(availableEventsColors.size())).getColor();
			
			// Begin date is the given calendar
			btnStartDate.setText(mSdatef.format(startCalendar.getTime()));
			btnStartTime.setText(mStimef.format(startCalendar.getTime()));
			
			// End date is 1 hour after the begin date
			startCalendar.add(Calendar.HOUR_OF_DAY, 1);
			btnEndDate.setText(mSdatef.format(startCalendar.getTime()));
			btnEndTime.setText(mStimef.format(startCalendar.getTime()));
			
			// Buttons
			builder.setNegativeButton(mContext.getString(R.string.btn_dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(mContext.getString(R.string.dlg_planner_btn_create), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					createNewEvent();
				}
			});
		}
		
		/*
		 * Init other fields
		 */
		// Selected color button and simple color dialog
		btnEventColor.setBackgroundColor(mSelectedColor);
		btnEventColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogSimpleColorSelector scDialog = new DialogSimpleColorSelector(context, mAvailableEventsColors);
				scDialog.setDividerColor(mDividerColor);
				scDialog.setOnSimpleDialogColorListener(new OnSimpleColorDialogListener() {
					@Override
					public void onSelectedColor(int color) {
						// Kept in the field so refreshEditCalendarEvent stores the last color
						// picked when the user confirms.
						mSelectedColor = color;
						btnEventColor.setBackgroundColor(color);
					}
				});
				scDialog.show();
			}
		});
		
		// Add listener
		btnSelectedItemDetail1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes null as the detail when nothing is selected for itemDef1, so the listener
				// must accept a null item.
				ItemDetail detail = getSelectedItem(itemDef1).size() > 0 ? getSelectedItem(itemDef1).get(0) : null;
				if (mOnEventDialogListener != null) {
					mOnEventDialogListener.onButtonDetailClicked(itemDef1, detail);
				}
			}
		});
		
		/*
		 * Build the dialog
		 */
		mDialog = builder.create();
		// Keeps the soft keyboard hidden when the dialog opens, even though it holds text fields.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	
	/**
	 * Add a selected item
	 * 
	 * @param itemDef
	 * @param item
	 */
	private void addSelectedItem(ItemDef itemDef, ItemDetail item) {
		// Appends under itemDef.getType(), creating the vector on first use; there is no duplicate
		// check, so an item added twice appears twice.
		if (mSelectedItem.containsKey(itemDef.getType())) {
			Vector<ItemDetail> vItems = mSelectedItem.get(itemDef.getType());
			vItems.add(item);
		} else {
			Vector<ItemDetail> vItems = new Vector<ItemDetail>();
			vItems.add(item);
			mSelectedItem.put(itemDef.getType(), vItems);
		}
	}
	
	/**
	 * Returns the stored vector itself, so a caller that changes it changes the selection; a null
	 * itemDef or an unknown type yields a new empty vector, never null.
	 */
	private Vector<ItemDetail> getSelectedItem(ItemDef itemDef) {
		Vector<ItemDetail> v = new Vector<ItemDetail>();
		if (itemDef != null && mSelectedItem.containsKey(itemDef.getType())) {
			v = mSelectedItem.get(itemDef.getType());
		}
		return v;
	}
	
	/**
	 * Set selected item(s)
	 */
	private void setSelectedItems(ItemDef itemDef, Vector<ItemDetail> items) {
		// Replaces the whole selection for the type; Hashtable refuses null values, so items must
		// be non-null. The rows are matched by getDefType(), item 1 first, and button text changes
		// only for a non-empty selection, so an emptied selection leaves the old description
		// shown.
		mSelectedItem.put(itemDef.getType(), items);
		if (mItemDef1 != null && itemDef.getDefType() == mItemDef1.getDefType()) {
			if (items != null && items.size() > 0) {
				btnSelectItem1.setText(Html.fromHtml(items.get(0).getDescription()));
			}
			if (itemDef.hasDetail()) {
				btnSelectedItemDetail1.setVisibility(View.VISIBLE);
			} else {
				btnSelectedItemDetail1.setVisibility(View.GONE);
			}
		} else {
			if (mItemDef2 != null && itemDef.getDefType() == mItemDef2.getDefType()) {
				if (items != null && items.size() > 0) {
					btnSelectItem2.setText(Html.fromHtml(items.get(0).getDescription()));
				}
			}
		}
	}
	
	/**
	 * Show items choice
	 */
	private void showItemsChoiceDialog(ItemDef itemDef, Vector<ItemDetail> itemList) {
		// The current selection is passed in so the choice dialog can show it preselected; the
		// result returns through onSelectedItems into setSelectedItems.
		Vector<ItemDetail> vSelectedItems = getSelectedItem(itemDef);
		DialogItemsChoice itemsChoiceDialog = new DialogItemsChoice(mContext, itemDef);
		itemsChoiceDialog.setDividerColor(mDividerColor);
		itemsChoiceDialog.setObjectsList(itemList, vSelectedItems);
		itemsChoiceDialog.setOnItemChoiceDialogListener(new OnItemChoiceDialogListener() {
			@Override
			public void onButtonDetailClicked(ItemDef itemDef, ItemDetail itemDetail) {
				if (mOnEventDialogListener != null) {
					mOnEventDialogListener.onButtonDetailClicked(itemDef, itemDetail);
				}
			}
			@Override
			public void onSelectedItems(ItemDef itemDef, Vector<ItemDetail> selectedItems) {
				setSelectedItems(itemDef, selectedItems);
			}
		});
		itemsChoiceDialog.show();
	}
	
	/**
	 * Update edit calendar event with new data (start, end, description, title, items, color)
	 */
	private void refreshEditCalendarEvent() {
		
		// Copies the dialog fields into mEditCalendarEvent, creating one first in create mode;
		// both callers run it only after checkData has passed.
		if (mEditCalendarEvent == null) {
			// Build an empty calendar event
			mEditCalendarEvent = new CalendarViewEvent(Long.toString(System.currentTimeMillis()), 0, 0);
		}
		
		Date dtStart = new Date();;
	    Date dtEnd = new Date();;

		try {
			// The date text and time text are joined by one space to match mSdatetimef. On failure
			// the exception is only logged and any value not yet parsed stays at now; a bad end
			// text leaves dtEnd at now while dtStart keeps its parsed value.
			dtStart = mSdatetimef.parse(btnStartDate.getText() + " " + btnStartTime.getText());
			dtEnd = mSdatetimef.parse(btnEndDate.getText() + " " + btnEndTime.getText());
		} catch (Exception e) {
			Log.printException(this, e);
		}
		// Set start end
		mEditCalendarEvent.setStart(dtStart.getTime());
		mEditCalendarEvent.setEnd(dtEnd.getTime());
		
		// Set title/description
		mEditCalendarEvent.setDescription(txtEventDescription.getText().toString());
		mEditCalendarEvent.setTitle(txtEventTitle.getText().toString());
		
		// Set selected items
		if (mItemDef1 != null) {
			// Stores the live selection vector from mSelectedItem for each defined type.
			mEditCalendarEvent.setSelectedItems(mItemDef1, getSelectedItem(mItemDef1));
		}
		if (mItemDef2 != null) {
			mEditCalendarEvent.setSelectedItems(mItemDef2, getSelectedItem(mItemDef2));
		}
		
		// Set color
		mEditCalendarEvent.setColor(mSelectedColor);
	}
	
	
	/**
	 * Get user's confirm to delete existing event.
	 */
	private void deleteEditEvent() {
		// Without a listener nothing happens, since the confirmation would have nobody to report
		// to.
		if (mOnEventDialogListener != null) {
			// Confirm delete
			CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
			builder.setDividerColor(mDividerColor);
			builder.setTitle(mContext.getString(R.string.dlg_planner_confirm_delete_event_title));
			builder.setMessage(mContext.getString(R.string.dlg_planner_confirm_delete_event_message));
			// Not cancelable, so the user must choose Cancel or OK.
			builder.setCancelable(false);
			builder.setNegativeButton(mContext.getString(R.string.btn_dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(mContext.getString(R.string.btn_dialog_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closes the confirmation, then the main dialog, then reports;
					// refreshEditCalendarEvent is not called on this path, so field edits are not
					// copied into the deleted event.
					dialog.dismiss();
					mDialog.dismiss();
					mOnEventDialogListener.onDeleteEditEvent(mEditCalendarEvent);
				}
			});		
			builder.show();
		}
	}
	
	
	/**
	 * Update calendar event with new data. If something goes wrong show a toast.
	 */
	private void updateEditEvent() {
		// Before update check fields
		if (checkData()) {
			// Close dialog
			refreshEditCalendarEvent();
			// Reached only after checkData passed and the event was refreshed; a failed check
			// leaves mEditCalendarEvent untouched and only shows the toast.
			mDialog.dismiss();
			if (mOnEventDialogListener != null) {
				mOnEventDialogListener.onUpdateEditEvent(mEditCalendarEvent);
			}
		} else {
			Toast.makeText(mContext, R.string.dlg_planner_msg_check, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Create a new event. If something goes wrong show a toast.
	 */
	private void createNewEvent() {
		// Before update check fields
		if (checkData()) {			
			// Close dialog
			refreshEditCalendarEvent();
			// Same flow as updateEditEvent, but reports through onCreateNewEvent with the event
			// refreshEditCalendarEvent just built.
			mDialog.dismiss();
			if (mOnEventDialogListener != null) {
				mOnEventDialogListener.onCreateNewEvent(mEditCalendarEvent);
			}
		} else {
			Toast.makeText(mContext, R.string.dlg_planner_msg_check, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Show dialog
	 */
	public void show() {
		// mDialog is created in the constructor, so this works on any constructed instance.
		mDialog.show();
	}

	
	/**
	 * Check if selected dates/times and required items are correct
	 * 
	 * @return true/false
	 */
	public boolean checkData() {
		
		// Both item checks start true, so a missing or optional definition never fails validation.
		boolean chkItem1 = true;
		boolean chkItem2 = true;
		
		Date dtStart = new Date();;
	    Date dtEnd = new Date();;

		try {
			// Same parse as refreshEditCalendarEvent; on failure the values not yet parsed stay at
			// now and only a log entry is written.
			dtStart = mSdatetimef.parse(btnStartDate.getText() + " " + btnStartTime.getText());
			dtEnd = mSdatetimef.parse(btnEndDate.getText() + " " + btnEndTime.getText());
		} catch (Exception e) {
			Log.printException(this, e);
		}
		// Check correctness of date
		boolean chkDate = dtStart.getTime() <= dtEnd.getTime();
		if (chkDate) {
			// Check correctness of elements 
			if (mItemDef1 != null) {
				if (mItemDef1.isRequired()) {
					// Check only if required
					Vector<ItemDetail> vItems = getSelectedItem(mItemDef1);
					// A required definition fails only when its selection is empty; one selected
					// item is enough.
					if (vItems.size() == 0) {
						chkItem1 = false;
					}
				}
			}		
			if (mItemDef2 != null) {
				if (mItemDef2.isRequired()) {
					// Check only if required
					Vector<ItemDetail> vItems = getSelectedItem(mItemDef2);
					if (vItems.size() == 0) {
						chkItem2 = false;
					}
				}
			}		
		}		
		// Return all checks
		return chkDate && chkItem1 && chkItem2;		
	}
		
}
