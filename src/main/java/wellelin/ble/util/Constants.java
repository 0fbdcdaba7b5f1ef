package wellelin.ble.util;

/**
 * Values shared by every screen: the device flags of the current test and the screen size.
 */
public class Constants {
	/** Set when the device reports a low battery; MainActivity clears it */
	public static boolean lowBattery = false;

	/** Set when the device asks to be (re)calibrated; MainActivity clears it */
	public static boolean recalibration = false;

	/** Screen size in pixels, kept by each screen as it is created */
	public static int screenWidth, screenHeight;
}
