/*
 * Identifies the connected device model from its serial number and answers capability questions
 * for it. The constructor takes the character at index 2 of a 10-character serial and picks the
 * ModelConfig whose model number equals it. Every capability check then delegates to that chosen
 * config. The firmware version is not set here, so FirmwareVersion and IsFirmwareVersionS depend
 * on package code assigning it first.
 */
package pelvatia.kdc.sdk;

public class KDCDeviceInfo {
	public static final String TAG = "KDCDeviceInfo";

	String _firmwareVersion;
	String _serialNumber = "";
	String _btName = "";
	String _btAddress = "";
	String _btFirmware = "";
	String _modelName = "";
	String _modelByte = "";
	KDCConstants.DataFormat _dataFormat = KDCConstants.DataFormat.PACKET_DATA;
	boolean _handshakeMode = false;
	private KDCConstants.ModelConfig _connectKDC = null;

	private static final KDCConstants.ModelConfig _modelConfig[] = {
		KDCConstants.ModelConfig.KDC100, 	KDCConstants.ModelConfig.KDC200, 		KDCConstants.ModelConfig.UNKNOWN, 		KDCConstants.ModelConfig.KDC300,
		KDCConstants.ModelConfig.UNKNOWN, 	KDCConstants.ModelConfig.KDC250, 		KDCConstants.ModelConfig.KDC410, 		KDCConstants.ModelConfig.KDC420,
		KDCConstants.ModelConfig.KDC415, 	KDCConstants.ModelConfig.KDC425, 		KDCConstants.ModelConfig.KDC430, 		KDCConstants.ModelConfig.UNKNOWN,
		KDCConstants.ModelConfig.KDC350L, 	KDCConstants.ModelConfig.KDC350C, 		KDCConstants.ModelConfig.KDC450, 		KDCConstants.ModelConfig.UNKNOWN,
		KDCConstants.ModelConfig.UNKNOWN, 	KDCConstants.ModelConfig.KDC350L2,		KDCConstants.ModelConfig.KDC350C2, 		KDCConstants.ModelConfig.KDC415R2,
    	KDCConstants.ModelConfig.KDC425R2, 	KDCConstants.ModelConfig.KDC411,		KDCConstants.ModelConfig.KDC421, 		KDCConstants.ModelConfig.KDC350C2KT,
    	KDCConstants.ModelConfig.KDC20,		KDCConstants.ModelConfig.KDC20i, 		KDCConstants.ModelConfig.KDC30, 		KDCConstants.ModelConfig.KDC30i,
    	KDCConstants.ModelConfig.KBMXP67, 	KDCConstants.ModelConfig.UNKNOWN  };

	// Connected KDC device infos
    KDCDeviceInfo(String serialNumber) {
		// A null serial throws NullPointerException here; any length other than 10 leaves the
		// serial number empty and the model UNKNOWN.
		if (serialNumber.length() != 10) {
			_connectKDC = KDCConstants.ModelConfig.UNKNOWN;
			_modelByte = "";
		}
		else {
			_serialNumber = serialNumber;
			// For serial "XY4ABCDEFG" the model byte is "4", the single character at index 2.
			_modelByte = _serialNumber.substring(2,3);

			// There is no break, so the last matching constant wins. With no match _connectKDC
			// stays UNKNOWN.
			_connectKDC = KDCConstants.ModelConfig.UNKNOWN;
			for (KDCConstants.ModelConfig connectKDC: KDCConstants.ModelConfig.values()) {
				if (connectKDC.GetModelNumber().equals(_modelByte)) {
					_connectKDC = connectKDC;
				}
			}
		}
	}

	// 	Model name
	String ModelName() {
		return _connectKDC.GetModelName();
	}

	// Firmware version
	String FirmwareVersion() {
		return _firmwareVersion;
	}

	// Serial number
	String SerialNumber() {
		return _serialNumber;
	}

	// bluetooth name
	String BluetoothName() {
		return _btName;
	}

	// Bluetooth address
	String BluetoothAddress() {
		return _btAddress;
	}

	// Bluetooth firmware version
	String BluetoothFirmware() {
		return _btFirmware;
	}

	// is bluetooth device
	boolean IsBluetooth() {
		// True for every model except KBMXP67, including UNKNOWN.
		return (_connectKDC != KDCConstants.ModelConfig.KBMXP67);
	}

	// is 2D model
	boolean IsModel2D() {
		return _connectKDC.Is2DModel();
	}

	// is MSR model
	boolean IsMSR() {
		return _connectKDC.IsMSR();
	}

	// is NFC model
	boolean IsNFC() {
		return _connectKDC.IsNFC();
	}

	// is GPS device
	boolean IsGPS() {
		return _connectKDC.IsGPS();
	}

	boolean IsFirmwareVersionS() {
		// Characters are read at fixed offsets. With '2' at index 1, the character at index 9 must
		// sort at or above "S", so "A2xxxxxxxT" passes. With '3' at index 1, the character at
		// index 3 must sort at or above "6", so "A3x7" passes. The comparison is lexicographic, so
		// a letter at index 3 also passes. A '2' version shorter than 10 characters throws
		// StringIndexOutOfBoundsException, and so does any version shorter than 2.
		return (_firmwareVersion.substring(1,2).equals("2") && (_firmwareVersion.substring(9, 10).compareTo("S") >= 0)) ||
				(_firmwareVersion.substring(1,2).equals("3") && (_firmwareVersion.substring(3, 4).compareTo("6") >= 0));
	}
}
