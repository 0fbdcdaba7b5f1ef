package wellelin.ble.util;

/**
 * The alerts that AlertActivity shows; each is passed by its name under the "message" extra.
 */
public enum Alert {
	/**
	 * Sender and receiver agree by constant name, so renaming one changes the extra's value.
	 */
	WIRELESS_ERROR, BLOW_ERROR, FLOW_ERROR, CALIBRATION_ERROR, TEMPERATURE_ERROR, CALIBRATION_FINISHED
}
