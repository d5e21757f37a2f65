/*
 * Draws a single-line option row in a list and routes its input to a MenuListener. paint fills the
 * focused background with the bar image or a two-part gradient, places the star and lock icons at
 * the right edge and the optional icon at the left, then fits the title between them. On focus the
 * row hands its listener to the owning list. A pointer tap sends the listener a label chosen by
 * the listener's type, and dismiss opens the owner's menu.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class OptionItem extends MenuItem implements PointerListener
{
	/**
	 * MenuItem subclass; draws an option list item and handles
	 * pointer input.
	 */
	
	private MenuListener listener;
	protected boolean starred, locked;
	
	public OptionItem(String title, int icon, int color, MenuListener listener)
	{
		super(title, icon, color);
		this.listener = listener;
	}
	
	public boolean getStarred()
	{
		return starred;
	}
	
	public void setStarred(boolean starred)
	{
		this.starred = starred;
	}
	
	public boolean getLocked()
	{
		return locked;
	}
	
	public void setLocked(boolean locked)
	{
		if(this.locked == locked) return;
		this.locked = locked;
	}
	
	public void paint(Graphics g, int windowWidth, int windowHeight, boolean focused)
	{
		//draw background
		int x = 0;
		if (focused)
		{
			// The image path needs load state 2 and a loaded bar image; otherwise the gradient is
			// drawn.
			if (Config.getLoadState() == 2 && Icons.barImage != null) //draw background image
			{
				int dx = -g.getTranslateX();
				// In landscape the bar is tiled across the screen width; translating by dx makes x
				// 0 the screen's left edge, and translating back restores item coordinates for the
				// rest of paint.
				if (ItemListScreen.isLandscape)
				{
					g.translate(dx, 0);
					GraphicsTextUtil.drawTiledImageRow(g, Icons.barImage, 0, centerY, AppCanvas.screenWidth, 2);
					g.translate(-dx, 0);
				}
				else
					g.drawImage(Icons.barImage, dx + AppCanvas.centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
			}
			else
			{ //draw background gradient
				GraphicsTextUtil.drawGradientRect(g, x, 0, windowWidth, centerY, Config.focusTopStartColor, Config.focusTopEndColor);
				// The top gradient covers 0 to centerY and the bottom one starts at centerY with
				// height centerY - 1.
				GraphicsTextUtil.drawGradientRect(g, x, centerY, windowWidth, centerY - 1, Config.focusBottomStartColor, Config.focusBottomEndColor);
			}
		}
		
		// Each drawn icon moves this limit left by the icon width plus 2 so the title stops before
		// the icons; with width 176 and 12 px icons it goes 174, then 160, then 146.
		int checkMarkRight = windowWidth - 2; //width available
		if (starred)
		{
			Icons.drawIcon(g, 10, checkMarkRight, centerY, Graphics.RIGHT | Graphics.VCENTER);
			checkMarkRight -= Icons.getIconWidth() + 2;
		}
		if (locked)
		{
			Icons.drawIcon(g, 25, checkMarkRight, centerY, Graphics.RIGHT | Graphics.VCENTER);
			checkMarkRight -= Icons.getIconWidth() + 2;
		}
		int x0 = 2;
		if (iconIndex != -1)
		{
			drawIcon(g, iconIndex, x0, centerY, Graphics.LEFT | Graphics.VCENTER);
			x0 += Icons.getIconWidth() + 2;
		}

		//Set colour
		if (highlighted)
			g.setColor(Config.highlightColor);
		else
			if (textColor != -1)
				g.setColor(textColor);
			else
				if (focused)
					g.setColor(Config.focusedTextColor);
				else
					g.setColor(Config.itemTextColor);
		
		//draw item title
		Font f = focused ? Config.fontMediumBold : Config.fontMedium;
		// This centres the title vertically; for example, centerY 10 with a 14 px font gives y0 3.
		int y0 = centerY - (f.getHeight() >> 1);
		GraphicsTextUtil.drawFittedString(g, text, x0, y0, checkMarkRight, f, Graphics.LEFT | Graphics.TOP);
	}
	
	public void onFocus()
	{
		super.onFocus();
		
		// On focus, the parent list takes this row's listener.
		owner.setCommandListener(listener);
	}
	
	public void onPointer(int x, int y)
	{
		// The label depends on the listener's runtime type: "View", "Show/Hide", or "Chat" for any
		// other listener.
		if(listener instanceof FriendRequestItem)
			listener.onItemChosen("View");
		else if(listener instanceof FriendGroup)
			listener.onItemChosen("Show/Hide");
		else
			listener.onItemChosen("Chat");
	}
	public void dismiss()
	{
		owner.openMenu();
	}
}
