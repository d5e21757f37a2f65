//Category screen listing the available gateways.
public class GatewayListScreen extends CategoryScreen {
	
	public GatewayListScreen() {
		super("Chatlink", "gateways_list", "gateways_list", Twogo.settingsMenu);
	}
	
	protected void openItem(RoomLink item) {
		// The list is reloaded right after the superclass opens the item, as in AddFriendMenu.
		super.openItem(item);
		this.reload();
	}

}
