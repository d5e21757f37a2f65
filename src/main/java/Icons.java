import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Icons
{
  private static final int[] starHues = new int[]{35600, 27700, 29100, 8500, 11300, 22400, 19000, 5000, 6200, 6200, 0};
  private static Image backgroundImage;
  
  public static Image bubbleImage, sendImage, dividerImage;
  public static Image barImage;
  
  public static int current = -1;
  
  private static Image[] toggleIcons = new Image[2];
  private static Image[] starIcons = new Image[11];

  private static Image iconSheet;
  private static Image grayIconSheet;
  private static Image fixedIcon;
  private static Image markerSheet;

  private static Hashtable emoticonCodes = new Hashtable();
  static
  {
	  //Adding emoticon codes
	  emoticonCodes.put(":-)",     new Integer(0));
	  emoticonCodes.put(";-)",     new Integer(1));
	  emoticonCodes.put(":-(",     new Integer(2));
	  emoticonCodes.put(":-D",     new Integer(3));
	  emoticonCodes.put(":-e",     new Integer(4));
	  emoticonCodes.put("(A)",     new Integer(5));
	  emoticonCodes.put(":-$",     new Integer(6));
	  emoticonCodes.put(":-S",     new Integer(7));
	  emoticonCodes.put("8-)",     new Integer(8));
	  emoticonCodes.put(";-(",     new Integer(9));
	  emoticonCodes.put(":'(",     new Integer(10));
	  emoticonCodes.put("<o)",     new Integer(11));
	  emoticonCodes.put("^_^",     new Integer(12));
	  emoticonCodes.put(":o(",     new Integer(13));
	  emoticonCodes.put("+o(",     new Integer(13));
	  emoticonCodes.put("8-|",     new Integer(14));
	  emoticonCodes.put("}:>",     new Integer(15));
	  emoticonCodes.put(":-|",     new Integer(16));
	  emoticonCodes.put(":-}",     new Integer(17));
	  emoticonCodes.put(":-Z",     new Integer(18));
	  emoticonCodes.put(":-O",     new Integer(19));
	  emoticonCodes.put(":-P",     new Integer(20));
	  emoticonCodes.put(":-/",     new Integer(21));
	  emoticonCodes.put(":-\\",    new Integer(21));
	  emoticonCodes.put(";-}",     new Integer(22));
	  emoticonCodes.put("=))",     new Integer(23));
	  emoticonCodes.put("|-O",     new Integer(24));
	  emoticonCodes.put(":-#",     new Integer(25));
	  emoticonCodes.put("X_X",     new Integer(26));
	  emoticonCodes.put("%-S",     new Integer(27));
	  emoticonCodes.put("|-|",     new Integer(28));
	  emoticonCodes.put("(C)",     new Integer(29));
	  emoticonCodes.put("(F)",     new Integer(30));
	  emoticonCodes.put("(W)",     new Integer(31));
	  emoticonCodes.put("(X)",     new Integer(32));
	  emoticonCodes.put("(H)",     new Integer(33));
	  emoticonCodes.put("(B)",     new Integer(34));
	  emoticonCodes.put("(M)",     new Integer(35));
	  emoticonCodes.put("(G)",     new Integer(36));
	  emoticonCodes.put("(!)",     new Integer(37));
	  emoticonCodes.put("(i)",     new Integer(38));
	  emoticonCodes.put("(Y)",     new Integer(39));
	  emoticonCodes.put("(N)",     new Integer(40));
	  emoticonCodes.put("($)",     new Integer(41));
	  emoticonCodes.put("(*)",     new Integer(42));
	  emoticonCodes.put("(\u0001)",    new Integer(44));
	  emoticonCodes.put("(E)",    new Integer(43));
  }

  public static void setBackgroundImage(byte[] bytes)
  {
    if (bytes == null)
    {
      backgroundImage = null;
      System.gc();
      return;
    }
    backgroundImage = GraphicsTextUtil.createImageFromBytes(bytes);
  }
  
  public static void loadIcons()
  {
    grayIconSheet = toGrayscale(iconSheet);
    fixedIcon = tintImage(sliceIcon(0), 4500);
    starIcons[0] = sliceIcon(1);
    for (int i = 0; i < 9; ++i)
      starIcons[i] = tintImage(starIcons[0], starHues[i]);
    
    starIcons[9] = sliceIcon(3);
    starIcons[10] = sliceIcon(13);
    
    Image sourceIcon = sliceIcon(27);
    toggleIcons[0] = tintImage(sourceIcon, Config.iconHues[2]);
    toggleIcons[1] = tintImage(sourceIcon, Config.iconHues[3]);
    
    System.gc();
    AppCanvas.logMessage("IconW" + Icons.getIconWidth(), true);
  }
  
  private static Image sliceIcon(int index)
  {
    return sliceImage(index, Icons.getIconWidth(), iconSheet);
  }
  
  private static Image sliceImage(int index, int imageWidth, Image image)
  {
    return Image.createImage(image, index * imageWidth, 0, imageWidth, imageWidth, 0);
  }
  
  private static Image toGrayscale(Image icon)
  {
    int[] pixels = new int[icon.getHeight() * icon.getWidth()];
    icon.getRGB(pixels, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
    for (int i = 0; i < pixels.length; i++)
    {
      int alpha = (pixels[i] & 0xFF000000) >> 24;
      int r = (pixels[i] & 0x00FF0000) >> 16;
      int g = (pixels[i] & 0x0000FF00) >> 8;
      int b = pixels[i] & 0x000000FF;
      int gray = (299*r)/1000 + (587*g)/1000 + (114*b)/1000;
      
      pixels[i] = (alpha << 24) + (gray << 16) + (gray << 8) + gray;
    }
    return Image.createRGBImage(pixels, icon.getWidth(), icon.getHeight(), true);
  }
  
  private static Image tintImage(Image icon, int hue)
  {
    if (icon == null)
      return null;
    if (hue < 0)
      return toGrayscale(icon);
    
    int[] hsv = new int[3];
    int[] pixels = new int[icon.getHeight() * icon.getWidth()];
    icon.getRGB(pixels, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
    for (int i = 0; i < pixels.length; i++)
    {
      int alpha = (pixels[i] & 0xFF000000) >> 24;
      
      GraphicsTextUtil.rgbToHsv(pixels[i], false, hsv);

      GraphicsTextUtil.hsvToRgb(hue, hsv[1], hsv[2], hsv);
      pixels[i] = (alpha << 24) + (hsv[0] << 16) + (hsv[1] << 8) + hsv[2];
    }
    return Image.createRGBImage(pixels, icon.getWidth(), icon.getHeight(), true);
  }
  
  public static int emoticonIndex(String code)
  {
	  if (emoticonCodes.containsKey(code))
	    return ((Integer) emoticonCodes.get(code)).intValue();
	  else
		return -1;
  }
  
  public static void drawMarker(Graphics g, int index, int x, int y, int anchor)
  {
    if (index == -1)
      return;
    g.drawRegion(markerSheet,
      index * getMarkerWidth(),
      0,
      getMarkerWidth(),
      getMarkerHeight(),
      Sprite.TRANS_NONE,
      x,
      y,
      anchor);
  }
  
  public static void drawIcon(Graphics g, int index, int x, int y, int anchor)
  {
    if (index == -1)
      return;
    Image src = null;
    if (index < 30)
      src = iconSheet;
    else
    {
		if (index == 1000)
		{
			src = fixedIcon;
			index = 0;
		}
		else if (index < 2011)
		{
			src = starIcons[index - 2000];
			index = 0;
		}
		else if (index < 3002)
		{
			src = toggleIcons[index - 3000];
			index = 0;
		}
		else if (index < 4029)//4000..4028
		{
			src = grayIconSheet;
			index -= 4000;
		}
    }
    if (src == null)
      return;
    g.drawRegion(src,
      index * getIconWidth(),
      0,
      getIconWidth(),
      getIconHeight(),
      Sprite.TRANS_NONE,
      x,
      y,
      anchor);
  }
  
  public static void setMarkerImage(byte[] data)
  {
    if (data == null || data.length == 0)
      return;
    markerSheet = GraphicsTextUtil.createImageFromBytes(data);
  }
  
  public static void setIconSheet(byte[] data)
  {
    if (data == null || data.length == 0)
      return;
    iconSheet = GraphicsTextUtil.createImageFromBytes(data);
  }

  public static int getMarkerHeight()
  {
    return markerSheet.getHeight();
  }
  
  public static int getMarkerWidth()
  {
    return getMarkerHeight();
  }
  
  public static int getIconWidth()
  {
    return iconSheet.getHeight();
  }
  
  public static int getIconHeight()
  {
    return getIconWidth();
  }
  
  public static Image getBackgroundImage()
  {
    return backgroundImage;
  }
}
