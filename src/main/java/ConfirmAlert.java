import javax.microedition.lcdui.Canvas;

public class ConfirmAlert extends Alert {
	private Callback callback;
	public String pendingMessage;

	public ConfirmAlert(String title, String message, String pendingMessage) {
		this(title, message, pendingMessage, true);
	}

	public ConfirmAlert(String title, String message, String pendingMessage, boolean rightEnabled) {
		this.secondaryLabel = "Decline";
		this.rightEnabled = rightEnabled;
		this.pendingMessage = pendingMessage;
		clear();
		setTitle(title);
		this.addText(message);
	}

	/**
	 * The previous screen is set again on every show, and the callback can replace the secondary
	 * label.
	 */
	public void showScreen() {
		setPreviousScreen((ItemListScreen) null);
		if (callback != null) {
			secondaryLabel = callback.getSecondaryLabel();
		}
		super.showScreen();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
		clearMenuLabels();
		addLabel(callback.getPrimaryLabel());
		secondaryLabel = callback.getSecondaryLabel();
	}

	/**
	 * The pending message is cleared before the callback runs, whether the user accepts or
	 * declines.
	 */
	public void onOk() {
		pendingMessage = null;
		callback.onContinue();
	}

	public void onDecline() {
		pendingMessage = null;
		callback.onCancel();
	}

	public void onKeyPress(int evt, int keyType) {
		// Fire does nothing unless a Cell has focus.
		if (keyType == Canvas.FIRE && !(getItem(focusIndex) instanceof Cell)) {
			return;
		}
		super.onKeyPress(evt, keyType);
	}

}
