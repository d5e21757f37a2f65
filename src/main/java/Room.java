// A chat room: links the room's chat screen with its entry in the room list.

public class Room implements MenuListener, ResultListener {

	protected String displayName;
	protected String roomKey;
	protected ChatTranscript chatScreen;
	protected OptionItem roomMenu;

	/**
	 * The room key is a path; its last segment after the separator becomes the screen title and
	 * the menu label.
	 */
	public Room(String displayName, String roomKey) {
		this.roomKey = roomKey;
		this.displayName = displayName;
		String[] parts = GraphicsTextUtil.split(roomKey, CategoryScreen.PATH_SEPARATOR);
		chatScreen = new ChatTranscript(this, parts[parts.length - 1]);
		roomMenu = new OptionItem(parts[parts.length - 1], -1, 27, this);
		roomMenu.addLabel("Chat");
		roomMenu.addLabel("List Users");
		roomMenu.addLabel("Add Someone");
		roomMenu.addLabel("Report Abuse");
		roomMenu.addLabel("Leave Room");
		// The transcript has no "Chat" entry because it is already the chat view; "Write" comes
		// from the base screen.
		chatScreen.addMenuLabel("List Users");
		chatScreen.addMenuLabel("Add Someone");
		chatScreen.addMenuLabel("Report Abuse");
		chatScreen.addMenuLabel("Leave Room");
	}

	/**
	 * The moderator's entries come and go with the right; addMenuLabel adds each label once.
	 */
	public void setBanEnabled(boolean enabled) {
		if (enabled) {
			chatScreen.addMenuLabel("Ban User");
			chatScreen.addMenuLabel("Dump Conversation");
		} else {
			chatScreen.removeMenuLabel("Ban User");
			chatScreen.removeMenuLabel("Dump Conversation");
		}
	}
	
	public String getRoomKey() {
		return roomKey;
	}

	public OptionItem getRoomMenu() {
		return roomMenu;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public ChatTranscript getChatScreen() {
		return chatScreen;
	}

	// Marks whether the room has unread messages. 
	
	public void setJoined(boolean unread) {
		roomMenu.setStarred(unread);
		if (unread) {
			// The contains check keeps the open-window list free of duplicates when unread is set
			// repeatedly.
			if (!Twogo.openWindows.contains(this)) {
				Twogo.openWindows.addElement(this);
			}
			// The alert sounds on every call with true, not only on the first unread message.
			Twogo.playAlert(2, 1);
		} else {
			// Only clearing resets the highlight; setting unread leaves it unchanged.
			roomMenu.setHighlighted(false);
			Twogo.openWindows.removeElement(this);
		}
		// Runs after openWindows changes, so the main menu sees the current list.
		Twogo.mainMenu.updateMenuItems();
		// Passes the same flag to the room list so entries on the room's path are marked or
		// cleared.
		Twogo.roomList.updateUnread(roomKey, unread);
	}
	
	// Handles a menu command for this room.
	
	public void onItemChosen(String label) {
		// Command labels are compared with ==, so this only matches the identical string literal
		// instances used when the labels were added.
		if (label == "Write") {
			getChatScreen().startEditing();
		} else if (label == "Chat") {
			chatScreen.show();
		} else if (label == "Leave Room") {
			// Leaving clears the room's unread mark and tells the server before local teardown;
			// leaveRoom calls setJoined(false) again.
			setJoined(false);
			Twogo.connection.sendLeaveRoom(roomKey);
			leaveRoom();
		} else if (label == "List Users" || label == "Add Someone") {
			// Both labels open the same add-user screen.
			Twogo.contactActionScreen.showAddUser(roomKey, 1);
		} else if (label == "Ban User") {
			Twogo.contactActionScreen.showBanUser(roomKey, 1);
		} else if (label == "Report Abuse") {
			Twogo.contactActionScreen.showReportAbuse(roomKey);
		} else if (label == "Dump Conversation") {
			new DumpConversationForm().open(roomKey);
		}
	}

	/**
	 * Selecting the room's list entry opens its chat.
	 */
	public void onSelect() {
		onItemChosen("Chat");
	}

	/**
	 * After this the chat screen is null, so no getter or command that uses it may run on this
	 * room again.
	 */
	public void leaveRoom() {
		Twogo.activeChatList.removeElement(this);
		Twogo.roomChatList.removeElement(ChatRoom.findRoom(roomKey));
		// Runs before chatScreen is cleared; setJoined uses only the menu entry and the global
		// lists.
		setJoined(false);
		Twogo.updateLayoutMetrics(-1);
		chatScreen = null;
		// Subclass rooms return to the active chats screen; plain rooms refresh the room list and
		// return to whichever menu was showing.
		if (this instanceof ChatRoom) {
			Twogo.activeChats.rebuild();
			Twogo.activeChats.show();
		} else {
			Twogo.roomList.reload();
			// The room was just removed from activeChatList, so Active Chats is rebuilt in both
			// branches.
			Twogo.activeChats.rebuild();
			if (Twogo.menuScreen == Twogo.activeChats) {
				Twogo.activeChats.show();
			} else {
				Twogo.roomList.show();
			}
		}
		// Asks for a collection to free the dropped transcript's lines on low-memory devices.
		System.gc();
	}

	// Sends text typed in the chat screen to the room.
	
	public void onResult(Object source, String text) {
		// The source is ignored; text always goes to this room's key.
		Twogo.instance.sendChatText(getRoomKey(), text);
	}

	/**
	 * A plain notice needs no action here.
	 */
	public void onNotify(Object source) {
	}

	// Finds a room by its key.
	
	public static Room findByKey(String key) {
		// Searches only activeChatList and returns the first room whose key equals the given one,
		// or null.
		Room room;
		for (int i = 0; i < Twogo.activeChatList.size(); i++) {
			room = (Room) Twogo.activeChatList.elementAt(i);
			if (room.roomKey.equals(key)) {
				return room;
			}
		}
		return null;
	}
	
	public static Room getAt(int index) {
		// Throws if the index is outside activeChatList.
		return (Room) Twogo.activeChatList.elementAt(index);
	}

	public static Room findByName(String name) {
		// Display names can repeat; the first match in activeChatList wins.
		Room room;
		for (int i = 0; i < Twogo.activeChatList.size(); i++) {
			room = getAt(i);
			if (room.getDisplayName().equals(name)) {
				return room;
			}
		}
		return null;
	}

	/**
	 * True when any open room's key begins with the prefix, which marks parent categories holding
	 * open rooms.
	 */
	public static boolean hasOpenPrefix(String prefix) {
		for (int i = 0; i < Twogo.openWindows.size(); i++) {
			// openWindows can hold other kinds of windows; only Room entries are tested.
			if (Twogo.openWindows.elementAt(i) instanceof Room
					&& ((Room) Twogo.openWindows.elementAt(i)).getRoomKey().startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	// Creates a room and adds it to the active chat list.
	
	public static Room create(String displayName, String roomKey) {
		Room room = new Room(displayName, roomKey);
		// The constructor does not register the room; this adds it to activeChatList.
		Twogo.activeChatList.addElement(room);
		return room;
	}

}
