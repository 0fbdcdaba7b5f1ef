/*
 * Checks two Calculation methods for each of the four units. unitCal turns a raw reading into the
 * saved unit with a limit flag. zeroHour gives the hours to zero and the hours to the limit. save
 * writes the unit position, its name and that unit's limit, as SetupActivity leaves them.
 */
package wellelin.ble.logic;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wellelin.ble.data.DataCol;

@RunWith(RobolectricTestRunner.class)
public class CalculationTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private void save(int position, String unit, String limit) {
		context.getSharedPreferences("unitPref", Context.MODE_PRIVATE).edit()
				.putInt("position", position).putString("unit", unit)
				.putString(DataCol.limit[position], limit).commit();
	}

	@Test
	public void unitCalConvertsToTheSavedUnitAndJudgesItsLimit() {
		save(0, "%", "0.05");
		// The expected values give these ratios: the raw reading divided by 20 gives %, by 2 gives
		// g/L and by 4 gives mg/L, and the reading times 50 gives mg/100mL. Values have three
		// decimals except in mg/100mL, where 1.23 gives "61". The third element is "1" at or over
		// the limit and "0" below it.
		assertArrayEquals(new String[] { "0.025", "%", "0" }, Calculation.unitCal(context, "0.5"));
		assertArrayEquals(new String[] { "0.100", "%", "1" }, Calculation.unitCal(context, "2"));
		save(1, "g/L", "0.5");
		assertArrayEquals(new String[] { "1.000", "g/L", "1" }, Calculation.unitCal(context, "2"));
		save(2, "mg/L", "0.25");
		assertArrayEquals(new String[] { "0.125", "mg/L", "0" }, Calculation.unitCal(context, "0.5"));
		// A value equal to the limit is not a pass
		assertArrayEquals(new String[] { "0.250", "mg/L", "1" }, Calculation.unitCal(context, "1"));
		save(0, "%", "0.05");
		assertArrayEquals(new String[] { "0.050", "%", "1" }, Calculation.unitCal(context, "1"));
		save(3, "mg/100mL", "50");
		assertArrayEquals(new String[] { "61", "mg/100mL", "1" }, Calculation.unitCal(context, "1.23"));
	}

	@Test
	public void zeroHourGivesHoursToZeroAndToTheLimit() {
		save(0, "%", "0.05");
		// In % the level falls 0.02 per hour: 0.09/0.02 = 4.5 hours to zero and (0.09-0.05)/0.02 =
		// 2.0 hours to the limit. For 0.03, already under the limit, the second value is 0.0, not
		// a negative time.
		assertArrayEquals(new String[] { "4.5", "2.0" }, Calculation.zeroHour(context, "0.09"));
		assertArrayEquals(new String[] { "1.5", "0.0" }, Calculation.zeroHour(context, "0.03"));
		save(1, "g/L", "0.5");
		// A comma decimal separator is read like a point, so "0,9" g/L gives the same 4.5 and 2.0
		// hours.
		assertArrayEquals(new String[] { "4.5", "2.0" }, Calculation.zeroHour(context, "0,9"));
		save(2, "mg/L", "0.25");
		assertArrayEquals(new String[] { "4.5", "2.0" }, Calculation.zeroHour(context, "0.45"));
		save(3, "mg/100mL", "50");
		// In mg/100mL the rate is 20 per hour: 70/20 = 3.5 and (70-50)/20 = 1.0.
		assertArrayEquals(new String[] { "3.5", "1.0" }, Calculation.zeroHour(context, "70"));
	}
}
