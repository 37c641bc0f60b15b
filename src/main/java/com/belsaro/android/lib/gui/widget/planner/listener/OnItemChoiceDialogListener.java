/*
 * Two callbacks: the items chosen for one item definition, handed over together as a Vector, and a
 * press on one item's detail button.
 */
package com.belsaro.android.lib.gui.widget.planner.listener;

import com.belsaro.android.lib.gui.widget.planner.model.ItemDef;
import com.belsaro.android.lib.gui.widget.planner.model.ItemDetail;

import java.util.Vector;

/**
 * Results of the item choice dialog (DialogItemsChoice).
 */
public interface OnItemChoiceDialogListener {

	public void onSelectedItems(ItemDef itemDef, Vector<ItemDetail> selectedItems);

	public void onButtonDetailClicked(ItemDef itemDef, ItemDetail itemDetail);

}
