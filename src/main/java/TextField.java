/*
 * A list-screen cell that edits one line of text in one of two ways. With touch enabled, keys go
 * straight into an embedded TextEditor that paints itself inside the cell. Otherwise, selecting
 * the cell or pressing a printable key opens one of three full-screen TextBoxes shared by every
 * instance, chosen by the mode flags, and Done copies the box contents back through onTextChanged
 * to changeListener. Height is computed lazily and cached in itemHeight until resetHeight clears
 * it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class TextField extends Cell implements MenuListener,
		InputHandler, InputListener, PointerListener, CommandListener {

	protected static final Font font = Config.fontSmallBold;
	/**
	 * The three boxes are static, so the first constructor creates them and every later field
	 * reuses them.
	 */
	private static TextBox textBox;
	private static TextBox numberBox;
	private static TextBox phoneNumberBox;
	/**
	 * Set by the most recent showEditBox call of any field, so commandAction reads the box that
	 * was actually shown.
	 */
	private static TextBox activeBox;
	private boolean specialCharsAllowed = false;
	protected int iconIndex = -1;
	protected String label;
	protected TextEditor editor;
	protected boolean showHint;
	protected int maxSize;
	protected boolean labelOnTop;
	/**
	 * -1 means not yet computed; getHeight recomputes on demand.
	 */
	protected int itemHeight = -1;
	private ResultListener changeListener;
	private boolean textMode = false;
	private boolean editable = true;
	private boolean numericMode = false;
	private boolean phoneNumberMode = false;
	private boolean passwordMode;
	private boolean noBack;
	private boolean formatted;
	/**
	 * -1 means unset; computeHeight replaces it with 8 the first time it runs.
	 */
	protected int padding = -1;
	protected int contentWidth;
	private boolean trimText = true;
	private ItemCommandListener itemListener;

	public TextField(String label, int maxSize, ResultListener changeListener,
			ItemCommandListener listener) {
		text = "";
		this.label = label;
		this.maxSize = maxSize;
		this.changeListener = changeListener;
		showHint = true;
		labelOnTop = false;
		itemListener = listener;
		addLabel("Change");

		// The editor is created with width 0 and then sized by updateEditorWidth; both steps must
		// come before setMaxLength, which needs the editor.
		createEditor(0);
		updateEditorWidth();
		editor.setMaxLength((short) maxSize);

		// The capacities 160, 10 and 11 only apply at creation; showEditBox overrides them with
		// this field's maxSize each time a box opens.
		if (textBox == null) {
			textBox = new TextBox("", "", 160,
					javax.microedition.lcdui.TextField.ANY);
			textBox.addCommand(AppConstants.doneCommand);
			textBox.addCommand(AppConstants.backCommand);
		}
		if (numberBox == null) {
			numberBox = new TextBox("", "", 10,
					javax.microedition.lcdui.TextField.NUMERIC);
			numberBox.addCommand(AppConstants.doneCommand);
			numberBox.addCommand(AppConstants.backCommand);
		}
		if (phoneNumberBox == null) {
			phoneNumberBox = new TextBox("", "", 11,
					javax.microedition.lcdui.TextField.PHONENUMBER);
			phoneNumberBox.addCommand(AppConstants.doneCommand);
			phoneNumberBox.addCommand(AppConstants.backCommand);
		}
	}

	public final void setLabelOnTop(boolean labelOnTop) {
		this.labelOnTop = labelOnTop;
		computeHeight();
	}

	/**
	 * Example with viewWidth 240: no icon gives contentWidth 236 and editor width 228; an icon 16
	 * wide gives 240-4-2-16-2 = 216 and editor width 208.
	 */
	private void updateEditorWidth() {
		if (iconIndex == -1) {
			contentWidth = ItemListScreen.viewWidth - 4;
		} else {
			contentWidth = ItemListScreen.viewWidth - 4 - 2
					- Icons.getIconWidth() - 2;
		}
		editor.setWidth(contentWidth - 8);
	}

	protected void createEditor(int width) {
		editor = new TextEditor(TextField.font, width, this);
	}

	public void setIconIndex(int index) {
		iconIndex = index;
		updateEditorWidth();
	}

	/**
	 * Each mode setter clears the other mode flags so showEditBox sees at most one; setFormatted,
	 * setFormattedAlt and setCaseMode clear all three, so they fall back to the text box.
	 */
	public void setTextMode(boolean text) {
		textMode = text;
		phoneNumberMode = false;
		numericMode = false;
	}

	public void setNumericMode(boolean numeric) {
		numericMode = numeric;
		phoneNumberMode = false;
		textMode = false;

		editor.setInputType((byte) 1);
	}

	public void setFormatted(boolean formatted) {
		numericMode = false;
		phoneNumberMode = false;
		textMode = false;
		this.formatted = formatted;

		editor.setInputType((byte) 4);
	}

	public void setPhoneNumberMode(boolean phoneNumber) {
		phoneNumberMode = phoneNumber;
		numericMode = false;
		textMode = false;

		editor.setInputType((byte) 1);
	}

	public void setCaseMode(byte textCase) {
		phoneNumberMode = false;
		numericMode = false;
		textMode = false;

		editor.setInputType((byte) 0);
		editor.setCaseMode(textCase);
	}

	public void setFormattedAlt(boolean formatted) {
		phoneNumberMode = false;
		numericMode = false;
		textMode = false;
		this.formatted = formatted;

		editor.setInputType((byte) 3);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setPasswordMode(boolean password) {
		passwordMode = password;
	}

	public void setOwner(ItemListScreen screen) {
		editor.setCanvas(screen);
		super.setOwner(screen);
	}

	public String getText() {
		return text;
	}

	public void setText(String s) {
		this.text = s;
		editor.setString(s);
	}

	public void clear() {
		editor.reset();
		setText("");
	}

	public void setUpperCase(boolean allowed) {
		specialCharsAllowed = allowed;
		editor.setSpecialCharsAllowed(specialCharsAllowed);
	}

	public void setLabel(String l) {
		this.label = l;
	}

	protected void resetHeight() {
		itemHeight = -1;
	}

	/**
	 * Example with font height 12, no touch and default padding: 2+8+12+2 = 24; a label on top
	 * adds 12+2 = 14, giving 38.
	 */
	protected void computeHeight() {
		if (padding == -1) {
			padding = 8;
		}

		itemHeight = 0;
		if (labelOnTop) {
			// label + padding from edit
			itemHeight += font.getHeight() + 2;
		}

		if (Settings.isTouchEnabled()) {
			itemHeight += 2 + padding + editor.getHeight() + 2;
		} else {
			itemHeight += 2 + padding + font.getHeight() + 2;
		}
	}

	public int getHeight() {
		if (itemHeight == -1) {
			computeHeight();
		}
		return itemHeight;
	}

	public int getPreferredHeight() {
		return getHeight();
	}

	public int getWidth() {
		return -1;
	}

	public void paint(Graphics g, int width, int height, boolean focus) {
		// starting points
		int[] coord = new int[] { 2, 2 };

		g.setFont(font);
		if (labelOnTop) {
			g.setColor(Config.C_ITEM_TEXT);
			g.drawString(this.label, coord[0], coord[1], Graphics.LEFT
					| Graphics.TOP);
			coord[1] += font.getHeight() + 2;
		}

		int editHeight = font.getHeight();
		if (Settings.isTouchEnabled()) {
			editHeight = editor.getHeight();
		}

		// draw icon if present
		if (iconIndex != -1) {
			// The icon is centred on the whole cell height, not on the edit box below a top label.
			Icons.drawIcon(g, iconIndex, coord[0], height >> 1, Graphics.LEFT
					| Graphics.VCENTER);
			coord[0] += Icons.getIconWidth() + 2;
			width -= Icons.getIconWidth() + 2;
		}

		// The box is padding+editHeight tall; the text inside is then inset 4 px down here and 4
		// px right further on.
		GraphicsTextUtil.drawButton(g, focus, editable, 0x333333, coord[0],
				coord[1], contentWidth, padding + editHeight, font, null);
		coord[1] += 4;

		if (editable && Settings.isTouchEnabled() && focus) {
			int textWidth = font.stringWidth(editor.getString());
			int textEnd = coord[0] + contentWidth - 11;
			int indicatorPosY = coord[1];
			// Example: coord[0] 2 and contentWidth 236 give textEnd 227; with a mode width of 20,
			// text wider than 207 moves the indicator up to y 4.
			boolean overWriteModeText = textWidth > textEnd
					- editor.getModeWidth();
			if (overWriteModeText) {
				indicatorPosY = 4;
			}
			editor.drawIndicator(g, coord[0] + contentWidth - 2 - 2,
					indicatorPosY);
		}

		coord[0] += 4;

		g.setFont(font);
		// The grey label acts as a hint only when it is not already drawn on top and the text is
		// empty.
		if (!labelOnTop && showHint && text != null && text.length() == 0) {
			g.setColor(0x999999);
			g.drawString(label, coord[0], coord[1], Graphics.LEFT
					| Graphics.TOP);
		}

		// With touch the mask follows the editor's live string; otherwise it follows the stored
		// text.
		if (passwordMode) {
			String input;
			if (Settings.isTouchEnabled()) {
				input = GraphicsTextUtil.repeatChar(editor.getString(), '*');
			} else {
				input = GraphicsTextUtil.repeatChar(text, '*');
			}

			g.setColor(Config.C_ITEM_TEXT);
			g.drawString(input, coord[0], coord[1], Graphics.LEFT
					| Graphics.TOP);
		} else {
			if (Settings.isTouchEnabled()) {
				editor.paint(g, coord, Config.C_ITEM_TEXT);
			} else {
				g.setColor(Config.C_ITEM_TEXT);
				g
						.drawString(this.text, coord[0], coord[1], Graphics.LEFT
								| Graphics.TOP);
			}
		}
	}

	public void onFocus() {
		super.onFocus();

		// While focused, this cell receives the owner's command actions.
		owner.setCommandListener(this);

		editor.setListener(this);
		editor.setBlinking(true);
	}

	public void onBlur() {
		super.onBlur();

		editor.setBlinking(false);
	}

	/**
	 * Non-editable fields open nothing. The listener is set on all three shared boxes every time
	 * because another field may have registered itself last.
	 */
	private void showEditBox(String text) {
		if (!editable) {
			return;
		}

		textBox.setCommandListener(this);
		phoneNumberBox.setCommandListener(this);
		numberBox.setCommandListener(this);

		// Phone-number mode wins over the other flags; with no flag set, the text box is used.
		if (phoneNumberMode) {
			activeBox = phoneNumberBox;
		} else if (textMode) {
			activeBox = textBox;
		} else if (numericMode) {
			activeBox = numberBox;
		} else {
			activeBox = textBox;
		}

		activeBox.setMaxSize(maxSize);
		activeBox.setTitle(label);
		activeBox.setString(text);
		AppCanvas.setDisplayable(activeBox);
	}

	public void onItemChosen(String command) {
		onSelect();
	}

	public void commandAction(Command c, Displayable d) {
		if (c == AppConstants.doneCommand || c == AppConstants.backCommand) {
			// Only Done takes the box contents into text and reports the change to listeners.
			if (c == AppConstants.doneCommand) {
				text = activeBox.getString();
			}

			// This filtering also runs on Back, where text still holds its previous value.
			if (formatted) {
				if (specialCharsAllowed) {
					text = GraphicsTextUtil.filterNameChars(text);
				} else {
					text = GraphicsTextUtil.filterAlphanumeric(text);
				}
			}
			if (Settings.isTouchEnabled()) {
				editor.setString(text);
			}
			// Clears the shared box so its contents do not carry over between openings.
			activeBox.setString("");

			if (c == AppConstants.doneCommand) {
				onTextChanged(this, text);
			}

			AppCanvas.showGameScreen(owner);
		}
	}

	public void onSelect() {
		showEditBox(text);
	}

	public String getLeftLabel() {
		if (editable) {
			return "Edit";
		}
		return null;
	}

	public String getRightLabel() {
		if (Settings.isTouchEnabled()) {
			return editor.getSoftKeyLabel();
		} else if (noBack) {
			return null;
		} else {
			return "Back";
		}
	}

	public boolean handleKey(int keyCode, int action) {
		// with touch enabled, we add our text directly into a text editor
		if (Settings.isTouchEnabled()) {
			if (editable) {
				// The first select key hides the hint until onNotify turns it back on.
				if (showHint && AppCanvas.isSelectKey(keyCode, action)) {
					showHint = false;
					repaint();
				}

				return editor.handleKey(keyCode, action);
			} else {
				return true;
			}
		} else {
			// '#' and '*' are excluded and return false like other unhandled keys.
			if (AppCanvas.isPrintableKey(keyCode) && keyCode != '#'
					&& keyCode != '*') {

				// With a keyboard, or in numeric or phone-number mode, the pressed character is
				// carried into the box as the first typed char; otherwise the box opens with the
				// current text only.
				if (AppCanvas.hasKeyboard() || numericMode || phoneNumberMode) {
					showEditBox(text + (char) keyCode);
				} else {
					showEditBox(text);
				}

				return true;
			}

			return false;
		}
	}

	public boolean pressKey(int keyCode, int action) {
		if (editable && Settings.isTouchEnabled()) {
			return editor.pressKey(keyCode, action);
		}
		return false;
	}

	public void onHeightChanged(int item, int currHeight, int newHeight) {
		// The old height is read before the reset so the owner gets both values;
		// getPreferredHeight after resetHeight recomputes the new one.
		int oldHeight = getPreferredHeight();
		resetHeight();

		if (owner != null) {
			owner.updateItemHeight(this, oldHeight, getPreferredHeight());
		}

		repaint();
	}

	public void onTextChanged(Object sender, String text) {
		// Trimming happens only when trimText is true.
		if (trimText && text != null) {
			text = text.trim();
		}

		this.text = text;

		if (changeListener != null) {
			changeListener.onResult(this, text);
		}

		repaint();
	}

	public void onNotify(Object o) {
		// Turns the hint back on after handleKey hid it on the first select key.
		showHint = true;
		repaint();

		if (changeListener != null) {
			changeListener.onNotify(this);
		}
	}

	public void onRightEdge() {
	}

	public void onBackRequested(Object sender) {
		owner.goBack();
	}

	public void disableBack() {
		noBack = true;
	}

	public void sizeChanged(int width, int height) {
	}

	public void setTrimText(boolean value) {
		trimText = value;
	}

	public void onPointer(int x, int y) {
		// With touch enabled, pointer taps do nothing here.
		if (!Settings.isTouchEnabled()) {
			onSelect();
		}
	}

	public void onBackKey() {
		// The back key behaves like the menu key and opens the box with the editor's current
		// string.
		onMenuKey();
	}

	public void onMenuKey() {
		showEditBox(editor.getString());
	}

	/**
	 * Stores the value without trimming and notifies itemListener rather than changeListener.
	 */
	public void onResult(Object sender, String value) {
		text = value;
		repaint();

		if (itemListener != null) {
			itemListener.onCommand(this);
		}
	}
}
