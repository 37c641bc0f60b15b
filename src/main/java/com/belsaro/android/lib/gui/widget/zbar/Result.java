package com.belsaro.android.lib.gui.widget.zbar;

/**
 * A decoded barcode: its text and its format.
 */
public class Result {

	/**
	 * A barcode format, named as ZBar names it (EAN13, QRCODE, CODE128, I25...).
	 */
	public static class BarcodeFormat {

		private final String mName;

		public BarcodeFormat(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}
	}

	private final String mContents;
	private final BarcodeFormat mBarcodeFormat;

	public Result(String contents, BarcodeFormat barcodeFormat) {
		mContents = contents;
		mBarcodeFormat = barcodeFormat;
	}

	public String getContents() {
		return mContents;
	}

	public BarcodeFormat getBarcodeFormat() {
		return mBarcodeFormat;
	}
}
