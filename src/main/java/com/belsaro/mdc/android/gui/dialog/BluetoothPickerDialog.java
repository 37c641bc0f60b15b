/*
 * Lists the Bluetooth devices paired with the default adapter as radio buttons in a dialog and
 * reports the choice to a BluetoothPickerDialogListener. show() inflates the layout, fills it
 * through addBtDevice(), which also records each button in vOfRb, and then builds the dialog. OK
 * reports the tag of the first checked button, and Cancel reports an empty string. The constructor
 * must run before show(), since show() relies on the inflater and the button list it creates.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.smc.R;

import java.util.Set;
import java.util.Vector;

public class BluetoothPickerDialog implements View.OnClickListener {

	private LinearLayout mainLayout = null;
	private LayoutInflater inflater = null; 
	/**
	 * Holds the radio buttons in the order they were added, and both onBtnOkClick and onClick scan
	 * it.
	 */
	private Vector<RadioButton> vOfRb = null;
	private BluetoothPickerDialogListener bppdl = null;	
	/**
	 * Compared without regard to case against each "name [address]" label to decide which button
	 * starts out checked.
	 */
	private String currentDevice = null;
	private Context context = null;

	public BluetoothPickerDialog(Context context, BluetoothPickerDialogListener bppdl, String currentDevice){
		this.context = context;
		this.bppdl = bppdl;
		this.currentDevice = currentDevice;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vOfRb = new Vector<RadioButton>();		
	}

	public void show(){

		// Inflate XML data view
		View mainView = inflater.inflate(R.layout.dialog_bt_picker, null);
		mainLayout = (LinearLayout)mainView.findViewById(R.id.mainLayout);

		// Add BT devices
		boolean existBtDevice = addBtDevice();

		// Get title
		String title = "";
		// If the customization lookup throws, the title stays an empty string.
		try {
			AppGuiCustomization vc = AppGuiCustomization.getInstance();
			title = vc.getActionBarTitle();
		}catch (Exception e) {
			// Do nothing
		}


		try{
			// Build the dialog custom 
			CustomDialogBuilder builder = new CustomDialogBuilder(context);
			builder.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
			// With no paired devices, a message is shown instead and the inflated layout stays
			// empty.
			if (!existBtDevice)
				builder.setMessage(context.getResources().getString(R.string.msgBTNoPaired));
			builder.setTitle(title);
			builder.setView(mainView);
			builder.setCancelable(true);
			builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
					onBtnOkClick();
					dialog.cancel();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(context.getString(com.belsaro.android.lib.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
					onBtnAbortClick();
					dialog.cancel();
					dialog.dismiss();
				}
			});
			
			builder.show();
			
		}catch (Exception E) {
			Log.printException(this, E);
		}

	}

	/**
	 * Returns true only when the adapter has at least one bonded device.
	 */
	private boolean addBtDevice(){
		boolean bRet = false;
		
		// Get bluetooth device list
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			bRet = true;
			// Loop through paired devices
			for (BluetoothDevice device : pairedDevices) {
		        // Add the name and address of all paired device
		        String sBtDevice = StringUtil.replace(StringUtil.replace(device.getName(),"[","("),"]",")") + " [" + device.getAddress() + "]";
		        // Square brackets in the name become parentheses, so the only brackets in the
		        // label enclose the address. For example, the name "Printer [2]" with address
		        // "AA:BB" gives "Printer (2) [AA:BB]".
		        View rowView = inflater.inflate(R.layout.row_dialog_bt,null);
		        
		        // Fill device value
		        RadioButton itemValueRb = (RadioButton) rowView.findViewById(R.id.itemValue);
		        itemValueRb.setText(sBtDevice);
		        // The tag repeats the label, and it is the tag that OK passes to the listener.
		        itemValueRb.setTag(sBtDevice);
		        itemValueRb.setOnClickListener(this);
		        if (sBtDevice.equalsIgnoreCase(currentDevice))
		        	itemValueRb.setChecked(true);
		        vOfRb.add(itemValueRb);				        
		        
		        mainLayout.addView(rowView);
			}
		}
		return bRet;
	}	


	private void onBtnOkClick(){
		String sBtDevice = "";
		
		int s = vOfRb.size(); 
		// The first checked button wins. If none is checked, the listener gets an empty string,
		// the same as on Cancel.
		for(int i=0; i < s; i++){
			RadioButton rb = vOfRb.get(i);
			if (rb.isChecked()){
				sBtDevice = (String) rb.getTag();
				break;
			}
		}
		
		bppdl.onDeviceSelected(sBtDevice);
	}

	private void onBtnAbortClick() {
		bppdl.onDeviceSelected("");
	}

	@Override
	public void onClick(View v) {
		if (v instanceof RadioButton){
			RadioButton srcRb = (RadioButton)v;
			int s = vOfRb.size();
			for(int i=0; i < s; i++){
				RadioButton rb = vOfRb.get(i);
				// The loop stops at the first other checked button, which is enough while this
				// handler keeps at most one other button checked.
				if (rb != srcRb){
					if (rb.isChecked()){
						rb.setChecked(false);
						break;
					}
				}
			}
		}
	}


}
