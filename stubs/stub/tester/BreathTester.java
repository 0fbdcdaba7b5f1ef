/*
 * Stand-in for the breath tester, a Bluetooth LE device that can't be had here. It runs on
 * Robolectric's Bluetooth shadows: it advertises while the app scans, offers the ISSC transparent
 * service, and talks the tester's message protocol ("$abt_..." from the device, "$app_..." from
 * the app) in notifications of at most 20 bytes, spaced in time on the main looper. The reading it
 * reports is given by its caller, who can also make it end in a fault or report low battery or
 * (re)calibration needed.
 */
package stub.tester;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import taiwan.wellelin.ble.R;
import wellelin.ble.util.BleAttributes;

public class BreathTester implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
	public static final String ADDRESS = "00:11:22:33:44:55";

	/** Time between two messages, and between the parts of one message, in ms */
	private static final int MESSAGE_GAP = 300, PART_GAP = 20, MTU = 20;

	/** Ways a test can end early: the message sent instead of the step it replaces */
	public enum Fault {
		TEMPERATURE("$abt_ERR_T", "$abt_T_OK"),
		BLOW("$abt_ERR_B", "$abt_CHECKING_FLOW"),
		FLOW("$abt_ERR_F", "$abt_B_OK"),
		CALIBRATION("$abt_ERR", "$abt_RESULT_"),
		CALIBRATION_FINISHED("$abt_CALIBRATION_FINISHED", "$abt_RESULT_"),
		/** The connection drops instead of the flow check */
		DISCONNECT(null, "$abt_CHECKING_FLOW");

		final String message, replaces;

		Fault(String message, String replaces) {
			this.message = message;
			this.replaces = replaces;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
	private final String reading;
	private boolean lowBattery;
	private String calibration;
	private Fault fault;
	private boolean connected;

	private BluetoothGatt gatt;
	private BluetoothGattCallback appCallback;
	private BluetoothGattCharacteristic tx;
	private long sendAt;

	/**
	 * Puts a tester that will report the given reading near a phone with Bluetooth LE switched
	 * on; it advertises whenever the app scans.
	 */
	public BreathTester(String reading) {
		this.reading = reading;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter).setEnabled(true);
		shadowOf(device).setName(advertisedName());
		shadowOf(device).setGattConnectionInterceptor(this);
		advertise();
	}

	/** The tester advertises under the brand its splash art in the app is named after */
	private static String advertisedName() {
		for (Field f : R.drawable.class.getFields()) {
			if (f.getName().startsWith("splash_")) {
				return f.getName().substring(7).toUpperCase(Locale.ROOT);
			}
		}
		throw new IllegalStateException("no splash art");
	}

	public BreathTester lowBattery() {
		lowBattery = true;
		return this;
	}

	/** Reports "$abt_CALIBRATION_NEEDED", or with again "$abt_RECALIBRATION_NEEDED" */
	public BreathTester calibrationNeeded(boolean again) {
		calibration = again ? "$abt_RECALIBRATION_NEEDED" : "$abt_CALIBRATION_NEEDED";
		return this;
	}

	public BreathTester fault(Fault fault) {
		this.fault = fault;
		return this;
	}

	/** Shows up in every LE scan under way, and again a little later, until connected */
	private void advertise() {
		if (connected) {
			return;
		}
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
			// Fixed RSSI of -60 and an empty scan record, unlike a real LE scan, which passes the
			// advertised bytes.
			scan.onLeScan(device, -60, new byte[0]);
		}
		handler.postDelayed(this::advertise, 500);
	}

	@Override
	public void onNewGattConnection(BluetoothGatt gatt) {
		this.gatt = gatt;
		connected = true;
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(
				UUID.fromString(BleAttributes.ISSC_PROPRITARY_SERVICE),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		tx = new BluetoothGattCharacteristic(UUID.fromString(BleAttributes.ISSC_TRANS_TX),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		tx.addDescriptor(new BluetoothGattDescriptor(
				UUID.fromString(BleAttributes.CLIENT_CHARACTERISTIC_CONFIG),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(
				UUID.fromString(BleAttributes.ISSC_TRANS_RX),
				BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(tx);
		service.addCharacteristic(rx);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(tx);

		// The device hears the app's writes through the acknowledgements the shadow sends.
		appCallback = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				appCallback.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				appCallback.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				appCallback.onDescriptorWrite(g, d, status);
				if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
					send("$abt_HANDS_SHAKE");
				}
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c,
					int status) {
				appCallback.onCharacteristicWrite(g, c, status);
				received(new String(c.getValue()));
			}
		});
		handler.postDelayed(() -> shadow.notifyConnection(ADDRESS), 200);
	}

	private void received(String command) {
		if (command.equals("$app_HANDS_SHAKE")) {
			send("$abt_WAITING_FOR_COMMAND");
		} else if (command.equals("$app_TEST")) {
			List<String> steps = Arrays.asList("$abt_TEST",
					lowBattery ? "$abt_BAT_LOW" : "$abt_BAT_OK", "$abt_S_3", "$abt_S_2",
					"$abt_S_1", "$abt_T_OK", calibration, "$abt_COUNTING_DOWN",
					"$abt_WAITING_FOR_BLOW", "$abt_CHECKING_FLOW", "$abt_B_OK",
					"$abt_CALCULATING", "$abt_RESULT_" + reading);
			for (String step : steps) {
				if (fault != null && step != null && step.startsWith(fault.replaces)) {
					if (fault == Fault.DISCONNECT) {
						handler.postAtTime(() -> shadowOf(gatt).notifyDisconnection(ADDRESS),
								nextSendTime());
					} else {
						send(fault.message);
					}
					return;
				}
				if (step != null) {
					send(step);
				}
			}
		}
	}

	/** Time of the next message on the main looper's clock: after any already queued */
	private long nextSendTime() {
		sendAt = Math.max(sendAt, SystemClock.uptimeMillis()) + MESSAGE_GAP;
		return sendAt;
	}

	/** Notifies the message on TX in parts of at most 20 bytes, as BLE carries it */
	private void send(String message) {
		byte[] bytes = message.getBytes();
		long at = nextSendTime();
		for (int start = 0; start < bytes.length; start += MTU) {
			final byte[] part = Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + MTU));
			handler.postAtTime(() -> {
				tx.setValue(part);
				appCallback.onCharacteristicChanged(gatt, tx);
			}, at);
			at += PART_GAP;
		}
		sendAt = at;
	}
}
