/**
 * New-account details, shown after the server reports the number as unregistered. The username
 * and the date of birth are checked by the server as they are typed (FieldRegistry keys
 * "username" and "dateOfBirth"); the PIN pair is checked locally.
 */
public class RegistrationForm extends BaseScreen implements ItemCommandListener, FieldListener {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static RegistrationForm instance;
    private ValidatingField usernameField;
    private TextField pinField;
    private TextField confirmField;
    private ValueSelectionField genderField;
    private DateEntryField birthField;
    private Button submitButton;

    public static RegistrationForm getInstance() {
        if (instance == null) instance = new RegistrationForm();
        return instance;
    }

    private RegistrationForm() {
        super("Register");
        keysEnabled = false;
        // The key "username" is the name an FLD reply uses to reach this field through
        // FieldRegistry.
        usernameField = new ValidatingField("username", "Username:", 20, null, null, this);
        appendItem(usernameField);
        // newPinField appends as it builds. Call order therefore fixes the screen order: username,
        // PIN, confirm, gender, birth, button.
        pinField = newPinField("PIN:");
        confirmField = newPinField("Confirm PIN:");
        genderField = new ValueSelectionField("Gender");
        genderField.addOption("Male", "M");
        genderField.addOption("Female", "F");
        appendItemWithOffset(genderField, 0, 8);
        birthField = new DateEntryField("dateOfBirth", "Date of Birth:", this);
        appendItemWithOffset(birthField, 0, 8);
        appendItem(submitButton = new Button("Register", this));
        // Back returns to the number screen.
        setPreviousScreen(MobileNumberScreen.getInstance());
    }

    private TextField newPinField(String label) {
        TextField field = new TextField(label, 10, null, null);
        field.setLabelOnTop(true);
        field.setTextMode(true);
        field.setPasswordMode(true);
        appendItemWithOffset(field, 0, 8);
        return field;
    }

    public void onCommand(Item item) {
        if (item != submitButton) return;
        String username = usernameField.getText().trim();
        String pin = pinField.getText();
        String gender = genderField.getSelectedValue();
        // Precedence: blanks win over a PIN error, and the validity check runs only if the PINs
        // pass. An empty username with mismatched PINs shows "Fields cannot be blank."
        String error = GraphicsTextUtil.validatePasswords(pin, confirmField.getText());
        if (username.length() == 0 || gender == null) {
            error = "Fields cannot be blank.";
        } else if (error == null && (!usernameField.isValid() || !birthField.isValid())) {
            error = "Please enter a valid value.";
        }
        if (error != null) {
            Twogo.showDialog(new MessageDialog("Error", error));
            return;
        }
        // Username and PIN are stored, and the wait screen shown, before the registration goes out
        // as username, pin, gender, birth value.
        Settings.setUsername(username);
        Settings.setPassword(pin);
        WaitScreen.getInstance().setMessage("Registering");
        WaitScreen.getInstance().show();
        Twogo.connection.sendRegistration(new String[] {username, pin, gender, birthField.getValue()});
    }

    public void onFieldUpdated(ValueField field) {
        // Each update goes to the server. The answer returns as FLD.
        Twogo.connection.sendField(field);
    }

    public void onFieldStateChanged(ValueField field, boolean isValid) {
        // Redraws so the field's new validity shows.
        repaint();
    }
}
