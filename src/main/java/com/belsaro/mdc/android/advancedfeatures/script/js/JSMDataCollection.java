/*
 * Lets page scripts read and change the forms (Question objects) held by AppDataCollection, each
 * found by its idd. getForm serialises a form to pretty-printed JSON through JSForm. The setters
 * change the in-memory Question's description, reference value, main answer or list of extended
 * answers, and they do nothing when the lookup returns null. JSON input is parsed with Gson into
 * JSFormValue or JSFormValueExt. Parse errors go to the script log and the app log instead of
 * reaching the script.
 */
package com.belsaro.mdc.android.advancedfeatures.script.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventID;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSForm;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSFormValue;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSFormValueExt;
import com.belsaro.mdc.android.app.AppDataCollection;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.Question;

import java.util.Vector;

public class JSMDataCollection extends AJSM implements JSMEventID {

	private Context mContext = null;
	
	public JSMDataCollection(Context c) {
		mContext = c;
	}
	
	private Question _getQuestion(int idd) {
		AppDataCollection adc = AppDataCollection.getInstance();
		Question q = adc.getQuestion(idd);
		return q;
	}

	public int getCurrentFormIdd() {
		int idd;
		AppDataCollection adc = AppDataCollection.getInstance();
		try {		
			idd = adc.getCurrentQuestion().getIdd(); 
        } catch (Exception E) {
        	printJsExceprion(getClass().getName(), "getCurrentFormIdd()", E);
			Log.printException(this, E);
			idd = -1;
        } 
		return idd;
	}
	
	@JavascriptInterface
	public String getForm(int idd) {
		String sGson;
		Question q = _getQuestion(idd);
		// Stays empty if building or serialising the JSForm throws, so the script gets "" rather
		// than partial JSON.
		sGson = "";
		try {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			JSForm jsForm = new JSForm(q);
			sGson = gson.toJson(jsForm);
			Log.println(sGson);
        } catch (Exception E) {
        	printJsExceprion(getClass().getName(), "getForm(int idd)", E);
			Log.printException(this, E);
        }
		return sGson;
	}


	@JavascriptInterface
	public void setFormDescription(int idd, String description) {
		Question q = _getQuestion(idd);
		if( q != null ) {
			q.setDesc(description);
		}
	}

	@JavascriptInterface
	public void setFormValue(int idd,  String jsonJSValue) {
		Question q = _getQuestion(idd);
		if( q != null ) {		
			Answer answer = q.getAnswer();
			// With no answer yet, a blank one is built from the question's idq and idd and the
			// current idgr, giving the parsed value somewhere to go.
			if( answer == null ) {
				AppDataCollection adc = AppDataCollection.getInstance();
				answer = new Answer(q.getIdq(), adc.getCurrentIdgr(), q.getIdd(),"","");
			}
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			try {
				// Gson maps the JSON fields value and dttime; both are trimmed before they are
				// stored on the answer.
				JSFormValue jsVal = gson.fromJson(jsonJSValue, JSFormValue.class); 
				String value   = StringUtil.trim(jsVal.value);
				String dttime  = StringUtil.trim(jsVal.dttime);
				answer.setVal(value);
				answer.setDttime(dttime);
				// Runs only after parsing succeeds, so malformed JSON leaves the question
				// unchanged and a freshly built blank answer is never attached.
				q.setAnswer(answer);
			} catch (Exception E) {
				printJsExceprion(getClass().getName(), "setFormValue(int idd, String jsonJSValue)", E);
				Log.printException(this, E);
			}
		}
	}

	@JavascriptInterface
	public void setFormReferenceValue(int idd, String referenceValue) {
		Question q = _getQuestion(idd);
		if( q != null ) {		
			q.setForcedReferenceValue(referenceValue);
		}
	}
	
	
	@JavascriptInterface
	public void clearFormValue(int idd) {
		Question q = _getQuestion(idd);
		if( q != null ) {		
			AppDataCollection adc = AppDataCollection.getInstance();
			// Replaces any existing answer with a blank one rather than null, keeping the
			// question's ids and the current idgr.
			Answer answer = new Answer(q.getIdq(), adc.getCurrentIdgr(), q.getIdd(),"","");
			q.setAnswer(answer);
		}
	}

	@JavascriptInterface
	public void addFormValueExt(int idd, String jsonJSValueExt) {
		Question q = _getQuestion(idd);
		if( q != null ) {		
			AppDataCollection adc = AppDataCollection.getInstance();
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			try {
				JSFormValueExt jsValExt = gson.fromJson(jsonJSValueExt, JSFormValueExt.class); 
				AnswerExt answerExt = jsValExt.getAnswerExt();
				// Any idq, idd or idgr present in the JSON is overwritten with this question's
				// values and the current idgr, so the entry is always tied to the form named by
				// idd.
				answerExt.setIdq(q.getIdq());
				answerExt.setIdd(q.getIdd());
				answerExt.setIdgr(adc.getCurrentIdgr());
				Vector<AnswerExt> vOfAnswerExt = q.getVAnswersExt();
				// Creates and attaches the list on first use, so later calls append to that same
				// Vector.
				if( vOfAnswerExt == null ) {
					vOfAnswerExt = new Vector<AnswerExt>();
					q.setVAnswersExt(vOfAnswerExt);
				}
				vOfAnswerExt.add(answerExt);
			} catch (Exception E) {
				printJsExceprion(getClass().getName(), "addFormValueExt(int idd, String jsonJSValueExt)", E);
				Log.printException(this, E);
			}
		}
	}

	@JavascriptInterface
	public void clearFormValueExt(int idd) {
		Question q = _getQuestion(idd);
		if( q != null ) {		
			Vector<AnswerExt> vOfAnswerExt = q.getVAnswersExt();
			if( vOfAnswerExt != null ) {
				// Empties the list in place; a question that never had a list keeps it null.
				vOfAnswerExt.clear();
			}
		}
	}

}
