/*
 * Lets the user attach a file from device storage as the answer. onAddComponents restores a saved
 * path if that file still exists and wires the choose and cancel images; chooseFileClick opens a
 * FileChooserDialog whose selection goes through setSelectedFile, and resetSelectedFile clears it.
 * fileDone and selectedFileName are the shared state read by the answer value, answer-extension
 * and summary methods, and the stored value is an absolute path.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.dialog.FileChooserDialog;
import com.belsaro.mdc.android.gui.dialog.FileChooserDialogListener;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;

import java.io.File;
import java.util.Vector;

public class PanelQuestionAnswerFileUpload extends PanelQuestion {

	private static final String PHOTO_SUB_FOLDER_NAME = "camera";

	private ImageView imgChooseFile = null;
	private ImageView imgCancel = null;
	private TextView txtChoseFile = null;
	/**
	 * Absolute path of the chosen file; it counts as an answer only while fileDone is true,
	 * otherwise the answer methods return nothing.
	 */
	private String selectedFileName = "";
	private boolean fileDone = false;

	public PanelQuestionAnswerFileUpload(FrmQuestion frmQuestion, LayoutInflater inflater, Question q) {
		super(frmQuestion, inflater, q);
	}

	@Override
	public PanelQuestionComponent onAddComponents() {
		// Clears state left from an earlier build; on the first call txtChoseFile is still null,
		// which resetSelectedFile tolerates.
		resetSelectedFile();

		if (currentQuestion.getAnswer() != null){
			String av = currentQuestion.getAnswer().getVal();
			if (av.length() > 0){
				File selectedFile = new File(av);
				// A saved path is restored only if the file still exists, so a deleted file leaves
				// the panel unanswered.
				if (selectedFile.exists()){
					selectedFileName = av;
					fileDone = true;
				}
			}
		}

		LinearLayout panelContent = (LinearLayout)inflater.inflate(R.layout.panel_question_fileupload, null);
		imgChooseFile = (ImageView)panelContent.findViewById(R.id.imgChooseFile);
		imgCancel = (ImageView)panelContent.findViewById(R.id.imgCancel);
		txtChoseFile = (TextView)panelContent.findViewById(R.id.txtChooseFile);

		
		imgChooseFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseFileClick();
			}
		});
		
		imgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSelectedFile();
			}
		});
		
		// Otherwise the label keeps its layout text, since resetSelectedFile ran before
		// txtChoseFile was set.
		if (fileDone)
			txtChoseFile.setText(selectedFileName);

		PanelQuestionComponent pqc = new PanelQuestionComponent(panelContent, false);
		return pqc;
	}

	/**
	 * This panel starts no activity; every result is reported as handled.
	 */
	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	@Override
	public String getCurrentAnswerValue() {
		return (fileDone == true) ? selectedFileName : "" ;
	}

	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		if (fileDone){
			AnswerExt awExt = new AnswerExt(
					currentQuestion.getIdq(),
					currentQuestion.getIdd(),
					0,
					1,
					"",
					selectedFileName,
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

		// Build file path (if a file has been selected)
		if(fileDone) {
			String absoluteFileName = selectedFileName;

			if(absoluteFileName.length() > 0) {
				AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator =  AppDataCollectionSummary.getSummaryRowGenerator(currentQuestion, currentQuestion.isHeaderOmittedInSummary());
				summaryRowGenerator.setVal1(absoluteFileName);
				summaryRowGenerator.addRow();
				vRet.add(summaryRowGenerator.getSummaryRow());
			}
		}
		return vRet;
	}

	private void chooseFileClick(){
		FileChooserDialog fileDialog = new FileChooserDialog(frmQuestion);
		
		// Restricts the chooser to these extensions.
		fileDialog.setFileEndsWith(new String[]{"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "png", "jpeg", "jpg"});
		fileDialog.setFileSortedBy(1);
		fileDialog.setShowDirectoryOnly(false); 
		fileDialog.setListFileFirst(false);
		
		fileDialog.setTitle(frmQuestion.getResources().getString(R.string.fileUploadDialogTitle));

		// With nothing selected the chooser starts in the public Downloads folder, otherwise in
		// the folder of the current file.
		if(selectedFileName.equals("")) {
			fileDialog.initDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
		}
		else {
			File f = new File(selectedFileName);
			fileDialog.initDirectory(f.getParentFile().getAbsolutePath());
		}

		fileDialog.setFileChooserListener(new FileChooserDialogListener() {
			@Override
			public boolean onFileSelected(File file) {
				// The chosen file's absolute path becomes the answer immediately.
				setSelectedFile(file.getAbsolutePath());
				return true;
			}
			@Override
			public boolean onDirectorySelected(File file) {
				return false;
			}
		});

		fileDialog.showDialog();
	}

	private void resetSelectedFile(){
		fileDone = false;
		selectedFileName = "";
		if (txtChoseFile != null){
			txtChoseFile.setText(frmQuestion.getResources().getString(R.string.lblTouchToAttchAFile));
		}
	}

	/**
	 * Writes to txtChoseFile with no null check, so it relies on onAddComponents having created
	 * the views; the label shows a bold heading with the path on the next line.
	 */
	private void setSelectedFile(String fileName){
		fileDone = true;
		selectedFileName = fileName;
		txtChoseFile.setText(Html.fromHtml("<b>"+ frmQuestion.getResources().getString(R.string.lblSelectedFile)+":</b><br/>"+fileName));
		return;
	}

}
