/*
 * ChatContact keeps one contact's chat history as encoded strings, stores it in the record store
 * under the username, and replays it into a ChatScreen that getScreen creates only when no chat is
 * open. Status and photo changes set flags when they arrive. The next header built by
 * createStatusMessage turns those flags into a one-time notice and clears them. The profile image
 * is requested from ImageCache by avatar id and stays null until onImageLoaded stores it. That
 * callback then copies the image to the list icon, the chat header and any notice still lacking
 * one. Chat menu labels and the remove-friend dialog buttons are all handled here.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ChatContact extends Buddy implements FileTransferListener, ItemCommandListener, ImageListener, DataCallback {

    /**
     * Separates stored messages from one another in the saved history string.
     */
    private static final char SEP_RECORD = "\1".charAt(0);
    /**
     * Separates the fields inside one message: id, self flag ("1" or "0"), text, and a last field
     * that addMessage always writes as "0".
     */
    private static final char SEP_FIELD = "\2".charAt(0);
    /**
     * Pending-notice flags: set when a change arrives, read and cleared by createStatusMessage so
     * each notice is shown once.
     */
    private boolean hasStatusChange;
    private boolean hasPhotoChange;
    /**
     * Set when the photo changes while a chat is open; onImageLoaded posts the "new profile
     * picture" notice when the image arrives, then clears it.
     */
    private boolean pendingPhotoUpdate = false;
    private int level;
    private long avatarId;
    /**
     * Written by the image callback and by release; null means not loaded yet, and getProfileImage
     * then requests it again.
     */
    private volatile Image profileImage;
    private volatile String statusText;
    private String subtitle;
    /**
     * Encoded message strings, oldest first, capped at Twogo.maxLines by addMessage.
     */
    private Vector messages;
    /**
     * Kept so onCommand can tell the two buttons of the remove dialog apart by reference.
     */
    private Button removeButton;
    private Button removeBlockButton;

    /**
     * History starts empty in memory; loadMessages reads the stored copy when a chat screen is
     * built.
     */
    protected ChatContact(String address, long avatarId, String name, FriendGroup group, int level, String status) {
        super(address, name, group);
        this.avatarId = avatarId;
        this.level = level;
        this.statusText = status;
        hasPhotoChange = false;
        hasStatusChange = false;
        messages = new Vector();
    }


    //----------------------------------------------------------------------

    protected void createMenu() {
        listItem = new ContactItem(displayName, Config.offlineTextColor, 4001, this);
    }

    //----------------------------------------------------------------------

    public ChatScreen getScreen() {
        // Builds a screen only when none is open; later calls return the existing chatScreen
        // unchanged.
        if (!isChatOpen()) {
            chatScreen = new ChatScreen(this);
            // Contacts of service type 5 get only the Clear Messages and Close Chat entries.
            if (getServiceType() != 5) {
                chatScreen.addMenuLabel("View Profile");
                if (Settings.showAvatars) chatScreen.addMenuLabel("View Profile Pic");
                chatScreen.addMenuLabel("Share Photo");
                chatScreen.addMenuLabel("Share GoCredits");
                chatScreen.addMenuLabel("Share File");
                chatScreen.addMenuLabel("Share Friend");
                chatScreen.addMenuLabel("Report Abuse");
            }
            chatScreen.addMenuLabel("Clear Messages");
            chatScreen.addMenuLabel("Close Chat");
            Twogo.activeChats.rebuild();
            // The flags are copied first because createStatusMessage clears them; the copies let
            // the notice be repeated below the replayed history.
            boolean hasPhotoUpdate = hasPhotoChange,
                    hasStatusUpdate = hasStatusChange;
            // The header goes in at index 0; removeOldStatus keeps that row and onImageLoaded
            // updates its image.
            chatScreen.appendItem(createStatusMessage());
            chatScreen.sendMessage("* ", "Chat started. Press *Menu* to send a message or see profile.", false);
            loadMessages();
            // The notice is repeated only when there was history, so that it sits below the old
            // messages rather than only in the header.
            if (replayMessages()) {
                if (hasStatusUpdate) chatScreen.appendItem(new ImageTextItem(getProfileImage(), getDisplayName(), "New Status: " + getStatusText(), subtitle, chatScreen, true));
                else if (hasPhotoUpdate) chatScreen.appendItem(new ImageTextItem(getProfileImage(), getDisplayName(), "has a new profile picture.", subtitle, chatScreen, true));
            }
            if (typing) chatScreen.setComposerVisible(true, true);
        }
        return chatScreen;
    }

    public ChatScreen openChat() {
        return getScreen();
    }

    public Image getAvatar() {
        return getProfileImage();
    }

    /**
     * Drops the earlier status and picture notices, every header row but the first, before a new
     * one is posted.
     */
    private void removeOldStatus() {
        // Walks backwards so removing an item never shifts one not yet visited; stopping at 1
        // leaves the header at index 0.
        for (int i = chatScreen.size() - 1; i > 0; i--) {
            if (chatScreen.getItem(i) instanceof ImageTextItem) chatScreen.removeItem(chatScreen.getItem(i), false);
        }
    }

    //----------------------------------------------------------------------

    public void addMessage(String id, boolean self, String text) {
        queue.moveToEnd(this);
        // Drops the oldest entry once Twogo.maxLines is reached, so the history never grows
        // past that limit.
        if (messages.size() == Twogo.maxLines) messages.removeElementAt(0);
        // Example: id "42", own message "hi" is stored as 42, 1, hi, 0 joined by SEP_FIELD.
        messages.addElement(id + SEP_FIELD + (self ? "1" : "0") + SEP_FIELD + text + SEP_FIELD + "0");
    }

    //----------------------------------------------------------------------

    public boolean saveMessages() {
        // Joins messages with SEP_RECORD between them, none after the last; three messages a, b, c
        // give a, b, c separated by two markers.
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < messages.size(); i++) {
            data.append(messages.elementAt(i));
            if (i < messages.size() - 1) data.append(SEP_RECORD);
        }
        // An empty history writes nothing and reports success, so an older stored copy under this
        // username stays in place.
        if (data.length() > 0) return  Twogo.recordStore.putString(getUsername(), data.toString());
        else return true;
    }

    //----------------------------------------------------------------------

    public void deleteMessages() {
        // Only the stored copy is removed; the in-memory list must be cleared separately, as the
        // Clear Messages handler does.
        Twogo.recordStore.delete(getUsername());
    }

    //----------------------------------------------------------------------

    public void loadMessages() {
        // A history already in memory is kept as is; reading the store again would append every
        // message a second time.
        if (!messages.isEmpty()) return;
        String data = Twogo.recordStore.getString(getUsername());
        if (data != null) {
            String[] list = GraphicsTextUtil.split(data, SEP_RECORD);
            for (int i = 0; i < list.length; i++) messages.addElement(list[i]);
        }
    }

    //----------------------------------------------------------------------

    private boolean replayMessages() {
        // Returns false when there is nothing to replay, which tells getScreen to skip the
        // repeated notice.
        if (messages.isEmpty()) return false;
        for (int i = 0; i < messages.size(); i++) {
            // fields[0] is the id, fields[1] the self flag and fields[2] the text; "1" shows the
            // line as sent, anything else as received.
            String[] fields = GraphicsTextUtil.split((String)messages.elementAt(i), SEP_FIELD);
            if (fields[1].equals("1")) chatScreen.appendMessage(fields[2], 9, fields[0], true);
            else chatScreen.appendIncoming(fields[2], 9, fields[0], true);
        }
        return true;
    }

    //----------------------------------------------------------------------

    public int getLevel() {return level;}

    //----------------------------------------------------------------------

    protected void applyPresenceIcon(char presence) {
        // 'A' online, 'B' busy, 'U' and 'X' offline; any other character leaves the list item
        // unchanged. For 'A' with a service type other than 0 or 5, only the color changes.
        switch (presence) {
            case 'A': {
                listItem.setTextColor(Config.onlineTextColor, false);
                // Service type 0 picks the icon from the level, so level 3 gives 2003.
                if (getServiceType() == 5) listItem.setIconIndex(26, false);
                else if (getServiceType() == 0) listItem.setIconIndex(2000 + level, false);
            }
            break;

            case 'B': {
                listItem.setTextColor(Config.busyTextColor, false);
                listItem.setIconIndex(1000, false);
            }
            break;

            case 'U': case 'X': {
                listItem.setTextColor(Config.offlineTextColor, false);
                if (getServiceType() == 0) listItem.setIconIndex(4001, false);
                else listItem.setIconIndex(4000, false);
            }
            break;
        }
    }

    public ImageTextItem createStatusMessage() {
        // A status change wins over a photo change; both flags are cleared either way, so one
        // notice replaces both. With no change, the header shows the plain status and no subtitle.
        if (hasStatusChange) {
            hasPhotoChange = false;
            hasStatusChange = false;
            return new ImageTextItem(getProfileImage(), getDisplayName(), "New Status: " + getStatusText(), subtitle, chatScreen, true);
        }
        else if (hasPhotoChange){
            hasStatusChange = false;
            hasPhotoChange = false;
           return new ImageTextItem(getProfileImage(), getDisplayName(), "has a new profile picture.", subtitle, chatScreen, true);
        } else return new ImageTextItem(getProfileImage(), getDisplayName(), getStatusText(), null, chatScreen, true);
    }

    //----------------------------------------------------------------------

    public void setStatus(String text, String subtitle) {
        // Always marks the status as pending and asks updateStatus not to show a notification.
        hasStatusChange = true;
        updateStatus(text, subtitle, true, false);
    }

    //----------------------------------------------------------------------

    public void setStatusLocal(String text, String subtitle) {
        // With a chat screen open the change is shown right away, so nothing is left pending for the
        // next chatScreen.
        if (isChatOpen()) hasStatusChange = false;
        else hasStatusChange = true;
        updateStatus(text, subtitle, true, true);
    }

    //----------------------------------------------------------------------

    public void addStatusMessage(String text, String subtitle, boolean announce) {
        // Updates the status without touching the pending flag; announce decides whether anything
        // is shown.
        updateStatus(text, subtitle, announce, true);
    }

    //----------------------------------------------------------------------

    public void updateStatus(String text, String subtitle, boolean announce, boolean showNotification) {
        // Text and subtitle are stored even when empty, but empty or null text stops here without
        // any notice.
        statusText = text;
        this.subtitle = subtitle;
        if (statusText == null || statusText.equals("")) return;
        if (announce) {
            // Marks the contact for notification unless its chat screen is open and shown; both
            // branches cover the not-shown cases.
            if (!isChatOpen()) setInMyListNotify(true, showNotification);
            else if (isChatOpen() && !getScreen().isShown()) setInMyListNotify(true, showNotification);
            if (isChatOpen()) {
                // Earlier notices are removed first, so this notice replaces them below the
                // header.
                removeOldStatus();
                // Uses the field directly, which may still be null; onImageLoaded later fills
                // notices whose image is null.
                getScreen().appendItem(new ImageTextItem(profileImage, displayName, "New Status: " + statusText, null, chatScreen, true));
            }
            Twogo.activeChats.rebuild();
            AppCanvas.refreshIfActive();
        }
    }

    //----------------------------------------------------------------------

    public String getStatusText() {
        if (statusText == null || statusText.equals("")) {
            // Empty status falls back to the text that stringForChar gives for the inherited
            // initial.
            return GraphicsTextUtil.stringForChar(initial.charValue());
        }

        return statusText;
    }

    //----------------------------------------------------------------------

    public void setPhoto(long avatarId, String name) {
        // As setStatus: always pending and no notification.
        hasPhotoChange = true;
        updatePhotoImpl(avatarId, name, true, false);
    }


    //----------------------------------------------------------------------

    public void setPhotoLocal(long avatarId, String name) {
        // As setStatusLocal: nothing is left pending when the change can be shown on the open
        // chat.
        if (isChatOpen()) hasPhotoChange = false;
        else hasPhotoChange = true;
        updatePhoto(avatarId, name, true);
    }

    //----------------------------------------------------------------------

    public void updatePhoto(long avatarId, String name, boolean announce) {
        updatePhotoImpl(avatarId, name, announce, true);
    }

    //----------------------------------------------------------------------

    public void updatePhotoImpl(long avatarId, String name, boolean announce, boolean showNotification) {
        // Same id means the same photo, so nothing is reloaded.
        if (this.avatarId == avatarId) return;
        // Dropping the image and icon makes the next getProfileImage request the new avatar id.
        this.avatarId = avatarId;
        subtitle = name;
        profileImage = null;
        ((ContactItem)listItem).setIcon(profileImage);
        if (announce) {
            if (!isChatOpen()) setInMyListNotify(true, showNotification);
            else if (isChatOpen() && !getScreen().isShown()) setInMyListNotify(true, showNotification);
            if (isChatOpen()) {
                // The notice is posted by onImageLoaded once the new image arrives, not here.
                pendingPhotoUpdate = true;
                removeOldStatus();
                getProfileImage();
            }
            Twogo.activeChats.rebuild();
            AppCanvas.refreshIfActive();
        }
    }

    //----------------------------------------------------------------------

    public void setRelationshipStatus(int relationship, String message) {
        setRelationshipStatusImpl(relationship, message, true);
    }

    public void  setRelationshipStatusImpl(int relationship, String message, boolean showNotification) {
        // Unlike status changes this always appends to getScreen(), which builds a chat screen if
        // none is open. relationship must be a valid index into relationshipStatusNames.
        if (!isChatOpen()) setInMyListNotify(true, showNotification);
        else if (isChatOpen() && !getScreen().isShown()) setInMyListNotify(true, showNotification);
        getScreen().appendItem(new ImageTextItem(33, displayName, "New Relationship Status: " + AppConstants.relationshipStatusNames[relationship], message, false, chatScreen, false));
        Twogo.activeChats.rebuild();
        AppCanvas.refreshIfActive();
    }

    //----------------------------------------------------------------------

    public Image getProfileImage() {
        // Requests the thumbnail ('T') only while none is held; the value returned stays null
        // until onImageLoaded stores the result.
        if (profileImage == null) ImageCache.requestImage(avatarId, 'T', this);
        return profileImage;
    }

    //----------------------------------------------------------------------

    public void refreshImage() {
        // Re-requests only images ImageCache already holds.
        if (ImageCache.isCached(avatarId)) getProfileImage();
    }

    //----------------------------------------------------------------------

    public void onImageLoaded(long key, Image image, char type) {
        // 'T' is the thumbnail used for the icon and chat items; 'M' shows the image alone in a
        // dialog over the current screen.
        if (type == 'T') {
            profileImage = image;
            ((ContactItem)listItem).setIcon(profileImage);
            if (isChatOpen()){
                // Index 0 is the header added by getScreen.
                if (chatScreen.getItem(0) != null && chatScreen.getItem(0) instanceof ImageTextItem) {
                    ((ImageTextItem)chatScreen.getItem(0)).setImage(image);
                }
                if (pendingPhotoUpdate) {
                    getScreen().appendItem(new ImageTextItem(getProfileImage(), getDisplayName(), "has a new profile picture.", null, chatScreen, true));
                    pendingPhotoUpdate = false;
                }
                // Any notice built before the image arrived, and so holding null, gets the new
                // image.
                for (int i = 0; i < getScreen().size(); i++) {
                    if (getScreen().getItem(i) instanceof ImageTextItem) {
                        if (((ImageTextItem)getScreen().getItem(i)).getImage() == null) ((ImageTextItem)getScreen().getItem(i)).setImage(image);
                    }
                }
            }
            // Keeps the profile screen in step when it shows this contact.
            if (Twogo.profileScreen.getCurrentUser() == this) Twogo.profileScreen.setProfileImage(image);
            AppCanvas.refreshIfActive();
        }
        if (type == 'M') {
            InfoAlert dialog = new InfoAlert(getDisplayName(), "", AppCanvas.getCurrentScreen());
            dialog.appendItem(new ImageItem(image));
            dialog.repaint();
            Twogo.showDialog(dialog);
        }
    }

    //----------------------------------------------------------------------

    public void onChunk(long key, char type, short index, short count) {}

    //----------------------------------------------------------------------

    public boolean isReleasable() {
        // Not releasable while its chat screen is visible; release drops the image so a later
        // getProfileImage reloads it.
        if (isChatOpen() && getScreen().isShown()) return false;
        else return true;
    }

    //----------------------------------------------------------------------

    public void release() {
        profileImage = null;
        ((ContactItem)listItem).setIcon(profileImage);
    }

    //----------------------------------------------------------------------

    public boolean isBusy() {return isChatOpen() || listItem.getLocked();}

    //----------------------------------------------------------------------

    public void onClose() {
        // Closes the chat on the connection, then continues through the inherited handler.
        Twogo.connection.closeChat(address);
        super.onContinue();
    }

    //----------------------------------------------------------------------

    public void onCancel() {super.onCancel();}

    //----------------------------------------------------------------------

    public void onItemChosen(String label) {
        if (label == "Share Friend") Twogo.contactActionScreen.showShareFriend(this);
        else if (label == "Share GoCredits") Twogo.shareCreditsScreen.openShareFor(this);
        else if (label == "Share Photo") CameraHelper.getInstance().open(chatScreen, this);
        else if (label == "Share File") FileBrowser.startSend(this, chatScreen);
        else if (label == "View Pic" || label == "View Profile Pic") Twogo.pictureScreen.setRequest(avatarId);
        else if (label == "Clear Messages") {
            // History is cleared both in the store and in memory, so the following loadMessages
            // finds nothing to replay.
            closeChat(false);
            deleteMessages();
            messages.removeAllElements();
            AppCanvas.showGameScreen(getScreen());
        }
        else if(label == "Report Abuse") ReportAbuseScreen.openReportForUser(this);
        else if (label == "Remove Friend") {
            // Spaces become "* *" so the *...* emphasis markup in the message covers each word of
            // the name.
            String name = GraphicsTextUtil.replace(displayName, " ", "* *");

            ConfirmAlert confirmAlert = new ConfirmAlert("Remove Friend", GraphicsTextUtil.fillPlaceholder("Are you sure you want to remove *{0}* from your friends list?", name), null);
            // The two buttons report back through onCommand.
            confirmAlert.setCallback(this);
            confirmAlert.showMessage("");
            removeButton = new Button("Remove", this);
            confirmAlert.appendItem(removeButton);
            removeBlockButton = new Button("Remove and block", this);
            confirmAlert.appendItem(removeBlockButton);
            confirmAlert.showMessage("");
            Twogo.showDialog(confirmAlert);
        }
        else if (label == "Add Again") {
            // Sends the add request again with the current name, account and service type.
            Twogo.connection.addBuddy(address, displayName, account.getName(), getServiceType(), false);
        } else super.onItemChosen(label);
    }

    //----------------------------------------------------------------------

    public void onComplete() {}

    //----------------------------------------------------------------------

    public void onData(byte[] image) {new MessageSender(image, this, 'I', null);}

    //----------------------------------------------------------------------

    public void receiveFile(String name, String sender, byte[] data) {new MessageSender(data, this, 'F', sender);}

    //----------------------------------------------------------------------

    public void onFileSaved(String title, String path) {
        Twogo.showDialog(new InfoAlert("Chatbox", GraphicsTextUtil.fillPlaceholder("Your file has been saved to: {0}", path), null));
    }

    //----------------------------------------------------------------------

    public void onCommand(Item item) {
        // "Remove" only continues through the inherited handler; "Remove and block" goes through
        // onClose, which also closes the chat on the connection.
        if (item == removeButton) super.onContinue();
        else if (item == removeBlockButton) onClose();
    }

}
