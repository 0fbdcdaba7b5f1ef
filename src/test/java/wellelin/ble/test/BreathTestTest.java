/*
 * Runs BleControlActivity through whole tests against a BreathTester: a reading under the limit, a
 * reading over it with device warnings, and a phone whose Bluetooth is missing or switched off.
 * AlertTest reuses the static helpers. startTest saves % with a 0.05 limit and provides a BLE
 * service; idle advances the main looper by simulated seconds; text and drawn read what a view
 * shows.
 */
package wellelin.ble.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.tester.BreathTester;
import stub.tester.Host;
import wellelin.ble.MainActivity;
import wellelin.ble.data.DataAccess;
import wellelin.ble.data.DataCol;
import wellelin.ble.object.AlcoRecord;
import wellelin.ble.util.Constants;

import taiwan.wellelin.ble.R;

@RunWith(RobolectricTestRunner.class)
public class BreathTestTest {

	static void idle(int seconds) {
		// idleFor runs every task due within the given time on the paused main looper, so delayed
		// posts fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Starts a test with the unit and limit saved, as the splash leaves them */
	static Activity startTest(BreathTester tester) {
		// Mode 0 is MODE_PRIVATE, and limit index 0 belongs to %, matching position 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("unitPref", 0).edit()
				.putInt("position", 0).putString("unit", "%")
				.putString(DataCol.limit[0], "0.05").commit();
		Host.provideBleService();
		return Robolectric.buildActivity(BleControlActivity.class).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int drawn(Activity a, int id) {
		// Returns the resource id the drawable was created from, so cases compare it with
		// R.drawable values.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Native graphics with a fixed screen size make text and layout measurement real, and the size
	 * checks below depend on that.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void readingUnderLimitShowsOkStoresItAndOpensShare() {
		Activity test = startTest(new BreathTester("0.5"));
		idle(9);

		assertEquals("Below limit", text(test, R.id.tb_tv));
		// 0.5/20 gives 0.025 %, under the 0.05 limit. The screen joins value and unit with no
		// space, while the stored record below has one.
		assertEquals("0.025%", text(test, R.id.r_tv));
		assertEquals(View.VISIBLE, test.findViewById(R.id.r_ll).getVisibility());
		assertEquals(R.drawable.ok, drawn(test, R.id.r_pass_iv));
		// Native graphics measures real text: the title and the value are drawn whole
		for (int id : new int[] { R.id.tb_tv, R.id.r_tv }) {
			TextView fitted = (TextView) test.findViewById(id);
			assertTrue(fitted.getHeight() >= fitted.getLayout().getHeight());
		}
		// and the box behind the value spans it
		View box = test.findViewById(R.id.r_box_iv), value = test.findViewById(R.id.r_tv);
		assertEquals(value.getLeft(), box.getLeft());
		assertTrue(box.getWidth() >= value.getWidth());
		// getsqlhelper closes any earlier helper and opens a new one on the same database file, so
		// the record the activity stored is read back.
		DataAccess.getInstance().getsqlhelper(RuntimeEnvironment.getApplication());
		List<AlcoRecord> records = DataAccess.getInstance().queryData();
		assertEquals(1, records.size());
		assertEquals("0.025 %", records.get(0).getResult());
		// Nothing is started while the result shows. Five seconds later the share screen opens
		// with the bare value and the test screen finishes.
		assertNull(shadowOf(test).getNextStartedActivity());

		idle(5);
		Intent share = shadowOf(test).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("0.025", share.getStringExtra("message"));
		// The share text ends with CR LF and then the result exactly as stored.
		assertTrue(share.getStringExtra("share").endsWith("\r\n0.025 %"));
		assertTrue(test.isFinishing());
	}

	@Test
	public void overLimitWithDeviceWarningsShowsStopAndTitleIcons() {
		// "$abt_RECALIBRATION_NEEDED" is longer than one notification: it arrives in two parts.
		Activity test = startTest(new BreathTester("2").lowBattery().calibrationNeeded(true));
		idle(9);

		assertEquals("Above limit", text(test, R.id.tb_tv));
		// 2/20 gives 0.100 %, over the 0.05 limit, so both the stop icon and the stop box show.
		assertEquals("0.100%", text(test, R.id.r_tv));
		assertEquals(R.drawable.stop, drawn(test, R.id.r_pass_iv));
		assertEquals(R.drawable.stopbox, drawn(test, R.id.r_box_iv));
		// The device warnings set the shared Constants flags, which MainActivity clears later.
		assertTrue(Constants.lowBattery && Constants.recalibration);
		assertEquals(View.VISIBLE, test.findViewById(R.id.tb_iv1).getVisibility());
		// With both warnings present, tb_iv1 shows recalibration and tb_iv2 shows low battery.
		assertEquals(R.drawable.recalibration, drawn(test, R.id.tb_iv1));
		assertEquals(R.drawable.low_battery, drawn(test, R.id.tb_iv2));

		// Back while the result shows: the menu opens, and the share screen does not follow it.
		test.onBackPressed();
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		// Pausing, stopping and destroying the screen before time advances checks that the share
		// start that was due is dropped once the screen is gone.
		host.callActivityOnPause(test);
		host.callActivityOnStop(test);
		host.callActivityOnDestroy(test);
		idle(6);
		assertEquals(MainActivity.class.getName(), shadowOf(test).getNextStartedActivity()
				.getComponent().getClassName());
		// The null shows that only the menu was started.
		assertNull(shadowOf(test).getNextStartedActivity());
	}

	@Test
	public void bluetoothMissingOrOff() {
		Host.provideBleService();
		ActivityController<BleControlActivity> c = Robolectric.buildActivity(
				BleControlActivity.class).setup();
		// With a BLE service but no tester, a toast reports missing Bluetooth; the text is
		// compared exactly as the app spells it.
		assertEquals("Bluetooth no supported.", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();

		new BreathTester("0.5");
		// With a tester present but the adapter switched off, the activity asks for Bluetooth to
		// be enabled through a result request.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		BleControlActivity test = Robolectric.buildActivity(BleControlActivity.class).setup().get();
		Intent ask = shadowOf(test).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

		// Cancelling that request sends the user back to the menu.
		shadowOf(test).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals(MainActivity.class.getName(), shadowOf(test).getNextStartedActivity()
				.getComponent().getClassName());
	}
}
