/*
 * Runs one case for each device fault and one for a lost connection, each on a test with reading
 * "0.5". The matching AlertActivity must open with its title and image. A few seconds later it
 * must start MainActivity exactly once, even across a pause and resume.
 */
package wellelin.ble.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import stub.tester.BreathTester;
import stub.tester.BreathTester.Fault;
import stub.tester.Host;
import wellelin.ble.MainActivity;
import wellelin.ble.alert.AlertActivity;

import taiwan.wellelin.ble.R;

/** Each device fault, and a lost connection, opens its alert and then the main menu. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlertTest {
	/**
	 * One row of faults(): the fault to raise, the drawable the alert must show, and the alert's
	 * title.
	 */
	private final Fault fault;
	private final int image;
	private final String text;

	public AlertTest(Fault fault, int image, String text) {
		this.fault = fault;
		this.image = image;
		this.text = text;
	}

	/**
	 * The name pattern "{0}" labels each run with its fault.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> faults() {
		// FLOW and BLOW expect the same image and title, so the user sees the two faults alike.
		return Arrays.asList(new Object[][] {
				{ Fault.TEMPERATURE, R.drawable.temperature, "Temperature error" },
				{ Fault.BLOW, R.drawable.blow_error, "Blow error" },
				{ Fault.FLOW, R.drawable.blow_error, "Blow error" },
				{ Fault.CALIBRATION, R.drawable.calibration_error, "Calibration error" },
				{ Fault.CALIBRATION_FINISHED, R.drawable.calibration_finished,
						"Calibration finished" },
				{ Fault.DISCONNECT, R.drawable.wireless_error, "Wireless error" } });
	}

	@Test
	public void faultOpensAlertThenMenu() throws Exception {
		Activity test = BreathTestTest.startTest(new BreathTester("0.5").fault(fault));
		// Nine seconds of main-looper time carry the test far enough for the fault to open its
		// alert.
		BreathTestTest.idle(9);

		Activity alert = Host.openNext();
		assertEquals(AlertActivity.class, alert.getClass());
		assertEquals(text, BreathTestTest.text(alert, R.id.tb_tv));
		assertEquals(image, BreathTestTest.drawn(alert, R.id.a_iv));

		// The screen is turned off and on again: the menu still opens once.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(alert);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(alert);
		// After the pause and resume, six more seconds start the menu. The null on the second read
		// shows that resuming did not schedule a second start.
		BreathTestTest.idle(6);
		assertEquals(MainActivity.class.getName(), shadowOf(alert).getNextStartedActivity()
				.getComponent().getClassName());
		assertNull(shadowOf(alert).getNextStartedActivity());
	}
}
