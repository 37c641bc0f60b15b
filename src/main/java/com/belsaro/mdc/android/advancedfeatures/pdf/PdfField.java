package com.belsaro.mdc.android.advancedfeatures.pdf;

/**
 * One field of a PDF form to fill (see PdfMapper): its name in the form, the value, and the type
 * (1 = text value, 2 = path of an image drawn over the field area).
 */
public class PdfField {

	private String fieldName = "";
	private String fieldValue = "";
	private int fieldType = 0;

	public PdfField(String fieldName, String fieldValue, int fieldType) {
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
		this.fieldType = fieldType;
	}

	public String getFieldName() { return fieldName; }
	public String getFieldValue() { return fieldValue; }
	public int getFieldType() { return fieldType; }
}
