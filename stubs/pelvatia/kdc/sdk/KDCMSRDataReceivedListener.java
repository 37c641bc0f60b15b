/*
 * Stand-in for the KDC reader SDK's KDCMSRDataReceivedListener: written from the app's KdcManager, not the real
 * SDK. Told of each magnetic stripe card read from the reader.
 */
package pelvatia.kdc.sdk;

public interface KDCMSRDataReceivedListener {
	void MSRDataReceived(KDCData kdcData);
}
