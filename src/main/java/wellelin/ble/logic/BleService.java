/*
 * Holds one GATT connection to the tester and relays its events to the app as broadcasts. A bound
 * client gets the service through LocalBinder, calls initialize to find the adapter, then calls
 * connect with the device address. The callback reports connection changes, starts service
 * discovery once connected, and broadcasts each notified value as a string under EXTRA_DATA.
 * setCharacteristicNotification and writeCharacteristic use the connection that connect stored, so
 * they need a successful connect first; unbinding closes and drops that connection.
 */
package wellelin.ble.logic;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

import wellelin.ble.util.BleAttributes;
import wellelin.ble.util.UtilLog;

/**
 * Keeps the GATT connection to the tester and broadcasts what happens on it: connected,
 * disconnected, services discovered, and each message the tester sends as text.
 */
@TargetApi(18)
public class BleService extends Service {
	private final String TAG = BleService.class.getSimpleName();

	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;

	/**
	 * Every event leaves the service only as a broadcast Intent, so listeners register for the
	 * ACTION_ strings above rather than holding this callback.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				UtilLog.i(TAG, "Connected to GATT server.");
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Discovery starts only once the link is up, and its outcome comes back through
				// onServicesDiscovered below.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				UtilLog.i(TAG, "Disconnected from GATT server.");
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery is only logged, so clients get no broadcast for it and cannot
			// wait on a failure message.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				UtilLog.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			// The bytes are decoded with the platform default charset. One device message can span
			// several notifications, so any joining of the parts is left to the receiver.
			intent.putExtra(EXTRA_DATA, new String(characteristic.getValue()));
			sendBroadcast(intent);
		}
	};

	private void broadcastUpdate(final String action) {
		sendBroadcast(new Intent(action));
	}

	/**
	 * Local binding only: getService hands the bound client this same service object, so its calls
	 * run in the caller's process.
	 */
	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Closing frees the GATT client when clients unbind. Setting the field to null makes
		// getSupportedGattService return null from then on.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		return super.onUnbind(intent);
	}

	/** Finds the phone's Bluetooth adapter; false when it has none */
	public boolean initialize() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		// This is false when the system has no Bluetooth manager or the manager has no adapter;
		// connect then refuses to run.
		return mBluetoothAdapter != null;
	}

	/** Connects to the GATT server of the device with the given address */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			UtilLog.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Passing false for autoConnect makes a direct connection attempt now. The result arrives
		// later in onConnectionStateChange, so true here only means the request was made.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		UtilLog.d(TAG, "Trying to create a new connection.");
		return mBluetoothGatt != null;
	}

	/** The discovered service with the given UUID, or null */
	public BluetoothGattService getSupportedGattService(String uuid) {
		// This is null before connect and after unbind. Once connected, the platform also returns
		// null until discovery has found the service.
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getService(UUID.fromString(uuid));
	}

	/** Turns notification on the characteristic on or off, on the phone and on the device */
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		// Precondition: connect must have stored a connection, because mBluetoothGatt is used here
		// without a check. Enabling locally only routes notifications to the callback; the device
		// starts sending them only after the client configuration descriptor is written.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
				.fromString(BleAttributes.CLIENT_CHARACTERISTIC_CONFIG));
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/** Sends the bytes to the device through the characteristic */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic,
			byte[] value) {
		// The bytes are stored in the characteristic and the write is queued. False means the
		// platform did not start it, and completion is not reported because onCharacteristicWrite
		// is not overridden.
		characteristic.setValue(value);
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}
}
