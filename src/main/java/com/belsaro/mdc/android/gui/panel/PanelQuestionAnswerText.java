/*
 * Builds and reads the answer panel for one question whose answer is plain text, memo, integer,
 * decimal, time, date, date-and-time, or a read-only message. onAddComponents inflates the layout
 * that matches the question type, applies input limits and acquisition buttons, and fills the
 * widget. The value comes, in order, from a clear-on-enter reset, a computed TOTAL_AMOUNT value
 * (text-like types only), the saved answer, or the question's default. The widgets it creates are
 * kept in fields that onValidate, getCurrentAnswerValue, getCurrentAnswerSummaryValue, onKdcData
 * and onClick read later, so onAddComponents must run first. Saved answers use the same date and
 * time format constants and the '|' separator in both directions, so a value written by
 * getCurrentAnswerValue parses back when the panel is rebuilt.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belsaro.android.lib.gui.helper.pickerview.PickerUtil;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.advancedfeatures.kdcbarcode.KdcManager;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppDateTime;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.helper.NumericTextWatcher;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Acts as the click listener for its own image buttons; onClick tells them apart by comparing the
 * clicked view against each stored button reference.
 */
public class PanelQuestionAnswerText extends PanelQuestion implements View.OnClickListener {

	/**
	 * Number of visible lines given to the memo field, so it opens as a tall box instead of a
	 * single row.
	 */
	private static final int DEFAULT_LINE_NUMBER_OF_MEMO_TEXT = 6;
	
	/**
	 * Assigned only in the text, memo, integer and decimal branches of onAddComponents and left
	 * null for the picker and message types.
	 */
	private EditText txtCurrentAnswer1 = null;
	/**
	 * Time picker, set for the time and date-time types; the date picker below is set for the date
	 * and date-time types.
	 */
	private TimePicker tpCurrentAnswer = null;
	private DatePicker dpCurrentAnswer = null;

	/**
	 * All of these are found and hidden in the text-like branch, then at most one of them is made
	 * visible, depending on the question's acquisition flags.
	 */
	private ImageView btnTakeBarcode = null;
	private ImageView btnTakeNfc = null;
	private ImageView btnTakeMapsAddress = null;
	private ImageView btnKdc = null;
	private ImageView btnBack = null;

    /**
     * Set to true only when the question asks for KDC acquisition, mandatory or optional; while it
     * is false, onKdcData ignores incoming data.
     */
    private boolean mCanUseKdc = false;

	public PanelQuestionAnswerText(FrmQuestion frmQuestion, LayoutInflater inflater, Question q) {
		super(frmQuestion, inflater, q);
	}

	@Override
	public PanelQuestionComponent onAddComponents() {
		
		// Turned off only for the message type, whose description is already rendered as the panel
		// body.
		boolean showQuestionText = true; 

		// Create the main layout
		LinearLayout panelContent = (LinearLayout) inflater.inflate(R.layout.panel_question_text, null);

		
		String defValue = currentQuestion.getValdef();

		
		// Se c'è un default value calcolato leggi il valore
		String calculateValue = "";
		// A default of the form TOTAL_AMOUNT(ids) is a formula rather than a literal. For
		// TOTAL_AMOUNT(12,15), the text between the first '(' and the first ')' is "12,15". The
		// computed lookup value of question 12 and question 15 are then added together.
		if (defValue.startsWith("TOTAL_AMOUNT")){
			// leggi il parametro della formula (ID domande)
			String lookupIds = defValue.substring(defValue.indexOf("(")+1, defValue.indexOf(")"));
			StringTokenizer stk = new StringTokenizer(lookupIds,",");
			double totalAmount = 0;
			// per ogni ID
			while (stk.hasMoreElements()){
				String ids = stk.nextString();
				// Calcola il totale della riga!!
				totalAmount += AppDataCollection.getInstance().getComputeValueOfLookupQuestion(NumberUtil.convertStringToInteger(ids), 6);
			}
			// The pattern forces exactly two decimals but no integer digit, using the default
			// locale's separator: 12.5 becomes 12.50 and 0.5 becomes .50. The result is never
			// empty, so in the text and decimal branches it always wins over the saved answer
			// unless clear-on-enter is set.
			DecimalFormat amountFormatter = new DecimalFormat("###.00");
			calculateValue = amountFormatter.format(totalAmount);
		}
		
		
		if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_MESSAGGIO){
			// Message
			LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.panel_question_message, null);
	
			// Set message text
			TextView txtMessage = (TextView) rowView.findViewById(R.id.txtMessage);
			// The description is parsed as HTML, so markup in it is shown as styled text rather
			// than as literal tags.
			txtMessage.setText(Html.fromHtml(currentQuestion.getDesc()), TextView.BufferType.SPANNABLE);

			// Add view
			showQuestionText = false;
			panelContent.addView(rowView);			

		}else if ((currentQuestion.getTipo() == Question.TIPO_RISPOSTA_TESTO) || (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_MEMO) || (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_INTERA)) {
			// Get text (3), memo (30) or integer (4)
			
			LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.panel_question_freeinput_txt, null);
			
			txtCurrentAnswer1 = (EditText) rowView.findViewById(R.id.txtInput);
		
			if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_TESTO){
				int maxChars = AppGlobalConstant.MAX_CHAR_OF_TEXT_ANSWER;
				// A positive per-question maximum overrides the global text limit; zero or a
				// negative value keeps the global one.
				if (currentQuestion.getMaxChars() > 0) maxChars = currentQuestion.getMaxChars();
				InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new InputFilter.LengthFilter(maxChars);
				// set input type and lenght
				txtCurrentAnswer1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
				txtCurrentAnswer1.setFilters(filterArray);
			}else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_MEMO){
				int maxChars = AppGlobalConstant.MAX_CHAR_OF_MULTILINE_TEXT_ANSWER;
				// Same override rule as for plain text, but falling back to the larger multi-line
				// global limit.
				if (currentQuestion.getMaxChars() > 0) maxChars = currentQuestion.getMaxChars();
				InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new InputFilter.LengthFilter(maxChars);
				// display TYPE_TEXT_FLAG_MULTI_LINE control
				txtCurrentAnswer1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
				txtCurrentAnswer1.setLines(DEFAULT_LINE_NUMBER_OF_MEMO_TEXT);
				// Keeps the text at the top of the six-line box instead of vertically centred.
				txtCurrentAnswer1.setGravity(Gravity.TOP);
				txtCurrentAnswer1.setFilters(filterArray);
			}else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_INTERA){
				InputFilter[] filterArray = new InputFilter[1];
				// Integers take only the global length cap; unlike text and memo, there is no
				// per-question override.
				filterArray[0] = new InputFilter.LengthFilter(AppGlobalConstant.MAX_CHAR_OF_INTEGER_ANSWER);
				txtCurrentAnswer1 = (EditText) rowView.findViewById(R.id.txtInput);
				// set input type and lenght
				txtCurrentAnswer1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				txtCurrentAnswer1.setFilters(filterArray);
				// The integer field passes false here, while the decimal field passes true, to the
				// shared numeric watcher.
				NumericTextWatcher.watchText(txtCurrentAnswer1, false);
			}
						
			// Controllo elementi acquisizione barcode prima di andare avanti 
			btnTakeBarcode = (ImageView) rowView.findViewById(R.id.imgTakeBarcode);
			// Every acquisition button starts hidden; the flag checks below reveal the one that
			// applies.
			btnTakeBarcode.setVisibility(View.GONE);
			// Controllo elementi acquisizione NFC prima di andare avanti
			btnTakeNfc = (ImageView) rowView.findViewById(R.id.imgTakeNfc);
			btnTakeNfc.setVisibility(View.GONE);
			// Controllo elementi acquisizione MapsAddress prima di andare avanti
			btnTakeMapsAddress = (ImageView) rowView.findViewById(R.id.imgTakeMapsAddress);
			btnTakeMapsAddress.setVisibility(View.GONE);

            // Controllo elementi acquisizione KDC
            btnKdc = (ImageView) rowView.findViewById(R.id.imgKdc);
            btnKdc.setVisibility(View.GONE);

			btnBack = (ImageView) rowView.findViewById(R.id.imgBack);
			btnBack.setVisibility(View.GONE);
			
			// A mandatory external scanner puts scanned codes into the field through key events.
			// Only the delete-last-code button is shown. Touch is blocked so the user cannot place
			// the cursor or type by hand.
			if (currentQuestion.isBarcodeFromScannerMandatory()) {
				// Usa il lettore!
				btnBack.setVisibility(View.VISIBLE);
				btnBack.setOnClickListener(this);
				txtCurrentAnswer1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true consumes every touch event on the field, so taps never
						// reach the EditText.
						return true;
					}
				});
				txtCurrentAnswer1.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
						boolean consumed = false;
						// On ENTER, the field is normalised: each bare token is wrapped in
						// parentheses and already wrapped codes are kept. For "(A1) B2", "(A1)" is
						// kept and "B2" becomes "(B2)", giving "(A1) (B2) ".
						if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) 
							if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER){
								// ----> Quando viene premuto ENTER dal lettore barcode
								String sCurrentTxt = txtCurrentAnswer1.getText().toString();
								String sNewTxt = ""; 
								// Analizza le righe una per una 
								// - se la riga è valorizzata e non contiene "(" significa che ancora non si ha un codice racchiuso tra parenseti
								// - se è valorizzata e racchiusa tra parentesi significa che è un valore di un'acquisizione precedentera e deve essere salvato
								String newLine = "";
								// Tokens are taken with a space separator, so a code that contains
								// a space would be split into separate codes.
								StringTokenizer stk = new StringTokenizer(sCurrentTxt," ");
								while (stk.hasMoreElements()){
									String currentLine = stk.nextString();
									if (currentLine.trim().length()>0){
										if (currentLine.startsWith("(")){
											newLine = currentLine + " ";
											sNewTxt += newLine;
										}else{
											newLine = "(" + currentLine + ")";
											// A new code is dropped if the same parenthesised code
											// is already in the text: "(B2) B2" stays "(B2) ".
											if (sCurrentTxt.indexOf(newLine) < 0){
												sNewTxt += newLine + " ";
											}
										}
									}
								}
								txtCurrentAnswer1.setText(sNewTxt);
								// Moves the cursor to the end so the next scan is appended after
								// the last code.
								txtCurrentAnswer1.setSelection(sNewTxt.length());
								// <----
								consumed = true;
							}
						return consumed;
					}
				});

			} else if (!currentQuestion.isBarcodeFromScannerOptional()) {
				if (currentQuestion.isBarcodeAcquireMandatory()) {
					// Usa telefono!
					btnTakeBarcode.setVisibility(View.VISIBLE);
					btnTakeBarcode.setOnClickListener(this);
					// Elimina la possibilita' di scrivere diretatamente da tastiera
					txtCurrentAnswer1.setKeyListener(null);
				} else if (currentQuestion.isBarcodeAcquireOptional()){
					// Usa telefono se vuole!
					btnTakeBarcode.setVisibility(View.VISIBLE);
					btnTakeBarcode.setOnClickListener(this);
				} else if (currentQuestion.isKdcAcquireMandatory()) {
                    // Usa KDC!
                    btnKdc.setVisibility(View.VISIBLE);
                    btnKdc.setOnClickListener(this);
                    txtCurrentAnswer1.setKeyListener(null);
                    // Enables onKdcData for this panel; the optional KDC branch below does the
                    // same but keeps keyboard entry.
                    mCanUseKdc = true;
                } else if (currentQuestion.isKdcAcquireOptional()) {
                    // Usa KDC se vuole!
                    btnKdc.setVisibility(View.VISIBLE);
                    btnKdc.setOnClickListener(this);
                    mCanUseKdc = true;
                } else if (currentQuestion.isNfcAcquireObligatory()) {
					// Usa NFC!
					btnTakeNfc.setVisibility(View.VISIBLE);
					btnTakeNfc.setOnClickListener(this);
					// Elimina la possibilita' di scrivere diretatamente da tastiera
					txtCurrentAnswer1.setKeyListener(null);
				} else if (currentQuestion.isNfcAcquireOptional()) {
					// Usa NFC se vuole
					btnTakeNfc.setVisibility(View.VISIBLE);
					btnTakeNfc.setOnClickListener(this);
				} else if (currentQuestion.isMapsAddressAcquireObligatory()) {
					// Usa MapsAddress!
					btnTakeMapsAddress.setVisibility(View.VISIBLE);
					btnTakeMapsAddress.setOnClickListener(this);
					// Elimina la possibilita' di scrivere diretatamente da tastiera
					txtCurrentAnswer1.setKeyListener(null);
				} else if (currentQuestion.isMapsAddressAcquireOptional()) {
					// Usa MapsAddress se vuole
					btnTakeMapsAddress.setVisibility(View.VISIBLE);
					btnTakeMapsAddress.setOnClickListener(this);
				}
				
			}
				
			
			// Mask text
			if (currentQuestion.isMasked()){
				// Hides the characters on screen; getCurrentAnswerSummaryValue applies a matching
				// mask to the summary.
				txtCurrentAnswer1.setTransformationMethod(new PasswordTransformationMethod());
			}
			
			// Disabled fields still show the value filled in below, but cannot be edited.
			if (currentQuestion.isReadOnly())
				txtCurrentAnswer1.setEnabled(false);
		
			
			// Se e' set "clear on enter" permette di cancellare il valore, altrimenti vai di default!
			if (currentQuestion.isClearOnEnter()) {
				txtCurrentAnswer1.setText("");
			} else {
				// se c'è un valore calcolato usa quello
				if ((calculateValue != null) && (calculateValue.length()>0)) {
					txtCurrentAnswer1.setText(calculateValue);				
				}else{
					if (currentQuestion.getAnswer() != null)
						txtCurrentAnswer1.setText(currentQuestion.getAnswer().getVal());
					else {
						// imposta eventuale DEFAULT VALUE
						if (!defValue.equals(""))
							txtCurrentAnswer1.setText(defValue);		
					}
				}
			}
			
			// Add view
			panelContent.addView(rowView);			

			// Set focus
			txtCurrentAnswer1.requestFocus();
			
		}else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_DECIMALE) {
			// Get Decimal
			
			InputFilter[] filterArray = new InputFilter[1];
			// Decimal answers reuse the free-input layout but get no acquisition buttons and no
			// masking, only a global length cap.
			filterArray[0] = new InputFilter.LengthFilter(AppGlobalConstant.MAX_CHAR_OF_DECIMAL_ANSWER);

			LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.panel_question_freeinput_txt, null);
			
			txtCurrentAnswer1 = (EditText) rowView.findViewById(R.id.txtInput);
			txtCurrentAnswer1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			txtCurrentAnswer1.setFilters(filterArray);
			// true here versus false for integers is the only difference in how the shared numeric
			// watcher is attached.
			NumericTextWatcher.watchText(txtCurrentAnswer1, true);
			
			if (currentQuestion.isReadOnly())
				txtCurrentAnswer1.setEnabled(false);

			// Se e' set "clear on enter" permette di cancellare il valore, altrimenti vai di default!
			if (currentQuestion.isClearOnEnter()) {
				txtCurrentAnswer1.setText("");
			} else {
				// se c'è un valore calcolato usa quello
				if ((calculateValue != null) && (calculateValue.length()>0)) {
					txtCurrentAnswer1.setText(calculateValue);				
				}else{
					if (currentQuestion.getAnswer() != null)
						txtCurrentAnswer1.setText(currentQuestion.getAnswer().getVal());
					else {
						// imposta eventuale DEFAULT VALUE
						if (!defValue.equals(""))
							txtCurrentAnswer1.setText(defValue);		
					}
				}
			}


			panelContent.addView(rowView);			
			
			txtCurrentAnswer1.requestFocus();
			
		}else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_TIME){
			// Get Time
			
			LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.panel_question_freeinput_time, null);
	
			tpCurrentAnswer = (TimePicker) rowView.findViewById(R.id.tmInput);
			tpCurrentAnswer.setVisibility(View.VISIBLE);
			// 24-hour mode matches the hour-of-day values set below, which range from 0 to 23.
			tpCurrentAnswer.setIs24HourView(true);
			PickerUtil.setPickerDividerColor(tpCurrentAnswer, AppGuiCustomization.getInstance().getActionBarColor());
			
			
			if (currentQuestion.isReadOnly())
				tpCurrentAnswer.setEnabled(false);

			// Se e' settato "clear on enter" permette di cancellare il valore, altrimenti vai di default!
			if (currentQuestion.isClearOnEnter()) {
				// Clear-on-enter shows the current time rather than an empty value, since a picker
				// always holds some time.
				Calendar cal = Calendar.getInstance();
				tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));			
				tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE));
			} else {
				// Se esiste una risposta precedente estraggo la data ed il tempo da visualizzare
				if (currentQuestion.getAnswer() != null){			
					Calendar cal = Calendar.getInstance();
					// The saved answer is parsed with the same time format constant that
					// getCurrentAnswerValue uses to write it; only the hour and minute are taken
					// from the result.
					cal.setTime(AppDateTime.convertStringToTime(currentQuestion.getAnswer().getVal(), AppDateTime.TIMETYPE_HH_DUEPUNTI_MM));
					tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));			
					tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE));
				}else{
					// imposta eventuale DEFAULT VALUE
					if (!defValue.equals("")){
						Calendar cal = Calendar.getInstance();
						cal.setTime(AppDateTime.convertStringToTime(defValue, AppDateTime.TIMETYPE_HH_DUEPUNTI_MM));
						tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));			
						tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE));
					}else{
						// se non ho nessuna risposta precedente e neanche un valore dimportazione, visualizzo il tempo corrente
						Calendar cal = Calendar.getInstance();
						tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));			
						tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE));
					}
				}
			}

			panelContent.addView(rowView);			
			
			tpCurrentAnswer.requestFocus();
			
			
		}else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_DATE){
			// Get Date
			
			// Get current date information
			final Calendar cal = Calendar.getInstance();
			// "EEE" formats the abbreviated weekday name in the default locale, shown next to the
			// picker.
			final SimpleDateFormat sdfDay = new SimpleDateFormat("EEE");
					
			LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.panel_question_freeinput_date, null);

			final TextView txtday = (TextView) rowView.findViewById(R.id.txtDay);

			dpCurrentAnswer = (DatePicker) rowView.findViewById(R.id.dtInput);
			dpCurrentAnswer.setVisibility(View.VISIBLE);
			dpCurrentAnswer.setCalendarViewShown(false);
			// The picker starts at today. Its listener is the only code here that writes txtDay,
			// so the weekday label follows whatever date the picker moves to.
			dpCurrentAnswer.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
				
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// A fresh Calendar is used so the outer cal, which the branches below
					// overwrite, is not disturbed; months are zero-based here, as in DatePicker,
					// so March arrives as 2.
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, monthOfYear);
					cal.set(Calendar.DATE, dayOfMonth);
					txtday.setText(sdfDay.format(cal.getTime()));
				}
			});
			PickerUtil.setPickerDividerColor(dpCurrentAnswer, AppGuiCustomization.getInstance().getActionBarColor());
			if (currentQuestion.isReadOnly())
				dpCurrentAnswer.setEnabled(false);
			
			// Se e' settato "clear on enter" permette di cancellare il valore, altrimenti vai di default!
			if (currentQuestion.isClearOnEnter()) {
				// cal still holds the current date here, because it is only overwritten in the
				// else branch.
				dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));			
			} else {
				// Se esiste una risposta precedente estraggo la data da visualizzare
				if (currentQuestion.getAnswer() != null){
					// The shared cal is overwritten with the parsed date and then fed back to the
					// picker; the date format constant matches the one used in
					// getCurrentAnswerValue.
					cal.setTime(AppDateTime.convertStringToDate(currentQuestion.getAnswer().getVal(), AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY));
					dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));			
				}else{
					// imposta eventuale DEFAULT VALUE
					if (!defValue.equals("")){
						cal.setTime(AppDateTime.convertStringToDate(defValue, AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY));
						dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));			
					}else{
						// se non ho nessuna risposta precedente e neanche un valore dimportazione, visualizzo la data corrente
						dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));			
					}
				}
			}
			
			panelContent.addView(rowView);			

			dpCurrentAnswer.requestFocus();
			

		}else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_DATE_TIME){
			// Get Date-Time
			
			// Get current date-time information
			final Calendar cal = Calendar.getInstance();
			final SimpleDateFormat sdfDay = new SimpleDateFormat("EEE");
			
			// The drawer layout is passed only as the parent for layout parameters; attachToRoot
			// is false, so the view is attached later by addView on panelContent.
			LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.panel_question_freeinput_datetime, frmQuestion.mainDrawerLayout, false);
					
			final TextView txtday = (TextView) rowView.findViewById(R.id.txtDay);

			dpCurrentAnswer = (DatePicker) rowView.findViewById(R.id.dtInput);
			dpCurrentAnswer.setVisibility(View.VISIBLE);
			dpCurrentAnswer.setCalendarViewShown(false);
			dpCurrentAnswer.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
				
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, year);
					cal.set(Calendar.MONTH, monthOfYear);
					cal.set(Calendar.DATE, dayOfMonth);
					txtday.setText(sdfDay.format(cal.getTime()));
				}
			});
			PickerUtil.setPickerDividerColor(dpCurrentAnswer, AppGuiCustomization.getInstance().getActionBarColor());

			tpCurrentAnswer = (TimePicker) rowView.findViewById(R.id.tmInput);
			tpCurrentAnswer.setVisibility(View.VISIBLE);
			tpCurrentAnswer.setIs24HourView(true);
			PickerUtil.setPickerDividerColor(tpCurrentAnswer, AppGuiCustomization.getInstance().getActionBarColor());
			
			
			if (currentQuestion.isReadOnly()){
				dpCurrentAnswer.setEnabled(false);
				tpCurrentAnswer.setEnabled(false);
			}			
			
			// Se e' settato "clear on enter" permette di cancellare il valore, altrimenti vai di default!
			if (currentQuestion.isClearOnEnter()) {
				// In the clear-on-enter case, cal has not been modified yet, so both pickers show
				// the current date and time.
				tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));			
				tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE));
				dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));			
			} else {
				// Se esiste una risposta precedente estraggo la data ed il tempo da visualizzare
				if (currentQuestion.getAnswer() != null){
					String sDt = "";
					String sTm = "";
					String sTmp = "";
					// The stored value is "<date>|<time>": the first token fills the date, the
					// second fills the time, and any further tokens are ignored.
					StringTokenizer stk = new StringTokenizer(currentQuestion.getAnswer().getVal(),"|");
					int iTok = 0;
					while (stk.hasMoreElements()){  
						iTok++;
					    sTmp = stk.nextString();
					    if (iTok == 1 )
					    	sDt = sTmp;
					    if (iTok == 2)
					    	sTm = sTmp;
					}
					// The date is applied first and cal is then reused for the time; reversing the
					// order would let the time parse overwrite the date before it is read.
					cal.setTime(AppDateTime.convertStringToDate(sDt, AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY));
					dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));			
					cal.setTime(AppDateTime.convertStringToTime(sTm, AppDateTime.TIMETYPE_HH_DUEPUNTI_MM));
					tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));			
					tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE));
				}else{
					// imposta eventuale DEFAULT VALUE
					if (!defValue.equals("")){
						String sDt = "";
						String sTm = "";
						String sTmp = "";
						// The default value follows the same "<date>|<time>" layout as a saved
						// answer and is split the same way.
						StringTokenizer stk = new StringTokenizer(defValue,"|");
						int iTok = 0;
						while (stk.hasMoreElements()){  
							iTok++;
						    sTmp = stk.nextString();
						    if (iTok == 1 )
						    	sDt = sTmp;
						    if (iTok == 2)
						    	sTm = sTmp;
						}
						cal.setTime(AppDateTime.convertStringToDate(sDt, AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY));
						dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));			
						cal.setTime(AppDateTime.convertStringToTime(sTm, AppDateTime.TIMETYPE_HH_DUEPUNTI_MM));
						tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));			
						tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE));
					}else{
						// se non ho nessuna risposta precedente e neanche un valore dimportazione, visualizzo la data ed il tempo corrente
						dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));			
						tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));			
						tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE));
					}
				}
			}
			
			panelContent.addView(rowView);			
			
			dpCurrentAnswer.requestFocus();
			
		}
		
		// Se e' selezionato AUTOSTART procedi per l'acquisizione dalla camera
		if (((currentQuestion.isBarcodeAcquireMandatory()) || (currentQuestion.isBarcodeAcquireOptional())) && (currentQuestion.isCameraAutostart())) {
			if (txtCurrentAnswer1.getText().length() <= 0) {
				// Se il campo txtCurrentAnswer1 e' vuoto allora proponi automaticamente
				// l'acquisizione del barcode via camera
				onClick(btnTakeBarcode);
			}
		}

		// Only the message branch turns off the question text, because its description is already
		// the panel body.
		PanelQuestionComponent pqc = new PanelQuestionComponent(panelContent, false);
		pqc.setShowQuestionText(showQuestionText);
		pqc.setShowQuestionText(showQuestionText);
		return pqc;
	
	}
	
	@Override
	public boolean onValidate() {
		// Only integer and decimal answers are checked; every other type, and an empty numeric
		// answer, passes.
		boolean bRet = true;
		if ((currentQuestion.getTipo() == Question.TIPO_RISPOSTA_INTERA)
				|| (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_DECIMALE)) {
								
			// Reading the value can clear a lone "-" from the field as a side effect, before the
			// range test.
			String sVal = getCurrentAnswerValue();
			
			if (!sVal.equals("")){
				double val = NumberUtil.convertStringToDouble(sVal, 0.0);
				// A bound of 0 means that side is unchecked. With min 0 and max 10, a value of 12
				// fails only the max test and shows "min : 0" and "max : 10" in the dialog.
				if (currentQuestion.getRangeMin() != 0)
					if (val < currentQuestion.getRangeMin())
						bRet = false;
				if (currentQuestion.getRangeMax() != 0)
					if (val > currentQuestion.getRangeMax())
						bRet = false;
				if (!bRet){
					String msg = "min : " + currentQuestion.getRangeMin() + "\n" + "max : " + currentQuestion.getRangeMax();
					frmQuestion.showDialog(frmQuestion.getString(R.string.msgFrmQuestionAnswerInvalidValue) + (msg.equals("") ? "" : "\n" + msg), frmQuestion.getString(R.string.ok));
				}
			}
		}
		return bRet;
	}

	@Override
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		// Accepts every activity result without reading the intent.
		return true;
	}
	
	@Override
	public String getCurrentAnswerValue() {
		StringBuffer sVal = new StringBuffer();
		sVal.setLength(0);
		try {			
			if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_DATE) {
				// Focus is cleared before reading so a value still being edited inside the picker
				// is committed first.
				dpCurrentAnswer.clearFocus();
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, dpCurrentAnswer.getYear());
				cal.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
				cal.set(Calendar.DATE, dpCurrentAnswer.getDayOfMonth());
				sVal.append(AppDateTime.convertDateToString(cal.getTime(), AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY));
			} else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_TIME) {
				tpCurrentAnswer.clearFocus();
				// The Calendar starts at the current instant, and only the picker's hour and
				// minute are written into it before formatting.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
				cal.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
				sVal.append(AppDateTime.convetTimeToString(cal.getTime(), AppDateTime.TIMETYPE_HH_DUEPUNTI_MM));
			} else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_DATE_TIME) {
				dpCurrentAnswer.clearFocus();
				tpCurrentAnswer.clearFocus();
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, dpCurrentAnswer.getYear());
				cal.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
				cal.set(Calendar.DATE, dpCurrentAnswer.getDayOfMonth());
				sVal.append(AppDateTime.convertDateToString(cal.getTime(), AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY));
				// The '|' separator is the one onAddComponents splits on when restoring a
				// date-time answer.
				sVal.append("|");
				cal.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
				cal.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
				sVal.append(AppDateTime.convetTimeToString(cal.getTime(), AppDateTime.TIMETYPE_HH_DUEPUNTI_MM));
			} else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_MESSAGGIO){
				// A message question never produces an answer value.
				sVal.setLength(0);
			} else if ((currentQuestion.getTipo() == Question.TIPO_RISPOSTA_INTERA)
					|| (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_DECIMALE)) {
				sVal.setLength(0);
				String sTmp = StringUtil.trimAndRemoveNewLine(txtCurrentAnswer1.getText().toString());
				// A signed numeric field can hold just "-"; it is cleared from the field and
				// treated as no answer.
				if (sTmp.equals("-")){
					txtCurrentAnswer1.setText("");
					sTmp = "";
				}
				sVal.append(sTmp);
			} else {
				sVal.setLength(0);
				sVal.append(StringUtil.trimAndRemoveNewLine(txtCurrentAnswer1.getText().toString()));
			}
		} catch (Exception e) {
			// On an exception the error is only logged, and whatever was appended so far is
			// returned, possibly an empty string.
			Log.printException(this, e);
		}
		return sVal.toString();
	}
	

	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		// This panel type never produces extended answer values, so the result is always an empty
		// vector.
		return new Vector<AnswerExt>();
	}

	
	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		String value = "";
		try {			
			if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_DATE) {
				dpCurrentAnswer.clearFocus();
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, dpCurrentAnswer.getYear());
				cal.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
				cal.set(Calendar.DATE, dpCurrentAnswer.getDayOfMonth());
				value = AppDateTime.convertDateToString(cal.getTime(), AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY);
			} else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_TIME) {
				tpCurrentAnswer.clearFocus();
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
				cal.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
				value = AppDateTime.convetTimeToString(cal.getTime(), AppDateTime.TIMETYPE_HH_DUEPUNTI_MM);
			} else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_DATE_TIME) {
				dpCurrentAnswer.clearFocus();
				tpCurrentAnswer.clearFocus();
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, dpCurrentAnswer.getYear());
				cal.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
				cal.set(Calendar.DATE, dpCurrentAnswer.getDayOfMonth());
				value = AppDateTime.convertDateToString(cal.getTime(), AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY);
				cal.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
				cal.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
				// The summary joins date and time with two spaces for display, unlike the '|' used
				// in the stored answer.
				value += "  " + AppDateTime.convetTimeToString(cal.getTime(), AppDateTime.TIMETYPE_HH_DUEPUNTI_MM);
			} else if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_MESSAGGIO){
				// For a message, the summary shows the description itself, because the question
				// has no answer value.
				value = currentQuestion.getDesc();
			} else if ((currentQuestion.getTipo() == Question.TIPO_RISPOSTA_INTERA)
					|| (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_DECIMALE)) {
				String sTmp = StringUtil.trimAndRemoveNewLine(txtCurrentAnswer1.getText().toString());
				if (sTmp.equals("-")){
					txtCurrentAnswer1.setText("");
					sTmp = "";
				}
				value = sTmp;
			} else {
				if (currentQuestion.isMasked())
					value = "************";
				else
					value = StringUtil.trimAndRemoveNewLine(txtCurrentAnswer1.getText().toString());
			}
		} catch (Exception e) {
			Log.printException(this, e);
		}

		// An empty value adds no summary row, so unanswered questions are left out of the summary.
		if (value.length() > 0){
			// Create a summaryRowGenerator
			AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(currentQuestion, currentQuestion.isHeaderOmittedInSummary());
			summaryRowGenerator.setVal1(value);
			summaryRowGenerator.addRow();
			vRet.add(summaryRowGenerator.getSummaryRow());
		}

		return vRet;
	}

    @Override
    public void onKdcData(String data) {
        // Incoming data replaces the whole field content, not appended, and only when KDC
        // acquisition was enabled for this question.
        if (mCanUseKdc) {
            txtCurrentAnswer1.setText(data);
        }
    }

	
	// EVENT HANDLERS

	@Override
	public void onClick(View v) {
		// safe focus
		txtCurrentAnswer1.requestFocus();
		// The field is focused before any capture is started, so the result lands in this
		// question's input.
		if (v == btnTakeBarcode) {
			// Da camera
			frmQuestion.showBarcodeCapture();

        } else if (v == btnKdc) {
            // Da KDC
            if (!KdcManager.getInstance(frmQuestion).isConnected()) {
                // When the KDC device is not connected, the click falls back to camera barcode
                // capture; when it is connected, the click starts nothing here.
                frmQuestion.showBarcodeCapture();
            }

		} else if (v == btnTakeNfc) {
			// Da NFC
			frmQuestion.showNfcCapture();

		} else if (v == btnTakeMapsAddress) {
			// Scelta indirizzo
			frmQuestion.showMapsAddressChoice();

		} else if (v == btnBack) {
			// Cancella ultimo codice
			String sTxt = txtCurrentAnswer1.getText().toString();
			// Removes the last parenthesised code and keeps one trailing space: "(A1) (B2) "
			// becomes "(A1) ", and "(A1) " becomes a single space. Text without '(' is left
			// unchanged apart from moving the cursor to the end.
			int lastCodeStartIdx = sTxt.lastIndexOf('(');
			if (lastCodeStartIdx >= 0){
				sTxt = sTxt.substring(0, lastCodeStartIdx).trim() + " ";
			}
			txtCurrentAnswer1.setText(sTxt);			
			txtCurrentAnswer1.setSelection(sTxt.length());
		}
	}
}
