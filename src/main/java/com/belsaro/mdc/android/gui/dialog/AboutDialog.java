/*
 * Shows an about dialog with the app version and a link that replaces it with ActivationDialog.
 * show inflates the layout, fills in the version and builds the dialog through
 * CustomDialogBuilder. The result is kept in dialog so the link's click handler can dismiss it
 * before opening activation.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belsaro.android.lib.gui.dialog.CustomDialogBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.App;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;

public class AboutDialog{
	
	private FrmModel frmModel = null;
	
	private LayoutInflater inflater =null;
	
	private Dialog dialog = null;

	public AboutDialog(FrmModel frmModel) {
		this.frmModel = frmModel;
		inflater = (LayoutInflater) frmModel.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// -----------------------------------------------------------------------------------------
	// ACTIONS
	// -----------------------------------------------------------------------------------------
	
	/*
	 * Show the about dialog built with the CustomDialogBuilder
	 */
	public void show(){
		// Get LayOut to display.
		View mainView = inflater.inflate(R.layout.dialog_about, null); 

		TextView txtVer = (TextView) mainView.findViewById(R.id.txtVersion);
		// The text is "Ver. " followed by the string App returns.
		txtVer.setText("Ver. " + App.getInstance().getVersionStr());		
		
		final TextView txtLinkReactivate = (TextView) mainView.findViewById(R.id.txtLinkReactivate);
		
		// Declaration for and settings custom dialog builder
		String title="";
		// If reading the customization fails, the title stays empty and the dialog is still built.
		try{
			AppGuiCustomization vc = AppGuiCustomization.getInstance();
			title=vc.getActionBarTitle();
		}catch(Exception E){}
		
		try{
			CustomDialogBuilder builder = new CustomDialogBuilder(frmModel);
			builder.setDividerColor(AppGuiCustomization.getInstance().getActionBarColor());
			builder.setTitle(title);
			builder.setView(mainView);
			// Cancelable, so back also closes it; the OK button cancels and then dismisses.
			builder.setCancelable(true);
			builder.setPositiveButton(frmModel.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idOnClick) {
					dialog.cancel();
					dialog.dismiss();
				}
			});

			dialog = builder.show();
			
		} catch(Exception E){
			Log.printException(this,E);
		}
		
		// Attached after building: if the builder threw, dialog stays null and tapping the link
		// does nothing.
		txtLinkReactivate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if(dialog != null){
	            	
					 dialog.dismiss();
					 
					 ActivationDialog ad = new ActivationDialog(frmModel);
					 ad.show();
	             }
			}
		});
	}
	
}
