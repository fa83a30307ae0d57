/*
 * Robolectric test that drives the static BLE class through scanning, connecting, service
 * discovery, writing, reading notifications and disconnecting against shadowed Bluetooth objects.
 * A second test checks the neutral answers given with no link or with Bluetooth off. Each test
 * turns the default adapter on and sets up AppActivity first, and fake scan results are queued on
 * the shadow scanner before startScan is called.
 */
package jp.co.dorsazo.kewpower;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;

import java.util.UUID;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class BleTest {
    /**
     * The upper-case form is the one BluetoothAdapter.checkBluetoothAddress accepts.
     */
    private static final String METER = "00:11:22:33:44:55";
    private BluetoothAdapter adapter;

    @Before
    public void start() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Turning the adapter on lets startScan and connect get past their enabled check.
        shadowOf(adapter).setEnabled(true);
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private void found(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // A signal strength of -50, no scan record and a zero timestamp are enough for a result
        // that only carries the device.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    @Test
    public void scanConnectWriteReadDisconnect() {
        found(METER, "meter");
        found("66:77:88:99:AA:BB", "other");
        assertTrue(BLE.startScan());
        // The queued results have been delivered by the time the scan is stopped, so both devices
        // are counted.
        assertTrue(BLE.stopScan());
        assertEquals(2, BLE.getDeviceCount());
        // The list order is not relied on; the index is picked by comparing addresses.
        int meter = METER.equals(BLE.getDeviceAddress(0)) ? 0 : 1;
        assertEquals("meter", BLE.getDeviceName(meter));

        assertTrue(BLE.connect(METER));
        // connect opened exactly one GATT client for this device, and the test drives it through
        // its shadow.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(METER)).getBluetoothGatts().get(0);
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The standard client characteristic configuration UUID, so the notification setup finds
        // this descriptor and writes it.
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
        notify.addDescriptor(config);
        BluetoothGattCharacteristic writes = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(writes);
        // The service must be registered before notifyConnection so that the discovery set off by
        // the connection sees it.
        link.addDiscoverableService(service);
        link.notifyConnection(METER);
        assertEquals(BluetoothProfile.STATE_CONNECTED, BLE.getStatus());
        // The descriptor write shows notifications were switched on for the notifying
        // characteristic.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());

        assertEquals(3, BLE.write(new byte[] {1, 2, 3}));
        assertArrayEquals(new byte[] {1, 2, 3}, link.getLatestWrittenBytes());

        notify.setValue(new byte[] {9, 8, 7});
        // Calling the callback directly stands for the device sending a notification of three
        // bytes.
        link.getGattCallback().onCharacteristicChanged(gatt, notify);
        byte[] buffer = new byte[2];
        // A 2-byte buffer takes 9 and 8, leaving 7 for the next read.
        assertEquals(2, BLE.read(buffer));
        assertArrayEquals(new byte[] {9, 8}, buffer);
        assertEquals(1, BLE.read(buffer));
        assertEquals(7, buffer[0]);

        // Another address is refused and the link stays open until its own address is given.
        assertFalse(BLE.disconnect("66:77:88:99:AA:BB"));
        assertTrue(BLE.disconnect(METER));
        assertTrue(link.isClosed());
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, BLE.getStatus());
        // After disconnecting, writes are refused again.
        assertEquals(0, BLE.write(new byte[] {1}));
    }

    @Test
    public void offAndUnlinkedCallsGiveNeutralAnswers() {
        // Nothing has been scanned in this test, so index 0 has no device and gives null.
        assertNull(BLE.getDeviceName(0));
        assertNull(BLE.getDeviceAddress(-1));
        assertFalse(BLE.stopScan());
        assertEquals(0, BLE.write(new byte[] {1}));
        assertEquals(0, BLE.read(new byte[4]));
        assertFalse(BLE.disconnect(METER));
        // Malformed text is refused even while the adapter is on.
        assertFalse(BLE.connect("not an address"));

        // Bluetooth is switched off last, so the calls above were refused for lack of a link, not
        // for lack of an adapter.
        shadowOf(adapter).setEnabled(false);
        assertFalse(BLE.isEnable());
        assertFalse(BLE.startScan());
        assertFalse(BLE.connect(METER));
    }
}
