// <category>
//Category screen listing the available gateways.
// </category>
public class GatewayListScreen extends CategoryScreen {
	
	//<constructor>
	public GatewayListScreen() {
		super("Chatlink", "gateways_list", "gateways_list", Twogo.contactScreen);
	}
	//</constructor>
	
	//<public>
	protected void openItem(RoomLink item) {
		// The list is reloaded right after the superclass opens the item, as in AddFriendScreen3.
		super.openItem(item);
		this.reload();
	}
	//</public>

}
