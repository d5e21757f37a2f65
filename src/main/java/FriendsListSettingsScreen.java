//User Setting items screen.
public class FriendsListSettingsScreen extends BaseScreen {
	
	/**
	 * Each field holds Yes or No text. The values are read back by comparing with "Yes", so any
	 * other text counts as false.
	 */
	private SelectionField showOfflineItem;
	private SelectionField showPicsItem;
	private SelectionField showOnStartItem;
	
	public FriendsListSettingsScreen() {
		super("Settings");
		
		this.showOfflineItem = new SelectionField("Show Offline Friends");
		this.showOfflineItem.addLabel("Yes");
		this.showOfflineItem.addLabel("No");
		this.appendItemWithOffset(this.showOfflineItem, 0, 8);        
		
		this.showPicsItem = new SelectionField("Show Profile Pics");
		this.showPicsItem.addLabel("Yes");
		this.showPicsItem.addLabel("No");
		this.appendItemWithOffset(this.showPicsItem, 0, 8);
		
		this.showOnStartItem = new SelectionField("Show Friends on Start");
		this.showOnStartItem.addLabel("Yes");
		this.showOnStartItem.addLabel("No");
		this.appendItemWithOffset(this.showOnStartItem, 0, 8);
		
	}
	
	public void show() {
		// The fields are loaded from Settings on every show, so they reflect the current stored
		// values.
		this.showOfflineItem.setText(Settings.showOffline ? "Yes" : "No");
		this.showPicsItem.setText(Settings.showAvatars ? "Yes" : "No");
        this.showOnStartItem.setText(Settings.startOnFriends ? "Yes" : "No");
        
		
		this.focusItem(this.showOfflineItem);
		this.setPreviousScreen(Twogo.settingsMenu);
		AppCanvas.showGameScreen(this);
	}
	
	/**
	 * Returns true when any field differs from its setting, and is used so that settings are saved
	 * only after a real change.
	 */
	private boolean hasChanges() {
		if (Settings.showOffline != this.showOfflineItem.getText().equals("Yes")) {
			return true;
		}
		if (Settings.showAvatars != this.showPicsItem.getText().equals("Yes")) {
			return true;
		}
        if (Settings.startOnFriends != this.showOnStartItem.getText().equals("Yes")) {
            return true;
        }
		return false;
	}
	
	public void goBack() {
		if (Settings.showOffline != this.showOfflineItem.getText().equals("Yes")) {
		}
        // The friends list is rebuilt before the new values are copied into Settings.
        Twogo.friendsScreen.rebuild();
		// hasChanges must run before the assignments below; after them it would always return
		// false.
		boolean changed = this.hasChanges();
		Settings.showOffline = this.showOfflineItem.getText().equals("Yes");
		Settings.showAvatars = this.showPicsItem.getText().equals("Yes");
        Settings.startOnFriends = this.showOnStartItem.getText().equals("Yes");
		if (changed) {
			Twogo.instance.saveSettings();
		}
		super.goBack();
	}
	

}
