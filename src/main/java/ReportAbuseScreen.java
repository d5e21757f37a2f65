/**
 * Reports a user through one shared instance whose content is rebuilt by two static entry points.
 * From chat, a nine-reason list is shown; picking Other inserts a required text field before the
 * button, and the report sends either that text or the chosen reason label. From a contact, an
 * explanation, a six-reason list and a required description are shown. A complete report removes
 * the friend, sends the reason index with the description and marks the user reported. If a check
 * fails, an error is shown and the screen stays; otherwise it returns to chat history or the menu
 * screen.
 */
public class ReportAbuseScreen extends BaseScreen
        implements ItemCommandListener, SelectionListener, FieldListener {

    private static ReportAbuseScreen instance = new ReportAbuseScreen();
    private static ValidatingField otherReasonField;
    private static TextField descriptionField;
    private static Button reportButton;

    private static SelectionField reasonChoice;
    private static String reportedName, reportedUserId;
    private static boolean fromChat;

    public ReportAbuseScreen() {
        super("Report Abuse");
        descriptionField = new TextField("", 150, null, this);
        descriptionField.setLabelOnTop(true);

        reportButton = new Button("Report Abuse", this);
    }

    public static void openReportFromChat(String userId, String userName) {
        fromChat = true;
        reportedUserId = userId;
        reportedName = userName;
        instance.clear();
        otherReasonField = null;

        String[] reportOptions = {"Abuse", "Insulting", "Offensive nickname",
            "Profanity", "Racism", "Spamming",
            "Vulgarity", "Wrong language", "Other"};

        reasonChoice = new SelectionField("Reason", instance);
        reasonChoice.setText("Please select...");
        reasonChoice.addItems(reportOptions);
        instance.appendItem(reasonChoice);
        instance.appendItem(reportButton);
        instance.setPreviousScreen(Twogo.chatHistory);
        AppCanvas.showGameScreen(instance);
    }

    public static void openReportForUser(Contact contact) {
        fromChat = false;
        reportedName = contact.getUsername();
        reportedUserId = contact.getAddress();
        instance.clear();

        ChoiceItem.addItems("Chatwave is committed to providing a safe chat environment. This form allows you to report a user for abusive or offensive behaviour.", instance);

        ChoiceItem.addItems("", instance);

        ChoiceItem.addItems("Note that:", instance);
        ChoiceItem.addItems(" * The user will not be informed of your abuse report.", instance);
        ChoiceItem.addItems(" * The user will be removed from your contact list and blocked from contacting you in future.", instance);

        ChoiceItem.addItems("", instance);
        ChoiceItem.addItems("Please report abuse by " + reportedName + " below.", instance);

        String[] reportOptions = {"Harassing me", "Being abusive", "Sending offensive images",
            "Sending pornographic images", "Trying to harm me", "Other"};

        reasonChoice = new SelectionField("");
        reasonChoice.addItems(reportOptions);
        reasonChoice.setLabel(reportedName + " is");
        instance.appendItem(reasonChoice);

        // add multiline description for report
        descriptionField.setLabel("Description");
        instance.appendItem(descriptionField);

        instance.appendItem(reportButton);

        instance.setFocusIndex(0);
        instance.setPreviousScreen(Twogo.menuScreen);
        AppCanvas.showGameScreen(instance);
    }

    public void onCommand(Item item) {

        if (item == reportButton) {
            if (fromChat) {
                if (otherReasonField != null) {
                    onFieldUpdated(otherReasonField);
                    if (!otherReasonField.isValid()) {
                        return;
                    }
                    Twogo.connection.reportUser(reportedName, reportedUserId, otherReasonField.getText());

                } else {
                    if (reasonChoice.getSelectedIndex() == -1) {
                        Twogo.showDialog(new MessageDialog("Error", "In order to complete the report, you must choose a reason."));
                        return;
                    }
                    Twogo.connection.reportUser(reportedName, reportedUserId, reasonChoice.getText());
                }

            } else {
                if (reasonChoice.getSelectedIndex() == -1 || descriptionField.getText().equals("")) {
                    Twogo.showDialog(new MessageDialog("Error",
                            "In order to complete the report, you must choose a reason and enter a description."));
                    return;
                }
                Contact.findBuddy(reportedUserId).removeFriend(false);
                Twogo.connection.sendReportReason(reportedName,
                        reasonChoice.getSelectedIndex(),
                        descriptionField.getText());
                Twogo.connection.markReported(reportedUserId);
            }
        }

        instance.goBack();
    }

    // Shows a reason field when "Other" is selected
    public void onChange(Item itemUsed, String label) {
        if (label.equals("Other")) {
            otherReasonField = new ValidatingField("txtOther", "Reason: ", 150, null, this, this, true);

            // insert before the report button
            insertItem(otherReasonField, size() - 1);

        } else if (otherReasonField != null) {
            removeItem(otherReasonField, true);
            otherReasonField = null;
        }
    }

    // Shared Field Listener Method
    public void onFieldUpdated(ValueField field) {

        if (field == otherReasonField) {
            if (GraphicsTextUtil.isEmptyString(otherReasonField.getText())) {
                otherReasonField.setValue((byte) 0, "Field cannot be blank");
                otherReasonField.setLabelOnTop(true);
                focusItem(otherReasonField);
                return;
            }
            otherReasonField.setValue((byte) 1, null);
        }
    }

    public void onFieldStateChanged(ValueField field, boolean isValid) {
    }
}
