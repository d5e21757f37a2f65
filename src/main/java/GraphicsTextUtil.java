/*
 * Static helpers for a MIDP user interface: drawing bars, buttons, gradients and stretched images;
 * converting colours between packed RGB, channel arrays and HSV; splitting, wrapping, replacing
 * and filtering strings; and hand-rolled UTF-8 encoding. The drawing methods share mutable static
 * state. drawBevelBar samples its colours once and reuses them until resetEdgeColors is called.
 * drawGradientRect works in three static scratch arrays. drawFittedString measures the ellipsis
 * once per font style and size. The wrapping entry points all funnel into
 * wrapTextTwoFontsIndented, which builds on split.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.wireless.messaging.MessageConnection;

public final class GraphicsTextUtil
{
	/**
	 * Scratch channel arrays for drawGradientRect; every call overwrites them, so their contents
	 * mean nothing between calls.
	 */
	private static int[] startRgb = new int[3];
	private static int[] endRgb  = new int[3];
	private static int[] rgbStep = new int[3];

	/**
	 * Seeded from the clock, so sequences differ between runs.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	public static int randomBelow(int ceiling)
	{
		// The remainder lies strictly between -ceiling and ceiling, so its absolute value falls in
		// 0..ceiling-1; a ceiling of zero throws ArithmeticException from the modulo.
		return Math.abs(random.nextInt() % ceiling);
	}

	/**
	 * Maps "style size" keys to the Integer pixel width of "..." for that font, filled lazily by
	 * ellipsisWidth.
	 */
	private static final Hashtable fontWidthCache = new Hashtable(4);

	public static String removeSeparators(String value)
	{
		return replace(value, Twogo.connection.getSeparator(), "");
	}

	public static boolean containsString(String[] items, String value)
	{
		// Null entries in items are allowed because the comparison is called on value.
		if (items == null || value == null) {throw new IllegalArgumentException();}
		for (int i = 0; i < items.length; ++i)
		{
			if (value.equals(items[i])) return true;
		}
		return false;
	}

	public static boolean containsInt(int[] items, int value)
	{
		if (items == null) {throw new IllegalArgumentException();}
		for (int i = 0; i < items.length; ++i)
		{
			if (items[i] == value) return true;
		}
		return false;
	}

	/**
	 * Expects "WIDTHxHEIGHT", e.g. "176x208" gives {176, 208}; text without an 'x' yields a single
	 * piece, and reading the second index then throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] parseSize(String item)
	{
		int[] result = new int[2];
		String[] numbers = split(item, 'x');
		result[0] = Integer.parseInt(numbers[0]);
		result[1] = Integer.parseInt(numbers[1]);
		return result;
	}

	public static int parsePreviousIndex(String value)
	{
		// Converts a one-based number to a zero-based index, clamped at zero: "3" gives 2, and "0"
		// gives 0.
		int num = Integer.parseInt(value) - 1;
		return Math.max(num, 0);
	}

	/**
	 * Cached bevel colours: indices 0 and 1 hold the top two image rows, index 3 the bottom row
	 * and index 2 the one above it; -1 marks them as not yet sampled.
	 */
	private static int[] edgeColors = new int[4];
	private static int fillColor;

	public static void fillTaperedDown(Graphics g, int left, int right, int top, int height)
	{
		// Each row is inset one more pixel on both sides, giving a downward-narrowing trapezoid;
		// left 0, right 10, height 3 draws rows spanning 0..10, 1..9 and 2..8.
		for (int i = 0; i < height; ++i)
		{
			g.drawLine(left + i, top + i, right - i, top + i);
		}
	}

	public static void fillTaperedUp(Graphics g, int left, int right, int y, int height)
	{
		for (int i = 0; i < height; ++i)
		{
			// Same taper as fillTaperedDown, but rows move upward from y, so the shape narrows
			// toward the top.
			g.drawLine(left + i, y - i, right - i, y - i);
		}
	}

	public static final void splitRgb(int color, int[] rgb)
	{
		rgb[0] = (color & 0x00ff0000) >> 16;
		rgb[1] = (color & 0x0000ff00) >> 8;
		rgb[2] = (color & 0x000000ff);
	}

	public static final int joinRgb(int[] rgb)
	{
		// Inverse of splitRgb; channels must already be within 0..255, otherwise the shifted
		// values spill into neighbouring channels.
		return (rgb[0] << 16) + (rgb[1] << 8) + rgb[2];
	}

	public static final int clampChannel(int value, int step)
	{
		int result;
		result = value + step;
		// A negative sum is reflected to its absolute value rather than clamped to zero, while
		// sums above 255 are capped.
		if (result < 0) result = -result;
		if (result > 255) result = 255;
		return result;
	}

	// Forces the bevel colours to be sampled again from the next image.
	public static void resetEdgeColors()
	{
		fillColor = -1;
		for (int i = 0; i < edgeColors.length; ++i)
		{
			edgeColors[i] = -1;
		}
	}

	public static void drawTiledImageRow(Graphics g, Image image, int x, int y, int width, int modifier)
	{
		// Draws the left half of the image at x and the right half flush against the right edge,
		// then fills between them by repeating the single pixel column at the image's midpoint.
		// With an image 10 wide and width 30, the halves land at x and x+25, and columns x+5..x+25
		// are filled.
		int lengthAfterBegin = width - image.getWidth();
		int halfWidth = image.getWidth() >> 1;
		g.drawRegion(image,         0, 0, halfWidth,              image.getHeight(), 0, x,            y, Graphics.LEFT  | modifier);
		g.drawRegion(image, halfWidth, 0, halfWidth,              image.getHeight(), 0, x + width - halfWidth, y, Graphics.LEFT  | modifier);
		for (int i = 0; i <= lengthAfterBegin; ++i)
		{
			g.drawRegion(image, halfWidth, 0, 1,      image.getHeight(), 0, x + halfWidth  + i, y, Graphics.LEFT  | modifier);
		}
	}

	public static void drawBevelBar(Graphics g, Image image, int x1, int y1, int x2, int y2)
	{
		// Colours are sampled at 40% of the image width, away from any rounded ends; halfEdgeWidth
		// is 2, so two rows are taken from each edge.
		int width = x2 - x1, height = y2 - y1, halfHeight = image.getHeight() >> 1, center = GraphicsTextUtil.percentOf(image.getWidth(), 40), halfEdgeWidth = edgeColors.length >> 1;

		// Sampling happens only while fillColor is still -1, so later calls reuse the cached
		// colours even if a different image is passed, until resetEdgeColors clears them.
		if (fillColor == -1)
		{
			int[] sample = new int[1];
			try
			{
				// Each getRGB reads one pixel; a failure falls back to a configured colour, so the
				// bar still draws.
				image.getRGB(sample, 0, 1, center, halfHeight, 1, 1);
				fillColor = sample[0];
			}
			catch (Throwable t)
			{
				DebugLog.write("");
				fillColor = Config.backgroundColor;
			}
			for (int i = 0; i < halfEdgeWidth; ++i)
			{
				try
				{
					image.getRGB(edgeColors, i, 1, center, i, 1, 1);
				}
				catch (Throwable t)
				{
					DebugLog.write("tileClrTop exp");
					edgeColors[i] = Config.buttonBorderColor;
				}
				try
				{
					// Bottom rows are stored from the end of the array inward: the image's last
					// row goes to index 3, the next to index 2.
					image.getRGB(edgeColors, edgeColors.length - 1 - i, 1, center, image.getHeight() - 1 - i, 1, 1);
				}
				catch (Throwable t)
				{
					DebugLog.write("");
					edgeColors[edgeColors.length - 1 - i] = Config.buttonBorderColor;
				}
			}
		}

		g.setColor(fillColor);
		g.fillRect(x1, y1, width, height);

		// Plain fill first, then the sampled edge rows are drawn over its top and bottom two
		// lines, imitating the image's bevel at any size.
		for (int i = 0; i < halfEdgeWidth; ++i)
		{
			g.setColor(edgeColors[0 + i]);
			g.drawLine(x1, y1 + i, x2, y1 + i);
			g.setColor(edgeColors[edgeColors.length - 1 - i]);
			g.drawLine(x1, y2 - i, x2, y2 - i);
		}
	}

	/* "Progress bars, sliders, etc always have a border"
	 * Style is very sparingly affected by highlight.
	 */
	public static void drawProgressBar(Graphics g, int left, int upper, int width, int height, Font font, int current, int max, boolean selected, boolean displayPercent)
	{
		// drawRect covers width+1 pixels, so shrinking by one keeps the outline inside the
		// requested width.
		width--;
		// max must be nonzero. Example: current 3, max 8 gives 37%, and with width 99 after the
		// decrement the filled part is 99*37/100 = 36 pixels.
		int percentage = (current * 100) / max;

		g.setColor(0x00333333);
		g.fillRect(left, upper, width, height);
		g.setColor(Config.accentColor);
		g.fillRect(left, upper, (width * percentage) / 100, height);
		if (selected)
		{
			g.setColor(Config.outlineColor);
			g.drawRect(left, upper, width, height);
		}
		else
		{
			g.setColor(Config.borderColor);
			g.drawRect(left, upper, width, height);
		}

		if (displayPercent)
		{
			// Vertically centres the label: height 20 and font height 10 place its top at upper+5.
			int verticalPadding = (height >> 1) - (font.getHeight() >> 1) + upper;
			g.setFont(font);
			g.setColor(Config.accentColor);
			// The percentage text starts one pixel right of the filled portion, so it follows the
			// bar's progress.
			g.drawString(percentage + "%", left + 1 + ((width * percentage) / 100), verticalPadding, Graphics.LEFT | Graphics.TOP);
		}
	}

	public static void drawButton(Graphics g, boolean selected, boolean active, int btnBgColor, int leftPosition, int topPosition, int bWidth, int bHeight, Font fontButtons, String label)
	{
		// Same as drawLabeledButton with the configured default border colour.
		drawLabeledButton(g, selected, active, btnBgColor, Config.buttonBorderColor, leftPosition, topPosition, bWidth, bHeight, fontButtons, label);
	}

	public static void drawLabeledButton(Graphics g, boolean selected, boolean active, int btnBgColor, int buttonBorder, int leftPosition, int topPosition, int bWidth, int bHeight, Font fontButtons, String label)
	{
		// Selected buttons draw both the inner and outer outline in the given border colour;
		// unselected ones draw the inner outline in the disabled colour and the outer one in the
		// outline colour.
		if (selected)
		{
			g.setColor(btnBgColor);
			fillRoundedBox(g, leftPosition, topPosition, bWidth, bHeight, 2, 2);
			g.setColor(buttonBorder);
			drawRoundRectOutline(g, leftPosition + 1, topPosition + 1, bWidth - 2, bHeight - 2, 2, 2);
			g.setColor(buttonBorder);
			drawRoundRectOutline(g, leftPosition, topPosition, bWidth, bHeight, 2, 2);
		}
		else
		{
			g.setColor(btnBgColor);
			fillRoundedBox(g, leftPosition, topPosition, bWidth, bHeight, 2, 2);
			g.setColor(Config.disabledColor);
			drawRoundRectOutline(g, leftPosition + 1, topPosition + 1, bWidth - 2, bHeight - 2, 2, 2);
			g.setColor(Config.outlineColor);
			drawRoundRectOutline(g, leftPosition, topPosition, bWidth, bHeight, 2, 2);
		}
		if (label != null)
		{
			g.setFont(fontButtons);
			// An inactive button always shows disabled text, even when selected.
			if (!active)
			{
				g.setColor(Config.disabledColor);
			}
			else if (selected)
			{
				g.setColor(Config.selectedTextColor);
			}
			else
			{
				g.setColor(Config.textColor);
			}
			// The label is inset 4 pixels on each axis and is neither centred nor clipped to the
			// button.
			g.drawString(label, leftPosition + 2 + 2, topPosition + 2 + 2, Graphics.LEFT | Graphics.TOP);
		}
	}

	public static void drawGradientRect(Graphics g, int x, int y, int width, int height, int rgbStart, int rgbEnd)
	{
		splitRgb(rgbStart, startRgb);
		splitRgb(rgbEnd, endRgb);
		for (int i = 0; i < 3; ++i)
		{
			// height must be nonzero. The step per row is truncated toward zero, so the last row
			// can fall short of rgbEnd: a channel going from 0 to 255 over 100 rows steps by 2 and
			// ends at 198.
			rgbStep[i] = (endRgb[i] - startRgb[i]) / height;
		}
		for (int i = 0; i < height; ++i)
		{
			g.setColor(startRgb[0], startRgb[1], startRgb[2]);
			g.drawLine(x, y + i, x + width, y + i);
			for (int j = 0; j < 3; ++j)
			{
				// Advances from the colour just drawn, so row i gets start + i*step, kept within
				// range by clampChannel.
				startRgb[j] = clampChannel(startRgb[j], rgbStep[j]);
			}
		}
	}

	public static void rgbToHsv(int rgb, boolean computeHue, int[] hsv)
	{
		// Unpacks the 0xRRGGBB channels and delegates; any alpha byte is ignored.
		rgbToHsvInternal((rgb & 0x00ff0000) >> 16, (rgb & 0x0000ff00) >> 8, (rgb & 0x000000ff), computeHue, hsv);
	}

	/* Hue is in hundredths of a degree, saturation and value in percent.
	 * The hue is only computed when computeHue is set.
	 */
	public static void rgbToHsvInternal(int red, int green, int blue, boolean computeHue, int[] hsv)
	{
		// Channels are first scaled to 0..100 with truncation, so nearby RGB values can map to the
		// same HSV.
		int r =100 * red / 255;
		int g = 100 * green / 255;
		int b = 100 * blue / 255;

		int max = max3(r, g, b);
		int min = min3(r, g, b);

		int delta = max - min;

		int tempHue = 0;
		if (computeHue)
		{
			if (max == min)
			{
				// Grey has no hue, so Integer.MIN_VALUE marks it and callers must test for it.
				tempHue = Integer.MIN_VALUE;
			}
			else if (max == r && g >= b)
			{
				// Example: green 0,255,0 scales to 0,100,0 and takes the max == g branch, giving
				// (0 + 12000) % 36000 = 12000, i.e. 120 degrees; pure red gives 0 here.
				tempHue = (6000 * (g - b) / delta);
			}
			else if (max == r && g < b)
			{
				tempHue = (6000 * (g - b) / delta + 36000) % 36000;
			}
			else if (max == g)
			{
				tempHue = (6000 * (b - r) / delta + 12000) % 36000;
			}
			else
			{
				tempHue = (6000 * (r - g) / delta + 24000) % 36000;
			}
		}

		int tempSat;
		if (max == 0)
		{
			tempSat = 0;
		}
		else
		{
			tempSat = (100 * delta / max);
		}

		int tempVal = max;

		hsv[0] = tempHue; // hue;
		hsv[1] = tempSat; // saturation;
		hsv[2] = tempVal; // value;
	}

	public static void hsvToRgb(int hue, int saturation, int value, int[] rgb)
	{
		// Hue is in hundredths of a degree and saturation and value in percent, matching
		// rgbToHsvInternal; j picks the 60-degree sector and f is the position within it on a
		// 0..100 scale.
		int hBy6000 = hue / 6000;
		int j = hBy6000 % 6;
		int f = (hue - 6000 * j) / 60;
		int p = value * (100 - saturation) / 100;
		int q = value * (10000 - (f * saturation)) / 10000;
		int t = value * (10000 - ((100 - f) * saturation)) / 10000;

		// p, q and t are computed in percent first and only then scaled to 0..255, to limit
		// rounding loss.
		value = value * 255 / 100;
		p = p * 255 / 100;
		q = q * 255 / 100;
		t = t * 255 / 100;

		// Example: hue 12000, saturation 100, value 100 gives j 2 and f 0, hence p 0 and value
		// 255, so case 2 yields 0,255,0.
		switch (j)
		{
			case 0:
				rgb[0] = value;
				rgb[1] = t;
				rgb[2] = p;
				break;
			case 1:
				rgb[0] = q;
				rgb[1] = value;
				rgb[2] = p;
				break;
			case 2:
				rgb[0] = p;
				rgb[1] = value;
				rgb[2] = t;
				break;
			case 3:
				rgb[0] = p;
				rgb[1] = q;
				rgb[2] = value;
				break;
			case 4:
				rgb[0] = t;
				rgb[1] = p;
				rgb[2] = value;
				break;
			default: // case 5:
				rgb[0] = value;
				rgb[1] = p;
				rgb[2] = q;
		}
	}

	public static int charCodeScore(char c)
	{
		switch (c)
		{
			// 'U', 'X' and any other character all score 4000; only 'A' and 'B' rank lower.
			case 'A': return 0;
			case 'B': return 1000;
			case 'U': return 4000;
			case 'X': return 4000;
		}
		return 4000;
	}

	public static String stringForChar(char c)
	{
		switch (c)
		{
			// 'U' and 'X' share the third name; unknown characters give an empty string.
			case 'A': return AppConstants.presenceNames[0];
			case 'B': return AppConstants.presenceNames[1];
			case 'U': return AppConstants.presenceNames[2];
			case 'X': return AppConstants.presenceNames[2];
		}
		return "";
	}

	public static String[] splitOnDelimiter(String text, String delimiter)
	{
		if (text == null) return null;
		final Vector tmp = new Vector();
		int index = 0;
		// Appending the delimiter lets the loop emit the final piece; "a,,b" split on "," gives
		// "a", "" and "b", and empty text gives one empty item.
		text += delimiter; // For extracting last result.
		while ((index = text.indexOf(delimiter)) != -1)
		{
			final String item = text.substring(0, index);
			tmp.addElement(item);
			text = text.substring(index + delimiter.length());
		}

		final String[] items = new String[tmp.size()];
		for (int i = 0; i < items.length; ++i)
		{
			items[i] = (String) tmp.elementAt(i);
		}
		return items;
	}

	public static String[] split(String text, char separator)
	{
		return splitKeepDelimiter(text, separator, false);
	}

	public static String[] splitKeepDelimiter(String text, char separator, boolean keep)
	{
		if (text == null) return null;
		// The array size equals the separator count plus one, which is exactly how many pieces the
		// loop below produces because of the appended separator.
		String[] items = new String[countChar(text, separator) + 1];
		int counter = 0;
		int index = 0;
		text += separator; // For extracting last result.
		while ((index = text.indexOf(separator)) != -1)
		{
			String item = text.substring(0, index);
			// With keep set, every piece gets the separator appended, including the last one,
			// which had none in the input.
			if (keep) item += separator;
			items[counter++] = item;
			text = text.substring(index + 1);
		}
		return items;
	}

	public static int countChar(String text, char ch)
	{
		int count = 0;
		for (int i = 0; i < text.length(); ++i)
		{
			if (text.charAt(i) == ch) count++;
		}
		return count;
	}

	public static String[] wrapText(String text, Font font, int indent, int targetWidth)
	{
		return wrapTextTwoFonts(text, font, null, null, indent, targetWidth);
	}

	public static String[] wrapTextIndented(String text, Font font, int firstLineIndent, int indent, int targetWidth)
	{
		return wrapTextTwoFontsIndented(text, font, null, null, firstLineIndent, indent, targetWidth);
	}

	public static String[] wrapTextTwoFonts(String text, Font font, String prefix, Font prefixFont, int indent, int targetWidth)
	{
		return wrapTextTwoFontsIndented(text, font, prefix, prefixFont, 0, indent, targetWidth);
	}

	public static String[] wrapTextTwoFontsIndented(String text, Font font, String prefix, Font prefixFont, int firstLineIndent, int indent, int width)
	{
		Vector tmp = new Vector(2);

		int spaceWidth = font.charWidth(' ');

		// Each newline-separated paragraph starts a new line. Only the first paragraph uses
		// firstLineIndent; later ones start at indent, and every paragraph's first line also
		// reserves room for the prefix plus a space.
		String[] paragraphs = split(text, '\n');
		for (int i = 0; i < paragraphs.length; ++i)
		{
			String[] atoms = split(paragraphs[i], ' ');
			int currentWidth = (i == 0) ? firstLineIndent : indent;
			if (prefix != null) currentWidth += prefixFont.stringWidth(prefix) + spaceWidth;
			String line = "";

			// If the indent and prefix already use the whole width, an empty line is emitted
			// first.
			if (currentWidth >= width) tmp.addElement("");
			for (int j = 0; j < atoms.length; ++j)
			{
				int wordWidth = font.stringWidth(atoms[j]);
				// A fitting word is appended with a trailing space. Example: width 100, current
				// width 0, a word 30 wide and a space 4 wide give the line "word " at width 34.
				if (currentWidth + wordWidth <= width)
				{
					line += atoms[j] + " ";
					currentWidth += wordWidth + spaceWidth;
				}
				else if (wordWidth >= (width - indent))
				{
					if (!line.equals(""))
					{
						tmp.addElement(line);
						line = ""; currentWidth = indent;
					}
					for (int k = 0; k < atoms[j].length(); ++k)
					{
						int charWidth = font.charWidth(atoms[j].charAt(k));
						if (currentWidth + charWidth <= width)
						{
							line += atoms[j].charAt(k);
							currentWidth += charWidth;
						}
						else if (charWidth <= (width - indent))
						{
							tmp.addElement(line);
							line = ""; currentWidth = indent;
							// Reset k
							k--;
						}
					}
				}
				else
				{
					// The word did not fit on this line but fits on a fresh one, so the line is
					// flushed and j is stepped back to place the word again.
					tmp.addElement(line);
					line = ""; currentWidth = indent; // Indent
					// Reset j so that we don't lose a word.
					j--;
				}
			}

			if (!line.equals("") || line.equals(" "))
			{
				tmp.addElement(line);
			}
		}

		String[] result = new String[tmp.size()];
		tmp.copyInto(result);
		return result;
	}

	public static String[] wrapToWidth(String text, Font f, int width)
	{
		String[] paragraphs = GraphicsTextUtil.split(text, '\n');
		Vector tmp = new Vector();

		for (int i = 0; i < paragraphs.length; ++i)
		{
			String paragraph = paragraphs[i];
			char[] chars = paragraph.toCharArray();
			String line = "";
			int lineWidth = 0;
			for (int j = 0; j < chars.length; ++j)
			{
				char c = chars[j];
				int cw = f.charWidth(c);
				// Breaks at any character, ignoring word boundaries, whenever the next character
				// would exceed width.
				if (lineWidth + cw > width)
				{
					tmp.addElement(line);
					line = "" + c;
					lineWidth = cw;
				}
				else
				{
					lineWidth += cw;
					line += c;
				}
			}
			// Empty paragraphs produce no line, so blank lines in the input vanish.
			if (!isEmptyString(line)) tmp.addElement(line);
		}

		String[] result;
		// The result is never empty; a single space stands in for no text, and the last line
		// always gets a trailing space.
		if (tmp.isEmpty())
		{
			result = new String[] {" "};
		}
		else
		{
			result = new String[tmp.size()];
			tmp.copyInto(result);
			result[result.length - 1] += " ";
		}
		return result;
	}

	public static String repeatChar(String source, char ch)
	{
		if (source == null) return null;
		// Returns ch repeated once per character of source, e.g. "abc" with '*' gives "***".
		final StringBuffer result = new StringBuffer(source.length());
		for (int i = 0; i < source.length(); ++i)
		{
			result.append(ch);
		}
		return result.toString();
	}

	public static String beforeAt(String value)
	{
		// value must contain '@'; otherwise indexOf returns -1 and substring throws.
		return value.substring(0, value.indexOf("@"));
	}

	public static boolean isYes(String value)
	{
		return value.equals("Yes");
	}

	public static String yesOrEmpty(boolean value)
	{
		return value ? "Yes" : "";
	}

	public static String filterAlphanumeric(String source)
	{
		// Half the length is only the starting capacity; the buffer grows as needed.
		final StringBuffer sb = new StringBuffer(source.length() >> 1);
		for (int i = 0; i < source.length(); ++i)
		{
			// Keeps ASCII letters and anything Character.isDigit accepts; all other characters are
			// dropped.
			if (isAlphanumeric(source.charAt(i)))
			{
				sb.append(source.charAt(i));
			}
		}
		return sb.toString();
	}

	public static String filterNameChars(String source)
	{
		final StringBuffer sb = new StringBuffer(source.length() >> 1);
		for (int i = 0; i < source.length(); ++i)
		{
			if (isNameChar(source.charAt(i)))
			{
				sb.append(source.charAt(i));
			}
		}
		return sb.toString();
	}

	public static String fillPlaceholder(String message, String value)
	{
		return replace(message, "{0}", value);
	}

	public static String formatArgs(String message, String[] values)
	{
		for(int i = 0; i < values.length; i++)
		{
			// Replacements run in index order over the evolving message, so a value that itself
			// contains "{1}" is replaced again on the next pass.
			message = replace(message, "{" + i + "}", values[i]);
		}
		return message;
	}

	public static String replace(String source, String original, String replacement)
	{
		final StringBuffer sb = new StringBuffer();
		int offset = 0;
		while (offset < source.length())
		{
			// Matches are found left to right and never overlap: replacing "aa" with "b" in "aaa"
			// gives "ba".
			final int location = source.indexOf(original, offset);
			if (location == -1) break;
			sb.append(source.substring(offset, location));
			sb.append(replacement);
			offset = location + original.length();
		}
		// Copies whatever follows the last match, or the whole source when nothing matched.
		sb.append(source.substring(offset));
		return sb.toString();
	}

	public static boolean isAllDigits(String value)
	{
		// An empty string passes, since the loop finds no non-digit.
		for (int i = 0; i < value.length(); ++i)
		{
			if (!Character.isDigit(value.charAt(i))) return false;
		}
		return true;
	}

	public static boolean isAlphanumeric(char c)
	{
		return Character.isDigit(Character.toLowerCase(c)) || isLetter(c);
	}

	/*
	 * Accepts letters, apostrophes, spaces and hyphens.
	 */
	public static boolean isNameChar(char c)
	{
		// Letters are ASCII only, as isLetter tests the a-z and A-Z ranges.
		return isLetter(c) || isNameSymbol(Character.toLowerCase(c));
	}

	private static boolean isNameSymbol(char ch)
	{
		return (ch == '\'') || (ch == ' ') || (ch == '-');
	}

	public static boolean isLetter(char c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	public static boolean isSentenceEnd(char c)
	{
		return (c == '.') || (c == '!') || (c == '?');
	}

	public static String validatePasswords(final String passwordSubmitted, final String passwordConfirm)
	{
		// Returns an error message for the user, or null when the pair is valid; blank is tested
		// before mismatch.
		if (passwordSubmitted.equals(""))
		{
			return "Passwords cannot be blank.";
		}
		else if (!passwordSubmitted.equals(passwordConfirm))
		{
			return "Passwords do not match.";
		}
		return null;
	}

	public static String getActiveName()
	{
		if (Settings.showMsgTimes)
		{
			return ItemListScreen.centerText;
		}
		return null;
	}

	public static String xorString(String source, String keyString)
	{
		// Uses the platform default charset both ways; the key repeats cyclically over the bytes,
		// and applying the same key twice restores the original bytes.
		byte[] bytes = source.getBytes();
		byte[] key = keyString.getBytes();

		for (int i = 0; i < bytes.length; i++)
		{
			int keyByte = i % key.length;
			bytes[i] ^= key[keyByte];
		}

		return new String(bytes);
	}

	public static String decodeText(String textToDecode)
	{
		return xorString(Base64.decodeToString(textToDecode), "");
	}

	public static void drawRoundRectOutline(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		// Shrinks by one so the outline occupies exactly width by height pixels, matching
		// fillRoundedBox.
		g.drawRoundRect(x, y, width - 1, height - 1, arcWidth, arcHeight);
	}

	public final static byte[] toUtf8(final String source)
	{
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i = 0; i < source.length(); ++i)
		{
			int code = source.charAt(i);
			// Character 0 takes the two-byte path, producing 0xC0 0x80 as in Java's modified
			// UTF-8, so the output never contains a zero byte.
			if (code == 0 || code >= 128)
			{
				if (code == 0 || (code >= 128 && code < 2048))
				{
					// 00000yyy yyxxxxxx
					// 110yyyyy  10xxxxxx
					bos.write((byte) (0xc0 | ((code >> 6) & 0x1f)));
					bos.write((byte) (0x80 | ((code >> 0) & 0x3f)));
				}
				else
				{
					// zzzzyyyy yyxxxxxx
					// 1110zzzz  10yyyyyy  10xxxxxx
					bos.write((byte) (0xe0 | ((code >> 12) & 0x0f)));
					bos.write((byte) (0x80 | ((code >>  6) & 0x3f)));
					bos.write((byte) (0x80 | ((code >>  0) & 0x3f)));
				}
			}
			else
			{
				// 0xxxxxxx
				bos.write((byte) code);
			}
		}
		return bos.toByteArray();
	}

	public final static String fromUtf8(byte[] source)
	{
		StringBuffer output = new StringBuffer();
		for (int i = 0; i < source.length;)
		{
			// Bytes are signed, but masking with 0xF0 and 0x3F still pulls out the right bit
			// patterns; the input must be well-formed, since a multi-byte sequence cut off at the
			// end reads past the array.
			int c = source[i++];
			char c2 = 0;
			switch (c & 0xF0)
			{
				case 0xC0:
				case 0xD0:
					// Example: 0xC3 0xA9 gives (3 << 6) | 0x29 = 233, which is 'é'.
					c2 = (char) ((c & 0x1F) << 6);
					c = source[i++];
					c2 |= (c & 0x3F) << 0;
					break;
				case 0xE0:
					c2 = (char) ((c & 0x0F) << 12);
					c = source[i++];
					c2 |= (c & 0x3F) << 6;
					c = source[i++];
					c2 |= (c & 0x3F) << 0;
					break;
				case 0xF0:
					if ((c & 0xF8) != 0xF0)
					{
						c2 = '?';
						break;
					}
					// The assembled value is held in a 16-bit char, so the high bits of a
					// four-byte sequence do not survive.
					c2 = (char) ((c & 0x07) << 18);
					c = source[i++];
					c2 |= (c & 0x3F) << 12;
					c = source[i++];
					c2 |= (c & 0x3F) << 6;
					c = source[i++];
					c2 |= (c & 0x3F) << 0;
					break;
				default:
					// Stray continuation bytes are replaced.
					c2 = ((c & 0x80) == 0) ? (char) c : '?';
					break;
			}
			output.append(c2);
		}
		return output.toString();
	}

	public static void closeQuietly(Object target)
	{
		if (target == null) return;
		try
		{
			// Other object types are ignored, and any exception from close is swallowed.
			if (target instanceof DataInputStream) ((DataInputStream) target).close();
			else if (target instanceof InputStream) ((InputStream) target).close();
			else if (target instanceof OutputStream) ((OutputStream) target).close();
			else if (target instanceof FileConnection) ((FileConnection) target).close();
			else if (target instanceof MessageConnection) ((MessageConnection) target).close();
			else if (target instanceof Player)
			{
				// Each Player step has its own guard, so a failing stop or deallocate does not
				// prevent close.
				try
				{
					((Player) target).stop();
				}
				catch (Throwable t){}
				try
				{
					((Player) target).deallocate();
				}
				catch (Throwable t){}
				try
				{
					((Player) target).close();
				}
				catch (Throwable t){}
			}
		}
		catch (Exception ignore)
		{
		}
	}

	public static int percentOf(int target, int percentage)
	{
		// Truncates toward zero: 40% of 200 is 80, and 40% of 7 is 2.
		return (target * percentage) / 100;
	}

	public static int max3(int a, int b, int c)
	{
		return (a > b) ? ((c > a) ? c : a) : ((c > b) ? c : b);
	}

	public static int min3(int a, int b, int c)
	{
		// The minimum is the negated maximum of the negated values.
		return -max3(-a, -b, -c);
	}

	public static boolean isEmptyString(String value)
	{
		return (value == null || value.equals(""));
	}

	public static final boolean equalsIgnoreCase(String a, String b)
	{
		if (a == null || b == null) throw new IllegalArgumentException();
		// Both strings are lowercased before comparing; a null argument throws
		// IllegalArgumentException.
		return a.toLowerCase().equals(b.toLowerCase());
	}

	public static String twoDigits(int number)
	{
		// Pads single digits: 7 gives "07", and 12 gives "12".
		if (number < 10)
		{
			return "0" + number;
		}
		return Integer.toString(number);
	}

	public static void fillRoundedBox(Graphics g, int x, int y, int w, int h, int aw, int ah)
	{
		g.fillRoundRect(x, y, w, h, aw, ah);
	}

	public static Image createImageFromBytes(byte[] data)
	{
		return Image.createImage(data, 0, data.length);
	}

	public static String withColonSuffix(String text)
	{
		// Adds a colon only if one is not already there; null passes through.
		if (text == null || text.endsWith(":")) return text;
		else return text + ":";
	}

	public static int parseIntOr(String text, int defaultValue)
	{
		if (text != null)
		{
			try
			{
				// Returns defaultValue for null or any text that does not parse as a decimal
				// integer.
				return Integer.parseInt(text, 10);
			}
			catch (Exception ignore)
			{
			}
		}
		return defaultValue;
	}

	public static void drawFittedString(Graphics g, String text, int leftX, int baseLine, int width, Font font, int alignment)
	{
		g.setFont(font);

		// check if the text must be fitted using ellipsis
		if (leftX + font.stringWidth(text) > width)
		{
			// draw it in two parts
			// part = max text width - left space
			g.setClip(leftX, 0, width - ellipsisWidth(font) - leftX, AppCanvas.screenHeight);
			// Left
			g.drawString(text, leftX, baseLine, 0);
			// Resets the clip to the full screen in untranslated coordinates before drawing the
			// ellipsis, right-aligned at width.
			g.setClip(-g.getTranslateX(), -g.getTranslateY(), AppCanvas.screenWidth, AppCanvas.screenHeight);
			g.drawString("...", width, baseLine, Graphics.TOP | Graphics.RIGHT);
		}
		else
		{
			if (alignment == (Graphics.HCENTER | Graphics.TOP))
			{
				// Shift binds looser than subtraction, so this is leftX + (width - leftX) / 2, the
				// midpoint between leftX and width.
				g.drawString(text, leftX + (width - leftX >> 1), baseLine, alignment);
			}
			else
			{
				g.drawString(text, leftX, baseLine, alignment);
			}
		}
	}

	private static int ellipsisWidth(Font font)
	{
		// The key uses only style and size, so fonts that differ only in face share one entry.
		final String fontCacheKey = font.getStyle() + " " + font.getSize();
		Integer cacheedValue = ((Integer) fontWidthCache.get(fontCacheKey));
		if (cacheedValue == null)
		{
			cacheedValue = new Integer(font.stringWidth("..."));
			fontWidthCache.put(fontCacheKey, cacheedValue);
		}
		return cacheedValue.intValue();
	}

	public static int roundUpEven(int value)
	{
		// Odd values move toward positive infinity: 3 gives 4, and -3 gives -2.
		if (value % 2 == 0) return value;
		else return value + 1;
	}
}
