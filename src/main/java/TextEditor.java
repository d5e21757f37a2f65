/*
 * Multi-tap and hardware-keyboard text editor that keeps its text in a StringBuffer, wraps it to a
 * font and width, and paints it with a blinking cursor and a case-mode label. handleKey turns soft
 * keys, navigation, delete and printable keys into edits. After each change it calls layout, so
 * lines and height stay current and height changes reach the InputListener. position is the index
 * of the character left of the cursor, and -1 means before the first character. The editor
 * registers itself with ClockTask. setCanvas must be called before keys arrive, because edits
 * repaint the canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextEditor implements Runnable {

	private static final char[] zeroChars = { '0'};
	private static final char[] punctChars = { '.', ',', '\'', '?', '!', '-', '1' };
	private static final char[] abcChars = { 'a', 'b', 'c', '2' };
	private static final char[] defChars = { 'd', 'e', 'f', '3' };
	private static final char[] ghiChars = { 'g', 'h', 'i', '4' };
	private static final char[] jklChars = { 'j', 'k', 'l', '5' };
	private static final char[] mnoChars = { 'm', 'n', 'o', '6' };
	private static final char[] pqrsChars = { 'p', 'q', 'r', 's', '7' };
	private static final char[] tuvChars = { 't', 'u', 'v', '8' };
	private static final char[] wxyzChars = { 'w', 'x', 'y', 'z', '9' };

	/**
	 * Indexed by digit: row k lists what key k cycles through, ending with the digit itself; e.g.
	 * pressing 2 three times gives a, then b, then c.
	 */
	public static final char[][] keyMap = new char[][] { zeroChars, punctChars, abcChars, defChars, ghiChars, jklChars,
			mnoChars, pqrsChars, tuvChars, wxyzChars };

	/**
	 * Indexed by caseMode: 0 sentence case, 1 all upper, 2 lower as mapped, 3 digits.
	 */
	private static final String[] modeLabels = { "Abc", "ABC", "abc", "123" };

	private StringBuffer text;
	private int position;
	private boolean repeating = false;
	/**
	 * Extra presses of lastKey so far; keyToChar uses it as the column in the key's keyMap row.
	 */
	private int repeatCount = 0;
	/**
	 * Key a repeated press would cycle. It is set to Integer.MAX_VALUE in digit mode or after a
	 * space, and to -1 by run after a pause, so the next press inserts instead of cycling.
	 */
	private int lastKey = 0;
	private byte caseMode;
	/**
	 * 0 accepts anything, 1 only digits, 2 rejects plain digits, 3 letters plus ' space - when
	 * special chars are allowed, and 4 letters and digits.
	 */
	private byte inputType;
	private short maxLength;
	private String[] lines;
	private Font font;
	/**
	 * -1 means not laid out yet, which lets layout skip the height-change callback on its first
	 * run.
	 */
	private int height;
	private int width;
	private boolean blinking;
	private boolean cursorVisible = true;
	private InputListener listener;
	private ItemListScreen canvas;
	private boolean allowSpecialChars = false;
	/**
	 * Ticks since the last key; handleKey and run both reset it.
	 */
	private volatile int blinkTicks = 0;

	/**
	 * setString(null) performs the first layout, so lines and height are valid before any paint.
	 */
	public TextEditor(Font font, int width, InputListener listener) {
		this.font = font;
		this.listener = listener;
		this.caseMode = 0;
		inputType = 0;
		blinking = false;
		height = -1;
		this.width = width;
		this.maxLength = Short.MAX_VALUE;
		setString(null);
		ClockTask.addListener(this);
	}

	public void setCanvas(ItemListScreen canvas) {
		this.canvas = canvas;
	}

	public void setListener(InputListener listener) {
		this.listener = listener;
	}

	public void setBlinking(boolean blinking) {
		this.blinking = blinking;
	}

	public void setMaxLength(short maxLength) {
		this.maxLength = maxLength;
	}

	public void setWidth(int width) {
		this.width = width;
		layout();
	}

	/**
	 * Only type 1 starts in digit mode 3; types 0, 2, 3 and 4 start in sentence case, and any
	 * other value keeps the current caseMode.
	 */
	public void setInputType(byte type) {
		inputType = type;
		switch (type) {
		case 0:
			caseMode = 0;
			break;
		case 1:
			caseMode = 3;
			break;
		case 2:
		case 3:
		case 4:
			caseMode = 0;
			break;
		}
	}

	public void setCaseMode(byte mode) {
		this.caseMode = mode;
	}

	private void movePrevious() {
		position--;
		// -1 is the floor: the cursor sits before the first character.
		if (position < -1) {
			position = -1;
		}
	}

	private void moveNext() {
		position++;
		// Clamped to the last index, which is -1 on empty text.
		if (position > text.length() - 1) {
			position = text.length() - 1;
		}
	}

	/**
	 * Moves the cursor one wrapped line up (-1) or down (1), keeping it at the column whose pixel
	 * x is closest to its current one.
	 */
	private void moveCursor(byte direction) {
		int line = 0;
		// col starts as the count of characters before the cursor and the loop reduces it to the
		// count within its line; a cursor exactly at a line's end counts as the start of the next
		// line.
		int col = position + 1;

		while (line < lines.length && col >= lines[line].length()) {
			col -= lines[line].length();
			line++;
		}

		int offset = font.substringWidth(lines[line], 0, col);
		// start is one less than the index of the first character of the cursor's line, matching
		// how position addresses line starts; direction 1 moves it to the next line.
		int start = position - col;
		if (direction == 1) {
			start += lines[line].length();
		}

		int newLine = line + direction;

		// Moving up from the first line jumps to the very start of the text.
		if (newLine < 0) {
			position = -1;
			return;
		}

		// Moving down from the last line stays on that line and moves position forward by that
		// line's length minus 1 minus col.
		if (newLine >= lines.length) {
			newLine--;
			position += lines[newLine].length() - 1 - col;
			return;
		}

		if (direction == -1) {
			start -= lines[newLine].length();
		}

		int cols = 0;
		int x = 0;

		// Widens the prefix until it passes the old x; a line that ends first puts the cursor near
		// its end.
		while (x <= offset) {
			cols++;

			if (cols >= lines[newLine].length()) {
				position = start + (cols - 1);
				return;
			}

			x = font.substringWidth(lines[newLine], 0, cols);
		}

		// The nearer of two candidate columns wins, and a tie goes to the later one. E.g. offset
		// 10 with prefix widths 6 and 12 gives differences 4 and 2, so the cursor lands after two
		// characters.
		int prevDiff = Math.abs(offset - font.substringWidth(lines[newLine], 0, cols - 1));
		int nextDiff = Math.abs(offset - font.substringWidth(lines[newLine], 0, cols));

		if (nextDiff <= prevDiff) {
			cols++;
		}

		position = start + (cols - 1);
	}

	/**
	 * Rewraps the text to the width, minus the canvas margin while a scrollbar shows, and gives
	 * height one pixel above and below the lines.
	 */
	private void layout() {
		int previousHeight = height;
		int scrollWidth = width;

		if (canvas != null) {
			if (canvas.hasScrollbar()) {
				scrollWidth -= canvas.getMinMargin();
			}
		}

		lines = GraphicsTextUtil.wrapToWidth(text.toString(), font, scrollWidth);

		height = 1;
		height += font.getHeight() * lines.length;
		height += 1;

		// Only real changes after the first layout reach the listener.
		if (previousHeight != -1 && previousHeight != height) {
			listener.onHeightChanged(0, previousHeight, height);
		}
	}

	/**
	 * Digits-only input stays in mode 3, types 2 and 3 cycle 0 to 2 so digit mode is skipped, and
	 * other types cycle all four modes.
	 */
	private void nextCaseMode() {
		if (inputType == 1) {
			caseMode = 3;
		} else if (inputType == 2 || inputType == 3) {
			caseMode++;
			if (caseMode > 2) {
				caseMode = 0;
			}
		} else {
			caseMode++;
			if (caseMode > 3) {
				caseMode = 0;
			}
		}
	}

	public int length() {
		return text.length();
	}

	/**
	 * Clears multi-tap state and text; setString(null) sends no text-change notification.
	 */
	public void reset() {
		repeatCount = 0;
		lastKey = 0;
		setString(null);
	}

	/**
	 * Removes the character left of the cursor and steps back one place; at position -1 nothing
	 * lies to the left, so it returns.
	 */
	private void deleteChar() {
		if (text.length() == 0) {
			return;
		}

		if (position < 0) {
			return;
		}

		text.deleteCharAt(position);

		layout();
		movePrevious();
		notifyChanged();
	}

	public void notifyChanged() {
		if (listener != null) {
			listener.onTextChanged(this, text.toString());
		}
	}

	/**
	 * Consumes only delete-type keys and game-action keys, both passed to handleKey; a false
	 * return leaves the key to the caller.
	 */
	public boolean pressKey(int keyCode, int gameAction) {
		if ((keyCode == AppCanvas.rightSoftKey || keyCode == AppCanvas.clearKey || keyCode == 8)) {
			handleKey(keyCode, gameAction);
			return true;
		}

		if (AppCanvas.isGameActionKey(keyCode, gameAction)) {
			handleKey(keyCode, gameAction);
			return true;
		}

		return false;
	}

	public boolean handleKey(int keyCode, int gameAction) {
		// Any key restarts the blink count and clears the repeat flag, which only the same-key
		// branch sets again.
		blinkTicks = 0;
		repeating = false;

		if (keyCode == AppCanvas.leftSoftKey) {
			listener.onMenuKey();
			return true;
		}

		// Key code 10 is treated like the left soft key.
		if (keyCode == 10) {
			listener.onMenuKey();
			return true;
		}

		if ((gameAction == Canvas.FIRE) && !AppCanvas.isPrintableKey(keyCode)) {
			listener.onBackKey();
			return true;
		}

		// With a keyboard the right soft key always asks to go back. Without one it does so only
		// on empty text (next check) and otherwise deletes, so these three checks must stay in
		// this order.
		if (keyCode == AppCanvas.backKey || (AppCanvas.hasKeyboard() && keyCode == AppCanvas.rightSoftKey)) {
			listener.onBackRequested(this);
			return true;
		}

		if (keyCode == AppCanvas.rightSoftKey && text.length() == 0) {
			listener.onBackRequested(this);
			return true;
		}

		// 8 is the backspace key code
		if ((keyCode == AppCanvas.rightSoftKey || keyCode == AppCanvas.clearKey || keyCode == 8)) {
			lastKey = keyCode;
			deleteChar();

			// Emptying the text also sends onNotify.
			if (text.length() == 0) {
				listener.onNotify(this);
			}

			return true;
		}

		if (AppCanvas.isTextModeKey(keyCode, gameAction)) {
			nextCaseMode();
			canvas.repaint();
			return true;
		}

		if (keyCode == AppCanvas.starKey) {
		}

		if (AppCanvas.isGameActionKey(keyCode, gameAction)) {
			cursorVisible = true;

			switch (gameAction) {
			case Canvas.UP:
				if (text.length() == 0) {
					listener.onBackRequested(this);
				} else {
					moveCursor((byte) -1);
				}
				break;
			case Canvas.DOWN:
				if (text.length() == 0) {
					listener.onBackRequested(this);
				} else {
					moveCursor((byte) 1);
				}
				break;
			case Canvas.RIGHT:
				// At the end of the text RIGHT goes to onRightEdge instead of moving the cursor.
				if (position + 1 > text.length() - 1) {
					if (listener != null) {
						listener.onRightEdge();
					}

					break;
				}

				moveNext();
				break;
			case Canvas.LEFT:
				movePrevious();
				break;
			}

			lastKey = keyCode;

			canvas.repaint();
			return true;
		}

		if (AppCanvas.isPrintableKey(keyCode)) {
			// In digit mode the key is first mapped through AppCanvas.toNumericKey.
			if (caseMode == 3) {
				keyCode = AppCanvas.toNumericKey(keyCode);
			}

			// A hardware keyboard inserts each allowed character directly, with no multi-tap
			// cycling.
			if (AppCanvas.hasKeyboard()) {
				if (isAllowedChar((char) keyCode)) {
					insertChar((char) keyCode);
					canvas.repaint();
					return true;
				}
			} else {
				if (AppCanvas.isDigitKey(keyCode) || keyCode == AppCanvas.spaceKey) {
					// A different key, or the same key after lastKey was cleared, starts a new
					// character.
					if (keyCode != lastKey) {
						// The length limit applies only to new characters; cycling replaces one in
						// place.
						if (text.length() >= maxLength) {
							return true;
						}

						// Integer.MAX_VALUE can never equal a key code, so the next press of that
						// key inserts again; e.g. '5' twice in digit mode gives "55".
						if (caseMode == 3 || keyCode == AppCanvas.spaceKey) {
							lastKey = Integer.MAX_VALUE;
						} else {
							lastKey = keyCode;
						}

						repeatCount = 0;

						char c;

						// The space key becomes a literal space only outside digit mode, outside
						// type 4, and for type 3 only with special chars allowed; every other case
						// goes through keyToChar.
						if (caseMode == 3 || inputType == 4
								|| (inputType == 3 && !allowSpecialChars) || keyCode != AppCanvas.spaceKey) {
							c = keyToChar(keyCode);
						} else {
							c = ' ';
						}

						if (!isAllowedChar(c)) {
							return false;
						}

						// Unlike insertChar there is no double-space rule here, and keyToChar has
						// already applied the case mode.
						if (text.length() == 0) {
							text.append(c);
						} else if (position == text.length() - 1) {
							text.append(c);
						} else {
							text.insert(position + 1, c);
						}

						layout();
						moveNext();
						notifyChanged();
						canvas.repaint();

						return true;
					} else {
						// same key pressed again: cycle the character under the cursor
						repeating = true;
						repeatCount++;

						char c = keyToChar(keyCode);

						if (!isAllowedChar(c)) {
							return false;
						}

						// position stays put because the cycled character replaces the one the
						// first press inserted.
						text.setCharAt(position, c);

						layout();
						notifyChanged();
						canvas.repaint();

						return true;
					}
				} else {
					// Other printable keys go through insertChar, which adds capitalization and
					// the double-space rule.
					if (isAllowedChar((char) keyCode)) {
						insertChar((char) keyCode);
						canvas.repaint();

						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Any inputType other than 0 to 4 rejects every character.
	 */
	private boolean isAllowedChar(char c) {
		switch (inputType) {
		case 0:
			return true;
		case 1:
			if (Character.isDigit(c)) {
				return true;
			}
			break;
		case 2:
			// everything except digits
			if (!GraphicsTextUtil.isLetter(c) && Character.isDigit(c)) {
				break;
			}

			return true;
		case 3:
			if (GraphicsTextUtil.isLetter(c)) {
				return true;
			}

			if (allowSpecialChars) {
				if (isSpecialChar(c)) {
					return true;
				}
			}

			break;
		case 4:
			if (!GraphicsTextUtil.isLetter(c) && !Character.isDigit(c)) {
				break;
			}

			return true;
		}

		return false;
	}

	private boolean isSpecialChar(char c) {
		switch (c) {
		case '\'':
		case ' ':
		case '-':
			return true;
		}

		return false;
	}

	/**
	 * Ignored once maxLength is reached. Otherwise it resets the multi-tap count, applies sentence
	 * capitalization and inserts after position.
	 */
	private void insertChar(char c) {
		if (text.length() >= maxLength) {
			return;
		}

		repeatCount = 0;

		if (shouldCapitalize()) {
			c = Character.toUpperCase(c);
		}

		if (text.length() == 0) {
			text.append(c);
		} else if (position == text.length() - 1) {
			// E.g. "Hi " with the cursor at the end plus another space becomes "Hi. " in types 0
			// and 2.
			if ((text.charAt(position) == ' ') && (c == ' ')) {
				if (position - 1 >= 0) {
					char last = text.charAt(position - 1);

					// a double space ends the sentence with a period
					if (last != ' '
							&& !GraphicsTextUtil.isSentenceEnd(last)
							&& (inputType == 0 || inputType == 2)) {
						text.setCharAt(position, '.');
						text.append(" ");
					} else {
						text.append(c);
					}
				} else {
					text.append(c);
				}
			} else {
				text.append(c);
			}
		} else {
			text.insert(position + 1, c);
		}

		layout();
		moveNext();
		notifyChanged();
	}

	/**
	 * Does nothing while the canvas is hidden. With blinking on, it flips cursor visibility on
	 * each call, and on the second call after a key it clears lastKey so a pending multi-tap cycle
	 * ends.
	 */
	public void run() {
		if (canvas == null || !canvas.isShown()) {
			return;
		}

		if (blinking) {
			blinkTicks++;

			if (blinkTicks >= 2) {
				lastKey = -1;
				blinkTicks = 0;
			}

			cursorVisible = !cursorVisible;

			canvas.repaint();
		}
	}

	/**
	 * True only in case mode 0 at the text start or after a sentence end, found by scanning back
	 * over spaces. While repeating, position holds the character being cycled, so the scan starts
	 * one earlier. E.g. for "Ok. " at position 3 the scan passes the space and tests '.' with
	 * isSentenceEnd.
	 */
	private boolean shouldCapitalize() {
		if (caseMode != 0) {
			return false;
		}

		if (text.length() == 0) {
			return true;
		}

		if (!repeating) {
			if (position < 0) {
				return true;
			}
		} else {
			if (position <= 0) {
				return true;
			}
		}

		int p = position;

		if (repeating) {
			p = position - 1;
		}

		char c = ' ';

		while (c == ' ' && p > 0) {
			c = text.charAt(p);
			p--;
		}

		if (GraphicsTextUtil.isSentenceEnd(c)) {
			return true;
		}

		if (GraphicsTextUtil.isAlphanumeric(c)) {
			return false;
		}

		return false;
	}

	/**
	 * Maps a digit key and repeatCount to a character from keyMap; a count past the row end wraps
	 * to 0.
	 */
	private char keyToChar(int keyCode) {
		if (caseMode == 3) {
			return (char) keyCode;
		}

		int index = keyCode - '0';

		// Types 2 and 3 wrap one step early, so a row's trailing digit is never produced; e.g. key
		// 2 cycles a, b, c, a.
		if ((inputType == 2 || inputType == 3)) {
			if (repeatCount == keyMap[index].length - 1) {
				repeatCount = 0;
			}
		}

		// In type 3 with special chars allowed, key 1 cycles only between apostrophe and hyphen.
		if (index == 1 && inputType == 3 && allowSpecialChars) {
			char[] specialChars = { '\'', '-' };
			char c;

			try {
				c = specialChars[repeatCount];
			} catch (ArrayIndexOutOfBoundsException e) {
				repeatCount = 0;
				c = specialChars[repeatCount];
			}

			return c;
		}

		char c;

		try {
			c = keyMap[index][repeatCount];
		} catch (ArrayIndexOutOfBoundsException e) {
			repeatCount = 0;
			c = keyMap[index][repeatCount];
		}

		// In type 4, punctuation from key 1 is replaced by the raw key code as a character.
		if (inputType == 4) {
			if (!(GraphicsTextUtil.isLetter(c) || Character.isDigit(c))) {
				return (char) keyCode;
			}
		}

		switch (caseMode) {
		case 0:
			if (GraphicsTextUtil.isLetter(c) && shouldCapitalize()) {
				return Character.toUpperCase(c);
			}

			return c;
		case 1:
			return Character.toUpperCase(c);
		case 2:
			return c;
		}

		return c;
	}

	/**
	 * Puts the cursor after the last character. null gives empty text with position 0 and sends no
	 * change notification.
	 */
	public void setString(String s) {
		text = new StringBuffer();
		position = 0;

		if (s != null) {
			text.append(s);
			position = text.length() - 1;
		}

		layout();

		if (s != null) {
			notifyChanged();
		}
	}

	public String getString() {
		return text.toString();
	}

	/**
	 * "Delete" shows only for multi-tap input with text present. Otherwise the label is the
	 * canvas's leftCommand, or empty before setCanvas.
	 */
	public String getSoftKeyLabel() {
		if (length() == 0 || AppCanvas.hasKeyboard()) {
			if (canvas == null) {
				return "";
			}

			return canvas.leftCommand;
		}

		return "Delete";
	}

	public int getHeight() {
		if (height == -1) {
			layout();
		}

		return height;
	}

	public int getModeHeight() {
		return Config.fontSmallBold.getHeight();
	}

	public int getModeWidth() {
		// Label width plus 2 pixels of padding on each side.
		return 2 + Config.fontSmallBold.stringWidth(modeLabels[caseMode]) + 2;
	}

	public void setSpecialCharsAllowed(boolean allow) {
		allowSpecialChars = allow;
	}

	public void drawIndicator(Graphics g, int x, int y) {
		drawIndicatorAt(g, Config.modeIndicatorColor, x, y);
	}

	/**
	 * Right-aligned at x: the box extends left from x and the label sits 2 pixels inside it.
	 * Nothing is drawn when a hardware keyboard is present.
	 */
	public void drawIndicatorAt(Graphics g, int background, int x, int y) {
		if (AppCanvas.hasKeyboard()) {
			return;
		}

		g.setColor(background);
		g.fillRect(x - getModeWidth(), y, getModeWidth(), getModeHeight());
		g.setFont(Config.fontSmallBold);
		g.setColor(0xdddddd);
		g.drawString(modeLabels[caseMode], x - 2, y, Graphics.TOP | Graphics.RIGHT);
	}

	public void paint(Graphics g, int[] pos, int textColor) {
		g.setFont(font);
		g.setColor(textColor);

		// pos works as both input and output. Its y moves down 1 pixel and then one font height
		// per line, so pos[1] ends just below the text; e.g. 3 lines at 12 pixels add 37.
		pos[1] += 1;

		int x = pos[0];
		int y = pos[1];

		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], pos[0], pos[1], Graphics.TOP | Graphics.LEFT);
			pos[1] += font.getHeight();
		}

		if (blinking && cursorVisible) {
			// At position -1 or on empty text the cursor stays at the top-left of the text.
			if (position != -1 && text.length() > 0) {
				int line = 0;
				int lineStart = 0;
				int col = position;

				// Finds the wrapped line holding the cursor; lineStart ends as the character count
				// of the lines before it.
				for (int i = 0; i < lines.length; i++) {
					col -= lines[i].length();
					line = i;

					// col below -1 means position falls before the last character of line i, so
					// line i holds the cursor; otherwise lineStart grows by that line's length and
					// the search goes on.
					if (col < -1) {
						break;
					}

					lineStart += lines[i].length();
				}

				// position - lineStart + 1 characters precede the cursor on its line, and their
				// pixel width is the cursor's x offset.
				x += font.substringWidth(lines[line], 0, position - lineStart + 1);
				y += font.getHeight() * line;
			}

			g.drawLine(x, y, x, y + font.getHeight());
		}
	}

}
