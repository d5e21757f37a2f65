/**
 * Singleton login form with username and PIN fields plus Login and Forgot Password buttons.
 * beforeShow rebuilds the form and prefills it from Settings. Login, or a command fired on the PIN
 * field, requires both fields to be non-empty. It then saves them to Settings and, when the
 * username differs from the one read at show time, deletes and recreates the local record store.
 * Finally it shows a wait screen and asks Twogo to send the login. showWithPrompt sets the mode
 * and prompt beforeShow will use; applyPinMode later adjusts the PIN field's input mode and ends
 * the loading state.
 */
public final class LoginScreen extends BaseScreen implements ItemCommandListener, ResultListener {

    private static LoginScreen instance;

    /**
     * Mode 1 adds the username field to the form; any other value leaves only the prompt, the PIN
     * field and the two buttons.
     */
    private byte mode;
    private TextField usernameField;
    private TextField pinField;
    private Button loginButton;
    private Button forgotButton;
    private String prompt;
    /**
     * Username read from Settings in beforeShow; onCommand compares the typed username against it
     * to decide whether the record store must be rebuilt.
     */
    private String savedUsername;

    private LoginScreen() {
        super("Chatterly Login");
        keysEnabled = false;
        mode = 1;
        prompt = "Please enter your Chatterly details below:";
        usernameField = new TextField("Your Username", 30, this, this);
        usernameField.setFormatted(true);
        pinField = new TextField("Your PIN", 10, this, this);
        loginButton = new Button("Login", this);
        loginButton.menuTitle = "Login";
        forgotButton = new Button("Forgot Password", this);
    }

    public static LoginScreen getInstance() {
        if (instance == null) {
            instance = new LoginScreen();
        }

        return instance;
    }

    protected void beforeShow() {
        super.beforeShow();
        // Starting from clear() keeps the items appended below from stacking on top of those from
        // an earlier show.
        clear();
        showMessage(prompt);
        // The snapshot is taken before the user can edit, so a later switch to another account can
        // be detected.
        savedUsername = Settings.getUsername();
        usernameField.setText(Settings.getUsername());

        if (mode == 1) {
            appendItemWithOffset(usernameField, 0, 5);
        }

        // With a stored password the PIN field is prefilled and masked; onResult turns masking off
        // again once the field reports an empty result.
        if (Settings.getPassword() != null) {
            pinField.setText(Settings.getPassword());
            pinField.setPasswordMode(true);
        }

        appendItemWithOffset(pinField, 0, 5);
        appendItem(loginButton);
        appendItem(forgotButton);
        // Focus goes to the PIN field even when the username field is shown above it.
        focusItem(pinField);
    }

    /**
     * Sets the mode and prompt that beforeShow reads, and makes MobileNumberScreen the screen to
     * return to.
     */
    public void showWithPrompt(byte mode, String prompt) {
        this.mode = mode;
        this.prompt = prompt;
        setPreviousScreen(MobileNumberScreen.getInstance());
        super.show();
    }

    public void showNotify() {
        Twogo.connection.reportScreen(5);
    }

    /**
     * Case 0 sets case mode 2 on the PIN field and case 1 makes it numeric; any other value
     * changes neither but still ends the loading state.
     */
    public void applyPinMode(byte pinMode) {
        switch (pinMode) {
            case 0:
                pinField.setCaseMode((byte) 2);
                break;
            case 1:
                pinField.setNumericMode(true);
                break;
        }

        setLoading(false);
    }

    private boolean fieldsFilled() {
        return !pinField.getText().equals("") && !usernameField.getText().equals("");
    }

    public void onCommand(Item item) {
        // The Login button and a command on the PIN field both submit the same way.
        if (item == loginButton || item == pinField) {
            if (!fieldsFilled()) {
                Twogo.showDialog(new MessageDialog("Error", "Fields cannot be blank.", this));
                return;
            }

            // Credentials are written to Settings before sendLoggingIn runs, so the login uses
            // what was just typed.
            Settings.setPassword(pinField.getText());

            if (usernameField != null) {
                Settings.setUsername(usernameField.getText());
            }

            Settings.defaultChar = 'S';

            // a different user logs in: drop the stored records of the previous one
            if (savedUsername != null && !savedUsername.equals("") && !usernameField.getText().equals(savedUsername)) {
                RecordStorage.deleteStore("twogoRM");
                Twogo.recordStore = new RecordStorage("twogoRM", true);
            }

            WaitScreen.getInstance().setMessage("Logging In");
            WaitScreen.getInstance().show();
            Twogo.instance.sendLoggingIn();
        } else if (item == forgotButton) {
            // The reset request uses the username stored in Settings, not the text currently in
            // the username field.
            Twogo.connection.requestPasswordReset(Settings.getUsername());
        }
    }

    public void onResult(Object object, String result) {
        // Only an empty result from the PIN field unmasks it, so a cleared field shows what is
        // typed next.
        if (object == pinField && result.length() == 0) {
            pinField.setPasswordMode(false);
        }
    }

    public void onNotify(Object object) {
    }

}
