/*
 * Stand-in for the KDC reader SDK's KDCNFCDataReceivedListener: written from the app's KdcManager, not the real
 * SDK. Told of each NFC tag read from the reader.
 */
package pelvatia.kdc.sdk;

public interface KDCNFCDataReceivedListener {
	void NFCDataReceived(KDCData kdcData);
}
