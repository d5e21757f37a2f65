/**
 * "New Group": creates a local friend group. Groups exist only as labels on buddies, so nothing
 * is sent to the server here.
 */
public class AddGroupScreen extends BaseScreen implements ItemCommandListener {

    private TextField nameField;

    public AddGroupScreen() {
        super("New Group");
        // The field limits group names to 20 characters.
        nameField = new TextField("Group Name:", 20, null, this);
        nameField.setLabelOnTop(true);
        appendItem(nameField);
        appendItem(new Button("Create", this));
    }

    /**
     * Opens with an empty field; coming back from an error dialog keeps the typed name.
     */
    public void show() {
        if (!(AppCanvas.getCurrentScreen() instanceof Alert)) {
            nameField.setText("");
            focusItem(nameField);
            setPreviousScreen(Twogo.menuScreen);
        }
        super.show();
    }

    public void onCommand(Item item) {
        // strip newlines
        String name = GraphicsTextUtil.replace(nameField.getText(), "\n", " ").trim();
        // Checked after trimming, so a name of only spaces or newlines counts as blank.
        if (GraphicsTextUtil.isEmptyString(name)) {
            Twogo.showDialog(new MessageDialog("Error", "Fields cannot be blank."));
        } else if (FriendGroup.hasGroup(name)) {
            Twogo.showDialog(new MessageDialog("Error", "Group already exists."));
        } else {
            // The group is stored under the trimmed name with newlines turned into spaces.
            FriendGroup.getOrCreate(name);
            Twogo.friendsScreen.rebuild();
            goBack();
        }
    }
}
