package wellelin.ble.util;

/**
 * UUIDs of the ISSC transparent UART service that the tester offers.
 */
public class BleAttributes {
	/** The transparent service */
	public static final String ISSC_PROPRITARY_SERVICE = "49535343-fe7d-4ae5-8fa9-9fafd205e455";

	/** TX characteristic: the device notifies its messages on it */
	public static final String ISSC_TRANS_TX = "49535343-1e4d-4bd9-ba61-23c647249616";

	/** RX characteristic: the app writes its commands to it */
	public static final String ISSC_TRANS_RX = "49535343-8841-43f4-a8d4-ecbe34729bb3";

	/** Client characteristic configuration descriptor */
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
