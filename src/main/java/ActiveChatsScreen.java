/**
 * Builds a list of current conversations in a fixed order: pending friend requests, Room entries,
 * buddies whose chat is open, then group chats from roomChatList, with the group chat button
 * always last. A group chat can be started in two ways: the '7' key while shortcuts are hidden, or
 * the button on pointer devices. Both set the loading state and send one command over the shared
 * connection.
 */
public class ActiveChatsScreen extends ConversationListScreen implements ItemCommandListener {

    private Button groupChatButton;

    public ActiveChatsScreen() {
        super("Active Chats");
        String btnLabel = "Push 7 for Group Chat";
        // Pointer devices get a tap-style label; otherwise the label names the '7' key that
        // onKeyPress handles.
        if (AppCanvas.hasPointerOnCurrent()) {
            btnLabel = "Start a group chat";
        }
        groupChatButton = new Button(btnLabel, this);
        groupChatButton.menuTitle = "";
        mainMenuIndex = 3;
    }

    public void buildItems() {
        int i;
        for (i = 0; i < Contact.size(); ++i) {
            Contact contact = Contact.getContact(i);
            if (contact instanceof FriendRequestItem) {
                appendItem(contact.getListItem());
            }
        }
        for (i = 0; i < Twogo.activeChatList.size(); ++i) {
            appendItem(Room.getAt(i).getRoomMenu());
        }
        for (i = 0; i < Contact.size(); ++i) {
            Buddy buddy = Contact.getBuddyAt(i);
            if (buddy == null || !buddy.isChatOpen()) continue;
            appendItem(buddy.getListItem());
        }
        for (i = 0; i < Twogo.roomChatList.size(); ++i) {
            appendItem(((ChatRoom) Twogo.roomChatList.elementAt(i)).getRoomMenu());
        }
        // The check runs before the button is appended, so the hint shows only when all four loops
        // added nothing.
        if (size() == 0) {
            ChoiceItem.addItems("You have no active chats. You can start a chat from your friends list, Chatbox Rooms or start a group chat below:", this);
        }
        appendItem(groupChatButton);
        setPreviousScreen(Twogo.mainMenu);
    }

    @Override
    public void onKeyPress(int keyCode, int gameAction) {
        if (!shortcutsVisible && keyCode == '7') {
            openGroupChat();
        } else {
            super.onKeyPress(keyCode, gameAction);
        }
    }

    @Override
    public void onCommand(Item command) {
        if (command == groupChatButton && AppCanvas.hasPointerOnCurrent()) {
            openGroupChat();
        }
    }

    private void openGroupChat() {
        setLoading(true);
        Twogo.connection.sendCommand("CPC");
    }
}
