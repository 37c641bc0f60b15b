/*
 * A plain JUnit test that needs no Robolectric. It builds a small AcroForm template with iText,
 * fills it through PdfMapper, and reads the output back with PdfReader to check each field.
 */
package com.belsaro.mdc.android.advancedfeatures.pdf;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;

public class PdfMapperTest {

	/** A one-page AcroForm with text fields "article" and "note", as a summary template is. */
	private static File template(File dir) throws Exception {
		File f = new File(dir, "template.pdf");
		Document doc = new Document();
		PdfWriter w = PdfWriter.getInstance(doc, new FileOutputStream(f));
		doc.open();
		doc.add(new Paragraph("Summary"));
		// The rectangles are in PDF points measured from the bottom-left corner, so the two field
		// boxes sit one above the other without overlapping.
		w.addAnnotation(new TextField(w, new Rectangle(50, 700, 300, 720), "article").getTextField());
		w.addAnnotation(new TextField(w, new Rectangle(50, 650, 300, 670), "note").getTextField());
		doc.close();
		return f;
	}

	@Test
	public void textFieldsAreWrittenAndOtherTypesOrUnknownNamesAreSkipped() throws Exception {
		File dir = Files.createTempDirectory("pdf").toFile();
		File out = new File(dir, "out.pdf");
		Files.write(out.toPath(), "leftover".getBytes()); // a previous output is replaced, not appended to
		Vector<PdfField> fields = new Vector<PdfField>();
		// The third argument is the field type. Type 1 is written, while type 3 and the name
		// "missing", which is not in the template, are both skipped without failing the fill.
		fields.add(new PdfField("article", "A002 Notebook", 1));
		fields.add(new PdfField("missing", "x", 1));
		fields.add(new PdfField("note", "ignored", 3));
		new PdfMapper(template(dir).getAbsolutePath(), out.getAbsolutePath()).createAndFillPDF(fields);

		AcroFields form = new PdfReader(out.getAbsolutePath()).getAcroFields();
		assertEquals("A002 Notebook", form.getField("article"));
		// The value "ignored" never reaches "note", because fields of type 3 are skipped.
		assertEquals("", form.getField("note"));
	}
}
