/*
 * Lets the user answer a question with a drawing: tapping the preview image opens
 * FrmDrawAndSignatureCapture, and the file name it returns becomes the answer. The image lives in
 * the app's private file storage, read through openFileInput; drawFileName holds its name and
 * isValidSignature records whether it was actually decoded and shown. onAddComponents restores a
 * saved drawing and setDataFromActivityResult replaces it after capture, while the
 * answer-extension and summary methods report the file only while that flag is set.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.FrmDrawAndSignatureCapture;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;

import java.io.FileInputStream;
import java.util.Vector;

public class PanelQuestionAnswerDraw extends PanelQuestion implements View.OnClickListener {

	private ImageView imgPreview = null;
	/**
	 * File name inside private storage, not a full path; empty means no drawing.
	 */
	private String drawFileName = "";
	/**
	 * Set only after a bitmap has been read and shown, so a missing or unreadable file leaves it
	 * false.
	 */
	private boolean isValidSignature = false;

	public PanelQuestionAnswerDraw(FrmQuestion frmQuestion, LayoutInflater inflater, Question q) {
		super(frmQuestion, inflater, q);
		drawFileName = "";
		isValidSignature = false;
	}

	@Override
	public PanelQuestionComponent onAddComponents() {

		// Recupero l'eventuale firma precedente
		if (currentQuestion.getAnswer() != null){
			drawFileName = currentQuestion.getAnswer().getVal();
		}

		LinearLayout panelContent = (LinearLayout)inflater.inflate(R.layout.panel_question_draw, null);

		imgPreview = (ImageView)panelContent.findViewById(R.id.imgSignPreview);
		imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgPreview.setOnClickListener(this);

		if (drawFileName.length() > 0){
			try {
				// Any failure opening or decoding is logged and leaves the preview as inflated and
				// the flag false.
				FileInputStream fis = frmQuestion.openFileInput(drawFileName);
				Bitmap mBitmap;
				try { mBitmap = BitmapFactory.decodeStream(fis); } finally { fis.close(); }
				imgPreview.setImageBitmap(mBitmap);
				imgPreview.setBackgroundDrawable(new ColorDrawable(AppGuiCustomization.getInstance().getSeparatorBarColor()));
				imgPreview.setScaleType(ImageView.ScaleType.FIT_XY);
				isValidSignature = true;
			} catch (Exception E) { Log.printException(this, E); }
		}

		PanelQuestionComponent pqc = new PanelQuestionComponent(panelContent, false);
		return pqc;
	}

	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a capture result carrying an Intent is processed; every result, processed or not,
		// is reported as handled by returning true.
		if (requestCode == FrmDrawAndSignatureCapture.REQUEST_CODE_GET_SIGNATURE && data != null){
			// Cleared first so that a failed read below leaves the drawing marked invalid, even
			// though drawFileName already holds the new name.
			isValidSignature = false;
			drawFileName = data.getExtras().getString("signatureImagFilePath");

			try{
				// Read again the signature
				if (drawFileName.length() > 0){
					FileInputStream fis = frmQuestion.openFileInput(drawFileName);
					Bitmap mBitmap;
					try { mBitmap = BitmapFactory.decodeStream(fis); } finally { fis.close(); }
					imgPreview.setImageBitmap(mBitmap);
					imgPreview.setScaleType(ImageView.ScaleType.FIT_XY);
					imgPreview.setBackgroundDrawable(new ColorDrawable(AppGuiCustomization.getInstance().getSeparatorBarColor()));
					isValidSignature = true;
				}
				else{
					// An empty name from the capture screen restores the tap-to-draw placeholder.
					imgPreview.setImageResource(R.drawable.panel_bigbtn_touch);
					imgPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imgPreview.setBackgroundResource(com.belsaro.android.lib.R.color.transparent);
				}
			}
			catch(Exception E){ Log.printException(this, E); }
		}
		return true;
	}

	/**
	 * Returns the file name even when isValidSignature is false, unlike the answer-extension and
	 * summary methods.
	 */
	@Override
	public String getCurrentAnswerValue() {
		return drawFileName;
	}

	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		if (isValidSignature){
			// A single extension entry carrying the file name, built only when the drawing was
			// shown successfully.
			AnswerExt awExt = new AnswerExt(
					currentQuestion.getIdq(),
					currentQuestion.getIdd(),
					0,
					1,
					"",
					drawFileName,
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"");
			vRet.addElement(awExt);
		}
		return vRet;
	}
	
	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();

		// Build draw/signature path (if valid file has been selected)
		if(isValidSignature) {
			String absoluteFileName = "";

			// The summary needs the absolute path of the private file; if resolving it throws, the
			// name stays empty and no row is added.
			try { absoluteFileName = frmQuestion.getFileStreamPath(drawFileName).getAbsolutePath(); }
			catch (Exception e) {}

			if(absoluteFileName.length() > 0) {
				AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator =  AppDataCollectionSummary.getSummaryRowGenerator(currentQuestion, currentQuestion.isHeaderOmittedInSummary());
				summaryRowGenerator.setVal1(absoluteFileName);
				summaryRowGenerator.addRow();
				vRet.add(summaryRowGenerator.getSummaryRow());
			}
		}
		
		return vRet;
	}

	// <!-- External events handling -->
	public void onSignClick(View v){
		return;
	}

	public void onClick(View v) {
		if (v == imgPreview){
			// The prefix joins question id, idd and the idgr from AppDataCollection, e.g.
			// '12-3-40', and goes to the capture screen together with the current file name.
			String prefix = currentQuestion.getIdq()+"-"+currentQuestion.getIdd()+"-"+AppDataCollection.getInstance().getCurrentIdgr();
			Bundle extra = new Bundle();
			extra.putString("signatureImageNamePrefix", prefix);
			extra.putString("signatureImagFilePath", this.drawFileName);
			extra.putInt("drawType", FrmDrawAndSignatureCapture.TYPE_DRAW);
			frmQuestion.showForm(FrmDrawAndSignatureCapture.class, FrmDrawAndSignatureCapture.REQUEST_CODE_GET_SIGNATURE, extra, true, false);
		}
	}

	// <!-- Aux functions -->
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		// Scales each axis separately to the target size, so aspect ratio is not kept: a 200x100
		// bitmap with newWidth 100 and newHeight 25 gets factors 0.5 and 0.25. Parameters come
		// height before width.
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
}
