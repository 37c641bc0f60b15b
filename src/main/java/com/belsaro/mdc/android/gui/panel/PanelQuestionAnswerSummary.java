/*
 * Shows the summary step of a questionnaire in one of two modes, chosen by whether the current
 * question carries a PDF template. In PDF mode the template is downloaded and a script maps the
 * collected answers onto PDF fields. PdfMapper then writes a filled copy, and a MuPDF reader shows
 * it with a page counter, a seek bar and a bottom bar that taps toggle. In HTML mode the summary
 * rows of the visualized questions are gathered, header and footer resources are fetched, and a
 * generated HTML file is loaded into a WebView. The filled PDF's name becomes the answer value,
 * and sharing sends either that PDF or a PDF rendered from the HTML summary.
 */
package com.belsaro.mdc.android.gui.panel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.belsaro.android.lib.gui.animation.AnimationFactory;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.FileUtil;
import com.belsaro.mdc.android.advancedfeatures.pdf.PdfField;
import com.belsaro.mdc.android.advancedfeatures.pdf.PdfMapper;
import com.belsaro.mdc.android.advancedfeatures.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionScript;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialog;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialogListener;
import com.belsaro.mdc.android.gui.helper.ResourcesDownloader;
import com.belsaro.mdc.android.gui.helper.TouchEventToClickEvent;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.model.WebviewJsInterface;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;

import java.io.File;
import java.util.Vector;

public class PanelQuestionAnswerSummary extends PanelQuestion implements View.OnClickListener {

	/**
	 * Name of the generated HTML summary, placed in the public download folder and then loaded
	 * into the WebView.
	 */
	private static final String HTML_FILE_NAME = "panel_summary.html";
	
	// Container
	private LinearLayout panelContent = null;
	
	// PDF view
	private MuPDFReaderView mDocView;
	private FrameLayout mainPdfContentLLayout = null;
	private LinearLayout pdfContentLLayout = null;
	private LinearLayout bottomBar = null;
	private TextView txtPage;
	private SeekBar sbPages;	
	
	// HTML view
	private WebView webViewSummary = null;	
	private WebviewJsInterface webviewJsInterface = null;
	private AppDataCollectionSummary summary = null;
	private String summaryHeaderRelativeFileName = "";
	private String summaryFooterRelativeFileName = "";
	
	/**
	 * Set by onAddComponents and read by the answer getters and by sharing; pdfFile stays null
	 * until the mapping callback runs, so until then the answer value is "" and the extended
	 * answer list is empty.
	 */
	private boolean isPDFTemplate = false;
	private File pdfFile = null;
	
	/**
	 * Repaints the reader 100 ms after a configuration change so it paginates against the new
	 * size; in HTML mode mDocView is null and the resulting exception is swallowed by the catch.
	 */
	@Override
	public void onActivityConfigurationChanged(Configuration newConfig) {		
		Handler handlerRefresh = new Handler() {
			public void handleMessage(Message msg) {
				try {
					mDocView.invalidate();      //repaints the view
					mDocView.refresh(false);
				} catch (Exception E) {};
			}
		};			
		handlerRefresh.sendEmptyMessageDelayed(0, 100);		
	}
	
	/**
	 * The JS interface may be null, in which case the HTML summary is loaded with JavaScript left
	 * as the WebView default.
	 */
	public PanelQuestionAnswerSummary(FrmQuestion frmQuestion, LayoutInflater inflater, Question currentQuestion, WebviewJsInterface webviewJsInterface) {
		super(frmQuestion, inflater, currentQuestion);
		this.webviewJsInterface = webviewJsInterface;
		summary = new AppDataCollectionSummary(frmQuestion);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public PanelQuestionComponent onAddComponents() {

		// Container			
		PanelQuestionComponent pqc;		
		panelContent = (LinearLayout) inflater.inflate(R.layout.panel_question_summary, null);
		webViewSummary = (WebView) panelContent.findViewById(R.id.webViewSummary);
		mainPdfContentLLayout = (FrameLayout) panelContent.findViewById(R.id.mainPdfContentLLayout);
		pdfContentLLayout = (LinearLayout) panelContent.findViewById(R.id.pdfContentLLayout);
		bottomBar = (LinearLayout) panelContent.findViewById(R.id.bottomBar);
		txtPage = (TextView) panelContent.findViewById(R.id.txtPage);
		sbPages = (SeekBar)panelContent.findViewById(R.id.sbPages);
		
		// In PDF mode both the WebView and the PDF frame start hidden; the frame is shown only
		// after the PDF has been filled, and the form's next/previous gestures are disabled while
		// this panel is built.
		if (currentQuestion.isSummaryPDF()) {
			
			isPDFTemplate = true;
			webViewSummary.setVisibility(View.GONE);
			mainPdfContentLLayout.setVisibility(View.GONE);
			frmQuestion.disableNextAndPrevGesture();				
			txtPage.setText("");
			showBottomBar();			
			
			final String pdfTemplateFileName = currentQuestion.getSummaryPDF();
			
			// A Handler created here runs on the thread that built the panel, so the mapping
			// script and the reader setup run there whichever thread reports the download result.
			final Handler downloadHandler = new Handler() {
				// This is called when the Handler is "activated"
		    	public void handleMessage(Message msg) {
		  
		    		// run the script that maps the answers onto the PDF fields
			    	AppDataCollectionScript.getInstance().summaryPdfMappingQuestion(currentQuestion.getIdd(), new JSReturnCallBack() {

						@Override
						public void onReturn(int result) {
							// Get the list field from the script
							Vector<PdfField> vFields = AppDataCollectionScript.getInstance().getJSMSummaryPdf().getFieldList();
							// The output goes to the app's private files directory under a name
							// built from the question and group ids, so a repeated summary for the
							// same question and group overwrites the same file.
							pdfFile = new File(frmQuestion.getFilesDir(), getPdfFileName());
							PdfMapper pdfMapper = new PdfMapper(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME +"/"+ pdfTemplateFileName, pdfFile.getAbsolutePath()); 
							try {
								pdfMapper.createAndFillPDF(vFields);
								// The frame becomes visible only if the fill succeeds; on an
								// exception it is logged and the PDF area stays hidden.
								mainPdfContentLLayout.setVisibility(View.VISIBLE);
								showPdf(pdfFile.getAbsolutePath());
								
							} catch (Exception E) {
								com.belsaro.android.lib.log.Log.printException(this, E);
							}
						}

						@Override
						public void onError(String message) {
							frmQuestion.showMessage(frmQuestion.getString(R.string.msgUnableToDownloadFile) + " " + pdfTemplateFileName + " message "+ message);
						}			    		
			    	});				    							
		    	}
		    };

			// Both a completed download and an already existing file post the same message, so
			// mapping and display follow either path, while a download error only shows a message.
			FileDownloadDialog fdd = new FileDownloadDialog(frmQuestion, pdfTemplateFileName, true);
			fdd.setFileDownloadDialogListener(new FileDownloadDialogListener() {					
				
				@Override
				public void onFileDownloadError(String fileDownloadUrl, File fileLocation) {
 					frmQuestion.showMessage(frmQuestion.getString(R.string.msgUnableToDownloadFile) + " " + pdfTemplateFileName);
				}
				
				@Override
				public void onFileDownloadCreateFolderError(File fileLocation) {
				}

				@Override
				public void onFileDownloadCompleted(File fileLocation) {
					downloadHandler.sendEmptyMessage(0);
				}
				
				@Override
				public boolean onFileDownloadAlreadyExist(File fileLocation) {
					downloadHandler.sendEmptyMessage(0);
					return false;
				}
			});
			fdd.startDownload(true);			
			// The handler message is processed only after this method returns, so this clear
			// happens before the mapping script refills the field list that the callback reads.
			AppDataCollectionScript.getInstance().getJSMSummaryPdf().clearFieldList();

			// PDF mode hands the layout over as fixed panel content instead of as a regular
			// component, on a dark single-card background.
			pqc = new PanelQuestionComponent(null, false);
			pqc.setFixedPanelConent(panelContent);	
			pqc.setSingleCardDarkBackground(true);			
		} else {
			
			// 
			// Prepare the summary
			// 			
			isPDFTemplate = false;			
			webViewSummary.setVisibility(View.VISIBLE);			
			mainPdfContentLLayout.setVisibility(View.GONE);
			Vector<Question> vVisualizedQ = AppDataCollection.getInstance().getVisualizedQuestion();
			
			// add row of unique id if necessary
			if (currentQuestion.isSummaryUniqueID()) {
				/* 
				 * There is no question for this row, so a fake Question object is created to pass to the 
				 * SummaryRowGenerator with the needed params 
				 * */ 
				String uidLAbel = currentQuestion.getSummaryUniqueIDLabel();
				AppDataCollectionSummary.SummaryRowGenerator srg = AppDataCollectionSummary.getSummaryRowGenerator(new Question(0,0, uidLAbel, 0, 0, 0, "", 0, "", "", "", "", "", "", "", "", "", ""), false);
				// The row value is the current group id followed directly by the serveridagente
				// parameter, e.g. 42 and "A7" give "42A7".
				srg.setVal1(AppDataCollection.getInstance().getCurrentIdgr() + AppParams.getInstance().getStringValue("serveridagente"));
				srg.addRow();					
				summary.addContent(srg.getSummaryRow());
			}
			
			// Rows are appended in visualized-question order, skipping questions without a summary
			// and null rows.
			int s = vVisualizedQ.size();		
			for (int i=0; i<s; i++) {
				Question q = vVisualizedQ.get(i);
				if (q.isSummaryPresent()) {				
					for (AppDataCollectionSummary.SummaryRow summaryRow : q.getSummaryRow()) {
						if (summaryRow != null) {
							summary.addContent(summaryRow);
						}
					}
				}			
			}

			summaryHeaderRelativeFileName = currentQuestion.getSummaryHeader();
			summaryFooterRelativeFileName = currentQuestion.getSummaryFooter();
			// No handler is passed, so nothing here waits for these background downloads before
			// the HTML file is generated below.
			downloadMediaIfNecessary(summaryHeaderRelativeFileName, null);
			downloadMediaIfNecessary(summaryFooterRelativeFileName, null);
			
			if (webviewJsInterface!=null) {
				webViewSummary.getSettings().setJavaScriptEnabled(true);
				webViewSummary.addJavascriptInterface(webviewJsInterface, webviewJsInterface.getJsInterfaceNameSpace());
			}			

			File htmlFile = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME, HTML_FILE_NAME);		
			// The summary writes the HTML with the header and footer around it; a null result
			// means nothing is loaded into the WebView.
			htmlFile = summary.getSummary().getHtmlSummaryFile(summaryHeaderRelativeFileName, summaryFooterRelativeFileName, htmlFile);		
			if (htmlFile!=null) {
				webViewSummary.loadUrl("file://" + htmlFile.getAbsolutePath());
			}			
			pqc = new PanelQuestionComponent(panelContent, false);
		}
		
		return pqc;
	}

	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	@Override
	public String getCurrentAnswerValue() {
		// In PDF mode the stored answer is just the filled file's name, e.g. "5-2-7_summary.pdf";
		// HTML mode stores an empty string.
		return (isPDFTemplate && pdfFile!=null) ? pdfFile.getName() : "";
	}
	
	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		if (isPDFTemplate && pdfFile!=null) {
			// A single extended answer carries the PDF file name for the current question and
			// domain.
			AnswerExt awExt = new AnswerExt(currentQuestion.getIdq(), currentQuestion.getIdd(), 0, 1, "", pdfFile.getName(), "","", "", "", "", "", "", "", "");		
			vRet.addElement(awExt);
		}
		return vRet;
	}	
	
	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		// Always empty, so this panel adds no rows of its own to later summaries.
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		return vRet;
	}	

	@Override
	public void onClick(View v) {
	}
	
	
	@Override
	public void onShareMenuClick() {
		
		  // Sharing always writes to the same attachment.pdf in the public download folder,
		  // overwriting any earlier share.
		  File pdfToShare =  new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME, "attachment.pdf");
		  // PDF template is already the best summary
		  if (isPDFTemplate) {
			  // If the filled PDF was never created, the existing attachment.pdf (if any) is sent
			  // unchanged.
			  if (pdfFile!=null) {
				  FileUtil.copyfile(pdfFile, pdfToShare);
			  }
		  // Need to render the HTML as PDF
		  } else {		 
			  summary.getSummary().getPdfSummaryFile(summaryHeaderRelativeFileName, summaryFooterRelativeFileName, pdfToShare);
		  }
		  
		  Intent target = new Intent(Intent.ACTION_SEND);
		  target.setType("application/pdf");
		  // A plain file Uri points at the public folder copy rather than at the private files
		  // directory.
		  target.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(pdfToShare));
		  target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		  Intent chooserIntent = Intent.createChooser(target, frmQuestion.getString(R.string.actionShare));
		  // Try to invoke the intent.
		  try {
			  // Failures to start the chooser are ignored silently.
			  frmQuestion.startActivity(chooserIntent);
		  } catch (Exception e) {}	
	}	
	
	/**
	 * Example: idq 5, idd 2 and group id 7 give "5-2-7_summary.pdf".
	 */
	private String getPdfFileName() {
		String prefix = currentQuestion.getIdq() + "-" + currentQuestion.getIdd() + "-" + AppDataCollection.getInstance().getCurrentIdgr(); 
		String fileName = "summary.pdf"; 
		return prefix + "_" + fileName;		
	}	
	
	
	/**
	 * Downloads the resource in background when a path is given
	 * @param relativeResourcePath
	 * @param handler
	 */
	private void downloadMediaIfNecessary(String relativeResourcePath, Handler handler) {
		// Null or empty paths are skipped, so questions without a header or footer start no
		// download.
		if (relativeResourcePath!=null && relativeResourcePath.length()>0) {
			new ResourcesDownloader(frmQuestion).getMediaOnThread(relativeResourcePath, false, handler);
		}			
	}	
	
	
	private void showBottomBar() {
		// The bar is shown with a zero-duration slide-in and only when not already visible, so
		// repeated calls restart no animation.
		if (bottomBar.getVisibility() != View.VISIBLE) {				
			// Show bottomBar layout
			bottomBar.setAnimation(AnimationFactory.inFromBottomAnimation(0, null));
			bottomBar.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void hideBottomBar(boolean animated) {
		// Animated hides slide out over 500 ms; otherwise the animation is cleared so the bar
		// disappears at once.
		if (bottomBar.getVisibility() == View.VISIBLE) {
			
			if (animated) {
				bottomBar.setAnimation(AnimationFactory.outToBottomAnimation(500, null));
			} else {
				bottomBar.setAnimation(null);
			}
			
			// Hide layout
			bottomBar.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * Shows the bottom bar if hidden, hides it otherwise
	 */
	private void togleBottomBar() {
		
		// Called from the reader's tap detection, so each recognised tap flips the bar's
		// visibility.
		if (bottomBar.getVisibility() == View.VISIBLE) {
			
			hideBottomBar(true);
			
		} else {
			
			showBottomBar();
			
		}
	}	
	
	private void showPdf(String localPath) {	
		try {

			Handler handlerRefresh = new Handler() {
				public void handleMessage(Message msg) {	
					mDocView.setVisibility(View.VISIBLE);
					mDocView.refresh(false);    //repaint and paginate again
				}
			};
			
			final MuPDFCore core = new MuPDFCore(frmQuestion, localPath);			
			// The counter starts at page 1 of the document's page count before the reader reports
			// any move.
			txtPage.setText(String.format("%d/%d", 1, core.countPages()));
			mDocView = new MuPDFReaderView(frmQuestion) {
				// i is zero-based: moving to i = 2 of 10 pages shows "3/10" and sets the seek bar
				// to 2.
				protected void onMoveToChild(int i) {
					super.onMoveToChild(i);
					int currentPage = i + 1;
					txtPage.setText(String.format("%d/%d", currentPage, core.countPages()));
					sbPages.setProgress(currentPage -1);				
				}
			};
			mDocView.setAdapter(new MuPDFPageAdapter(frmQuestion, null, core));

			mDocView.setOnTouchListener(new View.OnTouchListener() {
				final TouchEventToClickEvent touchEventToClickEvent = new TouchEventToClickEvent() {				
					@Override
					public void onClick() {				
						togleBottomBar();
					} 
				};
				@Override
				public boolean onTouch(View v, MotionEvent event) {	
					touchEventToClickEvent.touch(event);
					// Returning false leaves the event to the reader, so scrolling and zooming
					// still work while taps are also detected.
					return false;
				}
			});
			// The reader stays invisible until the delayed handler, 300 ms after it is added and
			// set to fit width, shows it and repaginates.
			mDocView.setVisibility(View.INVISIBLE);
			
			// SEEK BAR
			sbPages.setMax(core.countPages()-1); 
			sbPages.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
					mDocView.moveTo(progress+1);
					com.belsaro.android.lib.log.Log.println("SEEK BAR: " + progress);
				}
				public void onStartTrackingTouch(SeekBar seekbar) {}
				public void onStopTrackingTouch(SeekBar seekbar) {}
			});				
			
			pdfContentLLayout.addView(mDocView);
			mDocView.setFitWidth(true);
			handlerRefresh.sendEmptyMessageDelayed(0, 300);			
			
		} catch (Throwable t) {
			com.belsaro.android.lib.log.Log.printException(this, t);
		}		
	}
}
