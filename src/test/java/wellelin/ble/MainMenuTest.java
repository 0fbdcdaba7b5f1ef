/*
 * Checks that MainActivity shows its title and clears both device warning flags in Constants when
 * it is created. It also checks that its three buttons start the test, memo and setup screens.
 */
package wellelin.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wellelin.ble.memo.MemoActivity;
import wellelin.ble.setup.SetupActivity;
import wellelin.ble.test.BleControlActivity;
import wellelin.ble.util.Constants;

import taiwan.wellelin.ble.R;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void buttonsOpenTheirScreensAndFlagsAreCleared() {
		// Both flags are set before creation, so the checks below show the menu clears them rather
		// than that they were never set.
		Constants.lowBattery = true;
		Constants.recalibration = true;
		Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("Breath Alcohol Tester",
				((TextView) menu.findViewById(R.id.tb_tv)).getText().toString());
		assertFalse(Constants.lowBattery);
		assertFalse(Constants.recalibration);

		menu.findViewById(R.id.m_test_btn).performClick();
		// getNextStartedActivity removes the intent it returns, so each check sees only the screen
		// started by the click just before it.
		assertEquals(BleControlActivity.class.getName(), shadowOf(menu)
				.getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.m_memo_btn).performClick();
		assertEquals(MemoActivity.class.getName(), shadowOf(menu)
				.getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.m_setup_btn).performClick();
		assertEquals(SetupActivity.class.getName(), shadowOf(menu)
				.getNextStartedActivity().getComponent().getClassName());
	}
}
