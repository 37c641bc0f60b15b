/*
 * Stand-in for the KDC reader SDK's KDCDataReceivedListener: written from the app's KdcManager, not the real
 * SDK. Told of each read of any kind from the reader.
 */
package pelvatia.kdc.sdk;

public interface KDCDataReceivedListener {
	void DataReceived(KDCData kdcData);
}
