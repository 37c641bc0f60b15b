/*
 * Holds one calendar entry: a key, title, description, location, colour, image, start and end
 * times in epoch milliseconds, read-only, selectable and deleted flags, and an opaque tag. Item
 * definitions and their chosen details live in two hashtables keyed by the definition's type
 * string. setSelectedItem or setSelectedItems fill them, and they are read back per definition or
 * filtered by ItemDef.Type. The static comparator orders events by start and then by duration.
 * isInDay tests a day against the start and end formatted as yyyyMMdd.
 */
package com.belsaro.android.lib.gui.widget.planner.model;

import android.graphics.Bitmap;

import com.belsaro.android.lib.log.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class CalendarViewEvent {

	private String mEventKey = null;
	/**
	 * Chosen details per definition, keyed by ItemDef.getType(); a type can have an entry in
	 * mHsItemsDef without one here.
	 */
	private Hashtable<String, Vector<ItemDetail>> mHsItemsDetails = null;
	private Hashtable<String, ItemDef> mHsItemsDef = null;

	private String mTitle = "";
	private String mDescription = "";
	
	/**
	 * Start and end in milliseconds since the epoch; both stay 0 unless a constructor or
	 * setStart/setEnd sets them.
	 */
	private long mStartTime = 0;
	private long mEndTime = 0;
	
	private boolean mReadonly = false;
	private boolean mSelectable = true;

	private boolean mDeleted = false;
	private Object mTag = null;

	private int mColor;
	private String mLocation;
	private Bitmap mImage;

	/**
	 * Copies every field except mDeleted, so the copy starts as not deleted; the two hashtables
	 * are shared by reference, so selecting items on the copy also changes the original.
	 */
	public CalendarViewEvent(CalendarViewEvent calEvent) {
		mEventKey = calEvent.mEventKey;
		mHsItemsDetails = calEvent.mHsItemsDetails;
		mHsItemsDef = calEvent.mHsItemsDef;

		mTitle = calEvent.mTitle;
		mDescription	= calEvent.mDescription;
		mColor 			= calEvent.mColor;
		mLocation 		= calEvent.mLocation;
		mStartTime 		= calEvent.mStartTime;
		mEndTime 		= calEvent.mEndTime;
		mImage 			= calEvent.mImage;

		mReadonly 		= calEvent.mReadonly;
		mSelectable 	= calEvent.mSelectable;
		mTag 			= calEvent.mTag;
	}  
	
	/**
	 * Start and end stay 0 here; the hashtables are created empty so the item methods can use them
	 * at once.
	 */
	public CalendarViewEvent(String eventKey) {		
		mEventKey = eventKey;
		mHsItemsDetails = new Hashtable<String, Vector<ItemDetail>>();
		mHsItemsDef = new Hashtable<String, ItemDef>();
	}
	
	public CalendarViewEvent(String eventKey, long startMills, long endMills) {
		mEventKey = eventKey;
		
		mStartTime = startMills;
		mEndTime = endMills;
		
		mHsItemsDetails = new Hashtable<String, Vector<ItemDetail>>();
		mHsItemsDef = new Hashtable<String, ItemDef>();
	} 
	
	 
	
	
	public boolean isDeleted() {
		return mDeleted;
	}

	public void setDeleted(boolean deleted) {
		this.mDeleted = deleted;
	}
	
	public void setStart(long start) {
		this.mStartTime = start;
	}

	public void setEnd(long end) {
		this.mEndTime =  end;
	}
	
	
	
	
	
	
	
	
	
	
	
	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		this.mColor = color;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public Bitmap getImage() {
		return mImage;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setLocation(String location) {
		mLocation = location;
	}

	public String getLocation() {
		return mLocation;
	}
	
	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		this.mTag = tag;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getEventKey() {
		return mEventKey;
	}

	/**
	 * The long is boxed and formatted as epoch milliseconds in the default time zone and locale;
	 * the pattern yyyyMMdd gives the eight-digit day string that isInDay parses.
	 */
	public String getStartDate(String dateFormat) {
		DateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
		String date = df.format(mStartTime);
        return date;
	}

	public String getEndDate(String dateFormat) {
		DateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
		String date = df.format(mEndTime);
        return date;
	}

	/**
	 * Returns the stored vector itself, so changes to it change the event; returns a fresh empty
	 * vector when nothing is stored for the definition's type.
	 */
	public Vector<ItemDetail> getItemsDetails(ItemDef itemDef) {
		Vector<ItemDetail> v = new Vector<>();
		if(mHsItemsDetails.containsKey(itemDef.getType())) {
			v = mHsItemsDetails.get(itemDef.getType());
		}
		return v;
	}

	/**
	 * A null list keeps any earlier details for this type but still registers the definition; a
	 * non-null list replaces them.
	 */
	public void setSelectedItems(ItemDef itemDef, Vector<ItemDetail> itemsDetails) {
		if(itemsDetails != null) {
			mHsItemsDetails.put(itemDef.getType(), itemsDetails);
		}
		mHsItemsDef.put(itemDef.getType(), itemDef);
	}

	/**
	 * Wraps one detail in a new one-element vector and replaces any earlier list for the type;
	 * null keeps the earlier list.
	 */
	public void setSelectedItem(ItemDef itemDef, ItemDetail itemDetail) {
		if(itemDetail != null) {
			Vector<ItemDetail> vItemsDetail = new Vector<>();
			vItemsDetail.add(itemDetail);
			mHsItemsDetails.put(itemDef.getType(), vItemsDetail);
		}
		mHsItemsDef.put(itemDef.getType(), itemDef);
	}
	
	/**
	 * True when at least one registered definition has detail; false when none are registered.
	 */
	public boolean hasDetail() {
		boolean hsDetail = false;
		for(ItemDef itemDef : mHsItemsDef.values()) {
			if(itemDef.hasDetail()) {
				hsDetail = true;
				break;
			}
		}
		return hsDetail;
	}

	/**
	 * The order follows Hashtable.values(), not insertion order.
	 */
	public Vector<ItemDef> getItemDefs() {
		Vector<ItemDef> vDefs = new Vector<>();
		for(ItemDef itemDef : mHsItemsDef.values()) {
			vDefs.add(itemDef);
		}
		return vDefs;
	}

	public Vector<ItemDef> getItemDefByType(ItemDef.Type itemDefType) {
		Vector<ItemDef> vRDefs = new Vector<>();
		Vector<ItemDef> vDefs = getItemDefs();
		for(ItemDef itemDef : vDefs) {
			if(itemDef.getDefType() == itemDefType) {
				vRDefs.add(itemDef);
			}
		}
		return vRDefs;
	}
	
	public boolean containsDefType(ItemDef.Type itemDefType) {
		return getItemDefByType(itemDefType).size() > 0;
	}

	public boolean isReadonly() {
		return mReadonly;
	}

	public void setReadonly(boolean readonly) {
		this.mReadonly = readonly;
	}
	
	private static final Comparator<CalendarViewEvent> mComparator = new Comparator<CalendarViewEvent>() {
		@Override
		public int compare(CalendarViewEvent ev1, CalendarViewEvent ev2) {

			// Returns -1 when ev1 starts earlier and 1 when it starts later; for equal starts the
			// shorter event sorts first, and equal durations give 0. E.g. both start at 1000, ev1
			// ends at 4000 and ev2 at 2000: durations 3000 vs 1000, so the result is 1 and ev2
			// comes first.
			int res = -1;

			if(ev1.getStartInMillis() >= ev2.getStartInMillis()) {
				if(ev2.getStartInMillis() < ev1.getStartInMillis()) {
					res = 1;
				} else {
					// Starts same time
					// check longest
					if((ev1.getEndInMillis() - ev1.getStartInMillis()) >= (ev2.getEndInMillis() - ev2.getStartInMillis())) {
						res = (ev2.getEndInMillis() - ev2.getStartInMillis()) < (ev1.getEndInMillis() - ev1.getStartInMillis()) ? 1 : 0;
					}
				}
			}

			return res;
		}
	};

	public static Comparator<CalendarViewEvent> getComparator() {
		return mComparator;
	}
	
	public long getStartInMillis() {
		return mStartTime;
	}

	public long getEndInMillis() {
		return mEndTime;
	}
	
	public boolean isSelectable() {
		return mSelectable;
	}

	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}
	
	/**
	 * Compares the day as an integer against the start and end days, both ends included; yyyyMMdd
	 * digits sort numerically in day order, so an event spanning several days matches each of
	 * them. Any parse failure, such as a non-numeric argument, is caught and gives false.
	 */
	public boolean isInDay(String yyyyMMdd) {
		Log.println("TEVENT isInDay("+yyyyMMdd+")");
		try {
			int startDay = Integer.parseInt(getStartDate("yyyyMMdd"));
			int endDay   = Integer.parseInt(getEndDate("yyyyMMdd"));

			int day = Integer.parseInt(yyyyMMdd);

			Log.println("TEVENT day: "+ day + " mStartTime " +startDay + " mEndTime "+endDay);
			if(day >= startDay && day <= endDay) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
