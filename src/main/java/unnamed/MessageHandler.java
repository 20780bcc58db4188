package unnamed;

public interface MessageHandler {
	/**
	 * A change of mode and phase, with the pair before it. AboutScreen and HelpScreen test the new
	 * pair and keep the previous one.
	 */
	void onMessage(byte mode, byte phase, byte previousMode, byte previousPhase);

	void onText(String name, String value, String previousValue);
}
