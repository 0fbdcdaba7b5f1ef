/*
 * Checks that ScanActivity, opened on its own, makes its result area visible with the value
 * "80mg/100mL", with the unit joined to the number and no space between them.
 */
package wellelin.ble;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wellelin.ble.test.ScanActivity;

import taiwan.wellelin.ble.R;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Test
	public void showsTheSampleResult() {
		Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();

		assertEquals(View.VISIBLE, scan.findViewById(R.id.r_ll).getVisibility());
		assertEquals("80mg/100mL",
				((TextView) scan.findViewById(R.id.r_tv)).getText().toString());
	}
}
