/*
 * Shows a choice dialog of ItemDetail rows for one ItemDef. Rows are checkboxes when the ItemDef
 * allows multiple choice and radio-style buttons otherwise, and a search panel can filter them.
 * setObjectsList stores the full list, copies it into the displayed list and draws the rows, which
 * seeds the working selection from the caller's selection. Row clicks then edit that working
 * selection, and search() narrows the displayed list and redraws it from the working selection so
 * ticks survive filtering. The OK button hands the working selection to the listener.
 */
package com.belsaro.android.lib.gui.widget.planner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.widget.planner.listener.OnItemChoiceDialogListener;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;
import com.belsaro.android.lib.log.Log;

import java.util.Vector;

class DialogItemsChoice {

	private Context mContext = null;
	private ImageButton btnSearch = null;
	private EditText txtSearch = null;
	private LinearLayout panelSearch = null;
	private LinearLayout panelResult = null;
	private LayoutInflater inflater = null;
	/**
	 * Radio-style button last turned on by cbOnClick, used to spot a second click on the same row.
	 * Rows pre-checked by drawObject do not set it.
	 */
	private CompoundButton mLastChecked = null;
	private OnItemChoiceDialogListener mOnItemChoiceDialogListener = null;
	/**
	 * Buttons of the rows currently drawn, in display order. Rebuilt by every drawObject and
	 * scanned by cbOnClick to uncheck the other radio row.
	 */
	private Vector<CompoundButton> mVOfCb = new Vector<CompoundButton>();
	/**
	 * Full list from the caller; search() always filters from this, never from the displayed
	 * subset.
	 */
	private Vector<ItemDetail> mItemList = null;
	private Vector<ItemDetail> mShowedItemList = null;
	/**
	 * Initial selection from the caller, read only when drawObject runs with isInit true.
	 */
	private Vector<ItemDetail> mSelectedItemList = null;
	/**
	 * Working selection: edited by clicks and passed to the listener on OK.
	 */
	private Vector<ItemDetail> mNewSelectedItemList = null;
	private ItemDef mItemDef = null;
	private int mDividerColor = 0;
	private View mainView;
	private AlertDialog mDialog = null;

	public DialogItemsChoice(Context context, ItemDef item) {

		mContext = context;
		mItemDef = item;
		mItemList = new Vector<ItemDetail>();
		mShowedItemList = new Vector<ItemDetail>();
		mSelectedItemList = new Vector<ItemDetail>();
		mNewSelectedItemList = new Vector<ItemDetail>();

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView = inflater.inflate(R.layout.dialog_items_choice, null);

		panelSearch = (LinearLayout) mainView.findViewById(R.id.panelSearch);
		panelResult = (LinearLayout) mainView.findViewById(R.id.panelResult);

		if (item.isCanSearch())
			panelSearch.setVisibility(View.VISIBLE);
		else
			panelSearch.setVisibility(View.GONE);

		btnSearch = (ImageButton) mainView.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				search();
			}
		});

		txtSearch = (EditText) mainView.findViewById(R.id.txtSearch);

	}

	public void setDividerColor(int color) {
		this.mDividerColor = color;
	}

	public void show() {

		try {

			CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
			builder.setDividerColor(mDividerColor);
			builder.setTitle(mItemDef.getDescription());
			builder.setView(mainView);
			builder.setCancelable(true);
			builder.setPositiveButton(mContext.getString(R.string.btn_dialog_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

					// The working Vector itself is passed, not a copy.
					if (mOnItemChoiceDialogListener != null) {
						mOnItemChoiceDialogListener.onSelectedItems(mItemDef, mNewSelectedItemList);
					}

				}
			});

			builder.setNegativeButton(mContext.getString(R.string.btn_dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			mDialog = builder.create();
			
		} catch (Exception e) {
			Log.println("AboutDialog.show() error : " + e.getMessage());
		}
		
		mDialog.show();
		// Keeps the soft keyboard hidden when the dialog opens, even though the dialog contains
		// the search field.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	public void setOnItemChoiceDialogListener(OnItemChoiceDialogListener listener) {
		mOnItemChoiceDialogListener = listener;
	}

	public void setObjectsList(Vector<ItemDetail> items, Vector<ItemDetail> selectedItems) {

		// The caller's vector is kept as the full list, while its elements are copied into the
		// displayed list so search can clear and refill that list without touching the caller's
		// data.
		if (items != null) {
			this.mItemList = items;
			mShowedItemList.clear();
			for (int i = 0; i < mItemList.size(); i++) {
				mShowedItemList.add(mItemList.get(i));
			}
		} else {
			mItemList.clear();
			mShowedItemList.clear();
		}

		// A null selection becomes an empty one, so drawObject can call contains without a null
		// check.
		mSelectedItemList = selectedItems == null ? new Vector<ItemDetail>() : selectedItems;

		this.drawObject(true);

	}

	/**
	 * isInit true marks rows found in the caller's selection and adds them to the working
	 * selection. False, used after a search, marks rows from the working selection instead, so
	 * choices made before filtering stay ticked.
	 */
	private void drawObject(boolean isInit) {

		panelResult.removeAllViews();
		mVOfCb.clear();

		ImageView imgLineSeparator = null;
		for (final ItemDetail item : mShowedItemList) {

			View rowView = null;
			if (mItemDef.isCanMultipleChoice()) {
				rowView = inflater.inflate(R.layout.planner_checkbutton, null);
			} else {
				rowView = inflater.inflate(R.layout.planner_radiobutton, null);
			}

			// Only the last row's separator survives the loop, and it is hidden afterwards so no
			// line trails the final row.
			imgLineSeparator = (ImageView) rowView.findViewById(R.id.imgLineSeparator);
			final CompoundButton cb = (CompoundButton) rowView.findViewById(R.id.itemValue);
			cb.setText(Html.fromHtml(item.getDescription()));
			// The tag carries the ItemDetail back to cbOnClick.
			cb.setTag(item);
			if ((isInit ? mSelectedItemList : mNewSelectedItemList).contains(item)) {
				cb.setChecked(true);
				if (isInit)
					mNewSelectedItemList.add(item);
			}

			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cbOnClick(cb);
				}
			});

			mVOfCb.add(cb);

			Button btnDetail = (Button) rowView.findViewById(R.id.itemButton);

			if (mItemDef.hasDetail())
				btnDetail.setVisibility(View.VISIBLE);
			else
				btnDetail.setVisibility(View.GONE);

			btnDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemChoiceDialogListener != null) {
						mOnItemChoiceDialogListener.onButtonDetailClicked(mItemDef, item);
					}
				}
			});

			panelResult.addView(rowView);

		}

		if (imgLineSeparator != null)
			imgLineSeparator.setVisibility(View.GONE);
	}

	/**
	 * Moves focus to the search button and hides the keyboard opened by the search field; any
	 * failure here is ignored so selection handling still runs.
	 */
	private void cbOnClick(CompoundButton srcCb) {

		// hide virtual keyboard
		try {
			btnSearch.setFocusable(true);
			btnSearch.requestFocus();
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
		} catch (Exception e) {
		}

		// The widget has already toggled itself when onClick fires, so the list follows the
		// button's new checked state.
		if (mItemDef.isCanMultipleChoice()) {

			// multiplo

			if (srcCb.isChecked()) {
				mNewSelectedItemList.add((ItemDetail) srcCb.getTag());
			} else {
				mNewSelectedItemList.remove(srcCb.getTag());
			}

		} else {

			// comportamento di tipo radio button

			CompoundButton cb = null;

			// Radio mode: the selection is emptied first and then holds at most the one clicked
			// item. Example with rows A and B: click A gives [A]; click B gives [B] and unchecks
			// A; click B again gives [] and unchecks B.
			mNewSelectedItemList.clear();

			if (srcCb != mLastChecked) {

				// non era checkato prima
				mLastChecked = srcCb;
				srcCb.setChecked(true);
				mNewSelectedItemList.add((ItemDetail) srcCb.getTag());

				int s = mVOfCb.size();
				for (int i = 0; i < s; i++) {
					cb = mVOfCb.get(i);

					if ((cb != srcCb) && cb.isChecked()) {
						// deseleziono l'altro
						cb.setChecked(false);
						// Stops at the first other checked button, since radio mode leaves at most
						// one checked.
						return;
					}

				}
			} else {
				// era gia' checkato prima (deseleziono)
				srcCb.setChecked(false);
				mLastChecked = null;
			}

		}

	}

	/**
	 * Case-insensitive substring match: the key and each description are upper-cased, so a key of
	 * "ros" matches "Rossi". The result is redrawn from the working selection.
	 */
	private void search() {

		mShowedItemList.clear();
		String key = this.txtSearch.getText().toString().toUpperCase();

		for (int i = 0; i < this.mItemList.size(); i++) {

			String compare = this.mItemList.get(i).getDescription().toUpperCase();

			if (compare.contains(key)) {
				mShowedItemList.add(this.mItemList.get(i));
			}

		}

		this.drawObject(false);
	}
}
