package wellelin.ble.util;

/**
 * The ways ShareService can share a result.
 */
public enum Action {
	/**
	 * FacebookDialog passes FACEBOOK together with the edited text.
	 */
	FACEBOOK, TWITTER, SMS
}
