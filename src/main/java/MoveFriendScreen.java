/**
 * "Move Friend": picks another group for a buddy. The server learns the new group through the
 * same add call that "Add Again" uses for an existing buddy.
 */
public class MoveFriendScreen extends BaseScreen implements ItemCommandListener {

    private Buddy buddy;
    private SelectionField groupField;

    public MoveFriendScreen() {
        super("Move Friend");
        groupField = new SelectionField("Group");
        appendItemWithOffset(groupField, 0, 8);
        appendItem(new Button("Move", this));
    }

    public void showMove(Buddy buddy) {
        this.buddy = buddy;
        groupField.clearItems();
        for (int i = 0; i < FriendGroup.size(); i++) {
            groupField.addLabel(FriendGroup.getGroupAt(i).getName());
        }
        // The current group is preselected, so leaving it unchanged sends nothing.
        groupField.setText(buddy.account.getName());
        focusItem(groupField);
        setPreviousScreen(Twogo.menuScreen);
        show();
    }

    public void onCommand(Item item) {
        String group = groupField.getText();
        // Only a different group changes the buddy, calls the server and rebuilds the list.
        // Otherwise the screen just goes back.
        if (!group.equals(buddy.account.getName())) {
            // The local group is changed before the rebuild, so the rebuilt list already shows the
            // new group.
            buddy.setAccountName(group);
            Twogo.connection.addBuddy(buddy.getAddress(), buddy.getDisplayName(), group, buddy.getServiceType(), false);
            Twogo.friendsScreen.rebuild();
        }
        goBack();
    }
}
