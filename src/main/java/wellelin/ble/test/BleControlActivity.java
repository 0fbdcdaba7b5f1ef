/*
 * Runs one test cycle on a Bluetooth LE device. It scans for a device whose name contains a fixed
 * marker, binds BleService to connect to it, and then follows the device's "$abt_" text messages
 * through the power-on, handshake, countdown, blow, flow-check, calculation and result screens.
 * The scan callback, the service connection and the GATT receiver share btDevice, bleService and
 * characteristic, and all of them do their work on the main thread. The receiver turns each
 * message into a code for handler, which swaps layouts, writes replies, stores the result and
 * opens the share screen, or opens AlertActivity on errors and on a lost link.
 */
package wellelin.ble.test;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import wellelin.ble.MainActivity;
import wellelin.ble.alert.AlertActivity;
import wellelin.ble.data.DataAccess;
import wellelin.ble.logic.BleService;
import wellelin.ble.logic.Calculation;
import wellelin.ble.util.Alert;
import wellelin.ble.util.BleAttributes;
import wellelin.ble.util.Constants;
import wellelin.ble.util.ResizeTextView;
import wellelin.ble.util.Util;
import wellelin.ble.util.UtilLog;

import taiwan.wellelin.ble.R;

@TargetApi(18)
public class BleControlActivity extends Activity {

	private final String TAG = "BleControlActivity";
	/**
	 * Set only in checkBle() once Bluetooth is on. scanLeDevice() and the scan callback use it,
	 * and neither can run before that assignment.
	 */
	private BluetoothAdapter btAdapter;
	// 連上的device
	public BluetoothDevice btDevice;
	// 初始化的圖像
	ImageView iv;
	// 初始化的字串
	TextView tv;
	ImageView titleiv1, titleiv2;
	ImageView stairiv, countdowniv1, countdownbg, countdowniv2, passiv, boxiv,
			caliv;

	LinearLayout ll;

	ResizeTextView titletv, resulttv;

	// 倒數時間的字串
	TextView countertv;
	/**
	 * True from startLeScan until the first matching device is taken. The scan callback checks it
	 * so that only one device is ever connected, even if more scan results are still queued.
	 */
	private boolean mScanning = false;

	/**
	 * Tracks whether mGattUpdateReceiver is registered, so onPause unregisters it only once;
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean isReceiver = false;
	/** ble連接 */
	private BleService bleService;
	private BluetoothGattService mGattService;
	/**
	 * RX characteristic that replies are written to. It stays null until
	 * ACTION_GATT_SERVICES_DISCOVERED arrives.
	 */
	private BluetoothGattCharacteristic characteristic;

	/**
	 * Posts the blinking power image and the cycling calculation image. onDestroy removes both
	 * runnables before setting this to null.
	 */
	Handler drawHandler;
	Handler mHandler;
	/**
	 * 爬樓梯的圖片
	 */
	int[] stairs = { R.drawable.stair_1, R.drawable.stair_2,
			R.drawable.stair_3, R.drawable.stair_4, R.drawable.stair_5 };
	/**
	 * 初始化的圖片
	 */
	int[] powers = { R.drawable.power_01, R.drawable.power_03 };
	/**
	 * 計算時候的圖片
	 */
	int[] drawables = { R.drawable.calculating1, R.drawable.calculating2,
			R.drawable.calculating3, R.drawable.calculating4 };
	// 藍牙的動作
	BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Scan results may arrive off the main thread, so the body is posted to the UI thread and
		// the shared fields are touched only there.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// 檢查端的名子
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UtilLog.i(TAG, device.getName());
					// Devices that advertise no name report null, so the null check comes before
					// contains().
					if (device.getName() != null
							&& device.getName().contains("ALCOREAL")) {
						if (mScanning) {
							btAdapter.stopLeScan(mLeScanCallback);
							mScanning = false;
							// Stops the blinking power image once a device is found. hands_shake()
							// removes it again later, which is harmless.
							drawHandler.removeCallbacks(powerImage);
							btDevice = device;
							// 如果service已連上就建立ble連接
							if (bleService != null) {
								UtilLog.w(TAG + "onLeScan", "drawHandler = null");
								// If the service is not bound yet, onServiceConnected connects to
								// btDevice instead. Whichever of the two happens first, the device
								// gets exactly one connect call.
								bleService.connect(btDevice.getAddress());
							}
						}
					}

				}
			});
		}
	};
	/**
	 * ble的service連接完成的時候
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			UtilLog.i(TAG, "onServiceConnected");
			bleService = ((BleService.LocalBinder) service).getService();
			// If initialize() returns false, the activity closes, and no scan result can connect
			// through this service.
			if (!bleService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			} else if (btDevice != null) {
				// The device was found before the service was bound: connect now
				bleService.connect(btDevice.getAddress());
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Cleared so that a scan result arriving later does not connect through a service that
			// is gone.
			bleService = null;
		}
	};
	/**
	 * 存放未完成的訊息字串，等下一段資料進來時接上
	 */
	String unmsg = "";

	/**
	 * ble的動作，包括是否有連上、有發現BLE端、有接收到BLE端資料
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		// Set once a message ends the test (a result, calibration finished, or any error) or the
		// first disconnect is reported. A later disconnect then does not also open the wireless
		// error screen. It is never reset, so each activity reports at most one disconnect.
		boolean isFinished = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BleService.ACTION_GATT_CONNECTED.equals(action)) {
				UtilLog.i(TAG + "BradcastReceiver", "connected");
			} else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
				UtilLog.i(TAG + "BradcastReceiver", "disconnected");
				// 通知handler msg100
				if (!isFinished) {
					// Code 100 is handled apart from the 0 to 19 message codes and opens the
					// wireless error alert.
					Message msg = handler.obtainMessage(100);
					isFinished = true;
					handler.sendMessage(msg);
				}
			} else if (BleService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				UtilLog.i(TAG + "BradcastReceiver",
						"ACTION_GATT_SERVICES_DISCOVERED");
				// Turns on notifications on the TX characteristic so device messages reach
				// ACTION_DATA_AVAILABLE, and keeps the RX characteristic for writes. The handshake
				// reply depends on this, and it works because the handshake message can only
				// arrive through these notifications.
				mGattService = bleService
						.getSupportedGattService(BleAttributes.ISSC_PROPRITARY_SERVICE);
				final BluetoothGattCharacteristic notifyCharacteristic = mGattService
						.getCharacteristic(UUID
								.fromString(BleAttributes.ISSC_TRANS_TX));
				// 可以收到資料
				bleService.setCharacteristicNotification(notifyCharacteristic,
						true);

				// 可以送資料
				characteristic = mGattService
						.getCharacteristic(UUID
								.fromString(BleAttributes.ISSC_TRANS_RX));
			} else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
				UtilLog.d(TAG + "BradcastReceiver", "ACTION_DATA_AVAILABLE");
				// A message may come split over several chunks. For example, a stored "$abt_RES"
				// followed by "ULT_0.12" becomes "$abt_RESULT_0.12". A chunk that starts with "$"
				// counts as a fresh message and leaves any stored fragment in place.
				String abtmsg = intent
						.getStringExtra(BleService.EXTRA_DATA);
				// 接上前一段未完成的訊息
				if (unmsg != null) {
					if (unmsg.length() > 0) {
						if (!abtmsg.startsWith("$")) {
							abtmsg = unmsg + abtmsg;
							unmsg = "";
						}
					}
				}
				UtilLog.d(TAG + "abtmsg", abtmsg);
				// check string
				if (abtmsg.contains("$abt_HANDS_SHAKE")) {
					UtilLog.i(TAG, abtmsg);
					Message msg = handler.obtainMessage(HANDS_SHAKE);

					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_WAITING_FOR_COMMAND")) {
					Message msg = handler.obtainMessage(WAITING_FOR_COMMAND);
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_TEST")) {
					Message msg = handler.obtainMessage(TEST);
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_S_")) {
					Message msg = handler.obtainMessage(S_STRING, abtmsg);
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_BAT_OK")) {
					Message msg = handler.obtainMessage(BAT_OK);
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_BAT_LOW")) {
					// The global flag is set before the message goes out, so setView() already
					// sees it when BAT_LOW is handled and on every later screen.
					Constants.lowBattery = true;
					Message msg = handler.obtainMessage(BAT_LOW);
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_T_OK")) {
					Message msg = handler.obtainMessage(TEMPERATURE_OK);
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_ERR_T")) {
					Message msg = handler.obtainMessage(ERR_T);
					isFinished = true;
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_COUNTING_DOWN")) {
					Message msg = handler.obtainMessage(COUNTING_DOWN);
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_WAITING_FOR_BLOW")) {
					Message msg = handler.obtainMessage(WAITING_FOR_BLOW);
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_ERR_B")) {
					Message msg = handler.obtainMessage(ERR_B);
					isFinished = true;
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_CHECKING_FLOW")) {
					Message msg = handler.obtainMessage(CHECKING_FLOW);
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_ERR_F")) {
					Message msg = handler.obtainMessage(ERR_F);
					isFinished = true;
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_B_OK")) {
					Message msg = handler.obtainMessage(BLOW_OK);
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_CALCULATING")) {
					Message msg = handler.obtainMessage(CALCULATING);
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_RESULT_")) {
					Message msg = handler.obtainMessage(RESULT, abtmsg);
					isFinished = true;
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_CALIBRATION_NEEDED")) {
					// Both calibration messages set the shared recalibration flag that setView()
					// shows as an icon on this and later screens.
					Constants.recalibration = true;
					Message msg = handler.obtainMessage(CALIBRATION_NEEDED);
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_RECALIBRATION_NEEDED")) {
					Constants.recalibration = true;
					Message msg = handler.obtainMessage(RECALIBRATION_NEEDED);
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_CALIBRATION_FINISHED")) {
					Message msg = handler.obtainMessage(CALIBRATION_FINISHED);
					isFinished = true;
					handler.sendMessage(msg);
				} else if (abtmsg.contains("$abt_ERR")
						&& (!abtmsg.contains("$abt_ERR_B"))
						&& (!abtmsg.contains("$abt_ERR_B"))) {
					Message msg = handler.obtainMessage(ERR);
					isFinished = true;
					handler.sendMessage(msg);
				} else {
					UtilLog.i(TAG, abtmsg);
					// An unmatched chunk that starts with "$" is kept as the head of a split
					// message. Unmatched chunks without "$" are only logged.
					if (abtmsg.startsWith("$")) {
						// 存起未完成的訊息
						unmsg = abtmsg;

					}
				}
			}
		}
	};

	/**
	 * Binding starts the service connection, and onResume starts the scan. The two proceed
	 * independently and meet in the scan callback or in onServiceConnected.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		UtilLog.d(TAG,
				"onCreate----------------------------------------");
		// BLE
		Intent gattServiceIntent = new Intent(this, BleService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

		init();
	}

	/**
	 * Stores the screen size in Constants for the width math below and in initTitle() and
	 * result(). The title starts at three quarters of the screen width on the first layout.
	 */
	private void init() {
		// 屏幕大小
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Constants.screenHeight = metric.heightPixels;
		Constants.screenWidth = metric.widthPixels;

		iv = (ImageView) findViewById(R.id.tt_iv);
		tv = (TextView) findViewById(R.id.tt_tv);
		titletv = (ResizeTextView) findViewById(R.id.tb_tv);

		titletv.getLayoutParams().width = Constants.screenWidth * 3 / 4;
		titletv.setMaxTextSize(50f);
		titletv.setText(R.string.device_power_on);

		drawHandler = new Handler();
		mHandler = new Handler();

	}

	@Override
	protected void onResume() {
		// checkBle() runs on every resume, including the return from the enable-Bluetooth request.
		// That is how scanning starts after the user turns Bluetooth on.
		super.onResume();
		UtilLog.d(TAG,
				"onResume----------------------------------------");
		checkBle();
		// The receiver is registered only while resumed, so GATT broadcasts sent while the
		// activity is paused are not seen here.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		isReceiver = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		UtilLog.d(TAG,
				"onPause----------------------------------------");
		if (isReceiver) {
			unregisterReceiver(mGattUpdateReceiver);
			isReceiver = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UtilLog.d(TAG,
				"onDestroy----------------------------------------");
		// Scanning is stopped only when it is still running; btAdapter is always set whenever
		// mScanning is true.
		if (mScanning) {
			scanLeDevice(false);
		}
		drawHandler.removeCallbacks(powerImage);
		drawHandler.removeCallbacks(changeImage);
		drawHandler = null;
		// Drop the delayed commands and the share screen that the test would still start
		handler.removeCallbacksAndMessages(null);
		// Unbinding is the counterpart of the bindService call in onCreate.
		unbindService(mServiceConnection);
	}

	@Override
	public void onBackPressed() {
		UtilLog.d(TAG,
				"====onBackPressed====");
		Util.startActivity(this, MainActivity.class);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the enable-Bluetooth request is started for a result here. Any result other than
		// RESULT_OK, such as the user declining, is treated like pressing back.
		switch (resultCode) {
		case RESULT_OK:

			break;
		default:
			onBackPressed();
			break;
		}
	}

	/**
	 * The two "not supported" cases only show a toast, and nothing else starts.
	 */
	private void checkBle() {
		// 檢查BLE是否有被支援
		if (!getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "Bluetooth no supported.", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 初始化BLE管理員
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			final BluetoothAdapter mBluetoothAdapter = bluetoothManager
					.getAdapter();
			// 確認該測試機有無藍芽裝置
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, "Bluetooth no supported.",
						Toast.LENGTH_SHORT).show();
			} else {
				// 檢查Bluetooth是否開啟
				if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
					// 要求開啟 Bluetooth
					Intent enableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// Scanning is not started yet. After the request returns, onResume calls
					// checkBle() again and finds the adapter enabled.
					startActivityForResult(enableIntent, 0);
				} else {
					//BLE有開啟的話
					if (mBluetoothAdapter.isEnabled()) {
						// success BluetoothAdapter
						UtilLog.d(TAG,
								"mBluetoothAdapter != null");
						// The power image starts blinking one second later and keeps going until a
						// device is found.
						drawHandler.postDelayed(powerImage, 1000);
						btAdapter = mBluetoothAdapter;
						// 開始BLE掃描
						scanLeDevice(true);
					}
				}
			}
		}
	}

	/**
	 * Records the scan state before starting or stopping, so the callback's mScanning check
	 * matches the adapter's state.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			mScanning = true;
			btAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			btAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BleService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BleService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(BleService.ACTION_DATA_AVAILABLE);
		return intentFilter;
	}

	// handler的訊息代碼
	private static final int HANDS_SHAKE = 0;
	private static final int WAITING_FOR_COMMAND = 1;
	private static final int TEST = 2;
	private static final int CALIBRATION_NEEDED = 3;
	private static final int S_STRING = 4;
	private static final int RECALIBRATION_NEEDED = 5;
	private static final int BAT_LOW = 6;
	private static final int BAT_OK = 7;
	private static final int ERR_T = 8;
	private static final int TEMPERATURE_OK = 9;
	private static final int COUNTING_DOWN = 10;
	private static final int ERR_B = 11;
	private static final int WAITING_FOR_BLOW = 12;
	private static final int CHECKING_FLOW = 13;
	private static final int ERR_F = 14;
	private static final int BLOW_OK = 15;
	private static final int CALCULATING = 16;
	private static final int ERR = 17;
	private static final int CALIBRATION_FINISHED = 18;
	private static final int RESULT = 19;

	/**
	 * Created while the activity is constructed on the main thread, so it runs there. Codes 0 to
	 * 19 come from the receiver's message match, and 100 marks a lost link. Each case maps one
	 * code to a screen step, a reply, or an alert carrying an Alert constant.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UtilLog.d(TAG, "====handler====");
			switch (msg.what) {
			case HANDS_SHAKE:
				UtilLog.i(TAG,
						"$abt_HANDS_SHAKE handler()");
				hands_shake();
				break;
			case WAITING_FOR_COMMAND:
				UtilLog.i(TAG,
						"$abt_WAITING_FOR_COMMAND handler()");
				command();
				break;
			case TEST:
				UtilLog.i(TAG, "$abt_TEST");
				break;
			case CALIBRATION_NEEDED:
				UtilLog.i(TAG,
						"$abt_CALIBRATION_NEEDED");
				setView();
				break;
			case S_STRING:
				UtilLog.i(TAG, "$abt_S_");
				test_counter((String) msg.obj);
				break;
			case RECALIBRATION_NEEDED:
				UtilLog.i(TAG,
						"$abt_RECALIBRATION_NEEDED");
				setView();
				break;
			case BAT_LOW:
				UtilLog.i(TAG, "$abt_BAT_LOW");
				setView();
				break;
			case BAT_OK:
				UtilLog.i(TAG, "$abt_BAT_OK");
				break;
			case ERR_T:
				UtilLog.i(TAG, "$abt_ERR_T");
				Util.startActivityWithString(BleControlActivity.this,
						AlertActivity.class, Alert.TEMPERATURE_ERROR);
				break;
			case TEMPERATURE_OK:
				UtilLog.i(TAG, "$abt_T_OK");
				break;
			case COUNTING_DOWN:
				UtilLog.i(TAG,
						"$abt_COUNTING_DOWN");
				counting_down();
				break;
			case ERR_B:
				UtilLog.i(TAG, "$abt_ERR_B");
				Util.startActivityWithString(BleControlActivity.this,
						AlertActivity.class, Alert.BLOW_ERROR);
				break;
			case WAITING_FOR_BLOW:
				UtilLog.i(TAG,
						"$abt_WAITING_FOR_BLOW");
				wait_for_blow();
				break;
			case CHECKING_FLOW:
				UtilLog.i(TAG,
						"$abt_CHECKING_FLOW");
				stairCountdown();
				break;
			case ERR_F:
				UtilLog.i(TAG, "$abt_ERR_F");
				Util.startActivityWithString(BleControlActivity.this,
						AlertActivity.class, Alert.FLOW_ERROR);
				break;
			case BLOW_OK:
				UtilLog.d(TAG, "$abt_B_OK");
				break;
			case CALCULATING:
				UtilLog.i(TAG,
						"$abt_CALCULATING");
				calculating();
				break;
			case RESULT:
				UtilLog.i(TAG, "$abt_RESULT_");
				// Stops the cycling calculation image before the result replaces it.
				drawHandler.removeCallbacks(changeImage);
				result((String) msg.obj);
				break;
			case ERR:
				UtilLog.i(TAG, "$abt_ERR");
				Util.startActivityWithString(BleControlActivity.this,
						AlertActivity.class, Alert.CALIBRATION_ERROR);
				break;
			case CALIBRATION_FINISHED:
				UtilLog.i(TAG,
						"$abt_CALIBRATION_FINISHED");
				Util.startActivityWithString(BleControlActivity.this,
						AlertActivity.class, Alert.CALIBRATION_FINISHED);
				break;
			case 100:
				// BLE disconnected to Network-error-->Test
				UtilLog.e(TAG,
						"no package received");
				Util.startActivityWithString(BleControlActivity.this,
						AlertActivity.class, Alert.WIRELESS_ERROR);
				break;
			default:
				UtilLog.i(TAG,
						getResources().getString(R.string.command_error)
								+ " : " + msg.obj);
				break;
			}
		}
	};

	/**
	 * 開機 圖像表示
	 */
	int flag_power = 1;
	/**
	 * Shows powers[flag_power] and then flips the index, so frames go 1, 0, 1, 0 once a second. It
	 * reposts itself until it is removed by the scan match, hands_shake() or onDestroy.
	 */
	private Runnable powerImage = new Runnable() {

		@Override
		public void run() {
			iv.setImageResource(powers[flag_power]);
			if (flag_power == 0)
				flag_power++;
			else if (flag_power == 1)
				flag_power = 0;
			System.gc();
			drawHandler.postDelayed(powerImage, 1000);

		}
	};

	/**
	 * 計算中 圖像表示
	 */
	int flag_calculating = 1;
	/**
	 * Shows drawables[flag_calculating] and then steps the index 1, 2, 3, 0, 1, once a second.
	 * calculating() starts it; RESULT and onDestroy stop it.
	 */
	private Runnable changeImage = new Runnable() {
		@Override
		public void run() {

			UtilLog.e(TAG, "flag_calculating" + flag_calculating);
			caliv.setImageResource(drawables[flag_calculating]);
			if (flag_calculating < 3) {
				flag_calculating++;
			} else if (flag_calculating == 3) {
				flag_calculating = 0;
			}
			System.gc();
			drawHandler.postDelayed(changeImage, 1000);

		}
	};

	/**
	 * The reply is posted through handler 500 ms later, so onDestroy's removeCallbacksAndMessages
	 * drops it if the activity closes first. It needs characteristic to be set already.
	 */
	private void hands_shake() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bleService.writeCharacteristic(characteristic,
						"$app_HANDS_SHAKE".getBytes());
			}
		}, 500);

		drawHandler.removeCallbacks(powerImage);
		initTitle(R.string.wireless_ok);
		iv.setImageResource(R.drawable.wireless_ok);
	}

	/**
	 * Answers the device's wait-for-command message with "$app_TEST" after the same 500 ms delay.
	 */
	private void command() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bleService.writeCharacteristic(characteristic,
						"$app_TEST".getBytes());
			}
		}, 500);
	}

	/**
	 * Takes the text after "S_", so "$abt_S_3" gives "3". It writes into iv, tv and titletv on the
	 * first layout, so it only works while that layout is shown.
	 */
	private void test_counter(String abtmsg) {
		String[] parts = abtmsg.split("S_");
		String counter = parts[1];
		iv.setVisibility(View.INVISIBLE);
		titletv.setText(R.string.test_counter);
		tv.setText(counter);
	}

	/**
	 * Each setContentView replaces the whole view tree, so the title and icon views are looked up
	 * again. The ring turns a full circle around its center every 5000 ms without end.
	 */
	private void counting_down() {
		setContentView(R.layout.activity_cd);
		initTitle(R.string.wait);

		countdowniv1 = (ImageView) findViewById(R.id.c_countdown_iv1);

		countdownbg = (ImageView) findViewById(R.id.c_countdown_bg);
		countdowniv2 = (ImageView) findViewById(R.id.c_countdown_iv2);

		// Show title and battery or recalibration
		setView();

		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(BleControlActivity.this,
				android.R.anim.linear_interpolator);
		rotateAnimation.setDuration(5000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);

		countdowniv1.setAnimation(rotateAnimation);
	}

	/**
	 * Keeps stairiv for stairCountdown(), so CHECKING_FLOW only works after WAITING_FOR_BLOW has
	 * loaded this layout.
	 */
	private void wait_for_blow() {
		setContentView(R.layout.activity_blow);
		initTitle(R.string.blow);
		setView();
		stairiv = (ImageView) findViewById(R.id.stair_all_iv);
	}

	/**
	 * Loads the layout that result() later reads its views from, and starts the cycling image on
	 * caliv.
	 */
	private void calculating() {
		setContentView(R.layout.activity_cal);
		initTitle(R.string.calculation);
		setView();

		caliv = (ImageView) findViewById(R.id.r_calculation_iv);
		drawHandler.postDelayed(changeImage, 1000);

	}

	/**
	 * 結果處裡
	 * 
	 * @param abtmsg
	 *            字串
	 */
	private void result(String abtmsg) {
		// Takes the text after "RESULT_", so "$abt_RESULT_0.12" gives "0.12", which is handed to
		// Calculation.unitCal.
		String[] parts = abtmsg.split("RESULT_");
		String reading = parts[1];

		ll = (LinearLayout) findViewById(R.id.r_ll);
		passiv = (ImageView) findViewById(R.id.r_pass_iv);
		boxiv = (ImageView) findViewById(R.id.r_box_iv);
		resulttv = (ResizeTextView) findViewById(R.id.r_tv);

		// The result text gets half the screen width, and its maximum text size comes from a
		// dimension resource.
		resulttv.getLayoutParams().width = Constants.screenWidth / 2;
		resulttv.setMaxTextSize(getResources().getDimension(
				R.dimen.result_text_size));

		// The results are used as the value at index 0 and the unit at index 1; index 2 is
		// compared with Calculation.NOT_PASS to pick the stop or ok images and title, and is
		// stored as an integer.
		final String[] results = Calculation.unitCal(BleControlActivity.this,
				reading);

		// caliv must have been set by calculating(), so RESULT relies on CALCULATING having come
		// first.
		caliv.setVisibility(View.INVISIBLE);
		iv.getDrawable().setCallback(null);
		ll.setVisibility(View.VISIBLE);

		resulttv.setText(results[0] + results[1]);
		if (results[2].equals(String.valueOf(Calculation.NOT_PASS))) {
			passiv.setImageResource(R.drawable.stop);
			boxiv.setImageResource(R.drawable.stopbox);
			resulttv.setTextColor(Color.YELLOW);
			initTitle(R.string.above_limit);
		} else {
			passiv.setImageResource(R.drawable.ok);
			boxiv.setImageResource(R.drawable.okbox);
			resulttv.setTextColor(Color.WHITE);
			initTitle(R.string.below_limit);
		}
		// data
		Date date = new Date();
		String datestring = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
				.format(date);
		String timestring = new SimpleDateFormat("HH:mm:ss", Locale.getDefault())
				.format(date);

		DataAccess.getInstance().getsqlhelper(
				BleControlActivity.this);
		// Only hours and minutes are stored: "14:07:33" becomes "14:07".
		DataAccess.getInstance().addData(datestring,
				timestring.substring(0, 5), results[0] + " " + results[1],
				Integer.valueOf(results[2]));

		// share
		final String resultstring = datestring + "  " + timestring + "\r\n"
				+ results[0] + " " + results[1];

		// Opens the share screen five seconds after the result is shown. onDestroy removes this
		// runnable if the activity closes first.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Util.startShareActivity(BleControlActivity.this, results[0],
						resultstring);
			}

		}, 5000);

	}

	/**
	 * Looks up the title view again each time, because the current layout may have replaced it,
	 * and gives it half the screen width.
	 */
	private void initTitle(int titleId) {
		titletv = (ResizeTextView) findViewById(R.id.tb_tv);
		titletv.getLayoutParams().width = Constants.screenWidth / 2;
		titletv.setMaxTextSize(50f);
		titletv.setText(titleId);
	}

	/**
	 * Shows low battery or recalibration in the first icon, and both when both flags are set. If
	 * neither flag is set, nothing changes.
	 */
	private void setView() {
		titleiv1 = (ImageView) findViewById(R.id.tb_iv1);
		titleiv2 = (ImageView) findViewById(R.id.tb_iv2);
		if (Constants.lowBattery && !(Constants.recalibration)) {
			titleiv1.setImageResource(R.drawable.low_battery);
			titleiv1.setVisibility(View.VISIBLE);
		} else if (!(Constants.lowBattery) && Constants.recalibration) {
			titleiv1.setImageResource(R.drawable.recalibration);
			titleiv1.setVisibility(View.VISIBLE);
		} else if (Constants.lowBattery && Constants.recalibration) {
			titleiv1.setImageResource(R.drawable.recalibration);
			titleiv2.setImageResource(R.drawable.low_battery);
			titleiv1.setVisibility(View.VISIBLE);
			titleiv2.setVisibility(View.VISIBLE);
		}

	}

	private void stairCountdown() {
		// Starts a 6 s timer that ticks once a second. The step is 6 minus the rounded-down
		// seconds left, with 300 ms added to absorb tick lateness: 6000 gives step 0, 4990 gives
		// (5290 / 1000) = 5 and so step 1, and 1000 gives step 5, which the range check drops.
		new CountDownTimer(6000, 1000) {

			public void onFinish() {
			}

			@Override
			public void onTick(long millisUntilFinished) {
				int step = (int) (6 - ((300 + millisUntilFinished) / 1000));

				if (step >= 0 && step < 5) {
					stairiv.setImageResource(stairs[step]);
				}
			}
		}.start();
	}
}
