/*
 * Shows a stand-alone payment question whose amount is computed from another lookup question in
 * the same data collection. It displays a paid or to-pay status with the formatted amount, and it
 * starts an external payment activity through smp when the payment image is tapped. The activity
 * result is loaded into smp in setDataFromActivityResult. From there the answer value, the
 * extended answers and the summary are all derived from smp's result code and extras.
 * onAddComponents sets txtItemValue, totalAmount and sTotalAmount, which the later methods rely
 * on.
 */
package com.belsaro.mdc.android.gui.panel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.mdc.android.advancedfeatures.payment.SetefiMPos;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGen;

import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PanelQuestionAnswerPayment extends PanelQuestion implements View.OnClickListener {

	private TextView txtItemValue;
	private ImageView btnPayment;

	/**
	 * Stays 0 when no lookup question is configured, which makes the payment button show the
	 * must-be-greater-than-zero dialog.
	 */
	private double totalAmount = 0;
	private String sTotalAmount = "";
	/**
	 * Created in the constructor and again before each payment attempt, so it always reflects the
	 * latest attempt.
	 */
	private SetefiMPos smp;

	public PanelQuestionAnswerPayment(FrmQuestion frmQuestion, LayoutInflater inflater, Question q) {
		super(frmQuestion, inflater, q);	
		smp = new SetefiMPos(frmQuestion);			
	}

	
	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	public PanelQuestionComponent onAddComponents() {
		// Passed to the component so the question text is shown above the payment status.
		boolean showQuestionText = true;
		
		LinearLayout panelContent = (LinearLayout)inflater.inflate(R.layout.panel_question_payment, null); 
		txtItemValue = (TextView)panelContent.findViewById(R.id.itemValue);

		btnPayment = (ImageView)panelContent.findViewById(R.id.imgPayment);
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
		
		// Get total amount
		int iddLoockupForPayment = currentQuestion.getIddOfLookupForPayment();
		// An id of zero or less means no lookup question supplies the amount, so totalAmount stays
		// 0.
		if (iddLoockupForPayment>0) {
			// Asks the data collection for a value computed from the amount-type fields of the
			// answers to that lookup question.
			totalAmount = AppDataCollection.getInstance().getComputeValueOfLookupQuestion(iddLoockupForPayment, TabGen.HIPERLINK_TYPE_AMOUNT);
		} 		
        DecimalFormat amountFormatter = new DecimalFormat("##0.00");
		// Formatted with two decimals in the default locale, e.g. 12.5 gives "12.50"; the status
		// text and the summary reuse this string.
		sTotalAmount = amountFormatter.format(totalAmount);
		

		
		// A missing or non-numeric answer parses to 0 and shows the to-pay text.
		if (NumberUtil.convertStringToInteger(getCurrentAnswerValue(), 0)==SetefiMPos.PAYMENT_RESULT_CODE_OK) {
  			txtItemValue.setText(frmQuestion.getString(R.string.msgPosPaymentDone) + " " + sTotalAmount);
		} else {
         	txtItemValue.setText(frmQuestion.getString(R.string.msgPosPaymentToDo) + " " + sTotalAmount);
		}         	

		PanelQuestionComponent pqc = new PanelQuestionComponent(panelContent, false);
		pqc.setShowQuestionText(showQuestionText);
		pqc.setShowQuestionText(showQuestionText);
		
		return pqc; 
	}


	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bRet = false;
		// Other request codes are ignored, and false is returned.
		if (requestCode == SetefiMPos.SETEFI_REQUEST_CODE) {
			if (data != null) {
				Bundle extras = data.getExtras();  
				smp.parseActivityResul(extras);
			}

			// Plain text only, since there is no record text to combine with the status as in the
			// lookup variant.
			String sMsg = "";
			if (smp.getPaymentResultCode() == SetefiMPos.PAYMENT_RESULT_CODE_OK) {
				sMsg += frmQuestion.getString(R.string.msgPosPaymentDone) + " " + sTotalAmount;
			} else {
				sMsg += frmQuestion.getString(R.string.msgPosPaymentToDo) + " " + sTotalAmount;
			}         	
			txtItemValue.setText(sMsg);

			// True only on a successful payment; any other code shows the aborted-transaction
			// dialog.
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
		// After a failed attempt the stored answer is returned instead, so an earlier saved OK
		// code persists.
		if (smp.getPaymentResultCode() == SetefiMPos.PAYMENT_RESULT_CODE_OK) {
			sVal = String.valueOf(smp.getPaymentResultCode());
		} else {
			sVal = prevAnswerValue;
		}	
		return sVal;
	}    

	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		Hashtable<String, String> hsExtras = smp.getPaymentResultExtrasList();
		// One extended answer per payment extra, numbered from 1 in the Hashtable's unspecified
		// order, with an empty key and no record attached.
		if (hsExtras != null) {
			Enumeration<String> en = hsExtras.keys();
			int progressivo = 0;
			while (en.hasMoreElements()) {			
				progressivo++;
				String extraKey = en.nextElement();
				String extraValue = hsExtras.get(extraKey);
		
				AnswerExt awExt = new AnswerExt(currentQuestion.getIdq(), currentQuestion.getIdd(), 0, progressivo, 
						"", extraKey, extraValue, "", "", "", "", "", "", "", "");

                vRet.add(awExt);                
			}
		}

		return vRet;
	} 


	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		// Always yields one row, even before any payment; if building it throws, the exception is
		// logged and the vector is returned empty.
		try {
			AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(currentQuestion, currentQuestion.isHeaderOmittedInSummary());
			if (smp.getPaymentResultCode() == SetefiMPos.PAYMENT_RESULT_CODE_OK) {
				summaryRowGenerator.setVal1(frmQuestion.getString(R.string.msgPosPaymentTransactionDone));
				summaryRowGenerator.setVal2(frmQuestion.getString(R.string.msgPosPaymentEuro) + " " + sTotalAmount);
			} else {
				summaryRowGenerator.setVal1(frmQuestion.getString(R.string.msgPosPaymentTransactionError));				
			}
			summaryRowGenerator.addRow();
			vRet.add(summaryRowGenerator.getSummaryRow());		
			
		} catch (Exception E) {
			Log.printException(this, E);
		}
				
		return vRet;
	}	


	@Override
	public void onClick(View v) {
	}	

	
	private void makePayment() {
		// Refuses to start a new payment once the answer already holds the OK code.
		if (NumberUtil.convertStringToInteger(getCurrentAnswerValue(), 0) == SetefiMPos.PAYMENT_RESULT_CODE_OK) {
         	frmQuestion.showDialog(frmQuestion.getString(R.string.msgPosPaymentAlreadyDone), frmQuestion.getString(R.string.ok));            			
		} else {	
			// A fresh helper per attempt drops the result of any earlier attempt.
			smp = new SetefiMPos(frmQuestion);
			try {
				if (smp.checkApp()) {
					// Charges totalAmount exactly as it was computed in onAddComponents.
					Intent intent = smp.getIntent(totalAmount);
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
