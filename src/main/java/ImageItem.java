/*
 * A list item that shows one fixed image centred on the canvas; its height is the image's height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends Item
{
  private Image image;
  
  public ImageItem(Image image)
  {
    this.image = image;
  }

  public int getHeight()
  {
    return image.getHeight();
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
    // Resets the horizontal translation to zero, so AppCanvas.centerX is measured from the
    // canvas's left edge rather than the item's offset.
    g.translate(-g.getTranslateX(), 0);
    g.drawImage(image, AppCanvas.centerX, 0, Graphics.HCENTER|Graphics.TOP);
  }

  public void sizeChanged(int w, int h)
  {
  }
}
