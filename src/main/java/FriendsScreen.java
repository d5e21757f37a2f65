/**
 * Builds the friends list in display order: FriendRequestItem contacts first, then each friend
 * group's header. When a group is open, its buddies follow the header, sorted by admin, bot and
 * user code. Each header shows online and total counts. An empty list gets an explanatory text and
 * a button that opens the add-friend search with the Friends group preset.
 */
public class FriendsScreen extends ConversationListScreen implements ItemCommandListener {
    private Button addFriendsCommand = new Button("Add Friends", this);
    
	public FriendsScreen() {
		super("Friends");
        mainMenuIndex = 0;
	}

    public void buildItems() {
        // names containing a space first
        for (int i = 0; i < Contact.size(); i++) {
            Contact c = Contact.getContact(i);
            if(c instanceof FriendRequestItem && c.getDisplayName().indexOf(" ") != -1) {
                appendItem(c.getListItem());
            }
        }
        // then names without a space
        for (int i = 0; i < Contact.size(); i++) {
            Contact c = Contact.getContact(i);
            if(c instanceof FriendRequestItem && c.getDisplayName().indexOf(" ") == -1) {
                appendItem(c.getListItem());
            }
        }
        
        for (int j = 0; j < FriendGroup.size(); j++) {
            // iterate through all friend groups
            FriendGroup group = FriendGroup.getGroupAt(j);
            
            int total = 0;
            int online = 0;
            
            group.refreshChatIndicator();
            group.refreshFriendIndicator();
            appendItem(group.getView());

            for (int k = 0; k < 3; k++) {
                // iterate through three buddy priorities
                Character code = null;
                switch(k) {
                    case 0: code = AppConstants.adminCode; break;
                    case 1: code = AppConstants.botCode; break;
                    case 2: code = AppConstants.userCode; break;
                }
                
                // Every buddy is scanned once per priority pass, so a group of 4 buddies adds 12
                // to total, which the division below brings back to 4.
                for (int i = 0; i < Contact.size(); i++) {
                    Contact buddy = Contact.getBuddyAt(i);
                    if (buddy == null)
                        continue;
                    
                    if (buddy.account == group) { // if the buddy is a buddy of the iter'd group
                        // increment for group counter
                        total++;
                        // A buddy counts as online when its initial is the admin or bot code.
                        if (buddy.initial == AppConstants.adminCode || buddy.initial == AppConstants.botCode)
                            online++;

                        if (group.isOpen()) {
                            // Closed groups still count their buddies but list none, and listed
                            // buddies use offset 5.
                            if (buddy.isSelectable() && buddy.initial == code) {
                                appendItemWithOffset(buddy.getListItem(), 5, 0);
                            }
                        }
                    }
                }
            }
            
            // display online/total count (each buddy was counted once per priority pass)
            group.showCount(total / 3, online / 3);
        }
        
        // show a remark if the list is empty
        if (size() == 0) {
            // Reached only when no request, group header or buddy was appended above.
            ChoiceItem.addItems("You have no friends. To add friends to chat to on Talkio, click below.", this);
            appendItem(addFriendsCommand);
        }

        setPreviousScreen(Twogo.mainMenu);
    }

    public void onCommand(Item item) {
        if (item == addFriendsCommand) {
            Twogo.addFriendMenu.searchForm.setGroup("Friends");
            Twogo.addFriendMenu.show();
        }
    }
}
