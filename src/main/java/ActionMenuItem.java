/*
 * A menu row that passes its activation to an ItemCommandListener and can draw a selection mark.
 * When it gains focus it makes itself the owning screen's command listener, so both onItemChosen
 * and onSelect call listener.onCommand with this item. The selected flag adds an extra icon at the
 * row's right edge when painted.
 */
import javax.microedition.lcdui.Graphics;

public class ActionMenuItem extends MenuItem implements MenuListener
{
  protected ItemCommandListener listener;
  private boolean selected;

  public ActionMenuItem(String text, int iconIndex, ItemCommandListener listener)
  {
    // A text colour of -1 lets MenuItem.paintWithFont pick the colour from the highlight and
    // cursor state; setting menuTitle next replaces the "Menu" default that the superclass sets.
    super(text, -1, iconIndex);
    addLabel(text);
    menuTitle = text;
    this.listener = listener;
  }

  public ActionMenuItem(String text, int iconIndex, boolean selected, ItemCommandListener listener)
  {
    super(text, -1, iconIndex);
    addLabel(text);
    menuTitle = text;
    this.selected = selected;
    this.listener = listener;
  }

  public ActionMenuItem(String text, String menuTitle, int iconIndex, ItemCommandListener listener)
  {
    super(text, -1, iconIndex);
    addLabel(text);
    this.menuTitle = menuTitle;
    this.listener = listener;
  }

  public boolean isSelected()
  {
    return selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  public void paint(Graphics g, int w, int h, boolean showCursor)
  {
    super.paint(g, w, h, showCursor);
    if (selected)
      Icons.drawIcon(g, 10, w - 5, centerY, Graphics.VCENTER|Graphics.RIGHT);
  }

  public void onFocus()
  {
    super.onFocus();
    // Hands the owning screen's commands to this item, so owner must be set before focus can reach
    // this item.
    owner.setCommandListener(this);
  }

  public void onItemChosen(String text)
  {
    listener.onCommand(this);
  }

  public void onSelect()
  {
    listener.onCommand(this);
  }
}
