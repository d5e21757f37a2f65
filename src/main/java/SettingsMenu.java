/**
 * The "Settings" hub: one entry per settings screen. The chat settings are the shared
 * Twogo.chatSettingsScreen; the other children are built on first use, because GatewayListScreen reads
 * Twogo.settingsMenu in its constructor.
 */
public class SettingsMenu extends BaseScreen implements ItemCommandListener {

    /** The presence chooser, opened from the shortcut overlay and the own profile. */
    public static final PresenceMenu presenceSettings = new PresenceMenu();

    /**
     * The order must match the case numbers in onCommand.
     */
    private static final String[] labels = {
        "Chat and Text", "Alerts and Sounds", "Friends List", "Change Password", "Gateways"
    };

    private AlertSettingsScreen alertSettings;
    private FriendsListSettingsScreen friendSettings;
    private ChangePasswordScreen passwordScreen;
    private GatewayListScreen gatewayScreen;

    public SettingsMenu() {
        super("Settings");
        for (int i = 0; i < labels.length; i++) {
            ActionMenuItem item = new ActionMenuItem(labels[i], -1, this);
            item.menuTitle = "Select";
            appendItem(item);
        }
        // Twogo.mainMenu is read once here; a later replacement is not picked up.
        setPreviousScreen(Twogo.mainMenu);
    }

    public void onCommand(Item item) {
        // An item not in the list matches no case, and nothing happens.
        switch (indexOfItem(item)) {
            case 0:
                // The shared chat settings screen is passed this menu as its caller.
                Twogo.chatSettingsScreen.showFrom(this);
                break;
            case 1:
                // Built on first use and kept for later visits.
                if (alertSettings == null) alertSettings = new AlertSettingsScreen();
                alertSettings.show();
                break;
            case 2:
                if (friendSettings == null) friendSettings = new FriendsListSettingsScreen();
                friendSettings.show();
                break;
            case 3:
                if (passwordScreen == null) passwordScreen = new ChangePasswordScreen();
                passwordScreen.show();
                break;
            case 4:
                if (gatewayScreen == null) gatewayScreen = new GatewayListScreen();
                gatewayScreen.show();
                break;
        }
    }

    /**
     * Lists the presence names, index-parallel to AppConstants.typeCodes; the current one is
     * marked and focused. A pick is stored, sent to the server and the own profile refreshed.
     */
    static final class PresenceMenu extends BaseScreen implements ItemCommandListener {

        PresenceMenu() {
            super("Change Presence");
            // The loop follows typeCodes, so presenceNames needs at least as many entries.
            for (int i = 0; i < AppConstants.typeCodes.length; i++) {
                ActionMenuItem item = new ActionMenuItem(AppConstants.presenceNames[i],
                        GraphicsTextUtil.charCodeScore(AppConstants.typeCodes[i]), this);
                item.menuTitle = "Select";
                appendItem(item);
            }
        }

        public void show(ItemListScreen previous) {
            // Opening the chooser from itself keeps the earlier back target.
            if (previous != this) {
                setPreviousScreen(previous);
            }
            for (int i = 0; i < size(); i++) {
                // If no code equals the stored one, nothing is marked and the focus stays where it
                // was.
                boolean current = AppConstants.typeCodes[i] == Settings.selectedChar;
                ((ActionMenuItem) getItem(i)).setSelected(current);
                if (current) {
                    setFocusIndex(i);
                }
            }
            show();
        }

        public void onCommand(Item item) {
            // The order is store, send to the server, refresh the profile, then go back.
            Settings.selectedChar = AppConstants.typeCodes[indexOfItem(item)];
            Twogo.connection.sendPresence();
            // The own profile is refreshed only while the profile screen has no current user set.
            if (Twogo.profileScreen.getCurrentUser() == null) {
                Twogo.profileScreen.showProfile();
            }
            // Returns to the screen passed to show, or to the earlier one if the chooser was
            // opened from itself.
            goBack();
        }
    }
}
