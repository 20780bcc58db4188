package unnamed;

public interface MessageHandler {
	/**
	 * Four byte codes make up one message. AboutScreen and HelpScreen test the first two and keep
	 * the last two.
	 */
	void onMessage(byte target, byte verb, byte module, byte id);

	void onText(String topic, String label, String value);
}
