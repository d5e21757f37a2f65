// Chat screen of a room.

public final class ChatTranscript extends BaseChatScreen {

	private Room room;

	public ChatTranscript(Room room, String title) {
		// Keeps at most 250 characters per message; the room acts as both menu handler and result
		// listener.
		super(title, 250, room, room);
		this.room = room;
	}

	// Appends text under the user's own nickname.
	
	public void onNotice(String notice) {
		appendFormatted(null, Settings.roomsNickname, notice, Settings.getBadgeCount(), false);
		setFocusIndex(size() - 1);
	}

	// Adds a message from a certain sender.
	
	public void addMessageFrom(String sender, String text, int color) {
		// Messages arriving while hidden are flagged so the base screen reports the change.
		appendFormatted(null, sender, text, color, !isShown());
		if (isShown()) {
			Twogo.playAlert(4, 1);
		}
		// A hidden message that contains the user's nickname marks the room menu as mentioned,
		// e.g. a nickname of "bob" matches "hi bob".
		if (text.indexOf(Settings.roomsNickname) != -1 && !isShown()) {
			room.getRoomMenu().setHighlighted(true);
		}
	}

	// Appends an action line prefixed with "* ".
	
	public void addAction(String action) {
		super.sendMessage("* ", action, false);
	}

	// Passes the state on to the room.
	
	public void onVisibilityChange(boolean unread) {
		// A hidden arrival passes true and marks the room unread and starred; showing the screen
		// passes false.
		room.setJoined(unread);
	}

	// Sets the screen that back returns to.
	
	public void showNotify() {
		super.showNotify();
		// Subclass rooms return to the menu screen; others return to active chats or the room
		// list.
		if (room instanceof ChatRoom) {
			setPreviousScreen(Twogo.menuScreen);
		} else {
			if (Twogo.menuScreen == Twogo.activeChats) {
				setPreviousScreen(Twogo.activeChats);
			} else {
				setPreviousScreen(Twogo.roomList);
			}
		}
	}
	
}
