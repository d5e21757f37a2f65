/*
 * Models one friend: its address, display name, group, a presence code held in initial, and an
 * OptionItem list entry whose menu labels are dispatched by onItemChosen. openChat creates the
 * chat screen on first use and closeChat drops it. Presence changes recolor the entry and, while a
 * chat is open, refresh the chat header and can post a status line. setInRecentList and
 * setInMyList keep the buddy in Twogo.openWindows and closedWindows in step with the starred and
 * locked marks, then rebuild the shared lists. The buddy is also the callback for its
 * remove-confirmation dialog and, as a ResultListener, sends returned text to its address.
 */
import javax.microedition.lcdui.Image;

public class Buddy extends Contact implements ResultListener, Callback {
	
	protected ChatScreen chatScreen;
	protected boolean chatOpened;
	protected boolean typing;
	
	protected Buddy(String address, String name, FriendGroup group) {
		
		this.address = address;
	    this.displayName = name;
		this.account = group;
		this.chatOpened = false;
		this.typing = false;
        // Starts as AppConstants.userCode. refresh, setPresence, isSelectable and getPresenceText
        // read it through charValue.
        this.initial = AppConstants.userCode;
		// createMenu must run first, because buildMenu adds labels to the listItem that createMenu
		// creates.
		this.createMenu();
		this.buildMenu(); 
	}
	
	
	protected void createMenu() {
		// A new entry starts with the offline color and icon index 4000, the same pair that
		// applyPresenceIcon sets for 'U' and 'X'.
		this.listItem = new OptionItem(this.displayName, Config.offlineColor, 4000, this);
	}
	
	public void buildMenu() {
		this.listItem.addLabel("Chat");
	    
		// Service type 5 gets no profile entries and no remove, rename, move or add-again entries.
		// Profile entries are only for ChatContact, and the picture entry depends on showAvatars at
		// the time the menu is built.
		if (this.getServiceType() != 5 && this instanceof ChatContact) {
            this.listItem.addLabel("View Profile");
				if (Settings.showAvatars) {
					this.listItem.addLabel("View Profile Pic");
				}
        }
        this.listItem.addLabel("Add Friend");

		if (this.getServiceType() != 5) {
	        this.listItem.addLabel("Remove Friend");
	        this.listItem.addLabel("Rename Friend");
            this.listItem.addLabel("Move Friend");
	        this.listItem.addLabel("Add Again");
        }
	}
	public OptionItem getListItem() {
		return this.listItem;
	}
    
	/**
	 * Builds a ChatScreen only when none exists. Later calls return the same screen until
	 * closeChat sets it to null.
	 */
	public ChatScreen openChat() {
		if (!this.isChatOpen()) {
			this.chatScreen = new ChatScreen(this);
            this.chatScreen.addMenuLabel("Close Chat");
            // The active chat list is rebuilt after chatScreen is assigned, so isChatOpen is
            // already true during the rebuild.
            Twogo.activeChats.rebuild();
			
			// refreshInfoItem later casts chat item 0 to ImageTextItem, so it relies on this info
			// item sitting at that position.
			this.chatScreen.appendItem(this.createInfoItem());
            this.chatScreen.sendMessage("* ", "Chat started. Press *Menu* to send a message or see profile.", false);
			// A buddy that was marked typing before the chat existed gets its composer shown as
			// soon as the chat opens.
			if (this.typing) {
                this.chatScreen.setComposerVisible(true, true);
			}
            
		}
		return this.chatScreen;
	}

	public boolean hasChat() {
		return this.isChatOpen();
	}

	public boolean isChatOpen() {
		return this.chatScreen != null;
	}
	
	public void closeChat(boolean showMenu) {
		this.listItem.removeLabel("Close Chat");
        // Clearing both marks also removes the buddy from Twogo.openWindows and
        // Twogo.closedWindows.
        this.setInRecentList(false);
        this.setInMyList(false);
		Twogo.updateLayoutMetrics(-1);
		// After this, isChatOpen is false and the next openChat builds a fresh screen. chatOpened
		// stays true, so the Chat label does not send startChat again.
		this.chatScreen = null;
        Twogo.activeChats.rebuild();
        if (showMenu) {
            AppCanvas.showGameScreen(Twogo.menuScreen);
        }
        System.gc();
	}

	public void setTyping(boolean typing, boolean showMessage) {
		// A repeated value returns early, so a duplicate typing event does not touch the composer.
		if (typing == this.typing) return;
		this.typing = typing;
		if (this.isChatOpen()) {
			this.openChat().setComposerVisible(typing, showMessage);
		}
	}
    public boolean isTyping() {
    	return this.typing;
    }

	public void setInRecentList(boolean show) {
		this.listItem.setStarred(show);
        if (show) {
        	// The contains check keeps this method from adding the buddy to openWindows twice.
        	if (!Twogo.openWindows.contains(this)) {
        		Twogo.openWindows.addElement(this);
        	}
        }
        else {
            Twogo.openWindows.removeElement(this);
        }
        this.account.refreshChatIndicator();
        Twogo.mainMenu.updateMenuItems();
        Twogo.rebuildLists();
	}

	
	public synchronized void setInMyList(boolean show) {
		this.setInMyListNotify(show, true);
	}
	
	/**
	 * Uses the same pattern as setInRecentList, but for closedWindows and the locked mark. The
	 * alert plays only when show and showNotification are both true, and setInMyList always passes
	 * true.
	 */
	public synchronized void setInMyListNotify(boolean show, boolean showNotification) {
        this.listItem.setLocked(show);
        if (show) {
        	if (!Twogo.closedWindows.contains(this)) {
        		Twogo.closedWindows.addElement(this);
        	}
        	if (showNotification) {
                Twogo.playAlert(1, 1);
            }
        }
        else {
            Twogo.closedWindows.removeElement(this);
        }
        this.account.refreshFriendIndicator();
        Twogo.mainMenu.updateGroupItems();
        Twogo.rebuildLists();
	}

	public void refresh() {
        // Reapplies the color and icon for the stored code without changing that code.
        this.applyPresenceIcon(this.initial.charValue());
	}
    
    protected void applyPresenceIcon(char presence) {
        // Codes other than U, X, A and B leave the color and icon unchanged.
        switch(presence) {
            case 'U': // offline
            case 'X':
                this.listItem.setTextColor(Config.offlineColor, false);
                this.listItem.setIconIndex(4000, false);
                break;
            case 'A': // online
                this.listItem.setTextColor(Config.onlineColor, false);
                this.listItem.setIconIndex(0, false);
                break;
            case 'B': // busy
                this.listItem.setTextColor(Config.busyColor, false);
                this.listItem.setIconIndex(1000, false);
                break;
            default:
                break;
        }
    }

	public void setPresence(char newPresence, boolean notify) {
        // Returns before any update or notification when newPresence equals the char value of
        // initial.
        if (newPresence == this.initial.charValue()) {
            return;
        }
        
        // Busy and offline also turn typing off without a message. An unknown code leaves initial
        // and the color alone, but the info refresh and list rebuilds below still run.
        switch (newPresence) {
            case 'A':
                this.initial = AppConstants.adminCode;
                this.listItem.setTextColor(Config.onlineColor, false);
                break;
            case 'B':
                this.initial = AppConstants.botCode;
                this.listItem.setTextColor(Config.busyColor, false);
                this.setTyping(false, false);
                break;
            case 'U':
            case 'X':
                this.initial = AppConstants.userCode;
                this.listItem.setTextColor(Config.offlineColor, false);
                this.setTyping(false, false);
                break;
            default:
                break;
		}
		this.applyPresenceIcon(newPresence); 
        if (this.isChatOpen()) {
            this.refreshInfoItem();
			// notify only controls the status line. The info item is refreshed either way while
			// the chat is open.
			if (notify) {
    			 this.chatScreen.appendEmote(GraphicsTextUtil.formatArgs("{0} is now {1}.", new String[] { this.displayName, GraphicsTextUtil.stringForChar(newPresence) }));
            }
        }
        Twogo.rebuildLists();
        Twogo.mainMenu.updateFriendsLabel();
	}
    protected void setDisplayName(String displayName, boolean updateServer) {
		if (updateServer) {
			// When updateServer is true, the rename request goes out first, followed by the chat
			// title, the list text and the field.
			Twogo.connection.renameFriend(this.address, displayName);
		}
		// Rename the buddy's display name
		if (this.chatScreen != null) this.chatScreen.setTitle(displayName);
		this.listItem.setText(displayName);
		this.displayName=displayName;
    }
    public ImageTextItem createInfoItem() {
		return new ImageTextItem(this.getAvatar(), this.getDisplayName(), this.getPresenceText(), null, this.chatScreen, false);
	}
    public void refreshInfoItem() {
    	((ImageTextItem)this.chatScreen.getItem(0)).updateContent(this.getAvatar(), this.getDisplayName(), this.getPresenceText(), this.chatScreen);
	}

	public String getPresenceText() {
		return GraphicsTextUtil.stringForChar(this.initial.charValue());
	}

	public Image getAvatar() {
		return null;
	}

	/**
	 * A plain buddy has no star level; ProfileScreen shows a level only when it is 0 or more.
	 */
	public int getLevel() {
		return -1;
	}

    public int getUnreadCount() {
        return 0;
    }
	

	public boolean isSelectable() {
		// When showOffline is off, a buddy with code 'U' is selectable only while its chat is
		// open. For example, 'U' with no chat returns false. Every other case returns true.
		if (!Settings.showOffline) {
            if (this.initial.charValue() == 'U' &&
				this.isChatOpen()) {
                return true;
            }
            if (this.initial.charValue() == 'U') {
            	return false;
            }
		}
        return true;
    }
    
	
	public void removeFriend(boolean deleteOnServer) {
		// The chat is closed and the contact removed locally. The server delete is sent only when
		// deleteOnServer is true.
		this.closeChat(true);
		Contact.remove(this.address);
		if (deleteOnServer) {
			Twogo.connection.deleteBuddy(this.address);
		}
	}
	
	public void onItemChosen(String label) {
		// Labels are compared by reference, so they must be the same string literals that were
		// passed to addLabel and addMenuLabel.
		if (label == "Write") {
            this.openChat().startEditing();
        }
        else if (label == "View Profile") {
            // The profile screen is set to loading and bound to this buddy before the server
            // request is sent.
            Twogo.profileScreen.setLoading(true);
            Twogo.profileScreen.setUser(this);
            Twogo.connection.viewProfile(this.address);
        }
        else if (label == "Remove Friend") {
			// Every space in the name becomes '* *' before the name is placed between the '*'
			// marks of the prompt.
			String safeName = GraphicsTextUtil.replace(this.displayName, " ", "* *");
            ConfirmAlert confirm = new ConfirmAlert("Remove Friend", 
                    	GraphicsTextUtil.fillPlaceholder("Are you sure you want to remove *{0}* from your friends list?",
						safeName), null);
            // This buddy is the dialog callback. getPrimaryLabel and getSecondaryLabel supply the
            // button texts, and onContinue and onCancel handle the buttons.
            confirm.setCallback(this);
            Twogo.showDialog(confirm);
        }
        else if (label == "Rename Friend") {
        	Twogo.renameScreen.openRename(this);
        }
        else if (label == "Move Friend") {
            Twogo.moveFriendScreen.showMove(this);
        }
        else if (label == "Chat") {
            // Both list marks are cleared before the chat is shown. startChat is sent only the
            // first time for this buddy object.
            this.setInRecentList(false);
            this.setInMyList(false);
        	AppCanvas.showGameScreen(this.openChat());
			if (!this.chatOpened) {
				this.chatOpened = true;
				Twogo.connection.startChat(this.address);
            }
        }
        else if (label == "Close Chat") {
            this.closeChat(true);
        }
        else if (label == "Add Friend") {
            // Handled by the buddy's group.
            this.account.onItemChosen(label);
        }
        else if (label == "Add Again") {
            Twogo.connection.sendAddRequest(this.address,'S');
        }
    }
    public void onSelect() {
    	this.onItemChosen("Chat");
    }

	public void onContinue() {
		// Passing true deletes the buddy on the server as well as locally.
		this.removeFriend(true);
        // The dialog is closed only when Twogo.isDialogSafe allows it.
        if (Twogo.isDialogSafe()) {
            ((Alert)AppCanvas.getCurrentScreen()).close();
        }
    }
    
	public void onCancel() {
        
        if (Twogo.isDialogSafe()) {
            ((Alert)AppCanvas.getCurrentScreen()).close();
        }
    }
    
    public String getPrimaryLabel() {
        return "Remove";
    }
    
    public String getSecondaryLabel() {
        return "Cancel";
    }

    public void onResult(Object source, String text) {
    	// Text returned by an input screen is sent as a private message to this buddy's address.
    	Twogo.instance.sendPrivateText(this.getAddress(), text); 
	}
	public void onNotify(Object source) {
    	// The chat screen's constructor notifies before chatScreen is set.
    	if (Settings.isTouchEnabled()) {
    		// On touch devices this only stops the chat timer, and only when a chat exists.
    		// Otherwise it requests the profile.
    		if (this.chatScreen != null) this.chatScreen.stopTimer();
    	}
    	else {
    		Twogo.connection.requestProfile(this.getAddress());
    	}
	}
	public boolean canEdit() {
		return true;
	}
	public void onHide() {

	}
    public synchronized void rename(String displayName) {
        this.setDisplayName(displayName, true);
        // The buddy is removed and reinserted after the rename so that insertSorted places it by
        // its new name.
        removeFromList(this);
        insertSorted(this);
    }
}
