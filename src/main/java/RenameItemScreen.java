/**
 * Renames a chat room. openRename fills the read-only old-name field, clears and focuses the
 * new-name field, and records the calling screen unless this screen is already current. On the
 * command, newlines in the new name become spaces. An empty result shows an error and keeps the
 * screen open; otherwise the room is renamed and the screen goes back. Both fields take up to 30
 * characters.
 */
public class RenameItemScreen extends BaseScreen
        implements ItemCommandListener {

    private ChatRoom entry;
    private TextField newNameField;
    private TextField oldNameField = new TextField("Old Name:", 30, null, this);
    private Button renameButton;

    public RenameItemScreen() {
        super("Rename");

        oldNameField.setLabelOnTop(true);
        oldNameField.setEditable(false);
        newNameField = new TextField("New Name:", 30, null, this);
        newNameField.setLabelOnTop(true);

        appendItem(oldNameField);
        appendItem(newNameField);

        // add rename button
        renameButton = new Button("Rename", this);
        appendItem(renameButton);
    }

    public void openRename(ChatRoom chatRoom) {
        entry = chatRoom;
        oldNameField.setText(entry.getDisplayName());
        newNameField.setText("");
        focusItem(newNameField);
        if (AppCanvas.getCurrentScreen() != this) {
            setPreviousScreen(AppCanvas.getCurrentScreen());
        }
        AppCanvas.showGameScreen(this);
    }

    public void onCommand(final Item button) {
        // strip newlines
        String newName = GraphicsTextUtil.replace(newNameField.getText(), "\n", " ");
        if (newName == null || newName.equals("")) {
            Twogo.showDialog(new MessageDialog("Error", "Fields cannot be blank."));
        } else {
            entry.rename(newName);
            goBack();
        }
    }
}
