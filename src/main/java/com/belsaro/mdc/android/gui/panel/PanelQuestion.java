package com.belsaro.mdc.android.gui.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.helper.ResourcesDownloader;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGenFirstSegment;

import java.util.Vector;

/**
 * Base for one question's panel. Subclasses build the views, report the answer as an encoded
 * string, and supply extension records and summary rows.
 */
public abstract class PanelQuestion {

	protected FrmQuestion frmQuestion = null;
	protected LayoutInflater inflater = null;
	protected Question currentQuestion = null;

	private boolean isVisible = false;
	private boolean isGestureDisabled = false;

	/**
	 * 
	 * costruttore della classe
	 * 
	 * @param frmQuestion is the caller
	 * @param inflater a layout inflater
	 * @param currentQuestion a question
	 */
	public PanelQuestion(FrmQuestion frmQuestion, LayoutInflater inflater, Question currentQuestion) {
		this.frmQuestion = frmQuestion;
		this.inflater = inflater;
		this.currentQuestion = currentQuestion;
		// isVisible is private and only assigned here, so isVisible() always returns true.
		this.isVisible = true;
		this.isGestureDisabled = false;
	}

	/**
	 * 
	 * called from FrmQuestion
	 * @return the components used in this panel 
	 */
	public PanelQuestionComponent addComponents(){
		return this.onAddComponents();
	}

	/**
	 * 
	 * Whether the panel is visible.
	 * By default it is true.
	 */
	protected boolean isVisible() { return isVisible; }

	/**
	 * 
	 * If set to true the activity will not handle the swipe next gesture.
	 * By default it is false (gesture is enabled). 
	 */
	protected void setGestureDisabled(boolean gestureDisabled) { this.isGestureDisabled = gestureDisabled; }

	/**
	 * 
	 * If it is true the activity will not handle the swipe next gesture.
	 */
	public boolean isGestureDisabled() { return this.isGestureDisabled; }

	/**
	 * This method is called when the handling panel want to checks its current data.
	 * @return true if data is valid. False otherwise.
	 */
	public boolean onValidate(){
		return true;
	}

	/**
	 * To be overridden by classes that extends PanelQuestion.
	 * To add components to the form.
	 * @return the components related  to the question
	 */
	protected abstract PanelQuestionComponent onAddComponents();

	/**
	 * To be overridden by classes that extends PanelQuestion.
	 * Called when the user click on the menu share button.
	 */
	public  void onShareMenuClick() {}

	/**
	 * To be overridden by classes that extends PanelQuestion.
	 * Handles the result of an activity started by the panel.
	 * @return true if the result has been handled.
	 */
	public abstract boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * To be overridden by classes that extends PanelQuestion.
	 * To return the user selection as an encoded string.
	 * @return the user selection.
	 */
	public abstract String getCurrentAnswerValue();

	/**
	 * To be overridden by classes that extends PanelQuestion.
	 * Receives KDC data for the panel.
	 */
	public void onKdcData(String data) {}

	/**
	 * To be overridden by classes that extends PanelQuestion.
	 * @return the user answer-extension
	 */
	public abstract Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue);

	/**
	 * To be overridden by classes that extends PanelQuestion.
	 * Get summary value in a vector string array, in a single line.
	 * @return the summary row to save
	 */
	public abstract Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue();

	/**
	 * Executed when the Activity recreated 
	 * @param configuration as Configuration
	 */
	public void onActivityConfigurationChanged(Configuration configuration){
		// Do nothing
	}

	/**
	 * The anonymous Handler keeps references to the views and the segment until its message
	 * arrives, which is why the leak lint is suppressed.
	 */
	@SuppressLint("HandlerLeak")
	public void setLookupRowAppearance(Context mContext, TabGenFirstSegment tgS1Thumbnail, TextView txt, ImageView img) {
		if(tgS1Thumbnail != null) {
			// Set text color (if specified)
			if(tgS1Thumbnail.getTextColorForList() >= 0) {
				// In the TabGenFirstSegment, the color value is saved as 0xRRGGBB (without the alpha channel)
				// Android needs color values in the 0xAARRGGBB format
				txt.setTextColor(tgS1Thumbnail.getTextColorForList()+0xFF000000);
			}

			// Load image (if specified)
			if(tgS1Thumbnail.getImageNameForList().length() > 0) {
				// The flag is read once here. The final copy lets the handler see it, and the same
				// value goes to the download call.
				boolean tmpIsUpdated = (tgS1Thumbnail.getIsUpdated() > 0);
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.loading); // Placeholder image shown while loading
				final boolean isUpdated = tmpIsUpdated;
				// Set image
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// A null Uri leaves the loading placeholder in place.
						Uri media = (Uri)msg.obj;
						if(media != null) {
							img.setImageURI(media);
							// Update the "IsUpdated" attribute (if need)
							if(isUpdated) {
								// IsUpdated is cleared and saved only after the media was shown. A
								// failed download keeps the flag set for a later attempt.
								tgS1Thumbnail.setIsUpdated(0);
								try {
									// A failed save is only logged, and the image stays displayed.
									AppDb.getInstance().getDAOFactory().getDAOTabGenFirstSegment().updateRecord(tgS1Thumbnail, true);
								} catch (Exception E) { Log.printException(this, E); };	
							}
						}
					}
				};
				ResourcesDownloader resourcesDownloader =  new ResourcesDownloader(mContext);
				// The path is rectype + "/" + val01. Handler() binds to the calling thread's
				// Looper, so this method must run on a Looper thread, normally the UI thread.
				resourcesDownloader.getMediaOnThread(tgS1Thumbnail.getRectype() + "/" + tgS1Thumbnail.getVal01(), tmpIsUpdated, handler);
			}

		}
	}

}
