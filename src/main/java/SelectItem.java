public class SelectItem extends OptionItem
{
  private static final int[] commandIndexes = new int[]{0, 11, 27, 2, 1, 7, 13, 5};
  /**
   * Unfocused icons are the 4000-based ids, from the gray sheet. Focused icons are the matching
   * plain indexes in commandIndexes; the two arrays are parallel.
   */
  private static final int[] commandIds = new int[]{4000, 4011, 4027, 4002, 4001, 4007, 4013, 4005};
  private int index;
  
  public SelectItem(int index, MenuListener listener)
  {
    super(AppConstants.mainMenuItems[index], -1, commandIds[index], listener);
    this.index = index;
    menuTitle = "Select";
    addLabel(text);
  }
  
  public void onBlur()
  {
    super.onBlur();
    iconIndex = commandIds[index];
  }
  
  public void onFocus()
  {
    super.onFocus();
    // The item whose icon is 4001 shows icon 2000 plus the points when focused.
    if (iconIndex == 4001)
    {
      // Show the icon for the current points
      iconIndex = Settings.getPoints() + 2000;
    }
    else
      iconIndex = commandIndexes[index];
  }
}
