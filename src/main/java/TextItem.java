/*
 * Item that shows text wrapped to the screen width in one font and color, computing its height on
 * first request.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends Item {
	private static final Font defaultFont = Config.fontMedium;
	private static final int defaultColor = Config.textColor;

	private Font font;
	private int color;
	private int itemHeight = -1;
	private int cachedHeight = -1;
	private String[] lines;

	public TextItem(String text) {
		this(defaultFont, text);
	}

	public TextItem(Font font, String text) {
		// Null text is rejected, while a null font falls back to the default medium font.
		if (text == null)
			throw new IllegalArgumentException();
		if (font == null) {
			this.font = defaultFont;
		}
		else {
			this.font = font;
		}

		this.color = defaultColor;
		this.lines = GraphicsTextUtil.wrapText(text, this.font, 2, AppCanvas.screenWidth - 2);
	}

	public int getHeight() {
		if (itemHeight == -1)
			computeSize();
		return itemHeight;
	}

	public int getPreferredHeight() {
		if (cachedHeight == -1)
			computeSize();
		return cachedHeight;
	}

	public int getWidth() {
		return -1;
	}

	protected void computeSize() {
		int height = 0;
		height += 2;
		height += font.getHeight() * lines.length;
		// Lines are separated by 2-pixel gaps plus a 2-pixel margin at top and bottom: three lines
		// of a 12-pixel font give 2 + 36 + 4 + 2 = 44.
		height += 2 * (lines.length - 1);
		height += 2;
		itemHeight = height;
		cachedHeight = itemHeight;
	}

	public void paint(Graphics g, int width, int height, boolean selected) {
		g.setColor(color);
		g.setFont(font);
		int y = 2;
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 2, y, Graphics.LEFT | Graphics.TOP);
			y += font.getHeight() + 2;
		}
	}

	public void sizeChanged(int w, int h) {
	}
}
