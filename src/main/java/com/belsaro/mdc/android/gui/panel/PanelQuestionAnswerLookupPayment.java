/*
 * Shows a lookup-and-pay question: it loads records from a general table, falling back to an
 * alternative table when the first search finds nothing, keeps only the first record, and shows
 * that record's text with a paid or to-pay status and its amount. Tapping the payment image starts
 * an external payment activity through smp. The result comes back through
 * setDataFromActivityResult, which loads it into smp. After that, getCurrentAnswerValue,
 * getCurrentAnswerExtValue, getCurrentAnswerSummaryValue and onValidate all read smp's result code
 * and extras, so they reflect the latest attempt. onAddComponents must run first, because it sets
 * currentTg, currentTgDef, txtItemValue, totalAmount and sTotalAmount, which the later methods
 * use.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.mdc.android.advancedfeatures.payment.SetefiMPos;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenFirstSegment;

import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class PanelQuestionAnswerLookupPayment extends PanelQuestion implements View.OnClickListener{

	/**
	 * Container that receives the single record row built by addOneRecordList.
	 */
	private LinearLayout listLayoutResult;
	/**
	 * Assigned only when a record is found, and rewritten with the new status after each payment
	 * result.
	 */
	private TextView txtItemValue;
	private ImageView btnPayment;
	/**
	 * Definition of the table the shown record came from; it becomes the alternative table's
	 * definition when the fallback search finds rows.
	 */
	private TabGenDef currentTgDef;
	/**
	 * The first record found, the only one used for payment; it stays null when nothing is found,
	 * and the answer-ext and summary methods check for that.
	 */
	private TabGen currentTg;
	/**
	 * Amount of currentTg; the payment button refuses to start when it is zero or less.
	 */
	private double totalAmount = 0;
	/**
	 * totalAmount formatted with two decimals in the default locale, e.g. 5 gives "5.00" and
	 * 1234.5 gives "1234.50" (the pattern has no grouping).
	 */
	private String sTotalAmount = "";
	/**
	 * Holds the result code and extras of the latest payment attempt.
	 */
	private SetefiMPos smp;

	public PanelQuestionAnswerLookupPayment(FrmQuestion frmQuestion, LayoutInflater inflater, Question q) {
		super(frmQuestion, inflater, q);
		// Created here so that getCurrentAnswerValue can already read a result code while
		// onAddComponents builds the row, before any payment has run.
		smp = new SetefiMPos(frmQuestion);
	}

	@Override
	public PanelQuestionComponent onAddComponents() {

		LinearLayout panelContent = (LinearLayout)inflater.inflate(R.layout.panel_question_lookup_payment, null); 

		listLayoutResult = (LinearLayout)panelContent.findViewById(R.id.listLayoutResult);		
		listLayoutResult.setVisibility(View.VISIBLE);
		
		String lookupTableName = currentQuestion.getLookupTableName();
		String lookupAlternativeTableName = currentQuestion.getLookupAlternativeTableName();

		// An empty reference value switches both searches below to the unfiltered form.
		String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(currentQuestion);
		int  searchFieldIndex = currentQuestion.getLookupSearchFieldIndex();
		int  orderFieldIndex = currentQuestion.getLookupOrderFieldIndex();
		currentTgDef = null;
		currentTg = null;
		try {

			int searchLimit = AppGlobalConstant.LIMIT_SEARCH_RECORD; // default => 300
			
			// Search data for Lookup Question
			currentTgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupTableName);
			Vector<TabGen> vData;
			// With a reference value the search is filtered on the search field index; without
			// one, rows are listed in order up to searchLimit.
			if (findRef.length() > 0 ) {
				vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, findRef, searchFieldIndex, "", 
						orderFieldIndex, searchLimit, "LIST");
			} else {
				vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, searchFieldIndex, "", 
						orderFieldIndex, searchLimit, "LIST");
			}		

			// Try again search in an alternative table
			if (vData.size() == 0 && lookupAlternativeTableName.length() > 0) {
				if (findRef.length() > 0 ) {
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, findRef, searchFieldIndex, "", 
							orderFieldIndex, searchLimit, "LIST");
				}
				// Runs when there is no reference value, or when the filtered search of the
				// alternative table also came back empty.
				if (findRef.length() == 0 || vData.size() == 0) {
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, searchFieldIndex, "", 
							orderFieldIndex, searchLimit, "LIST");
				}
				// currentTgDef is swapped only if the alternative table produced rows; otherwise
				// it keeps the primary table's definition.
				if (vData.size() > 0) {
					// If I find data, update the structure for the table parameters
					currentTgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupAlternativeTableName);
				}
			}	


			// Read the keys of the previous answer
			Vector<String> vOfPrevAnswersKey = new Vector<String>(vData.size());
			if (findRef.equalsIgnoreCase(currentQuestion.getLastRefereceValueUsed())) {
				if (currentQuestion.getAnswer() != null && currentQuestion.getAnswer() != null){
					String prevVal = currentQuestion.getAnswer().getVal();
					StringTokenizer stk = new StringTokenizer(prevVal, "|");
					while (stk.hasMoreElements()) {
						vOfPrevAnswersKey.addElement(stk.nextString());
					}
				}
			}	


			// Remove from the list one or more records that have just been selected in this question
			// or in other questions of same data collection
			if (currentTgDef != null && currentTgDef.isNotAcceptMultiAnswerAtSameRecord()) {
				Vector<String> vKeyAnswer = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(currentQuestion);
				// Removing through the iterator avoids the ConcurrentModificationException that
				// calling remove on the Vector during the walk would raise.
				Iterator<TabGen> iter = vData.listIterator();
				while (iter.hasNext()) {
					if (vKeyAnswer.contains(iter.next().getKey())) {
						iter.remove();
					}
				}
			}


			// Counted after the filtering, so records already used in other answers neither
			// trigger the warning nor become currentTg.
			int countRecordFound = vData.size();
			if (countRecordFound > 1) {
				frmQuestion.showMessage(frmQuestion.getString(R.string.msgPosPaymentLookupOnlyFirstRecord));
			}
			// Only the first record is used for the payment
			if (countRecordFound > 0) {
				currentTg = vData.get(0);
				// Builds the row from currentTg, so currentTg must be set before this call.
				addOneRecordList(listLayoutResult);
			} else {
				frmQuestion.showMessage(frmQuestion.getString(R.string.noDataFound));
			}

		} catch (Exception E) {
			Log.printException(this, E);		
		}		

		return new PanelQuestionComponent(panelContent, false);
	}


	@Override
	public boolean onValidate() {
		// Validation fails only when the question demands a successful payment and the answer
		// value does not parse to the OK code; otherwise it passes.
		boolean bRet = true;
		if (currentQuestion.isPaymentRequiredOk() && 
				NumberUtil.convertStringToInteger(getCurrentAnswerValue())!=SetefiMPos.PAYMENT_RESULT_CODE_OK) {
			frmQuestion.showDialog(frmQuestion.getString(R.string.msgPosPaymentOkRequired), frmQuestion.getString(R.string.ok));
			bRet = false;
		}
		return bRet;
	}


	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bRet = false;
		// Results for other request codes are ignored, and false is returned.
		if (requestCode == SetefiMPos.SETEFI_REQUEST_CODE) {
			// Without result data nothing is parsed, so smp keeps whatever result code it already
			// held.
			if (data != null) {
				Bundle extras = data.getExtras();  
				smp.parseActivityResul(extras);
			}

			// Rebuilds the same text as addOneRecordList, now using the fresh result code, so the
			// row shows the updated status.
			String sMsg = currentTg.getVal01();
			if (smp.getPaymentResultCode()==SetefiMPos.PAYMENT_RESULT_CODE_OK) {

				sMsg += "<br/>"  + frmQuestion.getString(R.string.msgPosPaymentDone) + " " + sTotalAmount;
			} else {
				sMsg += "<br/>"  + frmQuestion.getString(R.string.msgPosPaymentToDo) + " " + sTotalAmount;
			}         	
			txtItemValue.setText(Html.fromHtml(sMsg));

			// Returns true only on a successful payment; any other code shows the
			// aborted-transaction dialog.
			if (smp.getPaymentResultCode() == SetefiMPos.PAYMENT_RESULT_CODE_OK	) {
				bRet = true;
			} else {
				frmQuestion.showDialog(frmQuestion.getString(R.string.msgPosPaymentTransactionAborted), frmQuestion.getString(R.string.ok));
			}			

		} 
		return bRet;
	}





	/**
	 * Returns the payment result code when the payment succeeded, otherwise the previous answer value
	 */
	@Override
	public String getCurrentAnswerValue() {		
		String prevAnswerValue = "";
		if (currentQuestion.getAnswer() != null) {
			prevAnswerValue = currentQuestion.getAnswer().getVal();
		}
		String sVal;
		// After a failed attempt this falls back to the stored answer, so an OK code saved in an
		// earlier session is still returned.
		if (smp.getPaymentResultCode() == SetefiMPos.PAYMENT_RESULT_CODE_OK) {
			sVal = String.valueOf(smp.getPaymentResultCode());
		} else {
			sVal = prevAnswerValue;
		}	
		return sVal;
	}    

	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		// Builds one extended answer per payment extra, numbered from 1 in the Hashtable's
		// enumeration order, which is unspecified. The result is empty when no record or no extras
		// exist.
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		Hashtable<String, String> hsExtras = smp.getPaymentResultExtrasList();
		if (currentTg != null && hsExtras != null) {
			Enumeration<String> en = hsExtras.keys();
			int progressivo = 0;
			while (en.hasMoreElements()) {			
				progressivo++;
				String extraKey = en.nextElement();
				String extraValue = hsExtras.get(extraKey);
				// Key tying the extra to the paid record, e.g. table "T1" with key "K9" gives
				// "|T1|-|K9|".
				String awkey = "|" + currentTg.getTabName() + "|-|" + currentTg.getKey() + "|";

				AnswerExt awExt = new AnswerExt(currentQuestion.getIdq(), currentQuestion.getIdd(), 0, progressivo, 
						awkey, extraKey, extraValue, "", "", "", "", "", "", "", "", currentTg);

				vRet.add(awExt);
			}
		}
		return vRet;
	} 


	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		// Produces at most one summary row, and only when a record was shown; the amount goes in
		// the second value only after a successful payment.
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		if (currentTg != null) {		
			AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(currentQuestion, currentQuestion.isHeaderOmittedInSummary());
			if (currentTgDef != null) {
				summaryRowGenerator.setValTable(currentTgDef, currentTg);
			}
			if (smp.getPaymentResultCode() == SetefiMPos.PAYMENT_RESULT_CODE_OK) {
				summaryRowGenerator.setVal1(frmQuestion.getString(R.string.msgPosPaymentTransactionDone));
				summaryRowGenerator.setVal2(frmQuestion.getString(R.string.msgPosPaymentEuro) + " " + sTotalAmount);
			} else {
				summaryRowGenerator.setVal1(frmQuestion.getString(R.string.msgPosPaymentTransactionError));				
			}
			summaryRowGenerator.addRow();
			vRet.add(summaryRowGenerator.getSummaryRow());
		}
		return vRet;
	}


	@Override
	public void onClick(View v) {
	}


	private void addOneRecordList(LinearLayout panelResult) {     
		try {
			boolean answerIsPresent = false; 
			// Check if current question has answers
			if(currentQuestion.getAnswer() != null) {
				answerIsPresent = true;
			}		
			Vector<String> prevAnswerValue = new Vector<String>();
			// Split the previous answer value into its keys
			if (answerIsPresent)  {
				String tmpVal = AppDataCollection.replaceLookupSeparatorWithUtilSeparator(currentQuestion.getAnswer().getVal());
				StringTokenizer stk = new StringTokenizer(tmpVal, "|");
				while (stk.hasMoreElements()) {
					prevAnswerValue.addElement(AppDataCollection.replaceUtilSeparatorWithLookupSeparator(stk.nextString()));
				}
			}
			TabGenFirstSegment tgs1thumbnail = currentTg.getTabGenFirstSegment();

         
			View rowView = inflater.inflate(R.layout.row_question_payment, null);

			btnPayment = (ImageView)rowView.findViewById(R.id.imgPayment);
			// totalAmount is assigned a few lines below, but always before a click can reach this
			// listener.
			btnPayment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (totalAmount > 0) {
						makePayment();
					} else {
		            	frmQuestion.showDialog(frmQuestion.getString(R.string.msgPosPaymentMustBeGreaterThenZero), frmQuestion.getString(R.string.ok));												
					}
				}
			});
			// Taken from the record's own amount; the status text and the summary both use the
			// formatted copy.
			totalAmount = currentTg.getAmount();		
	        DecimalFormat amountFormatter = new DecimalFormat("##0.00");
			sTotalAmount = amountFormatter.format(totalAmount);
			
			String sMsg = currentTg.getVal01();
			// A missing or non-numeric answer parses to 0 and so shows the to-pay text.
			if (NumberUtil.convertStringToInteger(getCurrentAnswerValue(), 0)==SetefiMPos.PAYMENT_RESULT_CODE_OK) {
				sMsg += "<br/>" + frmQuestion.getString(R.string.msgPosPaymentDone) + " " + sTotalAmount;
			} else {
				sMsg += "<br/>" + frmQuestion.getString(R.string.msgPosPaymentToDo) + " " + sTotalAmount;
			}         	
			txtItemValue = ((TextView)rowView.findViewById(R.id.itemValue));
			txtItemValue.setText(Html.fromHtml(sMsg));

			ImageView img =  (ImageView)rowView.findViewById(R.id.itemImage) ; 

			setLookupRowAppearance(frmQuestion, tgs1thumbnail, txtItemValue, img);

			// Se il record ha piu
			// di 1 campo, allore mostro il pulsante di dettaglio
			if (currentTgDef != null && currentTgDef.hasMoreOneFields()) {			
				Button btnDetail = (Button)rowView.findViewById(R.id.itemButton);
				btnDetail.setVisibility(View.VISIBLE);
				btnDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(
							View v) {
						showDetail();
					}			
				});
			}


			panelResult.addView(rowView);
		} catch (Exception E) {
			Log.printException(this, E);		
		}				
	}


	// Mostro un dialog con tutti i dati del record
	private void showDetail() {
		try {
			frmQuestion.showDetail(currentTgDef, currentTg);
		} catch (Exception E) {
			Log.printException(this, E);		
		}			
	}

	
	private void makePayment() {
		// Blocks a second payment once the answer already holds the OK code.
		if (NumberUtil.convertStringToInteger(getCurrentAnswerValue(), 0) == SetefiMPos.PAYMENT_RESULT_CODE_OK) {
         	frmQuestion.showDialog(frmQuestion.getString(R.string.msgPosPaymentAlreadyDone), frmQuestion.getString(R.string.ok));            			
		} else {	
			// A fresh helper per attempt keeps the result code and extras of an earlier attempt
			// from leaking into this one.
			smp = new SetefiMPos(frmQuestion);
			try {
				if (smp.checkApp()) {
					double amount = 0;
					// The amount is read from the last field with hyperlink type 6
	                for (int i=1; i<=TabGen.MAX_FIELD_COUNT;i++) {
	                	if (currentTg.containsHiperlink(i, TabGen.HIPERLINK_TYPE_AMOUNT)) {
	                		amount = NumberUtil.convertStringToDouble(currentTg.getVal(i));
	                	} 
	                } 
					Intent intent = smp.getIntent(amount);
					// The outcome returns to FrmQuestion with this request code and is handed to
					// setDataFromActivityResult.
					frmQuestion.startActivityForResult(intent, SetefiMPos.SETEFI_REQUEST_CODE);
				} else {
	            	frmQuestion.showMessage(frmQuestion.getString(R.string.msgPosPaymentSetefiAppNotFound));
				}
	
			} catch (Exception E) {
				Log.printException(this, E);
			}	
		}
	}

}
