// A page that prompts the user to change the password of the account.

public final class ChangePasswordScreen extends BaseScreen implements ItemCommandListener {

	private Button submitButton;
	
	public ChangePasswordScreen() {
		super("Change Password");
		// All three fields take at most 10 characters and are numeric, so passwords are digit-only
		// here.
		TextField oldPassword = new TextField("Old Password:", 10, null, this);
		oldPassword.setTextMode(true);
		appendItemWithOffset(oldPassword, 0, 8);
		TextField newPassword = new TextField("New Password:", 10, null, this);
		newPassword.setTextMode(true);
		appendItemWithOffset(newPassword, 0, 8);
		TextField confirmPassword = new TextField("Confirm Password:", 10, null, this);
		confirmPassword.setTextMode(true);
		appendItemWithOffset(confirmPassword, 0, 8);
		submitButton = new Button("Submit", this);
		appendItem(submitButton);
	}

	// Clears the fields and shows the screen.
	
	public void show() {
		((TextField)getItem(0)).setText("");
		((TextField)getItem(1)).setText("");
		((TextField)getItem(2)).setText("");
		setFocusIndex(0);
		setPreviousScreen(Twogo.settingsMenu);
		AppCanvas.showGameScreen(this);
	}

	// Returns an error message, or null if the form is valid.
	
	private String validateForm() {
		// Compares against the stored password, so this check works without a server round trip.
		if (!((TextField)getItem(0)).getText().equals(Settings.getPassword())) {
			return "Old Password Incorrect.";
		}
		return GraphicsTextUtil.validatePasswords(((TextField)getItem(1)).getText(), ((TextField)getItem(2)).getText());
	}

	// Stores the new password and sends it on.
	
	public void onCommand(Item item) {
		String error;
		if ((error = validateForm()) != null) {
			Twogo.showDialog(new MessageDialog("Error", error));
			return;
		}
		// The setting is saved before sending, so the server gets the value just stored.
		Settings.setPassword(((TextField)getItem(1)).getText());
		Settings.savePassword();
		Twogo.connection.sendPasswordChange(Settings.getPassword());
		Twogo.settingsMenu.show();
	}

}
