// The list of chat rooms that are open to join.

public class RoomList extends CategoryScreen {

	public RoomList() {
		super("2go Rooms", "rooms", "rooms", Twogo.mainMenu, true);
		wrapAround = true;
	}
		
	// Shows an open room's menu item in place of its link, and marks entries that have open rooms.
	
	public void appendItem(Item item) {
		// A link whose full path matches an open room's display name is replaced by that room's
		// own menu item.
		if (item instanceof RoomLink) {
			Room room = Room.findByName(getPath() + PATH_SEPARATOR + item.text);
			if (room != null) {
				super.appendItem(room.getRoomMenu());
				return;
			}
		}
		if (item instanceof ActionMenuItem) {
			// Other entries are marked when any open window's room key starts with the entry's
			// path.
			boolean starred = Room.hasOpenPrefix(getPath() + PATH_SEPARATOR + item.text);
			((ActionMenuItem) item).setSelected(starred);
			super.appendItem(item);
			return;
		}
		super.appendItem(item);
	}
	
	public void updateUnread(String roomPath, boolean unread) {
		for (int i = 0; i < size(); i++) {
			Item item = getItem(i);
			// Marks every entry whose path is a prefix of roomPath, including the categories that
			// contain the room.
			if ((item instanceof ActionMenuItem) && roomPath.startsWith(getPath() + PATH_SEPARATOR + item.text)) {
				((ActionMenuItem) item).setSelected(unread);
			}
		}
		repaint();
	}

	public void showNotify() {
		super.showNotify();
		Twogo.menuScreen = null;
	}
	
	public void onKeyPress(int keyCode, int gameAction) {
		// Key '1' jumps to the next unread entry unless shortcuts are visible.
		if (!shortcutsVisible && keyCode == '1') {
			focusNextUnread();
		} else {
			super.onKeyPress(keyCode, gameAction);
		}
	}

	// Asks the server for the chosen room.
	
	protected void openItem(RoomLink link) {
		setLoading(true);
		Twogo.connection.requestJoinRoom(link.getRoomName());
	}

	private void focusNextUnread() {
		// Scans forward from the entry after the focused one, wrapping to 0, and stops at a
		// selected link or a starred room item; it ends without moving if it comes back to the
		// focus.
		int i = focusIndex + 1;
		while (i != focusIndex) {
			Item item = super.getItem(i);
			if (item instanceof ActionMenuItem) {
				if (((ActionMenuItem) item).isSelected()) {
					setFocusIndex(i);
					return;
				}
			} else if (item instanceof OptionItem && ((OptionItem) item).getStarred()) {
				setFocusIndex(i);
				return;
			}
			i++;
			if (i >= super.size()) {
				i = 0;
			}
		}
	}

}
