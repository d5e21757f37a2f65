/**
 * Renames either a buddy or a friend group, choosing by the target's runtime type, and always
 * returns to the menu screen. The new name has its newlines turned into spaces and is trimmed; a
 * blank name shows an error and the screen stays. For a group, an unchanged name just goes back,
 * and the name Friends in any letter case is refused as an existing group. Otherwise the group or
 * buddy is renamed and the friends list is rebuilt. A target of any other type leaves the old-name
 * field as it was and goes back without change.
 */
public class RenameScreen extends BaseScreen
        implements ItemCommandListener {

    private Object target;
    private TextField newNameField;
    private TextField oldNameField = new TextField("Old Name:", 20, null, this);
    private Button renameButton;

    public RenameScreen() {
        super("Rename");

        oldNameField.setLabelOnTop(true);
        oldNameField.setEditable(false);
        newNameField = new TextField("New Name:", 20, null, this);
        newNameField.setLabelOnTop(true);

        appendItem(oldNameField);
        appendItem(newNameField);

        // add rename button
        renameButton = new Button("Rename", this);
        appendItem(renameButton);
    }

    public void openRename(Object contact) {
        target = contact;

        if (target instanceof Buddy) {
            oldNameField.setText(((Buddy) target).getDisplayName());
        } else if (target instanceof FriendGroup) {
            oldNameField.setText(((FriendGroup) target).getName());
        }

        newNameField.setText("");
        focusItem(newNameField);
        setPreviousScreen(Twogo.menuScreen);
        AppCanvas.showGameScreen(this);
    }

    public void onCommand(final Item button) {
        // strip newlines
        String newName = GraphicsTextUtil.replace(newNameField.getText(), "\n", " ").trim();
        if (GraphicsTextUtil.isEmptyString(newName)) {
            Twogo.showDialog(new MessageDialog("Error", "Fields cannot be blank."));
            return;
        } else if (target instanceof FriendGroup) {
            if (!((FriendGroup) target).getName().equals(newName)) {
                if (GraphicsTextUtil.equalsIgnoreCase("Friends", newName)) {
                    Twogo.showDialog(new MessageDialog("Error", "Group already exists."));
                    return;
                } else {
                    ((FriendGroup) target).setName(newName);
                    Twogo.friendsScreen.rebuild();
                }
            }
        } else if (target instanceof Buddy) {
            ((Buddy) target).rename(newName);
            Twogo.friendsScreen.rebuild();
        }
        goBack();
    }
}
