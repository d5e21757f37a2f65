/*
 * Keeps a chat log as wrapped text lines in a scrolling list that is capped at Twogo.batchSize
 * items, with an input bar along the bottom holding a text box and a smiley button. New lines come
 * in through insertFormatted or appendItem. Both drop the oldest items past the cap, and both keep
 * following the end only while the last item was active. Key, pointer and menu events go to the
 * overlay, the input box or the base screen, depending on inputOpen, menuOpen and smileysShown.
 * Text typed in the bar or the full-screen editor comes back through onResult, which forwards it
 * trimmed and non-empty to the ResultListener.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Base screen for chat messages with an input bar.

public class BaseChatScreen extends BaseScreen implements MenuListener, InputListener, ResultListener {

	/**
	 * Static, so every chat screen shares one smiley button; each constructor calls setOwner with
	 * itself.
	 */
	private static final SmileyItem toolbar = new SmileyItem(0);
	/**
	 * The box is narrower than the content area by the toolbar width plus 9 pixels, leaving room
	 * for the inset and the smiley button.
	 */
	protected final TextEditor inputBox = new TextEditor(
			Config.fontPlain,
			contentWidth - 9 - toolbar.getWidth(),
			null);

	/**
	 * Shared by every chat screen and shown as the menu while the input bar is open.
	 */
	private static final Vector commandList = new Vector(2, 1);

	private boolean inputOpen;
	private int inputHeight;

	private int maxLength;
	private ResultListener listener;
	private MenuListener handler;

	private boolean smileysShown = false;
	private MessageComposer editor = new MessageComposer();

	public BaseChatScreen(String title, int maxLength, MenuListener handler, ResultListener listener) {
		super(title);
		Twogo.updateLayoutMetrics(1);
		// The size check fills the shared list on the first construction only, so later screens
		// add no duplicate labels.
		if (commandList.size() == 0) {
			commandList.addElement("Send");
			commandList.addElement("Edit");
			commandList.addElement("Hide");
			commandList.addElement("Clear All");
		}
		alwaysShowSoftKeys = true;
		wrapAround = false;
		inputOpen = false;
		inputHeight = 0;
		this.maxLength = maxLength;
		this.listener = listener;
		this.handler = handler;
		addMenuLabel("Write");
		setCommandListener(this);

		toolbar.setOwner(this);
		// This source is neither Renderable nor the editor, so the call goes straight to
		// listener.onNotify(this).
		onNotify(this);
	}
	
	// Appends a line of text.
	
	protected synchronized void appendText(String text, int color, boolean unread) {
		insertFormatted(size(), null, null, text, color, unread);
	}

	// Appends a message with sender.
	
	protected synchronized void appendFormatted(String sender, String from, String body, int color, boolean unread) {
		insertFormatted(size(), sender, from, body, color, unread);
	}
	
	// Lays a message out into lines, inserts them at index and drops the oldest items past the limit.

	protected synchronized void insertFormatted(int index, String sender, String from, String body, int color, boolean unread) {
		MarkupTextItem[] items = MarkupTextItem.layoutLines(sender, from, body, this, Config.fontPlain, color, 0, 6);
		// When no last item is returned, scrollAtEnd stays true and the view follows the new text.
		Item lastItem = getItem(size() - 1);
		boolean scrollAtEnd = true;
		if (lastItem != null) {
			scrollAtEnd = lastItem.isActive();
		}
		// The first line sits at offset 0 and continuation lines are indented by 5.
		for (int i = 0; i < items.length; i++) {
			if (i == 0) {
				insertItemWithOffsets(items[0], index, 0, 1);
			} else {
				insertItemWithOffsets(items[i], index + i, 5, 1);
			}
			// Removing item 0 shifts every item up by one, so index is decremented to keep the
			// next line right after the previous one. Example: batchSize 50, size 50, index 50.
			// The insert makes size 51, item 0 is removed and index becomes 49, so the next line
			// goes to 49+1=50.
			if (size() > Twogo.batchSize) {
				removeItemAt(0, false);
				index--;
			}
		}
		// Focus jumps to the newest line only if the screen is hidden or the user was already at
		// the end; otherwise the reading position is kept.
		if (!isShown() || scrollAtEnd) {
			setFocusIndex(size() - 1);
		}
		// A message marked unread reports true to the subclass hook.
		if (unread) {
			onVisibilityChange(true);
		}
	}

	/**
	 * Applies the same cap and follow-the-end rule as insertFormatted for a single prebuilt item.
	 */
	public void appendItem(Item item) {
		Item lastItem = getItem(size() - 1);
		boolean scrollAtEnd = true;
		if (lastItem != null) {
			scrollAtEnd = lastItem.isActive();
		}
		super.appendItemWithOffset(item, 0, 1);
		if (size() > Twogo.batchSize) {
			removeItemAt(0, false);
		}
		if (!isShown() || scrollAtEnd) {
			setFocusIndex(size() - 1);
		}
	}

	// Hooks up the input box and sets the screen that back returns to.
	
	public void showNotify() {
		// The input box is bound to this canvas and listener on every show.
		inputBox.setCanvas(this);
		inputBox.setListener(this);
		// Passing false tells subclasses the screen is visible again, which clears their unread
		// state.
		onVisibilityChange(false);
		setPreviousScreen(Twogo.menuScreen);
		Twogo.chatHistory = this;
	}

	// Hook for subclasses; called with true when a message arrives while the screen is hidden.
	
	public void onVisibilityChange(boolean unread) {
	}

	public void onNotice(String notice) {
	}

	public final void sendMessage(String sender, String body, boolean withTime) {
		if (withTime && Settings.showMsgTimes) {
			appendText(GraphicsTextUtil.getActiveName() + sender + body, 9, false);
		} else {
			appendText(sender + body, 9, false);
		}
	}

	// Opens or closes the input bar.
	
	private void setInputOpen(boolean inputOpen) {
		// The early return keeps a repeated call from shifting the items and margin a second time.
		if (this.inputOpen == inputOpen) {
			return;
		}
		this.inputOpen = inputOpen;
		// The bar is the box height plus 8 pixels of padding; a 20-pixel box gives 28.
		inputHeight = 4 + inputBox.getHeight() + 2 + 2;
		if (this.inputOpen) {
			shiftItemsFrom(0, inputHeight);
			bottomMargin += inputHeight;
			inputBox.setBlinking(true);
		} else {
			// Closing resets the margin to 1 instead of subtracting, which also discards any
			// growth added by onHeightChanged.
			bottomMargin = 1;
			moveItemsFrom(0, inputHeight);
			inputBox.setBlinking(false);
		}
		updateCommandLabel();
		repaint();
	}
	
	// Sets the left soft key label for the input state.
	
	private void updateCommandLabel() {
		// The left key reads "Delete" only on a device without a keyboard and with text in the
		// box; otherwise it reads "Hide".
		if (inputOpen) {
			if (AppCanvas.hasKeyboard()) {
				leftCommand = "Hide";
			} else if (inputBox.getString().length() == 0) {
				leftCommand = "Hide";
			} else {
				leftCommand = "Delete";
			}
		} else {
			leftCommand = "Back";
		}
	}

	protected void paintItems(Graphics graphics) {
		super.paintItems(graphics);
		if (inputOpen) {
			paintInputBar(graphics);
		}
	}

	protected void paintCommands(Graphics graphics) {
		if (inputOpen) {
			if (menuOpen) {
				super.paintCommands(graphics);
			} else {
				// With the smiley picker open, the soft keys read Add and Cancel; otherwise the
				// left key depends on whether the smiley button has focus.
				if (hasOverlay && overlay != null) {
					paintSoftKeyLabels(graphics, "Add", "Cancel", null, true);
				} else {
					paintSoftKeyLabels(graphics, smileysShown ? "Smileys" : "Menu", inputBox.getSoftKeyLabel(), null, true);
				}
			}
		} else {
			super.paintCommands(graphics);
		}
	}

	private void paintInputBar(Graphics graphics) {
		int[] coords = new int[2];
		coords[1] = inputHeight;
		// Resets the translation to the origin, then moves to the top of the bar, which sits
		// inputHeight above the viewport bottom.
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.translate(0, getViewportBottom() - coords[1]);
		coords[0] = getItemWidth() - toolbar.getWidth();
		coords[1] = 0;
		// The input mode indicator is drawn just above the bar, and only while the text box has
		// focus.
		if (!smileysShown) {
			graphics.translate(0, -inputBox.getModeHeight());
			inputBox.drawIndicatorAt(graphics, 1863069, coords[0], coords[1]);
			graphics.translate(0, inputBox.getModeHeight());
		}
		// Paints a background highlight.
		coords[0] = 0;
		GraphicsTextUtil.drawLabeledButton(graphics, !smileysShown, true, 0x333333, 1863069, coords[0], coords[1], getItemWidth() - toolbar.getWidth(), inputHeight, Config.fontPlain, null);
		toolbar.paint(graphics, getItemWidth(), inputHeight, smileysShown);
		// Now we can draw the box itself.
		coords[0] += 4;
		// The box is drawn with a 4-pixel inset from the bar's top-left corner.
		coords[1] += 4;
		inputBox.paint(graphics, coords, AppConstants.colorValues[Settings.getBadgeCount()]);
	}

	public void onKeyDown(int keycode, int ga) {
		// An open overlay takes every key first; next, the open input box may consume the key;
		// anything left falls through to the base screen.
		if (hasOverlay && overlay != null) {
			overlay.moveTo(keycode, ga);
		} else if (inputOpen && inputBox.pressKey(keycode, ga)) {
		} else {
			super.onKeyDown(keycode, ga);
		}
	}

	protected void refreshMenuItems() {
		if (inputOpen) {
			// While the bar is open, the menu is replaced by the shared Send, Edit, Hide and Clear
			// All list.
			menuItems = commandList;
		} else {
			super.refreshMenuItems();
		}
	}

	public void onKeyPress(int keycode, int ga) {
		Settings.flushPendingRefresh();
		if (hasOverlay && overlay != null) {
			overlay.moveTo(keycode, ga);
		} else if (inputOpen && !menuOpen) {
			// The left soft key opens the smiley picker when the smiley button has focus, and the
			// menu otherwise.
			if (keycode == AppCanvas.leftSoftKey) {
				if (smileysShown) {
					// Opens the smiley picker.
					super.setOverlay(new ItemListView(this));
				} else {
					onNotify(this);
					openMenu();
				}
			} else if (smileysShown) {
				if (AppCanvas.isSelectKey(keycode, ga) || keycode == '\n') {
					super.setOverlay(new ItemListView(this));
					return;
				}
				if (AppCanvas.isBackKey(keycode, ga)) {
					inputBox.handleKey(keycode, ga);
				}
				if (AppCanvas.isGameActionKey(keycode, ga)) {
					switch (ga) {
					// LEFT moves focus from the smiley button back to the text box.
					case Canvas.LEFT:
						toolbar.onBlur();
						smileysShown = false;
						inputBox.setBlinking(true);
						break;
					}
				}
				// Keys that are not printable, and # and *, are not typed while the smiley button
				// has focus.
				if (!AppCanvas.isPrintableKey(keycode) || keycode == '#' || keycode == '*') {
				} else {
					// The right soft key, clear and backspace do not start editing.
					if (keycode != AppCanvas.rightSoftKey && keycode != AppCanvas.clearKey && keycode != 8) {
						startEditing();
					}
					if (inputOpen) {
						inputBox.handleKey(keycode, ga);
					} else if (AppCanvas.hasKeyboard()) {
						// On a non-touch device with a keyboard, startEditing opens the
						// full-screen editor, so the typed character is placed in it.
						editor.setText(String.valueOf((char) keycode));
					}
				}
			} else {
				if (keycode != AppCanvas.rightSoftKey && keycode != AppCanvas.clearKey && keycode != 8) {
					startEditing();
				}
				inputBox.handleKey(keycode, ga);
			}
		} else if (!menuOpen && AppCanvas.isPrintableKey(keycode) && keycode != '#' && keycode != '*') {
			if (keycode != AppCanvas.rightSoftKey && keycode != AppCanvas.clearKey && keycode != 8) {
				startEditing();
			}
			if (inputOpen) {
				inputBox.handleKey(keycode, ga);
			} else if (AppCanvas.hasKeyboard()) {
				editor.setText(String.valueOf((char) keycode));
			}
		} else {
			super.onKeyPress(keycode, ga);
		}
	}
	
	protected void onPointerPressed(int x, int y) {
		// The hit area is the smiley button: from its x position to the item width, across the
		// bottom box-height pixels of the viewport.
		if (inputOpen && !hasOverlay && !menuOpen && x >= toolbar.getDrawX()
				&& x <= getItemWidth() && y >= getViewportBottom() - toolbar.getBoxHeight()
				&& y <= getViewportBottom()) {
			// A tap on the smiley button opens the picker.
			super.setOverlay(new ItemListView(this));
		} else {
			super.onPointerPressed(x, y);
		}
	}

	public void startEditing() {
		// Touch devices type inline in the bar; other devices use the full-screen editor capped at
		// maxLength.
		if (Settings.isTouchEnabled()) {
			if (smileysShown) {
				inputBox.setBlinking(true);
				smileysShown = false;
			}
			setInputOpen(true);
		} else {
			editor.show(getTitle(), this, this, maxLength);
		}
	}
	
	public final void onResult(Object source, String text) {
		// A Renderable source is the smiley picker, so its text is appended to the box instead of
		// being sent.
		if (source instanceof Renderable) {
			// A smiley was picked from the overlay.
			inputBox.setString(inputBox.getString() + text);
			toolbar.onBlur();
			smileysShown = false;
			inputBox.setBlinking(true);
			show();
		} else {
			// Other sources send: the bar closes and the box is cleared, whitespace-only text is
			// dropped, and "  hi " goes out as "hi".
			String trimmed = text.trim();
			if (inputOpen) {
				setInputOpen(false);
				inputBox.reset();
			}
			if (trimmed.length() == 0) {
				return;
			}
			listener.onResult(this, trimmed);
		}
	}

	public final void onNotify(Object source) {
		if (source instanceof Renderable) {
			// The overlay was dismissed.
			show();
			return;
		}
		// Text from the full-screen editor is copied back into the input box before the listener
		// is told.
		if (source == editor) {
			inputBox.setString(editor.getText());
		}
		listener.onNotify(this);
	}

	public final void onTextChanged(Object source, String newText) {
		updateCommandLabel();
		repaint();
	}

	public final void onBackRequested(Object source) {
		setInputOpen(false);
		listener.onNotify(this);
	}

	public final void onHeightChanged(int componentID, int oldHeight, int newHeight) {
		// Resizes the input bar.
		if (!inputOpen) {
			return;
		}
		// Items, the bottom margin and the bar grow together; a box growing from 20 to 32 pixels
		// moves all three by 12.
		int change = newHeight - oldHeight;
		shiftItemsFrom(0, change);
		bottomMargin += change;
		inputHeight += change;
		repaint();
	}

	public void onItemChosen(String label) {
		if (label.equals("Smileys")) {
			super.setOverlay(new ItemListView(this));
			return;
		} else if (label.equals("Send")) {
			onResult(inputBox, inputBox.getString());
			return;
		} else if (label.equals("Edit")) {
			editor.setText(inputBox.getString());
			editor.show(getTitle(), this, this, maxLength);
			return;
		} else if (label.equals("Clear All")) {
			editor.setText("");
			inputBox.reset();
			updateCommandLabel();
			return;
		} else if (label.equals("Hide")) {
			setInputOpen(false);
			return;
		}
		// Labels the chat screen does not handle itself, such as Write, go to the handler.
		handler.onItemChosen(label);
	}
	
	/**
	 * Moves focus to the smiley button and stops the text cursor.
	 */
	public void onRightEdge() {
		toolbar.onFocus();
		smileysShown = true;
		inputBox.setBlinking(false);
	}

	public void onBackKey() {
		// An empty box opens the full-screen editor; otherwise its text is sent.
		if (GraphicsTextUtil.isEmptyString(inputBox.getString())) {
			editor.show(getTitle(), this, this, maxLength);
		} else {
			onResult(this, inputBox.getString());
		}
	}

	public void onMenuKey() {
		onResult(this, inputBox.getString());
	}

	public void onSelect() {
		onItemChosen("Write");
	}

}
