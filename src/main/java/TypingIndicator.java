/*
 * Chat row that shows a contact name in a rounded box followed by "is typing...", preceded by a
 * shared label when message times are enabled.
 */
import javax.microedition.lcdui.Graphics;

public class TypingIndicator extends CachedSizeItem {
	private static String typingLabel;
	private Buddy contact;

	public TypingIndicator(Buddy contact) {
		this.contact = contact;
		loadLabel();
	}

	public static void loadLabel() {
		// The label is static, so each new indicator reloads it for every instance.
		typingLabel = ItemListScreen.centerText;
	}

	protected int computeHeight() {
		int h = 0;

		h += 1;
		h += Config.fontSmall.getHeight();
		h += 0;
		h += 1;
		h += 0;

		return h;
	}

	public void paint(Graphics g, int w, int h) {
		int x = 0;
		int y = 0;

		if (Settings.showMsgTimes) {
			g.setColor(AppConstants.colorValues[9]);
			g.drawString(typingLabel, x, y, Graphics.TOP | Graphics.LEFT);
			x += g.getFont().stringWidth(typingLabel);
		}

		x++;
		g.setColor(0x333333);
		GraphicsTextUtil.fillRoundedBox(g, x, y,
				3 + Config.fontSmallBold.stringWidth(contact.getDisplayName()) + 2 + 1, 1 + Config.fontSmall.getHeight() + 1, 2, 2);
		g.setColor(Config.borderColor);
		GraphicsTextUtil.drawRoundRectOutline(g, x, y,
				3 + Config.fontSmallBold.stringWidth(contact.getDisplayName()) + 2 + 1, 1 + Config.fontSmall.getHeight() + 1, 2, 2);

		x += 3;

		g.setFont(Config.fontSmallBold);
		g.setColor(AppConstants.colorValues[0]);
		g.drawString(contact.getDisplayName(), x, y, Graphics.TOP | Graphics.LEFT);
		// The trailing text starts 2 pixels past the box's right edge.
		x = x + Config.fontSmallBold.stringWidth(contact.getDisplayName()) + 2 + 1 + 2;
		g.setFont(Config.fontSmallItalic);
		g.drawString("is typing...", x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void sizeChanged(int w, int h) {
	}
}
