package com.belsaro.mdc.android.advancedfeatures.btprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.belsaro.android.lib.log.Log;

import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

/**
 * Prints a title, a subtitle and a list of label/data pairs on a paired Bluetooth printer, over
 * the serial port profile. The job runs on its own thread and reports to the BtPrintListener from
 * there; onEndBtPrint always closes it, after an error too.
 */
public class BtPrint {

	// Printer types stored in the "printertype" parameter (see FrmConfig): 1 = Custom SPrint, 2 = Zebra, 3 = Custom MyPrint
	private static final int PRINTER_TYPE_CUSTOM_SPRINT = 1;
	private static final int PRINTER_TYPE_ZEBRA = 2;

	// Print layouts
	/** Each label on its own line followed by its data, which already ends each value with a newline. */
	private static final int PRINT_LAYOUT_SUMMARY = 0;
	/** "label: data" on one line; the list ends at the first empty label. */
	private static final int PRINT_LAYOUT_RECORD_DETAIL = 1;

	// Serial port profile
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String PRINT_CHARSET = "ISO-8859-1";

	private static final byte[] ESC_INIT = new byte[] { 0x1B, 0x40 };
	private static final byte[] ESC_BOLD_ON = new byte[] { 0x1B, 0x45, 0x01 };
	private static final byte[] ESC_BOLD_OFF = new byte[] { 0x1B, 0x45, 0x00 };
	private static final byte[] ESC_ALIGN_CENTER = new byte[] { 0x1B, 0x61, 0x01 };
	private static final byte[] ESC_ALIGN_LEFT = new byte[] { 0x1B, 0x61, 0x00 };
	private static final String ZEBRA_LINE_PRINT = "! U1 setvar \"device.languages\" \"line_print\"\r\n";

	private int printerType = PRINTER_TYPE_CUSTOM_SPRINT;
	private String printerId = "";
	private String title = "";
	private String subTitle = "";
	private Vector<String> vLabels = null;
	private Vector<String> vData = null;
	private int printLayout = PRINT_LAYOUT_SUMMARY;
	private BtPrintListener btPrintListener = null;

	/**
	 * @param printerId the printer as stored by the printer picker, "Name [address]", or just its name or address
	 */
	public BtPrint(int printerType, String printerId, String title, String subTitle, Vector<String> vLabels, Vector<String> vData, int printLayout) {
		this.printerType = printerType;
		this.printerId = printerId == null ? "" : printerId.trim();
		this.title = title == null ? "" : title;
		this.subTitle = subTitle == null ? "" : subTitle;
		this.vLabels = vLabels;
		this.vData = vData;
		this.printLayout = printLayout;
	}

	public void setBtPrintListener(BtPrintListener btPrintListener) {
		this.btPrintListener = btPrintListener;
	}

	public void startPrint() {
		Thread t = new Thread() {
			@Override
			public void run() {
				boolean done = false;
				if (btPrintListener != null) btPrintListener.onStartBtPrint();
				try {
					done = print();
				} catch (Exception e) {
					Log.printException(BtPrint.this, e);
				}
				if (btPrintListener != null) btPrintListener.onEndBtPrint(done);
			}
		};
		t.start();
	}

	private boolean print() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			if (btPrintListener != null) btPrintListener.onErrorBtUnsupported();
			return false;
		}
		if (!adapter.isEnabled()) {
			if (btPrintListener != null) btPrintListener.onErrorBtIsOff();
			return false;
		}

		BluetoothDevice printer = findPrinter(adapter);
		if (printer == null) {
			if (btPrintListener != null) btPrintListener.onErrorBtPrinterNotFound(getPrinterName());
			return false;
		}

		BluetoothSocket socket = null;
		try {
			adapter.cancelDiscovery();
			socket = printer.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			OutputStream out = socket.getOutputStream();
			out.write(getPrintData());
			out.flush();
			// Give the printer the time to receive the whole buffer before the link is closed
			Thread.sleep(1000);
			Log.println("BtPrint - printed on " + printerId);
			return true;
		} finally {
			if (socket != null) {
				try { socket.close(); } catch (Exception e) {}
			}
		}
	}

	/**
	 * The paired device whose address (between brackets) or name matches printerId.
	 */
	private BluetoothDevice findPrinter(BluetoothAdapter adapter) {
		if (printerId.length() == 0) return null;
		String address = getPrinterAddress();
		String name = getPrinterName();
		Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
		if (pairedDevices != null) {
			for (BluetoothDevice device : pairedDevices) {
				if (address.length() > 0 && address.equalsIgnoreCase(device.getAddress())) return device;
				if (device.getName() != null && name.equalsIgnoreCase(device.getName())) return device;
			}
		}
		return null;
	}

	private String getPrinterAddress() {
		int idxStart = printerId.lastIndexOf("[");
		int idxEnd = printerId.lastIndexOf("]");
		if (idxStart >= 0 && idxEnd > idxStart) return printerId.substring(idxStart + 1, idxEnd).trim();
		return printerId;
	}

	private String getPrinterName() {
		int idxStart = printerId.lastIndexOf("[");
		if (idxStart >= 0) return printerId.substring(0, idxStart).trim();
		return printerId;
	}

	/**
	 * The bytes sent to the printer: plain text lines, with the ESC/POS commands for bold and
	 * centred titles on the Custom printers, and the switch to line print mode on the Zebra.
	 */
	private byte[] getPrintData() throws Exception {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		boolean escPos = printerType != PRINTER_TYPE_ZEBRA;

		if (escPos) bos.write(ESC_INIT);
		else bos.write(ZEBRA_LINE_PRINT.getBytes(PRINT_CHARSET));

		// Title and subtitle
		if (escPos) { bos.write(ESC_ALIGN_CENTER); bos.write(ESC_BOLD_ON); }
		if (title.length() > 0) bos.write((title + "\r\n").getBytes(PRINT_CHARSET));
		if (escPos) bos.write(ESC_BOLD_OFF);
		if (subTitle.length() > 0) bos.write((subTitle + "\r\n").getBytes(PRINT_CHARSET));
		if (escPos) bos.write(ESC_ALIGN_LEFT);
		bos.write("\r\n".getBytes(PRINT_CHARSET));

		// Labels and data
		int s = vLabels == null ? 0 : vLabels.size();
		for (int i = 0; i < s; i++) {
			String label = vLabels.get(i) == null ? "" : vLabels.get(i).trim();
			String data = (vData == null || i >= vData.size() || vData.get(i) == null) ? "" : vData.get(i);
			if (printLayout == PRINT_LAYOUT_RECORD_DETAIL) {
				if (label.length() == 0) break;
				bos.write((label + ": " + data.trim() + "\r\n").getBytes(PRINT_CHARSET));
			} else {
				if (label.length() > 0) {
					if (escPos) bos.write(ESC_BOLD_ON);
					bos.write((label + "\r\n").getBytes(PRINT_CHARSET));
					if (escPos) bos.write(ESC_BOLD_OFF);
				}
				bos.write(data.replace("\r\n", "\n").replace("\n", "\r\n").getBytes(PRINT_CHARSET));
				bos.write("\r\n".getBytes(PRINT_CHARSET));
			}
		}

		// Feed the paper out of the printer
		bos.write("\r\n\r\n\r\n".getBytes(PRINT_CHARSET));
		return bos.toByteArray();
	}

}
