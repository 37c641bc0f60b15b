/*
 * Runs one interview at a time over a questionnaire loaded from the database: it keeps the
 * questions in order, tracks which one is shown and moves forward and back through them.
 * nextQuestion checks required answers of shown questions and evaluates the condition and action
 * of functional questions (macro tipo 10) to jump, end or show a message, while prevQuestion
 * unwinds the step history in hsStepIdx. A session starts with startNewDataCollection or
 * startDraftDataCollection and ends with storeDataCollection (answers to the database plus a PDF
 * summary), storeDraftDataCollection (state serialized to a private file) or abortDataCollection.
 * One shared instance holds all this state, and an optional timer reports a timeout to the
 * registered listener; static helpers convert lookup answer strings between their separator
 * formats.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.mdc.android.dao.DAOAnswers;
import com.belsaro.mdc.android.dao.DAOAnswersExt;
import com.belsaro.mdc.android.dao.DAOQuestionnairesDrafts;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerGroup;
import com.belsaro.mdc.android.model.FileToSend;
import com.belsaro.mdc.android.model.LocationData;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionnaireDraft;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenAcq;
import com.belsaro.mdc.android.model.TabGenExt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AppDataCollection implements Serializable {

	private static final long serialVersionUID = 1715573310875973767L;
	/**
	 * Default result of getReferenceValueOfLookup when the question is neither referenced nor
	 * forced.
	 */
	private static final String EMPTY_ANSWERS_CODE = "";
	/**
	 * Marker stored as an answer's value when its real content lives in the extended answers
	 * table; getTabgenKeyInAnswerOfQuestion tests for it when reading answers back.
	 */
	private static final String ANSWER_VALUE_FOR_ANSWERS_EXT = "[[#ext#]]";
	/**
	 * getCurrentQuestion resolves this marker followed by a question idd, e.g. "$VALOF_12", into
	 * that question's answer.
	 */
	private static final String REPLACE_VALUE_IN_DESCR_MARKER = "$VALOF_"; 
	/**
	 * A CONTAINS param2 starting with this prefix (matched case-insensitively) switches from token
	 * matching to whole "key||value" entry matching.
	 */
	private static final String PREFIX_LOOKUP_FIND_EQUAL_VALUE = "EQUALS_"; 
	
	/**
	 * Separates a lookup key from its field value inside an answer; because it is made of two "|"
	 * characters, a "|" tokenizer would split it, hence the swap to LOOKUP_APP_SEPARATOR.
	 */
	public static final String LOOKUP_KEY_FIELD_VALUE_SEPARATOR = "||";
	private static final String LOOKUP_APP_SEPARATOR = "<<>>";
	/**
	 * These three build the record format read by getLookupAcqAnswerAsHashTable and written by
	 * getLookupAcqAnswerAsString: each record is "value/TGK=keyTGK/" and records are joined by
	 * "/0/".
	 */
	private static final String LOOKUP_RECORD_SEPARATOR = "/0/";
	private static final String LOOKUP_RECORD_KEY_START = "/TGK=";
	private static final String LOOKUP_RECORD_KEY_END = "TGK/";

	/**
	 * Result codes carried by NextReturnData; NEXT_GOTO also marks a DoActionData that makes
	 * nextQuestion jump to the idd in p1.
	 */
	public static final int NEXT_OK = 1;
	public static final int NEXT_REQUIRED = 2;
	public static final int NEXT_MSGBLOCK = 3;
	public static final int NEXT_MSGINFO = 4;
	public static final int NEXT_ENDQOK = 5;
	public static final int NEXT_ENDQNOOK = 6;
	public static final int NEXT_GOTO = 50;
	public static final int NEXT_ANSWERALREADYEXIST = 8;
	
	/**
	 * Condition names compared with a functional question's condizione in nextQuestion.
	 */
	private static final String CONDIZIONE_ALWAYS = "ALWAYS";
	private static final String CONDIZIONE_IFEQUAL = "IFEQUAL";
	private static final String CONDIZIONE_IFNOTEQUAL = "IFNOTEQUAL";
	private static final String CONDIZIONE_GREATER = "GREATER";
	private static final String CONDIZIONE_LESS = "LESS";
	private static final String CONDIZIONE_BETWEEN = "BETWEEN";
	private static final String CONDIZIONE_CONTAINS = "CONTAINS";
	private static final String CONDIZIONE_EXISTINTABLE = "EXISTINTABLE";
	
	/**
	 * Action names compared with a question's azione or azioneelse in doAction.
	 */
	private static final String AZIONE_GOTO = "GOTO";
	private static final String AZIONE_ENDQOK = "ENDQOK";
	private static final String AZIONE_ENDQNOOK = "ENDQNOOK";
	private static final String AZIONE_MSGBLOCK = "MSGBLOCK";
	private static final String AZIONE_MSGINFO = "MSGINFO";
	
	public static final int STATUS_DATACOLLECTION_IN_PROGRESS = 1;
	public static final int STATUS_DATACOLLECTION_CLOSED = 2;
	
	private static final boolean ENABLE_JS = true;

	/**
	 * Shared instance returned by getInstance; readObject replaces it with the object being
	 * restored.
	 */
	private static AppDataCollection me = null;

	private AExtQuestionnaire currentQuestionnaire = null;
	/**
	 * Question nextQuestion is evaluating, which can be a functional one that is never shown.
	 */
	private Question currentQuestion = null;
	/**
	 * Question on screen; nextQuestion starts from it and prevQuestion moves it back.
	 */
	private Question currentQuestionView = null;
	private AnswerGroup currentAnswerGroup = null;

	/**
	 * Questions in questionnaire order; all indexes below are positions in this vector.
	 */
	private Vector<Question> vOfSortedQuestions = null;
	/**
	 * Question by idd, used to read the answers that conditions refer to with "Q_<idd>".
	 */
	private Hashtable<Integer, Question> hsIddQuestions = null;
	/**
	 * Position to idd, filled when a new collection starts.
	 */
	private Hashtable<Integer, Integer> hsQuestionsIDs = null;
	/**
	 * Step number to position of the question shown at that step; its values are the set of
	 * questions the interviewer has actually seen, used for saving and the summary.
	 */
	private Hashtable<Integer, Integer> hsStepIdx = null;
	
	private int idxCurrentStep = 0;
	private int idxCurrentQuestion = 0;
	private int idxCurrentQuestionView = 0;
	/**
	 * Position of the last question, -1 when the questionnaire has none.
	 */
	private int idxLastQuestion = 0;
	private int currentIterviewID = 0; // IDGR
	private int dataCollectionStatus = STATUS_DATACOLLECTION_CLOSED;

	private String messageBoxText = "";

	private int idxFirstStep = 0; // First question step can be equal to zero (standard question) or > 0 (if the first question is a Macro Tipo = Functional)
	
	/**
	 * Listener told when the interview timeout fires.
	 */
	private AppDataCollectionListener cil = null;
	/**
	 * Timer of the pending timeout; TmrTimeOutTask compares itself against it to ignore a timer
	 * that was already replaced.
	 */
	private Timer tmrTimeOut = null;

	private AppDataCollection() {
		super();
		_init(true);
	}

	/**
	 * With create true it builds empty containers; readObject passes false because it overwrites
	 * every container with the restored ones.
	 */
	private void _init(boolean create) {
		if (create) {
			vOfSortedQuestions = new Vector<Question>();
			hsIddQuestions = new Hashtable<Integer, Question>();
			hsQuestionsIDs = new Hashtable<Integer, Integer>();
			hsStepIdx = new Hashtable<Integer, Integer>();
		}
		Log.println("AppDataCollection - " + (create ? "Created" : "Initialized") + " succesfuly.");
	}

	/**
	 * Created lazily on the first call; later calls return the same object until readObject
	 * replaces it.
	 */
	public static AppDataCollection getInstance() {
		if (me == null)
			me = new AppDataCollection();
		return me;
	}

	/*
	 * Public methods
	 */

	public ByteArrayOutputStream _testSerialize() throws Exception {
		// Writes the state with the same custom field order as a draft file, for round-trip checks
		// with _testDeserialize.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		writeObject(oos);
		oos.close();
		return out;
	}
	
	/**
	 * Reads back bytes produced by _testSerialize, which also makes this object the shared
	 * instance and restarts the timeout.
	 */
	public void _testDeserialize(ByteArrayOutputStream out) throws Exception {
		byte pickled[] = out.toByteArray();
		InputStream in = new ByteArrayInputStream(pickled);
		ObjectInputStream ois = new ObjectInputStream(in);
		readObject(ois);
	}

	/**
	 * Reads fields in exactly the order writeObject writes them; any change to one method must be
	 * mirrored in the other or restored drafts get the wrong types and fail on the casts.
	 */
	private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
		_init(false);
		this.currentQuestionnaire = (AExtQuestionnaire) aInputStream.readObject();
		this.currentQuestion = (Question) aInputStream.readObject();
		this.currentQuestionView = (Question) aInputStream.readObject();
		this.currentAnswerGroup = (AnswerGroup) aInputStream.readObject();
		this.vOfSortedQuestions = (Vector<Question>) aInputStream.readObject();
		this.hsIddQuestions = (Hashtable<Integer, Question>) aInputStream.readObject();
		this.hsQuestionsIDs = (Hashtable<Integer, Integer>) aInputStream.readObject();
		this.hsStepIdx = (Hashtable<Integer, Integer>) aInputStream.readObject();
		// Primitive indexes were written boxed as Integer objects, so they come back as Integer
		// and are unboxed here.
		this.idxCurrentStep = (Integer) aInputStream.readObject();
		this.idxCurrentQuestion = (Integer) aInputStream.readObject();
		this.idxCurrentQuestionView = (Integer) aInputStream.readObject();
		this.idxLastQuestion = (Integer) aInputStream.readObject();
		this.currentIterviewID = (Integer) aInputStream.readObject();
		this.dataCollectionStatus = (Integer) aInputStream.readObject();
		this.messageBoxText = (String) aInputStream.readObject();
		this.idxFirstStep = (Integer) aInputStream.readObject();
		
		// The "interviewtimeout" parameter is in seconds; e.g. 300 gives a 300000 ms timer, and 0
		// or less starts none.
		int datacollectionTimeoutMs = (AppParams.getInstance().getIntValue("interviewtimeout") * 1000);
		if (datacollectionTimeoutMs > 0) startTimeoutTimer(datacollectionTimeoutMs);
		
		// Makes the restored object the one getInstance returns from now on.
		me = this;
	}
	
	/**
	 * Private serialization hook also called directly by storeDraftDataCollection and
	 * _testSerialize; it writes each field as a separate object, so the stream holds those values
	 * and not an AppDataCollection object.
	 */
	private void writeObject(java.io.ObjectOutputStream aOutputStream) throws IOException {
	    Log.println("Serializing data collection... start");
		aOutputStream.writeObject(this.currentQuestionnaire);
		aOutputStream.writeObject(this.currentQuestion);
		aOutputStream.writeObject(this.currentQuestionView);
		aOutputStream.writeObject(this.currentAnswerGroup);
		aOutputStream.writeObject(this.vOfSortedQuestions);
		aOutputStream.writeObject(this.hsIddQuestions);
		aOutputStream.writeObject(this.hsQuestionsIDs);
		aOutputStream.writeObject(this.hsStepIdx);
		aOutputStream.writeObject(this.idxCurrentStep);
		aOutputStream.writeObject(this.idxCurrentQuestion);
		aOutputStream.writeObject(this.idxCurrentQuestionView);
		aOutputStream.writeObject(this.idxLastQuestion);
		aOutputStream.writeObject(this.currentIterviewID);
		aOutputStream.writeObject(this.dataCollectionStatus);
		aOutputStream.writeObject(this.messageBoxText);
		aOutputStream.writeObject(this.idxFirstStep);
	    Log.println("Serializing data collection... done");
	}

	/**
	 * Turns the current question's action (or its else action when doElse is true) into whether to
	 * advance and which code to report; p1 is the goto target idd or the message text. An action
	 * name not listed leaves next true and code NEXT_OK.
	 */
	private DoActionData doAction(boolean doElse) {
		String azione;
		if (doElse)
			azione = this.currentQuestion.getAzioneelse();
		else
			azione = this.currentQuestion.getAzione();

		String p1;
		if (doElse)
			p1 = this.currentQuestion.getAzioneelsep1();
		else
			p1 = this.currentQuestion.getAzionep1();

		DoActionData Ret = new DoActionData(true, AppDataCollection.NEXT_OK, p1);

		if (azione.equals(AZIONE_GOTO)) {
			Ret.setNext(true);
			Ret.setCode(AppDataCollection.NEXT_GOTO);
		} else if (azione.equals(AZIONE_ENDQOK)) {
			Ret.setNext(false);
			Ret.setCode(AppDataCollection.NEXT_ENDQOK);
		} else if (azione.equals(AZIONE_ENDQNOOK)) {
			Ret.setNext(false);
			Ret.setCode(AppDataCollection.NEXT_ENDQNOOK);
		} else if (azione.equals(AZIONE_MSGBLOCK)) {
			// MSGBLOCK stops on the current question while MSGINFO shows the same text and still
			// advances; both leave it for getMessageBoxText.
			this.messageBoxText = p1;
			Ret.setNext(false);
			Ret.setCode(AppDataCollection.NEXT_MSGBLOCK);
		} else if (azione.equals(AZIONE_MSGINFO)) {
			this.messageBoxText = p1;
			Ret.setNext(true);
			Ret.setCode(AppDataCollection.NEXT_MSGINFO);
		}

		return Ret;
	}

	/**
	 * Synchronized with startTimeoutTimer and the timer task so a replaced timer cannot still call
	 * the listener.
	 */
	private synchronized void cancelTimeoutTimer() {
		if (tmrTimeOut != null) {
			tmrTimeOut.cancel();
			tmrTimeOut = null;
		}
	}

	private synchronized void startTimeoutTimer(int intervalMs) {
		// Cancels any earlier timer first, so only one timeout is pending at a time.
		cancelTimeoutTimer();
		tmrTimeOut = new Timer();
		TmrTimeOutTask task = new TmrTimeOutTask();
		// The task keeps its own timer to tell at run time whether it is still the current one.
		task.timer = tmrTimeOut;
		// Fires once after intervalMs; it is not periodic.
		tmrTimeOut.schedule(task, intervalMs);
	}
	
	// save PDF summary
	private void saveSummaryHtmlFile() {
		// Builds a PDF from the summary rows of the questions the interviewer saw and writes it to
		// the app's files directory; errors are only logged so closing an interview never fails
		// because of the summary.
		try {
			Context ctx = App.getInstance().getApplicationContext();
			AppDataCollectionSummary summary = new AppDataCollectionSummary(App.getInstance());	
			Vector<Question> vVisualizedQ = this.getVisualizedQuestion();
			for (Question q : vVisualizedQ) {
				for (AppDataCollectionSummary.SummaryRow summaryRow : q.getSummaryRow())
					if (summaryRow != null)
						summary.addContent(summaryRow);
			}
			
			@SuppressWarnings("static-access")
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// Name is idq, today's date as yyyyMMdd, the current interview id and the
			// questionnaire's last access time in milliseconds.
			String fileName = currentQuestionnaire.getIdq() + "_" + sdf.format(new Date()) + "_" + this.getCurrentIdgr() + "_" + currentQuestionnaire.getLastAccessTime().getTime();
			
			File fPdf = new File(ctx.getFilesDir(), fileName+".pdf");
			summary.getSummary().getPdfSummaryFile(fPdf);
			
		} catch (Exception E) {
			Log.printException(this, E);
		}
	}

	/*
	 * Public methods
	 */
	public void setDataCollectionListener(AppDataCollectionListener cil) {
		this.cil = cil;
	}

	/**
	 * Aborts any session still open, resets all navigation state and loads the questionnaire and
	 * its questions; the first question becomes current, and if it is functional it is evaluated
	 * at once so the first shown question is the one it leads to.
	 */
	public void startNewDataCollection(int idq, long startTimeStamp) throws Exception {

		this.abortDataCollection();

		this.vOfSortedQuestions.clear();
		this.hsIddQuestions.clear();
		this.hsQuestionsIDs.clear();
		this.hsStepIdx.clear();
		this.idxCurrentQuestion = 0;
		this.idxCurrentQuestionView = 0;
		this.idxLastQuestion = 0;
		this.idxCurrentStep = 0;
		this.idxFirstStep = 0;
		this.messageBoxText = "";

		// Each new interview gets a fresh id from the "answersgroup" sequence, used for the answer
		// group and the summary file name.
		this.currentIterviewID = AppDb.getInstance().getDAOFactory().getDaoUuid().getNext("answersgroup");
		this.currentQuestionnaire = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getRecord(idq);
		
		// The last access time is saved and later becomes part of the summary file name.
		this.currentQuestionnaire.setLastAccessTime(new Date());
		AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().updateRecord(currentQuestionnaire, true);

		this.currentAnswerGroup = new AnswerGroup(idq, currentIterviewID, String.valueOf(startTimeStamp), "0");

		boolean firstIsMacroTipoFunzionale = false;
		Vector vq = AppDb.getInstance().getDAOFactory().getDAOQuestions().getQuestionsOfQuestionnaire(idq);

		int numOfQuestions = vq.size();

		// Sized first so every question can be placed by setElementAt at its position.
		this.vOfSortedQuestions.setSize(numOfQuestions);

		for (int i = 0; i < numOfQuestions; i++) {
			Question q = (Question) vq.elementAt(i);
			this.vOfSortedQuestions.setElementAt(q, i);
			this.hsIddQuestions.put(q.getIdd(), q);
			if (i == 0) {
				// macro tipo 10: functional question
				if (q.getMacroTipo() == 10)
					firstIsMacroTipoFunzionale = true;
				else
					firstIsMacroTipoFunzionale = false;

				this.currentQuestion = q;
				this.currentQuestionView = this.currentQuestion;
				// Step 0 maps to the first question, the starting point for prevQuestion and
				// getVisualizedQuestion.
				this.hsStepIdx.put(idxCurrentStep, i);
			}
			this.hsQuestionsIDs.put(i, q.getIdd());
		}

		// Stays -1 for a questionnaire with no questions, and then the loop sets no current
		// question.
		this.idxLastQuestion = this.vOfSortedQuestions.size() - 1;

		if (firstIsMacroTipoFunzionale) {
			// forceNextIdd -1 means no forced jump, and checkMandatory has no effect on functional
			// questions.
			this.nextQuestion(-1, true);
			// Records the step reached after the leading functional questions so prevQuestion and
			// isFirstQuestion treat it as the start.
			idxFirstStep = idxCurrentStep;
		}
		
		int datacollectionTimeoutMs = (AppParams.getInstance().getIntValue("interviewtimeout") * 1000);
		if (datacollectionTimeoutMs > 0) startTimeoutTimer(datacollectionTimeoutMs);
		
		this.dataCollectionStatus = STATUS_DATACOLLECTION_IN_PROGRESS;
	}
	
	
	/**
	 * Resumes a saved draft: its database record is removed first, then readObject restores the
	 * whole navigation state from the draft file and restarts the timeout.
	 */
	public void startDraftDataCollection(QuestionnaireDraft draft, long startTimeStamp) throws Exception {
		
		this.abortDataCollection();
				
		DAOQuestionnairesDrafts daoDraft = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts();
		daoDraft.deleteRecord(draft);
		
		FileInputStream fis = App.getInstance().openFileInput(draft.getDraftFileName());
		try {
			ObjectInputStream ois = new ObjectInputStream(fis);
			
			readObject(ois);
		} finally {
			fis.close();
		}

		// A new id from the "answersgroup" sequence replaces the one returned by getCurrentIdgr;
		// the restored answer group keeps the idgr it was saved with, and that is the one
		// storeDataCollection stores with the answers.
		this.currentIterviewID = AppDb.getInstance().getDAOFactory().getDaoUuid().getNext("answersgroup");		
		this.dataCollectionStatus = STATUS_DATACOLLECTION_IN_PROGRESS;
	}

	public int getCurrentIdgr() {
		return this.currentIterviewID;
	}

	public AExtQuestionnaire getCurrentQuestionnaire() {
		return this.currentQuestionnaire;
	}

	/**
	 * Before returning the shown question it lazily loads its selectable items and, for macro tipo
	 * 8 and 9, its acquisition table rows, each only once while unset; load errors are logged and
	 * the question is still returned.
	 */
	public Question getCurrentQuestion() {
		
		// available items for ITEMS macrotipo
		try {
			if (currentQuestionView.getIdri() != 0 && currentQuestionView.getAvailableAnswerItems() == null) {
				Vector availableAnswerItems = AppDb.getInstance().getDAOFactory().getDAOAnswersItems().getAvailableAnswerItems(currentQuestionView.getIdri());
				currentQuestionView.setAvailaAnswerItems(availableAnswerItems);
			}
			if (currentQuestionView.getMacroTipo() == 8 || currentQuestionView.getMacroTipo() == 9) {
				int idgracq = 0;
				try {
					// For macro tipo 8 and 9 the action parameter holds the acquisition group id;
					// a non-numeric value leaves 0.
					idgracq = Integer.parseInt(currentQuestionView.getAzionep1());
				} catch (NumberFormatException e) {
					// it's ok it's unvalid
				}
				if (currentQuestionView.getAvailableTabGenAcq() == null) {
					Vector avaiableTabGenAcq = AppDb.getInstance().getDAOFactory().getDAOTabGenAcq().getAvailableTabGenAcq(idgracq);
					currentQuestionView.setAvailableTabGenAcq(avaiableTabGenAcq);
				}				
			}
		} catch (Exception E) {
			Log.printException(this, E);
		}
		

		// replacing $VALOF_ text in description field with the correct answer value
		if (currentQuestionView != null) {
			// Always starts from the original description, so calling this again does not replace
			// an already replaced text.
			String qDescr = currentQuestionView.getOriginalDesc();
			int valOfStartIdx = qDescr.indexOf(REPLACE_VALUE_IN_DESCR_MARKER);  
			if (valOfStartIdx >= 0) {
				int startIdd = valOfStartIdx + REPLACE_VALUE_IN_DESCR_MARKER.length();
				// The id ends at the nearest of these delimiters after it, and otherwise at the end
				// of the text. Only the first marker is resolved. For example, "Hello $VALOF_12,
				// today" reads idd 12, and every "$VALOF_12" is replaced with that answer.
				int endIdd = qDescr.length();
				for (String delimiter : new String[] { " ", ":", "?", ".", ",", ";", "-", "_", "/", "\\" }) {
					int idx = qDescr.indexOf(delimiter, startIdd);
					if (idx >= 0 && idx < endIdd) endIdd = idx;
				}
				
				try {
					// A non-positive or unparsable id leaves the text as it was; failures are
					// logged and the original text is set back.
					int idd = NumberUtil.convertStringToInteger(qDescr.substring(startIdd, endIdd));
					if (idd > 0) {
						String aVal = this.getAnswerValueOfQuestion(idd);
						qDescr = qDescr.replace(REPLACE_VALUE_IN_DESCR_MARKER+idd, aVal);						
					}
				} catch (Exception e) {
						Log.println("Error to replace $VALOF_ in question: "+currentQuestionView);
				}
				currentQuestionView.setDesc(qDescr);
			}
		}
		
		return this.currentQuestionView;
	}

	public String getMessageBoxText() {
		return this.messageBoxText;
	}

	/**
	 * Advances from the shown question: a non-functional question only gets its required check,
	 * then the loop moves on and keeps evaluating functional questions until it lands on a shown
	 * one, stops or passes the end. forceNextIdd >= 0 jumps to that idd on the first move. The
	 * result is the last code set, e.g. NEXT_REQUIRED or the code of the last action.
	 */
	public NextReturnData nextQuestion(int forceNextIdd, boolean checkMandatory) {

		int iReturnCode = AppDataCollection.NEXT_OK;
		int iReturnParam1 = -1;
		String sReturnParam2 = null;

		boolean nextIsMacroTipoFunzionale = true;
		boolean doNext = true;
		DoActionData doActionData = null;

		// Starts from what is on screen, since prevQuestion may have moved the view back without
		// touching currentQuestion.
		this.currentQuestion = this.currentQuestionView;
		this.idxCurrentQuestion = this.idxCurrentQuestionView;
		
		String currentAnswerVal = "";
		Vector<AnswerExt> currentAnswerValExt = new Vector<AnswerExt>();
		try {
			// Read once, before the loop, so functional questions that follow compare against the
			// answer of the question just shown unless their condizioneval points elsewhere.
			currentAnswerVal = StringUtil.trim(this.currentQuestion.getAnswer().getVal());
			currentAnswerValExt = this.currentQuestion.getVAnswersExt();
		} catch (Exception e) {
			Log.println("AppDataCollection.nextQuestion(): Question "+this.currentQuestion.getIdd() +" value is null.");
		}
		Log.println("AppDataCollection.nextQuestion() currentAnswerVal: "+currentAnswerVal);
		Log.println("AppDataCollection.nextQuestion() currentAnswerValExt: "+currentAnswerValExt);

		
		while (nextIsMacroTipoFunzionale) {

			nextIsMacroTipoFunzionale = false;

			boolean doCondizione = true;
			if (this.currentQuestion.getMacroTipo() != 10) {
				doCondizione = false;
				if (checkMandatory && this.currentQuestion.getRequired() == 1) {
					String sChkVal = "";
					// Tokens are trimmed and joined, so an answer made only of separators and
					// spaces, e.g. "| |", counts as empty and gives NEXT_REQUIRED.
					StringTokenizer stk = new StringTokenizer(currentAnswerVal, "|");
					while (stk.hasMoreElements())
						sChkVal = sChkVal + stk.nextString().trim();
					
					// For tipo 6 and 8 a value containing "00:00" counts as unanswered.
					if (this.currentQuestion.getTipo() == 6 || this.currentQuestion.getTipo() == 8) {
						if (sChkVal.indexOf("00:00") >= 0) {
							doNext = false;
							iReturnCode = AppDataCollection.NEXT_REQUIRED;
						}
						
					} else {
						if (sChkVal.length() <= 0) {
							doNext = false;
							iReturnCode = AppDataCollection.NEXT_REQUIRED;
						}
					}
				}
			}

			if (doCondizione) {
				
				// to replace question value with the answer value of a previous question 
				Question questionToCheck = null;
				// By default the condition tests the shown answer; condizioneval "Q_12" tests the
				// answer of question idd 12 instead, and "V_abc" tests the literal text "abc".
				String answerValToCheck = currentAnswerVal;
				Vector<AnswerExt> answerValExtToCheck = currentAnswerValExt;
				
				if(currentQuestion.getCondizioneval().startsWith("Q_")){
					int idd = NumberUtil.convertStringToInteger(currentQuestion.getCondizioneval().substring(2), 0);
					if (idd > 0) {
						questionToCheck = this.hsIddQuestions.get(idd);
						try {
							answerValToCheck = StringUtil.trim(questionToCheck.getAnswer().getVal());
							answerValExtToCheck = questionToCheck.getVAnswersExt();
						} catch (Exception e) {
							answerValToCheck = "";
							answerValExtToCheck = new Vector<AnswerExt>();
						}
					}
				} else if(currentQuestion.getCondizioneval().startsWith("V_")){
					answerValToCheck = currentQuestion.getCondizioneval().substring(2);
					answerValExtToCheck = new Vector<AnswerExt>();
				}
								
				
				
				String condizione = this.currentQuestion.getCondizione();
				
				if (condizione.equals("")) {
					// no condition
				} else if (condizione.equals(AppDataCollection.CONDIZIONE_IFEQUAL)) {
					
					// param1 of CONDIZIONE_IFEQUAL could be text value ("value") or answer value of a previous question (Q_99)
					// or answer value  of a previous question external table (Q_99:param)
					String sParam1 = this.currentQuestion.getCondizionep1();
					
					// "Q_12" compares with the trimmed answer of question 12; "Q_12:val03" uses
					// that answer as a key into question 12's lookup table and compares with
					// column 3 of the record.
					if (sParam1.startsWith("Q_")) { // looking for value of another question
						String sourceFieldName = "";
						int idd = 0;
						if (sParam1.contains(":")) {	// retrieve value of a lookup table
							idd = NumberUtil.convertStringToInteger(sParam1.substring(2, sParam1.indexOf(":")), 0);
							sourceFieldName = sParam1.substring(sParam1.indexOf(":") + 1);
						} else {						// retrieve value of a free value question								
							idd = NumberUtil.convertStringToInteger(sParam1.substring(2), 0);
						}
						
						if (idd > 0) {
							Question questionToCheck1 = this.hsIddQuestions.get(idd);
							try {
								if (sourceFieldName.length() > 0) {
									// retrieve value of a lookup table
									String lookupTableName = questionToCheck1.getLookupTableName();
									String key = questionToCheck1.getAnswer().getVal();
									// sourceFieldName is expected as "valNN"; characters after the
									// first three give the column index, 0 when not a number.
									int idxVal = NumberUtil.convertStringToInteger(sourceFieldName.substring(3), 0);
									
									try {
										TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(lookupTableName, key);
										if (tg != null) {
											sParam1 = tg.getVal(idxVal);
										}											
									} catch (Exception Etg) {
										Log.printException(this, Etg);
									}
								} else {
									// retrieve value of a free value question								
									sParam1 = StringUtil.trim(questionToCheck1.getAnswer().getVal());
								}
							} catch (Exception e) {}							
						}
					}
					
					// check answer value
					if (sParam1.equalsIgnoreCase(answerValToCheck)) {
						doActionData = this.doAction(false);
					} else {
						doActionData = this.doAction(true);
					}					
					
				} else if (condizione.equals(AppDataCollection.CONDIZIONE_IFNOTEQUAL)) {
					String sParam1 = this.currentQuestion.getCondizionep1();
					
					if (sParam1.startsWith("Q_")) {
						int idd = NumberUtil.convertStringToInteger(sParam1.substring(2), 0);
						if (idd > 0) {
							Question question = this.hsIddQuestions.get(idd);
							try {
								sParam1 = StringUtil.trim(question.getAnswer().getVal());
							} catch (Exception e) {}							
						}
					}
					
					if (!sParam1.equalsIgnoreCase(answerValToCheck)) {
						doActionData = this.doAction(false);
					} else {
						doActionData = this.doAction(true);
					}					
					
				} else if (condizione.equals(AppDataCollection.CONDIZIONE_GREATER)) {
					// Values that are not numbers count as 0.0 in GREATER, LESS and BETWEEN, on
					// both sides.
					double dAnswer = NumberUtil.convertStringToDouble(answerValToCheck, 0.0);
					
					String sParam1 = this.currentQuestion.getCondizionep1();
					if (sParam1.startsWith("Q_")) {
						int idd = NumberUtil.convertStringToInteger(sParam1.substring(2), 0);
						if (idd > 0) {
							Question question = this.hsIddQuestions.get(idd);
							try {
								sParam1 = StringUtil.trim(question.getAnswer().getVal());
							} catch (Exception e) {}							
						}
					}
					
					double dParam1 = NumberUtil.convertStringToDouble(sParam1, 0.0);
					if (dAnswer > dParam1) {
						doActionData = this.doAction(false);
					} else {
						doActionData = this.doAction(true);
					}
										
				} else if (condizione.equals(AppDataCollection.CONDIZIONE_LESS)) {
					double dAnswer = NumberUtil.convertStringToDouble(answerValToCheck, 0.0);
					
					String sParam1 = this.currentQuestion.getCondizionep1();
					if (sParam1.startsWith("Q_")) {
						int idd = NumberUtil.convertStringToInteger(sParam1.substring(2), 0);
						if (idd > 0) {
							Question question = this.hsIddQuestions.get(idd);
							try {
								sParam1 = StringUtil.trim(question.getAnswer().getVal());
							} catch (Exception e) {}							
						}
					}
					
					double dParam1 = NumberUtil.convertStringToDouble(sParam1, 0.0);
					if (dAnswer < dParam1) {
						doActionData = this.doAction(false);
					} else {
						doActionData = this.doAction(true);
					}

				} else if (condizione.equals(AppDataCollection.CONDIZIONE_BETWEEN)) {

					double dAnswer = NumberUtil.convertStringToDouble(answerValToCheck, 0.0);
					
					String sParam1 = this.currentQuestion.getCondizionep1();
					if (sParam1.startsWith("Q_")) {
						int idd = NumberUtil.convertStringToInteger(sParam1.substring(2), 0);
						if (idd > 0) {
							Question question = this.hsIddQuestions.get(idd);
							try {
								sParam1 = StringUtil.trim(question.getAnswer().getVal());
							} catch (Exception e) {}							
						}
					}
					
					String sParam2 = this.currentQuestion.getCondizionep2();
					if (sParam2.startsWith("Q_")) {
						int idd = NumberUtil.convertStringToInteger(sParam2.substring(2), 0);
						if (idd > 0) {
							Question question = this.hsIddQuestions.get(idd);
							try {
								sParam2 = StringUtil.trim(question.getAnswer().getVal());
							} catch (Exception e) {}							
						}
					}
					
					double dParam1 = NumberUtil.convertStringToDouble(sParam1, 0.0);
					double dParam2 = NumberUtil.convertStringToDouble(sParam2, 0.0);

					// Both bounds are inclusive: answer "5" with p1 "1" and p2 "5" runs the main
					// action.
					if ((dAnswer >= dParam1) && (dAnswer <= dParam2)) {
						doActionData = this.doAction(false);
					} else {
						doActionData = this.doAction(true);
					}

				} else if (condizione.equals(AppDataCollection.CONDIZIONE_CONTAINS)) {
					// Both parameters are lowercased, so this test ignores case; answer tokens are
					// lowercased below.
					String sParam1 = this.currentQuestion.getCondizionep1().toLowerCase();
					String sParam2 = this.currentQuestion.getCondizionep2().toLowerCase();					
					
					
					// param1 can refer to a lookup column (ex val01): the answer value holds the lookup keys,
					// so each key is mapped to the value of that column
					if (questionToCheck != null &&
							(questionToCheck.getMacroTipo() == 6 || 
							(questionToCheck.getMacroTipo() == 7)) && 
							sParam1.startsWith("val") ) {
						

						int idxVal = NumberUtil.convertStringToInteger(sParam1.substring(3), 0);
						String lookupTableName = questionToCheck.getLookupTableName();
						TabGen tg = null;
						int stkIdx = 0;
						// The swap keeps each "key||value" entry as one token, and each entry is
						// mapped back before the lookup.
						String answerValUtil = replaceLookupSeparatorWithUtilSeparator(answerValToCheck);
						
						StringTokenizer stk = new StringTokenizer(answerValUtil, "|");
						while (stk.hasMoreElements()) {
							String key = replaceUtilSeparatorWithLookupSeparator(stk.nextString());
							try {
								tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(lookupTableName, key);
							} catch (Exception Etg) {
								Log.printException(this, Etg);
							}
							if (tg != null) {
								// Only keys found in the table contribute, joined by "|" in the
								// order they appear in the answer.
								stkIdx++;
								if (stkIdx == 1) {
									answerValToCheck = tg.getVal(idxVal).toLowerCase();									
								} else {
									answerValToCheck = answerValToCheck + ("|" + tg.getVal(idxVal)).toLowerCase();
								}
							}
						}
					}
					
					
					boolean found = false;
					boolean searchPartialValue = true;
					
					if (sParam2.startsWith(PREFIX_LOOKUP_FIND_EQUAL_VALUE.toLowerCase())) {						
						sParam2 = sParam2.substring(PREFIX_LOOKUP_FIND_EQUAL_VALUE.length());
						searchPartialValue = false;

					}
					
					// Each answer token is searched as "|token|" in this string; e.g. param2 "x|y"
					// with answer "y" finds "|y|" and runs the main action.
					String valueSet = sParam1 + "|" + sParam2 + "|";
					
					String answerValUtil = answerValToCheck;
					// Without the EQUALS_ prefix the answer is split at every "|", so the key and
					// the value of a "key||value" entry are checked separately; with it the swap
					// keeps each entry whole for an exact match.
					if (!searchPartialValue) {
						answerValUtil = replaceLookupSeparatorWithUtilSeparator(answerValToCheck);
					}
					
					
					StringTokenizer stk = new StringTokenizer(answerValUtil, "|");
					while (stk.hasMoreElements()) {
						String sValue = stk.nextString().toLowerCase();
						if (!searchPartialValue) {
							sValue = replaceUtilSeparatorWithLookupSeparator(sValue);
						}
						if (sValue.length() <= 0) continue;
						sValue = "|" + sValue + "|";
						if (valueSet.indexOf(sValue) >= 0) {
							found = true;
							doActionData = this.doAction(false);
							break;
						}
					}
					
					if (!found){
						doActionData = this.doAction(true);
					}

				} else if (condizione.equals(AppDataCollection.CONDIZIONE_EXISTINTABLE)) {	

					// param1: check field | optional source field, param2: table name
					String sParam1 = this.currentQuestion.getCondizionep1().toLowerCase();
					String sParam2 = this.currentQuestion.getCondizionep2();
					
					Log.println("ExistInTable: param1 "+sParam1+" - param2 "+sParam2);
					
					boolean foundValue = false;
					
					StringTokenizer stkFields = new StringTokenizer(sParam1, "|");
					// Tokens are read by 1-based position, so getString(1) is the check field and
					// getString(2) the optional source field.
					String checkFieldName = stkFields.getString(1);
					String sourceFieldName;
					if (stkFields.size() > 1) {
						sourceFieldName = stkFields.getString(2);
					} else {
						sourceFieldName = "";
					}
					
					String findValue = null;
					if (questionToCheck != null && 
							(questionToCheck.getMacroTipo() == 2 	|| 
							 questionToCheck.getTipo() == 2 	||
							 questionToCheck.getTipo() == 12 		||
							 questionToCheck.getTipo() == 126 		)) {
							 
						if (questionToCheck.getTipo() == 2) { 
							// Question type = List items - retrieve the answer value from the table items
							int idri = questionToCheck.getIdri();
							// For a list item answer the separators are removed to get the item
							// id, and the item's return value is the value searched.
							int idi = NumberUtil.convertStringToInteger(StringUtil.replace(answerValToCheck, "|", ""));
							try {
								findValue = AppDb.getInstance().getDAOFactory().getDAOAnswersItems().getRecord(idi, idri).getVarreturn();				
							} catch (Exception E) { 
								Log.printException(this, E);
							}
						} else if (questionToCheck.getTipo() == 12) { 
							// Question type = lookup value
							
							String lookupTableName = questionToCheck.getLookupTableName();
							
							if (sourceFieldName.startsWith("val")) {
								int idxVal = NumberUtil.convertStringToInteger(sourceFieldName.substring(3), 0);
								try {
									TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(lookupTableName, answerValToCheck);
									if (tg != null) {
										findValue = tg.getVal(idxVal);
									}											
								} catch (Exception Etg) {
									Log.printException(this, Etg);
								}
							} else {
								// it's a field of the lookup item (ex. the code) 
								findValue = answerValToCheck;
							}
							
						} else if (questionToCheck.getTipo() == 126) {
							// the first extended answer holds the lookup table name and key
							if (answerValExtToCheck != null 
								&& answerValExtToCheck.size() > 0) {
							
								String awExtKeyVal = answerValExtToCheck.get(0).getKeyval();
								// The first extended answer's keyval holds table and key around
								// "|-|" with one extra character at each end, which the substrings
								// drop; e.g. "(T01|-|K5)" gives table "T01" and key "K5".
								StringTokenizer stkAwExtKeyVal = new StringTokenizer(awExtKeyVal, "|-|");
								if (stkAwExtKeyVal.size() >= 2) {
									String lookupTableName = stkAwExtKeyVal.getString(1);
									lookupTableName =lookupTableName.substring(1); 
									String lookupTableKey = stkAwExtKeyVal.getString(2);
									lookupTableKey = lookupTableKey.substring(0, lookupTableKey.length()-1);

									if (sourceFieldName.startsWith("val")) {
										int idxVal = NumberUtil.convertStringToInteger(sourceFieldName.substring(3), 0);
										try {
											TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(lookupTableName, lookupTableKey);
											if (tg != null) {
												findValue = tg.getVal(idxVal);
											}											
										} catch (Exception Etg) {
											Log.printException(this, Etg);
										}
									} else {
										// it's a field of the lookup item (ex. the code)  
										findValue = lookupTableKey;
									}

								}														
							}
														
						} 
						else {
							// use the answer value as it is
							findValue = answerValToCheck;
						}
					} else {
						// answer value is the typed value
						findValue = answerValToCheck;
					}
					
					// A null value, e.g. a failed item lookup, leaves foundValue false and so runs
					// the else action.
					if (findValue != null) {
						if (sParam1.startsWith("val")) {
							int idxVal = NumberUtil.convertStringToInteger(checkFieldName.substring(3), 0);

							// A check column index of 0 or less skips the search and counts as not
							// found.
							if (idxVal > 0) {
								try {
									Vector vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(sParam2, idxVal, findValue);
									if (vData != null) {
										if (vData.size() > 0) {
											foundValue = true;
										} else {
											foundValue = false;
										}											
									}
								} catch (Exception E) {
									Log.printException(this, E);;
								}
							}
						} else {
							try {							
								TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(sParam2, findValue);
								if (tg != null) 
									foundValue = true;
								else
									foundValue = false;							
							}  catch (Exception E) {
								Log.printException(this, E);;
							}
						}					
					}
					
					Log.println("Exist in table foundValue: "+foundValue);
					// Found runs the main action and not found runs the else action.
					doActionData = this.doAction(!foundValue);
					
				} else if (condizione.equals(AppDataCollection.CONDIZIONE_ALWAYS)) {
					doActionData = this.doAction(false);
				}

				// An empty condition leaves doNext and the code as they were, so the loop just
				// moves to the next position.
				if (!condizione.equals("")) {
					doNext = doActionData.getNext();
					iReturnCode = doActionData.getCode();
				}
			}

			if (doNext) {
				int newIdx = this.idxCurrentQuestion + 1;

				// The forced jump is used only once and cleared so later loop passes follow normal
				// conditions.
				if (forceNextIdd >= 0) {
					// Go back to question with IDD equal to forceNextIdd
					doActionData = new DoActionData(true, AppDataCollection.NEXT_GOTO, String.valueOf(forceNextIdd));
					forceNextIdd = -1;
				}

				// Goto targets are found by linear search on idd; if none matches, newIdx stays at
				// the next position.
				if (doActionData != null && doActionData.getCode() == NEXT_GOTO) {
					int qidGoto = NumberUtil.convertStringToInteger(doActionData.getP1(), 0);
					int s = this.vOfSortedQuestions.size();
					for (int i = 0; i < s; i++) {
						if (this.vOfSortedQuestions.elementAt(i).getIdd() == qidGoto) {
							newIdx = i;
							break;
						}
					}
				}

				// Past the last question nothing moves and the loop ends, leaving the view where
				// it was.
				if (newIdx <= this.idxLastQuestion) {

					this.idxCurrentQuestion = newIdx;
					this.currentQuestion = this.vOfSortedQuestions.elementAt(this.idxCurrentQuestion);

					// Only shown questions add a step; functional ones are evaluated in the next
					// loop pass without leaving a trace in hsStepIdx.
					if (this.currentQuestion.getMacroTipo() != 10) {
						this.idxCurrentStep++;
						this.hsStepIdx.put(this.idxCurrentStep, this.idxCurrentQuestion);
						this.currentQuestionView = this.currentQuestion;
						this.idxCurrentQuestionView = this.idxCurrentQuestion;
					} else {

						// A functional question with no condizioneval gets condizione ALWAYS
						// stored on the question itself, so its main action runs on every pass.
						if (this.currentQuestion.getCondizioneval().equalsIgnoreCase("")) {
							this.currentQuestion.setCondizione(AppDataCollection.CONDIZIONE_ALWAYS);
						}

						nextIsMacroTipoFunzionale = true;
					}

				}else{
					//Ultima domanda
				}
			}

		}

		return new NextReturnData(iReturnCode, iReturnParam1, sReturnParam2);
	}

	public boolean prevQuestion() {
		boolean bRet = false;

		// Going back stops at idxFirstStep, the step of the first shown question after any leading
		// functional questions. The entry of the step being left is removed from hsStepIdx and is
		// added again when moving forward.
		if(this.idxCurrentStep > this.idxFirstStep){
			// The step entry must exist for every step up to idxCurrentStep, as each forward move
			// adds one, so the get below finds the previous position.
			this.hsStepIdx.remove(this.idxCurrentStep);
			this.idxCurrentStep--;
			int newIdx = this.hsStepIdx.get(this.idxCurrentStep);
			this.idxCurrentQuestion = newIdx;
			this.idxCurrentQuestionView = this.idxCurrentQuestion;
			this.currentQuestionView = this.vOfSortedQuestions.elementAt(this.idxCurrentQuestion);
			bRet = true;
		} 

		return bRet;
	}

	/**
	 * Linear search returning the first question with this idd that has an answer, or "" when none
	 * does.
	 */
	public String getAnswerValueOfQuestion(int idd) {
		String sRet = "";

		Question q;
		int s = this.vOfSortedQuestions.size();

		for (int i = 0; i < s; i++) {
			q = this.vOfSortedQuestions.elementAt(i);
			if (q.getIdd() == idd && q.getAnswer() != null) {
				sRet = q.getAnswer().getVal();
				break;
			}
		}

		return sRet;
	}

	/**
	 * Linear search by idd; null when the questionnaire has no such question.
	 */
	public Question getQuestion(int idd) {

		Question question;
		int s = this.vOfSortedQuestions.size();

		for (int i = 0; i < s; i++) {
			question = this.vOfSortedQuestions.elementAt(i);
			if (question.getIdd() == idd) {
				return question;
			}
		}
		return null;
	}

	public Vector<Question> getSortedListOfAllQuestions() {
		return this.vOfSortedQuestions;
	}

	/**
	 * Returns, in questionnaire order, the questions up to and including currentQuestion whose
	 * position is a recorded step; if the current idd is not found only position 0 is considered.
	 * Errors are logged and the list built so far is returned.
	 */
	public Vector<Question> getVisualizedQuestion() {
		Vector<Question> vQuestion = new Vector<Question>();

		try {
			int currentIdd = this.currentQuestion.getIdd();
			int lastIdxQ = 0;
			
			int s = this.vOfSortedQuestions.size();
			for (int i = 0; i < s; i++) {
				Question q = vOfSortedQuestions.get(i);
				if (q.getIdd() == currentIdd) {
					lastIdxQ = i;
					break;
				}
			}

			for (int i = 0; i <= lastIdxQ; i++) {
				if (this.hsStepIdx.containsValue(i)) {
					Question q = vOfSortedQuestions.get(i);
					vQuestion.add(q);
				}
			}
			
		} catch (Exception E) { 
			Log.printException(this, E);
		}
		return vQuestion;
	}

	/**
	 * Stops the timeout, inserts the answer group and one answer per seen question, then the
	 * location if enabled; the status is closed and the summary written even when saving fails,
	 * and the result tells whether all inserts succeeded.
	 */
	public boolean storeDataCollection(long endTimeStamp, LocationData lastLocationData) {
		boolean bRet = false;
		
		cancelTimeoutTimer();

		try {

			this.currentAnswerGroup.setDtttimeend(String.valueOf(endTimeStamp));
			
			AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().insertRecord(this.currentAnswerGroup, true);

			int s = this.vOfSortedQuestions.size();
			for (int i = 0; i < s; i++) {
				Question q = this.vOfSortedQuestions.elementAt(i);
				// Functional questions and tipo 49 and 130 are never saved, and the continue also
				// leaves their answers in place.
				if (q.getMacroTipo() == 10 || q.getTipo() == 49 || q.getTipo() == 130 )
					continue;

				// Hashtable.contains tests values, so this asks whether position i was shown at
				// some step; questions never reached are not saved.
				if (this.hsStepIdx.contains(i)) {
					Answer answer = q.getAnswer();
					if (answer != null) {

						answer.setIdq(this.currentQuestionnaire.getIdq());
						answer.setIdgr(this.currentAnswerGroup.getIdgr());

						// these questions store their values in the extended answers table
						if (q.getMacroTipo() == 8 
								|| q.getMacroTipo() == 9
								|| q.getMacroTipo() == 7 
								|| q.getMacroTipo() == 5
								|| q.getMacroTipo() == 4
								|| q.getMacroTipo() == 12
								|| q.getTipo() == 121 
								|| q.getTipo() == 63
								) {
							// The answer row stores only the marker, and the real content goes to
							// the extended answers inserted below.
							answer.setVal(ANSWER_VALUE_FOR_ANSWERS_EXT);	
							Vector<AnswerExt> vAnswersExt = q.getVAnswersExt();
							if (vAnswersExt != null && vAnswersExt.size() > 0) {
								int l = vAnswersExt.size();
								for (int index=0; index < l; index++) {
									AnswerExt answerExt = vAnswersExt.elementAt(index);
									
									answerExt.setIdq(this.currentQuestionnaire.getIdq());
									answerExt.setIdgr(this.currentAnswerGroup.getIdgr());
									
									
									AppDb.getInstance().getDAOFactory().getDAOAnswersExt().insertRecord(answerExt, true);
									
									int fileToSendType = 1;
									// Every extended answer also queues a file to send named by
									// val01, of type 2 for tipo 17 and type 1 otherwise.
									if (q.getTipo() == 17) {
										fileToSendType = 2;
									}
									
									
									try {
										FileToSend phts = new FileToSend(this.currentQuestionnaire.getIdq(), this.currentAnswerGroup.getIdgr(),
												q.getIdd(), answerExt.getVal01(), fileToSendType);
										AppDb.getInstance().getDAOFactory().getDAOFileToSend().insertRecord(phts, true);
									} catch (Exception EInsertPhts) {
										Log.printException(this, EInsertPhts);
									}
								}
							}
						} 

						AppDb.getInstance().getDAOFactory().getDAOAnswers().insertRecord(answer, true);
						Log.println("Saved " + q + " " + answer);
					}
				}
				// Answers are cleared after saving so the Question objects carry no values into
				// the next interview.
				q.setAnswer(null);
			}

			if (AppParams.getInstance().getIntValue("loctype") != 0 && lastLocationData != null) {
				// The location is stored as an answer under the fixed idd 999999999 with the end
				// time, only when the "loctype" parameter is not 0.
				Answer locationAnswer = new Answer(this.currentAnswerGroup.getIdq(), this.currentAnswerGroup.getIdgr(), 999999999, lastLocationData.getLocationString(), String.valueOf(endTimeStamp));
				AppDb.getInstance().getDAOFactory().getDAOAnswers().insertRecord(locationAnswer, true);
			}

			bRet = true;

		} catch (Exception E) {
			Log.printException(this, E);
		}

		this.dataCollectionStatus = STATUS_DATACOLLECTION_CLOSED;
		
		// save summary file in PDF format
		saveSummaryHtmlFile();

		return bRet;
	}

	/**
	 * Only closes the status and stops the timer; questions and answers stay in memory until the
	 * next start.
	 */
	public void abortDataCollection() {
		this.dataCollectionStatus = STATUS_DATACOLLECTION_CLOSED;
		cancelTimeoutTimer();
	}

	/**
	 * Closes the session and serializes its state to a private file named by the current timestamp
	 * plus ".draft", then records the draft with its comment so startDraftDataCollection can
	 * resume it; errors are logged.
	 */
	public void storeDraftDataCollection(String commnet) {

		this.dataCollectionStatus = STATUS_DATACOLLECTION_CLOSED;
		cancelTimeoutTimer();
		FileOutputStream fos = null;
		
		try {

			String datetime = String.valueOf(AppDateTime.getInstance().getCurrentTimeStamp());
			String draftFileName = datetime + ".draft";
			fos = App.getInstance().openFileOutput(draftFileName, Context.MODE_PRIVATE);
    		ObjectOutputStream oos = new ObjectOutputStream(fos);
    		// Uses the same field order that readObject expects when the draft is resumed.
    		this.writeObject(oos);

    		fos.flush();
    		fos.close();
    		
    		int idq = currentQuestionnaire.getIdq();			    	
    		int iddr = AppDb.getInstance().getDAOFactory().getDaoUuid().getNext("questionnairesdrafts");
	    	DAOQuestionnairesDrafts daoDraft = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts();
	    	QuestionnaireDraft draft = new QuestionnaireDraft(idq, iddr, datetime, commnet, draftFileName);
	    	daoDraft.insertRecord(draft, true);

    		
		} catch (Exception E) {
			Log.printException(this, E);
		} finally {
			try {
				fos.close();
			} catch (Exception e) {}
		} 
		
	}
	
	/**
	 * True at the first shown step, which after leading functional questions is idxFirstStep and
	 * not 0.
	 */
	public boolean isFirstQuestion() {
		boolean bRet = false;
		Log.println("isFirstQuestion idxCurrentStep: " +idxCurrentStep);
		Log.println("isFirstQuestion firstStepIdx: " +idxFirstStep);
		
		if (this.idxCurrentStep == this.idxFirstStep) {
			bRet = true;
		}
		return bRet;
	}

	public boolean isLastQuestion() {
		boolean bRet = false;
		// Compares the evaluated question, not the view, with the last position.
		if (this.idxCurrentQuestion == this.idxLastQuestion) {
			bRet = true;
		}
		return bRet;
	}

	public int getDataCollectionStatus() {
		return this.dataCollectionStatus;
	}

	/**
	 * Counts all questions, 0 for an empty questionnaire.
	 */
	public int getNumOfQuestions() {
		return this.idxLastQuestion + 1;
	}

	
	
	/**
	 * @param q (Lookup question)
	 */
	public String getReferenceValueOfLookup(Question q) {
		// A forced value is returned as is; a referenced question gets the key found plus "||"
		// appended, even when nothing was found, giving "||".
		String findRef = EMPTY_ANSWERS_CODE;

		try {
			if (q.isReferenced() || q.isForcedReferenceValue()) {
				
				if (q.isForcedReferenceValue()) {
					findRef = q.getForcedReferenceValue();						
				} else {
					Vector<Integer> vOfRefLookupQuestionId = q.getReferenceLookupQuestionId();
					Vector<String> vOfRefLookupTgValRef = q.getReferenceLookupTabgenValRef();
					
					// check if are visualized questions that are referenced values of id_field_name lookup
					Vector<Question> vOfVisualizedQ = this.getVisualizedQuestion();
					Vector<Integer> vOfIdVisualizedQ = new Vector<Integer>();
					for (Question qVisualized : vOfVisualizedQ) {
						vOfIdVisualizedQ.add(qVisualized.getIdd());
					}				
					
					// check if can read a value of one question visualized before to refers to (es. TownK1) 
					int i = 0; int s = vOfRefLookupQuestionId.size();
					for (; i < s; i++) {
						int referenceQId = vOfRefLookupQuestionId.get(i);
						if (vOfIdVisualizedQ.contains(referenceQId)) {
							// get value of question previous visualized
							findRef = this.getAnswerValueOfQuestion(referenceQId);
							// get hook value from Tabgen
							String sValIdx = vOfRefLookupTgValRef.get(i);
							
							if (sValIdx.length() > 0 && findRef.length() > 0) {
								Question refD = this.getQuestion(referenceQId);
								String tabnameRef = refD.getLookupTableName();
								
								TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tabnameRef, findRef);
								findRef = AppDb.getInstance().getDAOFactory().getDAOTabGen().getReferenceValue(NumberUtil.convertStringToInteger(sValIdx), tg);
							}

							if (findRef.length() > 0) {
								break;
							}
						}				
					}

					// check if can read a value of one questions that have not been visualized before
					if (findRef.length() == 0) {
						i = 0; s = vOfRefLookupQuestionId.size();
						for (; i < s; i++) {
							int referenceQId = vOfRefLookupQuestionId.get(i);
							Question refD = this.getQuestion(referenceQId);
							if (refD != null) {
								String tabnameRef = refD.getLookupTableName();
								// Read first record from tabGenExt
								Vector<TabGenExt> vTgExt = AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(tabnameRef, referenceQId);
								if (vTgExt.size() > 0) {
									findRef = vTgExt.get(0).getKey();
								}
								if (findRef.length() > 0) {
									break;
								}
							}				
						}
					}

					// E.g. a found key "TO" becomes "TO||".
					findRef = findRef + LOOKUP_KEY_FIELD_VALUE_SEPARATOR;
				}
			}
		} catch (Exception E) {
			Log.printException(this, E);
		}
		return findRef;
	}

	/**
	 * Reads the stored answers of this question back from the database and returns their lookup
	 * keys; for marked answers each extended answer's keyval gives the key between "|-|" and its
	 * last character. Other macro tipos give an empty list.
	 */
	public Vector<String> getTabgenKeyInAnswerOfQuestion(Question q) {
		
		Vector<String> vRet = new Vector<String>(); 
		
		if (q.getMacroTipo() == 6 || q.getMacroTipo() == 7 
				|| q.getMacroTipo() == 8 ||  q.getMacroTipo() == 9) { 
			
			int idq = q.getIdq();
			int idd = q.getIdd();
			
			try {
				DAOAnswersExt daoAnswersExt = AppDb.getInstance().getDAOFactory().getDAOAnswersExt();
				DAOAnswers daoAnswer = AppDb.getInstance().getDAOFactory().getDAOAnswers();

				Vector<Answer> vAw = daoAnswer.getRecord(idq, idd);
				for (Answer aw : vAw) {
					String aVal = aw.getVal();
					if (aVal.equals(ANSWER_VALUE_FOR_ANSWERS_EXT)) {
						Vector<AnswerExt> vAwExt = daoAnswersExt.getRecord(idq, idd);
						for (AnswerExt awExt : vAwExt) {
							String aValExt = awExt.getKeyval();
							int startKeyIdx = aValExt.indexOf("|-|") + 3;
							int endKeyIdx = aValExt.length() - 1;
							String key = aValExt.substring(startKeyIdx, endKeyIdx);
							vRet.add(key);
						}
					} else {
						vRet.add(aVal);
					}					
				}
			} catch (Exception E) {
				Log.printException(this, E);
			}
		}
		return vRet;
	}

	/**
	 * Sums amounts of the lookup records attached to the extended answers for the amount hyperlink
	 * type; other types and non-lookup questions give 0. E.g. amount 2.5 with val01 "3" on tipo
	 * 128 adds 7.5.
	 */
	public double getComputeValueOfLookupQuestion(int idd, int tgHiperlinkType) {
		double retValue = 0;
		try {
			Question q = getQuestion(idd);
			if (q != null && (q.getMacroTipo() == 9	|| 
					q.getMacroTipo() == 8 	|| 
					q.getMacroTipo() == 7 		|| 
					q.getMacroTipo() == 6 			)) {				
				// Read answer values from current question
				Vector<AnswerExt> vOfAExt = q.getVAnswersExt();				
				if (vOfAExt != null) {
					for (AnswerExt aExt : vOfAExt) {
						TabGen tg = aExt.getTg();
						if (tg != null) {
							switch (tgHiperlinkType) {
							case TabGen.HIPERLINK_TYPE_AMOUNT: {
								   if (q.getTipo() == 128 || q.getTipo() == 129) {
									   double qta = NumberUtil.convertStringToDouble(aExt.getVal01(), 0);
									   retValue = retValue + (tg.getAmount() * qta);
								   } else if (q.getTipo() == 16) {
										TabGenAcq tga = aExt.getTga();
										// For tipo 16 only acquisition rows flagged for quantity
										// count, with the quantity read as a whole number.
										if (tga != null && tga.isQta()) {
											int qta = NumberUtil.convertStringToInteger(aExt.getVal01(), 0);
											retValue = retValue + tg.getAmount() * (double)qta;
										}
								   } else {
									   retValue = retValue + tg.getAmount();
								   }
								}
							}
						}
					}
				}
			}
		} catch (Exception E) {
			Log.printException(this, E);
		}		
		return retValue;
	}
	
	/**
	 * Replace the lookup key/value separator with the app separator
	 */
	public static String replaceLookupSeparatorWithUtilSeparator(String value) {
		// E.g. "a||b|c" becomes "a<<>>b|c", which a "|" tokenizer splits into "a<<>>b" and "c".
		return  StringUtil.replace(value, LOOKUP_KEY_FIELD_VALUE_SEPARATOR, LOOKUP_APP_SEPARATOR);
	}
	
	/**
	 * Replace the app separator with the lookup key/value separator
	 */
	public static String replaceUtilSeparatorWithLookupSeparator(String value) {
		return  StringUtil.replace(value, LOOKUP_APP_SEPARATOR, LOOKUP_KEY_FIELD_VALUE_SEPARATOR);
	}

	/**
	 * Parses records like "red/TGK=1TGK//0/blue/TGK=2TGK/" into {1=red, 2=blue}; each record must
	 * contain both key markers or substring throws, a repeated key keeps the later value, and null
	 * or empty input gives an empty table.
	 */
	public static Hashtable<String, String> getLookupAcqAnswerAsHashTable(String value) {
		Hashtable<String, String> hsRet = new Hashtable<String, String>(); 
		if (value != null && value.length() > 0) {
			int idxLkpKeyTagStartLength = LOOKUP_RECORD_KEY_START.length();			
			StringTokenizer stk = new StringTokenizer(value, LOOKUP_RECORD_SEPARATOR);
			while (stk.hasMoreElements()) {
				String sToken = stk.nextString();
				
				int idxLkpKeyTagStart = sToken.indexOf(LOOKUP_RECORD_KEY_START);
				int idxLkpKeyTagEnd = sToken.indexOf(LOOKUP_RECORD_KEY_END);
				String lkpKey = sToken.substring(idxLkpKeyTagStart + idxLkpKeyTagStartLength, idxLkpKeyTagEnd);
				String lkpVal = sToken.substring(0, idxLkpKeyTagStart);			
				hsRet.put(lkpKey, lkpVal);					
			}
		}
		return hsRet;		
	}

	/**
	 * Inverse of getLookupAcqAnswerAsHashTable; record order follows the Hashtable's key
	 * enumeration, the trailing "/0/" is removed, and null or empty input gives "".
	 */
	public static String getLookupAcqAnswerAsString(Hashtable<String, String> hsValue) {
		String sRet = "";
		StringBuffer sbRet = new StringBuffer();
		sbRet.setLength(0);
		
		if (hsValue != null) {
			Enumeration<String> enK = hsValue.keys(); 
			while (enK.hasMoreElements()) {
				String lkpKey = enK.nextElement();
				String lkpVal = hsValue.get(lkpKey);
				
				sbRet.append(lkpVal);
				sbRet.append(LOOKUP_RECORD_KEY_START + lkpKey + LOOKUP_RECORD_KEY_END);
				sbRet.append(LOOKUP_RECORD_SEPARATOR);
			}
			sRet = sbRet.toString();
			if (sRet.length() > 0) {
				sRet = sRet.substring(0, sRet.length() - LOOKUP_RECORD_SEPARATOR.length());
				sbRet.setLength(0);
			}
			
		}
		return sRet;
	}
	
	/*
	 * 
	 * Local interface and class
	 * 
	 */
	private class DoActionData {
		/**
		 * Whether nextQuestion may move on after the action, the code it reports, and the action
		 * parameter (goto idd or message text).
		 */
		private boolean next;
		private int code;
		private String p1;

		public DoActionData(boolean next, int code, String p1) {
			super();
			this.next = next;
			this.code = code;
			this.p1 = p1;
		}

		public void setNext(boolean b) {
			this.next = b;
		}
		public void setCode(int i) {
			this.code = i;
		}

		public boolean getNext() {
			return this.next;
		}
		
		public int getCode() {
			return this.code;
		}

		public String getP1() {
			return this.p1;
		}

		public void setP1(String p1) {
			this.p1 = p1;
		}

		@Override
		public String toString() {
			return "DoActionData [next=" + next + ", code=" + code + ", p1="
					+ p1 + "]";
		}
	}
	
	
	/**
	 * Result of nextQuestion; the shown code always passes -1 and null for the two parameters, so
	 * only the code varies.
	 */
	public class NextReturnData {
		private int returnCode;
		private int returnParam1;
		private String returnParam2;

		public NextReturnData(int returnCode, int returnParam1, String returnParam2) {
			super();
			this.returnCode = returnCode;
			this.returnParam1 = returnParam1;
			this.returnParam2 = returnParam2;
		}

		public int getReturnCode() {
			return returnCode;
		}
		public int getReturnParam1() {
			return returnParam1;
		}
		public String getReturnParam2() {
			return returnParam2;
		}
	}


	private class TmrTimeOutTask extends TimerTask {
		private Timer timer;

		@Override
		public void run() {
			AppDataCollectionListener listener;
			// Under the instance lock it checks that a listener is set and that this timer was not
			// replaced or cancelled, then clears it; the listener is called outside the lock so
			// its work cannot block the timer methods.
			synchronized (AppDataCollection.this) {
				listener = cil;
				if (listener == null || tmrTimeOut != timer) return;
				cancelTimeoutTimer();
			}
			listener.onDataCollectionTimeout();
		}
	}




}
