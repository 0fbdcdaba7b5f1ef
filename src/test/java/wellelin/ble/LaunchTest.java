/*
 * Checks how SplashActivity behaves at launch. On a first run it saves the default unit position,
 * unit name and all four limits to "unitPref". On later runs it leaves saved values alone. After
 * its delay it opens MainActivity exactly once, even if the splash is recreated meanwhile.
 */
package wellelin.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.tester.Host;
import wellelin.ble.data.DataCol;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final SharedPreferences sp = RuntimeEnvironment.getApplication()
			.getSharedPreferences("unitPref", Context.MODE_PRIVATE);

	@Test
	public void firstRunWritesDefaultsAndOpensMenuAfterSplash() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class)
				.setup();

		// The defaults are position 0 (%) and the limits 0.05 %, 0.5 g/L, 0.25 mg/L and 50
		// mg/100mL, in DataCol.limit index order.
		assertEquals(0, sp.getInt("position", -1));
		assertEquals("%", sp.getString("unit", null));
		assertEquals("0.05", sp.getString(DataCol.limit[0], null));
		assertEquals("0.5", sp.getString(DataCol.limit[1], null));
		assertEquals("0.25", sp.getString(DataCol.limit[2], null));
		assertEquals("50", sp.getString(DataCol.limit[3], null));

		assertNull("menu opens only after the splash", Host.openNext());
		// Recreating the activity during the wait checks that the delayed menu start is not
		// scheduled a second time.
		splash.recreate(); // rotated during the delay
		// A real 5.5 second sleep lets the delay pass; idling the main looper then runs whatever
		// task was posted for it.
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Host.openNext() instanceof MainActivity);
		assertNull("the menu opens once", Host.openNext());
	}

	@Test
	public void laterRunKeepsChangedSettings() {
		// commit writes synchronously, so the splash reads these changed values when it starts.
		sp.edit().putInt("position", 3).putString("unit", "mg/100mL")
				.putString(DataCol.limit[3], "80").commit();

		Robolectric.buildActivity(SplashActivity.class).setup();

		assertEquals(3, sp.getInt("position", -1));
		assertEquals("mg/100mL", sp.getString("unit", null));
		assertEquals("80", sp.getString(DataCol.limit[3], null));
	}
}
