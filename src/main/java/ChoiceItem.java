/**
 * Wraps text to the list view width in the default plain font, then appends each wrapped line to
 * the screen in order as its own ChoiceItem.
 */
public class ChoiceItem extends MarkupTextItem
{
  public static void addItems(String text, ItemListScreen screen)
  {
    String[] choices = GraphicsTextUtil.wrapText(text, Config.fontPlainDefault, 0, ItemListScreen.viewWidth);
    ChoiceItem[] items = new ChoiceItem[choices.length];
    for (int i = 0; i < choices.length; i++)
    {
      items[i] = new ChoiceItem(choices[i], screen);
      screen.appendItem(items[i]);
    }
  }

  protected ChoiceItem(String text, ItemListScreen screen)
  {
    super(text, 0, screen);
  }
}
