/*
 * Builds a pick list of people for one action chosen by a type code: add, kick, invite, share, ban
 * or report. Kick, add, ban and report clear the list, show it in loading mode and request room
 * members. Invite and share fill it from local contacts and show it right away. show ends loading
 * and swaps in emptyMessage when nothing was added. onCommand turns the chosen label into a
 * command for the connection or hands it to the ban or report screens.
 */
import java.util.Vector;

public final class ContactActionScreen extends BaseScreen implements ItemCommandListener {

	/**
	 * type selects both the item kind addItem creates and the branch onCommand takes. count counts
	 * the people added since the last startSelection.
	 */
	private int type, count;
	private String itemName, emptyMessage, selectionName;

	public void showKickUser(String roomName) {
		this.type = 1;
		this.itemName = "Kick User";
		this.selectionName = roomName;

		setTitle("Kick User");

		startSelection("Select someone to kick:");
		// The list stays in loading mode until show runs after the members arrive.
		Twogo.connection.requestMembers(roomName);
	}

	public void showAddUser(String targetName, int chatType) {
		this.type = 0;
		this.itemName = "Add";
		this.selectionName = targetName;

		// Any chatType other than 0 or 1 leaves emptyMessage as an earlier call set it.
		if (chatType == 0) {
			emptyMessage = "You are the only person in this group chat.";
		} else if (chatType == 1) {
			emptyMessage = "You are the only person in this chatroom.";
		}

		setTitle("Add Someone");

		startSelection("Send a friend request:");
		Twogo.connection.requestMembers(targetName);
	}

	public void showInvite(String roomName) {
		this.type = 2;
		this.itemName = "Invite";
		this.selectionName = roomName;
		emptyMessage = "No other Chatly friends on your list are currently available for a group chat.";

		setTitle("Invite User");
		startSelection("Select someone to invite:");

		for (int i = 0; i < Contact.size(); ++i) {
			ChatContact c = Contact.getChatAt(i);

			// Only chat contacts of service type 0 whose initial is the admin or bot code are
			// offered.
			if (c != null && c.getServiceType() == 0 && (c.initial == AppConstants.adminCode || c.initial == AppConstants.botCode)) {
				this.addItem(c.getDisplayName(), c.getLevel());
			}
		}

		this.show();
	}

	public void showShareFriend(Buddy person) {
		this.type = 3;
		this.itemName = "Share!";
		this.selectionName = person.getAddress();
		emptyMessage = "You have no friends to share.";

		setTitle("Share Friend");
		startSelection(GraphicsTextUtil.fillPlaceholder("Select who to share with", person.getDisplayName()));

		// Three passes list buddies grouped by initial, in the order admin, bot, user. The buddy
		// being shared is left out.
		for (int i = 0; i < 3; ++i) {
			Character currentChar = null;

			switch (i) {
				case 0:
					currentChar = AppConstants.adminCode;
					break;

				case 1:
					currentChar = AppConstants.botCode;
					break;

				case 2:
					currentChar = AppConstants.userCode;
					break;
			}

			for (int j = 0; j < Contact.size(); ++j) {
				Buddy target = Contact.getBuddyAt(j);

				if (target != null) {
					if (target != person) {
						if (target.initial == currentChar) {
							this.addItem(target);
						}
					}
				}
			}
		}

		this.show();
		// Set after show, so Back from this list opens the shared person's chat rather than the
		// screen that opened the list.
		this.setPreviousScreen(person.openChat());
	}

	public void showBanUser(String chatId, int chatType) {
		this.type = 4;
		this.selectionName = chatId;

		if (chatType == 0) {
			emptyMessage = "You are the only person in this group chat.";
		} else if (chatType == 1) {
			emptyMessage = "You are the only person in this chatroom.";
		}

		setTitle("Ban User");

		startSelection("Select who to ban:");
		Twogo.connection.requestMembers(chatId);
	}

	public void showReportAbuse(String chatId) {
		this.type = 6;
		this.itemName = "Report Abuse";
		this.selectionName = chatId;
		emptyMessage = "You are the only person in this chatroom.";

		setTitle("Report Abuse");

		startSelection("Select who to report:");
		Twogo.connection.requestMembers(chatId);
	}

	public void addItem(String label, int iconIndex) {
		// The ban list uses checkboxes so several people can be picked together. Other types use
		// action items that call onCommand directly.
		if (this.type == 4) {
			CheckBoxItem ci = new CheckBoxItem(label);
			ci.setIconIndex(iconIndex + 2000);
			this.appendItem(ci);
		} else {
			this.appendItem(new ActionMenuItem(label, this.itemName, iconIndex + 2000, this));
		}

		++count;
	}

	public void addItem(Contact c) {
		this.appendItem(new ActionMenuItem(c.getListItem().getText(), this.itemName, c.getListItem().getIconIndex(), this));
		++count;
	}

	/**
	 * Clears the list and shows the screen in loading mode. Items added later arrive through
	 * addItem, and show ends the loading state.
	 */
	private void startSelection(String message) {
		setLoading(true);
		this.clear();
		count = 0;
		ChoiceItem.addItems(message, this);
		// The current screen is recorded before this one replaces it, so goBack can return to it.
		this.setPreviousScreen(AppCanvas.getCurrentScreen());
		AppCanvas.showGameScreen(this);
	}

	public void show() {
		setLoading(false);
		// Only people count, not the header added by startSelection. An empty result clears the
		// list down to emptyMessage.
		if (count == 0) {
			this.clear();
			ChoiceItem.addItems(emptyMessage, this);
		}

		// Type 4 gets its own button, so ban runs on the checked boxes rather than on a single
		// item.
		if (type == 4) {
			appendItem(new Button("Ban User", this));
		}

		this.repaint();
		AppCanvas.showGameScreen(this);
	}

	public void onCommand(Item item) {
		// The item's text is the person's display name. It is sent as is for add and kick, and
		// looked up for invite and share.
		String name = item.text;
		String[] data = null;
		Buddy buddy;

		switch (type) {
			case 0:
				data = new String[]{"CCS", this.selectionName, name};
				break;

			case 1:
				data = new String[]{"CPK", this.selectionName, name};
				break;

			case 2:
				// Resolves the display name to an address and then to a buddy, whose username is
				// what gets sent.
				buddy = Contact.findBuddy(Contact.findAddressByName(name));
				data = new String[]{"CPI", this.selectionName, buddy.getUsername()};
				break;

			case 3:
				buddy = Contact.findBuddy(Contact.findAddressByName(name));
				data = new String[]{"SUSC", buddy.getAddress(), this.selectionName};
				new TransferRequest('C', Contact.findChat(new StringBuffer().append(this.selectionName).append(AppConstants.emptyDomain).toString()), buddy.getAddress());
				break;

			case 4:
				Vector names = new Vector();

				// Every checked box on the list is collected, whichever item fired the command.
				for (int i = 0; i < size(); ++i) {
					if (getItem(i) instanceof CheckBoxItem) {
						CheckBoxItem ci = (CheckBoxItem) getItem(i);
						if (ci.isChecked()) {
							names.addElement(ci.getText());
						}
					}
				}

				BanUserScreen.banNicknames(names, selectionName);
				// Ban, single ban and report return here without sending data or calling goBack.
				return;

			case 5:
				BanUserScreen.banNickname(name, selectionName);
				return;

			case 6:
				ReportAbuseScreen.openReportFromChat(name, this.selectionName);
				return;
		}

		// Only types 0 to 3 reach this point. Each sends its command and then returns to the
		// previous screen.
		Twogo.connection.sendCommand(data);
		this.goBack();
	}
}
