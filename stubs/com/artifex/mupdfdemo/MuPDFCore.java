/*
 * Stand-in for MuPDF's MuPDFCore: written from the app's calls, not the real library. It renders
 * nothing; it opens the file with iText's PdfReader only to read its page count, so a missing or
 * unreadable file throws here as it would on opening.
 */
package com.artifex.mupdfdemo;

import android.content.Context;

import com.itextpdf.text.pdf.PdfReader;

public class MuPDFCore {

	private final int pageCount;

	public MuPDFCore(Context context, String filename) throws Exception {
		PdfReader reader = new PdfReader(filename);
		pageCount = reader.getNumberOfPages();
		reader.close();
	}

	public int countPages() {
		return pageCount;
	}

	/** Releases the document; the file is already closed, so nothing is left to free here. */
	public void onDestroy() {
	}
}
