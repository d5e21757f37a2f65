/**
 * onItemChosen receives the item's display text, not a colour value.
 */
public interface ColorPickerListener
{
	public void onItemChosen(String text);
	public void onBack();
}
