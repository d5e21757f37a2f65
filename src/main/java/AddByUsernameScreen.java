/**
 * Builds and shows a form for adding a friend by username, mobile number or id, then hands the
 * entered text and chosen group to the connection. showForm must run before onCommand, since it
 * stores the mode and search flag that onCommand reads, and it rebuilds the item list on each
 * call. setGroup may be called beforehand to preset the group, and showForm keeps that choice
 * across its reload of the group labels.
 */
public class AddByUsernameScreen extends BaseScreen implements ItemCommandListener {
	private static final String[] labels = { "Username:", "Mobile Number:" };
	private TextField input;
	private SelectionField groupChoice;
	private Button command;
	/**
	 * Modes 0 and 1 pick their label from labels, and any other value shows "Id:"; mode 0 also
	 * makes onCommand append the domain suffix when it is missing.
	 */
	private int mode;
	private boolean fromSearch;

	public AddByUsernameScreen() {
		super("Add Friend");
		input = new TextField("Username:", 200, null, this);
		input.setLabelOnTop(true);
		groupChoice = new SelectionField("Group");
		command = new Button("Add Friend", this);
	}

	public void setGroup(String group) {
		groupChoice.setText(group);
	}

	public void showForm(int mode, String value, String key, boolean editable, boolean fromSearch, BaseScreen previous) {
		this.mode = mode;
		this.fromSearch = fromSearch;
		this.setPreviousScreen(previous);
		this.clear();

		// Display the correct label.
		if (mode == 0 || mode == 1) {
			input.setLabel(labels[mode]);
		}
		else {
			input.setLabel("Id:");
		}
		// Display any supplied value.
		if (value != null) {
			input.setText(value);
		}
		else {
			input.setText("");
		}
		input.setEditable(editable);
		appendItem(input);
		if (value != null && key == null) {
			int idx = value.indexOf('@');
			if (idx != -1)
				value.substring(0, idx);
		}

		// clearItems resets the text, so a group preset by setGroup is put back
		String group = groupChoice.getText();
		groupChoice.clearItems();
		// The labels are reloaded on every showForm so the picker matches the current groups, but
		// the picker itself is only appended when more than one group exists.
		for (int i = 0; i < FriendGroup.size(); i++) {
			groupChoice.addLabel(FriendGroup.getGroupAt(i).getName());
		}
		groupChoice.setText(group);
		if (groupChoice.getText() == "Please Select") {
			groupChoice.setText("Friends");
		}
		if (FriendGroup.size() > 1) {
			appendItem(groupChoice);
		}
		appendItem(command);

		setFocusIndex(0);

		AppCanvas.showGameScreen(this);
	}

	public void onCommand(Item item) {
		String text = input.getText();
		if (mode == 0 && !text.endsWith(AppConstants.emptyDomain)) {
			text = text + AppConstants.emptyDomain;
		}
		if (Contact.isPlaceholder(text)) {
			Contact.remove(text);
		}
		Twogo.connection.addFriend(text, "", groupChoice.getText(), mode, fromSearch);
		AppCanvas.showGameScreen(Twogo.friendsScreen);
	}
}
