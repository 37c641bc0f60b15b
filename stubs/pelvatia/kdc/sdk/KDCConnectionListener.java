/*
 * Stand-in for the KDC reader SDK's KDCConnectionListener: written from the app's KdcManager, not the
 * real SDK. Told of each change of the reader's connection: 3 connected, 4 connection lost, 5
 * connection failed.
 */
package pelvatia.kdc.sdk;

import android.bluetooth.BluetoothDevice;

public interface KDCConnectionListener {
	void ConnectionChanged(BluetoothDevice device, int status);
}
