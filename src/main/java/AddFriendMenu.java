//Screen listing the ways to add a friend.
public class AddFriendMenu extends CategoryScreen {
	
	public AddByUsernameScreen searchForm;
	/**
	 * One form instance is built with the menu and reused each time the By Mobile Number entry is
	 * chosen.
	 */
	public AddFriendScreen mobileForm = new AddFriendScreen();
	private ActionMenuItem phonebookItem;
	private ActionMenuItem mobileNumberItem;
	private ActionMenuItem usernameItem;
	private ActionMenuItem meetItem;
	
	public AddFriendMenu() {
		super("Add Friend", "gateways_addlist", "gateways_addlist", Twogo.mainMenu);
		this.searchForm = new AddByUsernameScreen();
		
		// The first three entries use the icon from Contact.iconIndex(0), while Meet Someone uses
		// icon 27; every entry sets menuTitle to Select.
		this.phonebookItem = new ActionMenuItem("From Phonebook", Contact.iconIndex(0), this);
		this.phonebookItem.menuTitle = "Select";
		this.mobileNumberItem = new ActionMenuItem("By Mobile Number", Contact.iconIndex(0), this);
		this.mobileNumberItem.menuTitle = "Select";
		this.usernameItem = new ActionMenuItem("By Username", Contact.iconIndex(0), this);
		this.usernameItem.menuTitle = "Select";
		this.meetItem = new ActionMenuItem("Meet Someone", 27, this);
		this.meetItem.menuTitle = "Select";
		
	}
	
	public void setHeaderText(String text) {
		// The text argument is not used. The phonebook entry is added only when
		// AppCanvas.isPimAvailable returns true, and the other three entries are always added in a
		// fixed order.
		ChoiceItem.addItems("Add friends on Chatlink:",this);
		
		if (AppCanvas.isPimAvailable()) {
			this.appendItem(this.phonebookItem);
		}
		this.appendItem(this.mobileNumberItem);
		this.appendItem(this.usernameItem);
		this.appendItem(this.meetItem);
		
	}
	public void onCommand(Item item) {
		// Entries are matched by identity against the four stored items, and any other item goes
		// to the superclass handler.
		if (item == this.phonebookItem) {
			AddFriendsScreen.getInstance().show();
		}
		else if (item == this.mobileNumberItem){
			this.mobileForm.show(null);
		}
		else if (item == this.usernameItem){
			this.searchForm.showForm(0, null, null, true, true ,this);
		}
		else if (item == this.meetItem) {
			Twogo.roomList.show();
		} else {
			super.onCommand(item);
		}
	}
	protected void openItem(RoomLink item) {
		super.openItem(item);
		// The list is reloaded right after the superclass opens the item.
		this.reload();
	}

}
