import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Contact that can be inserted into Menu's.
 */
public class ContactItem extends OptionItem
{
	/** Icon-centered-Y in list-item with 1-line-text. */
	private static final int iconCenterY = 2 + (Config.fontMedium.getHeight() >> 1);
	
	/** Item Height */
	private int itemHeight = -1;

	private Image icon;
	
	/** Subtitle String */
	private boolean hasFixedSubtitle;
	private String subtitle;
	private ChatContact subtitleSource;
	
	/**
	 * A fixed subtitle also suppresses the photo. subtitle must be non-null here, since there is
	 * no contact to fall back on.
	 */
	public ContactItem(String title, int icon, int color, MenuListener listener, String subtitle)
	{
		super(title, icon, color, listener);
		this.subtitle = subtitle;
		hasFixedSubtitle = true;
	}
	
	/**
	 * The contact serves as both listener and subtitle source. subtitle stays null, so the status
	 * text is read live.
	 */
	public ContactItem(String title, int icon, int color, ChatContact contact)
	{
		super(title, icon, color, contact);
		subtitleSource = contact;
	}

	/** Computes layout values. */
	public void computeLayout()
	{
		// single line
		height = 2 + Config.fontMedium.getHeight() + 2; //text

		//icon size
		if (iconIndex != -1)
		{
			// The row grows to fit the icon plus 2 px padding above and below.
			int iconRowHeight = 2 + Icons.getIconHeight() + 2;
			if (iconRowHeight > height) height = iconRowHeight;
		}

		centerY = height >> 1;
		// Adds a gap and a small-font line for the subtitle. For example, height 20 and small font
		// 12 give 34.
		itemHeight = height + 2 + Config.fontSmall.getHeight();

		//avatar size
		if (Icons.current > 0)
		{
			// The avatar size plus padding can raise the height further. For example,
			// Icons.current 40 gives 44.
			int avatarRowHeight = 2 + Icons.current + 2;
			if (avatarRowHeight > itemHeight) itemHeight = avatarRowHeight;
		}
	}

	/**
	 * -1 marks the layout stale. getPreferredHeight recomputes it on the next call.
	 */
	protected final void resetLayout()
	{
		height = -1;
		itemHeight = -1;
	}

	public int getPreferredHeight()
	{
		if (itemHeight == -1) computeLayout();
		return itemHeight;
	}

	public void setIcon(Image icon)
	{
		this.icon = icon;
		// A new photo invalidates the cached heights.
		resetLayout();
	}

	private String getSubtitle()
	{
		if(subtitle == null)
			return subtitleSource.getStatusText();
		else
			return subtitle;
	}
	
	public void paint(Graphics g, int windowWidth, int windowHeight, boolean focused)
	{
		//draw background
		int x = 0, y0 = 0;
		if (focused)
		{
			if (Config.getLoadState() == 2)
			{ //draw background texture
				// The texture spans the screen width minus the border on both sides, in screen
				// coordinates.
				int dx = -g.getTranslateX() + ItemListScreen.borderWidth,
					x2 = dx + AppCanvas.screenWidth - ItemListScreen.borderWidth * 2;
				GraphicsTextUtil.drawBevelBar(g, Icons.barImage, dx, y0, x2, itemHeight);
			}
			else
			{ //draw background gradient
				GraphicsTextUtil.drawGradientRect(g, -g.getTranslateX(), y0, AppCanvas.screenWidth, itemHeight, Config.focusTopStartColor, Config.focusTopEndColor);
			}
		}

		int childMarkRight = windowWidth - 2; //width available
		y0 = 2; //small gap on top

		//draw icon
		int x0 = x;
		Icons.drawIcon(g, iconIndex, x0, iconCenterY, Graphics.LEFT | Graphics.VCENTER);
		x0 += Icons.getIconWidth() + 2;

		//draw photo
		if (focused && Settings.showAvatars && !hasFixedSubtitle)
		{
			// The photo frame is an Icons.current square centred vertically. The border is drawn
			// even before an image loads.
			int siz = Icons.current, siz2 = Icons.current;
			int y = windowHeight - siz;
			y >>= 1;
			if(icon != null)
				g.drawImage(icon, childMarkRight, y, Graphics.RIGHT | Graphics.TOP);
			g.setColor(Config.borderColor);
			g.drawRect(childMarkRight - siz, y, siz, siz2);

			childMarkRight -= siz + 2;
		}
		// subtitleRight is taken before the lock and star icons are placed, so the subtitle may run
		// beneath them while the title may not.
		final int subtitleRight = childMarkRight;
		
		if (locked)
		{
			Icons.drawIcon(g, 25, childMarkRight, iconCenterY, Graphics.RIGHT | Graphics.VCENTER);
			childMarkRight -= Icons.getIconWidth() + 2;
		}
		
		if (starred)
		{
			Icons.drawIcon(g, 10, childMarkRight, iconCenterY, Graphics.RIGHT | Graphics.VCENTER);
			childMarkRight -= Icons.getIconWidth() + 2;
		}
		final int titleRight = childMarkRight;

		//draw text
		if (highlighted)
			g.setColor(Config.highlightColor);
		else if (textColor != -1)
			g.setColor(textColor);
		else if (focused) //set text colour
			g.setColor(Config.focusedTextColor);
		else
			g.setColor(Config.itemTextColor);
		
		GraphicsTextUtil.drawFittedString(g, text, x0, y0, titleRight, focused ? Config.fontMediumBold : Config.fontMedium, Graphics.LEFT | Graphics.TOP);


		y0 += g.getFont().getHeight() + 2; //small gap between labels

		//draw subtitle
		if (focused)
		{
			g.setColor(Config.focusedTextColor);

			GraphicsTextUtil.drawFittedString(g, getSubtitle(), x0, y0, subtitleRight, Config.fontSmall, Graphics.LEFT | Graphics.TOP);
		}
	}
	
	public void onShow()
	{
		super.onShow();
		
		// Showing the row clears the contact's changed flag and fetches its profile image.
		if(subtitleSource != null)
		{
			subtitleSource.setInMyList(false);
			subtitleSource.getProfileImage();
		}
	}
	
	public void onFocus()
	{
		// A photo is requested only when none is set yet.
		if(subtitleSource != null && icon == null)
		{
			subtitleSource.refreshImage();
		}
		super.onFocus();
		
		// Animates from the current height to the preferred height. onBlur passes the same two
		// values in reverse order.
		owner.updateItemHeight(this, getHeight(), getPreferredHeight());
	}
	
	public void onBlur()
	{
		super.onBlur();
		
		owner.updateItemHeight(this, getPreferredHeight(), getHeight());
	}
}
