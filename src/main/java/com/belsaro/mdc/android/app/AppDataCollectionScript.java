/*
 * Builds one JavaScript program from the current questionnaire's stored scripts, wraps it in an
 * HTML page, loads it into a JavaScript evaluator and then runs per-question hooks by function
 * name. The expected call order is getInstance, optionally setAppDataCollectionScriptListener,
 * initScript, then setJSMEventListener, and after that the enter, exit, action and summary-PDF
 * methods. These methods rely on the function names generated in writeDataCollectionScript, so the
 * naming in both places must stay in step. A shared log buffer collects timestamped messages that
 * can be exported, along with a copy of the script, to a public Downloads/mdc/js folder.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;
import android.os.Environment;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.jsbeautifier.JSBeautifier;
import com.belsaro.mdc.android.advancedfeatures.script.core.JSEvaluator;
import com.belsaro.mdc.android.advancedfeatures.script.core.JSEvaluatorListener;
import com.belsaro.mdc.android.advancedfeatures.script.core.JSReturnCallBack;
import com.belsaro.mdc.android.advancedfeatures.script.event.JSMEventListener;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMCache;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMDataCollection;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMLog;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMSummaryPdf;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMTabGen;
import com.belsaro.mdc.android.advancedfeatures.script.js.JSMUi;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSForm;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSFormValue;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSFormValueExt;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSTabGen;
import com.belsaro.mdc.android.advancedfeatures.script.model.JSTabGenFirstSegment;
import com.belsaro.mdc.android.dao.AExtDAOScripts;
import com.belsaro.mdc.android.model.MdcScript;
import com.belsaro.mdc.android.model.Question;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class AppDataCollectionScript {

	/*************************************
	 *********    FIELDS    **************
	 *************************************/
	private static AppDataCollectionScript me = null;

	private Context mContext = null;

	// javascript evaluator object
	private JSEvaluator js = null;
	/**
	 * Read only when the engine fires onInitialized, so it must be set before that event for
	 * onScriptLoaded to be delivered.
	 */
	private AppDataCollectionScriptListener mListener;

	// dc script fields
	public static final String START_JS_CODE_LINE = "// ----- START JS";
	public static final String END_JS_CODE_LINE = "// ----- END JS";
	private static final String INDENT_SPACES = "    ";

	// objects for communication
	private StringBuffer sbJsLog = null;

	private JSMDataCollection jsmDataCollection;
	private JSMLog jsmLog;
	private JSMUi jsmUi;
	private JSMTabGen jsmTabGen;
	private JSMCache jsmCache;
	private JSMSummaryPdf jsmSummaryPdf;

	/**
	 * Becomes true only when every step of initScript finished without an exception;
	 * setJSMEventListener refuses to run while it is false.
	 */
	private boolean isInit;
	private static final String SCRIPT_FILE_NAME = "script.html";
	private static final String LOG_FILE_NAME = "log.txt";

	/*************************************
	 *********    METHODS    **************
	 *************************************/
	private AppDataCollectionScript(){
		this.sbJsLog = new StringBuffer();
		this.isInit = false;
	}

	public static AppDataCollectionScript getInstance(){
		if(me == null){
			me = new AppDataCollectionScript();
		}
		return me;
	}
	
	public void setAppDataCollectionScriptListener(AppDataCollectionScriptListener listener){
		this.mListener = listener;
	}

	/**
	 * Resolves Downloads/mdc/js under public external storage, creating it and any missing parents
	 * on first use.
	 */
	private File getDataCollectionScriptFolder(){
		File folderJs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/mdc/js");
		if(!folderJs.exists()){
			folderJs.mkdirs();
		}
		return folderJs;
	}

	public String getDataCollectionScriptFileName(){
		File folderJs = getDataCollectionScriptFolder();
		File fileHtml = new File(folderJs, SCRIPT_FILE_NAME);
		return fileHtml.getAbsolutePath();
	}

	/**
	 * Regenerates the script on every call and overwrites script.html in the public folder, so the
	 * returned file reflects the current questionnaire.
	 */
	public File getDataCollectionScriptFile() throws Exception{
		return writeDataCollectionScript(new File(getDataCollectionScriptFileName()));
	}

	/**
	 * Emits object type definitions, then the global script, then one function per non-empty
	 * question script, in sorted question order. The result is beautified and wrapped in HTML
	 * before being written. DAO or IO failures propagate to the caller.
	 */
	private File writeDataCollectionScript(File fileScript) throws Exception{

		StringBuffer sbScript = new StringBuffer();
		AExtDAOScripts daoScripts = AppDb.getInstance().getDAOFactory().getDAOScript();
		int idq = AppDataCollection.getInstance().getCurrentQuestionnaire().getIdq();

		// ---------------------------------------------
		// 1) Entity declaration
		// ---------------------------------------------

		// Add standard javascript definition of objects used inside the script
		sbScript.append("/*\n");
		sbScript.append(" *  -------------- OBJECT TYPE DEFINITION --------------   \n");
		sbScript.append(" */\n\n");
		sbScript.append(new JSForm().getScript());
		sbScript.append(new JSFormValue().getScript());
		sbScript.append(new JSFormValueExt().getScript());
		sbScript.append(new JSTabGen().getScript());
		sbScript.append(new JSTabGenFirstSegment().getScript());
		sbScript.append("\n\n");
		sbScript.append("/*\n");
		sbScript.append(" *  -------- END - OBJECT TYPE DEFINITION - END --------  \n");
		sbScript.append(" */\n\n");

		// ---------------------------------------------
		// 2) Global script
		// ---------------------------------------------

		sbScript.append("/*\n");
		sbScript.append(" *  ----------------- APP GLOBAL SCRIPT ----------------  \n");
		sbScript.append(" */\n\n");
		String sGlobalScript = "";
		MdcScript globalScript = daoScripts.getQuestionnaireScript(idq);
		if(globalScript != null){
			sGlobalScript = globalScript.getScript().trim();
		}
		sbScript.append(sGlobalScript);
		sbScript.append("\n\n");
		sbScript.append("/*\n");
		sbScript.append(" *  ---------- END - APP GLOBAL SCRIPT - END  ---------- \n");
		sbScript.append(" */\n\n");

		// ---------------------------------------------
		// 3)  Question scripts
		// ---------------------------------------------

		Vector<Question> vOfQ = AppDataCollection.getInstance().getSortedListOfAllQuestions();
		for (Question q : vOfQ) {

			int idd = q.getIdd();

			// 3_1 Enter Script
			MdcScript qEnterScript = daoScripts.getQuestionEnterScript(idq, idd);
			// A missing script record is treated like empty text, so no enter function is
			// generated for that question.
			String sQEnterScript = StringUtil.trim(qEnterScript != null ? qEnterScript.getScript() : "");
			if(!sQEnterScript.isEmpty()){
				// For idd 12 this produces q_enter_12(fromBack, currentIdd), the name
				// enterQuestion calls. The appended "return 1" makes 1 the result whenever the
				// user code does not return earlier.
				sbScript.append("\nfunction q_enter_" + idd + "(fromBack, currentIdd) {");
				sbScript.append("\n" + sQEnterScript);
				sbScript.append("\n" + INDENT_SPACES + "return 1;");
				sbScript.append("\n" + "}");
				sbScript.append("\n\n  ");
			}

			// 3_2 Exit Script
			MdcScript qExitScript = daoScripts.getQuestionExitScript(idq, idd);
			String sQExitScript = StringUtil.trim(qExitScript != null ? qExitScript.getScript() : "");
			if(!sQExitScript.isEmpty()){
				sbScript.append("\nfunction q_exit_" + idd + "(back, currentIdd) {");
				sbScript.append("\n" + sQExitScript);
				sbScript.append("\n" + INDENT_SPACES + "return 1;");
				sbScript.append("\n" + "}");
				sbScript.append("\n\n  ");
			}

			// 3_3 Actions script
			Vector<MdcScript> qActionsScripts = daoScripts.getQuestionActionsScripts(idq, idd);
			// Each action becomes its own function keyed by its idref, for example idd 5 with
			// idref 3 gives q_action_5_3, matching the name actionQuestion builds from ida.
			for (MdcScript qActionScript : qActionsScripts) {

				String sQActionScript = StringUtil.trim(qActionScript.getScript());
				int idRef = qActionScript.getIdref();

				if(!sQActionScript.isEmpty()){
					sbScript.append("\nfunction q_action_" + idd + "_" + idRef + "(currentIdd) {");
					sbScript.append("\n" + sQActionScript);
					sbScript.append("\n" + INDENT_SPACES + "return 1;");
					sbScript.append("\n" + "}");
					sbScript.append("\n\n  ");
				}
			}

			// 3_4 Summary Pdf Mapping Script
			MdcScript qSummaryPdfMappingScript = daoScripts.getQuestionSummaryPdfMappingScript(idq, idd);
			String sQSummaryPdfMappingScrip = StringUtil.trim(qSummaryPdfMappingScript != null ? qSummaryPdfMappingScript.getScript() : "");
			if(!sQSummaryPdfMappingScrip.isEmpty()){
				sbScript.append("\nfunction q_summarypdfmapping_" + idd + "(currentIdd) {");
				sbScript.append("\n" + sQSummaryPdfMappingScrip);
				sbScript.append("\n" + INDENT_SPACES + "return 1;");
				sbScript.append("\n" + "}");
				sbScript.append("\n\n  ");
			}
		}

		JSBeautifier jsB = new JSBeautifier();
		// Beautifying the concatenated source normalises the indentation of user code that was
		// pasted in verbatim.
		String sScriptFormatted = jsB.js_beautify(sbScript.toString());

		// Create html
		StringBuffer sbHtml = new StringBuffer();
		sbHtml.append("<!DOCTYPE html> \n");
		sbHtml.append("<html> \n");
		sbHtml.append("<head> \n");
		sbHtml.append("<title>jsScript</title> \n");
		sbHtml.append("<script type=\"text/javascript\">\n\n");
		sbHtml.append(START_JS_CODE_LINE+"\n");
		sbHtml.append(sScriptFormatted + "\n");
		sbHtml.append(END_JS_CODE_LINE+"\n");
		sbHtml.append("</script> \n");
		sbHtml.append("</head> \n");
		sbHtml.append("<body>\n");
		sbHtml.append("</body>\n");
		sbHtml.append("</html>");

		// write script to a file
		FileWriter fw = new FileWriter(fileScript);
		try {
			fw.write(sbHtml.toString());
		} finally {
			fw.close();
		}

		return fileScript;
	}

	/**
	 * Resets isInit first, so a failed re-initialisation leaves it false. Exceptions are logged
	 * rather than thrown, so callers must rely on isInit or onScriptLoaded to know the outcome.
	 * The script is written to the app's private files directory, not the public export folder.
	 */
	public void initScript(Context context){

		this.mContext = context;
		this.isInit = false;

		try {
			// Init javascript engine
			js = new JSEvaluator(context, new JSEvaluatorListener() {
				@Override
				public void onInitialized() {
					// The engine is  ready !
					if(mListener != null){
						mListener.onScriptLoaded();
					}
				}
			});

			// Load javascript file
			File fileHtml = writeDataCollectionScript(new File(context.getFilesDir(), SCRIPT_FILE_NAME));
			js.loadFile(fileHtml);

			// Now create interfaces
			jsmDataCollection = new JSMDataCollection(context);
			jsmLog = new JSMLog(context);
			jsmUi = new JSMUi(context);
			jsmTabGen = new JSMTabGen(context);
			jsmCache = new JSMCache(context);
			jsmSummaryPdf = new JSMSummaryPdf(context);

			// Add interfaces to js engine
			js.addJavascriptInterface(jsmDataCollection, "JSMDc");
			js.addJavascriptInterface(jsmLog, "JSMLog");
			js.addJavascriptInterface(jsmUi, "JSMUi");
			js.addJavascriptInterface(jsmTabGen, "JSMTg");
			js.addJavascriptInterface(jsmCache, "JSMCache");
			js.addJavascriptInterface(jsmSummaryPdf, "JSMSummaryPdf");

			this.isInit = true;

			} catch (Exception E) {
				Log.printException(this, E);
			}

		}

		/**
		 * Each of these getters returns null until initScript has created its bridge objects.
		 */
		public JSMDataCollection getJSMDataCollection(){
			return this.jsmDataCollection;
		}

		public JSMLog getJSMLog(){
			return this.jsmLog;
		}

		public JSMUi getJSMUi(){
			return this.jsmUi;
		}

		public JSMTabGen getJSMTabGen(){
			return this.jsmTabGen;
		}

		public JSMCache getJSMCache(){
			return this.jsmCache;
		}

		public JSMSummaryPdf getJSMSummaryPdf(){
			return this.jsmSummaryPdf;
		}

		/**
		 * Hands the same listener to all six bridge objects. This throws if initScript has not
		 * completed.
		 */
		public void setJSMEventListener(JSMEventListener jsmEventListener){

			if(!isInit){
				throw new IllegalStateException("You must call init(Context) first.");
			}

			jsmDataCollection.setJSMEventListener(jsmEventListener);
			jsmLog.setJSMEventListener(jsmEventListener);
			jsmUi.setJSMEventListener(jsmEventListener);
			jsmTabGen.setJSMEventListener(jsmEventListener);
			jsmCache.setJSMEventListener(jsmEventListener);
			jsmSummaryPdf.setJSMEventListener(jsmEventListener);
		}

		/**
		 * Re-reads the enter script to decide whether q_enter_<idd> was generated, using the same
		 * trimmed-non-empty test as the generator. A DAO failure is logged and handled as no
		 * script. With no script, the callback receives 1 synchronously. Otherwise arguments are
		 * passed as strings, for example fromBack=true and idd=7 give "true" and "7". The js
		 * evaluator is created by initScript, so that must have run first.
		 */
		public void enterQuestion(final int idd, boolean fromBack, final JSReturnCallBack callBack){

			AExtDAOScripts daoScripts = AppDb.getInstance().getDAOFactory().getDAOScript();
			int idq = AppDataCollection.getInstance().getCurrentQuestionnaire().getIdq();

			MdcScript questionScript = null;
			try {
				questionScript = daoScripts.getQuestionEnterScript(idq, idd);
			} catch (Exception E) {
				Log.printException(this, E);
			}

			if(questionScript != null && !StringUtil.trim(questionScript.getScript()).isEmpty()){
				String functionName = "q_enter_" + idd;
				String[] params = { String.valueOf(fromBack), String.valueOf(idd) };
				js.callFunction(functionName, callBack, params);

			} else {
				callBack.onReturn(1);
			}
		}

		/**
		 * Mirrors enterQuestion for q_exit_<idd>, passing back and idd as strings and defaulting
		 * to 1 when no exit script exists.
		 */
		public void exitQuestion(final int idd, boolean back, final JSReturnCallBack callBack){

			AExtDAOScripts daoScripts = AppDb.getInstance().getDAOFactory().getDAOScript();
			int idq = AppDataCollection.getInstance().getCurrentQuestionnaire().getIdq();

			MdcScript questionScript = null;
			try {
				questionScript = daoScripts.getQuestionExitScript(idq, idd);
			} catch (Exception E) {
				Log.printException(this, E);
			}

			if(questionScript != null && !StringUtil.trim(questionScript.getScript()).isEmpty()){
				String functionName = "q_exit_" + idd;
				String[] params = { String.valueOf(back), String.valueOf(idd) };
				js.callFunction(functionName, callBack, params);

			} else {
				callBack.onReturn(1);
			}
		}

		/**
		 * ida must equal the idref stored for the action, since the called name
		 * q_action_<idd>_<ida> was generated from it. Only idd is passed as an argument.
		 */
		public void actionQuestion(final int idd, final int ida, final JSReturnCallBack callBack){

			AExtDAOScripts daoScripts = AppDb.getInstance().getDAOFactory().getDAOScript();
			int idq = AppDataCollection.getInstance().getCurrentQuestionnaire().getIdq();

			MdcScript questionScript = null;
			try {
				questionScript = daoScripts.getQuestionActionScript(idq, idd, ida);
			} catch (Exception E) {
				Log.printException(this, E);
			}

			if(questionScript != null && !StringUtil.trim(questionScript.getScript()).isEmpty()){
				String functionName = "q_action_" + idd + "_" + ida;
				String[] params = { String.valueOf(idd) };
				js.callFunction(functionName, callBack, params);

			} else {
				callBack.onReturn(1);
			}
		}

		/**
		 * Calls q_summarypdfmapping_<idd> with idd as its only argument, or returns 1 at once when
		 * no mapping script is stored.
		 */
		public void summaryPdfMappingQuestion(final int idd, final JSReturnCallBack callBack){

			AExtDAOScripts daoScripts = AppDb.getInstance().getDAOFactory().getDAOScript();
			int idq = AppDataCollection.getInstance().getCurrentQuestionnaire().getIdq();

			MdcScript questionScript = null;
			try {
				questionScript = daoScripts.getQuestionSummaryPdfMappingScript(idq, idd);
			} catch (Exception E) {
				Log.printException(this, E);
			}

			if(questionScript != null && !StringUtil.trim(questionScript.getScript()).isEmpty()){
				String functionName = "q_summarypdfmapping_" + idd;
				String[] params = { String.valueOf(idd) };
				js.callFunction(functionName, callBack, params);

			} else {
				callBack.onReturn(1);
			}
		}

		public void addJsLogMessage(String message){
			// A new formatter is made per call. Each entry becomes a blank-line-separated block
			// with the timestamp, three spaces, then the message.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyy HH:mm:ss");
			sbJsLog.append("\n" + sdf.format(new Date()) + "   " +  message + "\n");
		}

		public String getJslLogMessage(){
			return sbJsLog.toString();
		}

		public void clearJsLogMessage(){
			sbJsLog.setLength(0);
		}

		/**
		 * Also empties the static local cache held by JSMCache, so no values carry over from a
		 * previous collection.
		 */
		public void startNewDataCollection(){
			clearJsLogMessage();
			JSMCache.clearLocalCache();
		}

		public String getDataCollectionLogFileName(){
			File folderJs = getDataCollectionScriptFolder();
			File fileLog = new File(folderJs, LOG_FILE_NAME);
			return fileLog.getAbsolutePath();
		}

		/**
		 * Overwrites log.txt in the public script folder with the current buffer contents. The
		 * buffer itself is left unchanged.
		 */
		public File getDataCollectionLogFile() throws Exception{

			// write log to a file
			File fileLog = new File(getDataCollectionLogFileName());
			FileWriter fw = new FileWriter(fileLog);
			try {
				fw.write(sbJsLog.toString());
			} finally {
				fw.close();
			}

			return fileLog;
		}
	}
