/*
 * Holds one decoded read from a device and classifies its numeric type code. The constructor and
 * fields are package-private and there are no setters, so code in this package fills the fields
 * and callers read them through the Get methods. The Is predicates test a type code against fixed
 * ranges for barcode, GPS, NFC and magnetic-stripe data; the barcode and GPS bounds depend on
 * whether the reader is 2D. The static tables list symbology and NFC tag constants in a fixed
 * index order.
 */
package pelvatia.kdc.sdk;

import java.util.Date;

import pelvatia.kdc.sdk.KDCConstants.NFCTag;
import pelvatia.kdc.sdk.KDCConstants.Symbology;

public class KDCData {
	boolean _isEncrypted = false;
	int _dataAndHeaderLength = 0;
	int _dataLength = 0;
	Date _timestamp;
	KDCConstants.Symbology _barcodeSymbology;
	KDCConstants.DataType _dataType;
	KDCConstants.NFCTag _nfcTag;

	byte[] _rawData;
	String _data = null;
	String _gpsData = null;
	String _record = null;
	String _nfcUID = null;
	String _nfcUIDReversed = null;
	String _nfcData = null;
	byte[] _nfcRawData;

	/**
	 * Type-code bounds, all inclusive: 1D barcodes use 0..29 with GPS at 30, 2D barcodes widen to
	 * 0..61 with GPS at 62, NFC uses 112..125, and magnetic stripe uses 126 unencrypted or 254
	 * encrypted.
	 */
	private final int _BARCODE_START = 0;
	private final int _BARCODE_1D_END = 29;
	private final int _BARCODE_2D_END = 61;
	private final int _GPS_1D = 30;
	private final int _GPS_2D = 62;
	private final int _NFC_START = 112;
	private final int _NFC_END = 125;
	private final int _MSR_NON_ENCRYPTED = 126;
	private final int _MSR_ENCRYPTED = 254;

	KDCData() {
	}

	/**
	 * The byte-array getters return the stored array itself, so a caller that changes it changes
	 * the data held here.
	 */
	public byte[] GetDataBytes() {
		return _rawData;
	}
	public String GetData() {
		return _data;
	}
	public String GetGPSData() {
		return _gpsData;
	}
	public String GetNFCUID() {
		return _nfcUID;
	}
	public String GetNFCUIDReversed() {
		return _nfcUIDReversed;
	}
	public String GetNFCData() {
		return _nfcData;
	}
	public byte[] GetNFCDataBytes() {
		return _nfcRawData;
	}
	public Date GetTimestamp() {
		return _timestamp;
	}
	public KDCConstants.Symbology GetBarcodeSymbology() {
		return _barcodeSymbology;
	}
	public KDCConstants.NFCTag GetNFCTagType() {
		return _nfcTag;
	}
	public String GetRecord() {
		return _record;
	}
	public KDCConstants.DataType GetDataType() {
		return _dataType;
	}

	/**
	 * Only the upper bound depends on Is2D: type 45 counts as barcode for a 2D reader but not for
	 * a 1D one, and type 30 is never a 1D barcode because it is the 1D GPS code.
	 */
	boolean IsBarcodeData(boolean Is2D, int type) {
		return (type >= _BARCODE_START) &&
			   ((Is2D == true) ? (type <= _BARCODE_2D_END) : (type <= _BARCODE_1D_END));
	}

	boolean IsGPSData(boolean Is2D, int type) {
		return (Is2D == true) ? (type == _GPS_2D) : (type == _GPS_1D);
	}

	boolean IsNFCData(int type) {
		return (type >= _NFC_START) && (type <= _NFC_END);
	}

	boolean IsMSRNonEncrypted(int type) {
		return (type == _MSR_NON_ENCRYPTED);
	}

	boolean IsMSREncrypted(int type) {
		return (type == _MSR_ENCRYPTED);
	}

	/**
	 * Sixteen entries ending in UNDEFINED; reordering them changes which symbology each index
	 * yields.
	 */
	static final Symbology[] _laserSymbologyMap = {
		Symbology.EAN13,			Symbology.EAN8,			Symbology.UPCA,			Symbology.UPCE,     Symbology.CODE39,
		Symbology.ITF14,        	Symbology.CODE128, 		Symbology.I2OF5,        Symbology.CODABAR,  Symbology.GS1128,
    	Symbology.CODE93,          	Symbology.CODE35, 		Symbology.PDF417,       Symbology.MICROPDF417,
    	Symbology.BOOKLANDEAN,     	Symbology.UNDEFINED };

	static final Symbology[] _cameraSymbologyMap = {
	    Symbology.CODE32,         	Symbology.TRIOPTIC,   	Symbology.KOREA_POST, 	Symbology.AUSTRALIAN_POST,
	    Symbology.BRITISH_POST,    	Symbology.CANADIAN_POST,	Symbology.EAN8,			Symbology.UPCE,
	    Symbology.GS1128,          	Symbology.JAPANESE_POST,	Symbology.KIX_POST,    	Symbology.PLANET_CODE,
	    Symbology.OCR,             	Symbology.POSTNET,     	Symbology.CHINA_POST,	Symbology.MICROPDF417,
	    Symbology.TCL39,           	Symbology.POSICODE,	    Symbology.CODABAR,     	Symbology.CODE39,
	    Symbology.UPCA,            	Symbology.EAN13,       	Symbology.I2OF5,       	Symbology.S2OF5IATA,
	    Symbology.MSI,             	Symbology.CODE11,      	Symbology.CODE93,     	Symbology.CODE128,
	    Symbology.CODE49,          	Symbology.MATRIX2OF5,	Symbology.PLESSEY_CODE, Symbology.CODE16K,
	    Symbology.CODABLOCK_F,     	Symbology.PDF417,      	Symbology.QR_CODE,     	Symbology.TELEPEN,
	    Symbology.VERICODE,        	Symbology.DATA_MATRIX,	Symbology.MAXICODE,    	Symbology.GS1_COMPOSIT,
	    Symbology.GS1_DATABAR,     	Symbology.AZTEC_CODE, 	Symbology.NO_READ,      Symbology.HANXIN
	};

	/**
	 * Fifteen entries with UNDEFINED last, one more than the fourteen codes in the NFC type range.
	 */
	static final NFCTag[] _nfcTagType = {
	    NFCTag.NDEF_TYPE1,			NFCTag.NDEF_TYPE2,	 	NFCTag.RFID,        	NFCTag.CALYPSO,			NFCTag.MIFARE_4K,
	    NFCTag.TYPE_A,        		NFCTag.TYPE_B, 			NFCTag.FELICA,        	NFCTag.JEWEL,        	NFCTag.MIFARE_1K,
	    NFCTag.MIFARE_UL_C,     	NFCTag.MIFARE_UL,      	NFCTag.MIFARE_DESFIRE,  NFCTag.ISO15693,		NFCTag.UNDEFINED
	};
}
