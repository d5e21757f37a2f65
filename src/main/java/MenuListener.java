/**
 * Callback for menu rows: onItemChosen receives the chosen label text.
 */
public interface MenuListener
{
	public void onItemChosen(String text);
	public void onSelect();
}
