/*
 * Extends a questionnaire record with an extension object and two timestamps, last access and last
 * sync, stored as epoch milliseconds. Each setter takes a Date and keeps only its millisecond
 * value, and each getter builds a new Date on every call. The formatted getters return an empty
 * string while a time is zero or below, so a time that was never set shows as blank.
 */
package com.belsaro.mdc.android.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AExtQuestionnaire extends Questionnaire implements Serializable{

	private static final long serialVersionUID = 2114395410374894199L;
	
	private QuestionnaireExt qExt;
	private long lastAccessTime;
	private long lastSyncTime;
	
	public AExtQuestionnaire(int idq, String desc, String lang, int enable, QuestionnaireExt qExt) {
		super(idq, desc, lang, enable);
		this.qExt = qExt;
	}
	
	public AExtQuestionnaire(Questionnaire q, QuestionnaireExt qExt) {
		// Copies the four base fields from an existing questionnaire, and keeps the extension by
		// reference.
		this(q.getIdq(), q.getDesc(), q.getLang(), q.getEnable(), qExt);
	}
	
	public QuestionnaireExt getQExt() {
		return qExt;
	}
	
	public void setLastAccessTime(Date dt) {
		this.lastAccessTime = dt.getTime();
	}
	public Date getLastAccessTime() {
		return new Date(lastAccessTime);
	}
	public String getFormattedLastAccessTime() {
		String s = "";
		if (lastAccessTime > 0)  {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			s = sdf.format(new Date(lastAccessTime));
		}
		return s;
	}
	
	
	
	public void setLastSyncTime(Date dt) {
		this.lastSyncTime = dt.getTime();
	}
	public Date getLastSyncTime() {
		return new Date(lastSyncTime);
	}
	public String getFormattedLastSyncTime() {
		String s = "";
		if (lastSyncTime > 0)  {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			s = sdf.format(new Date(lastSyncTime));
		}
		return s;
	}
}
