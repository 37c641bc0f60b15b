/*
 * Fills a PDF form with iText by writing a stamped copy of an input file to an output path.
 * createAndFillPDF deletes any old output, then opens a stamper in append mode. It applies each
 * PdfField by type: type 1 sets a text value, type 2 draws the image named by the value over the
 * field, and other types are ignored. A failing field is printed and skipped, while a failure
 * while opening closes the streams and is rethrown.
 */
package com.belsaro.mdc.android.advancedfeatures.pdf;

import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * This class mapped a Field (PdfField) in a PDF Form
 * 
 */
public class PdfMapper {

	private String inputPdfFileName = "";
	private String outputPdfFileName = "";

	public PdfMapper(String inputPdfFileName, String outputPdfFileName) {
		this.inputPdfFileName = inputPdfFileName;
		this.outputPdfFileName = outputPdfFileName;
	}

	/**
	 * This method mapped a Pdf Field in a PDF Form
	 * 
	 * @param vOfFields
	 *            (PdfField is the Field to be mapped, @see PdfField)
	 */
	public void createAndFillPDF(Vector<PdfField> vOfFields) throws Exception {
		PdfReader reader = new PdfReader(inputPdfFileName);
		// The stream at the next step opens with append=true, so without this delete the new PDF
		// would be added after an old file's bytes.
		deleteFile(outputPdfFileName);
		FileOutputStream out = null;
		PdfStamper stamp;
		AcroFields form;
		try {
			out = new FileOutputStream(outputPdfFileName, true);
			// '\0' keeps the input's PDF version, and true writes the changes as an incremental
			// update after the original content.
			stamp = new PdfStamper(reader, out, '\0', true);
			form = stamp.getAcroFields();
		} catch (Exception e) {
			if (out != null) {
				out.close();
			}
			reader.close();
			throw e;
		}

		for (PdfField pdfField : vOfFields) {

			switch (pdfField.getFieldType()) {
			// text value
			case 1:
				try {
					form.setField(pdfField.getFieldName(), pdfField.getFieldValue());
				} catch (java.lang.Exception EMappingString) {
					System.out.println("Error while mapping value: " + pdfField.getFieldValue() + " on " + pdfField.getFieldName() + ".");
					EMappingString.printStackTrace();
				}
				break;

			// image drawn over the field area
			case 2:
				try {
					// Only the field's first widget position is used, so a field shown in several
					// places gets the image once.
					AcroFields.FieldPosition pos = (AcroFields.FieldPosition) form.getFieldPositions(pdfField.getFieldName()).get(0);
					Rectangle rect = pos.position;
					Image img = Image.getInstance(pdfField.getFieldValue());
					img.scaleToFit(rect.getWidth(), rect.getHeight());
					// PDF coordinates grow upward, so top minus the scaled height aligns the
					// image's top with the field's top: a top of 700 and a height of 50 place the
					// image's bottom at 650. scaleToFit keeps the aspect ratio.
					img.setAbsolutePosition(rect.getLeft(), rect.getTop() - img.getScaledHeight());
					PdfContentByte cb = stamp.getOverContent(pos.page);
					cb.addImage(img);
				} catch (java.lang.Exception EMappingImage) {
					System.out.println("Error while mapping image: " + pdfField.getFieldValue() + " on " + pdfField.getFieldName() + ".");
					EMappingImage.printStackTrace();
				}
				break;
			}
		}

		// Closing the stamper writes the filled output.
		stamp.close();
	}

	private void deleteFile(String fileName) {
		try {
			File f = new File(fileName);
			f.delete();
		} catch (java.lang.Exception e) {

		}
	}


}
