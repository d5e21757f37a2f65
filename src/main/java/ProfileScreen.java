/*
 * Shows one profile at a time: the user's own profile built from Settings, or a contact's profile,
 * status or friend request built from a server message split into parts. currentUser selects the
 * mode. When it is null the own profile is shown and its menu labels run actions here; otherwise
 * menu choices are forwarded to the contact. setUser must run before any show method that takes
 * parts, because each of those compares parts[1] with the contact's address and drops data meant
 * for someone else. Pictures arrive through onImageLoaded, and camera or file data is uploaded as
 * a PIU message.
 */
import javax.microedition.lcdui.Image;

public class ProfileScreen extends BaseScreen
        implements FileTransferListener, ItemCommandListener, MenuListener,
        ImageListener, ResultListener, DataCallback {

    private TextField txtAvatarStatus;  // reference to the status submit field
    private Contact currentUser;        // null while the own profile is shown
    private Button btnEdit;
    private TextBarItem pbrProgress;

    public ProfileScreen() {
        super("Chatwave Profile");
        alwaysShowSoftKeys = false;
        wrapAround = false;
        setCommandListener(this);

        txtAvatarStatus = new TextField("Update Status", 100, this, null);
        txtAvatarStatus.setOwner(this);
        pbrProgress = new TextBarItem("Your Star Progress", 100);
        btnEdit = new Button("Edit", this);
    }

    public void setUser(Contact user) {
        currentUser = user;

        // Remembers the current screen so goBack returns there; the content is filled in later by
        // one of the show methods that take parts.
        setPreviousScreen(AppCanvas.getCurrentScreen());
        super.show();
    }

    public Contact getCurrentUser() {
        return currentUser;
    }

    public void showProfile() {

        currentUser = null; // a null user makes this screen show the own profile

        menuLabel = "Edit";
        leftCommand = "Back";

        clear();

        clearMenuLabels();

        addMenuLabel("Update Status");

        addMenuLabel("Change Presence");

        addMenuLabel("Profile Pic from Cam");
        addMenuLabel("Profile Pic from File");
        if (Settings.showAvatars) {
            addMenuLabel("View Profile Pic");
        }
        addMenuLabel("Get GoCredits");
        addMenuLabel("Change Rooms Nick");

        addMenuLabel("Change Relationship");

        addMenuLabel("See Chatwave Stars");

        // The header must stay at index 0, because setProfileImage and the image setters cast item
        // 0 to ImageTextItem.
        appendItem(new ImageTextItem(Settings.getAvatar(), Settings.nameText,
                Settings.statusText, null, this, true));

        appendItem(new MessageBubble("Username:", -1, Settings.getUsername(), false, this));
        appendItem(new MessageBubble("Gender:", -1, Settings.gender, false, this));
        appendItem(new MessageBubble("Age:", -1, String.valueOf(Settings.age), false, this));
        appendItem(new MessageBubble("Location:", -1, Settings.location, true, this));

        if (Settings.relationshipStatus > 0) {
            // True only when no Looking For row will follow.
            boolean hideRight = Settings.lookingFor == 0;
            appendItem(new MessageBubble("Relationship:", -1,
                    AppConstants.relationshipStatusNames[Settings.relationshipStatus], hideRight, this));
        }
        if (Settings.lookingFor > 0) {
            appendItem(new MessageBubble("Looking For:", -1,
                    AppConstants.relationshipTypeNames[Settings.lookingFor], true, this));
        }

        appendItem(new MessageBubble("Currently:", GraphicsTextUtil.charCodeScore(Settings.selectedChar),
                GraphicsTextUtil.stringForChar(Settings.selectedChar), false, this));

        appendItem(new MessageBubble("GoCredits:", 13, String.valueOf(
                Settings.goCredits), true, this));

        // getPoints indexes levelNames directly, so it must stay within that array.
        appendItem(new MessageBubble("Star:", Settings.getPoints() + 2000,
                AppConstants.levelNames[Settings.getPoints()], false, this));

        appendItem(new MessageBubble("Rooms Nick:", -1, Settings.roomsNickname, true, this));

        // The progress bar appears only while getPoints is below 8 and is filled with
        // getProgressPercent.
        if (Settings.getPoints() < 8) {
            pbrProgress.setValue(Settings.getProgressPercent());
            appendItem(pbrProgress);
        }

        appendItem(btnEdit);

        setCommandListener(this);
        setLoading(false);
        repaint();
    }

    public void setProfileImage(Image img) {
        ((ImageTextItem) getItem(0)).setImage(img);
    }

    public void showBuddyProfile(String[] parts) {
        // Requires setUser with a contact first: a null currentUser throws here, and a contact
        // that is not a Buddy fails the cast below.
        if (!currentUser.getAddress().equals(parts[1])) {
            return; // ignore data for another user
        }
        final Buddy buddy = (Buddy) currentUser;

        clear();

        clearMenuLabels();

        // View Pic is offered only for chat contacts while avatars are enabled, and it then labels
        // the menu key.
        if (Settings.showAvatars && buddy instanceof ChatContact) {
            addMenuLabel("View Pic");
            menuLabel = "View Pic";
        }

        leftCommand = "Back";

        appendItem(buddy.createInfoItem());

        // Fields read here: 1 address, 5 gender, 6 age, 7 location, 8 last seen, 9 rooms nick, 10
        // relationship index, 11 looking-for index.
        appendItem(new MessageBubble("Username:", -1, GraphicsTextUtil.beforeAt(parts[1]), false, this));
        appendItem(new MessageBubble("Gender:", -1, parts[5], false, this)); // user gender
        appendItem(new MessageBubble("Age:", -1, parts[6], false, this)); // user age

        // A non-numeric field makes parseInt throw NumberFormatException after clear has already
        // emptied the list.
        int relationshipType = Integer.parseInt(parts[10]);
        int lookingForType = Integer.parseInt(parts[11]);

        if (relationshipType > 0) {
            appendItem(new MessageBubble("Relationship:", -1,
                    AppConstants.relationshipStatusNames[relationshipType], lookingForType == 0, this));
        }

        if (lookingForType > 0) {
            appendItem(new MessageBubble("Looking For:", -1,
                    AppConstants.relationshipTypeNames[lookingForType], true, this));
        }

        appendItem(new MessageBubble("Location:", -1, parts[7], true, this)); // user location
        appendItem(new MessageBubble("Currently:", GraphicsTextUtil.charCodeScore(buddy.initial.charValue()),
                GraphicsTextUtil.stringForChar(buddy.initial.charValue()), false, this));

        if (buddy.initial == AppConstants.userCode) {
            appendItem(new MessageBubble("Last Seen:", -1, parts[8], false, this));
        }

        // A negative level hides both the Star row and the Rooms Nick row.
        if (buddy.getLevel() >= 0) {
            appendItem(new MessageBubble("Star:", buddy.getLevel() + 2000,
                    AppConstants.levelNames[buddy.getLevel()], false, this));
            appendItem(new MessageBubble("Rooms Nick:", -1, parts[9], false, this));
        }

        setCommandListener(this);

        setLoading(false);
    }

    /**
     * A shorter view that reads only parts[1]; here the Star row needs a level above zero, so
     * level 0 shows no star.
     */
    public void showBuddyStatus(String[] parts) {
        if (!currentUser.getAddress().equals(parts[1])) {
            return; // ignore data for another user
        }
        Buddy buddy = (Buddy) currentUser;

        clear();

        clearMenuLabels();
        if (Settings.showAvatars && buddy instanceof ChatContact) {
            addMenuLabel("View Pic");
            menuLabel = "View Pic";
        }

        appendItem(buddy.createInfoItem());

        appendItem(new MessageBubble("Username:", -1, GraphicsTextUtil.beforeAt(parts[1]), false, this));
        appendItem(new MessageBubble("Currently:", GraphicsTextUtil.charCodeScore(buddy.initial.charValue()),
                GraphicsTextUtil.stringForChar(buddy.initial.charValue()), false, this));

        if (buddy.getLevel() > 0) {
            appendItem(new MessageBubble("Star:", buddy.getLevel() + 2000,
                    AppConstants.levelNames[buddy.getLevel()], false, this));
        }

        setCommandListener(this);
        setLoading(false);
    }

    public void showFriendRequest(String[] parts) {
        if (!currentUser.getAddress().equals(parts[1])) {
            return; // ignore data for another user
        }
        clear();

        clearMenuLabels();
        addMenuLabel("View Profile Pic");
        addMenuLabel("Accept");
        addMenuLabel("Decline");
        menuLabel = "Menu";

        // Request layout: 2 picture id, 3 and 4 header text, 5 gender, 6 age, 7 location, 8 and 9
        // relationship indexes, 10 the message shown in the dialog.
        appendItem(new ImageTextItem(null, parts[3], parts[4], null, this, Contact.isSupported(parts[1])));
        // parts[2] is the picture id
        ImageCache.requestImage(Long.parseLong(parts[2]), 'T', this);

        appendItem(new MessageBubble("Username:", -1, GraphicsTextUtil.beforeAt(parts[1]), false, this));
        appendItem(new MessageBubble("Gender:", -1, parts[5], false, this)); // user gender
        appendItem(new MessageBubble("Age:", -1, parts[6], false, this)); // user age

        int relationshipType = Integer.parseInt(parts[8]);
        int lookingForType = Integer.parseInt(parts[9]);

        if (relationshipType > 0) {
            appendItem(new MessageBubble("Relationship:", -1,
                    AppConstants.relationshipStatusNames[relationshipType], lookingForType == 0, this));
        }

        if (lookingForType > 0) {
            appendItem(new MessageBubble("Looking For:", -1,
                    AppConstants.relationshipTypeNames[lookingForType], true, this));
        }

        appendItem(new MessageBubble("Location:", -1, parts[7], false, this)); // user location

        setCommandListener(this);
        setLoading(false);

        // The request message opens as a dialog over the finished profile, with this screen as its
        // listener.
        Twogo.showDialog(new InfoAlert("Add Friend", parts[10], this));
    }

    public void showFriendRequestPrompt(String[] parts) {
        if (!currentUser.getAddress().equals(parts[1])) {
            return; // ignore data for another user
        }
        clear();

        clearMenuLabels();

        // Unlike showFriendRequest, this view offers only Accept on the menu key and puts Decline
        // on the left soft key.
        addMenuLabel("Accept");

        menuLabel = "Accept";
        leftCommand = "Decline";

        appendItem(new ImageTextItem(null, parts[3], parts[4], null, this, Contact.isSupported(parts[1])));
        // parts[2] is the picture id
        ImageCache.requestImage(Long.parseLong(parts[2]), 'T', this);

        appendItem(new MessageBubble("Username:", -1, GraphicsTextUtil.beforeAt(parts[1]), false, this));
        appendItem(new MessageBubble("Gender:", -1, parts[5], false, this)); // user gender
        appendItem(new MessageBubble("Age:", -1, parts[6], false, this)); // user age

        int relationshipType = Integer.parseInt(parts[8]);
        int lookingForType = Integer.parseInt(parts[9]);

        if (relationshipType > 0) {
            appendItem(new MessageBubble("Relationship:", -1,
                    AppConstants.relationshipStatusNames[relationshipType], lookingForType == 0, this));
        }

        if (lookingForType > 0) {
            appendItem(new MessageBubble("Looking For:", -1,
                    AppConstants.relationshipTypeNames[lookingForType], true, this));
        }

        appendItem(new MessageBubble("Location:", -1, parts[7], false, this)); // user location

        setCommandListener(this);
        setLoading(false);

        Twogo.showDialog(new InfoAlert("Add Friend", parts[10], this));
    }

    // Commands for Profile and Friend Requests
    public void onItemChosen(String command) {
        // With no contact, the label is one of the own-profile menu entries; otherwise the contact
        // handles it.
        if (currentUser == null) {
            runMenuAction(command);
            return;
        }
        currentUser.onItemChosen(command);

        // A handled friend request leaves this screen and returns to the screen that was current
        // when setUser ran.
        if (currentUser instanceof FriendRequest) {
            goBack();
        }
    }

    public void onCommand(Item itemUsed) {
        setCommandListener(this);
        openMenu();
    }

    public void openMenu() {
        setCommandListener(this);
        super.openMenu();
    }

    protected void refreshMenuItems() {
        // The menu shares the label list by reference.
        menuItems = menuLabels;
    }

    // labels are compared by reference with the literals added as menu labels
    private void runMenuAction(String label) {

        // Because of the reference comparison, a label built at run time would match nothing;
        // literals are interned, so equal literals from other classes still match.
        if (label == "Profile Pic from Cam") {
            CameraHelper.getInstance().open(this, this);
        } else if (label == "Profile Pic from File") {
            FileBrowser.startSend(this, this);
        } else if (label == "Change Presence") {
            SettingsMenu.presenceSettings.show(this);
        } else if (label == "Update Status") {
            // The field opens holding the current status.
            txtAvatarStatus.setText(Settings.statusText);
            txtAvatarStatus.onSelect();
        } else if (label == "Get GoCredits") {
            Twogo.goCreditsScreen.show(this);
        } else if (label == "See Chatwave Stars") {
            Twogo.starsMenu.show();
        } else if (label == "Change Rooms Nick") {
            Twogo.chatSettingsScreen.showFrom(this);
        } else if (label == "View Pic" || label == "View Profile Pic") {
            // Both labels request the user's own avatar by id.
            Twogo.pictureScreen.setRequest(Settings.getAvatarId());
        } else if (label == "Change Relationship") {
            new RelationshipScreen().show();
        }
    }

    public void onSelect() // Commands for Profile and Friend Requests
    {
        // With a single menu entry, as in the Accept-only prompt, selecting runs it on the contact
        // without opening the menu.
        if (menuItems.size() == 1) {
            currentUser.onItemChosen((String) menuItems.elementAt(0));
        } else {
            openMenu();
        }
    }

    public void onImageLoaded(long ppid, Image img, char type) {
        // The own avatar id is checked first, so it is handled as the own picture even while a
        // contact is shown.
        if (ppid == Settings.getAvatarId()) {
            handleImageResult(img, type);
        } else if (currentUser instanceof FriendRequestItem) {
            ((FriendRequestItem) currentUser).setProfilePicId(ppid);
            setChatImage(img, type);
        } else if (currentUser instanceof FriendRequest) {
            setPartnerImage(img, type);
        }
    }

    public void onChunk(long requestId, char type, short position, short length) {
    }

    private void handleImageResult(Image img, char type) {
        // 'T' updates the stored avatar and, only when the own profile is built, its header; 'M'
        // opens the picture in a dialog over the current screen.
        if (type == 'T') {
            Settings.setAvatar(img);
            if (currentUser == null && size() > 0) {
                setProfileImage(img);
            }
            repaint();
        }

        if (type == 'M') {
            InfoAlert picAlert = new InfoAlert(Settings.nameText, "", AppCanvas.getCurrentScreen());
            picAlert.appendItem(new ImageItem(img));
            Twogo.showDialog(picAlert);
            picAlert.repaint();
        }
    }

    private void setChatImage(Image img, char type) {
        ((ImageTextItem) getItem(0)).setImage(img);
    }

    private void setPartnerImage(Image img, char type) {
        ((ImageTextItem) getItem(0)).setImage(img);
    }

    // FileTransferListener interface Methods
    public boolean isReleasable() {
        // Reports releasable only while this screen is not shown.
        if (isShown()) {
            return false;
        } else {
            return true;
        }
    }

    public void release() {
        // If this screen is shown, the own profile is rebuilt whichever view was on screen;
        // otherwise the list is just emptied.
        Settings.setAvatar(null);

        if (isShown()) {
            showProfile();
        } else {
            clear();
        }
    }

    public void onData(byte[] data) {
        // Camera data and a chosen file are both uploaded as a PIU message.
        // send the picture to the server
        new PictureUploader(data, new String[] {"PIU", null}, 1);
    }

    public void onComplete() {
    }

    public void receiveFile(String requestHandle, String file, byte[] bytes)
    {
        // send the picture to the server
        new PictureUploader(bytes, new String[] {"PIU", null}, 1);
    }

    public void onFileSaved(String oldPath, String newPath) {
    }

    public void onResult(Object sender, String result) {
        // Every result, whatever its sender, is sent as text over the connection.
        Twogo.connection.sendText(result);
    }

    public void onNotify(Object sender) {
    }
}
