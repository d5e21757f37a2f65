/*
 * A single-line menu row with an optional icon and a text label. The height is worked out lazily
 * from the medium font and the icon size, and the vertical centre found then is used to place the
 * cursor bar, the icon and the text. When the row has the cursor, a bar image or a two-part
 * gradient is drawn behind it and the label switches to the bold font.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuItem extends Cell
{
  protected int textColor;
  protected boolean highlighted;
  protected int iconIndex = -1;
  /**
   * Both start at -1 to mean "not yet computed", and getHeight fills them on first use.
   */
  protected int height = -1, centerY = -1;

  public MenuItem(String text, int textColor, int icon)
  {
    menuTitle = "Menu";
    this.text = text;
    this.textColor = textColor;
    this.iconIndex = icon;
  }

  public int getIconIndex()
  {
    return iconIndex;
  }

  public void setText(String text)
  {
    setText(text, true);
  }

  public void setText(String text, boolean repaint)
  {
    this.text = text;
    if (repaint)
      repaint();
  }

  public String getText()
  {
    return text;
  }

  public void setIconIndex(int index)
  {
    setIconIndex(index, true);
  }

  public void setIconIndex(int index, boolean repaint)
  {
    this.iconIndex = index;
    if (repaint)
      repaint();
  }

  public void setTextColor(int textColor)
  {
    setTextColor(textColor, true);
  }

  public void setTextColor(int textColor, boolean repaint)
  {
    this.textColor = textColor;
    if (repaint)
      this.repaint();
  }

  public void setHighlighted(boolean highlighted)
  {
    this.highlighted = highlighted;
  }

  public int getHeight()
  {
    if (height == -1)
      computeLayout();
    return height;
  }

  public int getPreferredHeight()
  {
    return getHeight();
  }

  protected void computeLayout()
  {
    // For example, with a font height of 14 and an icon height of 16, the text needs 18 and the
    // icon needs 20, so height is 20 and centerY is 10.
    height = /*margin*/2 + Config.fontMedium.getHeight() + /*margin*/2;
    if (iconIndex != -1)
    {
      int h2 = /*margin*/2 + Icons.getIconHeight() + /*margin*/2;
      if (h2 > height)
        height = h2;
    }
    centerY = height >> 1;
  }

  public int getWidth()
  {
    return -1;
  }

  public void paint(Graphics g, int w, int h, boolean showCursor)
  {
    if (showCursor)
      paintWithFont(g, w, h, showCursor, Config.fontMediumBold);
    else
      paintWithFont(g, w, h, showCursor, Config.fontMedium);
  }

  void paintWithFont(Graphics g, int w, int h, boolean showCursor, Font font)
  {
    int x = 0;
    if (showCursor)
    {
      // The bar image is used only when Config.getLoadState() returns 2 and the image exists;
      // otherwise the cursor is drawn as a gradient.
      if (Config.getLoadState() == 2 && Icons.barImage != null)
      {
        int translateX = -g.getTranslateX();
        // In landscape the translation is undone so the bar tiles across the whole screen width;
        // in portrait a single bar image is centred on the screen centre.
        if (ItemListScreen.isLandscape)
        {
          g.translate(translateX, 0);
          GraphicsTextUtil.drawTiledImageRow(g, Icons.barImage, 0, centerY, AppCanvas.screenWidth, 2);
          g.translate(-translateX, 0);
        }
        else
          g.drawImage(Icons.barImage, translateX + AppCanvas.centerX, centerY, Graphics.HCENTER|Graphics.VCENTER);
      }
      else
      {
        // The cursor is split at centerY into two gradients; for a height of 20, the top one
        // covers rows 0 to 9 and the bottom one covers rows 10 to 18.
        GraphicsTextUtil.drawGradientRect(g, x, 0, w, centerY, Config.cursorTopStartColor, Config.cursorTopEndColor);
        GraphicsTextUtil.drawGradientRect(g, x, centerY, w, centerY - 1, Config.cursorBottomStartColor, Config.cursorBottomEndColor);
      }
    }

    // Text starts after a 2-pixel margin, and when there is an icon it also moves past the icon
    // width plus another margin.
    int offX = 2/*margin*/;
    if (iconIndex != -1)
    {
      drawIcon(g, iconIndex, offX, centerY, Graphics.VCENTER|Graphics.LEFT);
      offX += Icons.getIconWidth() + 2/*margin*/;
    }

    // Colour precedence is highlight first, then an explicit textColor (any value other than -1),
    // then the selected colour when the cursor is on the row, then the default.
    if (highlighted)
      g.setColor(Config.highlightTextColor);
    else if (textColor != -1)
      g.setColor(textColor);
    else if (showCursor)
      g.setColor(Config.selectedTextColor);
    else
      g.setColor(Config.textColor);
    g.setFont(font);
    // Centres the text vertically; with centerY 10 and a font height of 14, the top of the text
    // sits at y 3.
    g.drawString(text, offX, centerY - (font.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
  }

  /**
   * A hook that subclasses can override to change how the icon is drawn; by default it delegates
   * to Icons.
   */
  protected void drawIcon(Graphics g, int index, int x, int y, int anchor)
  {
    Icons.drawIcon(g, index, x, y, anchor);
  }

  public void sizeChanged(int w, int h)
  {
  }
}
