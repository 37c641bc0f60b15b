/*
 * Lets the user answer a question with a drawn signature whose image file is made by
 * FrmDrawAndSignatureCapture and read from the app's private files. Tapping the preview opens that
 * form with a name prefix and the current file name. Its result passes the file name back in the
 * extras, and the preview is decoded and shown from it. The answer value stores the name as the
 * third '|'-separated field, which onAddComponents splits again when the panel is rebuilt.
 * isValidSignature, set only after a successful decode, gates the extended answer and the summary.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDataCollectionSummary.SummaryRow;
import com.belsaro.mdc.android.app.AppDataCollectionSummary.SummaryRowGenerator;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.FrmDrawAndSignatureCapture;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class PanelQuestionAnswerSignature extends PanelQuestion implements View.OnClickListener   {

	// Gui components
	private ImageView 	imgPreview 	= null;

	// Vars 
	private String signFileName;
	/**
	 * True only after a signature file was decoded and shown. The answer value itself does not
	 * check it.
	 */
	private boolean isValidSignature;
	
	public PanelQuestionAnswerSignature(FrmQuestion _frmFrameQuestion, LayoutInflater _inflater, Question _currentQuestion) {
		super(_frmFrameQuestion, _inflater, _currentQuestion);
		signFileName = "";
		isValidSignature = false;
	}

	/**
	 * Restores the file name from a stored answer, then shows the saved signature as a tappable
	 * preview if it decodes.
	 */
	@Override
	public PanelQuestionComponent onAddComponents() {
		
		if (currentQuestion.getAnswer() != null){
			String av = currentQuestion.getAnswer().getVal();
			StringTokenizer stk = new StringTokenizer(av, "|");
			// Only a value that splits into exactly three '|' parts, as written by
			// getCurrentAnswerValue, yields a file name. Any other value leaves the name empty,
			// and the default preview stays.
			if(stk.size() == 3){
				signFileName = stk.getString(3);	
			}
		}
		
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(40); //Filter to 40 characters
		
		
		// -- Layout Setting --
		LinearLayout panelContent = (LinearLayout)inflater.inflate(R.layout.panel_question_signature, null);
		imgPreview     = (ImageView)panelContent.findViewById(R.id.imgSignPreview);
		imgPreview.setScaleType(ScaleType.FIT_CENTER);
		imgPreview.setOnClickListener(this);
		
		// isValidSignature becomes true only if decoding succeeds. An exception is logged and
		// leaves it false.
		if (signFileName.length() > 0){
			try {
				// modify the Image view and show the photo file
				Bitmap mBitmap = decodeSignatureFile(signFileName);
				imgPreview.setImageBitmap(mBitmap);
				imgPreview.setBackgroundDrawable(new ColorDrawable(AppGuiCustomization.getInstance().getSeparatorBarColor()));
				imgPreview.setScaleType(ScaleType.FIT_XY);
				isValidSignature  = true;
			} catch (Exception ex){
				Log.printException(this, ex);
			}
		}
		
		PanelQuestionComponent pqc = new PanelQuestionComponent(panelContent, false);
		return pqc;
	}

	

	/**
	 * Always returns true. A null intent, as when the capture form returns no data, leaves the
	 * previous signature untouched.
	 */
	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FrmDrawAndSignatureCapture.REQUEST_CODE_GET_SIGNATURE){
			if(data != null){
				// The flag is cleared before decoding, so a decode error or a missing name leaves
				// it false while signFileName holds the new value. A null name throws on length()
				// and is logged.
				isValidSignature = false;
				Bundle b = data.getExtras();
				signFileName = b.getString("signatureImagFilePath");
				try{
					if(signFileName.length() > 0){
						Bitmap mBitmap = decodeSignatureFile(signFileName);
						imgPreview.setImageBitmap(mBitmap);
						imgPreview.setBackgroundDrawable(new ColorDrawable(AppGuiCustomization.getInstance().getSeparatorBarColor()));
						imgPreview.setScaleType(ScaleType.FIT_XY);
						isValidSignature = true;
					} else {
						// An empty name from the capture form puts the touch button back in place
						// of the preview.
						imgPreview   .setImageResource(R.drawable.panel_bigbtn_touch);
						imgPreview.setBackgroundResource(com.belsaro.android.lib.R.color.transparent);
						imgPreview.setScaleType(ScaleType.FIT_CENTER);
					}
				} catch (Exception e) {
					Log.printException(this, e);
				}
			}
		}
		return true;
	}

	/**
	 * Built as " | |" plus the name whether or not the signature is valid. The name "a.png" gives
	 * " | |a.png", which onAddComponents splits into three parts.
	 */
	@Override
	public String getCurrentAnswerValue() {
		String vRet = "";
		vRet = " | |" + signFileName;
		return vRet;
	}

	/**
	 * Returns one extended answer carrying the signature file name only when the signature is
	 * valid, and an empty vector otherwise.
	 */
	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		if (isValidSignature){
			AnswerExt awExt = new AnswerExt(currentQuestion.getIdq(), currentQuestion.getIdd(), 0, 1, "", signFileName, "","", "", "", "", "", "", "", "");
			vRet.addElement(awExt);
		}
		return vRet;
	}

	/**
	 * getFileStreamPath resolves the name in the same private folder that openFileInput reads
	 * from, so the summary row points at the decoded file.
	 */
	@Override
	public Vector<SummaryRow> getCurrentAnswerSummaryValue(){
		
		Vector<SummaryRow> vRet = new Vector<SummaryRow>();
		String absoluteFileName = "";
		if (isValidSignature){
			try{
				absoluteFileName = frmQuestion.getFileStreamPath(this.signFileName).getAbsolutePath();
			} catch (Exception ex){}
			Log.println("absoluteFileName : " + absoluteFileName);
			if (absoluteFileName.length()>0){
				SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(currentQuestion, currentQuestion.isHeaderOmittedInSummary());
				summaryRowGenerator.setVal1(absoluteFileName);
				summaryRowGenerator.addRow();
				vRet.add(summaryRowGenerator.getSummaryRow());
			}
		}
		
		return vRet;
	}
	
	public void onSignClick(View v){
	}

	/**
	 * Reads the file from the app's private files folder by bare name. The stream is closed even
	 * if decoding throws, and an open failure propagates to the caller.
	 */
	private Bitmap decodeSignatureFile(String fileName) throws IOException {
		InputStream in = frmQuestion.openFileInput(fileName);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	@Override
	public void onClick(View v) {
		
		// Open the signature capture form
		if (v == imgPreview){
			// Uses the same idq-idd-group prefix format as the photo panel. The current file name
			// is passed as well, so the capture form receives the existing signature.
			String prefix   = currentQuestion.getIdq() +"-"+currentQuestion.getIdd()+"-"+AppDataCollection.getInstance().getCurrentIdgr();
			Bundle extra = new Bundle();
			extra.putString("signatureImageNamePrefix", prefix);
			extra.putString("signatureImagFilePath", signFileName);
			extra.putInt("drawType", FrmDrawAndSignatureCapture.TYPE_SIGNATURE);
			frmQuestion.showForm(FrmDrawAndSignatureCapture.class, FrmDrawAndSignatureCapture.REQUEST_CODE_GET_SIGNATURE, extra, true, false);
		}
	}
	
	/**
	 * Scales with one matrix by the target-to-source ratio on each axis. Note that height comes
	 * before width in the parameters. For example, a 200x100 bitmap with newHeight 50 and newWidth
	 * 100 is scaled by 0.5 on both axes, without filtering.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {		
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    // create a matrix for the manipulation
	    Matrix matrix = new Matrix();
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);
	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	    return resizedBitmap;
	}

}
