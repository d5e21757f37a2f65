/**
 * Group chat room that adds invite, rename and optional kick actions to the base room, keeping its
 * title in step across the chat screen and the room menu. Both static factories build a room and
 * add it to the shared room list, which findRoom scans by key. Menu choices go to shared screens
 * or to the connection, and any label not handled here falls through to the base room.
 */
public final class ChatRoom extends Room {
	/**
	 * Numbers the rooms made by createMyChat; it is shared and only grows, so the first such room
	 * is number 1.
	 */
	public static int roomCounter = 1;

	public ChatRoom(String roomKey, String title, boolean isMine) {
		super(title, roomKey);
		this.chatScreen.setTitle(title);
		this.chatScreen.addMenuLabel("Report Abuse");
		this.chatScreen.addMenuLabel("Invite");
		this.chatScreen.addMenuLabel("Rename Group");

		this.roomMenu.addLabel("Invite");
		this.roomMenu.addLabel("Rename Group");
		this.roomMenu.setText(title);
		this.roomMenu.setIconIndex(27);
	}

	public void rename(String title) {
		this.displayName = title;
		this.chatScreen.setTitle(title);
		this.roomMenu.setText(title);
	}

	/**
	 * Passing true adds the Kick User action to both menus and switches to icon 28; false only
	 * sets icon 27 and leaves any labels already added.
	 */
	public void setKickable(boolean kickable) {
		if (kickable) {
			this.chatScreen.addMenuLabel("Kick User");
			this.roomMenu.addLabel("Kick User");
			this.roomMenu.setIconIndex(28);
		}
		else {
			this.roomMenu.setIconIndex(27);
		}
	}

	public void onItemChosen(String label) {
		if (label == "Chat") {
			AppCanvas.showGameScreen(chatScreen);
			super.onItemChosen(label);
		}
		else if (label == "Invite") {
			Twogo.contactActionScreen.showInvite(roomKey);
		}
		else if (label == "List Users" || label == "Add Someone") {
			Twogo.contactActionScreen.showAddUser(roomKey, 0);
		}
		else if (label == "Leave Room") {
			// The server is told first, then the local room is torn down.
			Twogo.connection.leaveRoom(roomKey);
			leaveRoom();
		}
		else if (label == "Rename Group") {
			Twogo.renameItemScreen.openRename(this);
		}
		else if (label == "Kick User") {
			Twogo.contactActionScreen.showKickUser(roomKey);
		}
		else {
			super.onItemChosen(label);
		}
	}

	public static ChatRoom createGroupChat(String roomKey, String inviter) {
		ChatRoom groupChat = new ChatRoom(roomKey, GraphicsTextUtil.fillPlaceholder("Group Chat with {0}", inviter), false);
		Twogo.roomChatList.addElement(groupChat);
		return groupChat;
	}

	public static ChatRoom createMyChat(String roomKey) {
		ChatRoom roomChat = new ChatRoom(roomKey, GraphicsTextUtil.fillPlaceholder("My Group Chat {0}", String.valueOf(roomCounter)), true);
		roomCounter++;
		Twogo.roomChatList.addElement(roomChat);
		return roomChat;
	}

	public static ChatRoom findRoom(String roomKey) {
		ChatRoom chatRoom;
		for (int i = 0; i < Twogo.roomChatList.size(); i++) {
			chatRoom = (ChatRoom) Twogo.roomChatList.elementAt(i);
			if (chatRoom.getRoomKey().equals(roomKey)) {
				return chatRoom;
			}
		}
		return null;
	}

}
