/**
 * Main menu "News": a server-filled category list, loaded on first show like the rooms list.
 */
public class NewsScreen extends CategoryScreen {

    public NewsScreen() {
        super("News", "news", "news", Twogo.mainMenu);
    }

    /**
     * The list is reloaded right after the superclass opens the item, as in GatewayListScreen.
     */
    protected void openItem(RoomLink item) {
        super.openItem(item);
        // Runs on every open, so each opened item also reloads this list.
        this.reload();
    }
}
