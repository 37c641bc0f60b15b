package com.belsaro.mdc.android.app;

import android.content.Context;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenDef;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Summary of a data collection: the rows that the answer panels build for each answered question
 * (SummaryRow, made with a SummaryRowGenerator), gathered in order and written out as an HTML page
 * (shown in the WebViews, with links to the questions and to the lookup records) or as a PDF.
 */
public class AppDataCollectionSummary {

	// Separates the parts of one raw data string: val1, val2, table name, record key, record fields
	private static final String RAW_DATA_SEPARATOR = "\u001F";
	private static final String HTML_SUMMARY_FILE_NAME = "summary.html";
	private static final String[] IMAGE_FILE_EXTENSIONS = new String[] { ".jpg", ".jpeg", ".png", ".gif", ".bmp" };

	private Context context = null;
	private Summary summary = null;

	public AppDataCollectionSummary(Context context) {
		this.context = context;
		this.summary = new Summary();
	}

	/**
	 * Appends a row at the end of the summary.
	 */
	public void addContent(SummaryRow summaryRow) {
		summary.vOfSummaryRow.add(summaryRow);
	}

	/**
	 * Inserts a row at the given position (0 = on top).
	 */
	public void addContent(SummaryRow summaryRow, int position) {
		summary.vOfSummaryRow.add(position, summaryRow);
	}

	public boolean hasContent() {
		return summary.vOfSummaryRow.size() > 0;
	}

	public Summary getSummary() {
		return summary;
	}

	/**
	 * A generator for the rows of one question.
	 * @param headerOmitted true to leave the question text out of the summary
	 */
	public static SummaryRowGenerator getSummaryRowGenerator(Question q, boolean headerOmitted) {
		return new SummaryRowGenerator(q, headerOmitted);
	}

	/**
	 * The text to show for one raw data string of a row: "val1", or "val1: val2" when there is a
	 * second value, followed by the summary fields of the lookup record, if any.
	 * As HTML the text is escaped, an image file is shown as an image and a lookup record is a link
	 * to its detail.
	 */
	public static String getValContent(String rawData, boolean asHtml) {
		String[] parts = (rawData == null ? "" : rawData).split(RAW_DATA_SEPARATOR, -1);
		String val1 = parts.length > 0 ? parts[0] : "";
		String val2 = parts.length > 1 ? parts[1] : "";
		String tabName = parts.length > 2 ? parts[2] : "";
		String key = parts.length > 3 ? parts[3] : "";
		String fields = parts.length > 4 ? parts[4] : "";

		if (!asHtml) {
			String sRet = val1;
			if (val2.length() > 0) sRet += (sRet.length() > 0 ? ": " : "") + val2;
			if (fields.length() > 0) sRet += (sRet.length() > 0 ? " " : "") + "(" + fields + ")";
			return sRet;
		}

		if (val2.length() == 0 && fields.length() == 0 && isImageFile(val1)) {
			return "<img class=\"sumimg\" src=\"" + escapeHtml(new File(val1).toURI().toString()) + "\"/>";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(escapeHtml(val1));
		if (val2.length() > 0) sb.append(val1.length() > 0 ? ": " : "").append("<b>").append(escapeHtml(val2)).append("</b>");
		if (fields.length() > 0) sb.append(" <span class=\"sumfields\">(").append(escapeHtml(fields)).append(")</span>");
		if (tabName.length() > 0 && key.length() > 0) {
			return "<a href=\"#\" onclick=\"htmlsummary.showRecordDetail('" + escapeJs(tabName) + "','" + escapeJs(key) + "');return false;\">" + sb.toString() + "</a>";
		}
		return sb.toString();
	}

	private static boolean isImageFile(String fileName) {
		String s = fileName.toLowerCase();
		for (String ext : IMAGE_FILE_EXTENSIONS) {
			if (s.endsWith(ext)) return new File(fileName).isFile();
		}
		return false;
	}

	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "<br/>");
	}

	private static String escapeJs(String s) {
		return escapeHtml(s.replace("\\", "\\\\").replace("'", "\\'"));
	}

	/**
	 * The local copy of a downloaded header or footer resource (see ResourcesDownloader), or null.
	 */
	private static File getResourceFile(String relativeFileName) {
		if (relativeFileName == null) return null;
		String s = relativeFileName.trim();
		while (s.startsWith("/")) s = s.substring(1);
		if (s.length() == 0) return null;
		File f = new File(AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME + "/" + s.toLowerCase());
		return f.isFile() ? f : null;
	}


	/**
	 * The rows of one question: its header (the question text, unless omitted) and one raw data
	 * string for each line the panel added.
	 */
	public static class SummaryRow implements Serializable {

		private static final long serialVersionUID = 4713582296581003921L;

		private Question q = null;
		private boolean headerOmitted = false;
		private Vector<String> vOfRawData = new Vector<String>();
		private String tag = null;

		private SummaryRow(Question q, boolean headerOmitted) {
			this.q = q;
			this.headerOmitted = headerOmitted;
		}

		public Question getQ() { return q; }
		public Vector<String> getSummaryRawDataStringList() { return vOfRawData; }
		public String getTag() { return tag; }
		public void setTag(String tag) { this.tag = tag; }
	}


	/**
	 * Builds the SummaryRow of a question: set the values of a line (setVal1, setVal2 and, for a
	 * lookup record, setValTable), then addRow; the values are cleared for the next line.
	 */
	public static class SummaryRowGenerator {

		private SummaryRow summaryRow = null;
		private String val1 = "";
		private String val2 = "";
		private String tabName = "";
		private String key = "";
		private String fields = "";

		private SummaryRowGenerator(Question q, boolean headerOmitted) {
			summaryRow = new SummaryRow(q, headerOmitted);
		}

		public void setVal1(String val1) { this.val1 = val1 == null ? "" : val1; }
		public void setVal2(String val2) { this.val2 = val2 == null ? "" : val2; }

		/**
		 * Links the line to a lookup record, and adds the record fields that the question lists
		 * for the summary ("|P:1,3|").
		 */
		public void setValTable(TabGenDef tgDef, TabGen tg) {
			tabName = tgDef.getTabName();
			key = tg.getKey();
			StringBuilder sb = new StringBuilder();
			for (Integer idx : summaryRow.getQ().getSummaryTabGenFields()) {
				String val = tg.getVal(idx);
				if (val == null || val.trim().length() == 0) continue;
				if (sb.length() > 0) sb.append(", ");
				String lbl = tgDef.getDescIdxField(idx);
				if (lbl != null && lbl.trim().length() > 0) sb.append(lbl.trim()).append(" ");
				sb.append(val.trim());
			}
			fields = sb.toString();
		}

		public void addRow() {
			summaryRow.vOfRawData.add(val1 + RAW_DATA_SEPARATOR + val2 + RAW_DATA_SEPARATOR + tabName + RAW_DATA_SEPARATOR + key + RAW_DATA_SEPARATOR + fields);
			val1 = "";
			val2 = "";
			tabName = "";
			key = "";
			fields = "";
		}

		public SummaryRow getSummaryRow() {
			return summaryRow;
		}
	}


	/**
	 * The rows gathered so far, and their HTML and PDF renderings.
	 */
	public class Summary {

		private Vector<SummaryRow> vOfSummaryRow = new Vector<SummaryRow>();

		public Vector<SummaryRow> getSummaryRows() {
			return vOfSummaryRow;
		}

		/**
		 * Writes the HTML summary to the app's files folder.
		 * @return the file, or null if it can't be written
		 */
		public File getHtmlSummaryFile() {
			return getHtmlSummaryFile(null, null, new File(context.getFilesDir(), HTML_SUMMARY_FILE_NAME));
		}

		/**
		 * Writes the HTML summary to htmlFile, between the downloaded header and footer resources
		 * (an image, or an HTML fragment); a missing resource is left out.
		 * @return htmlFile, or null if it can't be written
		 */
		public File getHtmlSummaryFile(String headerRelativeFileName, String footerRelativeFileName, File htmlFile) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\"/>\n");
				sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>\n");
				sb.append("<style>\n");
				sb.append("body { font-family: sans-serif; font-size: 14px; margin: 8px; }\n");
				sb.append(".sumq { font-weight: bold; margin-top: 10px; color: #333333; }\n");
				sb.append(".sumq a { color: #333333; text-decoration: none; }\n");
				sb.append(".sumv { margin-left: 8px; color: #000000; }\n");
				sb.append(".sumfields { color: #666666; }\n");
				sb.append(".sumimg { max-width: 100%; max-height: 200px; }\n");
				sb.append(".sumhf img { max-width: 100%; }\n");
				sb.append("</style>\n</head>\n<body>\n");
				appendHtmlResource(sb, headerRelativeFileName);
				for (SummaryRow sr : vOfSummaryRow) {
					if (!sr.headerOmitted) {
						String desc = escapeHtml(sr.getQ().getDesc() == null ? "" : sr.getQ().getDesc());
						if (sr.getQ().getIdd() > 0) {
							desc = "<a href=\"#\" onclick=\"htmlsummary.goToQuestion(" + sr.getQ().getIdd() + ");return false;\">" + desc + "</a>";
						}
						sb.append("<div class=\"sumq\">").append(desc).append("</div>\n");
					}
					for (String raw : sr.getSummaryRawDataStringList()) {
						sb.append("<div class=\"sumv\">").append(getValContent(raw, true)).append("</div>\n");
					}
				}
				appendHtmlResource(sb, footerRelativeFileName);
				sb.append("</body>\n</html>\n");

				File folder = htmlFile.getParentFile();
				if (folder != null) folder.mkdirs();
				FileUtils.writeStringToFile(htmlFile, sb.toString(), "UTF-8");
				return htmlFile;
			} catch (Exception e) {
				Log.printException(this, e);
			}
			return null;
		}

		/**
		 * Writes the summary as a PDF to pdfFile.
		 * @return pdfFile, or null if it can't be written
		 */
		public File getPdfSummaryFile(File pdfFile) {
			return getPdfSummaryFile(null, null, pdfFile);
		}

		/**
		 * Writes the summary as a PDF to pdfFile, between the downloaded header and footer
		 * resources (an image, or the text of an HTML fragment).
		 * @return pdfFile, or null if it can't be written
		 */
		public File getPdfSummaryFile(String headerRelativeFileName, String footerRelativeFileName, File pdfFile) {
			Document document = new Document(PageSize.A4, 36, 36, 36, 36);
			FileOutputStream fos = null;
			try {
				File folder = pdfFile.getParentFile();
				if (folder != null) folder.mkdirs();
				fos = new FileOutputStream(pdfFile);
				PdfWriter.getInstance(document, fos);
				document.open();
				Font fontQuestion = new Font(Font.FontFamily.HELVETICA, 11, Font.BOLD);
				Font fontValue = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);
				float maxWidth = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();

				addPdfResource(document, headerRelativeFileName, fontValue, maxWidth);
				for (SummaryRow sr : vOfSummaryRow) {
					if (!sr.headerOmitted) {
						Paragraph p = new Paragraph(sr.getQ().getDesc() == null ? "" : sr.getQ().getDesc(), fontQuestion);
						p.setSpacingBefore(8);
						document.add(p);
					}
					for (String raw : sr.getSummaryRawDataStringList()) {
						String val1 = raw.split(RAW_DATA_SEPARATOR, -1)[0];
						String text = getValContent(raw, false);
						if (text.equals(val1) && isImageFile(val1)) {
							Image img = Image.getInstance(val1);
							img.scaleToFit(Math.min(maxWidth, 200), 200);
							document.add(img);
						} else {
							Paragraph p = new Paragraph(text, fontValue);
							p.setIndentationLeft(8);
							document.add(p);
						}
					}
				}
				addPdfResource(document, footerRelativeFileName, fontValue, maxWidth);

				document.close();
				return pdfFile;
			} catch (Exception e) {
				Log.printException(this, e);
				try { if (document.isOpen()) document.close(); } catch (Exception e2) {}
			} finally {
				if (fos != null) {
					try { fos.close(); } catch (Exception e) {}
				}
			}
			return null;
		}

		private void appendHtmlResource(StringBuilder sb, String relativeFileName) throws Exception {
			File f = getResourceFile(relativeFileName);
			if (f == null) return;
			sb.append("<div class=\"sumhf\">");
			if (isImageFile(f.getAbsolutePath())) {
				sb.append("<img src=\"").append(escapeHtml(f.toURI().toString())).append("\"/>");
			} else {
				sb.append(FileUtils.readFileToString(f, "UTF-8"));
			}
			sb.append("</div>\n");
		}

		private void addPdfResource(Document document, String relativeFileName, Font font, float maxWidth) throws Exception {
			File f = getResourceFile(relativeFileName);
			if (f == null) return;
			if (isImageFile(f.getAbsolutePath())) {
				Image img = Image.getInstance(f.getAbsolutePath());
				img.scaleToFit(maxWidth, 150);
				img.setAlignment(Element.ALIGN_CENTER);
				document.add(img);
			} else {
				String text = FileUtils.readFileToString(f, "UTF-8").replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").trim();
				if (text.length() > 0) document.add(new Paragraph(text, font));
			}
		}
	}

}
