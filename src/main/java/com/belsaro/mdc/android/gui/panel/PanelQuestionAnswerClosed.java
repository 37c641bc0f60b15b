/*
 * Shows a closed-answer question as a column of checkboxes (multiple choice) or radio buttons
 * (single choice), one row per available answer item, and turns the checked rows back into stored
 * values. onAddComponents builds the rows, pre-checks them from the saved answer or else the
 * default value, and keeps each widget in vOfChk or vOfRb with its AnswerItem attached as a tag.
 * The value and summary methods read the checked state straight from those lists, so they only
 * give results after onAddComponents has run. onClick keeps the radio buttons to one selection and
 * can advance the form automatically.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.Question;

import java.util.Vector;

/*****************************************************************************
 * Questo panel viene aggiunta dinamicamente ad un Container affinchè
 * vada a gestire una question con risposta chiusa (radio button o checkbox)
 *
 *****************************************************************************/

public class PanelQuestionAnswerClosed extends PanelQuestion implements View.OnClickListener {

	/**
	 * Widgets kept in the order of the available answer items; only one of the two lists is
	 * filled, depending on the question type.
	 */
	private Vector<CheckBox> vOfChk = null;
	private Vector<RadioButton> vOfRb = null;
	/**
	 * Radio button last clicked; a second click on it clears it. It starts null, so a button
	 * pre-checked from a saved answer takes one click to become this before another click clears
	 * it.
	 */
	private RadioButton lastChecked = null;
	
	public PanelQuestionAnswerClosed(FrmQuestion frmQuestion, LayoutInflater inflater, Question q) {
		super(frmQuestion, inflater, q);
		vOfChk = new Vector<CheckBox>();
		vOfRb = new Vector<RadioButton>();
	}

	@Override
	public PanelQuestionComponent onAddComponents() {
		LinearLayout panelContent = (LinearLayout)inflater.inflate(R.layout.panel_question_closed, null);
		
		String defValue = currentQuestion.getValdef();
		Vector<AnswerItem> vAvaillableAnswersItems = currentQuestion.getAvailableAnswerItems();
		Vector<String> vOfPrevAnswers = new Vector<String>(vAvaillableAnswersItems.size());

		// The saved answer takes priority over the default; both are '|'-separated item ids, so
		// '3|7' pre-checks the items whose id is 3 or 7.
		if (currentQuestion.getAnswer() != null){
			StringTokenizer stk = new StringTokenizer(currentQuestion.getAnswer().getVal(), "|");
			while (stk.hasMoreElements()){
				vOfPrevAnswers.add(stk.nextString());
			}
		}
		else if (defValue.length() > 0){
			StringTokenizer stk = new StringTokenizer(defValue, "|");
			while (stk.hasMoreElements()){
				vOfPrevAnswers.add(stk.nextString());
			}
		}

		View rowView;
		AnswerItem ai;
		int s = vAvaillableAnswersItems.size();

		for (int i=0; i<s; i++){
			ai = vAvaillableAnswersItems.get(i);
			// A question type other than these two adds no rows, leaving an empty panel.
			if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_MULTIPLA){ // checkbox
				rowView = inflater.inflate(R.layout.row_question_check, null);
				CheckBox itemValueChk = (CheckBox)rowView.findViewById(R.id.itemValue);
				itemValueChk.setEnabled(!currentQuestion.isReadOnly());
				// The tag carries the AnswerItem so the value and summary methods can read its id
				// and description back from the widget.
				itemValueChk.setTag(new ViewTag(ai));
				itemValueChk.setText(ai.getDesc());
				itemValueChk.setOnClickListener(this);
				if (vOfPrevAnswers.contains(String.valueOf(ai.getIdi()))){
					itemValueChk.setChecked(true);
				}
				vOfChk.add(itemValueChk);
				panelContent.addView(rowView);
			}
			else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_SINGOLA){ // radio button
				rowView = inflater.inflate(R.layout.row_question_radiobutton, null);
				RadioButton itemValueRb = (RadioButton)rowView.findViewById(R.id.itemValue);
				itemValueRb.setEnabled(!currentQuestion.isReadOnly());
				itemValueRb.setTag(new ViewTag(ai));
				itemValueRb.setText(ai.getDesc());
				itemValueRb.setOnClickListener(this);
				if (vOfPrevAnswers.contains(String.valueOf(ai.getIdi()))){
					itemValueRb.setChecked(true);
				}
				vOfRb.add(itemValueRb);
				panelContent.addView(rowView);
			}
		}
		

		PanelQuestionComponent pqc = new PanelQuestionComponent(panelContent, false);
		return pqc;
	}
	
	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	/**
	 * Writes one slot per widget in display order, the item id when checked and empty otherwise,
	 * each followed by '|'. For ids 4, 7, 9 with only 7 checked the buffer becomes '|7||'.
	 */
	@Override
	public String getCurrentAnswerValue() {
		StringBuffer sVal = new StringBuffer();
		sVal.setLength(0);
		
		if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_MULTIPLA){
			int s = vOfChk.size();
			for (int i=0; i<s; i++){
				CheckBox chk = vOfChk.get(i);
				if (chk.isChecked()){
					ViewTag tag = (ViewTag)chk.getTag();
					sVal.append(tag.getAnswerItem().getIdi()+"|");
				} 
				else{
					sVal.append("|");
				}
			}
		}
		else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_SINGOLA){
			int s = vOfRb.size();
			for (int i=0; i<s; i++){
				RadioButton rb = vOfRb.get(i);
				if (rb.isChecked()){
					ViewTag tag = (ViewTag)rb.getTag();
					sVal.append(tag.getAnswerItem().getIdi()+"|");
				} 
				else{
					sVal.append("|");
				}
			}
		}
		
		// Every slot ends with '|', so the last character is a trailing separator and is dropped,
		// turning '|7||' into '|7|'; with no widgets the empty buffer is returned as is.
		if (sVal.length() > 0){
			String tmp = sVal.toString();
			tmp = tmp.substring(0, tmp.length()-1);
			sVal.setLength(0);
			sVal.append(tmp);					
		}
		
		return sVal.toString();
	}

	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		return vRet;
	}
	
	/**
	 * All checked items go through one generator, one row each holding the item description; the
	 * SummaryRow is returned only when at least one item was checked, otherwise the vector is
	 * empty.
	 */
	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		boolean hasValue = false;
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator =  AppDataCollectionSummary.getSummaryRowGenerator(currentQuestion, currentQuestion.isHeaderOmittedInSummary());
		
		if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_MULTIPLA){
			int s = vOfChk.size();
			for (int i=0; i<s; i++){
				CheckBox chk = vOfChk.get(i);
				if (chk.isChecked()){
					ViewTag tag = (ViewTag)chk.getTag();
					summaryRowGenerator.setVal1(tag.getAnswerItem().getDesc());
					summaryRowGenerator.addRow();	// Add row
					hasValue = true;
				} 
			}
		}
		else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_SINGOLA){
			int s = vOfRb.size();
			for (int i=0; i<s; i++){
				RadioButton rb = vOfRb.get(i);
				if (rb.isChecked()){
					ViewTag tag = (ViewTag)rb.getTag();
					summaryRowGenerator.setVal1(tag.getAnswerItem().getDesc());
					summaryRowGenerator.addRow();	// Add row
					hasValue = true;
				} 
			}
		}
		
		// If I have at least one value, I return it (with its header information)
		if(hasValue) {
			vRet.add(summaryRowGenerator.getSummaryRow());
		}
		return vRet;
	}
	
	// <!-- External listeners -->
  	@Override
	public void onClick(View v) {
  		// Only radio clicks are handled here; checkbox state is read later from the widgets
  		// themselves.
  		if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_SINGOLA && v instanceof RadioButton){
			RadioButton srcRb = (RadioButton)v;
			if (srcRb != lastChecked){
				lastChecked = srcRb;
				int s = vOfRb.size();
				// The panel enforces the single selection itself: the first other button found
				// checked is cleared, which is enough as long as at most one was checked before.
				for (int i=0; i<s; i++){
					RadioButton rb = vOfRb.get(i);
					if (rb != srcRb && rb.isChecked()){
						rb.setChecked(false);
						break;
					}
				}
			}
			else{
				// Clicking the selected button again deselects it, so a single-choice question can
				// be left unanswered.
				srcRb.setChecked(false);
				lastChecked = null;
			}
			// Auto-advance fires after any radio click, including one that just cleared the
			// selection.
			if (currentQuestion.isAutoNext()){
				frmQuestion.asyncNext();
			}
		}
		
	}
	
	private class ViewTag{
		private AnswerItem ai = null;
		
		public ViewTag(AnswerItem ai){
			this.ai = ai;
		}
		
		public AnswerItem getAnswerItem(){
			return this.ai;
		}
	}
}
