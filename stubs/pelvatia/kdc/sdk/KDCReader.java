/*
 * Stand-in for the KDC reader SDK's KDCReader: written from the app's KdcManager, not the real SDK. The
 * reader is a Bluetooth device: the constructor opens a serial (RFCOMM) socket to it through Android's
 * Bluetooth classes (Robolectric's shadows here) and reports 3 (connected) or 5 (failed) to the
 * connection listener. While connected, each line the device sends is one barcode read, passed to the
 * barcode listener as KDCData with the line as its data; when the device's stream ends the listener
 * gets 4 (connection lost). The stand-in device sends the bare text, so the attach and delimiter
 * settings change nothing.
 */
package pelvatia.kdc.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.UUID;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

public class KDCReader {

	/** The Bluetooth serial port profile. */
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final int STATE_CONNECTED = 3;
	private static final int STATE_LOST = 4;
	private static final int STATE_FAILED = 5;

	private final BluetoothDevice device;
	private final KDCBarcodeDataReceivedListener barcodeListener;
	private final KDCConnectionListener connectionListener;
	private BluetoothSocket socket = null;
	private volatile boolean connected = false;

	/** Connects at once, on the caller's thread. The other listeners and the last flag are not used by the stand-in. */
	public KDCReader(BluetoothDevice device, KDCBarcodeDataReceivedListener barcodeListener, KDCConnectionListener connectionListener,
			KDCDataReceivedListener dataListener, KDCGPSDataReceivedListener gpsListener, KDCMSRDataReceivedListener msrListener,
			KDCNFCDataReceivedListener nfcListener, boolean flag) {
		this.device = device;
		this.barcodeListener = barcodeListener;
		this.connectionListener = connectionListener;
		try {
			socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
			socket.connect();
			connected = true;
		} catch (Exception e) {
			connectionListener.ConnectionChanged(device, STATE_FAILED);
			return;
		}
		connectionListener.ConnectionChanged(device, STATE_CONNECTED);
		new Thread() {
			public void run() {
				readRecords();
			}
		}.start();
	}

	private void readRecords() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) {
					KDCData data = new KDCData();
					data._data = line;
					data._record = line;
					data._rawData = line.getBytes();
					data._dataLength = data._rawData.length;
					data._timestamp = new Date();
					data._barcodeSymbology = KDCConstants.Symbology.UNDEFINED;
					barcodeListener.BarcodeDataReceived(data);
				}
			}
		} catch (IOException e) {
		}
		if (connected) {
			connected = false;
			connectionListener.ConnectionChanged(device, STATE_LOST);
		}
	}

	public boolean IsConnected() {
		return connected;
	}

	/** Closes the connection; the app asked for it, so the listener is not told. */
	public void Disconnect() {
		connected = false;
		try {
			socket.close();
		} catch (Exception e) {
		}
	}

	public void EnableAttachType(boolean enable) {
	}

	public void EnableAttachSerialNumber(boolean enable) {
	}

	public void EnableAttachTimestamp(boolean enable) {
	}

	public void EnableAttachLocation(boolean enable) {
	}

	public void SetDataDelimiter(KDCConstants.DataDelimiter delimiter) {
	}

	public void SetRecordDelimiter(KDCConstants.RecordDelimiter delimiter) {
	}
}
