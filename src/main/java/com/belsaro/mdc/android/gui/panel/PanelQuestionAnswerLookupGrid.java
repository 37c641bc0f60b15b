package com.belsaro.mdc.android.gui.panel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.helper.EditTextAsDateTime;
import com.belsaro.mdc.android.gui.helper.GuiUtils;
import com.belsaro.mdc.android.gui.helper.NumericTextWatcher;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenExt;
import com.belsaro.mdc.android.model.TabGenFirstSegment;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

/**
 * Shows one editable row per lookup table record, of a single input kind chosen by the question
 * type. The rows are read back as a "|"-separated answer, per-record extension answers and a
 * summary.
 */
public class PanelQuestionAnswerLookupGrid extends PanelQuestion implements OnClickListener, TextWatcher {

	private static final int DEFAULT_LINE_NUMBER_OF_MEMO_TEXT = 6;

	private Vector<TabGen> vData = null;
	private Vector<EditText> vOfTxt = null;
	private Vector<EditText> vOfTm = null;
	private Vector<EditText> vOfDt = null;
	private TextView txtSum = null;;

	private TabGenDef tgDef = null;

	private boolean calcAmountRequired = false;

	public PanelQuestionAnswerLookupGrid(FrmQuestion frmQuestion, LayoutInflater inflater, Question currentQuestion) {
		super(frmQuestion, inflater, currentQuestion);

		vData = null;
		vOfTxt = new Vector<EditText>();
		vOfTm = new Vector<EditText>();
		vOfDt = new Vector<EditText>();
	}

	/**
	 * Loads the lookup records, restores previous values by position and builds one row per
	 * record. It also sets up the optional running total.
	 */
	@SuppressLint("NewApi")
	@Override
	public PanelQuestionComponent onAddComponents()  {


		// Get a reference to the table name 
		String lookupTableName = currentQuestion.getLookupTableName();

		// Get a reference to the alternative table name 
		String lookupAlternativeTableName = currentQuestion.getLookupAlternativeTableName();

		// Get a reference to the lookup value 
		String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(currentQuestion);

		// Get the reference to the field index to use in search operation
		int searchFieldIndex = currentQuestion.getLookupSearchFieldIndex();

		// Get the reference to the field index to use to order database records
		int orderFieldIndex = currentQuestion.getLookupOrderFieldIndex();

		// Get the max chars of the text 
		int textMaxChars = AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_TEXT_ANSWER;
		// A max-chars value of 0 or less keeps the default of 250 characters.
		if(currentQuestion.getMaxChars() > 0){
			textMaxChars = currentQuestion.getMaxChars();
		}

		// Get the max chars of the memo 
		int memoMaxChars = AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_MEMO_ANSWER;
		if(currentQuestion.getMaxChars() > 0){
			memoMaxChars = currentQuestion.getMaxChars();
		}

		// Fix the length of the field
		InputFilter[] filterArrayText = new InputFilter[1];  
		filterArrayText[0] = new InputFilter.LengthFilter(textMaxChars);

		// Fix the length of the field
		InputFilter[] filterArrayMemo = new InputFilter[1];  
		filterArrayMemo[0] = new InputFilter.LengthFilter(memoMaxChars);

		// Fix the length of the field
		InputFilter[] filterArrayInteger = new InputFilter[1];  
		// Integer and decimal fields are capped at 20 characters.
		filterArrayInteger[0] = new InputFilter.LengthFilter(AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_INTEGER_ANSWER);

		// Fix the length of the field
		InputFilter[] filterArrayDecimal = new InputFilter[1];  
		filterArrayDecimal[0] = new InputFilter.LengthFilter(AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_DECIMAL_ANSWER);

		// Reference the Component Layout
		LinearLayout panelContent = (LinearLayout) inflater.inflate(R.layout.panel_question_lookup_grid, null);

		try{

			// Get the table definition
			tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupTableName);

			// Get the records of the table
			if(findRef.length() > 0){
				vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, findRef, searchFieldIndex, "", orderFieldIndex, AppGlobalConstant.LIMIT_SEARCH_RECORD, "LIST");
			}else{
				vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, searchFieldIndex, "", orderFieldIndex, AppGlobalConstant.LIMIT_SEARCH_RECORD, "LIST");
			}

			// Get the records of the alternative table
			if(vData.size() == 0 && lookupAlternativeTableName.length() > 0){

				if(findRef.length() > 0){
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, findRef, searchFieldIndex, "", orderFieldIndex, AppGlobalConstant.LIMIT_SEARCH_RECORD, "LIST");
				}

				if(findRef.length() == 0 || vData.size() == 0){
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, searchFieldIndex, "", orderFieldIndex, AppGlobalConstant.LIMIT_SEARCH_RECORD, "LIST");
				}

				// The definition is switched to the alternative table only when that table
				// supplied the records. Otherwise tgDef stays that of the main table.
				if(vData.size() > 0){
					// Get the table definition
					tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupAlternativeTableName);
				}

			} 

			// When the table forbids more than one answer per record, records whose key is already
			// used in answers to this question are removed. This happens before the count is
			// taken, so removed rows neither count towards the limit nor get a view.
			if ( tgDef!=null && tgDef.isNotAcceptMultiAnswerAtSameRecord() ) {
				Vector<String> vKeyAnswer = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(currentQuestion);	
				Iterator<TabGen> iter = vData.listIterator();
				while ( iter.hasNext() ) {
					TabGen tg = iter.next();
					if (  vKeyAnswer.contains(tg.getKey()) ) {
						iter.remove();
					}
				}
			}

			// Set the number of record found
			int countRecordFound = vData.size();

			// Every search is capped at 300 records, so exactly 300 means more may exist. The
			// check runs after the filtering above, so a capped result that lost rows there shows
			// no message.
			if(countRecordFound == AppGlobalConstant.LIMIT_SEARCH_RECORD){
				frmQuestion.showMessage(String.format((frmQuestion.getString(R.string.msgFoundMoreThan)), countRecordFound));
			}

			// Create the vector for the previous answers 
			Vector<String> vOfPrevAnswers = new Vector<String>(vData.size());

			/*
			 * Fill the vector of the previous answers with the previous answers
			 */
			if(findRef.equalsIgnoreCase(currentQuestion.getLastRefereceValueUsed())){ // Reference Value Of Lookup == Previous Reference Value 

				if(currentQuestion.getAnswer() != null){

					if(currentQuestion.getAnswer() != null){

						// Get the previous value
						String prevVal = currentQuestion.getAnswer().getVal();

						// Configure the StringToken to get, from the previous answers, the value of every LIB field
						StringTokenizer stk = new StringTokenizer(prevVal, "|");
						// The stored answer is split on "|" by position, so token i is restored
						// into row i. This only works while the records come back in the same
						// order and count as when the answer was saved.
						while(stk.hasMoreElements()){
							vOfPrevAnswers.addElement(stk.nextString());
						}

					}
				}
			}


			// Create all view object
			if(countRecordFound > 0){

				// Get the component to append all the children question
				LinearLayout layoutResult = (LinearLayout) panelContent.findViewById(R.id.listLayoutResult);

				// Get a reference to the view to show the sum of the amount
				txtSum = (TextView) panelContent.findViewById(R.id.txtSum);

				// Create view object for each record found 
				int s = vData.size();
				for(int i=0;i<s;i++)
				{
					TabGen tg = vData.get(i);
					TabGenFirstSegment tgS1Thumbnail = tg.getTabGenFirstSegment();

					String defaultValue = currentQuestion.getValdef();
					// A per-record default from the extension table overrides the question default
					// only when it is non-empty. A lookup failure is logged and the question
					// default is kept.
					try {
						// Try to get record of the table pointed by the question 
						TabGenExt tgExt = AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(tg.getTabName(), tg.getKey(), currentQuestion.getIdd());

						// Set the default value if defined
						if(tgExt != null && tgExt.getDefValue().length() > 0){
							defaultValue = tgExt.getDefValue();
						}

					} catch (Exception E) {
						Log.printException(this, E);
					}


					// The tipo value selects the row layout and input kind. Any other value
					// creates no rows, although records were found.
					if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TESTUALE){

						// Inflate the component
						LinearLayout rowView =	(LinearLayout) inflater.inflate(R.layout.row_question_edittext, null);


						// Show the table record
						TextView lbl = (TextView) rowView.findViewById(R.id.itemDesc);
						lbl.setText(Html.fromHtml(tg.getVal01()));


						// Remove the spacer
						TextView itemSpacer = (TextView) rowView.findViewById (R.id.itemSpacer);
						itemSpacer.setVisibility (View.GONE);


						// Get the text control reference
						EditText txt =  (EditText) rowView.findViewById(R.id.itemValue);
						txt.setEnabled (!currentQuestion.isReadOnly());
						txt.setTag(new ViewTag(tg));

						// Set property of the text component
						txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
						txt.setFilters(filterArrayText);
						txt.setGravity(Gravity.NO_GRAVITY);

						// Set a watcher on the text
						txt.addTextChangedListener(this);

						// Set the text of the component
						if(vOfPrevAnswers.size() > i){
							txt.setText(vOfPrevAnswers.get(i));
						}else{
							txt.setText(defaultValue);
						}

						// Set the image
						ImageView img = (ImageView) rowView.findViewById(R.id.itemImage);


						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);

						// Get the reference to the button used to show the detail of the record
						// and, if present, set the button visibility and configure it as needed
						if(tgDef != null && tgDef.hasMoreOneFields()){
							Button btnDetail = (Button) rowView.findViewById(R.id.itemButton);
							btnDetail.setVisibility(View.VISIBLE);
							btnDetail.setTag(new ViewTag(tg));
							btnDetail.setOnClickListener(this);
						}

						// Add the text control to the vector of text control
						vOfTxt.add(txt);

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
						// Every row except the first gets a 10dp top margin, which spaces the
						// cards.
						lp.setMargins(0, i==0?0:GuiUtils.dipToPixel(frmQuestion, 10), 0, 0);

						rowView.setBackgroundResource(R.drawable.bg_card);

						layoutResult.addView(rowView, lp);



					}else if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA){

						// Inflate the component
						LinearLayout rowView =	(LinearLayout) inflater.inflate(R.layout.row_question_edittext, null);

						// Show the table record
						TextView lbl = (TextView) rowView.findViewById(R.id.itemDesc);
						lbl.setText(Html.fromHtml(tg.getVal01()));


						// Show the spacer
						TextView itemSpacer = (TextView) rowView.findViewById (R.id.itemSpacer);
						itemSpacer.setVisibility (View.VISIBLE);


						// Get the text control reference
						EditText txt =  (EditText) rowView.findViewById(R.id.itemValue);
						txt.setEnabled (!currentQuestion.isReadOnly());
						txt.setTag(new ViewTag(tg));

						// Set property of the text component
						txt.setInputType (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
						txt.setFilters(filterArrayInteger);
						txt.setGravity(Gravity.RIGHT);  // Set right align
						txt.addTextChangedListener(this);			 // Set a watcher on the text
						// The second argument is false here, matching integer input. The decimal
						// rows pass true.
						NumericTextWatcher.watchText(txt, false);

						// Set the text of the component
						if(vOfPrevAnswers.size() > i){
							txt.setText(vOfPrevAnswers.get(i));
						}else{
							txt.setText(defaultValue);
						}

						// Set the image
						ImageView img = (ImageView) rowView.findViewById(R.id.itemImage);

						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);

						// Get the reference to the button used to show the detail of the record
						// and, if present, set the button visibility and configure it as needed
						if(tgDef != null && tgDef.hasMoreOneFields()){
							Button btnDetail = (Button) rowView.findViewById(R.id.itemButton);
							btnDetail.setVisibility(View.VISIBLE);
							btnDetail.setTag(new ViewTag(tg));
							btnDetail.setOnClickListener(this);
						}

						// Use for the anonymous class
						final EditText txtTmp = txt;

						// Button to increase the value in the text 
						Button btnInc = (Button) rowView.findViewById(R.id.btnInc);
						btnInc.setVisibility (View.VISIBLE);
						btnInc.setEnabled (!currentQuestion.isReadOnly());
						btnInc.setOnClickListener(new OnClickListener() { 
							@Override
							public void onClick(View v) {
								// The value is parsed, increased by one and written back. The text
								// watcher then refreshes the sum if it is shown.
								txtTmp.setText(String.valueOf(NumberUtil.convertStringToInteger(txtTmp.getText().toString())+1));
							}
						});

						// Button to decrease the value in the text 
						Button btnDec = (Button) rowView.findViewById(R.id.btnDec);
						btnDec.setVisibility (View.VISIBLE);
						btnDec.setEnabled (!currentQuestion.isReadOnly());
						btnDec.setOnClickListener(new OnClickListener() { 
							@Override
							public void onClick(View v) {
								int iVal = NumberUtil.convertStringToInteger(txtTmp.getText().toString());
								// The decrement is applied only to values of at least 1, so the
								// button never takes the value below 0. A value typed by hand may
								// still be negative.
								if(iVal >= 1 )
									txtTmp.setText(String.valueOf(iVal-1));
							}
						});

						// Add the text control to the vector of text control
						vOfTxt.add(txt);


						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
						lp.setMargins(0, i==0?0:GuiUtils.dipToPixel(frmQuestion, 10), 0, 0);

						rowView.setBackgroundResource(R.drawable.bg_card);

						layoutResult.addView(rowView, lp);

					}else if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE){

						// Inflate the component
						LinearLayout rowView =	(LinearLayout) inflater.inflate(R.layout.row_question_edittext, null);

						// Show the table record
						TextView lbl = (TextView) rowView.findViewById(R.id.itemDesc);
						lbl.setText(Html.fromHtml(tg.getVal01()));

						// Show the spacer
						TextView itemSpacer = (TextView) rowView.findViewById (R.id.itemSpacer);

						itemSpacer.setVisibility (View.VISIBLE);

						// Get the text control reference
						EditText txt =  (EditText) rowView.findViewById(R.id.itemValue);
						txt.setEnabled (!currentQuestion.isReadOnly());
						txt.setTag(new ViewTag(tg));

						// Set property of the text component
						txt.setInputType (InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
						txt.setFilters(filterArrayDecimal);
						txt.setGravity(Gravity.RIGHT);   // Set right align
						txt.addTextChangedListener(this);						// Set a watcher on the text
						NumericTextWatcher.watchText(txt, true);

						// Use the previous value of the field if present
						if(vOfPrevAnswers.size() > i){
							txt.setText(vOfPrevAnswers.get(i));
						}else{
							txt.setText(defaultValue);
						}

						// Set the image
						ImageView img = (ImageView) rowView.findViewById(R.id.itemImage);

						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);

						// In decimal rows the detail button is always shown and wired, whatever
						// tgDef says. Other row types show it only when the definition has more
						// than one field.
						Button btnDetail = (Button) rowView.findViewById(R.id.itemButton);
						btnDetail.setVisibility(View.VISIBLE);
						btnDetail.setTag(new ViewTag(tg));
						btnDetail.setOnClickListener(this);

						// Use for anonymous class
						final EditText txtTmp = txt;

						// Button to increase the value in the text 
						Button btnInc = (Button) rowView.findViewById(R.id.btnInc);
						btnInc.setVisibility (View.VISIBLE);
						btnInc.setEnabled (!currentQuestion.isReadOnly());
						btnInc.setOnClickListener(new OnClickListener() { 
							@Override
							public void onClick(View v) {
								// String.valueOf on a double always writes a decimal part, so "2"
								// becomes "3.0" after one press.
								txtTmp.setText(String.valueOf(NumberUtil.convertStringToDouble(txtTmp.getText().toString())+1.0));
							}
						});

						// Button to decrease the value in the text 
						Button btnDec = (Button) rowView.findViewById(R.id.btnDec);
						btnDec.setVisibility (View.VISIBLE);
						btnDec.setEnabled (!currentQuestion.isReadOnly());
						btnDec.setOnClickListener(new OnClickListener() { 
							@Override
							public void onClick(View v) {
								double dVal = NumberUtil.convertStringToDouble(txtTmp.getText().toString());
								// As with integers, the button lowers only values of at least 1,
								// so a value such as 0.5 is left unchanged.
								if(dVal >= 1.0 ){
									txtTmp.setText(String.valueOf(new BigDecimal(String.valueOf(dVal)).subtract(BigDecimal.ONE).doubleValue()));
								}
							}
						});

						// Add the text control to the vector of text control
						vOfTxt.add(txt);

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
						lp.setMargins(0, i==0?0:GuiUtils.dipToPixel(frmQuestion, 10), 0, 0);

						rowView.setBackgroundResource(R.drawable.bg_card);

						layoutResult.addView(rowView, lp);

					}

				else if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_MEMO){

						// Inflate the component
						LinearLayout rowView =	(LinearLayout) inflater.inflate(R.layout.row_question_edittext, null);

						// Show the table record
						TextView lbl = (TextView) rowView.findViewById(R.id.itemDesc);
						lbl.setText(tg.getVal01());

						// Remove the spacer
						TextView itemSpacer = (TextView) rowView.findViewById (R.id.itemSpacer);
						itemSpacer.setVisibility (View.GONE);

						// Get the text control reference
						EditText txt =  (EditText) rowView.findViewById(R.id.itemValue);
						txt.setEnabled (!currentQuestion.isReadOnly());
						txt.setTag(new ViewTag(tg));

						// Set property of the text component
						txt.setInputType(InputType.TYPE_CLASS_TEXT
								|InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
								|InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
								|InputType.TYPE_TEXT_FLAG_MULTI_LINE
								|InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
						txt.setLines(DEFAULT_LINE_NUMBER_OF_MEMO_TEXT);
						txt.setFilters(filterArrayMemo);
						txt.setGravity(Gravity.TOP); // Set top align

						// Set a watcher on the text
						txt.addTextChangedListener(this);

						// Use the previous value of the field if present
						if(vOfPrevAnswers.size() > i){
							txt.setText(vOfPrevAnswers.get(i));
						}else{
							txt.setText(defaultValue);
						}


						// Set the image
						ImageView img = (ImageView) rowView.findViewById(R.id.itemImage);

						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);

						if(tgDef != null && tgDef.hasMoreOneFields()){
							Button btnDetail = (Button) rowView.findViewById(R.id.itemButton);
							btnDetail.setVisibility(View.VISIBLE);
							btnDetail.setTag(new ViewTag(tg));
							btnDetail.setOnClickListener(this);
						}

						// Add the text control to the vector of text control
						vOfTxt.add(txt);


						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
						lp.setMargins(0, i==0?0:GuiUtils.dipToPixel(frmQuestion, 10), 0, 0);

						rowView.setBackgroundResource(R.drawable.bg_card);

						layoutResult.addView(rowView, lp);

					}else if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DATE){

						// Inflate the component
						LinearLayout rowView =	(LinearLayout) inflater.inflate(R.layout.row_question_datetime, null);

						// Show the table record
						TextView lbl = (TextView) rowView.findViewById(R.id.itemDesc);
						lbl.setText(Html.fromHtml(tg.getVal01()));

						// Get the text control to manage date and time
						EditText txtDtTm =  (EditText) rowView.findViewById(R.id.itemValueDateTime);
						txtDtTm.setClickable(!currentQuestion.isReadOnly());
						txtDtTm.setEnabled (!currentQuestion.isReadOnly());
						txtDtTm.setTag(new ViewTag(tg));

						// Configure the text control to manage date value
						EditTextAsDateTime edtAsDt = new EditTextAsDateTime(txtDtTm, EditTextAsDateTime.FieldType.DATE);

						// Use the previous value of the field if present, otherwise the default value
						if(vOfPrevAnswers.size() > i){

							// Set the default date
							Calendar cal  = Calendar.getInstance();;
							// Stored dates and the default value are parsed with the same format
							// code, 2. Times below use code 21 in the same way.
							cal.setTime(AppDateTime.convertStringToDate(vOfPrevAnswers.get(i), AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY));

							// Set the default date
							edtAsDt.setDateTime(cal.getTime());

						}else{

							// Set the default date
							Calendar cal  = Calendar.getInstance();
							cal.setTime(AppDateTime.convertStringToDate(defaultValue, AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY));

							// Set the default date
							edtAsDt.setDateTime(cal.getTime());

						}

						// Set the image
						ImageView img = (ImageView) rowView.findViewById(R.id.itemImage);

						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);


						if(tgDef != null && tgDef.hasMoreOneFields()){
							Button btnDetail = (Button) rowView.findViewById(R.id.itemButton);
							btnDetail.setVisibility(View.VISIBLE);
							btnDetail.setTag(new ViewTag(tg));
							btnDetail.setOnClickListener(this);
						}

						// Add the text control to the vector of text control
						vOfDt.add(txtDtTm);


						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
						lp.setMargins(0, i==0?0:GuiUtils.dipToPixel(frmQuestion, 10), 0, 0);

						rowView.setBackgroundResource(R.drawable.bg_card);

						layoutResult.addView(rowView, lp);

					}else if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TIME){

						// Inflate the component
						LinearLayout rowView =	(LinearLayout) inflater.inflate(R.layout.row_question_datetime, null);

						// Show the table record
						TextView lbl = (TextView) rowView.findViewById(R.id.itemDesc);
						lbl.setText(Html.fromHtml(tg.getVal01()));

						// Get the text control to manage date and time
						EditText txtDtTm =  (EditText) rowView.findViewById(R.id.itemValueDateTime);
						txtDtTm.setClickable(!currentQuestion.isReadOnly());
						txtDtTm.setEnabled (!currentQuestion.isReadOnly());
						txtDtTm.setTag(new ViewTag(tg));

						// Configure the text control to manage time value
						EditTextAsDateTime edtAsDt = new EditTextAsDateTime(txtDtTm, EditTextAsDateTime.FieldType.TIME);

						// Use the previous value of the field if present, otherwise the default value
						if(vOfPrevAnswers.size() > i){

							// Set the default time
							Calendar cal  = Calendar.getInstance();;
							cal.setTime(AppDateTime.convertStringToTime(vOfPrevAnswers.get(i), AppDateTime.TIMETYPE_HH_DUEPUNTI_MM));

							// Set the default time
							edtAsDt.setDateTime(cal.getTime());

						}else{

							// Set the default time
							Calendar cal  = Calendar.getInstance();
							cal.setTime(AppDateTime.convertStringToTime(defaultValue, AppDateTime.TIMETYPE_HH_DUEPUNTI_MM));

							// Set the default time
							edtAsDt.setDateTime(cal.getTime());

						}

						// Set the image
						ImageView img = (ImageView) rowView.findViewById(R.id.itemImage);

						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);


						if(tgDef != null && tgDef.hasMoreOneFields()){
							Button btnDetail = (Button) rowView.findViewById(R.id.itemButton);
							btnDetail.setVisibility(View.VISIBLE);
							btnDetail.setTag(new ViewTag(tg));
							btnDetail.setOnClickListener(this);
						}

						// Add the text control to the vector of text control
						vOfTm.add(txtDtTm);


						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
						lp.setMargins(0, i==0?0:GuiUtils.dipToPixel(frmQuestion, 10), 0, 0);

						rowView.setBackgroundResource(R.drawable.bg_card);

						layoutResult.addView(rowView, lp);

					}

				} // End For

				// Set the focus to the first editbox of the result
				if(vOfTxt.size() > 0){
					vOfTxt.get(0).requestFocus();
				}

				// Set the focus to the first textbox of the date
				if(vOfDt.size() > 0){
					vOfDt.get(0).requestFocus();
				}

				// Set the focus to the first textbox of the time
				if(vOfTm.size() > 0){
					vOfTm.get(0).requestFocus();
				}

				// Show the total (sum) of the amount field 
				if(currentQuestion.isAmountFieldPresent() && 
						(	currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA || 
						currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE) ){

					// The flag is set only after every row has its initial text. The setText calls
					// made while building the rows therefore skip the sum, and it is computed once
					// here.
					calcAmountRequired = true;
					txtSum.setVisibility(View.VISIBLE);
					setAmount();
				}

			}else{

				// Show a warning message
				frmQuestion.showMessage(frmQuestion.getString(R.string.noDataFound));
			}

		}catch(Exception E){
			Log.printException(this, E);
		}


		// The parent panel must add the component layout
		return(new PanelQuestionComponent(panelContent, true));

	}

	@Override
	public boolean onValidate() 	{
		boolean bRet = true;

		if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA || 
				currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE){

			// Set values grid tags
			for (EditText txt : vOfTxt) {

				// Each field takes focus in turn while the values are checked.
				txt.requestFocus();

				String sTmp = txt.getText().toString();
				sTmp = StringUtil.trimAndRemoveNewLine(sTmp);

				double val = NumberUtil.convertStringToDouble(sTmp);

				// Check the min limit
				if(currentQuestion.getRangeMin() > 0){
					if(val < currentQuestion.getRangeMin()){
						bRet = false;
					}
				}

				// Check the max limit
				if(currentQuestion.getRangeMax() > 0){
					if(val > currentQuestion.getRangeMax()){
						bRet = false;
					}
				}

				if(bRet == false){
					String msg = "min : " + currentQuestion.getRangeMin() + "\nmax : " + currentQuestion.getRangeMax();

					frmQuestion.showDialog((frmQuestion.getString(R.string.msgFrmQuestionAnswerInvalidValue)) + (msg.equals("") ? "" : ("\n" + msg)), frmQuestion.getString(R.string.ok));

					txt.requestFocus();
					return false;
				}
			}

		}

		return(bRet);
	}


	@Override
	public boolean setDataFromActivityResult(int requestCode,	int resultCode, Intent data) {
		return true;
	}

	@Override
	public String getCurrentAnswerValue() {

		// Builds the answer as one "|"-separated token per row, in row order, including empty
		// rows. For example, rows 3, empty and 5 give "3||5". Keep this format in step with the
		// split in onAddComponents, which restores values by position.
		StringBuffer sVal = new StringBuffer();		
		sVal.setLength(0);


		if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DATE){

			for (EditText txtDt : vOfDt) {

				String sTmp = txtDt.getText().toString();

				sVal.append(sTmp + "|");
			}

		}else if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TIME){

			for (EditText txtTm : vOfTm) {

				String sTmp = txtTm.getText().toString();

				sVal.append(sTmp + "|");
			}

		}else{

			// Set values grid tags
			for (EditText txt : vOfTxt) {

				txt.requestFocus();

				String sTmp = txt.getText().toString();
				sTmp = StringUtil.trimAndRemoveNewLine(sTmp);

				// For numeric types, a lone "-" left from signed input is cleared both in the view
				// and in the answer, so the numeric conversion never sees it.
				if(sTmp.equals("-")){
					if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA || currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE){
						txt.setText("");
						sTmp = "";
					}
				}

				sVal.append(sTmp + "|");
			}

		}

		// Remove the last char if necessary
		if(sVal.length() > 0){
			// Drops the trailing "|" added after the last token. When there are no rows, the
			// answer stays the empty string.
			String tmp = sVal.toString();
			tmp =tmp.substring(0, tmp.length()-1);

			sVal.setLength(0);
			sVal.append(tmp);
		}

		return sVal.toString();
	}

	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		// Only rows with a non-empty value produce an AnswerExt, and progressivo counts those rows
		// from 1 with no gaps. With rows 3, empty and 5, the results get 1 and 2.
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		int progressivo = 1;
		AnswerExt awExt;

		if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DATE){

			// Get the current date time
			Calendar.getInstance();

			// Collect the date values
			for (EditText txtDt : vOfDt) {

				String sTmp = txtDt.getText().toString();
				if(sTmp.length() > 0){

					// Get the view tag for the edittext
					ViewTag tag = (ViewTag)txtDt.getTag();

					// Generate the key for the current row
					String key = "|" + tag.getTg().getTabName() + "|-|" + tag.getTg().getKey() + "|";

					// Collect data in the array 
					awExt = new AnswerExt(currentQuestion.getIdq(), currentQuestion.getIdd(), 0, progressivo,
							key, sTmp, 
							"", 
							"", "", "", "", "", "", "", "", 
							tag.getTg());

					// Add the current row to the result
					vRet.add(awExt);

					// Increase the ref. number
					progressivo++;
				}
			}

		}else if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TIME){

			for (EditText txtTm : vOfTm) {

				String sTmp = txtTm.getText().toString();
				if(sTmp.length() > 0){

					// Get the view tag for the edittext
					ViewTag tag = (ViewTag)txtTm.getTag();

					// Generate the key for the current row
					String key = "|" + tag.getTg().getTabName() + "|-|" + tag.getTg().getKey() + "|";

					// Collect data in the array 
					awExt = new AnswerExt(currentQuestion.getIdq(), currentQuestion.getIdd(), 0, progressivo,
							key, sTmp, 
							"", 
							"", "", "", "", "", "", "", "", 
							tag.getTg());

					// Add the current row to the result
					vRet.add(awExt);

					// Increase the ref. number
					progressivo++;
				}
			}

		}else{

			// Set the Answer Ext instance
			for (EditText txt : vOfTxt) {
				String sTmp = txt.getText().toString();
				sTmp = StringUtil.trimAndRemoveNewLine(sTmp);
				if(sTmp.length() > 0){

					// Get the view tag for the edittext
					ViewTag tag = (ViewTag)txt.getTag();

					// Generate the key for the current row
					String key = "|" + tag.getTg().getTabName() + "|-|" + tag.getTg().getKey() + "|";

					// Collect data in the array 
					awExt = new AnswerExt(currentQuestion.getIdq(), currentQuestion.getIdd(), 0, progressivo,
							key, sTmp, 
							"", 
							"", "", "", "", "", "", "", "", 
							tag.getTg());

					// Add the current row to the result
					vRet.add(awExt);

					// Increase the ref. number
					progressivo++;

				}

			}
		}

		return vRet;
	}

	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		boolean hasValue = false;

		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		// All non-empty rows go into a single summary row. It is returned only if at least one row
		// had a value, so an all-empty grid gives an empty vector.
		AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(currentQuestion, currentQuestion.isHeaderOmittedInSummary());

		if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DATE){

			// Get the current date time
			Calendar.getInstance();

			// Collect the date values
			for (EditText txtDt : vOfDt) {

				String sTmp = txtDt.getText().toString();
				if(sTmp.length() > 0){
					hasValue= true;

					// Get the view tag for the edittext
					ViewTag tag = (ViewTag)txtDt.getTag();

					// The table definition is passed to the summary only when it is known. The
					// first field and the entered value are always set.
					if(tgDef != null){
						summaryRowGenerator.setValTable(tgDef, tag.getTg());
					}

					summaryRowGenerator.setVal1(tag.getTg().getVal01());
					summaryRowGenerator.setVal2(sTmp);
					summaryRowGenerator.addRow(); 

				}
			}

		}else if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TIME){

			// Get the current date time
			Calendar.getInstance();

			for (EditText txtTm : vOfTm) {

				String sTmp = txtTm.getText().toString();
				if(sTmp.length() > 0){
					hasValue= true;

					// Get the view tag for the edittext
					ViewTag tag = (ViewTag)txtTm.getTag();

					if(tgDef != null){
						summaryRowGenerator.setValTable(tgDef, tag.getTg());
					}

					summaryRowGenerator.setVal1(tag.getTg().getVal01());
					summaryRowGenerator.setVal2(sTmp);
					summaryRowGenerator.addRow(); 
				}
			}

		}else{

			for (EditText txt : vOfTxt) {

				String sTmp = txt.getText().toString();
				sTmp = StringUtil.trimAndRemoveNewLine(sTmp);

				if(sTmp.length() > 0){
					hasValue= true;

					// Get the view tag for the edittext
					ViewTag tag = (ViewTag)txt.getTag();

					if(tgDef != null){
						summaryRowGenerator.setValTable(tgDef, tag.getTg());
					}

					summaryRowGenerator.setVal1(tag.getTg().getVal01());
					summaryRowGenerator.setVal2(sTmp);
					summaryRowGenerator.addRow(); 
				}

			}
		}

		// Add the summary row to the result
		if(hasValue){
			vRet.add(summaryRowGenerator.getSummaryRow());
		}

		return vRet;
	}

	@Override
	public void afterTextChanged(Editable s) {

		if(calcAmountRequired){
			setAmount();		
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onClick(View v) {

		// Detail buttons are the only buttons that use this listener. The increase and decrease
		// buttons have their own.
		if( (v instanceof Button)){

			Button btnDetail = (Button) v;
			showDetail((ViewTag)btnDetail.getTag());

		}
	}

	/**
	 * Recomputes the total of all text rows each time. Integer questions are formatted with "0"
	 * and decimal ones with "0.00", so 1.5 and 2 show "3.50". DecimalFormat uses the default
	 * locale's decimal separator.
	 */
	private void setAmount(){

		try {

			DecimalFormat nFormat; 

			if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE) {
				nFormat = new DecimalFormat("0.00");

			}else{

				nFormat = new DecimalFormat("0");
			}



			double amount = 0;
			int c = vOfTxt.size();
			for (int i=0; i<c; i++) {

				// Add the value of each text control
				EditText txt = vOfTxt.get(i);

				amount +=NumberUtil.convertStringToDouble(txt.getText().toString());

			}

			// txtSum is assigned only when records were found. This method runs only after
			// calcAmountRequired is set on that same path.
			txtSum.setText((new StringBuilder()).append("Totale: ").append(nFormat.format(amount)).toString());

		} catch (Exception E) {
			Log.printException(this, E);
		}

	}

	private void showDetail(ViewTag tag){
		try {

			// tgDef may be the main or the alternative table definition, whichever supplied the
			// records. Failures here are logged and not propagated.
			frmQuestion.showDetail(tgDef, tag.getTg());

		} catch (Exception E) {
			Log.printException(this, E);
		}
	}

	// Internal Class to manage view object used in the list
	private class ViewTag { 
		private TabGen tg = null;

		public ViewTag(TabGen _tg){
			tg = _tg;
		}

		public TabGen getTg(){
			return tg;
		}


	}


}
