package wellelin.ble.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;

import wellelin.ble.data.DataCol;
import wellelin.ble.util.UtilLog;

import taiwan.wellelin.ble.R;

/**
 * Turns the raw device reading into the chosen unit and estimates hours until sober; both read the
 * "unitPref" settings written by SplashActivity.
 */
public class Calculation {
	// Whether the result pass the limit or not
	public static final int PASS = 0, NOT_PASS = 1;

	/**
	 * Blood alcohol content and breath alcohol content, to calculate result
	 * value and translate to some string format
	 * 
	 * @param context
	 *            the context of activity
	 * @param result
	 *            original input value from the device
	 * @return string[] string format about result, actual unit, and pass/not
	 *         value
	 */
	public static String[] unitCal(Context context, String result) {
		// Read setting value from memory
		SharedPreferences sp = context.getSharedPreferences("unitPref",
				Context.MODE_PRIVATE);
		String[] units = new String[] {
				context.getResources().getString(R.string.percentage),
				context.getResources().getString(R.string.gl),
				context.getResources().getString(R.string.mgl),
				context.getResources().getString(R.string.mg100ml) };

		// Throws NumberFormatException on a non-numeric reading; unlike zeroHour, a comma decimal
		// is not converted here.
		double reading = Double.valueOf(result), resulttmp;
		String[] results = null;
		String unit = sp.getString("unit", units[0]);
		// Units are matched by their resource strings, so the stored "unit" must equal one of
		// these four texts exactly.
		if (unit.contentEquals(units[0])) {
			// Blood alcohol content
			resulttmp = 0.05 * reading;
			// Pass only when strictly below the limit, else fail; an unknown unit leaves results
			// null.
			if (resulttmp < Double.valueOf(sp.getString(DataCol.limit[0], "0"))) {
				// ( 0.05 * result < limit value ), return result and pass value
				results = stringGen(resulttmp, unit, PASS);
			} else {
				// ( 0.05 * result >= limit value ), return result and not pass
				// value
				results = stringGen(resulttmp, unit, NOT_PASS);
			}
		} else if (unit.contentEquals(units[1])) {
			// Gram per liter
			resulttmp = 0.5 * reading;
			if (resulttmp < Double.valueOf(sp.getString(DataCol.limit[1], "0"))) {
				// ( 0.5 * result < limit value ), return result and pass value
				results = stringGen(resulttmp, unit, PASS);
			} else {
				// ( 0.5 * result >= limit value ), return result and not pass
				// value
				results = stringGen(resulttmp, unit, NOT_PASS);
			}
		} else if (unit.contentEquals(units[2])) {
			// Milligram per liter
			resulttmp = 0.25 * reading;
			if (resulttmp < Double.valueOf(sp.getString(DataCol.limit[2], "0"))) {
				// ( 0.25 * result < limit value ), return result and pass value
				results = stringGen(resulttmp, unit, PASS);
			} else {
				// ( 0.25 * result >= limit value ), return result and not pass
				// value
				results = stringGen(resulttmp, unit, NOT_PASS);
			}
		} else if (unit.contentEquals(units[3])) {
			// Milligram per 100ml
			resulttmp = Math.floor(50 * reading);
			if (resulttmp < Double.valueOf(sp.getString(DataCol.limit[3], "0"))) {
				// ( 50 * result < limit value ), return result and pass value
				results = new String[] { new DecimalFormat("#0")
						.format(resulttmp), unit, String.valueOf(PASS) };
			} else {
				// ( 50 * result >= limit value ), return result and not pass
				// value
				results = new String[] { new DecimalFormat("#0")
						.format(resulttmp), unit, String.valueOf(NOT_PASS) };
			}
		}

		// Returns null when no branch matched; otherwise { value, unit, "0" for pass or "1" for
		// not pass }.
		return results;
	}

	/**
	 * Generate the result in the string format.
	 * 
	 * @param resulttmp
	 *            the result value
	 * @param unit
	 *            current display unit
	 * @param pass
	 *            constant 0 or 1 (pass or not pass)
	 * @return string[] string format about result, actual unit, and pass/not
	 *         value
	 */
	private static String[] stringGen(double resulttmp, String unit, int pass) {
		// Generate the result in the string format
		DecimalFormat df = new DecimalFormat("0.000");
		// Three decimals, e.g. 0.05 * 4.2 = 0.21 gives "0.210".
		String[] results = new String[] { df.format(resulttmp), unit,
				String.valueOf(pass) };

		return results;
	}

	/**
	 * Estimate the time until the alcohol content drops to zero and to the
	 * configured limit.
	 * 
	 * @param context
	 *            the context of activity
	 * @param result
	 *            the final result of subject blows the balloon
	 * @return string array (time of return to zero, time of return to the
	 *         limit), unit is hour
	 */
	public static String[] zeroHour(Context context, String result) {
		// Read setting value from memory
		SharedPreferences sp = context.getSharedPreferences("unitPref",
				Context.MODE_PRIVATE);
		// position picks the limit key, so it must be 0 to 3 in DataCol.limit order or the lookup
		// goes out of bounds.
		int position = sp.getInt("position", 0);
		String unit = sp.getString("unit", context.getResources().getString(
				R.string.percentage));
		double limit = Double.valueOf(sp.getString(DataCol.limit[position],
				"0"));

		// Accepts a comma decimal such as "0,25"; this is needed when the result was formatted
		// with a comma decimal separator, which Double.valueOf cannot parse.
		if (result.contains(",")) {
			result = result.replace(',', '.');
			UtilLog.d("Calculation", result);
		}
		double resulttmp = Double.valueOf(result);
		double[] hours = new double[2];
		String[] hourstring = new String[2];
		// At or under the limit, hours to limit is 0 and only hours to zero is computed.
		if (resulttmp <= limit) {
			// already at or under the limit value
			hours[1] = 0;
			if (unit.contentEquals(context.getResources().getString(
					R.string.percentage))) {
				// The divisor is the assumed drop per hour in each unit, e.g. 0.08 % / 0.02 = 4.0
				// hours.
				hours[0] = resulttmp / 0.02;
			} else if (unit.contentEquals(context.getResources().getString(
					R.string.gl))) {
				hours[0] = resulttmp / 0.2;
			} else if (unit.contentEquals(context.getResources().getString(
					R.string.mgl))) {
				hours[0] = resulttmp / 0.1;
			} else if (unit.contentEquals(context.getResources().getString(
					R.string.mg100ml))) {
				hours[0] = resulttmp / 20;
			}
		} else {
			// calculation
			if (unit.contentEquals(context.getResources().getString(
					R.string.percentage))) {
				hours[0] = resulttmp / 0.02;
				// E.g. 0.08 % with limit 0.05 gives (0.08 - 0.05) / 0.02 = 1.5 hours to the limit.
				hours[1] = (resulttmp - limit) / 0.02;
			} else if (unit.contentEquals(context.getResources().getString(
					R.string.gl))) {
				hours[0] = resulttmp / 0.2;
				hours[1] = (resulttmp - limit) / 0.2;
			} else if (unit.contentEquals(context.getResources().getString(
					R.string.mgl))) {
				hours[0] = resulttmp / 0.1;
				hours[1] = (resulttmp - limit) / 0.1;
			} else if (unit.contentEquals(context.getResources().getString(
					R.string.mg100ml))) {
				hours[0] = resulttmp / 20;
				hours[1] = (resulttmp - limit) / 20;
			}
		}

		// Generate ONE decimal place of digit for return value
		DecimalFormat df = new DecimalFormat("0.0");
		// If the unit matched no branch, both hours stay 0 and format as "0.0".
		hourstring[0] = df.format(hours[0]);
		hourstring[1] = df.format(hours[1]);

		return hourstring;
	}
}
