/*
 * Builds the plain-text upload payload for four tables from the records the DAOs report as
 * modified. Each section starts with the table name and record count. Field names and type codes
 * (TF, TFT) and key fields and types (TKF, TKT) follow. Each record then adds three lines: RO, V
 * with all values, and VK with the key values, all joined by "|?|". An optional listener hears of
 * each record written. Once all sections are built, it also receives the distinct idq values of
 * the answers included.
 */
package com.belsaro.mdc.android.sync;

import android.content.Context;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.dao.DAOAnswers;
import com.belsaro.mdc.android.dao.DAOAnswersExt;
import com.belsaro.mdc.android.dao.DAOAnswersGroups;
import com.belsaro.mdc.android.dao.DAOCalendarEvents;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerGroup;
import com.belsaro.mdc.android.model.CalendarEvent;

import java.util.Vector;

class OutputWriter
{
	/**
	 * Optional; every callback is guarded by a null check, so the writer also runs with no
	 * listener set or after removeOutputWriterListener.
	 */
	private OutputWriterListener owl = null;
	private Context context = null;
	/**
	 * Holds the distinct idq values of answer records written. Only unloadAnswers fills it and it
	 * is never reset, so a second unloadData call on the same instance also reports ids from the
	 * first.
	 */
	private Vector<Integer> vOfIdqSended = null; 

	public OutputWriter(Context context)
	{
		this.context = context;
		this.vOfIdqSended = new Vector<Integer>(); 
	}
	
	public void setOutputWriterListener(OutputWriterListener owl)
	{
		this.owl = owl;
	}
	
	public void removeOutputWriterListener()
	{
		this.owl = null;
	}

	/**
	 * Returns the whole payload: a version line, then the answers, answersext, answersgroups and
	 * calendarevents sections in that order, which differs from the order the methods are declared
	 * in. The end callback fires only after all four sections are built.
	 */
	public StringBuffer unloadData()
	{
		StringBuffer sData = new StringBuffer();
		sData.setLength(0);
		sData.append("VERSION=1\n");
		sData.append(unloadAnswers().toString());
		sData.append(unloadAnswersExt().toString());
		sData.append(unloadAnswersGroups().toString());
		sData.append(unloadCalendarEvents().toString());
		if (owl != null) owl.onEndProcessOutRecord(vOfIdqSended);
		return sData;
	}
	
	// *****************************************
	// *                                       *
	// * U N L O A D     A N S W E R S G R O U P S  *
	// *                                       *
	// *****************************************
	private StringBuffer unloadAnswersGroups() 
	{
		String sTH = "";
		String sRO = "";
		String sV = "";
		String sVK =  "";
		int numRecTab = 0;
		StringBuffer sb = new StringBuffer();
		DAOAnswersGroups dao = AppDb.getInstance().getDAOFactory().getDAOAnswersGroups();
		Vector vData = dao.getModifiedRecord();
		
		// The count is the size of the modified-record list, so it matches the number of RO/V/VK
		// triples below; with no modified rows the section still carries its header lines and a
		// count of 0.
		sTH = "TH=answersgroups|?|" + vData.size() +"\n"; 
		sb.append(sTH) ;
		sb.append("T=answersgroups\n"); 
		// TF and TFT pair by position: each field name gets the type code at the same index, and
		// each V line must list its values in this same order.
		sb.append("TF=idq|?|idgr|?|dttimestart|?|dtttimeend\n"); 
		sb.append("TFT=1|?|1|?|3|?|3\n"); 
		sb.append("TKF=idq|?|idgr\n"); 
		sb.append("TKT=1|?|1\n"); 		
		AnswerGroup ag = null;
		int s = vData.size();
		for(int i = 0; i < s; i++)
		{
			// numRecTab is a 1-based running count within this table, so the third record reports
			// 3 to the listener.
			numRecTab++;
			ag = (AnswerGroup) vData.elementAt(i);
			sRO = "RO=0\n"; 
			// Values are joined exactly as their getters return them, e.g. idq 5, idgr 2 and start
			// and end strings a and b give "V=5|?|2|?|a|?|b".
			sV = "V="  + ag.getIdq() + "|?|" + ag.getIdgr() + "|?|" + ag.getDttimestart() + "|?|" +  ag.getDtttimeend() + "\n";
			sVK = "VK=" + ag.getIdq() + "|?|" + ag.getIdgr() +  "\n";
			sb.append(sRO);
			sb.append(sV) ;
			sb.append(sVK);
			if (owl != null) owl.onProcessOutRecord("answersgroups", numRecTab);
		}
		vData.clear();
		return sb;
	}


	// *****************************************
	// *                                       *
	// * U N L O A D     A N S W E R S         *
	// *                                       *
	// *****************************************
	private StringBuffer unloadAnswers() 
	{
		String sTH = "";
		String sRO = "";
		String sV = "";
		String sVK =  "";
		int numRecTab = 0;
		StringBuffer sb = new StringBuffer();
		DAOAnswers dao = AppDb.getInstance().getDAOFactory().getDAOAnswers();
		Vector vData = dao.getModifiedRecord();
		
		sTH = "TH=answers|?|" + vData.size() +"\n"; 
		sb.append(sTH) ;
		sb.append("T=answers\n"); 
		// Five fields; the first three (idq, idgr, idd) form the key repeated in each VK line.
		sb.append("TF=idq|?|idgr|?|idd|?|val|?|dttime\n"); 
		sb.append("TFT=1|?|1|?|1|?|3|?|3\n"); 
		sb.append("TKF=idq|?|idgr|?|idd\n"); 
		sb.append("TKT=1|?|1|?|1\n"); 		
		Answer answer = null;
		int s = vData.size();
		for(int i = 0; i < s; i++)
		{
			numRecTab++;
			answer = (Answer) vData.elementAt(i);
			sRO = "RO=0\n"; 
			sV = "V="  + answer.getIdq() + "|?|" + answer.getIdgr() + "|?|" + answer.getIdd() + "|?|" +  answer.getVal() +  "|?|" +  answer.getDttime() +  "\n";
			sVK = "VK=" + answer.getIdq() + "|?|" + answer.getIdgr() + "|?|" + answer.getIdd() +  "\n";
			sb.append(sRO);
			sb.append(sV) ;
			sb.append(sVK);
			if (owl != null) owl.onProcessOutRecord("answers", numRecTab);
			// Adds each idq once, e.g. three answers with idq 5, 5 and 8 leave the vector holding
			// 5 and 8.
			if (! vOfIdqSended.contains(answer.getIdq())) vOfIdqSended.add(answer.getIdq());
		}
		vData.clear();
		return sb;
	}


	// *****************************************
	// *                                       *
	// * U N L O A D     C A L E N D A R       *
	// *                                       *
	// *****************************************
	private StringBuffer unloadCalendarEvents() 
	{
		String sTH = "";
		String sRO = "";
		String sV = "";
		String sVK =  "";
		int numRecTab = 0;
		StringBuffer sb = new StringBuffer();
		DAOCalendarEvents dao = AppDb.getInstance().getDAOFactory().getDAOCalendarEvents();
		Vector vData = dao.getModifiedRecord();
		
		sTH = "TH=calendarevents|?|" + vData.size() +"\n"; 
		sb.append(sTH) ;
		sb.append("T=calendarevents\n"); 
		// Twenty-four fields; the V line below must keep this order and count, and TFT must have a
		// code for each.
		sb.append("TF=eventkey|?|progressivo|?|deleted|?|sourcetabname|?|sourcereckey|?|reckey|?|tabname|?|idri|?|idi|?|title|?|description|?|idd|?|idq|?|startmillis|?|endmillis|?|color|?|custom1|?|custom2|?|custom3|?|custom4|?|custom5|?|flag1|?|flag2|?|flag3\n");
		sb.append("TFT=3|?|1|?|1|?|3|?|3|?|3|?|3|?|1|?|3|?|3|?|3|?|1|?|1|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|1|?|1|?|1\n"); 
		sb.append("TKF=key\n"); 
		sb.append("TKT=3\n"); 		
		CalendarEvent trk = null;
		int s = vData.size();
		for(int i = 0; i < s; i++)
		{
			numRecTab++;
			trk = (CalendarEvent) vData.elementAt(i);
			sRO = "RO=0\n"; 
			sV = "V="  + 
				trk.getEventkey() + "|?|" + trk.getProgressivo() + "|?|" + 	trk.getDeleted() + "|?|" + trk.getSourcetabname() + "|?|" + trk.getSourcereckey() + "|?|" + 											 
				trk.getReckey() + "|?|" + trk.getTabname() + "|?|" + trk.getIdri() + "|?|" + trk.getIdisString() + "|?|" + trk.getTitle() + "|?|" + trk.getDescription() + "|?|" + trk.getIdd() + "|?|" + trk.getIdq() + "|?|" + trk.getStartmillis() + "|?|" + trk.getEndmillis() + "|?|" + trk.getColor() + "|?|" + trk.getCustom1() + "|?|" + trk.getCustom2() + "|?|" + trk.getCustom3() + "|?|" + trk.getCustom4() + "|?|" + trk.getCustom5() + "|?|" + trk.getFlag1() + "|?|" + trk.getFlag2() + "|?|" + trk.getFlag3() +
				"\n";
			// The key line carries only the event key value.
			sVK = "VK=" + 
				trk.getEventkey() +
				"\n";
			sb.append(sRO);
			sb.append(sV) ;
			sb.append(sVK);
			if (owl != null) owl.onProcessOutRecord("calendarevents", numRecTab);
		}
		vData.clear();
		return sb;
	}


	/**
	 * Writes the answersext section: fifteen fields, with Val01 to Val10 after keyval. Its key
	 * order is idq, idd, idgr, progressivo, unlike the answers section's idq, idgr, idd, and the V
	 * and VK lines follow this section's own order.
	 */
	private StringBuffer unloadAnswersExt() 
	{
		String sTH = "";
		String sRO = "";
		String sV = "";
		String sVK =  "";
		int numRecTab = 0;
		StringBuffer sb = new StringBuffer();
		DAOAnswersExt dao = AppDb.getInstance().getDAOFactory().getDAOAnswersExt();
		Vector vData = dao.getModifiedRecord();
		
		sTH = "TH=answersext|?|" + vData.size() +"\n"; 
		sb.append(sTH) ;
		sb.append("T=answersext\n"); 
		sb.append("TF=idq|?|idd|?|idgr|?|progressivo|?|keyval|?|Val01|?|Val02|?|Val03|?|Val04|?|Val05|?|Val06|?|Val07|?|Val08|?|Val09|?|Val10\n"); 
		sb.append("TFT=1|?|1|?|1|?|1|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3\n"); 
		sb.append("TKF=idq|?|idd|?|idgr|?|progressivo\n"); 
		sb.append("TKT=1|?|1|?|1|?|1\n"); 		
		AnswerExt answerExt = null;
		int s = vData.size();
		for(int i = 0; i < s; i++)
		{
			numRecTab++;
			answerExt = (AnswerExt) vData.elementAt(i);
			sRO = "RO=0\n"; 
			sV = "V="  + answerExt.getIdq() + "|?|" + answerExt.getIdd() + "|?|" + answerExt.getIdgr() + "|?|" + answerExt.getProgressivo() + "|?|" +  answerExt.getKeyval() + "|?|" + answerExt.getVal01()+  "|?|" + answerExt.getVal02() +  "|?|" + answerExt.getVal03() +  "|?|" + answerExt.getVal04() +  "|?|" + answerExt.getVal05() +  "|?|" + answerExt.getVal06() +  "|?|" + answerExt.getVal07() +  "|?|" + answerExt.getVal08() +  "|?|" + answerExt.getVal09() +  "|?|" + answerExt.getVal10() + "\n";
			sVK = "VK=" + answerExt.getIdq() + "|?|" + answerExt.getIdd() + "|?|" + answerExt.getIdgr() + "|?|" + answerExt.getProgressivo() + "\n";
			sb.append(sRO);
			sb.append(sV) ;
			sb.append(sVK);
			if (owl != null) owl.onProcessOutRecord("answersext", numRecTab);
		}
		vData.clear();
		return sb;
	}

}
