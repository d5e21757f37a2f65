// A pending friend request; accepting it adds the sender to Friends.

public class FriendRequest extends Contact {
		
	/**
	 * Fields are set directly; the parent constructor sets nothing here.
	 */
	public FriendRequest(String address, String displayName) {
		this.address = address;
		this.displayName = displayName;
	}

	public void removeFriend(boolean deleteOnServer) {
	}

	public void refresh() {
	}

	/**
	 * Not selectable, so focus passes over the entry; "Accept" is compared by reference.
	 */
	public boolean isSelectable() {
		return false;
	}

	public void onItemChosen(String label) {
		if (label == "Accept") {
			Twogo.connection.sendAddContact(address, getUsername(), "Friends", getServiceType(), false);
		}
	}
	
	public void onSelect() {
	}

}
