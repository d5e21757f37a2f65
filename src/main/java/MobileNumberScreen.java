/*
 * Singleton screen that asks for the user's mobile number and sends it once the server accepts it.
 * The ValidatingField passes edits to the connection through onFieldUpdated, and the server's
 * answer comes back as a field status. Pressing Continue sets backOnly and runs validateNumber. If
 * the check is still pending, onFieldStateChanged runs validateNumber again when the status
 * arrives. Only status 1 stores the number and sends it.
 */
import javax.microedition.lcdui.Graphics;

public class MobileNumberScreen extends BaseScreen
        implements ItemCommandListener, ResultListener, FieldListener {
    private static MobileNumberScreen instance;
    private ValidatingField mobileField;
    private Button continueButton;

    private MobileNumberScreen() {
        super("Chatbox");
        keysEnabled = false;
        // Holds at most 30 characters; this screen receives the field's results, commands and
        // state changes.
        mobileField = new ValidatingField ("mobileNumber", "", 30, this, this, this);
        mobileField.setPhoneNumberMode(true);
        mobileField.setText(AppCanvas.getMsisdn());
        showMessage("Please enter your mobile number below. Make sure it is correct!");
        appendItem(mobileField);
        appendItem(continueButton = new Button("Continue", this));
        leftCommand = "Back";
    }

    //----------------------------------------------------------------------

    public static MobileNumberScreen getInstance() {
        if (instance == null) instance = new MobileNumberScreen();
        return instance;
    }

    //----------------------------------------------------------------------

    protected void beforeShow() {
        super.beforeShow();
        // Country code and language are sent on every show, before any field value goes out.
        Twogo.connection.setCountryCode(Settings.getCountryCode());
        Twogo.connection.setLanguage(Settings.getLanguage());
        // The field is cleared on every show, resetting its status to unchecked.
        mobileField.clear();
        focusItem(mobileField);
    }

    //----------------------------------------------------------------------

    public void showNotify() {
        Twogo.connection.setState(3);
    }

    //----------------------------------------------------------------------

    public synchronized void onKeyPress(int key, int gameAction) {
        // While a check started by Continue is pending, key input is ignored.
        if (backOnly) return;
        // Printable keys always go to the number field, even when the button has focus.
        if (AppCanvas.isPrintableKey(key)) {
            focusItem(mobileField);
            mobileField.handleKey(key, gameAction);
            return;
        }
        super.onKeyPress(key, gameAction);
    }

    //----------------------------------------------------------------------

    public synchronized void onCommand(Item item) {
        if (item == continueButton) {
            // backOnly is set before checking, so a pending status leaves it set and the later
            // state change runs validateNumber again.
            backOnly = true;
            validateNumber();
        }
    }

    //----------------------------------------------------------------------
    // action handlers
    //----------------------------------------------------------------------

    private void validateNumber() {
        // -3 is empty or unchecked and 0 is rejected: both release the lock and show a dialog. -1
        // and -2 are still being checked, so the screen waits. 1 is accepted.
        switch (mobileField.getStatus()) {
            case -3:
            case 0:
                {
                    backOnly = false;
                    if (mobileField.getValue().trim().equals(""))
                        Twogo.showDialog(new MessageDialog("Chatbox", "Please enter your correct mobile number.", this));
                    else Twogo.showDialog(new MessageDialog("Chatbox", "The mobile number you entered is invalid. Please enter your correct mobile number.", this));
                }
                break;
            case -2:
            case -1:
                break;
            case 1:
                // The accepted number is stored through Settings.setEmail and sent from there.
                Settings.setEmail(mobileField.getText());
                Twogo.connection.sendMobileNumber(Settings.getEmail());
                break;
        }
    }

    //----------------------------------------------------------------------
    // rendering
    //----------------------------------------------------------------------

    protected void paintLoading(Graphics g) {
        g.setFont(Config.fontMedium);
        g.setColor(Config.statusColor);
        g.drawString("Checking...", AppCanvas.centerX, AppCanvas.centerY, Graphics.HCENTER | Graphics.TOP);
    }

    //-------------------------------------------------------------------------
    // event handlers
    //-------------------------------------------------------------------------

    public void onResult(Object source, String result) {
        repaint();
    }

    public void onNotify(Object source) {}

    public void onFieldUpdated(ValueField field) {
        if (field == mobileField) Twogo.connection.sendField(field);
    }

    public synchronized void onFieldStateChanged(ValueField field, boolean valid) {
        // Acts only after Continue has been pressed, so statuses that arrive while typing do not
        // trigger dialogs.
        if (backOnly && field == mobileField) validateNumber();
    }

    public void goBack() {
        LocationScreen.getInstance().show();
    }
}
