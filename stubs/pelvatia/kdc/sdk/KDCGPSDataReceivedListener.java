/*
 * Stand-in for the KDC reader SDK's KDCGPSDataReceivedListener: written from the app's KdcManager, not the real
 * SDK. Told of each GPS position from the reader.
 */
package pelvatia.kdc.sdk;

public interface KDCGPSDataReceivedListener {
	void GPSDataReceived(KDCData kdcData);
}
