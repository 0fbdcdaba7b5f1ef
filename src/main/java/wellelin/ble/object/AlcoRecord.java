package wellelin.ble.object;

/**
 * One stored test: when it was taken and its result text.
 */
public class AlcoRecord {
	/**
	 * Values are never changed after construction. The result holds value and unit as stored, for
	 * example "0.025 %".
	 */
	private String date, time, result;

	public AlcoRecord(String date, String time, String result) {
		this.date = date;
		this.time = time;
		this.result = result;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getResult() {
		return result;
	}
}
