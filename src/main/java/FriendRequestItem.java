/**
 * A pending "added you as a friend" entry in the friends and active chats lists. Its row offers
 * View, Accept and Decline; the friend-request profile adds View Profile Pic.
 */
public class FriendRequestItem extends Contact {

    /**
     * Stays 0 until setProfilePicId is called; "View Profile Pic" requests this id.
     */
    private long picId;

    public FriendRequestItem(String address, String name) {
        this.address = address;
        this.displayName = name;
        // A group is required: Contact.remove looks at it when the entry goes.
        this.account = FriendGroup.getOrCreate("Friends");
        // OptionItem takes the text colour before the icon; 11 is the "Add Friends" icon.
        this.listItem = new OptionItem(name, -1, 11, this);
        listItem.addLabel("View");
        listItem.addLabel("Accept");
        listItem.addLabel("Decline");
    }

    public void setProfilePicId(long id) {
        picId = id;
    }

    public void onItemChosen(String label) {
        if ("View".equals(label)) {
            // Loading is set before the request so the profile screen waits for the server's
            // answer.
            Twogo.profileScreen.setLoading(true);
            Twogo.profileScreen.setUser(this);
            Twogo.connection.viewProfile(address);
        } else if ("View Profile Pic".equals(label)) {
            Twogo.pictureScreen.setRequest(picId);
        } else if ("Accept".equals(label)) {
            // The entry goes first: the server's answer adds the friend under the same address.
            close();
            Twogo.connection.sendAddContact(address, getUsername(), "Friends", getServiceType(), false);
        } else if ("Decline".equals(label)) {
            // Decline tells the server first and then drops the entry, the reverse of Accept's
            // order.
            Twogo.connection.deleteBuddy(address);
            close();
        }
    }

    public void onSelect() {
        onItemChosen("View");
    }

    /**
     * Drops the entry; a profile screen showing it goes back to where it was opened from.
     */
    private void close() {
        Contact.remove(address);
        // Checked by identity and visibility, so a profile screen showing someone else, or not on
        // screen, stays where it is.
        if (Twogo.profileScreen.getCurrentUser() == this && Twogo.profileScreen.isShown()) {
            Twogo.profileScreen.goBack();
        }
    }
}
