/*
 * Holds one process-wide BleAdapter and forwards scanning, connection, device listing, status and
 * byte read/write calls to it. Until init has run, every call returns a neutral value instead
 * (false, 0, null, or the disconnected profile state), so callers may query it before setup.
 */
package jp.co.dorsazo.kewpower;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

import ble.BleAdapter;

public class BLE {
	/**
	 * Null until init; each method checks it first, and a later init replaces the previous
	 * adapter.
	 */
	static private BleAdapter _ble = null;
	
	public static boolean connect(String device) {
		if (_ble == null) {
			return false;
		}
		
		return _ble.connect(device);
	}

	public static boolean disconnect(String device) {
		if (_ble == null) {
			return false;
		}
		
		return _ble.disconnect(device);
	}

	public static String getDeviceAddress(int index) {
		if (_ble == null) {
			return null;
		}
		
		// Address and name lookups both return null when the adapter yields no device for the
		// index.
		android.bluetooth.BluetoothDevice device = _ble.getDevice(index);
		if (device == null) {
			return null;
		}
		
		return device.getAddress();
	}
	
	public static int getDeviceCount() {
		if (_ble == null) {
			return 0;
		}
		
		return _ble.getDeviceCount();
	}
	
	public static String getDeviceName(int index) {
		if (_ble == null) {
			return null;
		}
		
		android.bluetooth.BluetoothDevice device = _ble.getDevice(index);
		if (device == null) {
			return null;
		}
		
		return device.getName();
	}
	
	public static int getStatus() {
		if (_ble == null) {
			return BluetoothProfile.STATE_DISCONNECTED;
		}
		
		return _ble.getStatus();
	}

	/**
	 * Called from NativeInterface.initModule with its stored context.
	 */
	public static void init(Context context) {
		_ble = new BleAdapter(context);
	}
	
	public static boolean isEnable() {
		if (_ble == null) {
			return false;
		}
		
		return _ble.isEnabled();
	}

	public static int read(byte[] data) {
		if (_ble == null) {
			return 0;
		}
		
		return _ble.read(data);
	}
	
	public static boolean startScan() {
		if (_ble == null) {
			return false;
		}
		
		return _ble.startScan();
	}
	
	public static boolean stopScan() {
		if (_ble == null) {
			return false;
		}
		
		return _ble.stopScan();
	}
	
	public static int write(byte[] data) {
		if (_ble == null) {
			return 0;
		}
		
		return _ble.write(data);
	}
}
