/*
 * Full-screen message with one primary action, where a Callback decides what continue and cancel
 * do. The constructor taking a next and done screen wraps them in a ContinueCallback. Selecting,
 * or choosing any menu label, runs onContinue, while a back key runs onCancel unless the left
 * command is Back.
 */
import javax.microedition.lcdui.Graphics;

public class MessageScreen extends BaseScreen implements MenuListener {
	private String message;
	private Callback callback;

	public MessageScreen(String subject, BaseScreen nextScreen, BaseScreen doneScreen) {
		this(subject, makeCallback(nextScreen, doneScreen));
		if (doneScreen != null)
			setPreviousScreen(doneScreen);
	}

	public MessageScreen(String message, Callback callback) {
		this("2go", message, callback);
	}

	public MessageScreen(String subject, String message, Callback callback) {
		super(subject);
		this.callback = callback;
		this.keysEnabled = false;
		this.rightEnabled = false;
		this.addMenuLabel(callback.getPrimaryLabel());
		setCommandListener(this);
		this.leftCommand = callback.getSecondaryLabel();
		this.message = message;
	}

	protected void paintBackground(Graphics g) {
		super.paintBackground(g);

		// Paint a message, or an empty screen if busy
		if (backOnly) {
			return;
		}
		else {
			drawText(g, message);
		}
	}

	private static Callback makeCallback(BaseScreen nextScreen, BaseScreen doneScreen) {
		return new ContinueCallback(nextScreen, doneScreen);
	}

	public void setPreviousScreen(ItemListScreen doneScreen) {
		if (doneScreen == null)
			doneScreen = AppCanvas.getCurrentScreen();
		// A null previous screen falls back to the current screen, and returning to itself or to
		// an alert is replaced by the main menu.
		if (doneScreen == this || doneScreen instanceof Alert)
			doneScreen = Twogo.mainMenu;
		super.setPreviousScreen(doneScreen);
	}

	public void onKeyPress(int keyCode, int gameAction) {
		// When the left command is Back, the key goes to the base screen instead of the callback.
		if (AppCanvas.isBackKey(keyCode, gameAction) && !"Back".equals(this.leftCommand)) {
			Settings.flushPendingRefresh();
			callback.onCancel();
		}
		else {
			super.onKeyPress(keyCode, gameAction);
		}
	}

	/**
	 * Every choice, and selecting too, carries on through the callback.
	 */
	public void onItemChosen(String label) {
		onSelect();
	}

	public void onSelect() {
		callback.onContinue();
	}
}
