/**
 * Main menu screen holding one SelectItem per entry of AppConstants.mainMenuItems, titled with the
 * stored username. Selecting an item or pressing digit keys 1 to 9 goes through openScreen, which
 * shows the matching screen held on Twogo. onMenuSelected maps its own indices onto openScreen,
 * except index 4, which opens presence settings instead. showNotify refreshes star marks from
 * Twogo.openWindows and the lock mark from Twogo.closedWindows. updateFriendsLabel recounts
 * Contact entries to rewrite the first item's text.
 */
public class MainMenu extends BaseScreen implements MenuListener {

    public MainMenu() {
        super(null);

        updateTitle();

        // onSelect passes focusIndex straight to openScreen, so the order items are appended in
        // must match openScreen's cases.
        for (int i = 0; i < AppConstants.mainMenuItems.length; i++) {
            appendItem(new SelectItem(i, this));
        }
    }

    public void updateTitle() {
        setTitle(Settings.getUsername());
    }

    /**
     * All three marks are cleared first, so a window type that is no longer open loses its star.
     */
    public void updateMenuItems() {
        ((OptionItem) getItem(0)).setStarred(false);
        ((OptionItem) getItem(2)).setStarred(false);
        ((OptionItem) getItem(3)).setStarred(false);

        for (int i = 0; i < Twogo.openWindows.size(); i++) {
            Object object = Twogo.openWindows.elementAt(i);

            // The else-if chain stars at most one item per window, with ChatRoom tested before
            // Room.
            if (object instanceof Buddy) {
                ((OptionItem) getItem(0)).setStarred(true);
            } else if (object instanceof ChatRoom) {
                ((OptionItem) getItem(3)).setStarred(true);
            } else if (object instanceof Room) {
                ((OptionItem) getItem(2)).setStarred(true);
            }
        }

        repaint();
    }

    /**
     * Counts non-null buddies and those whose initial equals adminCode or botCode; e.g. 5 buddies
     * with 2 matching gives "Friends (2/5)", while no buddies gives plain "Friends".
     */
    public void updateFriendsLabel() {
        int buddies = 0;
        int online = 0;

        for (int i = 0; i < Contact.size(); i++) {
            Buddy buddy = Contact.getBuddyAt(i);

            if (buddy != null) {
                buddies++;

                if (buddy.initial == AppConstants.adminCode || buddy.initial == AppConstants.botCode) {
                    online++;
                }
            }
        }

        if (buddies > 0) {
            getItem(0).text = "Friends (" + online + "/" + buddies + ")";
        } else {
            getItem(0).text = "Friends";
        }

        repaint();
    }

    /**
     * Item 0 ends locked exactly when Twogo.closedWindows is non-empty; the unconditional unlock
     * covers the empty case.
     */
    public void updateGroupItems() {
        ((OptionItem) getItem(0)).setLocked(false);

        if (Twogo.closedWindows.size() > 0) {
            ((OptionItem) getItem(0)).setLocked(true);
        }

        repaint();
    }

    public void onItemChosen(String label) {
        onSelect();
    }

    public void onSelect() {
        openScreen(focusIndex);
    }

    /**
     * Menu indices differ from screen indices: 0 opens screen 4, 1 opens 2, 2 opens 3 and 3 opens
     * 6. Shortcuts are hidden before any of them runs.
     */
    public void onMenuSelected(int index) {
        shortcutsVisible = false;

        switch (index) {
            case 0:
                openScreen(4);
                break;
            case 1:
                openScreen(2);
                break;
            case 2:
                openScreen(3);
                break;
            case 3:
                openScreen(6);
                break;
            case 4:
                SettingsMenu.presenceSettings.show(AppCanvas.getCurrentScreen());
                break;
        }
    }

    /**
     * Cases 0 to 7 follow the menu item order; any other index does nothing.
     */
    public void openScreen(int index) {
        switch (index) {
            case 0:
                Twogo.friendsScreen.show();
                break;
            case 1:
                // The add-friend search form is reset to the Friends group on every open.
                Twogo.addFriendMenu.searchForm.setGroup("Friends");
                Twogo.addFriendMenu.show();
                break;
            case 2:
                Twogo.roomList.show();
                break;
            case 3:
                Twogo.activeChats.show();
                break;
            case 6:
                Twogo.goCreditsScreen.show(this);
                break;
            case 5:
                Twogo.newsScreen.show();
                break;
            case 4:
                // The profile screen returns to this menu and starts in its loading state; the
                // list refresh is requested only after it is shown.
                Twogo.profileScreen.setPreviousScreen(this);
                Twogo.profileScreen.setLoading(true);
                Twogo.profileScreen.show();
                Twogo.connection.refreshList();
                break;
            case 7:
                Twogo.settingsMenu.show();
                break;
        }
    }

    /**
     * Recomputing the marks on each showNotify picks up window changes made while other screens
     * were in front.
     */
    public void showNotify() {
        updateMenuItems();
        updateGroupItems();
    }

    /**
     * Shortcut keys count only when keysEnabled is set. Otherwise keys '1' to '9' become indices 0
     * to 8; e.g. '3' gives 2, the room list, and '9' gives 8, which matches no case.
     */
    public void onKeyPress(int keyCode, int gameAction) {
        if (keysEnabled && handleShortcutKey(keyCode)) {
            repaint();
        } else if (keyCode >= '1' && keyCode < '1' + 9) {
            // number keys 1-9 open the screens directly
            openScreen(keyCode - '1');
        } else {
            // Any other key gets BaseScreen's default handling.
            super.onKeyPress(keyCode, gameAction);
        }
    }

}
