/*
 * Stand-in for the KDC reader SDK's KDCBarcodeDataReceivedListener: written from the app's KdcManager, not the real
 * SDK. Told of each barcode read from the reader.
 */
package pelvatia.kdc.sdk;

public interface KDCBarcodeDataReceivedListener {
	void BarcodeDataReceived(KDCData kdcData);
}
