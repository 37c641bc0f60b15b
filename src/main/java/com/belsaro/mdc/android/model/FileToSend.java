/*
 * Records one file path queued for sending, tied to questionnaire, group and item ids. A type
 * value marks the file as private or public using the two TYPE constants.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

public class FileToSend implements ModelInterface, Serializable {

	private static final long serialVersionUID = 2684433838127952305L;
	
	public final static int TYPE_PRIVATE_FILE = 1;
	public final static int TYPE_PUBLIC_FILE = 2;
	
	private int idq;
	private int idgr;
	private int idd;
	private String filePath;
	private int type;
	
	/**
	 * type is not checked against the two constants, so any int is stored as given.
	 */
	public FileToSend(int idq, int idgr, int idd, String filePath, int type) {
		this.idq = idq;
		this.idgr = idgr;
		this.idd = idd;
		this.filePath = filePath;
		this.type = type;
	}
	
	public int getIdq() {
		return idq;
	}
	
	public void setIdq(int idq) {
		this.idq = idq;
	}
	
	public int getIdgr() {
		return idgr;
	}
	
	public void setIdgr(int idgr) {
		this.idgr = idgr;
	}
	
	public int getIdd() {
		return idd;
	}
	
	public void setIdd(int idd) {
		this.idd = idd;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * The getter name differs from the field name. Neither the type nor the path has a setter, so
	 * both are fixed after construction.
	 */
	public int getFileType() {
		return type;
	}
	
	@Override
	public String toXML() {
		return "";
	}
	
	@Override
	public String toString() {
		// Leaves out the type.
		return "IDQ:" + getIdq() + " IDGR:" + getIdgr() + " IDD:" + getIdd() + " PATH:" + getFilePath();
	}
	
}
