/*
 * Shows the records of a lookup table as a list of rows. Under each row it places an acquisition
 * panel with text, date, time and lookup fields built from the question's TabGenAcq definitions,
 * plus the answer items as radio buttons or check boxes. onAddComponents searches the records into
 * vData and builds every row. setAcqRowPanelComponet stores each record's widgets in acqStructure
 * under the record key, and onValidate, getCurrentAnswerValue, getCurrentAnswerExtValue and
 * getCurrentAnswerSummaryValue walk that map in vData order, so onAddComponents has to run before
 * any of them. Widgets are prefilled from the stored answer (acqPrevAnswer) or, for records
 * without one, from default values (acqDefaultValue). With the TABGENACQ type every panel is shown
 * at once; with the _FRM type panels open one at a time through up/down buttons or a label click,
 * and a star marks rows that hold a value.
 */
package com.belsaro.mdc.android.gui.panel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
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
import com.belsaro.mdc.android.gui.dialog.LookupTabGenDialog;
import com.belsaro.mdc.android.gui.dialog.LookupTabGenDialogListener;
import com.belsaro.mdc.android.gui.helper.EditTextAsDateTime;
import com.belsaro.mdc.android.gui.helper.GuiUtils;
import com.belsaro.mdc.android.gui.helper.NumericTextWatcher;
import com.belsaro.mdc.android.gui.model.PanelQuestionComponent;
import com.belsaro.mdc.android.gui.smc.R;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerItem;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenAcq;
import com.belsaro.mdc.android.model.TabGenDef;
import com.belsaro.mdc.android.model.TabGenExt;
import com.belsaro.mdc.android.model.TabGenFirstSegment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * One instance is the click listener for every detail, up and down button, item label, radio
 * button and check box it creates; onClick tells them apart by widget class and by the ViewTag set
 * on each view.
 */
@SuppressWarnings("WeakerAccess")
public class PanelQuestionAnswerLookupAcq extends PanelQuestion implements View.OnClickListener {

    /**
     * Kind recorded for each acquisition widget; the validation, answer and summary code decide by
     * the widget's class with instanceof, not by this value.
     */
    private enum ValueType { TEXT, DATE, TIME, BOOLEAN, LOOKUP }

    /**
     * Pairs one acquisition widget with its kind; the widget's own ViewTag carries the record,
     * field definition or answer item needed to read it.
     */
    private class ViewAcqPanelWidget {
        private ValueType type;
        private View view;

        public ViewAcqPanelWidget(ValueType type, View view) {
            this.type = type;
            this.view = view;
        }

        public ValueType getType() { return type; }
        public View getView()      { return view; }
    }

    /**
     * Ordered widget list of one record: fields first in TabGenAcq order, then answer items, as
     * merged by setAcqRowPanelComponet. getCurrentAnswerValue writes values in this order, so a
     * widget's list position is also its position in the stored pipe-separated record value.
     */
    private class ViewAcqPanelWidgets {
        private Vector<ViewAcqPanelWidget> vOfWidgetAndValue = null;

        public ViewAcqPanelWidgets(Vector<ViewAcqPanelWidget> vOfWidgetAndValue) {
            this.vOfWidgetAndValue = vOfWidgetAndValue;
        }

        public Vector<ViewAcqPanelWidget> getvOfWidgetAndValue() { return vOfWidgetAndValue; }
    }

    /**
     * Maps each shown record key to its widget list; filled once per record by
     * setAcqRowPanelComponet and read by the validation, answer, summary, radio-button and
     * lookup-chaining code.
     */
    private class ViewAcqStructure {
        private Hashtable<String, ViewAcqPanelWidgets> hsAcqStructure = null;

        public ViewAcqStructure() {
            hsAcqStructure = new Hashtable<>();
        }

        public void add(String tgKey, ViewAcqPanelWidgets cbAndTxt) {
            hsAcqStructure.put(tgKey, cbAndTxt);
        }

        @SuppressWarnings("unused")
        public boolean containsKey(String tgKey) {
            return hsAcqStructure.containsKey(tgKey);
        }

        /**
         * Never returns null: an unknown key yields a wrapper with a null list, which is why every
         * caller tests getvOfWidgetAndValue() for null instead of testing the wrapper.
         */
        public ViewAcqPanelWidgets get(String tgKey) {
            ViewAcqPanelWidgets viewAcqPanelWidgets =  hsAcqStructure.get(tgKey);
            if (viewAcqPanelWidgets == null) {
                viewAcqPanelWidgets = new ViewAcqPanelWidgets(null);
            }
            return viewAcqPanelWidgets;
        }

        public void clear(){
            hsAcqStructure.clear();
        }
    }

    /**
     * Resolves and caches per-record default values; the cache key includes the question's idd, so
     * the same record can carry different defaults for different questions.
     */
    private class ViewAcqDefaultValue {
        private Hashtable<String, String> hsDefaultValue = null;
        private String qValDef = "";
        private int    qIdd    = 0;

        public ViewAcqDefaultValue(String qValDef, int qIdd) {
            this.qValDef = qValDef;
            this.qIdd    = qIdd;
            hsDefaultValue = new Hashtable<>();
        }

        /**
         * Starts from the question's valdef and replaces it with the record's TabGenExt default
         * when that one is non-empty. The result is cached, so the database is read once per
         * record. If the read throws, nothing is cached, the question default is returned and the
         * next call tries again.
         */
        private String getValDef(TabGen tg) {
            String defaultValue = currentQuestion.getValdef();
            // For table T, key K1 and idd 7 the cache key is |T-K1-7|.
            String key = "|" + tg.getTabName() + "-" + tg.getKey() + "-" + qIdd +"|";
            if (hsDefaultValue.containsKey(key)) {
                defaultValue = hsDefaultValue.get(key);
            }
            else {
                try {
                    TabGenExt tgExt = AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(tg.getTabName(), tg.getKey(), qIdd);
                    if (tgExt != null) {
                        if (tgExt.getDefValue().length() > 0) {
                            defaultValue = tgExt.getDefValue();
                        }
                    }
                    hsDefaultValue.put(key, defaultValue);
                }
                catch(Exception E) {
                    Log.printException(this, E);
                }
            }
            return defaultValue;
        }

        /**
         * Extracts one field's default from entries of the form |a|-|idgracq|-|idacq|-|value
         * joined by |-|. The value runs from the end of the key to the next |-|, or to the last |
         * when no entry follows. Example: in |a|-|1|-|2|-|abc|-|a|-|1|-|3|-|x| with idgracq 1 and
         * idacq 2, the 13-character key ends at index 13 and the next |-| is at 16, giving abc;
         * idacq 3 gives x. Returns empty when the key is absent.
         */
        @SuppressWarnings("SameParameterValue")
        public String getDefaultValueForTabGenAcqTextField(TabGen tg, int idgracq, int idacq) {
            String sDef = "";
            String defaultValueStr = getValDef(tg);
            String key = "|a|-|" + idgracq + "|-|" + idacq + "|-|";
            int keyLenght = key.length();
            int foundKeyPos = defaultValueStr.indexOf(key);
            if (foundKeyPos >= 0) {
                int nextValueIdx = defaultValueStr.indexOf("|-|", foundKeyPos + keyLenght);
                if (nextValueIdx < 0) {
                    nextValueIdx = defaultValueStr.lastIndexOf("|");
                }
                sDef = defaultValueStr.substring(foundKeyPos + keyLenght, nextValueIdx);
            }
            return sDef;
        }

        /**
         * An answer item counts as defaulted when |i|-|idri|-|idi| occurs anywhere in the record's
         * default string; for idri 4 and idi 9 the search text is |i|-|4|-|9|.
         */
        @SuppressWarnings("SameParameterValue")
        private boolean getDefaultValueForTabGenAcqCheckField(TabGen tg, int idri, int idi) {
            boolean bRet = false;
            String defaultValueStr = getValDef(tg);
            String key = "|i|-|" + idri + "|-|" + idi + "|";
            int foundKeyPos = defaultValueStr.indexOf(key);
            if (foundKeyPos >= 0) {
                bRet = true;
            }
            return bRet;
        }

        /**
         * True when the record has any non-empty default, question-level or record-level; the
         * widget creators consult defaults only then, and only when the stored answer has no value
         * for the record.
         */
        public boolean hasDefaulted(TabGen tg) {
            String defaultValueStr = getValDef(tg);
            return (defaultValueStr.length() > 0);
        }
    }

    /**
     * Holds a stored answer as a map from record key to that record's pipe-separated field values,
     * parsed by AppDataCollection.
     */
    private class ViewAcqAnswer {
        private Hashtable<String, String> hsAcqAnswer = null;

        /**
         * An empty answer leaves the map empty, so every record reads as not valorized.
         */
        public ViewAcqAnswer(String answerVal) {
            String s = StringUtil.trim(answerVal);
            hsAcqAnswer = new Hashtable<>();
            if (s != null && s.length() > 0) {
                hsAcqAnswer = AppDataCollection.getLookupAcqAnswerAsHashTable(s);
            }
        }

        /**
         * Returns the record's stored value split on |; callers pick one field with getString at
         * the widget's list position plus one. A missing record, or any exception while reading
         * it, yields a tokenizer over an empty string.
         */
        public StringTokenizer getStkVals(String tgKey) {
            String recordAnswer = "";
            if (hsAcqAnswer.size() > 0) {
                try {
                    recordAnswer = StringUtil.trim(hsAcqAnswer.get(tgKey));
                } catch (Exception ignored) {
                }
            }
            @SuppressWarnings("deprecation") StringTokenizer stkRet = new StringTokenizer(recordAnswer, "|");
            return stkRet;
        }

        /**
         * Returns the live map, not a copy: getCurrentAnswerValue writes each record's current
         * value straight into acqPrevAnswer's map, so later reads of acqPrevAnswer see those
         * edits.
         */
        public Hashtable getHsVals() {
            return hsAcqAnswer;
        }

        /**
         * True when the record has a non-empty trimmed value; it drives both prefill precedence
         * and the star marker.
         */
        public boolean hasValorized(String tgKey) {
            String recordAnswer = "";
            if (hsAcqAnswer.size() > 0) {
                try {
                    recordAnswer = StringUtil.trim(hsAcqAnswer.get(tgKey));
                } catch (Exception ignored) {
                }
            }
            return ( recordAnswer.length() >0 );
        }
    }


    /**
     * Attached with setTag to rows, buttons, labels, panels and fields, so a listener can reach
     * the record (tg), field definition (tga) and answer item (ai) behind a view; the shorter
     * constructors leave the missing parts null.
     */
    private class ViewTag {
        /**
         * Type codes set on views; onClick tests the three button codes, the other codes only
         * label their view.
         */
        public static final int VIEWTAG_TYPE_UNDEFINED          = 0;
        public static final int VIEWTAG_TYPE_LABEL_ITEMDESC     = 1;
        @SuppressWarnings("unused")
        public static final int VIEWTAG_TYPE_BUTTON_SHOW_DETAIL = 2;
        public static final int VIEWTAG_TYPE_BUTTON_UP          = 3;
        public static final int VIEWTAG_TYPE_BUTTON_DOWN        = 4;
        public static final int VIEWTAG_TYPE_PANEL_ACQ          = 5;
        @SuppressWarnings("unused")
        public static final int VIEWTAG_TYPE_EDITTEXT_ACQ       = 6;
        @SuppressWarnings("unused")
        public static final int VIEWTAG_TYPE_EDITDATE_ACQ       = 7;
        @SuppressWarnings("unused")
        public static final int VIEWTAG_TYPE_EDITTIME_ACQ       = 8;
        public static final int VIEWTAG_TYPE_CHK_ACQ            = 9;
        public static final int VIEWTAG_TYPE_RB_ACQ             = 10;
        public static final int VIEWTAG_TYPE_LOOKUP_ACQ         = 11;
        public static final int VIEWTAG_TYPE_IMG_STARRED        = 12;

        /**
         * State is used on acquisition panels: setAcqRowPanelComponet switches it to INITIALIZED
         * so each panel's widgets are built only once.
         */
        public static final int VIEWTAG_STATE_UNDEFINED         = 0;
        public static final int VIEWTAG_STATE_INITIALIZED       = 1;

        private TabGen   tg   = null;
        private TabGenAcq tga = null;
        private AnswerItem ai = null;

        private int state = 0;
        private int type = 0;

        public ViewTag(TabGen tg, TabGenAcq tga, AnswerItem ai, int type) {
            this.tg  = tg;
            this.tga = tga;
            this.ai  = ai;
            this.type = type;
        }

        public ViewTag(TabGen tg, int type) {
            this(tg, null, null, type);
        }

        public ViewTag(TabGen tg, TabGenAcq tga, int type) {
            this(tg, tga, null, type);
        }

        public ViewTag(TabGen tg, AnswerItem ai, int type) {
            this(tg, null, ai, type);
        }

        public TabGen getTg() { return tg; }
        public TabGenAcq getTga() { return tga; }
        public AnswerItem getAi() { return ai; }

        public int getType() { return type; }
        public int getState() { return state; }

        public void setState(int state) { this.state = state; }
    }

    /**
     * Summary content of one record: vDesc and vVal are filled in step, so index n of each forms
     * one description/value row.
     */
    private class SummaryTag {
        private TabGen tabgen = null;
        private Vector<String> vDesc = null;
        private Vector<String> vVal  = null;

        public SummaryTag(TabGen tabgen, Vector<String> vDesc, Vector<String> vVal  ) {
            this.tabgen = tabgen;
            this.vDesc  = vDesc;
            this.vVal   = vVal;
        }

        public TabGen getTabGen() { return tabgen; }
        public Vector<String> getvDesc() { return vDesc; }
        public Vector<String> getvVal() { return vVal; }
    }

    /**
     * Item of a lookup spinner. Each such spinner holds a one-item adapter whose item 0 is the
     * current choice, and a LookupItem with an empty TabGen stands for no choice.
     */
    private class LookupItem {
        private TabGen tg;

        public LookupItem(TabGen tg) {
            this.tg = tg;
        }
        public TabGen getTg() { return tg; }

        /**
         * ArrayAdapter displays toString, so the spinner shows the record's val01, or nothing for
         * a null record.
         */
        @Override public String toString() {
            return tg != null ? tg.getVal01() : "";
        }
    }


    /**
     * vOfRowPanel and vOfImgStarred get one entry per record, vOfBtnUp and vOfBtnDown only with
     * the _FRM type; every lookup in them matches by record key through the ViewTag, not by index.
     */
    private Vector<LinearLayout> vOfRowPanel  = null;
    private Vector<Button>       vOfBtnUp     = null;
    private Vector<Button>       vOfBtnDown   = null;
    private Vector<ImageView>    vOfImgStarred= null;

    /**
     * Records shown, after the duplicate filter; set by onAddComponents and iterated by every
     * answer method.
     */
    private Vector<TabGen>       vData        = null;
    /**
     * Last radio button clicked, across all records; clicking it again unchecks it (see onClick).
     */
    private RadioButton          lastChecked  = null;
    /**
     * Definition of the table actually shown, primary or alternative; used for the detail view and
     * the summary rows.
     */
    private TabGenDef            tgDef        = null;

    /**
     * Per-record widgets, then the two prefill sources: stored answer first, defaults second.
     */
    private ViewAcqStructure     acqStructure = null;
    private ViewAcqAnswer        acqPrevAnswer = null;
    private ViewAcqDefaultValue  acqDefaultValue = null;

    /**
     * Extended answers stored for the question; getCurrentAnswerExtValue removes from this vector
     * the entries of shown records before collecting them again.
     */
    private Vector<AnswerExt> vacqPrevAnswerExt= null;

    /**
     * Summary rows stored for the question; may be null, which getCurrentAnswerSummaryValue
     * checks.
     */
    private Vector<AppDataCollectionSummary.SummaryRow> vPrevSummaryRow = null;

    /**
     * One filter array per field kind, shared by all fields of that kind.
     */
    private InputFilter[] filterArrayText     = null;
    private InputFilter[] filterArrayInteger  = null;
    private InputFilter[] filterArrayDecimal  = null;

    private int numberFieldWhidth = 0;
    /**
     * Text color of a plain RadioButton here; markErrorView paints compound buttons red and
     * restores this color when one is touched.
     */
    private int defaultCompoundButtonTextColor = 0;


    /**
     * Only prepares state from the question: stored answer, extended answers, summary rows and the
     * prefill helpers; no row exists until onAddComponents runs.
     */
    @SuppressWarnings("deprecation")
    public PanelQuestionAnswerLookupAcq(FrmQuestion frmQuestion, LayoutInflater inflater, Question q) {
        super(frmQuestion, inflater, q);

        vOfRowPanel   = new Vector<>();
        vOfBtnUp      = new Vector<>();
        vOfBtnDown    = new Vector<>();
        vOfImgStarred = new Vector<>();

        // Stays empty when the question has no answer, which gives an empty answer map.
        String answerVal = "";
        if (q.getAnswer() != null) {
            answerVal = q.getAnswer().getVal();
        }
        // A missing extended-answer list becomes an empty vector, so the removal loops in
        // getCurrentAnswerExtValue need no null check.
        vacqPrevAnswerExt = q.getVAnswersExt();
        if (vacqPrevAnswerExt == null) {
            vacqPrevAnswerExt = new Vector<>();
        }
        vPrevSummaryRow = q.getSummaryRow();

        acqStructure      = new ViewAcqStructure();
        acqPrevAnswer     = new ViewAcqAnswer(answerVal);
        acqDefaultValue = new ViewAcqDefaultValue(q.getValdef(), q.getIdd());


        // Length limits: 250 characters for text fields, 20 for integer and for decimal fields.
        filterArrayText     = new InputFilter[1];
        filterArrayText[0]  = new InputFilter.LengthFilter(250);

        filterArrayInteger    = new InputFilter[1];
        filterArrayInteger[0] = new InputFilter.LengthFilter(20);

        filterArrayDecimal    = new InputFilter[1];
        filterArrayDecimal[0] = new InputFilter.LengthFilter(20);

        numberFieldWhidth = (int) frmQuestion.getResources().getDimension(com.belsaro.android.lib.R.dimen.question_grid_number_txt_field_width);

        // A throwaway RadioButton is created only to read its default text color.
        defaultCompoundButtonTextColor = new RadioButton(frmQuestion).getCurrentTextColor();
    }

    /**
     * Loads the table definition, searches the records with the alternative table as fallback, and
     * drops already-used records when the definition forbids repeats. It then inflates one row per
     * record with a label, an optional detail button, a star marker and an acquisition panel. Any
     * exception is logged, and the content built up to that point is returned.
     */
    @Override
    public PanelQuestionComponent onAddComponents() {

        LinearLayout panelContent = (LinearLayout) inflater.inflate(R.layout.panel_question_lookup_acq, null);

        String lookupTableName = currentQuestion.getLookupTableName();
        String lookupAlternativeTableName = currentQuestion.getLookupAlternativeTableName();
        // When non-empty, this reference value is passed to the search together with the search
        // field index.
        String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(currentQuestion);

        int searchFieldIndex = currentQuestion.getLookupSearchFieldIndex();
        int orderFieldIndex  = currentQuestion.getLookupOrderFieldIndex();

        try {
            tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupTableName);

            //Search per riferimento (linked reference)
            if (findRef.length() > 0) {
                // Both searches are capped at LIMIT_SEARCH_RECORD records and ordered by the order
                // field index.
                vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, findRef, searchFieldIndex, "", orderFieldIndex, AppGlobalConstant.LIMIT_SEARCH_RECORD, "LIST");
            }
            else {
                vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, searchFieldIndex, "", orderFieldIndex, AppGlobalConstant.LIMIT_SEARCH_RECORD, "LIST");
            }

            // The alternative table is tried only when the primary search found nothing. With a
            // reference it is searched first with the reference and, if that finds nothing, again
            // without it; without a reference it is searched unrestricted at once. Example:
            // primary empty, reference X, no X match in the alternative: the unrestricted
            // alternative list is used.
            if (vData.size() == 0 && lookupAlternativeTableName.length() > 0) {

                if (findRef.length() > 0) {
                    vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, findRef, searchFieldIndex, "", orderFieldIndex, AppGlobalConstant.LIMIT_SEARCH_RECORD, "LIST");
                }
                if (findRef.length() == 0 || vData.size() == 0) {
                    vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, searchFieldIndex, "", orderFieldIndex, AppGlobalConstant.LIMIT_SEARCH_RECORD, "LIST");
                }

                // The definition switches to the alternative table only if that table produced
                // records; otherwise the primary definition stays.
                if (vData.size() > 0) {
                    tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupAlternativeTableName);
                }
            }

            //se i dati duplicati non sono ammessi
            if (tgDef != null && tgDef.isNotAcceptMultiAnswerAtSameRecord()) {
                // Keys returned for this question by getTabgenKeyInAnswerOfQuestion are removed
                // through the iterator, since removing from vData inside a for-each loop would
                // throw ConcurrentModificationException.
                Vector<String> vKeyAnswer = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(currentQuestion);
                Iterator<TabGen> iter = vData.listIterator();
                while(iter.hasNext()){
                    TabGen tg = iter.next();
                    if(vKeyAnswer.contains(tg.getKey())){
                        iter.remove();
                    }
                }
            }

            // Counted after the duplicate filter; a count equal to the cap means the search may
            // have been cut short, so the user is told.
            int countRecordFound = vData.size();
            if (countRecordFound == AppGlobalConstant.LIMIT_SEARCH_RECORD)
                frmQuestion.showMessage(String.format(frmQuestion.getString(R.string.msgFoundMoreThan), countRecordFound));

            if (countRecordFound > 0) {

                // Used to drop the top margin of the first row only.
                boolean first = true;
                for (TabGen tg : vData) {

                    TabGenFirstSegment tgS1Thumbnail = tg.getTabGenFirstSegment();

                    // Costruisco la row per la I gen
                    LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.row_panel_question_lookup_acq, null);

                    //marca per dati inseriti in questa sessione
                    ImageView imgStarred = rowView.findViewById(R.id.imgMarkAsStarred);
                    // Per-row views are tagged with their record so hideAcqPanel and showAcqPanel
                    // can find them by key.
                    imgStarred.setTag(new ViewTag(tg, ViewTag.VIEWTAG_TYPE_IMG_STARRED));
                    vOfImgStarred.add(imgStarred);

                    TextView lbl = rowView.findViewById(R.id.itemValue);
                    lbl.setTag(new ViewTag(tg, ViewTag.VIEWTAG_TYPE_LABEL_ITEMDESC));
                    // val01 is rendered as HTML; the same val01 also heads the record's summary
                    // row.
                    lbl.setText( Html.fromHtml(tg.getVal01()) );
                    ImageView img = rowView.findViewById(R.id.itemImage);
                    setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);

                    // Se abbiamo più di un campo ed è stato definito il tg def costruiamo anche il
                    // btn di detail
                    if (tgDef != null && tgDef.hasMoreOneFields()) {
                        // Shown only when the definition has more than one field; its click goes
                        // through onClick to showDetail with tgDef.
                        Button btnDetail = rowView.findViewById(R.id.itemButton);
                        btnDetail.setVisibility(View.VISIBLE);
                        btnDetail.setTag(new ViewTag(tg, ViewTag.VIEWTAG_TYPE_BUTTON_SHOW_DETAIL));
                        btnDetail.setOnClickListener(this);
                    }

                    // Preparo il panel acq
                    //
                    LinearLayout acqRowComponentContainer = rowView.findViewById(R.id.layoutPanelAcq);
                    // The panel tag starts in the undefined state, which lets
                    // setAcqRowPanelComponet build the widgets on its first call only.
                    acqRowComponentContainer.setTag(new ViewTag(tg, ViewTag.VIEWTAG_TYPE_PANEL_ACQ));
                    vOfRowPanel.add(acqRowComponentContainer);

                    //
                    // Se i valori della domanda sono da acquisire nello stesso momento ovvero
                    // quando viene aperto il dialog
                    //
                    if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ) {
                        setAcqRowPanelComponet(tg, acqRowComponentContainer);
                        acqRowComponentContainer.setVisibility(View.VISIBLE);
                    }
                    // Se i valori della domanda sono da acquisire su click
                    //
                    else if(currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ_FRM) {

                        //
                        // Listener che evidenzia l'item label in grassetto quando si tocca
                        //
                        lbl.setOnTouchListener(new View.OnTouchListener() {
                            // Bolds the label while pressed and restores it on release or cancel;
                            // returning false lets the click listener set below still fire.
                            public boolean onTouch(View v, MotionEvent event) {
                                switch(event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        ((TextView) v).setTypeface(null, Typeface.BOLD);
                                        break;

                                    case MotionEvent.ACTION_CANCEL:
                                    case MotionEvent.ACTION_UP:
                                        ((TextView) v).setTypeface(null, Typeface.NORMAL);
                                        break;

                                    case MotionEvent.ACTION_MOVE:
                                        //do nothing
                                        break;
                                }
                                return false;
                            }
                        });
                        //Listener che fa il toggle del panel
                        lbl.setOnClickListener(this);


                        // Up and down buttons collapse and expand the panel through onClick;
                        // showAcqPanel and hideAcqPanel swap their visibility.
                        Button btnUp = rowView.findViewById(R.id.itemButtonUp);
                        btnUp.setTag(new ViewTag(tg, ViewTag.VIEWTAG_TYPE_BUTTON_UP));
                        btnUp.setOnClickListener(this);
                        vOfBtnUp.add(btnUp);

                        Button btnDown = rowView.findViewById(R.id.itemButtonDown);
                        btnDown.setVisibility(View.VISIBLE);
                        btnDown.setTag(new ViewTag(tg, ViewTag.VIEWTAG_TYPE_BUTTON_DOWN));
                        btnDown.setOnClickListener(this);
                        vOfBtnDown.add(btnDown);


                        setAcqRowPanelComponet(tg, acqRowComponentContainer);

                        // Computes the record's current value to decide the star; as a side effect
                        // this writes the value into acqPrevAnswer's map.
                        ViewAcqAnswer acqAnswer = new ViewAcqAnswer(getCurrentAnswerValue(tg, true));
                        if (acqAnswer.hasValorized(tg.getKey()))
                            imgStarred.setVisibility(View.VISIBLE);
                        else
                            imgStarred.setVisibility(View.GONE);
                    }

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A 10 dip gap above every row except the first.
                    lp.setMargins(0, first ? 0 : GuiUtils.dipToPixel(frmQuestion, 10), 0, 0);
                    panelContent.addView(rowView, lp);
                    first = false;
                }
            }
            else {
                // No record was found in either table.
                frmQuestion.showMessage(frmQuestion.getString(R.string.noDataFound));
            }
        } catch (Exception E) {Log.printException(this, E);
        }

        return new PanelQuestionComponent(panelContent, true);
    }

    /**
     * Checks records in vData order and stops at the first failing one, opening its panel and
     * marking the offending widget; returns true only when every record passes. Per record it
     * checks required fields and value ranges, then, if the question requires it, that at least
     * one answer item is selected.
     */
    @Override
    public boolean onValidate() {

        boolean bRet = true;

        for (TabGen tg : vData) {

            boolean oneAiChecked = false;
            RadioButton firstRb = null;
            CheckBox    firstChk = null;

            // A record without widgets skips the field loop; if answer items are required it still
            // fails below, with no widget to mark.
            Vector<ViewAcqPanelWidget> vOfWidgetAndValue = acqStructure.get(tg.getKey()).getvOfWidgetAndValue();
            if (vOfWidgetAndValue != null) {

                for (ViewAcqPanelWidget panelWidgetAndValue : vOfWidgetAndValue) {

                    //At least an answer item must be checked
                    //If we encounteres a view rather than a compound button the answer follows anyway
                    // depending on a check on the content
                    // 1) TextEdit
                    // 2) Spinner

                    View view = panelWidgetAndValue.getView();
                    // Date and time fields are EditTexts too, so they are checked in this branch
                    // alongside text fields.
                    if (view instanceof  EditText) {
                        //
                        EditText txt      = (EditText) view;
                        // The tag of every EditText here carries a TabGenAcq, since only
                        // createAcqRowPanelEditTextComponent creates them.
                        String   sTmp     = StringUtil.trim(txt.getText().toString());
                        ViewTag  tag      = (ViewTag) txt.getTag();
                        TabGenAcq tga     = tag.getTga();

                        // Check for a required field
                        if (tga.isRequired()) {
                            // Macro type 10 (text) requires non-empty content. Types 20 and 30
                            // (date, time) require only that the field is enabled, meaning its
                            // enable box was ticked or a value was loaded; the content itself is
                            // not checked.
                            if(tga.getMacroTipo() == 10) {
                                if (sTmp.length() <= 0) {
                                    showAcqPanel(tag);
                                    markErrorView(txt, tga.getDescrizione()                                                                                                + ", " + frmQuestion.getString(R.string.msgPanelQuestionValueRequired));
                                    bRet = false;
                                }
                            }
                            else if(tga.getMacroTipo() == 20 || tga.getMacroTipo() == 30) {
                                if (!txt.isEnabled()) {
                                    showAcqPanel(tag);
                                    markErrorView(txt, tga.getDescrizione()                                                                                                + ", " + frmQuestion.getString(R.string.msgPanelQuestionValueRequired));
                                    bRet = false;
                                }
                            }
                        }

                        // Check None empty values against the interval
                        if (bRet && sTmp.length() > 0) {
                            // Range checks run only for non-empty values and only while nothing
                            // has failed. Tipo 1 parses an integer and tipo 2 a double, unparsable
                            // text counting as 0; tipo 3 checks the text length. Example: tipo 1
                            // with limits 1 and 10 and input 12 shows a dialog ending in min: 1
                            // max: 10 and fails.
                            switch(tga.getTipo()) {
                                case 1 :
                                    int minIntVal = tga.getMinIntegerValueLimit();
                                    int maxIntVal = tga.getMaxIntegerValueLimit();
                                    int intValInput = NumberUtil.convertStringToInteger(sTmp, 0);
                                    if (intValInput < minIntVal || intValInput > maxIntVal) {
                                        frmQuestion.showDialog(frmQuestion.getString(R.string.msgFrmQuestionAnswerInvalidValue) + "\n min: " + minIntVal + " max: " + maxIntVal, frmQuestion.getString(R.string.ok));
                                        bRet = false;
                                    }
                                    break;
                                case 2 :
                                    double minDoubleVal   = tga.getMinDoubleValueLimit();
                                    double maxDoubleVal   = tga.getMaxDoubleValueLimit();
                                    double doubleValInput = NumberUtil.convertStringToDouble(sTmp, 0.0);
                                    if ((doubleValInput < minDoubleVal) || (doubleValInput > maxDoubleVal)) {
                                        frmQuestion.showDialog(frmQuestion.getString(R.string.msgFrmQuestionAnswerInvalidValue) + "\n min: " + minDoubleVal + " max: " + maxDoubleVal, frmQuestion.getString(R.string.ok));
                                        bRet = false;
                                    }
                                    break;
                                case 3 :
                                    int minCifre= tga.getMinCharsLenght();
                                    int maxCifre = tga.getMaxCharsLenght();
                                    if (sTmp.length() > maxCifre || sTmp.length() < minCifre) {
                                        frmQuestion.showDialog(frmQuestion.getString(R.string.msgFrmQuestionAnswerInvalidValue) + "\n min: " + minCifre + " max: " + maxCifre, frmQuestion.getString(R.string.ok));
                                        bRet = false;
                                    }
                                    break;
                                default: //several options no deeper control
                            }
                        }

                        // A failing field ends this record's widget loop at once; radio buttons
                        // and check boxes are judged only after the loop.
                        if (!bRet) break;

                    }//end for a fake "edit text"
                    else if (view instanceof RadioButton) {
                        //At least an Answer Item should selected
                        RadioButton rb = (RadioButton) view;
                        // The first radio button and the first check box are kept as the place to
                        // show an item error.
                        if (firstRb == null) {
                            firstRb = rb;
                        }
                        // Any single checked radio button or check box of the record satisfies the
                        // item rule.
                        if (rb.isChecked() && oneAiChecked == false) {
                            oneAiChecked = true;
                        }
                    }//end for an AI that is a "radio button"
                    else if (view instanceof CheckBox) {
                        //At least an Answer Item should selected
                        CheckBox chk = (CheckBox) view;
                        if (firstChk == null) {
                            firstChk = chk;
                        }
                        if (chk.isChecked() && oneAiChecked == false) {
                            oneAiChecked = true;
                        }
                    }//end for an AI that is a "check box"
                    else if (view instanceof Spinner) {

                        Spinner spinn = (Spinner) view;
                        ViewTag tag   = (ViewTag) spinn.getTag();
                        TabGenAcq tga = tag.getTga();

                        // Check for a required field
                        if (tga.isRequired()) {
                            boolean isTgSelected = false;
                            try {
                                // Item 0 of the one-item adapter is the current choice; a blank
                                // key, a null record or any exception counts as nothing selected.
                                LookupItem lookupItemItem = (LookupItem) spinn.getAdapter().getItem(0);
                                TabGen selectedTg = lookupItemItem.getTg();
                                if (selectedTg != null && selectedTg.getKey() != null && !selectedTg.getKey().isEmpty()) {
                                    isTgSelected = true;
                                }
                            }
                            catch(Exception ignored) {
                            }
                            // markErrorView swaps in an error adapter that still holds a blank
                            // record, so this check keeps failing until a record is picked in the
                            // dialog.
                            if (!isTgSelected) {
                                showAcqPanel(tag);
                                markErrorView(spinn, tga.getDescrizione()+ ", " + frmQuestion.getString(R.string.msgPanelQuestionValueRequired));
                                bRet = false;
                            }
                        }

                        if (!bRet) break;
                    }

                }//end of For On ViewAcqPanelWidget
            }//end if (has not vOfAnswerItemAndValue)

            //
            // Detect if at least on AI in this question must be selected
            //
            if (bRet && currentQuestion.isAnswerItemsRequiredInMultiAcq() == true) {
                // Only reached when the fields passed and the question requires answer items: at
                // least one radio button or check box of the record must be checked. The error
                // goes on the first radio button if any, else on the first check box.
                if (oneAiChecked == false) {
                    if (firstRb != null) {
                        ViewTag tag   = (ViewTag) firstRb.getTag();
                        showAcqPanel(tag);
                        firstRb.requestFocus();
                        markErrorView(firstRb, frmQuestion.getString(R.string.msgPanelQuestionValueRequired));
                    }
                    else if(firstChk!=null){
                        ViewTag tag   = (ViewTag) firstChk.getTag();
                        showAcqPanel(tag);
                        firstChk.requestFocus();
                        markErrorView(firstChk, frmQuestion.getString(R.string.msgPanelQuestionValueRequired));
                    }

                    bRet = false;
                }
            }

            // Stopping at the first failing record keeps a single panel open with its errors.
            if (!bRet) break;

        }//end For of DataTable

        return bRet;
    }

    /**
     * Marks a widget as invalid in a way each widget kind can show. A spinner gets an adapter
     * whose single row is a read-only EditText carrying the error; an EditText gets setError; a
     * compound button gets the error, and every compound button of its record turns red until one
     * of them is touched.
     */
    private void markErrorView(View view, final String errorMessage) {
        if (view instanceof Spinner) {
            // Sostituisce il contenuto dello spinner con un campo che mostra l'errore
            final Spinner spinn = (Spinner) view;
            // The blank TabGen keeps the spinner in the not-selected state, so validation keeps
            // failing until a record is picked.
            ArrayList<LookupItem> emptyList = new ArrayList<>();
            emptyList.add(new LookupItem( new TabGen()));
            ArrayAdapter<LookupItem> adapter = new ArrayAdapter<LookupItem>(frmQuestion, R.layout.row_tga_lookup_adapter, emptyList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A fresh EditText is created on each getView call; removing its key listener
                    // blocks typing while setError still shows the message.
                    final EditText txt = new EditText(frmQuestion);
                    txt.setKeyListener(null);
                    txt.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Releasing a touch clears the error and opens the lookup dialog;
                            // returning true consumes every touch so the spinner's own dropdown
                            // never opens.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                txt.setError(null);
                                showTabGenLookupDialog(spinn);
                            }
                            return true;
                        }
                    });
                    txt.setHint("");
                    txt.setCursorVisible(false);
                    txt.setError(errorMessage);
                    txt.requestFocus();
                    return txt;
                }
            };
            spinn.setAdapter(adapter);
        }
        else if (view instanceof EditText) {
            TextView txt = (TextView) view;
            txt.setError(errorMessage);
            txt.requestFocus();
        }
        else if (view instanceof CompoundButton) {
            final CompoundButton aBtnOfGroup = (CompoundButton) view;
            // Made focusable in touch mode so requestFocus can land on it and the error is shown.
            aBtnOfGroup.setFocusableInTouchMode(true);
            aBtnOfGroup.requestFocus();
            aBtnOfGroup.setError(errorMessage);
            try {
                // Evidenzia in rosso tutti i bottoni del gruppo, ripristinandoli al primo tocco
                ViewTag srcTag = (ViewTag) aBtnOfGroup.getTag();
                // All compound buttons of the same record are painted red. Touching any of them
                // (on release) restores the default color, clears the error and drops focus for
                // the whole group; the listener returns false, so the touch still toggles the
                // button.
                Vector<ViewAcqPanelWidget> vOfWV = acqStructure.get(srcTag.getTg().getKey()).getvOfWidgetAndValue();
                for (ViewAcqPanelWidget panelWidgetAndValue : vOfWV) {
                    View anotherView = panelWidgetAndValue.getView();
                    if (anotherView instanceof CompoundButton) {
                        CompoundButton cb = (CompoundButton) anotherView;
                        cb.setTextColor(Color.RED);
                        cb.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    try {
                                        ViewTag groupTag = (ViewTag) aBtnOfGroup.getTag();
                                        Vector<ViewAcqPanelWidget> vOfGroupWV = acqStructure.get(groupTag.getTg().getKey()).getvOfWidgetAndValue();
                                        for (ViewAcqPanelWidget groupWidget : vOfGroupWV) {
                                            View groupView = groupWidget.getView();
                                            if (groupView instanceof CompoundButton) {
                                                CompoundButton groupBtn = (CompoundButton) groupView;
                                                groupBtn.setTextColor(defaultCompoundButtonTextColor);
                                                groupBtn.setError(null);
                                                groupBtn.setFocusableInTouchMode(false);
                                                groupBtn.clearFocus();
                                            }
                                        }
                                    }
                                    catch (Exception E) {
                                        E.printStackTrace();
                                    }
                                }
                                return false;
                            }
                        });
                    }
                }
            }
            catch (Exception E) {
                E.printStackTrace();
            }
        }
    }


    /**
     * Returns true without reading the activity result.
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public boolean setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }


    /**
     * Serializes the whole answer: every shown record is refreshed from its widgets, while records
     * not shown keep their stored values.
     */
    @Override
    public String getCurrentAnswerValue() {
        String aVal = getCurrentAnswerValue(null, true);
        Log.println("aVal: " + aVal);
        return aVal;
    }

    /**
     * Joins each record's widget values in list order, each followed by |: text as typed, a
     * checked item as its idi, an unchecked one as empty, a lookup as table:key. The record goes
     * into acqPrevAnswer's live map when any value is non-empty and is removed otherwise; the
     * entire map is then serialized, so a call for one record still returns all records. Example:
     * text 5, a disabled date and two radio buttons with the second (idi 7) checked give 5|||7|.
     */
    private String getCurrentAnswerValue(TabGen tg, boolean skipDisabled) {
        StringBuffer sVal = new StringBuffer();

        Hashtable hsVal   = acqPrevAnswer.getHsVals();
        Vector<TabGen> vTmpData = null;

        // With tg only that record is refreshed; with null every record in vData is.
        if (tg != null) {
            vTmpData = new Vector<>();
            vTmpData.add(tg);
        }
        else {
            vTmpData = vData;
        }

        int s   = vTmpData.size();
        for (int i = 0; i < s; i++) {

            String sTmpTot = "";
            StringBuffer sRecorVal = new StringBuffer();
            TabGen dataTg = vTmpData.get(i);

            Vector<ViewAcqPanelWidget> vOfWidgetAndValue = acqStructure.get(dataTg.getKey()).getvOfWidgetAndValue();
            if (vOfWidgetAndValue != null) {
                for (ViewAcqPanelWidget panelWidgetAndValue : vOfWidgetAndValue) {
                    View view = panelWidgetAndValue.getView();
                    if (view instanceof  EditText) {
                        EditText txt = (EditText) view;
                        String sTmp  = "";
                        // A disabled field contributes an empty value; read-only fields and date
                        // or time fields whose enable box is off are disabled, so they store
                        // nothing.
                        if (skipDisabled == true && txt.isEnabled() == false) {
                            sTmp = "";
                        }
                        else {
                            sTmp = StringUtil.trim(txt.getText().toString());
                            // A lone - in a numeric field (tipo 1 or 2) counts as no value and is
                            // also cleared from the field itself.
                            if (sTmp.equals("-")) {
                                ViewTag tag = (ViewTag) txt.getTag();
                                switch(tag.getTga().getTipo()) {
                                    case 1 :
                                    case 2 :
                                        txt.setText("");
                                        sTmp = "";
                                        break;
                                }
                            }
                        }
                        sTmpTot   += sTmp;
                        sRecorVal.append(sTmp + "|");
                    }
                    else if (view instanceof CompoundButton) {
                        CompoundButton cbBtn = (CompoundButton) view;
                        String sTmp  = "";
                        ViewTag tag = (ViewTag) cbBtn.getTag();
                        if (cbBtn.isChecked()) {
                            // A checked item stores its idi; the position in the record value
                            // tells which item it belongs to.
                            sTmp = String.valueOf(tag.getAi().getIdi());
                        }
                        sTmpTot   += sTmp;
                        sRecorVal.append(sTmp + "|");

                    }//end if for the radio button
                    else if (view instanceof Spinner) {

                        Spinner spinn = (Spinner) view;
                        String sTmp   = "";
                        // Item 0 of the one-item adapter is the current choice.
                        Object oItem  = spinn.getAdapter().getItem(0);

                        if (oItem != null) {
                            LookupItem lItem = (LookupItem) oItem;
                            TabGen tgItem = lItem.getTg();
                            // A null record or one with an empty table name gives an empty value.
                            // The key's lookup separator is swapped for the util separator before
                            // storing, and swapped back when the field is prefilled.
                            if (tgItem != null && tgItem.getTabName() != null && !tgItem.getTabName().isEmpty()) {
                                sTmp = tgItem.getTabName() + ":" + AppDataCollection.replaceLookupSeparatorWithUtilSeparator(tgItem.getKey());
                            }
                        }

                        sTmpTot   += sTmp;
                        sRecorVal.append(sTmp + "|");

                    }//end if for the Lookup Spinner

                }//end For of compound buttons
            }

            // Presence in the map depends on the concatenation of all values, so a record whose
            // widgets are all empty disappears from the answer.
            if (sTmpTot.length() > 0) {
                hsVal.put(dataTg.getKey(), sRecorVal.toString());
            }
            else {
                hsVal.remove(dataTg.getKey());
            }
        }
        sVal.append(AppDataCollection.getLookupAcqAnswerAsString(hsVal));

        return sVal.toString();
    }

    /**
     * Builds the extended answer list. Stored entries of records not shown are kept and renumbered
     * from 1, then one entry per filled field, checked item or chosen lookup of each shown record
     * is appended with the next progressivo. Keys look like |T|-|K|-|a|-|idgracq|-|idacq| for
     * fields and |T|-|K|-|i|-|idri|-|idi| for items. Example: two kept entries get 1 and 2, and a
     * filled text field then gets 3.
     */
    @Override
    public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {

        Vector<AnswerExt> vRet = new Vector<>();
        int progressivo = 0;
        Vector<String> vKeys = new Vector<>();


        //
        // Add the recovered answers ext from previous opened forms, except the answer that will be
        // re-collected
        //
        for (TabGen tg : vData) {

            // Every stored entry whose key contains |table|-|key|-| of a shown record is dropped
            // from vacqPrevAnswerExt itself, since it is collected again below from the widgets.
            String pKey = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|-|";

            int sn = vacqPrevAnswerExt.size();
            for (int n = 0; n < sn; n++) {
                AnswerExt awExt = vacqPrevAnswerExt.get(n);
                if (awExt.getKeyval().indexOf(pKey) >= 0) {
                    // After a removal the index and bound both step back, so the element shifted
                    // into slot n is not skipped.
                    vacqPrevAnswerExt.remove(n);
                    n--;
                    sn--;
                }
            }
        }

        int sn = vacqPrevAnswerExt.size();
        for (int n = 0; n < sn; n++) {
            AnswerExt awExt = vacqPrevAnswerExt.get(n);
            // The kept entries are renumbered in place; they are the same objects that
            // vacqPrevAnswerExt holds.
            progressivo += 1;
            awExt.setProgressivo(progressivo);
            vRet.add(awExt);
        }

        //
        // Re-collect answer ext, for on-going opened form
        //
        for (TabGen tg : vData) {
            Vector<ViewAcqPanelWidget> vOfWidgetAndValue = acqStructure.get(tg.getKey()).getvOfWidgetAndValue();
            if (vOfWidgetAndValue != null) {
                for (ViewAcqPanelWidget panelWidgetAndValue : vOfWidgetAndValue) {
                    View view = panelWidgetAndValue.getView();
                    if (view instanceof EditText) {
                        EditText txt = (EditText) view;

                        // Only enabled, non-empty fields (text, date or time) produce an entry;
                        // disabled and read-only fields are left out.
                        if (txt.isEnabled()) {

                            ViewTag viewTag    = (ViewTag) txt.getTag();
                            String  sTmp       = StringUtil.trim(txt.getText().toString());

                            if (sTmp.length() > 0) {

                                TabGenAcq tga = viewTag.getTga();

                                String key = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|-|" + "a" + "|-|" + tga.getIdgracq() + "|-|" + tga.getIdacq() + "|";
                                // vKeys keeps keys unique within this call, so one field or item
                                // gives at most one entry.
                                if (!vKeys.contains(key)) {
                                    vKeys.add(key);

                                    progressivo += 1;
                                    AnswerExt awExt = new AnswerExt(currentQuestion.getIdq(), currentQuestion.getIdd(), 0, progressivo,
                                            key, sTmp, "", "", "","","","","","","",
                                            tg, tga);
                                    vRet.add(awExt);
                                }
                            }
                        }
                    }
                    else if (view instanceof CompoundButton) {
                        CompoundButton cbBtn = (CompoundButton) view;
                        ViewTag viewTag = (ViewTag) cbBtn.getTag();
                        if (cbBtn.isChecked()) {

                            // Unlike the answer value, an item entry records both idri and idi in
                            // its key and carries no text.
                            String key = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|-|" + "i" + "|-|" + viewTag.getAi().getIdri() + "|-|" + viewTag.getAi().getIdi() + "|";
                            if (!vKeys.contains(key)) {
                                vKeys.add(key);

                                progressivo += 1;
                                AnswerExt awExt = new AnswerExt(currentQuestion.getIdq(), currentQuestion.getIdd(), 0, progressivo,
                                        key, "", "", "", "","","","","","","",
                                        tg);
                                vRet.add(awExt);
                            }
                        }

                    }//end if for the radio button
                    else if (view instanceof Spinner) {

                        Spinner spinn = (Spinner) view;
                        ViewTag viewTag = (ViewTag) spinn.getTag();
                        Object oItem = spinn.getAdapter().getItem(0);

                        if (oItem != null) {
                            LookupItem lItem = (LookupItem) oItem;
                            TabGen tgItem = lItem.getTg();
                            // A lookup gives an entry whenever the chosen record has a non-null
                            // key; the entry stores that record's table name and key.
                            if (tgItem != null && tgItem.getKey() != null) {

                                TabGenAcq tga = viewTag.getTga();

                                String key = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|-|" + "a" + "|-|" + tga.getIdgracq() + "|-|" + tga.getIdacq() + "|";
                                if (!vKeys.contains(key)) {
                                    vKeys.add(key);

                                    progressivo += 1;
                                    AnswerExt awExt = new AnswerExt(currentQuestion.getIdq(), currentQuestion.getIdd(), 0, progressivo,
                                            key, tgItem.getTabName(), tgItem.getKey(), "", "","","","","","","",
                                            tg);
                                    vRet.add(awExt);
                                }
                            }
                        }

                    }//end if for the Lookup Spinner
                }
            }
        }

        return vRet;
    }

    /**
     * Builds summary rows: stored rows are kept unless their tag is the key of a shown record,
     * then one new row per shown record that has something to show, in vData order. Each new row
     * starts with the record's val01 and continues with one description/value pair per filled
     * field, checked item (empty value) or chosen lookup (its val01).
     */
    @Override
    public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {

        Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<>();

        // LinkedHashMap keeps records in vData order; vShownKeys lists every shown record, filled
        // or not, so stored rows of records emptied since are dropped too.
        LinkedHashMap hsVal = new LinkedHashMap();
        Vector<String> vShownKeys = new Vector<>();
        for (TabGen tg : vData) {
            vShownKeys.add(tg.getKey());
            Vector<String> vDesc = new Vector<>();
            Vector<String> vVal  = new Vector<>();

            Vector<ViewAcqPanelWidget> vOfWidgetAndValue = acqStructure.get(tg.getKey()).getvOfWidgetAndValue();
            if (vOfWidgetAndValue != null) {
                for (ViewAcqPanelWidget panelWidgetAndValue : vOfWidgetAndValue) {
                    View view = panelWidgetAndValue.getView();
                    if (view instanceof EditText) {
                        EditText txt = (EditText) view;
                        ViewTag viewTag   = (ViewTag) txt.getTag();
                        // Disabled fields are skipped unless read-only, so read-only values appear
                        // here although the answer value and extended answers leave them out; date
                        // or time fields whose enable box is off are skipped.
                        if(!txt.isEnabled() && !viewTag.getTga().isReadOnly()) {
                            continue;
                        }
                        String sTmp = StringUtil.trim(txt.getText().toString());
                        // Same rule as in the answer value: a lone - in a numeric field counts as
                        // empty, but the field is not changed here.
                        if (sTmp.equals("-")) {
                            if (viewTag.getTga().getTipo() == 1 ||
                                    viewTag.getTga().getTipo() == 2) {
                                sTmp = "";
                            }
                        }
                        if (sTmp.length() > 0) {
                            vDesc.add(viewTag.getTga().getDescrizione());
                            vVal.add(sTmp);
                        }
                    }
                    else if (view instanceof CompoundButton) {
                        CompoundButton cbBtn = (CompoundButton) view;
                        ViewTag viewTag   = (ViewTag) cbBtn.getTag();
                        if (cbBtn.isChecked()) {
                            vDesc.add(viewTag.getAi().getDesc());
                            vVal.add("");
                        }

                    }//end if for the radio button
                    else if (view instanceof Spinner) {

                        Spinner spinn = (Spinner) view;
                        ViewTag viewTag    = (ViewTag) spinn.getTag();
                        Object oItem = spinn.getAdapter().getItem(0);
                        if (oItem != null) {
                            LookupItem lItem = (LookupItem) oItem;
                            TabGen tgItem = lItem.getTg();
                            if (tgItem != null) {
                                String sVal=tgItem.getVal01();
                                if(!sVal.isEmpty()){
                                    vDesc.add(viewTag.getTga().getDescrizione());
                                    vVal.add(sVal);
                                }
                            }
                        }

                    }//end if for the Lookup Spinner

                }

                // Only records with at least one description/value pair get a row.
                if (vDesc.size() > 0)
                    hsVal.put(tg.getKey(), new SummaryTag(tg,vDesc, vVal));
                else
                    hsVal.remove(tg.getKey());
            }
        }

        //
        // Add the recovered summary rows from previous opened forms, except those which will be
        // re-collected
        //
        if (vPrevSummaryRow != null) {
            // Stored rows come first, ahead of the rows rebuilt below.
            for (AppDataCollectionSummary.SummaryRow summaryRow : vPrevSummaryRow) {
                if (!vShownKeys.contains(summaryRow.getTag()))
                    vRet.add(summaryRow);
            }
        }

        //
        // Re-collect summary rows, for on-going opened form
        //
        if (!hsVal.isEmpty()) {

            int count = 0;

            Iterator en = hsVal.keySet().iterator();
            while (en.hasNext()) {

                count += 1;

                // The second argument is the question's isHeaderOmittedInSummary for the first
                // rebuilt row and true for every later one.
                AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(currentQuestion, ((count > 1) ? true : currentQuestion.isHeaderOmittedInSummary()));

                String   sKey      = (String) en.next();
                SummaryTag htmlSTag = (SummaryTag) hsVal.get( sKey );

                // With a table definition the generator also receives the record for its table
                // data.
                if (tgDef != null)
                    summaryRowGenerator.setValTable(tgDef, htmlSTag.getTabGen());

                summaryRowGenerator.setVal1(htmlSTag.getTabGen().getVal01());
                summaryRowGenerator.addRow();

                int c = htmlSTag.getvDesc().size();
                for (int n = 0; n < c; n++) {
                    summaryRowGenerator.setVal1( htmlSTag.getvDesc().get(n));
                    summaryRowGenerator.setVal2( htmlSTag.getvVal().get(n));
                    summaryRowGenerator.addRow();
                }

                AppDataCollectionSummary.SummaryRow summaryRow = summaryRowGenerator.getSummaryRow();
                // Tagging the row with the record key lets the next call recognise and replace it.
                summaryRow.setTag(sKey);

                vRet.add(summaryRow);
            }
        }
        return vRet;
    }


    /**
     * Metodo usato quando la domanda è configurata per una acquisisione di una domanda da domanda in multi record
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private Vector<ViewAcqPanelWidget> createAcqRowPanelEditTextComponent(final TabGen tg, LinearLayout acqRowComponentContainer) {

        // Builds one labelled block per TabGenAcq of the question: macro type 10 a text field, 20
        // a date, 30 a time, 40 a lookup spinner, each followed by a one-pixel separator. Each
        // field is prefilled from the stored answer at position tgaIndex + 1 when the record has
        // any stored value, otherwise from its default. Returns the created widgets in TabGenAcq
        // order; any other macro type adds only its label and separator.
        Vector<TabGenAcq> vTabGenAcq = currentQuestion.getAvailableTabGenAcq();

        Vector<ViewAcqPanelWidget> vOfWidgetAndValue = new Vector<>();
        if (vTabGenAcq != null) {

            int size = vTabGenAcq.size();
            for (int tgaIndex = 0; tgaIndex < size; tgaIndex++) {

                final TabGenAcq tga = vTabGenAcq.elementAt(tgaIndex);

                // Costruisco la row
                LinearLayout acqRowView = new LinearLayout(frmQuestion);
                acqRowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                acqRowView.setOrientation(LinearLayout.VERTICAL);
                acqRowView.setPadding(20, 4, 4, 4);

                //Label
                TextView acqLbl = new TextView(new ContextThemeWrapper(frmQuestion, R.style.Theme_Mdc_Light));
                acqLbl.setText( Html.fromHtml(tga.getDescrizione()) );
                acqRowView.addView(acqLbl);

                //Table Gen Acq template row
                switch (tga.getMacroTipo()) {

                    case 10:
                        {
                            LinearLayout llRow = (LinearLayout) inflater.inflate(R.layout.row_tga_text, null);
                            final EditText acqTxt   = llRow.findViewById(R.id.acqTxt);
                            // Starts enabled unless the question is read-only or the address must
                            // come from maps. For tipo 1 to 3 the enabled state is then reset from
                            // the field's own read-only flag alone, and the question's read-only
                            // flag acts only through focusability.
                            acqTxt.setEnabled(currentQuestion.isReadOnly() ? false : !tga.isMapsAddressAcquireMandatory());
                            acqTxt.setVisibility(View.VISIBLE);
                            // The tag's TabGenAcq is what validation, the answer value and the
                            // summary read for this field.
                            acqTxt.setTag(new ViewTag(tg, tga, ViewTag.VIEWTAG_TYPE_EDITTEXT_ACQ));

                            switch (tga.getTipo()) {
                                case 1:
                                    acqTxt.setInputType(InputType.TYPE_CLASS_NUMBER  | InputType.TYPE_NUMBER_FLAG_SIGNED);
                                    acqTxt.setFilters(filterArrayInteger);
                                    NumericTextWatcher.watchText(acqTxt, false);
                                    acqTxt.setEnabled(tga.isReadOnly() ? false : true);
                                    acqTxt.setFocusable(!currentQuestion.isReadOnly() && !tga.isReadOnly());
                                    break;

                                case 2:
                                    acqTxt.setInputType(InputType.TYPE_CLASS_NUMBER  | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                                    acqTxt.setFilters(filterArrayDecimal);
                                    NumericTextWatcher.watchText(acqTxt, true);
                                    acqTxt.setEnabled(tga.isReadOnly() ? false : true);
                                    acqTxt.setFocusable(!currentQuestion.isReadOnly() && !tga.isReadOnly());
                                    break;

                                case 3:
                                    acqTxt.setInputType(InputType.TYPE_CLASS_TEXT  | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
                                    acqTxt.setFilters(filterArrayText);
                                    acqTxt.setEnabled(tga.isReadOnly() ? false : true);
                                    acqTxt.setFocusable(!currentQuestion.isReadOnly() && !tga.isReadOnly());
                                    break;

                            }

                            // The capture button stays hidden unless maps or barcode capture is
                            // configured, maps taking precedence. A mandatory capture removes the
                            // key listener so the value cannot be typed; the click enables and
                            // focuses the field before frmQuestion starts the capture.
                            ImageView acqBtn = llRow.findViewById(R.id.acqBtn);
                            acqBtn.setVisibility(View.GONE);
                            if (tga.isMapsAddressAcquireMandatory() || tga.isMapsAddressAcquireOptional()) {
                                acqBtn.setBackgroundResource(R.drawable.panel_btn_maps);
                                acqBtn.setVisibility(View.VISIBLE);
                                if (tga.isMapsAddressAcquireMandatory())
                                    acqTxt.setKeyListener(null);
                                acqBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        acqTxt.setEnabled(true);
                                        acqTxt.setFocusable(true);
                                        acqTxt.requestFocus();
                                        frmQuestion.showMapsAddressChoice();
                                    }
                                });
                            }
                            else if (tga.isBarcodeAcquireMandatory() || tga.isBarcodeAcquireOptional()) {
                                acqBtn.setBackgroundResource(R.drawable.panel_btn_barcode);
                                acqBtn.setVisibility(View.VISIBLE);
                                if (tga.isBarcodeAcquireMandatory())
                                    acqTxt.setKeyListener(null);
                                acqBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        acqTxt.setEnabled(true);
                                        acqTxt.setFocusable(true);
                                        acqTxt.requestFocus();
                                        frmQuestion.showBarcodeCapture();
                                    }
                                });
                            }


                            // The stored answer wins: defaults are used only when the record has
                            // no stored value at all, not field by field.
                            if (acqPrevAnswer.hasValorized(tg.getKey())) {
                                String sTmp = acqPrevAnswer.getStkVals(tg.getKey()).getString(tgaIndex + 1);
                                if (sTmp != null && sTmp.length() > 0) {
                                    acqTxt.setText(sTmp);
                                }
                            } //This second condition dictates which value prevale
                            else if (acqDefaultValue.hasDefaulted(tg)) {
                                // Default text comes from the |a|-|idgracq|-|idacq|-| entry of the
                                // record's default string.
                                String defVal = acqDefaultValue.getDefaultValueForTabGenAcqTextField(tg, tga.getIdgracq(), tga.getIdacq());
                                if (defVal.length() > 0) {
                                    acqTxt.setText(defVal);
                                }
                            }


                            acqRowView.addView(llRow);
                            vOfWidgetAndValue.add(new ViewAcqPanelWidget(PanelQuestionAnswerLookupAcq.ValueType.TEXT, acqTxt));
                        }
                        break;

                    case 20:
                        {
                            LinearLayout llRowDt = (LinearLayout) inflater.inflate(R.layout.row_tga_datetime, null);
                            final CheckBox chkEnableDt = llRowDt.findViewById(R.id.chkEnableDtTm);
                            final EditText txtDt   = llRowDt.findViewById(R.id.txtDtTm);
                            // The enabled flag is first set from the question's read-only flag and
                            // then forced off, so the field always starts disabled; ticking the
                            // box, or loading a value, enables it.
                            txtDt.setEnabled(!currentQuestion.isReadOnly());
                            txtDt.setClickable(!currentQuestion.isReadOnly());
                            txtDt.setEnabled(false);
                            txtDt.setTag(new ViewTag(tg, tga, ViewTag.VIEWTAG_TYPE_EDITDATE_ACQ));
                            EditTextAsDateTime edtAsDt = new EditTextAsDateTime(txtDt, EditTextAsDateTime.FieldType.DATE);

                            chkEnableDt.setVisibility(currentQuestion.isReadOnly() ? View.GONE : View.VISIBLE);
                            // The box drives the enabled state, and the enabled state decides
                            // whether the date counts in the answer and in validation.
                            chkEnableDt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    txtDt.setEnabled(chkEnableDt.isChecked());
                                }
                            });
                            // This replaces the visibility set above: the box is hidden only for a
                            // read-only field or question.
                            chkEnableDt.setVisibility((currentQuestion.isReadOnly() || tga.isReadOnly()) ? View.GONE : View.VISIBLE);

                            // A stored date is parsed with the DATETYPE_DD_BARRA_MM_BARRA_YYYY
                            // format; the field is enabled and the box ticked unless the field is
                            // read-only, in which case the value shows in a disabled field.
                            if (acqPrevAnswer.hasValorized(tg.getKey())) {
                                String sTmp = acqPrevAnswer.getStkVals(tg.getKey()).getString(tgaIndex + 1);
                                if (sTmp != null && sTmp.length() > 0) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(AppDateTime.convertStringToDate(sTmp, AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY));
                                    edtAsDt.setDateTime(cal.getTime());
                                    txtDt.setEnabled(!tga.isReadOnly());
                                    chkEnableDt.setChecked(!tga.isReadOnly());
                                }
                            }//This second condition dictates which value prevale
                            else if (acqDefaultValue.hasDefaulted(tg)) {
                                // Defaults use the same date format and enable the field the same
                                // way.
                                String defVal = acqDefaultValue.getDefaultValueForTabGenAcqTextField(tg, tga.getIdgracq(), tga.getIdacq());
                                if (defVal.length() > 0) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(AppDateTime.convertStringToDate(defVal, AppDateTime.DATETYPE_DD_BARRA_MM_BARRA_YYYY));
                                    edtAsDt.setDateTime(cal.getTime());
                                    txtDt.setEnabled(!tga.isReadOnly());
                                    chkEnableDt.setChecked(!tga.isReadOnly());
                                }
                            }

                            acqRowView.addView(llRowDt);
                            vOfWidgetAndValue.add(new ViewAcqPanelWidget(PanelQuestionAnswerLookupAcq.ValueType.DATE, txtDt));
                        }
                        break;

                    case 30:
                        {
                            LinearLayout llRowTm = (LinearLayout) inflater.inflate(R.layout.row_tga_datetime, null);
                            final CheckBox chkEnableTm = llRowTm.findViewById(R.id.chkEnableDtTm);
                            final EditText txtTm = llRowTm.findViewById(R.id.txtDtTm);
                            txtTm.setEnabled(!currentQuestion.isReadOnly());
                            txtTm.setClickable(!currentQuestion.isReadOnly());
                            // As with dates, the time field starts disabled until its box is
                            // ticked or a value is loaded.
                            txtTm.setEnabled(false);
                            txtTm.setTag(new ViewTag(tg, tga, ViewTag.VIEWTAG_TYPE_EDITTIME_ACQ));
                            EditTextAsDateTime edtAsTm = new EditTextAsDateTime(txtTm, EditTextAsDateTime.FieldType.TIME);

                            chkEnableTm.setVisibility(currentQuestion.isReadOnly() ? View.GONE : View.VISIBLE);
                            chkEnableTm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CheckBox btn = (CheckBox) v;
                                    txtTm.setEnabled(btn.isChecked());
                                }
                            });
                            chkEnableTm.setVisibility((currentQuestion.isReadOnly() || tga.isReadOnly()) ? View.GONE : View.VISIBLE);

                            // Stored and default times are parsed with TIMETYPE_HH_DUEPUNTI_MM and
                            // enable the field unless it is read-only.
                            if (acqPrevAnswer.hasValorized(tg.getKey())) {
                                String sTmp = acqPrevAnswer.getStkVals(tg.getKey()).getString(tgaIndex + 1);
                                if (sTmp != null && sTmp.length() > 0) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(AppDateTime.convertStringToTime(sTmp, AppDateTime.TIMETYPE_HH_DUEPUNTI_MM));
                                    edtAsTm.setDateTime(cal.getTime());
                                    chkEnableTm.setChecked(!tga.isReadOnly());
                                    txtTm.setEnabled(!tga.isReadOnly());
                                }
                            }//This second condition dictates which value prevale
                            else if (acqDefaultValue.hasDefaulted(tg)) {
                                String defVal = acqDefaultValue.getDefaultValueForTabGenAcqTextField(tg, tga.getIdgracq(), tga.getIdacq());
                                if (defVal.length() > 0) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(AppDateTime.convertStringToTime(defVal, AppDateTime.TIMETYPE_HH_DUEPUNTI_MM));
                                    edtAsTm.setDateTime(cal.getTime());
                                    chkEnableTm.setChecked(!tga.isReadOnly());
                                    txtTm.setEnabled(!tga.isReadOnly());
                                }
                            }

                            acqRowView.addView(llRowTm);
                            vOfWidgetAndValue.add(new ViewAcqPanelWidget(PanelQuestionAnswerLookupAcq.ValueType.TIME, txtTm));
                        }
                        break;

                    case 40:
                        {
                            LinearLayout llRowLkp = (LinearLayout) inflater.inflate(R.layout.row_tga_lookup, null);
                            final Spinner acqSpinn   = llRowLkp.findViewById(R.id.acqSpinn);
                            // Disabled for a read-only question; Android does not pass touches to
                            // the touch listener of a disabled view, so the dialog cannot open
                            // then.
                            acqSpinn.setEnabled(currentQuestion.isReadOnly() ? false : true);
                            acqSpinn.setVisibility(View.VISIBLE);
                            acqSpinn.setTag(new ViewTag(tg, tga, ViewTag.VIEWTAG_TYPE_LOOKUP_ACQ));
                            // Starts with the blank item meaning no choice.
                            emptyLookup(acqSpinn);
                            // Releasing a touch opens the lookup dialog; returning true consumes
                            // every touch so the spinner's own dropdown never shows.
                            acqSpinn.setOnTouchListener(new View.OnTouchListener() {
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        showTabGenLookupDialog((Spinner) v);
                                    }
                                    return true;
                                }
                            });

                            if (acqPrevAnswer.hasValorized(tg.getKey())) {
                                // Stored values are table:key with the util separator, which is
                                // swapped back to the lookup separator. The text before the first
                                // colon is the table name and the rest is the record key: T:K1
                                // gives table T and key K1.
                                String sTmp = AppDataCollection.replaceUtilSeparatorWithLookupSeparator(acqPrevAnswer.getStkVals(tg.getKey()).getString(tgaIndex + 1));
                                if (sTmp != null && sTmp.length() > 0) {
                                    String tabName = sTmp.substring(0, sTmp.indexOf(":"));
                                    String recKey  = sTmp.substring(sTmp.indexOf(":") + 1);
                                    setLookup( acqSpinn, tabName, recKey );
                                }
                            }//This second condition dictates which value prevale
                            else if (acqDefaultValue.hasDefaulted(tg)) {
                                String defVal = acqDefaultValue.getDefaultValueForTabGenAcqTextField(tg, tga.getIdgracq(), tga.getIdacq());
                                if (defVal.length() > 0) {
                                    String tabName = defVal.substring(0, defVal.indexOf(":"));
                                    String recKey  = defVal.substring(defVal.indexOf(":") + 1);
                                    setLookup(acqSpinn, tabName, recKey);
                                }
                            }

                            acqRowView.addView(llRowLkp);
                            vOfWidgetAndValue.add(new ViewAcqPanelWidget(PanelQuestionAnswerLookupAcq.ValueType.LOOKUP, acqSpinn));
                        }
                        break;
                }


                // One-pixel-high separator under each field block.
                LinearLayout llSeparator = new LinearLayout(frmQuestion);
                LinearLayout.LayoutParams llpSeparator = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                llpSeparator.weight = 0;
                llSeparator.setLayoutParams(llpSeparator);
                // If calling setBackground throws, setBackgroundColor applies the same color
                // instead.
                try {
                    llSeparator.setBackground(new ColorDrawable(frmQuestion.getResources().getColor(com.belsaro.android.lib.R.color.lightSeparator)));
                } catch (Throwable e) {
                    llSeparator.setBackgroundColor(frmQuestion.getResources().getColor(com.belsaro.android.lib.R.color.lightSeparator));
                }
                acqRowView.addView(llSeparator);


                //Add the table gen acq row led form
                acqRowComponentContainer.addView(acqRowView);

            }//end for TabGenAcq

        }//is there any TabGenAcq
        return vOfWidgetAndValue;
    }

    /**
     * Metodo usato quando la domanda è configurata per un'acquisisione di una domanda di risposte in multi record
     */
    @SuppressLint("NewApi")
    private Vector<ViewAcqPanelWidget> createAcqRowPanelItemsComponent(TabGen tg, LinearLayout acqRowComponentContainer) {

        // Adds one radio button (single-select question) or check box per answer item, only when
        // the question has an idri above 0 and items. Prefill reads position index + 1 + the
        // number of TabGenAcq, because items follow the fields in the stored value: with 2 fields,
        // item index 2 reads position 5. A non-empty value there checks the item and an empty one
        // unchecks it; without a stored value the default string decides.
        Vector<AnswerItem> vAnswerItems = currentQuestion.getAvailableAnswerItems();
        Vector<TabGenAcq> vTabGenAcq    = currentQuestion.getAvailableTabGenAcq();

        Vector<ViewAcqPanelWidget> vOfWidgetAndValue = new Vector<>();

        int tabGenAcqSize = 0;
        if (vTabGenAcq != null && vTabGenAcq.size() > 0) {
            tabGenAcqSize = vTabGenAcq.size();
        }

        if (currentQuestion.getIdri() > 0 && vAnswerItems != null && vAnswerItems.size() > 0) {

            int size = vAnswerItems.size();
            for (int index = 0; index < size; index++) {
                AnswerItem ai = vAnswerItems.elementAt(index);
                CompoundButton cbBtn = null;
                LinearLayout acqRowView = null;
                if (currentQuestion.isTgaAnswerItemsSingleSelect()) {

                    acqRowView = (LinearLayout) inflater.inflate(R.layout.row_tga_radiobutton, null);
                    RadioButton rb = acqRowView.findViewById(R.id.itemValueRbAcq);
                    rb.setEnabled(currentQuestion.isReadOnly() ? false : true);
                    // The tag's answer item supplies idi for the answer value and idri and idi for
                    // extended answers.
                    rb.setTag(new ViewTag(tg, ai, ViewTag.VIEWTAG_TYPE_RB_ACQ));
                    rb.setText( Html.fromHtml(ai.getDesc()) );
                    rb.setFocusable(true);
                    // Each button reports clicks to onClick, which keeps radio buttons
                    // single-select within the record.
                    rb.setOnClickListener(this);
                    cbBtn = rb;
                }
                else {
                    acqRowView = (LinearLayout) inflater.inflate(R.layout.row_tga_checkbox, null);
                    CheckBox chk = acqRowView.findViewById(R.id.itemValueChkAcq);
                    chk.setEnabled(currentQuestion.isReadOnly() ? false : true);
                    chk.setTag(new ViewTag(tg, ai, ViewTag.VIEWTAG_TYPE_CHK_ACQ));
                    chk.setText( Html.fromHtml(ai.getDesc()) );
                    chk.setFocusable(true);
                    chk.setOnClickListener(this);
                    cbBtn = chk;
                }

                if (acqPrevAnswer.hasValorized(tg.getKey())) {
                    String sTmp = acqPrevAnswer.getStkVals(tg.getKey()).getString(index + 1 + tabGenAcqSize);
                    if (sTmp != null && sTmp.length() > 0) {
                        cbBtn.setChecked(true);
                    }
                    else {
                        cbBtn.setChecked(false);
                    }
                }//This second condition dictates which value prevale
                else if (acqDefaultValue.hasDefaulted(tg)) {
                    if (acqDefaultValue.getDefaultValueForTabGenAcqCheckField(tg, ai.getIdri(), ai.getIdi())) {
                        cbBtn.setChecked(true);
                    }
                }

                // Items are both added to the panel and returned, so the caller can merge them
                // after the fields.
                vOfWidgetAndValue.add(new ViewAcqPanelWidget(PanelQuestionAnswerLookupAcq.ValueType.BOOLEAN, cbBtn));
                acqRowComponentContainer.addView(acqRowView);
            }//end for Item
        }//is there any AnswerItem

        return vOfWidgetAndValue;
    }

    /**
     * Builds a record's widgets once, guarded by the panel tag's state. The visual order depends
     * on isAnswerItemsTopInMultiAcq, but the stored list always puts fields before items, matching
     * the positions used in the answer value and at prefill.
     */
    private void setAcqRowPanelComponet(TabGen tg, LinearLayout acqRowComponentContainer) {

        ViewTag tag = (ViewTag) acqRowComponentContainer.getTag();

        // I componenti vengono creati una sola volta per pannello
        if(tag.getState() != ViewTag.VIEWTAG_STATE_INITIALIZED) {

            // The state is set before building, so later calls from showAcqPanel or
            // onAddComponents return without rebuilding.
            tag.setState(ViewTag.VIEWTAG_STATE_INITIALIZED);

            // Creazione box editText con yes no o cbox dinamicamente
            // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
            //

            Vector<ViewAcqPanelWidget> vOfItemsWidgetAndValue;
            Vector<ViewAcqPanelWidget> vOfEditTextWidgetAndValue;

            if (currentQuestion.isAnswerItemsTopInMultiAcq()) {
                vOfItemsWidgetAndValue    = createAcqRowPanelItemsComponent(tg, acqRowComponentContainer);
                vOfEditTextWidgetAndValue = createAcqRowPanelEditTextComponent(tg, acqRowComponentContainer);
            }
            else {
                vOfEditTextWidgetAndValue = createAcqRowPanelEditTextComponent(tg, acqRowComponentContainer);
                vOfItemsWidgetAndValue    = createAcqRowPanelItemsComponent(tg, acqRowComponentContainer);
            }

            //
            // Metto tutto in un unico contenitore
            //
            Vector<ViewAcqPanelWidget> vOfWidgetAndValue = new Vector<>();
            for (ViewAcqPanelWidget vapw : vOfEditTextWidgetAndValue) {
                vOfWidgetAndValue.add(vapw);
            }
            for (ViewAcqPanelWidget vapw : vOfItemsWidgetAndValue) {
                vOfWidgetAndValue.add(vapw);
            }

            ViewAcqPanelWidgets panelWidget = new ViewAcqPanelWidgets(vOfWidgetAndValue);
            // Registered under the record key, the key every later lookup in acqStructure uses.
            acqStructure.add(tg.getKey(), panelWidget);
        }
    }

    /**
     * Resets a spinner to the blank item meaning no choice.
     */
    private void emptyLookup(final Spinner spinn) {
        ArrayList<LookupItem> emptyList = new ArrayList<>();
        emptyList.add(new LookupItem( new TabGen()));
        ArrayAdapter<LookupItem> adapter = new ArrayAdapter<LookupItem>(frmQuestion, R.layout.row_tga_lookup_adapter, emptyList);
        spinn.setAdapter(adapter);
    }


    /**
     * Puts the record read for table and key in as the spinner's only item. If the read returns
     * null the item holds null and counts as no choice; if it throws, the spinner keeps its
     * current adapter.
     */
    private void setLookup(final Spinner spinn, String tabname, String reckey) {
        try {
            TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tabname, reckey);
            ArrayList<LookupItem> emptyList = new ArrayList<>();
            emptyList.add(new LookupItem( tg));
            ArrayAdapter<LookupItem> adapter = new ArrayAdapter<LookupItem>(frmQuestion, R.layout.row_tga_lookup_adapter, emptyList);
            spinn.setAdapter(adapter);
        }
        catch(Exception E) {Log.printException(this, E);
        }
    }

    /**
     * Empties every lookup of the same record whose LookupSpecs refer to this spinner's idacq,
     * then recurses into each one emptied, so a whole chain of dependent lookups is reset. Errors
     * are logged.
     */
    private void clearReferencedLookup(final Spinner spinn) {

        try {
            ViewTag viewTag    = (ViewTag) spinn.getTag();
            TabGen tg  = viewTag.getTg();
            TabGenAcq tga = viewTag.getTga();

            Vector<ViewAcqPanelWidget> vOfWidgetAndValue = acqStructure.get(tg.getKey()).getvOfWidgetAndValue();
            if (vOfWidgetAndValue != null) {
                for (ViewAcqPanelWidget panelWidgetAndValue : vOfWidgetAndValue) {
                    View otherView = panelWidgetAndValue.getView();
                    ViewTag otherViewTag    = (ViewTag) otherView.getTag();
                    if (otherView instanceof Spinner) {
                        Spinner otherSpinn = (Spinner) otherView;
                        if (otherViewTag.getTga().getLookupSpecs() != null && otherViewTag.getTga().getLookupSpecs().getRefIdacq() == tga.getIdacq()) {
                            emptyLookup(otherSpinn);
                            clearReferencedLookup(otherSpinn);
                        }
                    }
                }
            }
        }
        catch(Exception E) {Log.printException(this, E);
        }
    }

    /**
     * Opens the lookup dialog for a spinner's field, only when its TabGenAcq has LookupSpecs. The
     * current choice is passed in, together with a reference taken from the row's record or from
     * another lookup. On selection the spinner gets the chosen record and the lookups that depend
     * on it are emptied.
     */
    private void showTabGenLookupDialog(final Spinner spinn) {

        ViewTag viewTag    = (ViewTag) spinn.getTag();
        TabGen tg  = viewTag.getTg();
        final TabGenAcq tga = viewTag.getTga();

        TabGenAcq.LookupSpecs tgaLookupSpecs = tga.getLookupSpecs();
        if (tgaLookupSpecs != null) {

            TabGen selectedTg = null;
            // Without a readable current choice, null is passed to the dialog.
            try {
                LookupItem lookupItemItem = (LookupItem) spinn.getAdapter().getItem(0);
                selectedTg = lookupItemItem.getTg();
            }
            catch(Exception E) {}
            //
            // Search by field (linked reference)
            //
            String findRef = "";
            // recordRefFi 0 takes the record key and a positive value takes that field of the
            // record; key K7 gives K7||. Otherwise a positive refIdacq takes the key chosen in the
            // spinner with that idacq, or leaves just || when none has a choice. With neither
            // setting the reference stays empty.
            if (tgaLookupSpecs.getRecordRefFi() >= 0) {
                if (tgaLookupSpecs.getRecordRefFi() == 0)
                    findRef = tg.getKey();
                else
                    findRef = tg.getVal(tgaLookupSpecs.getRecordRefFi());

                findRef += "||";
            }
            else if (tgaLookupSpecs.getRefIdacq() > 0) {
                Vector<ViewAcqPanelWidget> vOfWidgetAndValue = acqStructure.get(tg.getKey()).getvOfWidgetAndValue();
                if (vOfWidgetAndValue != null) {
                    for (ViewAcqPanelWidget panelWidgetAndValue : vOfWidgetAndValue) {
                        View otherView = panelWidgetAndValue.getView();
                        ViewTag otherViewTag    = (ViewTag) otherView.getTag();
                        if (otherView instanceof Spinner) {
                            Spinner otherSpinn = (Spinner) otherView;
                            if (otherViewTag.getTga().getIdacq() == tgaLookupSpecs.getRefIdacq()) {
                                // In a one-item spinner the selected item is item 0, the same item
                                // read elsewhere with getItem(0).
                                LookupItem lookupItem = (LookupItem) otherSpinn.getSelectedItem();
                                if (lookupItem != null) {
                                    findRef = lookupItem.getTg().getKey();
                                    break;
                                }
                            }
                        }
                    }
                }
                findRef += "||";
            }


            LookupTabGenDialog lookupTabGenDialog = new LookupTabGenDialog(frmQuestion);
            lookupTabGenDialog.show(tga.getDescrizione(), tgaLookupSpecs.getTableName(), selectedTg, findRef, tgaLookupSpecs.getLfi(), tgaLookupSpecs.getLfo());
            lookupTabGenDialog.setLookupTabGenDialogListener(new LookupTabGenDialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onButtonDetailClick( TabGen tg) {
                    try {
                        // The detail uses the definition of the chosen record's own table, not
                        // tgDef.
                        frmQuestion.showDetail(AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(tg.getTabName()), tg);
                    }
                    catch (Exception E) {Log.printException(this, E);
                    }
                }

                @Override
                public void onSelected(TabGen tg) {
                    // The choice becomes the spinner's only item, so item 0 now reads as selected
                    // everywhere.
                    List<LookupItem> list = new ArrayList<>();
                    list.add(new LookupItem(tg));
                    ArrayAdapter<LookupItem> adapter = new ArrayAdapter<LookupItem>(frmQuestion, R.layout.row_tga_lookup_adapter, list);
                    spinn.setAdapter(adapter);

                    //
                    // Code for reference chained detail tables, this code is invoked when the user
                    // change the value in the refered detail table.
                    // It cleans up the refered table so the user is invited to rechoice the value.
                    //
                    clearReferencedLookup((Spinner) spinn);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {

        // Branch order matters: CheckBox and RadioButton are Buttons and every Button is a
        // TextView, so the narrower checks must come first.
        if (v instanceof CheckBox) {
            CheckBox chk = (CheckBox) v;
            // A check box toggles itself; only focus moves to it.
            chk.requestFocus();
        }
        else if (v instanceof RadioButton) {

            // Radio buttons are made single-select by hand among the clicked record's widgets. A
            // new click unchecks the first other checked button and moves focus to the panel's
            // first field unless a field already has focus; clicking the last clicked button again
            // unchecks it. Example: click A, then B: A is unchecked; click B again: B is unchecked
            // and lastChecked becomes null.
            RadioButton srcRb = (RadioButton) v;
            ViewTag tag = (ViewTag) srcRb.getTag();

            Vector<ViewAcqPanelWidget> vOfWidgetAndValue = acqStructure.get(tag.getTg().getKey()).getvOfWidgetAndValue();
            if (vOfWidgetAndValue != null) {

                EditText firstEditTextInPanel = null;
                boolean moveFocus = true;

                if (srcRb != lastChecked) {
                    lastChecked = srcRb;

                    // Fields precede items in the list, so the focus scan has seen every field
                    // before the loop breaks on the first other checked button.
                    for (ViewAcqPanelWidget panelWidgetAndValue : vOfWidgetAndValue) {
                        View view = panelWidgetAndValue.getView();

                        if (view instanceof RadioButton) {
                            RadioButton rb = (RadioButton) view;
                            if (rb != srcRb && rb.isChecked()) {
                                rb.setChecked(false);
                                break;
                            }
                        }
                        else if (view instanceof  EditText) {
                            EditText txt = (EditText) view;
                            if (firstEditTextInPanel == null) {
                                firstEditTextInPanel = txt;
                            }
                            if (txt.isFocused()) {
                                moveFocus = false;
                            }
                        }
                    }
                }
                else {
                    srcRb.setChecked(false);
                    lastChecked = null;
                }

                if (moveFocus && firstEditTextInPanel != null) {
                    firstEditTextInPanel.requestFocus();
                }
            }
        }
        else if (v instanceof Button) {

            Button btn = (Button) v;
            ViewTag tag = (ViewTag) btn.getTag();

            // Only the detail, down and up tags lead to an action; other Buttons are ignored.
            if (tag.getType() == ViewTag.VIEWTAG_TYPE_BUTTON_SHOW_DETAIL) {
                showDetail(tag);
            }
            else if (tag.getType() == ViewTag.VIEWTAG_TYPE_BUTTON_DOWN) {
                showAcqPanel(tag);

            }
            else if (tag.getType() == ViewTag.VIEWTAG_TYPE_BUTTON_UP) {
                hideAcqPanel(tag);
            }
        }
        else if (v instanceof TextView) {
            // Only _FRM labels get this listener; a label click toggles its panel by the panel's
            // current visibility.
            TextView lbl = (TextView) v;
            ViewTag tag = (ViewTag) lbl.getTag();
            LinearLayout pnl = getRowPanel(tag);
            if (pnl.getVisibility() == View.VISIBLE) {
                hideAcqPanel(tag);
            }
            else {
                showAcqPanel(tag);
            }
        }
    }

    /**
     * Shows the record with the definition of the table being listed.
     */
    private void showDetail(final ViewTag tag) {
        try {
            frmQuestion.showDetail(tgDef, tag.getTg());
        }
        catch (Exception E) {Log.printException(this, E);
        }
    }

    /**
     * Linear search by record key; returns null when no panel matches.
     */
    private LinearLayout getRowPanel(ViewTag tag) {
        LinearLayout lRet = null;
        for (LinearLayout pnl : vOfRowPanel) {
            ViewTag pnlTag = (ViewTag) pnl.getTag();
            if (tag.getTg().getKey().equals(pnlTag.getTg().getKey())) {
               lRet = pnl;
               break;
            }
        }
        return lRet;
    }

    /**
     * With the _FRM type this works as an accordion: the target row swaps its down button for its
     * up button, another row's visible up button is swapped back, the target panel is shown (built
     * first if needed) and another open panel is closed through hideAcqPanel. The early breaks
     * assume at most one other panel is open. With other types every panel is already visible, so
     * the panel is only looked up. Either way it receives focus, which validation uses to bring
     * the failing row into view.
     */
    private void showAcqPanel(ViewTag tag) {

        LinearLayout pnlVisible = null;
        boolean hiddenPreviousPnl = false;
        boolean showedCurrentPnl = false;

        boolean hiddenPreviousBtn = false;
        boolean showedCurrentBtn  = false;

        if (currentQuestion.getTipo() == Question.TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ_FRM) {

            for (Button btnDown : vOfBtnDown) {
                ViewTag btnDownTag = (ViewTag) btnDown.getTag();
                if(tag.getTg().getKey().equals(btnDownTag.getTg().getKey())){
                    btnDown.setVisibility(View.GONE);
                    break;
                }
            }

            for (Button btnUp : vOfBtnUp) {
                ViewTag btnUpTag = (ViewTag) btnUp.getTag();
                if (tag.getTg().getKey().equals(btnUpTag.getTg().getKey())) {
                        btnUp.setVisibility(View.VISIBLE);
                        showedCurrentBtn = true;
                        if (hiddenPreviousBtn == true) {
                            break;
                        }
                }
                else {
                    if (btnUp.getVisibility() == View.VISIBLE) {
                        btnUp.setVisibility(View.GONE);
                        for (Button btnDown : vOfBtnDown) {
                            ViewTag btnDownTag = (ViewTag) btnDown.getTag();
                            if(btnUpTag.getTg().getKey().equals(btnDownTag.getTg().getKey())) {
                                btnDown.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                        hiddenPreviousBtn = true;
                        if (showedCurrentBtn == true) {
                            break;
                        }
                    }
                }
            }

                for (LinearLayout pnl : vOfRowPanel) {
                    ViewTag pnlTag = (ViewTag) pnl.getTag();
                    if (tag.getTg().getKey().equals(pnlTag.getTg().getKey())) {
                        setAcqRowPanelComponet(tag.getTg(), pnl);
                        pnl.setVisibility(View.VISIBLE);
                        pnlVisible = pnl;
                        showedCurrentPnl = true;
                        if (hiddenPreviousPnl == true) {
                            break;
                        }
                    } else if (pnl.getVisibility() == View.VISIBLE) {
                        // Closing the previous panel through hideAcqPanel also swaps its buttons
                        // and refreshes its star from its current values.
                        hideAcqPanel(pnlTag);
                        hiddenPreviousPnl = true;
                        if (showedCurrentPnl == true) {
                            break;
                        }
                    }
                }
            }
        else
            pnlVisible = getRowPanel(tag);

        if (pnlVisible != null) {
            pnlVisible.requestFocus();
        }
    }

    /**
     * Collapses one row: hides its up button, shows its down button and hides its panel, then
     * recomputes the record's current value to show or hide its star. Each loop matches by record
     * key and stops at the first match.
     */
    private void hideAcqPanel(ViewTag tag) {

        Log.println("Hide AcqPanel");

        LinearLayout pnl = null;
        ViewTag pnlTag = null;

        for (int i = 0, s = vOfBtnUp.size(); i < s; i++) {
            Button btnUp = vOfBtnUp.get(i);
            ViewTag btnUpTag = (ViewTag) btnUp.getTag();
            if (tag.getTg().getKey().equals(btnUpTag.getTg().getKey())) {
                btnUp.setVisibility(View.GONE);
                break;
            }
        }

        for (int i = 0, s = vOfBtnDown.size(); i < s; i++) {
            Button btnDown = vOfBtnDown.get(i);
            ViewTag btnDownTag = (ViewTag) btnDown.getTag();
            if (tag.getTg().getKey().equals(btnDownTag.getTg().getKey())) {
                btnDown.setVisibility(View.VISIBLE);
                break;
            }
        }

        for (int i = 0, s = vOfRowPanel.size(); i < s; i++) {
            pnl = vOfRowPanel.get(i);
            pnlTag = (ViewTag) pnl.getTag();
            if (tag.getTg().getKey().equals(pnlTag.getTg().getKey())) {
                pnl.setVisibility(View.GONE);
                break;
            }
        }

        for (int i = 0, s = vOfImgStarred.size(); i < s; i++) {
            ImageView imgStarred = vOfImgStarred.get(i);
            ViewTag imgStarredTag = (ViewTag) imgStarred.getTag();
            if (tag.getTg().getKey().equals(imgStarredTag.getTg().getKey())) {

                ViewAcqAnswer acqAnswer = new ViewAcqAnswer(getCurrentAnswerValue(tag.getTg(), true));
                // When a panel matched, pnlTag is left on it by the panel loop, so it carries the
                // same record key as tag.
                if (acqAnswer.hasValorized(pnlTag.getTg().getKey()))
                    imgStarred.setVisibility(View.VISIBLE);
                else
                    imgStarred.setVisibility(View.GONE);
                break;
            }
        }

        if (pnl != null)
            pnl.requestFocus();
    }

}
