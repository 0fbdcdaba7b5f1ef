/*
 * Checks the list of stored tests in MemoActivity. Rows follow insertion order and show a
 * three-digit number, the date, the time and the result text. With nothing stored, the list gets
 * no adapter.
 */
package wellelin.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wellelin.ble.data.DataAccess;
import wellelin.ble.memo.MemoActivity;

import taiwan.wellelin.ble.R;

@RunWith(RobolectricTestRunner.class)
public class MemoTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void storedRecordsAreListedInOrder() {
		// The helper is opened first so addData can write to the application's database before the
		// activity reads it.
		DataAccess.getInstance().getsqlhelper(RuntimeEnvironment.getApplication());
		// The pass values 0 and 1 are stored, but the rows are checked only for number, date, time
		// and result.
		DataAccess.getInstance().addData("2013/05/01", "21:10", "0.020 %", 0);
		DataAccess.getInstance().addData("2013/05/02", "22:45", "0.090 %", 1);

		ListView list = (ListView) Robolectric.buildActivity(MemoActivity.class)
				.setup().get().findViewById(R.id.memo_list);

		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// Row numbers follow list position, padded to three digits, so index 0 shows "001" and
		// index 1 shows "002".
		assertEquals("001", text(first, R.id.mi_id_tv));
		assertEquals("2013/05/01", text(first, R.id.mi_date_tv));
		assertEquals("21:10", text(first, R.id.mi_time_tv));
		assertEquals("0.020 %", text(first, R.id.mi_result_tv));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("002", text(second, R.id.mi_id_tv));
		assertEquals("0.090 %", text(second, R.id.mi_result_tv));
	}

	@Test
	public void noRecordsLeaveTheListEmpty() {
		ListView list = (ListView) Robolectric.buildActivity(MemoActivity.class)
				.setup().get().findViewById(R.id.memo_list);

		// The result is null, not an empty adapter: with no records, the activity leaves the list
		// without one.
		assertNull(list.getAdapter());
	}
}
