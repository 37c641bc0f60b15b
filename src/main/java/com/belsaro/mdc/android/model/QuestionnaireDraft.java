package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

/**
 * One row of the questionnairesdrafts table: a data collection saved as draft. The draft itself
 * is a private file of the app; its name is kept in the custom1 column.
 */
public class QuestionnaireDraft implements ModelInterface, Serializable {

	private static final long serialVersionUID = -7125093566232800121L;

	private int idq;
	private int iddr;
	private String datetime;
	private String descrizione;
	private String draftFileName;

	public QuestionnaireDraft(int idq, int iddr, String datetime, String descrizione, String draftFileName) {
		this.idq = idq;
		this.iddr = iddr;
		this.datetime = datetime;
		this.descrizione = descrizione;
		this.draftFileName = draftFileName;
	}

	public int getIdq() {
		return idq;
	}

	public int getIddr() {
		return iddr;
	}

	/**
	 * @return the time stamp the draft was saved at, as text
	 */
	public String getDatetime() {
		return datetime;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public String getDraftFileName() {
		return draftFileName;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public String toString() {
		return "QuestionnaireDraft [idq=" + idq + ", iddr=" + iddr + ", datetime=" + datetime
				+ ", descrizione=" + descrizione + ", draftFileName=" + draftFileName + "]";
	}

}
