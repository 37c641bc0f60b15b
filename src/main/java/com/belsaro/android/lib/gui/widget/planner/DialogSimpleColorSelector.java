/*
 * Shows a dialog listing each ColorListItem as a row with a colour swatch and its name. Rows are
 * built once in the constructor. show() wraps them in a dialog with only a cancel button and keeps
 * the dialog so a row click can close it. A row click passes the colour to the listener and
 * dismisses the dialog, but does nothing if no listener is set, so setOnSimpleDialogColorListener
 * is needed for a pick to take effect.
 */
package com.belsaro.android.lib.gui.widget.planner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.gui.widget.planner.listener.OnSimpleColorDialogListener;
import com.belsaro.android.lib.gui.widget.planner.model.ColorListItem;

import java.util.Vector;

class DialogSimpleColorSelector {

	private Context mContext = null;
	private OnSimpleColorDialogListener mOnSimpleColorDialogListener = null;
	private AlertDialog mDialog = null;
	/**
	 * Read only when show() builds the dialog, so setDividerColor must come before show() to have
	 * effect.
	 */
	private int mDividerColor;
	private LayoutInflater inflater = null;
	private View mainView = null;

	public DialogSimpleColorSelector(Context context, Vector<ColorListItem> colorsItems) {
		
		mContext = context;

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView = inflater.inflate(R.layout.dialog_simple_color_selector, null);

		// Panel dei colori
		LinearLayout llPanelColor = (LinearLayout) mainView.findViewById(R.id.panelColor);

		// Aggiungo tutti i colori sotto-forma di riga
		ImageView imgLineSeparator = null;
		// Rows are added in the order of colorsItems; each click handler captures its own item.
		for (final ColorListItem colorItem : colorsItems) {

			View rowView = inflater.inflate(R.layout.planner_color_item, null);

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The dialog is dismissed only after a listener has received the colour;
					// mDialog is null until show() has run.
					if (mOnSimpleColorDialogListener != null) {
						mOnSimpleColorDialogListener.onSelectedColor(colorItem.getColor());
						if (mDialog != null)
							mDialog.dismiss();
					}

				}
			});

			TextView txtColor = (TextView) rowView.findViewById(R.id.txtColor);
			TextView txtColorDescription = (TextView) rowView.findViewById(R.id.txtColorDescription);
			imgLineSeparator = (ImageView) rowView.findViewById(R.id.imgLineSeparator);

			// The swatch is simply the TextView's background set to the item's colour value.
			txtColor.setBackgroundColor(colorItem.getColor());
			txtColorDescription.setText(colorItem.getName());

			llPanelColor.addView(rowView);

		}

		// Elimino l'ultimo separatore
		if (imgLineSeparator != null)
			imgLineSeparator.setVisibility(View.GONE);

	}

	public void show() {

		CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
		builder.setTitle(mContext.getString(R.string.dlg_planner_select_color_title));
		builder.setDividerColor(mDividerColor);
		builder.setView(mainView);
		builder.setCancelable(true);
		builder.setNegativeButton(mContext.getString(R.string.btn_dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// mDialog is the dialog returned by builder.show() below, assigned before any
				// button can be pressed.
				mDialog.dismiss();
			}
		});

		mDialog = builder.show();

	}
	
	public void setOnSimpleDialogColorListener(OnSimpleColorDialogListener listener) {
		this.mOnSimpleColorDialogListener = listener;
	}
	
	public void setDividerColor(int color) {
		this.mDividerColor = color;
	}

}
