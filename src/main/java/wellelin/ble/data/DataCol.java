package wellelin.ble.data;

/**
 * Names of the stored settings and of the history table.
 */
public class DataCol {
	/** Preference keys of the four limits, in unit order: %, g/L, mg/L, mg/100mL */
	public static final String[] limit = { "percentage_limit", "oo_limit",
			"mgl_limit", "mg100ml_limit" };

	/** History database, table and columns */
	public static final String DATABASE = "alcohol.db";
	/**
	 * Existing databases keep the table as first created, so renaming these makes old history
	 * unreadable.
	 */
	public static final String TABLE = "record";
	public static final String ID = "_id";
	public static final String DATE = "date";
	public static final String TIME = "time";
	public static final String RESULT = "result";
	public static final String PASS = "pass";
}
