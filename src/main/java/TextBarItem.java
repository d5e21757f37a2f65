/*
 * A non-selectable-looking item that draws a bold label on one row and a progress bar for value
 * out of maxValue on the row below. setValue stores the new value and repaints at once.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBarItem extends Item
{
  private static final Font font = Config.fontMedium;
  /**
   * Two rows of the medium font, each with 2-pixel margins; with a font height of 14 this gives
   * 36.
   */
  private static final int height = 2 + font.getHeight() + 2 + 2 + font.getHeight() + 2;

  protected int value;
  protected int maxValue;

  public TextBarItem(String text, int maxValue)
  {
    this.text = text;
    this.maxValue = maxValue;
  }

  public void setValue(int value)
  {
    this.value = value;
    repaint();
  }

  public int getHeight()
  {
    return height;
  }

  public int getPreferredHeight()
  {
    return getHeight();
  }

  public int getWidth()
  {
    return -1;
  }

  public void paint(Graphics g, int w, int h, boolean showCursor)
  {
    int y = 2;
    g.setFont(Config.fontMediumBold);
    g.setColor(Config.textColor);
    g.drawString(text, 2, y, Graphics.TOP|Graphics.LEFT);

    // The bar starts below the label row; with a font height of 14 it begins at y 18, so for h 36
    // the bar is 16 pixels high.
    y += Config.fontMedium.getHeight() + 2;
    // The bar is inset 5% of the screen width and spans 90% of it, so a 240-pixel screen gives x
    // 12 and a width of 216.
    GraphicsTextUtil.drawProgressBar(g, AppCanvas.screenWidth * 5/100, y, AppCanvas.screenWidth * 90/100, h - y - 2, Config.fontMedium, value, maxValue, false, false);
  }

  public void sizeChanged(int w, int h)
  {
  }
}
