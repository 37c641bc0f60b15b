/*
 * Binds a list of CalendarViewEvent objects to rows and tracks one selected event by its key.
 * getView reuses a ViewHolder per row view. It shows the time range, colour, title (or first
 * table-data detail), free-data details and notes. It also sets each radio button's checked state
 * from the stored key. Clicks on a row's radio button go through onItemClick, which toggles the
 * selection, informs the listener and redraws every row. Edit, detail and plain-title clicks are
 * forwarded straight to the listener.
 */
package com.belsaro.android.lib.gui.widget.planner;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.gui.widget.planner.listener.OnEventAdapterListener;
import com.belsaro.android.lib.gui.widget.planner.model.CalendarViewEvent;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef.Type;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;

import java.util.Calendar;
import java.util.Vector;

class EventAdapter extends ArrayAdapter<CalendarViewEvent> {

	private OnEventAdapterListener mListener = null;
	private boolean readOnly = false;
	private Context mContext = null;
	/**
	 * Last radio button view selected by a click. Row views are recycled, so onItemClick also
	 * compares event keys before treating a click as a deselect.
	 */
	private RadioButton lastChecked = null;
	/**
	 * Key of the selected event, which decides which row getView draws as checked.
	 */
	private String mEventKey = null;

	public EventAdapter(Context context, Vector<CalendarViewEvent> list, OnEventAdapterListener listener) {

		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, list);
		mContext = context;
		mListener = listener;

	}

	public void setReadOnly(boolean readOnlyMode) {
		this.readOnly = readOnlyMode;
		// Redraws rows so edit buttons appear or disappear at once.
		notifyDataSetChanged();
	}

	public void setSelectedEvent(String eventKey) {
		mEventKey = eventKey;
		notifyDataSetChanged();
	}

	public String getSelectedEventKey() {
		return mEventKey;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Get data
		final CalendarViewEvent viewEvent = getItem(position);

		ViewHolder viewHolder;

		// A new row view gets a ViewHolder stored in its tag; recycled views reuse it and skip the
		// findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.planner_event_list_row, null);

			viewHolder = new ViewHolder();

			viewHolder.conteiner = (LinearLayout) convertView.findViewById(R.id.conteiner);

			viewHolder.item = (RadioButton) convertView.findViewById(R.id.itemValue);
			viewHolder.itemValueReported = (TextView) convertView.findViewById(R.id.itemValueReported);
			viewHolder.color = (ImageView) convertView.findViewById(R.id.eventColor);
			viewHolder.editEvent = (ImageButton) convertView.findViewById(R.id.btnEditEvent);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.other = (TextView) convertView.findViewById(R.id.other);
			viewHolder.note = (TextView) convertView.findViewById(R.id.note);
			viewHolder.noteLabel = (TextView) convertView.findViewById(R.id.noteLabel);
			viewHolder.detailButton = (ImageButton) convertView.findViewById(R.id.btnSelectedItemDetail1);
			viewHolder.layoutReported = (LinearLayout) convertView.findViewById(R.id.layoutReported);
			viewHolder.layoutNotReported = (LinearLayout) convertView.findViewById(R.id.layoutNotReported);
			viewHolder.reportedImage = (ImageView) viewHolder.layoutReported.findViewById(R.id.reported);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Child views are made non-focusable on every bind; focusable children in a ListView row
		// would keep the row from receiving item clicks.
		viewHolder.conteiner.setFocusable(false);
		viewHolder.item.setFocusable(false);
		viewHolder.itemValueReported.setFocusable(false);
		viewHolder.color.setFocusable(false);
		viewHolder.editEvent.setFocusable(false);
		viewHolder.time.setFocusable(false);
		viewHolder.other.setFocusable(false);
		viewHolder.note.setFocusable(false);
		viewHolder.noteLabel.setFocusable(false);
		viewHolder.detailButton.setFocusable(false);
		viewHolder.layoutReported.setFocusable(false);
		viewHolder.layoutNotReported.setFocusable(false);
		viewHolder.reportedImage.setFocusable(false);

		// Tags and click listeners are reset on each bind because a recycled view still holds the
		// previous position's event.
		viewHolder.item.setTag(viewEvent);
		viewHolder.itemValueReported.setTag(viewEvent);
		viewHolder.editEvent.setTag(viewEvent);
		viewHolder.detailButton.setTag(viewEvent);

		viewHolder.editEvent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (mListener != null) {
					mListener.OnEventEditClick(viewEvent);
				}

			}
		});

		viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (mListener != null) {
					mListener.OnEventDetailClick(viewEvent);
				}

			}
		});

		viewHolder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onItemClick(view);
			}
		});

		viewHolder.itemValueReported.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onItemClick(view);
			}
		});

		Calendar calendarStart = Calendar.getInstance();
		calendarStart.setTimeInMillis(viewEvent.getStartInMillis());

		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.setTimeInMillis(viewEvent.getEndInMillis());

		// Se c'e' uno start time ...
		if (viewEvent.getStartInMillis() > 0) {

			viewHolder.time.setVisibility(View.VISIBLE);

			// Se lo start e' lo stesso giorno dell'end ...
			if (calendarStart.get(Calendar.YEAR) == calendarEnd.get(Calendar.YEAR)
					&& calendarStart.get(Calendar.DAY_OF_YEAR) == calendarEnd.get(Calendar.DAY_OF_YEAR)) {
				viewHolder.time.setText(viewEvent.getStartDate("HH:mm") + " - " + viewEvent.getEndDate("HH:mm"));
			} else {
				// Normale
				viewHolder.time.setText(viewEvent.getStartDate("dd MMM HH:mm") + " - " + viewEvent.getEndDate("dd MMM HH:mm"));
			}

		} else {
			// Non c'e' uno startTime
			viewHolder.time.setVisibility(View.GONE);
		}

		viewHolder.color.setBackgroundColor(viewEvent.getColor());

		if (viewEvent.hasDetail())
			viewHolder.detailButton.setVisibility(View.VISIBLE);
		else
			viewHolder.detailButton.setVisibility(View.GONE);

		viewHolder.item.setText(Html.fromHtml(viewEvent.getTitle()));
		viewHolder.itemValueReported.setText(Html.fromHtml(viewEvent.getTitle()));

		// Selectable events show the layout with the radio button; others show the reported
		// layout, whose plain title forwards clicks as OnEventClick.
		if (viewEvent.isSelectable()) {
			viewHolder.item.setEnabled(true);
			viewHolder.layoutReported.setVisibility(View.GONE);
			viewHolder.layoutNotReported.setVisibility(View.VISIBLE);
		} else {
			viewHolder.layoutReported.setVisibility(View.VISIBLE);
			viewHolder.layoutNotReported.setVisibility(View.GONE);
		}

		String otherDetails = "";

		// When table data exists, the first detail of the first table-data definition replaces the
		// title in both layouts.
		if (viewEvent.containsDefType(Type.TABLE_DATA)) {

			Vector<ItemDef> vDefs = viewEvent.getItemDefByType(Type.TABLE_DATA);

			Vector<ItemDetail> vItems = viewEvent.getItemsDetails(vDefs.get(0));

			if (vItems.size() > 0) {
				viewHolder.item.setText(Html.fromHtml(vItems.get(0).getDescription()));
				viewHolder.itemValueReported.setText(Html.fromHtml(vItems.get(0).getDescription()));
			}

		}

		// All free-data detail descriptions are joined with ", ", e.g. "Room 2" and "Projector"
		// give "Room 2, Projector"; an empty result hides the line.
		int s = viewEvent.getItemDefByType(Type.FREE_DATA).size();

		for (int i = 0; i < s; i++) {

			ItemDef itemDef = viewEvent.getItemDefByType(Type.FREE_DATA).get(i);

			Vector<ItemDetail> vItems = viewEvent.getItemsDetails(itemDef);
			for (ItemDetail itemDetail : vItems) {
				otherDetails += (otherDetails.length() == 0 ? itemDetail.getDescription() : ", " + itemDetail.getDescription());
			}

		}

		if (otherDetails.trim().isEmpty() == false) {
			viewHolder.other.setText(Html.fromHtml(otherDetails));
			viewHolder.other.setVisibility(View.VISIBLE);
		} else {
			viewHolder.other.setVisibility(View.GONE);
		}

		String note = viewEvent.getDescription();

		if (note.trim().isEmpty() == false) {
			viewHolder.note.setVisibility(View.VISIBLE);
			viewHolder.noteLabel.setVisibility(View.VISIBLE);
			viewHolder.note.setText(Html.fromHtml(note));
		} else {
			viewHolder.note.setVisibility(View.GONE);
			viewHolder.noteLabel.setVisibility(View.GONE);
		}

		// Checked state comes only from mEventKey, so a recycled view never keeps an old row's
		// tick.
		if ((mEventKey != null) && (viewEvent.getEventKey().equals(mEventKey)))
			viewHolder.item.setChecked(true);
		else
			viewHolder.item.setChecked(false);

		// The edit button is hidden when either the whole adapter or the single event is
		// read-only.
		if ((readOnly == true) || (viewEvent.isReadonly()))
			viewHolder.editEvent.setVisibility(View.GONE);
		else
			viewHolder.editEvent.setVisibility(View.VISIBLE);

		viewHolder.reportedImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.planner_btn_event));

		return convertView;

	}

	private class ViewHolder {
		public ImageView color;
		public RadioButton item;
		public ImageButton editEvent;
		public TextView time;
		public TextView other;
		public TextView note;
		public TextView noteLabel;
		public ImageButton detailButton;
		public LinearLayout conteiner;
		public TextView itemValueReported;
		public LinearLayout layoutReported;
		public LinearLayout layoutNotReported;
		public ImageView reportedImage;
	}

	/**
	 * RadioButton is tested before TextView because it is itself a TextView subclass. A click on
	 * the already selected button with a matching key clears the selection and reports null; any
	 * other radio click selects that event and reports it.
	 */
	private void onItemClick(View view) {
		if (view instanceof RadioButton) {

			RadioButton rb = (RadioButton) view;
			CalendarViewEvent event = (CalendarViewEvent) rb.getTag();

			if ((rb == lastChecked) && (event.getEventKey().equals(mEventKey))) {

				lastChecked = null;
				rb.setChecked(false);
				if (mListener != null)
					mListener.OnEventSelected(null);
				mEventKey = null;

			} else {

				lastChecked = rb;
				rb.setChecked(true);
				if (mListener != null)
					mListener.OnEventSelected((CalendarViewEvent) rb.getTag());
				mEventKey = event.getEventKey();

			}

		} else if (view instanceof TextView) {
			TextView txt = (TextView) view;
			if (mListener != null) {
				mListener.OnEventClick((CalendarViewEvent) txt.getTag());
			}
		}

		// Redraws all rows so the previously checked row is unchecked from the new key.
		notifyDataSetChanged();

	}

}
