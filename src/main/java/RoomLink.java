// Menu item that opens a chat room.
public class RoomLink extends ActionMenuItem {

	private final CategoryScreen list;
	/**
	 * The name sent in the join request by RoomList.openItem, kept apart from the displayed title.
	 */
	private String roomName;

	public RoomLink(CategoryScreen list, String title, int iconID, ItemCommandListener cl, String roomName) {
		super(title, iconID, false, cl);
		this.list = list;
		this.roomName = roomName;
	}
	
	public String getRoomName() {
		return roomName;
	}

}
