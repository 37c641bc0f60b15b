/*
 * Keeps one shared connection to a KDC reader over Bluetooth and turns its callbacks into simple
 * listener events. open() reads the saved device entry from AppParams, resolves the Bluetooth
 * device, then starts a thread that waits 500 ms and builds a KDCReader with this object as its
 * listener for every event type. The reader's callbacks may come from other threads; each one
 * posts a Message to a Handler, so KdcManagerListener and Toast calls run on the thread that built
 * the instance. close() and the connect thread both lock the instance and share lastStopped, so a
 * close issued before the delayed connect runs cancels it.
 */
package com.belsaro.mdc.android.advancedfeatures.kdcbarcode;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belsaro.android.lib.log.Log;
import com.belsaro.mdc.android.app.AppParams;
import com.belsaro.mdc.android.gui.smc.R;

import pelvatia.kdc.sdk.KDCBarcodeDataReceivedListener;
import pelvatia.kdc.sdk.KDCConnectionListener;
import pelvatia.kdc.sdk.KDCConstants;
import pelvatia.kdc.sdk.KDCData;
import pelvatia.kdc.sdk.KDCDataReceivedListener;
import pelvatia.kdc.sdk.KDCGPSDataReceivedListener;
import pelvatia.kdc.sdk.KDCMSRDataReceivedListener;
import pelvatia.kdc.sdk.KDCNFCDataReceivedListener;
import pelvatia.kdc.sdk.KDCReader;

public class KdcManager implements KDCBarcodeDataReceivedListener, KDCConnectionListener, KDCDataReceivedListener, KDCGPSDataReceivedListener, KDCMSRDataReceivedListener, KDCNFCDataReceivedListener  { 
	
	
	/**
	 * Created on the first getInstance call; the Context passed then is kept and used by all later
	 * calls.
	 */
	private static KdcManager me 											= null;
	private Context mContext												= null;
	private KdcManagerListener mKdcManagerListener 							= null;
	private BluetoothAdapter mBluetoothAdapter 								= null;
	private BluetoothDevice mConnectedDevice 								= null; 
	private String mConnectedDeviceName										= "";
	private String mConnectedDeviceAddress									= "";
	private Handler mDataHandler            								= null;
    private Handler mMessageHandler      									= null;
	private Handler mStatusHandler     							            = null;
	/**
	 * Set by close and cleared by open; the connect thread reads it under the instance lock, so a
	 * close during the 500 ms delay stops the reader from being created.
	 */
	private boolean lastStopped                                             = false;
	private KDCReader kdcReader                                             = null;


	private KdcManager(Context context) {
		mContext = context;

		// The no-argument Handler binds to the Looper of the thread running this constructor, so
		// that thread must have a Looper, and every message below is handled there.
		mDataHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The listener is read when the message is handled, so data arriving before
				// setKdcManagerListener is called is dropped.
				if (mKdcManagerListener != null) { 
					String data = (String)msg.obj;
					mKdcManagerListener.onKdcData(data);
				}
			}
		};

		mMessageHandler = new Handler() {  
			public void handleMessage(Message msg) {
				// Blank text, such as the empty status text ConnectionChanged builds for an
				// unknown code, shows no toast.
				String msgstr = ((String)msg.obj).trim();
				if (!msgstr.isEmpty()) {
					Toast.makeText(context, msgstr, Toast.LENGTH_SHORT).show();
				}
			}
		};

		mStatusHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (mKdcManagerListener != null) { 
					int status = msg.what;
					// 3 = connected, 4 = connection lost, 5 = connection failed
					switch (status) {
					case 3: {
						mKdcManagerListener.onKdcConnected();
						break;
					}
					case 4: {
						mKdcManagerListener.onKdcDisconnected();
						break;
					}
					case 5: {
						mKdcManagerListener.onKdcDisconnected();
						break;
					}
					}
				}
			}
		};
	}

	/**
	 * The check is not synchronized, and the context argument is ignored once the instance exists.
	 */
	public static KdcManager getInstance(Context context) {
		if (me == null) {
			me = new KdcManager(context);
		}
		return me;
	}

	public void setKdcManagerListener(KdcManagerListener kdcManagerListener) {
		mKdcManagerListener = kdcManagerListener;

	}

	/**
	 * Returns 1 when the device has no Bluetooth adapter, 2 when it is turned off, and 0
	 * otherwise, including when no device is configured or an exception is caught. Because the
	 * connection is made later on a separate thread, 0 does not mean connected.
	 */
	public int open() {
		int errorCode                                                       = 0;
		lastStopped                                                         = false;
		
		try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				return 1;
			}
			if (!mBluetoothAdapter.isEnabled()) {
				return 2;
			}
			
			mConnectedDeviceAddress                                   = "";
			// The entry is read as "name [address]": for "Reader [addr]" the address becomes
			// "addr" and the name "Reader". An entry without brackets makes substring throw; the
			// catch below logs it and open still returns 0.
			mConnectedDeviceName                                      = AppParams.getInstance().getStringValue("kdcbtaddress");
			if (mConnectedDeviceName != null && mConnectedDeviceName.length() > 0) {
				int IdxStartUid                                               = mConnectedDeviceName.indexOf("[");
				int idxEndUid                                                 = mConnectedDeviceName.indexOf("]");
				mConnectedDeviceAddress                                       = mConnectedDeviceName.substring(IdxStartUid +1, idxEndUid);
				mConnectedDeviceName                                          = mConnectedDeviceName.substring(0, IdxStartUid).trim();
			}
			
			if (mConnectedDeviceAddress != null && mConnectedDeviceAddress.length() > 0) {
				mConnectedDevice = mBluetoothAdapter.getRemoteDevice(mConnectedDeviceAddress);
				if (mConnectedDevice != null) {
					Thread t                = new Thread() {
                    public void run() {
                        try {
                            // An interrupted sleep is only logged, and the connection attempt goes
                            // on.
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The same lock as close(), so creating the reader and disconnecting it
                        // never interleave.
                        synchronized (KdcManager.this) {
                        if (!lastStopped) {
                            // An existing reader that is still connected is kept, so calling open
                            // again does not start a second connection.
                            if (kdcReader == null || !kdcReader.IsConnected()) {
                                // The toast is posted to the message handler because this
                                // background thread cannot show it directly.
                                showToastMessage(mContext.getString(R.string.msgKdcConnection) + " " + mConnectedDevice.getName());
                                // This object is passed for every listener parameter, so all
                                // reader events arrive at the callback methods below.
                                kdcReader = new KDCReader(mConnectedDevice, KdcManager.this, KdcManager.this, KdcManager.this, KdcManager.this, KdcManager.this, KdcManager.this, false);
                                if (kdcReader != null) setKdcPreferences();                               
                            }
                        }
                        }
                    }
                };
                t.start();
				}
			} 
		} catch (Throwable T) {
			Log.printException(KdcManager.this, T);
		}
		Log.println("KdcManager open connection.");
		return errorCode;
	}



	/**
	 * After this runs, a pending connect thread sees lastStopped and gives up, and isConnected
	 * returns false because the reader reference is cleared.
	 */
	public synchronized void close() {
		Log.println("Closed...");
		lastStopped = true;
		if (kdcReader != null) {
			kdcReader.Disconnect(); 
		}
		kdcReader = null;
	}

	/**
	 * False when no reader exists, for example before the connect thread has run or after close.
	 */
	public boolean isConnected() {
		boolean bRet	= false;
		if (kdcReader != null) {
			bRet	= kdcReader.IsConnected();
		}
		return bRet;
	}


	/**
	 * Sets each record to carry type, serial number, timestamp and location, with fields split by
	 * semicolons and records ending in CR LF. A failure is logged, and the reader stays in use
	 * with whatever settings were applied before it.
	 */
	private void setKdcPreferences() {
		try {
			// Enable Type Setting
			kdcReader.EnableAttachType(true);
			// Enable Serial Setting
			kdcReader.EnableAttachSerialNumber(true);
			// Enable Timestamp Setting
			kdcReader.EnableAttachTimestamp(true);
			// Enable Location Setting
			kdcReader.EnableAttachLocation(true);					   
			// Set Field Delimiter
			kdcReader.SetDataDelimiter(KDCConstants.DataDelimiter.SEMICOLON);
			// Set Record Delimiter
			kdcReader.SetRecordDelimiter(KDCConstants.RecordDelimiter.CRnLF);
		
		} catch (Exception E ) {
			Log.printException(KdcManager.this, E);
		}
	}



	/**
	 * Messages are queued, so toasts appear in the order they are sent.
	 */
	private void showToastMessage(String msg) {
		Message message = mMessageHandler.obtainMessage();
		message.obj = msg;
		mMessageHandler.sendMessage(message);
	}

	@Override
	public void BarcodeDataReceived(KDCData kdcData) {
		try {
			// The bytes are decoded with the platform default charset. The five data callbacks all
			// do the same thing, so the listener gets barcode, generic, GPS, MSR and NFC data as
			// plain strings and cannot tell them apart.
			String data = new String(kdcData.GetData());
			Message msg = mDataHandler.obtainMessage();
			msg.obj = data;
			mDataHandler.sendMessage(msg);
		} catch (Exception e) {
			Log.printException(KdcManager.this, e);
		}
	}

	@Override
	public void ConnectionChanged(BluetoothDevice device, int status) {
		String deviceName = "";
		if (device != null) {
			deviceName = device.getName();
		}

		// For a code other than 3, 4 or 5 the text stays empty, and the message handler skips
		// empty text.
		String sStatus = "";

		// 3 = connected, 4 = connection lost, 5 = connection failed
		switch (status) {
		case 3: {
			sStatus = deviceName + " " + mContext.getString(R.string.msgKdcConnected);
			break;
		}
		case 4: {
			sStatus = mContext.getString(R.string.msgKdcConnectionLost);
			break;
		}
		case 5: {
			sStatus = mContext.getString(R.string.msgKdcConnectionFailed);
			break;
		}
		}

		// The raw status code travels as msg.what, and it is sent before the toast.
		mStatusHandler.sendEmptyMessage(status);
		showToastMessage(sStatus);
	}

	@Override
	public void DataReceived(KDCData kdcData) {
		try {
			String data = new String(kdcData.GetData());
			Message msg = mDataHandler.obtainMessage();
			msg.obj = data;
			mDataHandler.sendMessage(msg);
		} catch (Exception e) {
			Log.printException(KdcManager.this, e);
		}
	}

	@Override
	public void GPSDataReceived(KDCData kdcData) {
		try {
			String data = new String(kdcData.GetData());
			Message msg = mDataHandler.obtainMessage();
			msg.obj = data;
			mDataHandler.sendMessage(msg);
		} catch (Exception e) {
			Log.printException(KdcManager.this, e);
		}
	}

	@Override
	public void MSRDataReceived(KDCData kdcData) {
		try {
			String data = new String(kdcData.GetData());
			Message msg = mDataHandler.obtainMessage();
			msg.obj = data;
			mDataHandler.sendMessage(msg);
		} catch (Exception e) {
			Log.printException(KdcManager.this, e);
		}
	}
	

	@Override
	public void NFCDataReceived(KDCData kdcData) {
		try {
			String data = new String(kdcData.GetData());
			Message msg = mDataHandler.obtainMessage();
			msg.obj = data;
			mDataHandler.sendMessage(msg);
		} catch (Exception e) {
			Log.printException(KdcManager.this, e);
		}
		
	}
}
