/**
 * Edits chat preferences. showFrom copies the current values from Settings into the fields. goBack
 * writes the colour index, message times, nickname and live edit back, then sends every preference
 * to the server before leaving. Text size and live edit also take effect at once through onChange,
 * which is why those two fields are built with this screen as listener. While the text colour
 * field has focus, both menu actions open a colour picker overlay bound to that field instead of
 * the normal menu.
 */
public class SettingsScreen extends BaseScreen implements SelectionListener, ResultListener {

    private SelectionField textColourField;
    private SelectionField textSizeField;
    private SelectionField showTimesField;
    private SelectionField liveEditField;
    private TextField nicknameField;

    public SettingsScreen() {
        super("Settings");
        textColourField = new SelectionField("Text Colour");
        for (int i = 0; i < AppConstants.colorNames.length; ++i) {
            textColourField.addLabel(AppConstants.colorNames[i]);
        }
        appendItemWithOffset(textColourField, 0, 8);
        nicknameField = new TextField("Rooms Nickname:", 15, this, null);
        nicknameField.setLabelOnTop(true);
        appendItemWithOffset(nicknameField, 0, 8);
        // The live edit field exists only when getTouchOnlyMode() returns 1, so every later use
        // checks it for null.
        if (AppCanvas.getTouchOnlyMode() == 1) {
            liveEditField = new SelectionField("Live Edit", this);
            liveEditField.addLabel("Yes");
            liveEditField.addLabel("No");
            appendItemWithOffset(liveEditField, 0, 8);
        }
        textSizeField = new SelectionField("Text Size", this);
        textSizeField.addLabel("Small");
        textSizeField.addLabel("Medium");
        textSizeField.addLabel("Large");
        appendItemWithOffset(textSizeField, 0, 8);
        showTimesField = new SelectionField("Show Msg Times");
        showTimesField.addLabel("Yes");
        showTimesField.addLabel("No");
        appendItemWithOffset(showTimesField, 0, 8);
    }

    public void openMenu() {
        if (getItem(focusIndex) == textColourField) {
            super.setOverlay(new ColorPicker(textColourField));
        } else {
            super.openMenu();
        }
    }

    public void openMenuAt(int keyCode) {
        if (getItem(focusIndex) == textColourField) {
            super.setOverlay(new ColorPicker(textColourField));
        } else {
            super.openMenuAt(keyCode);
        }
    }

    public void showFrom(ItemListScreen previous) {
        // The stored index picks the display name, so it must lie within colorNames; the same
        // holds for getStyle and sizeNames.
        textColourField.setText(AppConstants.colorNames[Settings.getBadgeCount()]);
        textSizeField.setText(AppConstants.sizeNames[Settings.getStyle()]);
        showTimesField.setText(Settings.showMsgTimes ? "Yes" : "No");
        if (liveEditField != null) {
            liveEditField.setText(Settings.isTouchEnabled() ? "Yes" : "No");
        }
        nicknameField.setText(Settings.roomsNickname);
        focusItem(textColourField);
        setPreviousScreen(previous);
        AppCanvas.showGameScreen(this);
    }

    public void goBack() {
        // Text size is not written here because onChange already stored it when the selection
        // changed.
        Settings.setBadgeCount(textColourField.getSelectedIndex());
        Settings.showMsgTimes = showTimesField.getText().equals("Yes");
        Settings.roomsNickname = nicknameField.getText();
        if (liveEditField != null) {
            Settings.setTouchEnabled(liveEditField.getText().equals("Yes"));
        }
        // saveSettings sends all eight preferences, including ones this screen does not edit, from
        // their current Settings values.
        Twogo.instance.saveSettings();
        super.goBack();
    }

    /**
     * Callbacks from the nickname field need no handling, because its value is read directly in
     * goBack.
     */
    public void onResult(Object sender, String result) {
    }

    public void onNotify(Object sender) {
    }

    public void onChange(Item changed, String label) {
        if (changed == liveEditField) {
            Settings.setTouchEnabled(liveEditField.getText().equals("Yes"));
            // The nickname field is rebuilt so it picks up the new edit mode
            TextField newField = new TextField("Rooms Nickname:", 15, this, null);
            newField.setLabelOnTop(true);
            // The replacement takes its text from Settings.roomsNickname, not from the old field.
            newField.setText(Settings.roomsNickname);
            // The field is swapped in place and the reference updated, so showFrom and goBack work
            // on the new field.
            replaceItem(nicknameField, newField);
            nicknameField = newField;
        } else if (changed == textSizeField
                && Settings.getStyle() != textSizeField.getSelectedIndex()) {
            // This branch runs only for a real size change. The field is then disabled and a
            // restart notice is shown, because the new size applies only after a restart.
            Settings.setStyle(textSizeField.getSelectedIndex());
            textSizeField.disable();
            BaseScreen alert = new InfoAlert("Chatbox",
                new StringBuffer()
                    .append("Your font size has been changed to ")
                    .append(AppConstants.sizeNames[textSizeField.getSelectedIndex()])
                    .append(". Please restart Chatbox for this to take effect.")
                    .toString(), this);
            Twogo.showDialog(alert);
        }
    }
}
