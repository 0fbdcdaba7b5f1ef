package wellelin.ble.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import wellelin.ble.object.AlcoRecord;

/**
 * Single access point to the history table; getsqlhelper must be called with a context before the
 * table is read or written.
 */
public class DataAccess {
	private static DataAccess instance = new DataAccess();

	private SQLiteOpenHelper helper;

	private DataAccess() {
	}

	public static DataAccess getInstance() {
		return instance;
	}

	/** Opens the history database of the given context's application */
	public void getsqlhelper(Context context) {
		// Calling this again closes the previous helper first, so only one helper holds the
		// database file open at a time.
		if (helper != null) {
			helper.close();
		}
		// The application context is kept instead of the caller's, so the helper does not keep an
		// activity alive.
		helper = new SQLiteOpenHelper(context.getApplicationContext(),
				DataCol.DATABASE, null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				// onCreate runs only when the database file is new and onUpgrade does nothing, so
				// a schema change also needs a higher version and upgrade steps.
				db.execSQL("CREATE TABLE " + DataCol.TABLE + " (" + DataCol.ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + DataCol.DATE
						+ " TEXT, " + DataCol.TIME + " TEXT, " + DataCol.RESULT
						+ " TEXT, " + DataCol.PASS + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
			}
		};
	}

	/** Stores one test; pass is Calculation.PASS or NOT_PASS */
	public void addData(String date, String time, String result, int pass) {
		ContentValues values = new ContentValues();
		values.put(DataCol.DATE, date);
		values.put(DataCol.TIME, time);
		values.put(DataCol.RESULT, result);
		values.put(DataCol.PASS, pass);
		// helper stays null until getsqlhelper runs, so calling this first throws
		// NullPointerException.
		helper.getWritableDatabase().insert(DataCol.TABLE, null, values);
	}

	/** Every stored test, in the order stored */
	public List<AlcoRecord> queryData() {
		List<AlcoRecord> records = new ArrayList<AlcoRecord>();
		Cursor c = helper.getReadableDatabase().query(DataCol.TABLE,
				new String[] { DataCol.DATE, DataCol.TIME, DataCol.RESULT }, null,
				null, null, null, DataCol.ID);
		while (c.moveToNext()) {
			records.add(new AlcoRecord(c.getString(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return records;
	}
}
