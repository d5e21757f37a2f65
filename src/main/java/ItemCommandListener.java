//Listener notified when a UI component is submitted.
public interface ItemCommandListener {
	
	/**
	 * Receives the item that was submitted. A Button passes itself.
	 */
	public void onCommand(Item item);

}
