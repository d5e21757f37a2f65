/**
 * Asks for an amount of GoCredits to share with a chat contact, in a numeric field of up to four
 * characters. openShareFor rebuilds the screen for that contact and sets the contact's chat screen
 * as the one to return to. On the command, an empty or non-digit amount shows an error and the
 * screen stays. Otherwise the chat screen is shown, the share is sent by username, and a
 * TransferRequest of type 'R' is created.
 */
public class ShareCreditsScreen extends BaseScreen implements ItemCommandListener {

    private ChatContact friend;
    private TextField amountField = new TextField("Amount:", 4, null, this);
    private Button sendButton;

    public ShareCreditsScreen() {
        super("Share!");
        amountField.setLabelOnTop(true);

        amountField.setNumericMode(true);

        sendButton = new Button("Send", this);
    }

    public void openShareFor(ChatContact friend) {
        this.friend = friend;
        clear();

        ChoiceItem.addItems(GraphicsTextUtil.fillPlaceholder("Share GoCredits with {0}.", this.friend.getDisplayName()), this);

        amountField.setText("");
        appendItem(amountField);
        appendItem(sendButton);
        focusItem(amountField);

        setPreviousScreen(this.friend.getScreen());
        AppCanvas.showGameScreen(this);
    }

    public void onCommand(final Item button) {
        if (amountField.getText().equals("")) {
            Twogo.showDialog(new MessageDialog("Error", "Fields cannot be blank."));
        } else if (!GraphicsTextUtil.isAllDigits(amountField.getText())) {
            Twogo.showDialog(new MessageDialog("Error", "Please enter a valid value."));
        } else {
            AppCanvas.showGameScreen(friend.getScreen());
            Twogo.connection.sendCreditShare(amountField.getText(), friend.getUsername());
            new TransferRequest('R', friend, amountField.getText());
        }
    }
}
