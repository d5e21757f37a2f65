/*
 * Confirmation alert whose accept and decline actions are handed to a Callback, which also
 * supplies the menu and left command labels. setCallback must run before the user can answer,
 * since onAccept and onDecline call it directly; both clear pendingMessage first.
 */
import javax.microedition.lcdui.Canvas;

public class ConfirmAlert extends Alert {
	private Callback callback;
	public String pendingMessage;

	public ConfirmAlert(String title, String message, String pendingMessage) {
		this(title, message, pendingMessage, true);
	}

	public ConfirmAlert(String title, String message, String pendingMessage, boolean rightEnabled) {
		this.leftCommand = "Decline";
		this.rightEnabled = rightEnabled;
		this.pendingMessage = pendingMessage;
		clear();
		setTitle(title);
		this.showMessage(message);
	}

	public void show() {
		setPreviousScreen(null);
		if (callback != null) {
			leftCommand = callback.getSecondaryLabel();
		}
		super.show();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
		clearMenuLabels();
		addMenuLabel(callback.getPrimaryLabel());
		leftCommand = callback.getSecondaryLabel();
	}

	public void onAccept() {
		pendingMessage = null;
		callback.onContinue();
	}

	public void onDecline() {
		pendingMessage = null;
		callback.onCancel();
	}

	public void onKeyPress(int keyCode, int gameAction) {
		// Fire only acts when the focused item is a Cell, so pressing it on plain message text
		// does nothing.
		if (gameAction == Canvas.FIRE && !(getItem(focusIndex) instanceof Cell)) {
			return;
		}
		super.onKeyPress(keyCode, gameAction);
	}

}
