/**
 * Informational alert with a single Continue action, where accepting and declining both just close
 * it. Type 1 marks a confirm-style alert, and show clears the left command so no left action
 * appears.
 */
public class InfoAlert extends Alert {
	private int type;

	public InfoAlert(String subject, String message, ItemListScreen nextScreen, int type) {
		this.leftCommand = "";
		this.type = type;
		addMenuLabel("Continue");
		clear();
		setTitle(subject);
		this.showMessage(message);
		setPreviousScreen(nextScreen);
	}

	public InfoAlert(String subject, String message, ItemListScreen nextScreen) {
		this(subject, message, nextScreen, 0);
	}

	public InfoAlert(String subject, String message) {
		this(subject, message, null);
	}

	public void show() {
		this.leftCommand = null;
		super.show();
	}

	public void onAccept() {
		close();
	}

	public void onDecline() {
		onAccept();
	}

	public boolean isConfirm() {
		return type == 1;
	}
}
