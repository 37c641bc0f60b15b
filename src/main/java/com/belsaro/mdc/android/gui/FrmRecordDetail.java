/*
 * Shows one generic table record (TabGen) with its field definitions (TabGenDef) as a list of
 * label/value rows, with an optional pie chart, a media gallery and Bluetooth printing. onCreate
 * reads both objects from the intent extras and looks up the detail images. addDetailsData then
 * builds the rows and fills the label/data vectors that onPrintClick later sends to BtPrint; when
 * every value after the first is numeric, addPieChart fills the second ViewFlipper page and a
 * checkable menu item flips between pages. Row buttons carry a ViewTag, and onClick dispatches on
 * it to the dialer, maps, navigation, mail, web or document viewers, while secure files are
 * downloaded, decrypted in place and then shown.
 */
package com.belsaro.mdc.android.gui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartPalette;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.ChartView;
import com.artfulbits.aiCharts.Types.ChartTypes;
import com.belsaro.android.lib.gui.widget.video.FullVideoView;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.advancedfeatures.btprint.BtPrint;
import com.belsaro.mdc.android.advancedfeatures.btprint.BtPrintListener;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppEncryption;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialog;
import com.belsaro.mdc.android.gui.dialog.FileDownloadDialogListener;
import com.belsaro.mdc.android.gui.helper.RecordDetailMediaGallery;
import com.belsaro.mdc.android.gui.model.FrmModel;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenFirstSegment;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

/**
 * Activity built on FrmModel that also handles its own row button clicks and Bluetooth print
 * events.
 */
public class FrmRecordDetail extends FrmModel implements View.OnClickListener, BtPrintListener{

	/**
	 * Set in onCreate and used by addDetailsData to inflate one row view per field.
	 */
	private LayoutInflater inflater = null;
	private ViewFlipper viewFlip =  null; 
	private LinearLayout detailContainer = null;
	private LinearLayout chartContainer = null;
	private FrameLayout mainImgLayout = null;
	private LinearLayout thumbContainerLayout = null;
	private Button btnPrintDetail = null;
	private ProgressBar progressBar = null;
	private ImageView detailImage = null;
	private FrameLayout detailVideoContainer = null;
	private FullVideoView detailVideo = null;

	/**
	 * Supplies field labels and print titles, while tg supplies the values; both are read from the
	 * intent extras in onCreate before any layout is built.
	 */
	private TabGenDef tgDef = null;
	private TabGen tg = null;
	/**
	 * Images segment of the record looked up with the "DETAIL" key; stays null when the lookup
	 * fails or finds nothing, and showDetailImages checks for that.
	 */
	private TabGenFirstSegment tgS1DetailImages = null;
	/**
	 * Parallel to vTgData, one entry per field index up to and including the first index whose
	 * label is empty; both vectors go to BtPrint unchanged.
	 */
	private Vector<String> vTgLabels = null;
	private Vector<String> vTgData = null;
	/**
	 * Created only when detail images exist; otherwise it stays null.
	 */
	private RecordDetailMediaGallery rdm = null;

	/**
	 * Image pane weight taken from the layout XML in onCreate, so onDetailImageZoomClick can tell
	 * the zoomed state from the default and restore it.
	 */
	private float mainImgLayoutDefWeight = 0;
	
	public static final int REQUEST_CODE_SHOW_RECORD_DETAIL = 657;

	/**
	 * Intent extra keys under which callers must put the TabGenDef and TabGen objects.
	 */
	public static final String KEY_EXTRA_TABGENDEF = "tabgendef";
	public static final String KEY_EXTRA_TABGEN = "tabgen";

	/**
	 * True only when addDetailsData saw more than one labelled field and every value after the
	 * first parsed as a number; it gates both the chart and its menu item.
	 */
	private boolean isNumberDataOnly = false;

	/**
	 * Stays null unless onCreateOptionsMenu added the chart item, so onOptionsItemSelected checks
	 * for null before comparing ids.
	 */
	private MenuItem mnuSwitchChart = null;

	/**
	 * Builds the whole screen once. The vectors must exist before addDetailsData runs, and
	 * addDetailsData must run before addPieChart and onCreateOptionsMenu because it sets
	 * isNumberDataOnly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_record_detail);			
		//
		// Set FRM title
		setTitle(R.string.lblDetail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		//
		// Get intent params
		Intent intent = getIntent(); 				
		// Both extras are read inside the try, so a missing extra or a failed image lookup is only
		// logged.
		Bundle paramValue = intent.getExtras();	
		vTgLabels = new Vector<String>();		
		vTgData = new Vector<String>();			
		try{
			//
			// Get TabGen and TabGen Def
			tgDef = (TabGenDef) paramValue.get(KEY_EXTRA_TABGENDEF);			
			tg = (TabGen) paramValue.get(KEY_EXTRA_TABGEN);
			//
			// Get detail images
			tgS1DetailImages = AppDb.getInstance().getDAOFactory().getDAOTabGenFirstSegment().getRecord(tg.getTabName(), tg.getKey(), "DETAIL");
		}catch (Exception E) {			
			Log.printException(this, E);			
		}		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
		viewFlip = (ViewFlipper) findViewById(R.id.mainViewFlipper);
		detailContainer = (LinearLayout) findViewById(R.id.detailLinearContainer);
		chartContainer = (LinearLayout) findViewById(R.id.chartLinearContainer);
		mainImgLayout = (FrameLayout) findViewById(R.id.mainImgLayout);
		// Hidden until showDetailImages finds at least one detail image name.
		mainImgLayout.setVisibility(View.GONE);
		// Read before any zoom tap can replace the layout params.
		mainImgLayoutDefWeight = ((LinearLayout.LayoutParams) mainImgLayout.getLayoutParams()).weight;
		thumbContainerLayout = (LinearLayout) findViewById(R.id.thumbContainer);
		// Clears any placeholder thumbnails from the layout so the gallery starts empty.
		thumbContainerLayout.removeAllViews();
		detailImage = (ImageView) findViewById(R.id.detailPinchImage);
		detailVideoContainer = (FrameLayout) findViewById(R.id.detailVideoContainer);
		detailVideo = (FullVideoView) findViewById(R.id.detailVideo);
		// The true flag asks for the controller variant with fast-forward and rewind buttons.
		detailVideo.setMediaController(new MediaController(this, true));
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		//
		// Print
		btnPrintDetail = (Button) findViewById(R.id.btnPrintDetail);		
		//
		// Layout building
		isNumberDataOnly = addDetailsData();		
		// The chart page is filled only for number-only records; otherwise the flipper keeps
		// showing the detail page.
		if (isNumberDataOnly) addPieChart();
		// Printing needs both a configured printer id and a print title on the definition.
		// INVISIBLE, unlike GONE, keeps the button's space in the layout.
		if (AppParams.getInstance().getStringValue("printerid").length() <= 0 || tgDef.getPrintTitle().length() <= 0) btnPrintDetail.setVisibility(View.INVISIBLE);	
		//
		// Detail images
		showDetailImages();
	}	

	/**
	 * Answers false to the base form's auto-sync query.
	 */
	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}


	/**
	 * Adds the chart toggle (id 1) only for number-only records, so other records get no menu
	 * entry of their own here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isNumberDataOnly){					
			AppGuiCustomization vc = AppGuiCustomization.getInstance();
			mnuSwitchChart = menu.add(Menu.NONE, 1, 1, R.string.chart);
			mnuSwitchChart.setIcon(vc.getMenuIconChart());	
			//
			// Set menu item as "check" and "visible if room"
			MenuItemCompat.setShowAsAction(mnuSwitchChart , MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			mnuSwitchChart.setCheckable(true);			
		}		
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)  {
		// With the item checked the flipper goes back with showPrevious; otherwise showNext moves
		// to the chart page. Home goes through the same exit as the back key.
		if (mnuSwitchChart != null && item.getItemId() == mnuSwitchChart.getItemId()){
			if(item.isChecked()) viewFlip.showPrevious();
			else viewFlip.showNext();
		} else if(item.getItemId() == android.R.id.home) {
			backActionPerformed();
		}
		// Every item counts as handled, including ids matched by neither branch.
		return true;
	}	
	

	/**
	 * Shows the image pane and starts the gallery only when the detail segment exists and names at
	 * least one image; otherwise the pane stays GONE from onCreate.
	 */
	private void showDetailImages(){
		//
		// Image info exist?
		if (tgS1DetailImages != null && tgS1DetailImages.getImageNameForDetail().length() > 0){
			//
			// Show image
			mainImgLayout.setVisibility(View.VISIBLE);
			//
			// Populate the media gallery
			rdm = new RecordDetailMediaGallery(this, thumbContainerLayout, progressBar, detailImage, detailVideoContainer, detailVideo, tgS1DetailImages);
			// The gallery gets the thumbnail strip, progress bar, image view and video views, and
			// fills them from tgS1DetailImages.
			rdm.populateGallery();
		}		
	}


	/**
	 * Walks field indexes from 1 up to MAX_FIELD_COUNT and stops at the first empty label. For
	 * example, labels "Total", "North", "South" and then "" with values "Q1", "12", "8" give three
	 * rows, four vector entries and a return of true, because fields 2 and 3 are numeric; a record
	 * with only one labelled field returns false.
	 */
	private boolean addDetailsData(){
		boolean isAllNumberFields = true;
		//
		// Reset data
		vTgLabels.clear();		
		vTgData.clear();
		int valorizedFieldCount = 0;

		for(int fieldIdx = 1; fieldIdx <= TabGenDef.MAX_FIELD_COUNT; fieldIdx++){
			// Inflated before the empty-label check, so the row built on the terminating index is
			// discarded.
			View rowView = inflater.inflate(R.layout.row_record_detail, null);
			String fieldLbl = StringUtil.trim(tgDef.getDescIdxField(fieldIdx));
			String fieldVal = StringUtil.trim(tg.getVal(fieldIdx));
			//
			// Add Label and data to vector (print)
			vTgLabels.add(fieldLbl);
			// Added before the break test, so the empty terminating label and its value also reach
			// the print vectors.
			vTgData.add(fieldVal);
			//
			// No more valorized field?
			if (fieldLbl.length() <= 0) 
				break;
			valorizedFieldCount++;			
			//
			// Row layout
			LinearLayout mainRowLayout = (LinearLayout) rowView.findViewById(R.id.rowMainLayout);
			//
			// Item label
			TextView lbl = (TextView) rowView.findViewById(R.id.itemDesc);			
			lbl.setText(fieldLbl);			
			//
			// Item value
			TextView txt = (TextView) rowView.findViewById(R.id.itemValue);
			// The value is rendered as HTML, so tags in the stored value become styled text.
			txt.setText(Html.fromHtml(fieldVal), TextView.BufferType.SPANNABLE);

			Log.println("DETAIL TEXT: " + fieldVal);

			//
			// Alternate background color
			if (valorizedFieldCount % 2 == 0){
				// Shades every second shown row (2nd, 4th and so on), counting labelled rows
				// rather than field indexes.
				mainRowLayout.setBackgroundColor(0xFFF2F2F2);
			}
			//
			// Hiperlink available?
			if (tg.isHiperLink(fieldIdx)){
				Button btnHiperlink = (Button) rowView.findViewById(R.id.itemButtonHiperlink);
				btnHiperlink.setVisibility(View.VISIBLE);

				//
				// Cfr. for navigation
				if (tg.containsHiperlink(fieldIdx, TabGen.HIPERLINK_TYPE_NAVIGATE)){
					btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_navigator), null);
					btnHiperlink.setTag(new ViewTag(tg, fieldIdx, ViewTag.TYPE_NAVIGATE));
					btnHiperlink.setOnClickListener(this);
				}
				//
				// Cfr. for maps
				if (tg.containsHiperlink(fieldIdx, TabGen.HIPERLINK_TYPE_MAPS)){
					btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_maps), null);
					btnHiperlink.setTag(new ViewTag(tg, fieldIdx, ViewTag.TYPE_MAPS));
					btnHiperlink.setOnClickListener(this);
				}
				//
				// Cfr. for phone numbers
				if (tg.containsHiperlink(fieldIdx, TabGen.HIPERLINK_TYPE_PHONE)){
					btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_phone), null);
					btnHiperlink.setTag(new ViewTag(tg, fieldIdx, ViewTag.TYPE_PHONE));
					btnHiperlink.setOnClickListener(this);
				}
				//
				// Cfr. for email asddresses
				if (tg.containsHiperlink(fieldIdx, TabGen.HIPERLINK_TYPE_EMAIL)){
					btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_email), null);
					btnHiperlink.setTag(new ViewTag(tg, fieldIdx, ViewTag.TYPE_EMAIL));
					btnHiperlink.setOnClickListener(this);
				}
				//
				// Cfr. for web links
				if (tg.containsHiperlink(fieldIdx, TabGen.HIPERLINK_TYPE_WEB)){
					//
					// Extract description if exist
					String displayVal = fieldVal;
					if (fieldVal.indexOf('[') >= 0 && fieldVal.indexOf(']') > fieldVal.indexOf('['))
						displayVal = fieldVal.substring(fieldVal.indexOf('[') + 1, (fieldVal.indexOf(']')));						
					txt.setText(Html.fromHtml(displayVal), TextView.BufferType.SPANNABLE);
					//
					// Get allegato
					int attType = tg.getWebHiperlinkAttachmentType(fieldIdx);
					//
					// web link without allegato
					if (attType == TabGen.WEB_HIPERLINK_NO_ATTACHMENT){
						btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_web), null);
						btnHiperlink.setTag(new ViewTag(tg, fieldIdx, ViewTag.TYPE_WEB));
						btnHiperlink.setOnClickListener(this);						
					} else {
						//
						// Web link with attachment
						btnHiperlink.setTag(new ViewTag(tg, fieldIdx, ViewTag.TYPE_WEB_WITH_ATTACHMENT));
						btnHiperlink.setOnClickListener(this);						
						// Attachment types outside the four cases keep the tag but leave the
						// button's earlier icon in place.
						switch (attType) {
						case TabGen.WEB_HIPERLINK_ATTACHMENT_TYPE_PDF:
							btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_web_pdf), null);
							break;															
						case TabGen.WEB_HIPERLINK_ATTACHMENT_TYPE_WORD:
							btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_web_word), null);
							break;												
						case TabGen.WEB_HIPERLINK_ATTACHMENT_TYPE_EXCEL:
							btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_web_excel), null);
							break;												
						case TabGen.WEB_HIPERLINK_ATTACHMENT_TYPE_PPT:
							btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_web_ppt), null);
							break;																					
						}
					}
				} else 	if (tg.containsHiperlink(fieldIdx, TabGen.HIPERLINK_TYPE_SECURE_FILE)){
					//
					// Extract description if exist
					String displayVal = fieldVal;
					// Uses the same bracket rule as web links to show only the description.
					if (fieldVal.indexOf('[') >= 0 && fieldVal.indexOf(']') > fieldVal.indexOf('['))
						displayVal = fieldVal.substring(fieldVal.indexOf('[') + 1, (fieldVal.indexOf(']')));						
					txt.setText(Html.fromHtml(displayVal), TextView.BufferType.SPANNABLE);
					//
					// Secure file attachment
					btnHiperlink.setTag(new ViewTag(tg, fieldIdx, ViewTag.TYPE_SECURE_FILE_ATTACHMENT));
					btnHiperlink.setOnClickListener(this);	
					//
					// Get allegato
					int attType = tg.getSecureFileHiperlinkAttachmentType(fieldIdx);
					// An unmatched secure file type keeps the button's earlier icon but stays
					// clickable.
					switch (attType){
					case TabGen.SECURE_FILE_HIPERLINK_ATTACHMENT_TYPE_PDF:
						btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_secure_file_pdf), null);
						break;
					case TabGen.SECURE_FILE_HIPERLINK_ATTACHMENT_TYPE_TXT:
						btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_secure_file_txt), null);
						break;
					case TabGen.SECURE_FILE_HIPERLINK_ATTACHMENT_TYPE_JPG:
						btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_secure_file_jpg), null);
						break;											
					}								
				}
			} 

			//
			// Check if the field isn't NumberFld (the first field isn't check)
			if (fieldIdx > 1 && !StringUtil.isNumber(fieldVal) )
				isAllNumberFields = false;
			//
			// Add row
			detailContainer.addView(rowView);	
		}

		// One labelled field is not enough for a chart, so it returns false whatever the flag
		// says.
		return (valorizedFieldCount > 1) ?  isAllNumberFields : false;
	}





	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                                 addPieChart                                   ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void addPieChart(){
		// Draws a pie with one slice per labelled field after the first and shows the first value
		// as the chart caption; it stops at the same empty label as addDetailsData.
		ChartView chartView = new ChartView(this);
		chartView.setPalette(ChartPalette.OpenOffice);
		ChartArea area = chartView.addArea();
		//					
		// new Pie series
		ChartSeries series = new ChartSeries("", ChartTypes.Pie);
		//
		// Add data without first field (chart title)
		for(int i = 1; i <= TabGenDef.MAX_FIELD_COUNT; i++){
			String fieldLbl = StringUtil.trim(tgDef.getDescIdxField(i));
			String fieldVal =  StringUtil.trim(tg.getVal(i));
			//
			// Stop if no other field exist
			if (fieldLbl.length() <= 0)
				break;

			// Index 1 supplies only the caption text and never a slice.
			if (i <= 1){
				TextView txt = (TextView) findViewById(R.id.itemChartText);
				txt.setText(fieldVal);	
			} else {
				if (fieldLbl.length() > 0){
					// The x value is the field index and the y value is the parsed number, so
					// "South" = "8" at index 3 becomes point (3, 8.0) labelled "South 8".
					ChartPoint cp = new ChartPoint(i, NumberUtil.convertStringToDouble(fieldVal));
					cp.setLabel(fieldLbl + " " + fieldVal);
					series.getPoints().add(cp);
				}
			}
		}   		
		series.setShowLabel(true);
		//
		// Add series to view
		chartView.getSeries().add(series);
		//
		// Bind the 'series' to the 'area'
		series.setArea(area.getName());
		//
		// Add chart
		chartContainer.addView(chartView);
	}	


	/**
	 * Shared exit for the home button and the back key; it finishes the form without returning a
	 * result.
	 */
	private void backActionPerformed(){
		finish();
	}


	/**
	 * Disables the button until onEndBtPrint re-enables it, so repeated taps cannot start parallel
	 * jobs. The printer type and id come from app params, and the label and value vectors come
	 * from addDetailsData.
	 */
	public void onPrintClick(View v){
		btnPrintDetail.setEnabled(false);
		showMessage(this.getString(R.string.msgBTStartPrint));
		BtPrint btDetailPrint = new BtPrint(
				AppParams.getInstance().getIntValue("printertype"), 
				AppParams.getInstance().getStringValue("printerid"), 
				tgDef.getPrintTitle(), 						
				tgDef.getPrintSubTitle(),
				vTgLabels, 
				vTgData, 
				1);

		// The listener must be set before startPrint so the start, end and error callbacks reach
		// this form.
		btDetailPrint.setBtPrintListener(this);
		btDetailPrint.startPrint();
	}


	/**
	 * Toggles the image pane between its default weight and weight 0 with MATCH_PARENT size; for
	 * example, with a default of 0.5 the first tap sets 0 and the next tap restores 0.5.
	 */
	public void onDetailImageZoomClick(View v){
		float imgLayoutWeight = ((LinearLayout.LayoutParams) mainImgLayout.getLayoutParams()).weight;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (imgLayoutWeight == mainImgLayoutDefWeight)
			layoutParams.weight = 0;   // Maximum size
		else
			layoutParams.weight = mainImgLayoutDefWeight;
		// A fresh LayoutParams replaces the inflated one, so only the size and weight set here
		// apply afterwards.
		mainImgLayout.setLayoutParams(layoutParams);
	}


	/**
	 * Dialog button callbacks required by the base form; this screen takes no action on them.
	 */
	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {}

	@Override
	public void onNegativeDialogButtonClick(int id) {}

	/**
	 * Back finishes the form and consumes the key; every other key goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			backActionPerformed();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}		
		return b;
	}


	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                                   ViewTag                                     ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	/**
	 * Questa 'inner' class serve per associare all'interno del TAG del Button un oggetto
	 * intero.
	 */
	private class ViewTag{
		
		/**
		 * Link kinds stored in a button tag; onClick compares the stored type against these
		 * constants to choose the action.
		 */
		public final static int TYPE_NAVIGATE = 1;
		public final static int TYPE_MAPS = 2;
		public final static int TYPE_PHONE = 3;
		public final static int TYPE_EMAIL = 4;
		public final static int TYPE_WEB = 5;										// Web without doc attachment viewer
		public final static int TYPE_WEB_WITH_ATTACHMENT = 6;			// Web with doc attachment viewer (need download)
		public final static int TYPE_SECURE_FILE_ATTACHMENT = 8;

		/**
		 * Refers to the same record as the form's tg field; the field index picks the value to
		 * read at click time.
		 */
		private TabGen tg = null;
		private int filedIdx = 0;
		private int type = 0;

		public ViewTag(TabGen tg, int filedIdx, int type){
			this.tg = tg;
			this.filedIdx = filedIdx;
			this.type = type;			
		}

		public TabGen getTg() {
			return tg;
		}

		public int getFieldIdx() {
			return filedIdx;
		}

		public int getType() {
			return type;
		}		
	}



	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                          onClick<BtnHiperlink>Click                           ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	@Override
	public void onClick(View v) {
		// Only Buttons are handled, and their tag must be a ViewTag, as addDetailsData sets on
		// every hyperlink button. Navigation, maps, phone and mail take the raw value, while the
		// three web kinds first cut everything from the first '['.
		if (v instanceof Button){
			Button btn = (Button) v;
			ViewTag vt = (ViewTag) btn.getTag();
			TabGen tg = vt.getTg();
			int fieldIdx = vt.getFieldIdx();
			int type = vt.getType();
			if (type == ViewTag.TYPE_NAVIGATE){
				navigate(tg.getVal(fieldIdx));
			} else if (type == ViewTag.TYPE_MAPS){
				maps(tg.getVal(fieldIdx));
			} else if (type == ViewTag.TYPE_PHONE){
				phonecall(tg.getVal(fieldIdx));
			} else if (type == ViewTag.TYPE_EMAIL){
				mailTo(tg.getVal(fieldIdx));
			} else if (type == ViewTag.TYPE_WEB){
				String url = tg.getVal(fieldIdx);
				if (url.indexOf('[') >= 0)
					url = url.substring(0, url.indexOf('['));
				web(url, false);				
			} else if (type == ViewTag.TYPE_WEB_WITH_ATTACHMENT){
				String url = tg.getVal(fieldIdx);
				if (url.indexOf('[') >= 0)
					url = url.substring(0, url.indexOf('['));
				web(url, true);				
			} else if (type == ViewTag.TYPE_SECURE_FILE_ATTACHMENT){
				String url = tg.getVal(fieldIdx);
				if (url.indexOf('[') >= 0)
					url = url.substring(0, url.indexOf('['));
				secureFile(url);				
			}
		}
	}

	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                                  phonecall                                    ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void phonecall(String url){
		try{
			// Adds the "tel:" scheme when missing, so "0123 456" becomes "tel:0123 456";
			// ACTION_DIAL opens the dialer with the number but does not place the call.
			if (!url.startsWith("tel:")) url = "tel:"+url;
			launchExternalCall(url);
		}catch (Exception ex) {				
			Log.printException(this, ex);
		}
	}	

	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                                  maps                                         ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void maps(String url){
		try{
			// Plain addresses become a geo query with spaces turned into '+', so "Main St 5"
			// becomes "geo:0,0?q=Main+St+5".
			if (!url.startsWith("geo:")) url = "geo:0,0?q="+url.replace(" ", "+");
			launchExternalView(url);
		}catch (Exception ex) {				
			Log.printException(this, ex);
		}
	}		

	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                                  navigate                                     ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void navigate(String url){
		try{
			// Plain addresses become a navigation query in the same way; values already carrying
			// the scheme pass as they are.
			if (!url.startsWith("google.navigation:")) url = "google.navigation:q="+url.replace(" ", "+");
			launchExternalView(url);
		}catch (Exception ex) {				
			Log.printException(this, ex);
		}
	}

	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                                  mailTo                                       ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void mailTo(String to){
		try{
			// Any failure to start the mail app is only logged.
			launchExternalMail(to);
		}catch (Exception ex) {				
			Log.printException(this, ex);
		}
	}	

	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                                   web                                         ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void web(String url, boolean withAttachment){
		try{
			// Any failure while picking or starting a viewer is only logged.
			showOrlaunchExternalDocViewer(url, withAttachment);
		}catch (Exception ex) {				
			Log.printException(this, ex);
		}
	}


	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                                    secureFile                                 ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void secureFile(String url){
		//
		// Download the file
		FileDownloadDialog fdd = new FileDownloadDialog(this, url, false);
		// The downloaded file is decrypted before it is shown, so the viewer never receives the
		// encrypted bytes.
		fdd.setFileDownloadDialogListener(new FileDownloadDialogListener() {

			@Override
			public boolean onFileDownloadAlreadyExist(File localFile) {
				return false;
			}


			@Override
			public void onFileDownloadCreateFolderError(File downloadFolder) {
				Log.println("Downlaod onFileDownloadCreateFolderError");
			}


			@Override
			public void onFileDownloadCompleted(File localFile) {
				try {
					// decryptFile wraps every failure, including a file name shorter than three
					// characters, as a RuntimeException; the catch shows the error dialog and
					// returns before the viewer opens.
					decryptFile(localFile);
				} catch (RuntimeException e) {
					Log.printException(FrmRecordDetail.this, e);
					showDialog(getString(R.string.msgUnableDownloadDoc), getString(R.string.ok));
					return;
				}
				showSecureFileInViewer(localFile.getAbsolutePath());
			}


			@Override
			public void onFileDownloadError(String url, File localFile) {
				// Here a failed download only shows a message: the viewer opens on a completed
				// download only, once the file is decrypted.
				if (localFile.exists()){
					showMessage(getString(R.string.msgUnableVerifyMoreRecentDoc));
				} else {
					showDialog(getString(R.string.msgUnableDownloadDoc), getString(R.string.ok));
				}
			}
		});
		// Starts the download; the listener above decides what happens when it finishes or fails.
		fdd.startDownload(false);		
	}
	
	
	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                                    decryptFile                                ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void decryptFile(File file){
		
		// Derives the key from the file name and today's date. The first two characters select a
		// calendar field and the third selects the credentials. For example, "06Ureport.pdf" gives
		// week of year, say "23", plus the stored server user and password, so the key is "23" +
		// "06Ureport.pdf" + user + password.
		String fileName = file.getName();
		int posValidita = NumberUtil.convertStringToInteger(fileName.substring(0, 2));
		String userType = fileName.substring(2, 3);
		String keyValidita = "";
		Calendar cal = Calendar.getInstance();
		// Any other leading number leaves the date part of the key empty.
		switch (posValidita) {
		case 1:
			keyValidita = String.valueOf(cal.get(Calendar.DAY_OF_YEAR));
			break;
		case 6:
			keyValidita = String.valueOf(cal.get(Calendar.WEEK_OF_YEAR));
			break;
		case 9:
			keyValidita = String.valueOf(cal.get(Calendar.MONTH));
			break;
		case 14:
			keyValidita = String.valueOf(cal.get(Calendar.YEAR));
			break;
		}
		//
		// Get user and password
		String user = "";
		String pass = "";
		// "U" uses the stored server credentials, "A" uses a fixed user name with an empty
		// password, and any other letter leaves both empty.
		if (userType.equals("U")){
			AppParams appParams = AppParams.getInstance();
			user = appParams.getStringValue("serveruser");
			pass = appParams.getStringValue("serverpwd");
		} else if (userType.equals("A")){
			user = "__ALL__";
		}		
		//
		// Build the key and init the encryption
		String s = keyValidita+fileName+user+pass;
		try {
			// Overwrites the downloaded file in place with the decrypted bytes, so later opens of
			// that path read the decrypted content.
			FileUtils.writeByteArrayToFile(file, AppEncryption.getInstance(s).decrypt(file));
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown unchecked so the download listener's RuntimeException catch can report it.
			throw new RuntimeException(e);
		}

	}


	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                                 launchExternalView                            ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void launchExternalView(String url){
		// NEW_TASK starts the external view in its own task.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 		
		startActivity(intent);
	}

	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                                  launchExternalCall                           ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void launchExternalCall(String url){
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 		
		startActivity(intent);
	}		

	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                                  launchExternalMail                           ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void launchExternalMail(String to){
		// Sends to the mail app with the single address as the recipient list and no subject or
		// body.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
		startActivity(emailIntent);
	}


	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                           showOrlaunchExternalDocViewer                       ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void showOrlaunchExternalDocViewer(String url, boolean withAttachment){
		// Attachments ending in ".pdf", whatever the case, open in FrmPdfView with the URL under
		// "pdffilepath", while other attachments are downloaded and handed to an external app.
		// Links without an attachment open in FrmWebView under "url".
		try{
			if (withAttachment){
				String ApplicationUrl= url.toLowerCase();
				if(ApplicationUrl.endsWith(".pdf")){
					Bundle paramValue = new Bundle();
					paramValue.putSerializable("pdffilepath", url);				
					showForm(FrmPdfView.class, 0, paramValue, true, false);				
				}else showFileWithExternalViewer(url);
			} else {			
				Bundle paramValue = new Bundle();
				paramValue.putSerializable("url", url);				
				showForm(FrmWebView.class, 0, paramValue, true, false);
			}
		}catch (Exception E) {			
			Log.printException(this, E);			
		}		
	}
	
	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                                    showSecureFileInViewer                     ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void showSecureFileInViewer(String url){
		// Gets the local path of the decrypted file; PDFs go to FrmPdfView and other types take
		// the external viewer path with that path as its URL.
		try{
			String ApplicationUrl= url.toLowerCase();
			if(ApplicationUrl.endsWith(".pdf")){
				Bundle paramValue = new Bundle();
				paramValue.putSerializable("pdffilepath", url);				
				showForm(FrmPdfView.class, 0, paramValue, true, false);				
			}else showFileWithExternalViewer(url);
		}catch (Exception E) {			
			Log.printException(this, E);			
		}		
	}	
	
	
	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                             showFileWithExternalViewer                        ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void showFileWithExternalViewer(String url){

		// Downloads the file and opens it with whatever app handles its MIME type; on a failed
		// download it still opens a copy that already exists locally.
		FileDownloadDialog fdd = new FileDownloadDialog(this, url, false);
		fdd.setFileDownloadDialogListener(new FileDownloadDialogListener() {

			// The MIME type comes from the lowercased extension, so "report.XLSX" is looked up as
			// "xlsx". When no installed activity can take the intent, the chooser is not shown and
			// nothing happens.
			private void showChooser(File file){
				//
				// init variables
				Intent target = new Intent(Intent.ACTION_VIEW);
				String title = getResources().getString(R.string.openWithMenu);
				//
				// Get file info
				String extension = FileNameUtils.getExtension(file.getAbsolutePath()).toLowerCase();
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);                                         
				//
				// Init feed
				target.setDataAndType(Uri.fromFile(file),mimeType);
				// NO_HISTORY keeps the viewer activity out of the back stack once the user leaves
				// it.
				target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				//
				// Automatic view
				Intent intent = Intent.createChooser(target, title);
				if (target.resolveActivity(getPackageManager()) != null)
					startActivity(intent);
			}


			@Override
			public boolean onFileDownloadAlreadyExist(File localFile) {
				return false;
			}


			@Override
			public void onFileDownloadCreateFolderError(File downloadFolder) {
				Log.println("Downlaod onFileDownloadCreateFolderError");
			}


			@Override
			public void onFileDownloadCompleted(File localFile) {			    
				showChooser(localFile);	
			}


			@Override
			public void onFileDownloadError(String url, File localFile) {
				// A failed refresh still opens the existing local copy after a warning, while a
				// missing file only shows the error dialog.
				if (localFile.exists()){
					showMessage(getString(R.string.msgUnableVerifyMoreRecentDoc));
					showChooser(localFile);
				} else {
					showDialog(getString(R.string.msgUnableDownloadDoc), getString(R.string.ok));
				}
			}
		});
		fdd.startDownload(false);		
	}	

	//╔═══════════════════════════════════════════════════════════════════════════════╗
	//║                               onEndBtPrint onErrorBt*                         ║
	//╚═══════════════════════════════════════════════════════════════════════════════╝
	private void showBtMessage(final String msg){
		// Posts to the UI thread, so the dialog can be shown from whichever thread the print
		// listener is called on.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				showDialog(msg, getString(R.string.ok));				
			}
		});
	}

	@Override
	public void onStartBtPrint() {}

	@Override
	public void onEndBtPrint(boolean done) {
		// Re-enables printing whether or not the job succeeded, on the UI thread, matching the
		// disable in onPrintClick.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				btnPrintDetail.setEnabled(true);				
			}
		});
	}

	@Override
	public void onErrorBtUnsupported() {
		showBtMessage(getString(R.string.msgBTUnsupported));
	}

	@Override
	public void onErrorBtIsOff() {
		showBtMessage(getString(R.string.msgBTOff));
	}

	@Override
	public void onErrorBtPrinterNotFound(String btPrinterName) {
		// Puts the printer name in the message's "%s" placeholder.
		String msg = StringUtil.replace(getString(R.string.msgBTPrinterNotFound), "%s", btPrinterName);		
		showBtMessage(msg);
	}

}
