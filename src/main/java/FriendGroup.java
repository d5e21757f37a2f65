import java.util.Vector;

public final class FriendGroup implements MenuListener, ResultListener {
	/**
	 * Separator between the saved group names.
	 */
	public static final char SEPARATOR = "\u0001".charAt(0);
	private static Vector closedGroups = new Vector();

	/**
	 * Name of the group.
	 */
	private String name;

	/**
	 * Whether or not this group is expanded and shown in the
	 * Buddy List interface.
	 */
	private boolean open;

	/**
	 * Associated option item instance.
	 */
	private OptionItem view;
	private MessageComposer sender = new MessageComposer();

	private static final Vector groups = new Vector();

	/**
	 * Creates a Friend Group instance.
	 * @param    name Name of the group to create.
	 */
	private FriendGroup(String name) {
		if (name == null)
			throw new IllegalArgumentException();
		this.name = name;

		this.view = new OptionItem(name, -1, -1, this);
		view.addLabel("Show/Hide");
		view.addLabel("Add Friend");
		view.addLabel("Msg Group");
		if(!name.equals("Friends")) {
			view.addLabel("Remove Group");
			view.addLabel("Rename Group");
		}
		view.addLabel("New Group");
		if (closedGroups.contains(name)) {
			open = false;
			view.setIconIndex(8, false);
		}
		else {
			open = true;
			view.setIconIndex(9, false);
		}
	}

	/**
	 * Shows the number of online Buddies
	 * and the total number of Buddies
	 * in this Group.
	 * @param    total Total number of Buddies in this Group.
	 * @param    online Number of Buddies online in this Group.
	 */
	public void showCount(int total, int online) {
		view.setText(new StringBuffer().append(name).append(" (").append(online).append("/").append(total).append(")").toString(), false);
	}

	public OptionItem getView() {
		return view;
	}

	/**
	 * Returns the name of this <code>FriendGroup</code>.
	 * @return    The name of this <code>FriendGroup</code>.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Calculates and refreshes the image for this group
	 * based on whether this group is currently opened or
	 * not.
	 */
	public void refreshIcon() {
		view.setIconIndex(open ? 9 : 8, false);
	}

	/**
	 * Sets the name of this friend group,
	 * informing the server of this change.
	 * @param    name The name of this <code>FriendGroup</code>.
	 */
	public void setName(String name) {
		Twogo.connection.renameGroup(this.name, name);
		this.name = name;
		view.setText(this.name);
	}

	/**
	 * Returns <code>true</code> if this friend group
	 * is shown on the buddy list screen; otherwise,
	 * returns <code>false</code>.
	 * @return    Whether or not this <code>FriendGroup</code> is open.
	 */
	public boolean isOpen() {
		return open;
	}

	/**
	 * Sets this group to be open or closed in the buddy list.
	 * Rebuilds the buddylist as a side effect to reflect the
	 * change.
	 * @param    open A boolean variable.
	 */
	public void setOpen(boolean open) {
		this.open = open;

		refreshIcon();
		Twogo.friendsScreen.rebuild();
	}

	/**
	 * Handles whenever the user selects an option.
	 * @param    label String label of the option the user selected.
	 */
	public void onItemChosen(String label) {
		if (label == "Show/Hide") {
			setOpen(!open);
		}
		else if (label == "Msg Group") {
			sender.show(name, this, Twogo.friendsScreen, 500);
		}
		else if (label == "Add Friend") {
			Twogo.addFriendMenu.searchForm.setGroup(name);
			Twogo.addFriendMenu.show();
		}
		else if (label == "Remove Group") {
			removeGroup(this);
			Twogo.friendsScreen.rebuild();
		}
		else if (label == "Rename Group") {
			Twogo.renameScreen.openRename(this);
		}
		else if (label == "New Group") {
			Twogo.addGroupScreen.show();
		}
	}

	/**
	 * Marks a closed group that holds an open chat window.
	 */
	public void refreshChatIndicator() {
		view.setStarred(false);
		if (open)
			return;
		for (int i = 0; i < Twogo.openWindows.size(); i++) {
			if (Twogo.openWindows.elementAt(i) instanceof Buddy) {
				if (((Buddy) Twogo.openWindows.elementAt(i)).account == this) {
					view.setStarred(true);
					return;
				}
			}
		}
	}

	/**
	 * Marks a closed group that holds a closed conversation.
	 */
	public void refreshFriendIndicator() {
		view.setLocked(false);
		if (open)
			return;
		for (int i = 0; i < Twogo.closedWindows.size(); i++) {
			if (((ChatContact) Twogo.closedWindows.elementAt(i)).account == this) {
				view.setLocked(true);
				return;
			}
		}
	}

	/**
	 * Handles whenever the user selects this item,
	 * which toggles the group.
	 */
	public void onSelect() {
		onItemChosen("Show/Hide");
	}

	public void onResult(Object tag, String result) {
		if (result.equals(""))
			return;

		Twogo.connection.sendMessage("H", name, new StringBuffer().append(Settings.getBadgeText()).append(result).toString());

		InfoAlert dialog = new InfoAlert("2go", "Your group message was sent to the following friends:", Twogo.friendsScreen);
		dialog.showMessage("");
		for (int i = 0; i < Contact.size(); i++) {
			Buddy buddy = Contact.getBuddyAt(i);
			if (buddy != null && buddy.account.getName().equals(name)) {
				dialog.showMessage(buddy.getDisplayName());
				if (buddy.isChatOpen()) {
					buddy.openChat().onNotice(new StringBuffer().append("(GRP)").append(result).toString());
				}
			}
		}

		Twogo.showDialog(dialog);
	}

	public void onNotify(Object tag) {
	}

	/**
	 * Returns a <code>FriendGroup</code> instance at a certain index.
	 * @param    index Index of the <code>FriendGroup</code> to return.
	 * @return    The <code>FriendGroup</code> instance at the index.
	 */
	public static FriendGroup getGroupAt(int index) {
		if (index < 0)
			return null;
		if (index >= groups.size())
			return null;
		return (FriendGroup) groups.elementAt(index);
	}

	public static FriendGroup findGroup(String name) {
		for (int i = 0; i < groups.size(); i++) {
			if (getGroupAt(i).getName().equals(name)) {
				return getGroupAt(i);
			}
		}
		return null;
	}

	public static boolean hasGroup(String name) {
		for (int i = 0; i < groups.size(); i++) {
			if (GraphicsTextUtil.equalsIgnoreCase(getGroupAt(i).getName(), name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a <code>FriendGroup</code> instance from the
	 * flyweight cache, creating it if needed.
	 * @param    name The name of the <code>FriendGroup</code> to return.
	 * @return    The <code>FriendGroup</code> instance at the name.
	 */
	public static final FriendGroup getOrCreate(String name) {
		FriendGroup instance = findGroup(name);
		if (instance != null) {
			return instance;
		}
		instance = new FriendGroup(name);
		insertSorted(instance);
		return instance;
	}

	/**
	 * Adds a <code>FriendGroup</code> instance to the groups Vector.
	 * @param    group The <code>FriendGroup</code> instance to add.
	 */
	private static final void insertSorted(FriendGroup group) {
		FriendGroup current;
		for (int i = 0; (current = getGroupAt(i)) != null; i++) {
			if (current.getName().toLowerCase().compareTo(group.getName().toLowerCase()) > 0) {
				groups.insertElementAt(group, i);
				return;
			}
		}
		groups.addElement(group);
	}

	/**
	 * Removes a <code>FriendGroup</code> instance from the
	 * groups Vector.
	 * @param    group The <code>FriendGroup</code> instance to remove.
	 */
	public static final void removeGroup(FriendGroup group) {
		Twogo.connection.renameGroup(group.getName(), "Friends");
		for (int i = 0; i < Contact.size(); i++) {
			Contact contact = Contact.getContact(i);
			if (contact.account == group) {
				contact.setAccountName("Friends");
			}
		}
		groups.removeElement(group);
	}

	/**
	 * Returns the size of the groups Vector.
	 * @return    the size of the groups Vector.
	 */
	public static final int size() {
		return groups.size();
	}

	public static void saveGroups() {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < groups.size(); i++) {
			FriendGroup g = getGroupAt(i);
			if (!g.isOpen()) {
				buff.append(g.name);
				if (i < groups.size() - 1) {
					buff.append(SEPARATOR);
				}
			}
		}
		Twogo.settingsStore.putString("grp", buff.toString());
	}

	public static void loadGroups() {
		String str = Twogo.settingsStore.getString("grp");
		if (str == null)
			return;

		String[] groupStr = GraphicsTextUtil.split(str, SEPARATOR);
		for (int i = 0; i < groupStr.length; i++) {
			closedGroups.addElement(groupStr[i]);
		}
	}

}
