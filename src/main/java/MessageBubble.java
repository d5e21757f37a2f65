import javax.microedition.lcdui.Graphics;

/**
 * Chat line item that draws an optional bold subject, an optional icon, and the message wrapped so
 * its first line follows them on the same row.
 */
public class MessageBubble extends CachedSizeItem {
	private String subject;
	private int icon = -1;
	private String[] lines;
	private boolean showDivider;

	public MessageBubble(String subject, int iconIndex, String message, boolean showDivider, ItemListScreen view) {
		this.subject = subject;
		icon = iconIndex;
		this.lines = GraphicsTextUtil.wrapTextTwoFonts(message, Config.fontMedium, subject, Config.fontMediumBold, 2, ItemListScreen.viewWidth - 2);
		this.showDivider = showDivider;
	}

	protected int computeHeight() {
		int height = 2;
		height += Config.fontMediumBold.getHeight();
		height += 2;
		// The first wrapped line shares the subject row, so only the remaining lines add height:
		// three lines give 2 + bold height + 2 + two medium line heights.
		height += Config.fontMedium.getHeight() * (lines.length - 1);
		if (icon != -1) {
			int lowerHeight = 2;
			lowerHeight += Icons.getIconHeight();
			lowerHeight += 2;
			// A bubble with an icon is at least tall enough for the icon plus a 2-pixel margin
			// above and below.
			if (lowerHeight > height)
				height = lowerHeight;
		}
		return height;
	}

	public void paint(Graphics g, int w, int h) {
		int x = 2;
		int y = 2;

		if (this.subject != null) {
			g.setColor(AppConstants.colorValues[0]);
			g.setFont(Config.fontMediumBold);
			g.drawString(this.subject, x, y, Graphics.LEFT | Graphics.TOP);
			x += Config.fontMediumBold.stringWidth(this.subject) + 2;
		}

		if (icon != -1) {
			Icons.drawIcon(g, icon, x, y + (Config.fontMediumBold.getHeight() >> 1), Graphics.LEFT | Graphics.VCENTER);
			x += Icons.getIconHeight() + 2;
		}

		g.setColor(AppConstants.colorValues[0]);
		g.setFont(Config.fontMedium);
		g.drawString(lines[0], x, y, Graphics.LEFT | Graphics.TOP);

		// Later lines restart at the left margin rather than after the subject and icon.
		x = 2;
		y += g.getFont().getHeight();
		for (int i = 1; i < lines.length; i++) {
			g.drawString(lines[i], x, y, Graphics.LEFT | Graphics.TOP);
			y += g.getFont().getHeight();
		}

		if (showDivider) {
			g.setColor(Config.borderColor);
			g.drawLine(0, h, w, h);
		}
	}

	public void sizeChanged(int w, int h) {
	}
}
