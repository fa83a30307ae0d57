/*
 * Scanning fills a device list with no repeated addresses, and connect() opens a GATT link whose
 * callback starts service discovery once the link is up, then picks one notifying and one writable
 * characteristic. Callers must wait until getStatus() reports connected and discovery has found a
 * writable characteristic before write() sends anything. Incoming notifications pile up in a byte
 * queue that read() drains oldest first. The device list and the receive queue each have their own
 * lock, because scan and GATT callbacks fill them while callers read them.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Finds LE devices, links to one over GATT and exchanges bytes with it: writes go to the
 * characteristic that takes writes, and what arrives on the notifying characteristic is queued
 * for read().
 */
public class BleAdapter {
	// The standard client characteristic configuration descriptor, which turns notifications on.
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final Context context;
	private final BluetoothAdapter adapter;
	private final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private final ArrayDeque<Byte> received = new ArrayDeque<Byte>();
	private ScanCallback scanCallback = null;
	private BluetoothGatt gatt = null;
	private BluetoothGattCharacteristic writer = null;
	private int status = BluetoothProfile.STATE_DISCONNECTED;

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int result, int newState) {
			// Status mirrors the latest state the stack reports, whatever the result code is;
			// write() refuses to send unless it is STATE_CONNECTED.
			status = newState;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Services can only be discovered once the link is up, and their arrival in
				// onServicesDiscovered is what fills in the writer.
				gatt.discoverServices();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int result) {
			// Only the first notifying characteristic the stack accepts gets notifications; if
			// setCharacteristicNotification returns false, the flag stays false and the next
			// notifying characteristic is tried.
			boolean notifying = false;
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					int properties = characteristic.getProperties();
					if (!notifying && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
						notifying = gatt.setCharacteristicNotification(characteristic, true);
						// Without the configuration descriptor, notifications are only enabled
						// locally and nothing is written to the device.
						BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
						if (descriptor != null) {
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(descriptor);
						}
					}
					// The first characteristic with either write property wins; connect() and
					// disconnect() reset writer to null, so each new link chooses again.
					if (writer == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
						writer = characteristic;
					}
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			// The same lock guards read(), so bytes from one notification are never split by a
			// concurrent drain.
			synchronized (received) {
				for (byte b : value) {
					received.add(b);
				}
			}
		}
	};

	public BleAdapter(Context context) {
		this.context = context;
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// With no Bluetooth service the adapter stays null, and isEnabled() then returns false,
		// which every entry point that uses the adapter checks first.
		this.adapter = (manager != null) ? manager.getAdapter() : null;
	}

	public boolean isEnabled() {
		return adapter != null && adapter.isEnabled();
	}

	public boolean startScan() {
		if (!isEnabled()) {
			return false;
		}
		// Stopping any earlier scan first keeps a single callback registered before the list is
		// emptied for the new results.
		stopScan();
		synchronized (devices) {
			devices.clear();
		}
		scanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				BluetoothDevice device = result.getDevice();
				synchronized (devices) {
					// Devices advertise repeatedly, so a linear search by address keeps one entry
					// per device.
					for (BluetoothDevice found : devices) {
						if (found.getAddress().equals(device.getAddress())) {
							return;
						}
					}
					devices.add(device);
				}
			}
		};
		// Results arrive later through the callback, so true only means the scan was requested.
		adapter.getBluetoothLeScanner().startScan(scanCallback);
		return true;
	}

	public boolean stopScan() {
		// Returns false when no scan is running, including a second stopScan in a row, because the
		// callback is cleared below.
		if (scanCallback == null) {
			return false;
		}
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		if (scanner != null) {
			scanner.stopScan(scanCallback);
		}
		scanCallback = null;
		return true;
	}

	public int getDeviceCount() {
		synchronized (devices) {
			return devices.size();
		}
	}

	public BluetoothDevice getDevice(int index) {
		synchronized (devices) {
			// An out-of-range index gives null instead of an exception, for example index -1, or 0
			// on an empty list.
			if (index < 0 || devices.size() <= index) {
				return null;
			}
			return devices.get(index);
		}
	}

	public boolean connect(String address) {
		// checkBluetoothAddress accepts only the upper-case "00:11:22:33:44:55" form, so malformed
		// text is refused before the adapter is touched.
		if (!isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		if (gatt != null) {
			// Only one link is held; the previous one is closed before a new one replaces it.
			gatt.close();
		}
		// Both are reset so write() refuses until the new link connects and discovery picks a
		// characteristic.
		writer = null;
		status = BluetoothProfile.STATE_DISCONNECTED;
		// autoConnect false asks for a direct connection attempt now, not a background wait.
		gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
		return gatt != null;
	}

	public int getStatus() {
		return status;
	}

	public boolean disconnect(String address) {
		// The address match ignores case; a call for another device returns false and leaves the
		// current link untouched.
		if (gatt == null || !gatt.getDevice().getAddress().equalsIgnoreCase(address)) {
			return false;
		}
		gatt.disconnect();
		gatt.close();
		gatt = null;
		writer = null;
		// Status is reset here directly rather than left to the callback, so getStatus() reads
		// disconnected as soon as this returns.
		status = BluetoothProfile.STATE_DISCONNECTED;
		return true;
	}

	public int write(byte[] data) {
		// Zero means nothing was sent: no link, no writable characteristic found yet, or not
		// connected.
		if (gatt == null || writer == null || status != BluetoothProfile.STATE_CONNECTED) {
			return 0;
		}
		writer.setValue(data);
		// The whole length or zero is returned, never a partial count; true only means the stack
		// accepted the write request.
		return gatt.writeCharacteristic(writer) ? data.length : 0;
	}

	public int read(byte[] data) {
		int count = 0;
		synchronized (received) {
			// Stops when the buffer is full or the queue is empty; with 9, 8, 7 queued, a 2-byte
			// buffer gets 9, 8 and returns 2, and the next call gets 7 and returns 1.
			while (count < data.length && !received.isEmpty()) {
				data[count++] = received.poll();
			}
		}
		return count;
	}
}
