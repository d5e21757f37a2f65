/**
 * Collects the details for reporting a conversation: a nick name field, a reason selection and a
 * submit button. Choosing "Other" inserts a reason text field just before the button, and choosing
 * any other label removes it. open stores the target id, focuses the nick field, sets chat history
 * as the back target and shows the form. Submit runs the blank checks through onFieldUpdated and
 * calls the connection only when the nick field, and the reason field if present, both have status
 * 1. It then goes back.
 */
public class DumpConversationForm extends BaseScreen implements ItemCommandListener, SelectionListener, FieldListener {
    private ValidatingField nickNameField;
    private ValidatingField otherReasonField;
    private SelectionField reasonChoice;
    private Button submitButton;
    /**
     * Set by open, and passed as the first argument of dumpConversation.
     */
    private String dumpTarget;

    public DumpConversationForm() {
        super("Dump Conversation");
        nickNameField = new ValidatingField("txtNickName",
                "Nick name:", 150, null, this, this, true);
        reasonChoice = new SelectionField("Reason", this);
        reasonChoice.setText("Please select...");
        for (int i = 0; i < AppConstants.reportReasons.length; i++) {
            reasonChoice.addLabel(AppConstants.reportReasons[i]);
        }
        submitButton = new Button("Dump Conversation", this);
        appendItem(nickNameField);
        appendItem(reasonChoice);
        appendItem(submitButton);
    }

    public void open(String userId) {
        dumpTarget = userId;
        focusItem(nickNameField);
        setPreviousScreen(Twogo.chatHistory);
        AppCanvas.showGameScreen(this);
    }

    public void onCommand(Item item) {
        if (item == submitButton) {
            // The checks are run directly so that fields the user never left are still tested
            // before sending.
            onFieldUpdated(nickNameField);
            if (otherReasonField != null) {
                onFieldUpdated(otherReasonField);
                if (otherReasonField.getStatus() != 1) {
                    return;
                }
            }
            if (nickNameField.getStatus() != 1) {
                return;
            }
            Twogo.connection.dumpConversation(dumpTarget,
                    nickNameField.getText(), reasonChoice.getSelectedIndex(), otherReasonField == null ? null :
                    otherReasonField.getText());
            goBack();
        }
    }

    public void onChange(Item item, String label) {
        if (!GraphicsTextUtil.isEmptyString(label) && label.equals("Other")) {
            otherReasonField = new ValidatingField("txtOther",
                "Reason: ", 150, null, this, this, true);
            // Inserted at size() - 1, which keeps the submit button last.
            insertItem(otherReasonField, size() - 1);
        } else {
            if (otherReasonField != null) {
                removeItem(otherReasonField, true);
                otherReasonField = null;
            }
        }
        repaint();
    }

    public void onFieldUpdated(ValueField field) {
        if (field == nickNameField) {
            if (GraphicsTextUtil.isEmptyString(nickNameField.getText())) {
                nickNameField.setValue((byte) 0, "Field cannot be blank");
                nickNameField.setLabelOnTop(true);
                focusItem(nickNameField);
                return;
            }
            // Status 1 with a null message marks the field valid and clears any earlier error
            // text.
            nickNameField.setValue((byte) 1, null);
        }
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
