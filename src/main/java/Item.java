/*
 * The base for the rows of an ItemListScreen. Subclasses supply size and painting, and the base
 * holds the owner, the text, the menu title and an optional list of labels. Focus, blur and show
 * hooks do nothing unless a subclass overrides them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Item
{
  public Vector labels;
  public ItemListScreen owner;
  public String menuTitle;

  public String text, hint;
  
  public abstract int getHeight();
  public abstract int getPreferredHeight();
  public abstract int getWidth();
  public abstract void sizeChanged(int width, int height);
  public abstract void paint(Graphics g, int width, int height, boolean focused);
  
  public void repaint()
  {
    if (owner != null)
      owner.repaint();
  }
  
  public void setOwner(ItemListScreen owner)
  {
    this.owner = owner;
  }
  
  public void onBlur()
  {
  }
  
  public void onFocus()
  {
  }
  
  public boolean isSelectable()
  {
    return true;
  }
  
  public void onShow()
  {
  }
  
  public boolean isActive()
  {
    // Needs owner to be set; repaint, by contrast, does nothing when owner is null.
    return owner.isShown() && owner.getCurrentItem() == this;
  }
  
  public void addLabel(String label)
  {
    // The Vector is created on the first addLabel call, so labels stays null on an item that never
    // gets a label, and removeLabel needs an earlier addLabel.
    if (labels == null)
      labels = new Vector(1, 1);
    labels.addElement(label);
  }

  public void removeLabel(String label)
  {
    labels.removeElement(label);
  }
}
