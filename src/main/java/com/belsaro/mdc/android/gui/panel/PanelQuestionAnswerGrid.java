/*
 * Builds a grid of answer fields, one row per available answer item of the current question, typed
 * as free text, integer or decimal according to the question type. onAddComponents must run first:
 * it restores earlier values by parsing the stored answer, fills vOfTxt in answer-item order and
 * finds txtSum, which the other methods then read. onValidate checks numeric rows against the
 * question range. getCurrentAnswerValue and getCurrentAnswerSummaryValue turn the same fields into
 * the stored answer string and the summary rows. For numeric grids the panel also listens to every
 * field to keep a running total.
 */
package com.belsaro.mdc.android.gui.panel;

import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.app.AppDataCollectionSummary;
import com.belsaro.mdc.android.app.AppGlobalConstant;
import com.belsaro.mdc.android.gui.FrmQuestion;
import com.belsaro.mdc.android.gui.helper.GuiUtils;
import com.belsaro.mdc.android.gui.helper.NumericTextWatcher;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.Question;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Vector;

public class PanelQuestionAnswerGrid extends PanelQuestion implements TextWatcher {
	
	/**
	 * Separates the idri prefix from the first row in the stored answer, as in "5-7{3}".
	 */
	private static final String GRID_IDRI_SEPARATOR = "-";
	/**
	 * Together with GRID_ITEMVALUE_END, wraps each row value after its idi.
	 */
	private static final String GRID_ITEMVALUE_BEGIN = "{";
	private static final String GRID_ITEMVALUE_END = "}";
	/**
	 * Holds one field per answer item, in the same order as getAvailableAnswerItems().
	 * Serialization and restore both depend on this position.
	 */
	private Vector<EditText> vOfTxt = null;
	/**
	 * Set only when the sum is shown. Until then afterTextChanged skips recomputing.
	 */
	private boolean calcAmountRequired = false;
	private int numberFieldWhidth = 0;
	private TextView txtSum = null;

	/**
	 * Costruttore
	 * @param inflater 
	 * @param q
	 */
	public PanelQuestionAnswerGrid(FrmQuestion frmQuestion, LayoutInflater inflater, Question q) {
		super(frmQuestion, inflater, q);
		vOfTxt = new Vector<EditText>();
		// Read here but not used by the methods in this class.
		numberFieldWhidth = (int) frmQuestion.getResources().getDimension(R.dimen.question_grid_number_txt_field_width);
	}

	/*
	 * (non-Javadoc)
	 * @see com.belsaro.mdc.android.gui.panel.PanelQuestion#onAddComponents()
	 */
	@Override
	public PanelQuestionComponent onAddComponents() {
		
		Vector<AnswerItem> vAvaillableAnswersItems = currentQuestion.getAvailableAnswerItems();
		Vector<String> vOfPrevAnswers = new Vector<String>(vAvaillableAnswersItems.size());
		
		if(currentQuestion.getAnswer()!=null && currentQuestion.getAnswer()!=null) {
			String prevVal = currentQuestion.getAnswer().getVal();
			// Earlier values are matched to rows by position. The i-th token fills the i-th field.
			StringTokenizer stk = new StringTokenizer(prevVal,"|");
			int i = 0;
			while(stk.hasMoreElements()) {
				String sTmp = stk.nextString();
				if(i==0){
					// Only the first token carries the idri prefix. Everything up to and including
					// the first "-" is cut, so "5-7{3}" becomes "7{3}".
					sTmp = sTmp.substring(sTmp.indexOf(GRID_IDRI_SEPARATOR)+1);
				}
				try {
					// Keeps the text between the braces, giving "3" from "7{3}". An empty token
					// has no braces, so substring(0, -1) throws and the token is kept as it is.
					sTmp = sTmp.substring(sTmp.indexOf(GRID_ITEMVALUE_BEGIN)+1, sTmp.indexOf(GRID_ITEMVALUE_END));
				} catch (Exception e) {}
				
				vOfPrevAnswers.addElement(sTmp);
				i++;
			}
		}
		
		// Definisce un filtro per la gestione dei parametri maxLength
		int textMaxChars = AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_TEXT_ANSWER;		// valore di default
		// A positive per-question limit replaces the global default. Zero or less keeps the
		// default.
		if(currentQuestion.getMaxChars()>0)
			textMaxChars = currentQuestion.getMaxChars();

		// Filtri di lunghezza per i campi testo, interi e decimali
		InputFilter[] filterArrayText = new InputFilter [] {
			   new InputFilter.LengthFilter(textMaxChars)
		};

		InputFilter[] filterArrayInteger = new InputFilter [] {
			   new InputFilter.LengthFilter(AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_INTEGER_ANSWER)
		};

		InputFilter[] filterArrayDecimal = new InputFilter [] {
			   new InputFilter.LengthFilter(AppGlobalConstant.MAX_CHAR_OF_GRID_ITEM_DECIMAL_ANSWER)
		};
		
		
		// Crea la grid
		LinearLayout panelContent = (LinearLayout)inflater.inflate(com.belsaro.mdc.android.gui.smc.R.layout.panel_question_grid, null);
		LinearLayout layoutResult = (LinearLayout) panelContent.findViewById(com.belsaro.mdc.android.gui.smc.R.id.listLayoutResult);
		txtSum = (TextView)panelContent.findViewById(com.belsaro.mdc.android.gui.smc.R.id.txtSum);
		
		// definisce le righe della grid
		int s = vAvaillableAnswersItems.size();
		for (int i = 0; i < s; i++) {
			AnswerItem ai = vAvaillableAnswersItems.elementAt(i);
			
			LinearLayout rowView = (LinearLayout)inflater.inflate(com.belsaro.mdc.android.gui.smc.R.layout.row_question_edittext, null);
			
			// Spacer
			final TextView itemSpacer = (TextView) rowView.findViewById(com.belsaro.mdc.android.gui.smc.R.id.itemSpacer);
			
			// Label
			TextView itemDesc = (TextView) rowView.findViewById(com.belsaro.mdc.android.gui.smc.R.id.itemDesc);
			itemDesc.setText(ai.getDesc());
			
			// Input edittext
			final EditText itemValue = (EditText) rowView.findViewById(com.belsaro.mdc.android.gui.smc.R.id.itemValue);
			itemValue.setEnabled(!currentQuestion.isReadOnly());	
			// On API level 10 and below, the keyboard action is set explicitly to Done.
			if(Build.VERSION.SDK_INT <= 10){
				itemValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}
			
			// Gestisce il campo in modo diverso in base alla tipologia di domanda
			if(currentQuestion.getTipo()==Question.TIPO_RISPOSTA_GRIGLIA_TESTUALE){
				//Free Text 
				itemSpacer.setVisibility(View.GONE);
				// Text rows allow multi-line input but get no step buttons and no
				// NumericTextWatcher.
				itemValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
				itemValue.setFilters(filterArrayText);
				itemValue.setGravity(Gravity.NO_GRAVITY);
			}else if(currentQuestion.getTipo()==Question.TIPO_RISPOSTA_GRIGLIA_INTERA) {
				// Numeric Integer 
				itemSpacer.setVisibility(View.VISIBLE);
				itemValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				itemValue.setFilters(filterArrayInteger);
				itemValue.setGravity(Gravity.RIGHT);
				NumericTextWatcher.watchText(itemValue, false);

				// Item txt
				final EditText txtTmp = itemValue;
				
				// Button inc
				Button btnInc = (Button) rowView.findViewById(com.belsaro.mdc.android.gui.smc.R.id.btnInc);
				btnInc.setVisibility(View.VISIBLE);
				btnInc.setEnabled(!currentQuestion.isReadOnly());
				btnInc.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	int iVal = NumberUtil.convertStringToInteger(txtTmp.getText().toString());
			        	txtTmp.setText(String.valueOf(iVal+1));
			        }
			      });
				
				// Button dec
				Button btnDec = (Button) rowView.findViewById(com.belsaro.mdc.android.gui.smc.R.id.btnDec);
				btnDec.setVisibility(View.VISIBLE);
				btnDec.setEnabled(!currentQuestion.isReadOnly());
				btnDec.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	int iVal = NumberUtil.convertStringToInteger(txtTmp.getText().toString());
			        	// The button never takes the value below zero. For example, 0 stays 0,
			        	// while a negative value can still be typed because the field is signed.
			        	if(iVal>=1)
			        		txtTmp.setText(String.valueOf(iVal-1));
			        }
			      });
				
			}else if(currentQuestion.getTipo()==Question.TIPO_RISPOSTA_GRIGLIA_DECIMALE) {
				// Numeric Decial 
				itemSpacer.setVisibility(View.VISIBLE);
				itemValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				itemValue.setFilters(filterArrayDecimal);
				itemValue.setGravity(Gravity.RIGHT);
				NumericTextWatcher.watchText(itemValue, true);

				// Item txt
				final EditText txtTmp = itemValue;

				// Button inc
				Button btnInc = (Button) rowView.findViewById(com.belsaro.mdc.android.gui.smc.R.id.btnInc);
				btnInc.setVisibility(View.VISIBLE);
				btnInc.setEnabled(!currentQuestion.isReadOnly());
				btnInc.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	double iVal = NumberUtil.convertStringToDouble(txtTmp.getText().toString());
			        	// Plain double addition, so "2" becomes "3.0" because String.valueOf
			        	// prints a double with a fraction.
			        	txtTmp.setText(String.valueOf(iVal+1));
			        }
			      });
				
				// Button dec
				Button btnDec = (Button) rowView.findViewById(com.belsaro.mdc.android.gui.smc.R.id.btnDec);
				btnDec.setVisibility(View.VISIBLE);
				btnDec.setEnabled(!currentQuestion.isReadOnly());
				btnDec.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	double iVal = NumberUtil.convertStringToDouble(txtTmp.getText().toString());
			        	if(iVal>=1)
			        		txtTmp.setText(String.valueOf(new BigDecimal(String.valueOf(iVal)).subtract(BigDecimal.ONE).doubleValue()));
			        }
			      });
			
			}
			
			
			// The tag ties the field to its answer item, so getIdi(), getIdri() and getDesc() can
			// be read back later.
			itemValue.setTag(new ViewTag(ai));
			// The listener is added before the earlier value is set, so setText fires
			// afterTextChanged. calcAmountRequired is still false at that point, so no sum is
			// computed yet.
			itemValue.addTextChangedListener(this);
			// Indica il valore precedente
			try {
				// With fewer earlier values than rows, elementAt throws and the field is left
				// empty.
				itemValue.setText(vOfPrevAnswers.elementAt(i));  
			} catch (Exception e) {
				// Nothing to set
			}

			vOfTxt.add(itemValue);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every row except the first gets a 10dp top gap.
			lp.setMargins(0, i==0 ? 0 : GuiUtils.dipToPixel(frmQuestion, 10.0F), 0, 0);
			rowView.setBackgroundResource(com.belsaro.mdc.android.gui.smc.R.drawable.bg_card);
			layoutResult.addView(rowView, lp);
		}
		
		if(vOfTxt.size()>0)
			vOfTxt.get(0).requestFocus();	// Dà il focus al primo elemento
		
		// Se richiesto visualizza la somma degli importi inseriti (solo per tipo 10 o 11)
		if(currentQuestion.isAmountFieldPresent() && (currentQuestion.getTipo()==Question.TIPO_RISPOSTA_GRIGLIA_INTERA || currentQuestion.getTipo()==Question.TIPO_RISPOSTA_GRIGLIA_DECIMALE) ){
			calcAmountRequired = true;
			txtSum.setVisibility(View.VISIBLE);
			setAmount();
		}
		
		return new PanelQuestionComponent(panelContent, true); 
	}

	
	/*
	 * Effettua la validazione dei valori inseriti.
	 * Qualora la validazione sia positiva deve ritornare true, altrimenti false.
	 */
	@Override
	public boolean onValidate(){
		boolean bRet = true;
		
		// Text grids pass validation without any checks.
		if(currentQuestion.getTipo()==Question.TIPO_RISPOSTA_GRIGLIA_INTERA || currentQuestion.getTipo()==Question.TIPO_RISPOSTA_GRIGLIA_DECIMALE) {
			for(EditText txt : vOfTxt) {
				txt.requestFocus();
				String sTmp = StringUtil.trimAndRemoveNewLine(txt.getText().toString());
				double val = NumberUtil.convertStringToDouble(sTmp);
				// A bound of zero or less means that side is unbounded. The first value out of
				// range ends validation with false, after the invalid-value message.
				if(currentQuestion.getRangeMin()>0 && val<currentQuestion.getRangeMin()) bRet = false;
				if(currentQuestion.getRangeMax()>0 && val>currentQuestion.getRangeMax()) bRet = false;
				
				if(!bRet) {
					// Both bounds are always listed, even if one of them is zero and therefore
					// unbounded.
					String msg = "min : " + currentQuestion.getRangeMin() + "\n" + 
								 "max : " + currentQuestion.getRangeMax();
					frmQuestion.showDialog(frmQuestion.getString(com.belsaro.mdc.android.gui.smc.R.string.msgFrmQuestionAnswerInvalidValue) + (msg.equals("") ? "" : ("\n"+msg)), frmQuestion.getString(com.belsaro.mdc.android.gui.smc.R.string.ok));
					txt.requestFocus();
					return false;
				}
			}			
		}
		
		return bRet;
	}
	
	
	@Override
	/*
	 *  Questa domanda non gestisce risultati di attività avviate.
	 */
	public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data){
		// Always reports success, since no started activity feeds this panel.
		return true;
	}


	
	/**
	 * Restituisce il valore di risposta da inserire nella risposta 
	 * che verrà salvata nel db.
	 */
	@Override
	public String getCurrentAnswerValue() {
		// Gestisce le grid a parte 
		StringBuffer sVal = new StringBuffer();
		sVal.setLength(0);
		String sTxt;
		boolean hasValue = false;
		
		int s = vOfTxt.size();
		for (int i = 0; i < s; i++) {
			// The loop goes in field order, so row positions in the string match the order used by
			// the restore in onAddComponents.
			EditText txt = vOfTxt.get(i);
			ViewTag tag = (ViewTag)txt.getTag();
			
			// "|" and "}" end a row and its value in the stored answer, so they are left out too.
			sTxt = StringUtil.trimAndRemoveNewLine(txt.getText().toString()).replace("|", "").replace(GRID_ITEMVALUE_END, "");
			
			// Per le domande numeriche un '-' isolato viene considerato come valore vuoto
			if(sTxt.equals("-") && (currentQuestion.getTipo()==Question.TIPO_RISPOSTA_GRIGLIA_INTERA || currentQuestion.getTipo()==Question.TIPO_RISPOSTA_GRIGLIA_DECIMALE)){
				txt.setText("");
				sTxt = "";
			}
			
			if(sTxt.length()>0) hasValue = true;
			// The idri prefix is written once, before the first row, whether or not that row has a
			// value.
			if(i==0) sVal.append(tag.getAnswerItem().getIdri() + GRID_IDRI_SEPARATOR);
			// Example: idri 5 with rows 7="3", 8 empty, 9="2" builds "5-7{3}||9{2}|" here, which
			// becomes "5-7{3}||9{2}" once the trailing bar is cut.
			if(sTxt.length()>0)  
				sVal.append(tag.getAnswerItem().getIdi() + GRID_ITEMVALUE_BEGIN + sTxt + GRID_ITEMVALUE_END + "|");
			else
				sVal.append("|");
		}
		
		if(sVal.length()>0) {
			// Every row appends a "|", so when there is at least one row the last character is
			// always that separator.
			String tmp = sVal.substring(0, sVal.length()-1);	 // toglie l'ultimo '|'
			sVal.setLength(0);
			sVal.append(tmp);
		}
		
		// If every field is empty, the answer is an empty string rather than a prefix followed by
		// bare separators.
		return hasValue ? sVal.toString() : "";
	}


	/**
	 * Restituisce i valori di risposta estesa da inserire nelle risposte estese 
	 * che verranno salvate nel db.
	 */
	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		// This question type stores no extended answers, so the list is always empty.
		return new Vector<AnswerExt>();   
	}


	/**
	 * Restituisce le righe di riepilogo con descrizione e valore
	 * di ogni campo valorizzato.
	 */
	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		boolean hasValue = false;
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		// A single generator collects one line per filled field. These lines end up inside one
		// summary row.
		AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(currentQuestion, currentQuestion.isHeaderOmittedInSummary());
		String sTxt;
		
		int s = vOfTxt.size();
		for (int i = 0; i < s; i++) {
			EditText txt = vOfTxt.get(i);
			ViewTag tag = (ViewTag)txt.getTag();
			
			// Unlike getCurrentAnswerValue, "|" and "}" are kept here, because the summary is only
			// displayed.
			sTxt = StringUtil.trimAndRemoveNewLine(txt.getText().toString());
			
			// Per le domande numeriche un '-' isolato viene considerato come valore vuoto
			if(sTxt.equals("-") && (currentQuestion.getTipo()==Question.TIPO_RISPOSTA_GRIGLIA_INTERA || currentQuestion.getTipo()==Question.TIPO_RISPOSTA_GRIGLIA_DECIMALE)){
				txt.setText("");
				sTxt = "";
			}
			
			// Empty fields are left out of the summary. The row text is the item description
			// followed by the typed value.
			if(sTxt.length()>0) {
				hasValue = true;
				summaryRowGenerator.setVal1(tag.getAnswerItem().getDesc());
				summaryRowGenerator.setVal2(sTxt);
				summaryRowGenerator.addRow();
			}
		}
		
		// With no filled fields the result is an empty vector, not an empty row.
		if(hasValue)
			vRet.add(summaryRowGenerator.getSummaryRow());
		
		return vRet;
	}


	@Override
	public void afterTextChanged(Editable s) {
		// Once enabled, the total is recomputed from every field after each edit in any row.
		if(calcAmountRequired)
			setAmount();
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}


	private void setAmount(){
		try {
			DecimalFormat nFormat;
			// "#.00" always shows two decimals and drops a leading zero, so 3.5 gives "3.50" and
			// 0.5 gives ".50". "#" prints no fraction.
			if(currentQuestion.getTipo()==Question.TIPO_RISPOSTA_GRIGLIA_DECIMALE) 
				nFormat = new DecimalFormat("#.00");
			else
				nFormat = new DecimalFormat("#");
			
			double amount = 0;
			int c = vOfTxt.size();
			for (int i = 0; i < c; i++) {
				EditText txt = vOfTxt.get(i);
				// The total is rebuilt from all fields on each call, not updated by difference.
				amount += NumberUtil.convertStringToDouble(txt.getText().toString());
			}

			txtSum.setText("Totale: " + nFormat.format(amount));
		} catch (Exception E) {
			Log.printException(this, E);
		}
		
	}
	
	
	/*
	 * Classe usata per memorizzare informazioni nel campo TAG
	 * di ogni EdiText.
	 */
	private class ViewTag {
		private AnswerItem ai = null;
		
		public ViewTag(AnswerItem ai) {
			this.ai = ai;
		}

		public AnswerItem getAnswerItem() {
			return ai;
		}

	}
	
}
