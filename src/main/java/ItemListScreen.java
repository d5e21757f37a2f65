import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base for all list screens. Each ItemEntry in items holds its item, the item's x offset
 * (x) and two y values. The field y is the current on-screen y, which scrolling changes. The field
 * layoutY is the y in the unscrolled layout, which only shifting and inserting change.
 */
public abstract class ItemListScreen
{
	/**
	 * Every constructed screen registers here, so layout() can resize all of them after a size
	 * change. Entries are only added, never removed.
	 */
	private static final Vector allScreens = new Vector();

	public static int viewWidth;

	public static int contentWidth;

	/**
	 * Screen height used for layout.
	 */
	public static int viewHeight;

	public static String centerText = "";

	public static boolean isLandscape;

	private static Timer holdTimer;

	/**
	 * When set, the next pointer release is ignored.
	 */
	private static boolean ignoreNextEvent;

	protected boolean alwaysShowSoftKeys = false;

	protected boolean wrapAround;

	protected String leftCommand = "";

	// Overrides the left soft key label
	protected String menuLabel = null;

	protected boolean backOnly;

	protected boolean rightEnabled;

	/** Height of the title area, at least the icon size */
	public static int titleAreaHeight;

	/** Height of the title bar */
	public static int titleHeight;

	/** Vertical spacing above the first item */
	protected static int itemSpacing = 1;

	/** Title text at top of screen */
	protected String title;

	/** Whether a title image is set */
	protected boolean hasTitleImage;

	/** Set to null if there is no title bar image */
	protected Image titleImage;

	private int headerHeight;

	public static int contentBottom;

	private int viewportBottom;

	protected int bottomMargin = 1;

	protected static final Font itemFont = Config.fontMedium;

	private static final Font titleFont = Config.fontMediumBold;

	private static int menuHeight, menuWidth, menuX, menuY, menuCenterX, maxVisibleMenuItems;

	protected boolean menuOpen = false;

	/**
	 * Index of the first visible menu item (the menu can scroll).
	 */
	protected int menuScrollTop;

	/**
	 * Index after the last visible menu item (the menu can scroll).
	 */
	protected int menuScrollEnd;

	protected int menuSelected;

	protected static int minMargin = 4; // pixels around list

	protected static int rightEdge;

	protected int scrollBarHeight;

	protected int scrollThumbHeight;

	protected int scrollPosition;

	private MenuListener commandListener;

	/** Note: lazily initialized - might be null! */
	protected Vector menuItems;

	public Vector menuLabels;

	protected static int borderWidth = 0;

	protected Vector items;

	protected volatile int focusIndex;

	private int totalHeight;

	protected int firstItemY;

	protected static boolean hasOverlay;

	protected static Renderable overlay;

	public static void layoutScreen(int borderWidth) {
		layout(AppCanvas.screenWidth, AppCanvas.screenHeight, borderWidth);
	}

	public static void layoutWithSize(int w, int h) {
		layout(w, h, ItemListScreen.borderWidth);
	}

	/**
	 * Recomputes all shared metrics from the new size. Worked example for w=240, h=320, border 0:
	 * minMargin = 480/100 = 4, rightEdge = 236, viewWidth = 236, contentWidth = 240, menuHeight =
	 * 240+8 = 248, menuWidth = 216, menuX = 12, menuCenterX = 120. The screens are resized last,
	 * because resizeScreen reads contentBottom, which must already be updated.
	 */
	protected static void layout(int w, int h, int newBorder) {
		// Assign params
		ItemListScreen.borderWidth = newBorder;
		viewHeight = h;

		// Set spacing to 2 percent of screen width, at least 4 pixels.
		minMargin = (2 * w) / 100; // 2%
		// Below 200 px width, 2% rounds to 3 or less, so the 4 px floor applies.
		minMargin = Math.max(minMargin, 4);
		rightEdge = w - minMargin;
		viewWidth = w;
		viewWidth -= newBorder;
		viewWidth -= 0; // inner left margin
		// room for the scrollbar
		viewWidth -= Math.max(minMargin, newBorder);
		viewWidth -= 0; // inner right margin
		contentWidth = w - 0 - 2 * newBorder;
		// Set icon size to 14 percent of the width.
		if (w > 0 && Icons.current < 0) {
			Icons.current = (w * 14) / 100;
		}
		// Set title height based on title image and icon sizes
		if (Icons.sendImage == null) {
			titleHeight = Config.fontBold.getHeight() + 2;
		} else {
			titleHeight = Icons.sendImage.getHeight();
		}
		// The title area is never shorter than an icon.
		titleAreaHeight = Math.max(titleHeight, Icons.current);
		// Set content height
		if (Icons.dividerImage == null) {
			contentBottom = viewHeight - Config.fontMediumBold.getHeight();
		} else {
			contentBottom = viewHeight - Icons.dividerImage.getHeight();
		}
		// Leaves one pixel between the content and the soft key bar.
		contentBottom -= 1;

		menuHeight = (h * 75 / 100) + 8;
		menuWidth = (w * 90 / 100);
		menuX = (w - menuWidth) >> 1;
		menuCenterX = (menuWidth >> 1) + menuX;
		// The menu's bottom edge sits 4 px above contentBottom, so the popup never covers the soft
		// key bar.
		menuY = contentBottom - menuHeight - 4;
		// one row less for the menu title
		maxVisibleMenuItems = (menuHeight / itemFont.getHeight()) - 1;

		isLandscape = (w > h);

		BaseScreen.layout(w, h, newBorder);

		// Layout all other screens
		for (int i = 0; i < allScreens.size(); i++) {
			((ItemListScreen) allScreens.elementAt(i)).resizeScreen(w, h);
		}
		// An overlay is kept in sync with the new size. Both fields are checked because hasOverlay
		// and overlay are set separately.
		if (hasOverlay && overlay != null) {
			overlay.scrollTo(w, h);
		}
	}

	protected ItemListScreen() {
		this("");
	}

	/**
	 * setTitleImage runs before setViewportBottom. Both recompute scrollBarHeight, and the second
	 * call gives the final value. The screen is registered last, once it is fully set up.
	 */
	protected ItemListScreen(String title) {
		this.title = title;
		items = new Vector();
		rightEnabled = true;
		wrapAround = true;
		setTitleImage(null, false);
		setViewportBottom(contentBottom);
		allScreens.addElement(this);
	}

	/**
	 * scrollBarHeight always follows headerHeight and viewportBottom. Change these only through
	 * the setters so the two stay consistent.
	 */
	protected void setHeaderHeight(int height) {
		this.headerHeight = height;
		scrollBarHeight = getViewportBottom() - height;
	}

	protected int getHeaderHeight() {
		return headerHeight;
	}

	protected void setViewportBottom(int viewportBottom) {
		this.viewportBottom = viewportBottom;
		scrollBarHeight = getViewportBottom() - headerHeight;
	}

	protected int getViewportBottom() {
		return viewportBottom;
	}

	/**
	 * Sets the title text (can't be null or "" to avoid confusion)
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		// Null and empty titles are ignored, so the previous title stays.
		if (title == null || title.equals("")) {
			return;
		}
		this.title = title;
		repaint();
	}

	/**
	 * @param newTitleImage
	 *            New title image, or null to remove the title image.
	 * @param adjustItemOffsets
	 *            Whether or not to shift item offsets to compensate for the new
	 *            title image height.
	 */
	public void setTitleImage(Image newTitleImage, boolean adjustItemOffsets) {
		this.titleImage = newTitleImage;
		// offset is the height difference between the title area with and without an image. Items
		// are shifted down by it when the image appears and up by it when the image is removed.
		int offset = titleAreaHeight - titleHeight;
		if (newTitleImage == null) {
			hasTitleImage = false;
			setHeaderHeight(titleHeight);
			if (adjustItemOffsets) {
				shiftItemsFrom(0, offset);
			}
		} else {
			hasTitleImage = true;
			setHeaderHeight(titleAreaHeight);
			if (adjustItemOffsets) {
				moveItemsFrom(0, offset);
			}
		}
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Duplicates are ignored, so each label appears at most once in the menu.
	 */
	public void addMenuLabel(String label) {
		if (menuLabels == null) {
			menuLabels = new Vector(1);
		}
		if (menuLabels.contains(label)) {
			return;
		}
		menuLabels.addElement(label);
	}

	public void removeMenuLabel(String label) {
		// This throws if no label was ever added, because menuLabels is created lazily.
		menuLabels.removeElement(label);
	}

	protected void clearMenuLabels() {
		menuLabels = new Vector();
	}

	protected void paintTitleBar(Graphics g) {
	}

	public static final void paintFrame(Graphics g, String leftLabel, String rightLabel,
			String centerLabel, boolean showClock) {
		g.setFont(Config.fontMediumBold);
		GraphicsTextUtil.drawGradientRect(g, 0, 0, AppCanvas.screenWidth, g.getFont().getHeight() >> 1, Config.softKeyGradientTopStart, Config.softKeyGradientTopEnd);
		GraphicsTextUtil.drawGradientRect(g, 0, g.getFont().getHeight() >> 1, AppCanvas.screenWidth, (g.getFont().getHeight()>> 1) +4, Config.softKeyGradientBottomStart, Config.softKeyGradientBottomEnd);
		g.setColor(Config.softKeyBorderColor);
		g.drawLine(0, 0, AppCanvas.screenWidth, 0);
		paintSoftKeys(g, leftLabel, rightLabel, centerLabel, showClock);
	}

	protected static final void paintSoftKeys(Graphics g, String leftLabel, String rightLabel,
			String centerLabel, boolean showClock) {
		// This resets any translation, then moves the origin to the screen bottom. Labels are
		// drawn with BOTTOM anchors at y = 0.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(0, AppCanvas.screenHeight);
		g.setFont(Config.fontMediumBold);
		g.setColor(Config.softKeyTextColor);
		if (leftLabel != null) {
			g.drawString(leftLabel, 1, 0, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (centerLabel != null) {
			g.drawString(centerLabel, AppCanvas.centerX, 0, Graphics.HCENTER | Graphics.BOTTOM);
		} else if (showClock) {
			g.drawString(centerText, AppCanvas.centerX, 0, Graphics.HCENTER | Graphics.BOTTOM);
		}
		if (rightLabel != null) {
			g.drawString(rightLabel, AppCanvas.screenWidth - 1, 0, Graphics.RIGHT
					| Graphics.BOTTOM);
		}
	}

	/**
	 * Paints left and right command labels. Subclasses can override this method
	 * to paint center commands.
	 *
	 * @param g
	 */
	protected void paintCommands(Graphics g) {
		// Start with command labels for the InputHandler for the current item (for
		// custom input screens)
		String leftLabel = null, rightLabel = null;
		// A focused InputHandler supplies both soft key labels itself, which overrides the menu
		// logic below.
		if (getCurrentItem() instanceof InputHandler) {
			InputHandler k = (InputHandler) getCurrentItem();
			paintCommandBar(g, k.getLeftLabel(), k.getRightLabel());
			return;
		}
		// If the focused item isn't an InputHandler, get standard labels.
		rightLabel = menuOpen ? "Cancel" : this.leftCommand;
		// Only the back command is shown for a backOnly screen that isn't an Alert
		if (backOnly && !(this instanceof Alert)) {
			paintCommandBar(g, null, rightLabel);
		} else if (menuItems == null) {
			paintCommandBar(g, null, rightLabel);
		} else {
			leftLabel = null;

			// Priority for the left label: open menu, explicit menuLabel, the focused item's
			// menuTitle, the single menu entry itself, then the generic "Menu".
			if (menuOpen) {
				leftLabel = "Select";
			} else if (menuLabel != null) {
				leftLabel = menuLabel;
			} else if (getItem(focusIndex) != null && getItem(focusIndex).menuTitle != null) {
				leftLabel = getItem(focusIndex).menuTitle; // individual menu item
																// label
			} else if (menuItems.size() == 1) {
				leftLabel = (String) menuItems.elementAt(0);
			} else if (menuItems.size() > 1) {
				leftLabel = "Menu";
			}

			paintSoftKeyLabels(g, leftLabel, rightLabel, null, alwaysShowSoftKeys);
		}
	}

	protected final void paintCommandBar(Graphics g, String leftLabel, String rightLabel) {
		paintSoftKeyLabels(g, leftLabel, rightLabel, null, false);
	}

	protected abstract void paintSoftKeyLabels(Graphics g, String leftLabel, String rightLabel,
			String centerLabel, boolean showClock);

	// Menu

	private final void paintMenu(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		// draw shadow outline
		g.setColor(Config.menuShadowColor);
		GraphicsTextUtil.drawRoundRectOutline(g, menuX - 2, menuY - 2, menuWidth + 4,
				menuHeight + 4, 2, 2);
		// draw menu extra colored outline
		g.setColor(Config.menuBorderColor);
		GraphicsTextUtil.drawRoundRectOutline(g, menuX - 1, menuY - 1, menuWidth + 2, menuHeight + 2, 2, 2);
		// fill menu background colour
		g.setColor(Config.menuBackgroundColor);
		g.fillRect(menuX, menuY, menuWidth, menuHeight);
		Item currentItem = getCurrentItem();
		// if there are more items than show in one screen.
		if (menuScrollEnd == 0) {
			if (menuItems.size() <= maxVisibleMenuItems) {
				menuScrollEnd = menuItems.size();
			} else {
				menuScrollEnd = maxVisibleMenuItems;
			}
		}

		// Title Bar for Menu always shown at the top.
		g.setColor(0x333333);
		g.fillRect(menuX, menuY, menuWidth, titleFont.getHeight() + 4);
		g.setColor(Config.textColor);
		g.setFont(titleFont);

		if (currentItem == null) {
			g.drawString(GraphicsTextUtil.withColonSuffix(title), menuX + 2, menuY, Graphics.LEFT | Graphics.TOP);
		} else if (currentItem.hint != null) {
			g.drawString(GraphicsTextUtil.withColonSuffix(currentItem.hint), menuX + 2, menuY, Graphics.LEFT | Graphics.TOP);
		} else if (currentItem.text != null) {
			g.drawString(GraphicsTextUtil.withColonSuffix(currentItem.text), menuX + 2, menuY, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawString(GraphicsTextUtil.withColonSuffix(title), menuX + 2, menuY, Graphics.LEFT | Graphics.TOP);
		}

		g.setFont(itemFont);

		// y coordinate where menu-item starts plus title(of item/menu) bar size.
		int y = 0;
		int index = 0;
		String text = null;

		// Only the rows from menuScrollTop to menuScrollEnd are drawn. Null entries are skipped
		// without using a row.
		for (int i = menuScrollTop; i < menuScrollEnd; i++) {
			// index counts only the rows actually drawn
			y = menuY + titleFont.getHeight() + 4 + (index * itemFont.getHeight());
			text = (String) menuItems.elementAt(i);
			if (text != null) {
				if (menuSelected == i) {
					// The highlight box is centered on the text and 2 px wider on each side.
					int mx = itemFont.stringWidth(text) >> 1;
					g.setColor(Config.menuHighlightColor);
					GraphicsTextUtil.fillRoundedBox(g, menuCenterX - mx - 2, y, mx + mx + 4, itemFont.getHeight(), 2, 2);
					g.setColor(Config.menuHighlightTextColor);
				} else {
					g.setColor(Config.textColor);
				}
				g.drawString(text, menuCenterX, y, Graphics.HCENTER | Graphics.TOP);
				index++;
			}
		}
		// display arrow symbols to indicate top and bottom scrolling.
		g.setColor(Config.menuArrowColor);
		// The arrows appear only when entries are hidden above or below the window.
		if (menuScrollTop != 0) {
			y = menuY + (itemFont.getHeight());
			GraphicsTextUtil.fillTaperedUp(g, menuCenterX - 4, menuCenterX + 4, y, 4); // 4 pixels size
		}
		if (menuScrollEnd < menuItems.size()) {
			y = menuY + menuHeight - 4;
			GraphicsTextUtil.fillTaperedDown(g, menuCenterX - 4, menuCenterX + 4, y, 4); // 4 pixels size
		}
	}

	public void openMenu() {
		openMenuAt(0);
	}

	/**
	 * Opening resets the scroll window to the top even when index lies below it. Callers that pass
	 * a large index rely on key navigation to bring it into view.
	 */
	public void openMenuAt(int index) {
		if (menuItems == null || menuItems.size() < 1) {
			return;
		}
		this.menuOpen = true;
		this.menuSelected = index;
		this.menuScrollTop = 0;
		// 0 makes paintMenu recompute the visible end
		this.menuScrollEnd = 0;
		repaint();
		return;
	}

	/*
	 * Selects the next menu item, wrapping to the first one after the last.
	 */
	protected void selectNextMenuItem() {
		// When moving past the window's last row, the window slides down by one. At the end of the
		// list, selection wraps to the top and the window is recomputed.
		if (menuSelected + 1 < menuItems.size()) {
			menuSelected++;
			if (menuSelected >= menuScrollEnd) {
				menuScrollTop++;
				menuScrollEnd++;
			}
		} else {
			menuScrollEnd = 0;
			menuScrollTop = 0;
			menuSelected = 0;
		}
		repaint();
	}

	protected void selectPrevMenuItem() {
		if (menuSelected > 0) {
			menuSelected--;
			if (menuSelected < menuScrollTop) {
				menuScrollTop--;
				menuScrollEnd--;
			}
		} else {
			// When wrapping from the first entry to the last, the window keeps its current size
			// and is anchored at the end of the list, never above 0.
			int size = menuScrollEnd - menuScrollTop;
			menuScrollEnd = menuItems.size();
			menuSelected = menuItems.size() - 1;
			menuScrollTop = Math.max(menuScrollEnd - size, 0);

		}
		repaint();
	}

	// /Menu

	public Item getCurrentItem() {
		return getItem(focusIndex);
	}

	/**
	 * Out-of-range indexes, including -1 from the lookups, return null instead of throwing.
	 */
	public Item getItem(int index) {
		if (index < 0) {
			return null;
		} else if (index >= items.size()) {
			return null;
		}
		return getItemEntry(index).item;
	}

	protected ItemEntry getItemEntry(int index) {
		return (ItemEntry) items.elementAt(index);
	}

	/**
	 * The thumb length is the visible fraction of the content applied to the track. For example, a
	 * 200 px viewport with 400 px of content gives 50%, and a 180 px track gives a 90 px thumb. If
	 * all content fits (100% or more), the thumb becomes 0, which hasScrollbar() and paint() read
	 * as "no scrollbar".
	 */
	protected void updateScrollThumb() {
		// With no content, this returns early to avoid dividing by zero.
		if (totalHeight == 0) {
			return;
		}
		scrollThumbHeight = (((getViewportBottom() - getHeaderHeight()) * 100) / totalHeight);
		if (scrollThumbHeight >= 100) {
			scrollThumbHeight = 0;
		}
		scrollThumbHeight = (scrollThumbHeight * scrollBarHeight) / 100;
	}

	protected void updateScrollPosition(ItemEntry entry) {
		if (entry == null) {
			return;
		}
		// This uses the unscrolled layout y (layoutY), so the position reflects where the item sits
		// in the whole list. For example, an item 100 px into 400 px of content is at 25%. On a
		// 180 px track with a 90 px thumb, that gives 25*90/100 = 22 px.
		scrollPosition = (((entry.layoutY - headerHeight - itemSpacing) * 100) / totalHeight);
		// scale to the track length left over by the thumb
		scrollPosition = (scrollPosition * (scrollBarHeight - scrollThumbHeight)) / 100;
	}

	private void cancelHoldTimer() {
		if (holdTimer != null) {
			holdTimer.cancel();
			holdTimer = null;
		}
	}

	/**
	 * Any pending hold is cancelled before a new one starts, so at most one hold timer exists.
	 */
	protected void onItemPressed(Item item, int x, int y) {
		if (indexOfItem(item) != focusIndex) {
			focusItem(item);
		}
		cancelHoldTimer();
		// Only OptionItems that are not SelectItems get a long-press action, which fires after 500
		// ms unless a drag or release cancels it.
		if (item instanceof OptionItem && !(item instanceof SelectItem)) {
			ResetTimerTask timer = new ResetTimerTask(this, item);
			// Start the hold timer
			holdTimer = new Timer();
			holdTimer.schedule(timer, 500);
		}
	}

	protected void handleItemPress(int x, int y) {
		if (menuOpen) {
			for (int i = 0; i < menuItems.size(); i++) {
				// The row position is computed for every entry and offset by the scroll window.
				// Rows scrolled out of view get positions outside the menu and so cannot match a
				// tap.
				int minY = menuY + titleFont.getHeight() + 4 + (i * itemFont.getHeight())
						- (menuScrollTop * itemFont.getHeight());
				int maxY = minY + itemFont.getHeight();
				if (y >= minY && y <= maxY) {
					menuSelected = i;
					repaint();
				}
			}
		} else {
			Item item = findItemAt(x, y);
			if (item != null) {
				onItemPressed(item, x, y);
			}
		}
	}

	/**
	 * The hit test checks only the vertical span from the item's on-screen y to its y plus its
	 * height. The focused Cell uses its preferred height. The x coordinate does not affect which
	 * item is returned.
	 */
	private Item findItemAt(int x, int y) {
		for (int i = 0; i < items.size(); i++) {
			ItemEntry info = (ItemEntry) items.elementAt(i);
			int itemHeight = info.y;
			// If focused item, use preferredHeight
			if (i == focusIndex && info.item instanceof Cell) {
				itemHeight += info.item.getPreferredHeight();
			} else {
				itemHeight += info.item.getHeight();
			}
			if (y >= info.y && y <= itemHeight) {
				return info.item;
			}
		}
		return null;
	}

	/**
	 * Handles a pointer drag: scrolls the list or the open menu vertically.
	 */
	public synchronized void onDrag(int startX, int startY, int prevX, int prevY, int x, int y) {

		// Any movement beyond the tap threshold cancels a pending long press.
		byte dir = directionOf(x - startX, y - startY);
		if (dir != -1) {
			cancelHoldTimer(); // Stop any hold timers, if dragging
		}
		if (hasOverlay && overlay != null) {
			overlay.drawRoundRect(startX, startY, prevX, prevY, x, y);
			repaint();
			return;
		}
		// Drags that start over the header or the soft key bar do not scroll the list.
		boolean preventScroll = (getTopOverflowAt(startY) > 0 || getBottomOverflowAt(startY) > 0);
		if (preventScroll) {
			return;
		}
		int distX = x - prevX, distY = y - prevY;

		switch (dir) {
		case 0: // left
		case 1: // right
			break;
		case 2: // down
		case 3: // up
			// While the menu is open, a vertical drag scrolls the menu, except on Alerts. The sign
			// is inverted so that dragging up moves the content up.
			if (menuOpen && !(this instanceof Alert)) {
				scrollMenu(-distY);
				break;
			}
			scrollBy(-distY);
			updateScrollPosition(findFirstItemBelowHeader());
			repaint();
			break;
		default: // nothing
		}
	}

	private synchronized void scrollMenu(int distY) {
		if (menuItems == null || menuItems.size() < 1) {
			return;
		}
		// A menu that fits in its window never scrolls.
		if (menuItems.size() < maxVisibleMenuItems) {
			return;
		}
		menuScrollTop += distY;
		menuScrollEnd = menuScrollTop + maxVisibleMenuItems;
		// Scrolling above the top resets the end to 0, so paintMenu recomputes the window on the
		// next paint.
		if (menuScrollTop < 0) {
			menuScrollTop = 0;
			menuScrollEnd = 0;

		} else if (menuScrollTop > menuItems.size() - maxVisibleMenuItems) {
			menuScrollTop = menuItems.size() - maxVisibleMenuItems;
		}
		if (menuScrollEnd > menuItems.size()) {
			menuScrollEnd = menuItems.size();
		}
		repaint();
	}

	public final synchronized void onPointerRelease(int startX, int startY, int endX, int endY) {
		cancelHoldTimer();
		// This consumes exactly one release after setIgnoreNextEvent(true), for example after a
		// long press has already acted.
		if (ignoreNextEvent) {
			ignoreNextEvent = false;
			return;
		}
		if (hasOverlay && overlay != null) {
			overlay.drawRect(startX, startY, endX, endY);
			return;
		}
		// A press that started in the soft key bar acts as the left or right soft key, depending
		// on which half of the screen it was in. A press exactly on centerX does nothing.
		boolean enteredSoftKeys = (((getBottomOverflowAt(startY)) > 0));
		if (enteredSoftKeys) {
			if (startX < AppCanvas.centerX) {
				onKeyPress(AppCanvas.leftSoftKey, 0);
			} else if (startX > AppCanvas.centerX) {
				onKeyPress(AppCanvas.rightSoftKey, 0);
			}
			return;
		}
		// Handle taps separately from drags
		byte direction = directionOf(endX - startX, endY - startY);
		if (direction == -1) {
			onTap(startX, startY);
			return;
		}
		// Reached only if there was a directional release.
		if (size() == 0) {
			return;
		}
		boolean scrollable;
		// The list is scrollable only when the content is taller than the space between the header
		// and the viewport bottom margin.
		scrollable = totalHeight > getViewportBottom() - bottomMargin - headerHeight;

		ItemEntry firstEntry = null, lastEntry = null;
		int factor = scrollable ? 1 : 0;
		int overflow = 0;
		// snap back the first or last item if it was dragged past the edge
		if (!scrollable) {
			firstEntry = getItemEntry(0);
			overflow = getTopOverflow(firstEntry);
			if (firstEntry != null && overflow != 0) {
				scrollBy(-overflow);
				updateScrollPosition(findFirstItemBelowHeader());
				repaint();
			}
		} else {
			firstEntry = getItemEntry(0);
			overflow = getTopOverflow(firstEntry);
			// A scrollable list snaps back only when the first item has been dragged below its
			// resting place. Otherwise it checks whether the last item has been pulled up above
			// the bottom edge.
			if (firstEntry != null && (overflow * factor) < 0) {
				scrollBy(-overflow);
				updateScrollPosition(findFirstItemBelowHeader());
				repaint();
			} else {
				lastEntry = (getItemEntry(size() - 1));
				overflow = getBottomOverflow(lastEntry);
				if (lastEntry != null && (overflow * factor) < 0) {
					scrollBy(overflow);
					updateScrollPosition(findFirstItemBelowHeader());
					repaint();
				}
			}
		}
	}

	/**
	 * This method is invoked when a tap gesture is detected on the screen. If the
	 * menu is open, it chooses the selected menu item and closes the menu;
	 * otherwise it invokes dispatchItemTap() if x,y is on an item.
	 *
	 * @param x
	 *            Starting x-coordinate of the tap
	 * @param y
	 *            Starting y-coordinate of the tap
	 */
	protected void onTap(int x, int y) {
		// Choosing from the menu by tap uses menuSelected, which the pointer press has already
		// set.
		if (menuOpen) {
			menuOpen = false;
			commandListener.onItemChosen((String) menuItems.elementAt(menuSelected));
		} else {
			Item item = findItemAt(x, y);
			if (item != null) {
				dispatchItemTap(item, x, y);
			}
		}
	}

	/**
	 * This method is called whenever a tap is detected on an item. If the item
	 * is a PointerListener, the tap is dispatched to the item. Otherwise
	 * onKeyPress(leftSoftKey, Canvas.FIRE) is called.
	 *
	 * @param item
	 *            The item that was tapped
	 * @param x
	 *            Starting x-coordinate of the tap
	 * @param y
	 *            Starting y-coordinate of the tap
	 */
	protected void dispatchItemTap(Item item, int x, int y) {
		if (item instanceof PointerListener) {
			((PointerListener) item).onPointer(x, y);
		} else {
			onKeyPress(AppCanvas.leftSoftKey, Canvas.FIRE);
		}
	}

	/**
	 * Returns the direction of a gesture based on the x- and y-axis movement.
	 *
	 * @param distX
	 *            Gesture x-axis movement in pixels
	 * @param distY
	 *            Gesture y-axis movement in pixels
	 *
	 * @return 0 for left, 1 for right, 3 for up, 2 for down, or -1 for no
	 *         direction
	 */
	protected static byte directionOf(int distX, int distY) {
		// Default to a no-direction
		if (Math.abs(distX) < 15 && Math.abs(distY) < 15) {
			return -1;
		}
		if (Math.abs(distX) > Math.abs(distY)) {
			if (distX < 0) {
				return 0;
			} else if (distX > 0) {
				return 1;
			}
		} else {
			if (distY < 0) {
				return 3;
			} else if (distY > 0) {
				return 2;
			}
		}
		return -1;
	}

	protected void onPointerPressed(int x, int y) {
		if (hasOverlay && overlay != null) {
			overlay.resize(x, y);
			return;
		}
		// Presses in the header area are ignored.
		if (getTopOverflowAt(y) > 0) {
			return;
		}
		handleItemPress(x, y);
	}

	public synchronized void onKeyDown(int keyCode, int gameAction) {
		if (hasOverlay && !(this instanceof Alert) && overlay != null) {
			overlay.moveTo(keyCode, gameAction);
			return;
		}
		// Intercept navigation keys and handle here
		if (AppCanvas.isGameActionKey(keyCode, gameAction)
				&& (gameAction == Canvas.UP || gameAction == Canvas.DOWN)) {
			handleNavigation(gameAction);
			return;
		}

		if (getCurrentItem() instanceof InputHandler) {
			((InputHandler) getCurrentItem()).pressKey(keyCode, gameAction);
		}
	}

	/**
	 * This method is invoked whenever the user presses a key. Key events are
	 * first passed to the focused item if it is an InputHandler; then keys 3 and
	 * 9 move the focus by five items, navigation keys are handled by
	 * handleNavigation() and the rest by handleCommand().
	 *
	 * @param keyCode
	 *            Java key code for key event
	 */
	public synchronized void onKeyPress(int keyCode, int gameAction) {
		if (hasOverlay && !(this instanceof Alert) && overlay != null) {
			overlay.moveTo(keyCode, gameAction);
			return;
		}
		// First pass key event to focused item
		// So, if the item is an InputHandler, let it deal with it (otherwise pass
		// through)
		if (getCurrentItem() instanceof InputHandler && !menuOpen) {
			InputHandler k = (InputHandler) getCurrentItem();
			// Up/down is handled by scrolling
			if (AppCanvas.isGameActionKey(keyCode, gameAction)
					&& (gameAction == Canvas.UP || gameAction == Canvas.DOWN)) {
				handleNavigation(gameAction);
				return;
			}
			// If the item implements InputHandler and handles the key, return.
			else if (k.handleKey(keyCode, gameAction)) {
				return;
			}
			// Otherwise the InputHandler didn't handle the key, so fall through
			// to below...
		}
		// On a backOnly screen the soft key or left key goes back
		if ((backOnly && (AppCanvas.isBackKey(keyCode, gameAction) || gameAction == Canvas.LEFT))) {
			goBack();
			return;
		} else if (backOnly && !(this instanceof Alert)) {
			return;
		}
		// Keys 3 and 9 move focus by five items, clamped to the list bounds by moveFocusBy.
		if (keyCode == Canvas.KEY_NUM3) { // Scroll up
			moveFocusBy(-5);
			return;
		} else if (keyCode == Canvas.KEY_NUM9) { // Scroll down
			moveFocusBy(5);
			return;
		}
		// This range spans the direction game actions UP through DOWN, but not FIRE, which goes to
		// handleCommand.
		if ((gameAction >= Canvas.UP && gameAction <= Canvas.DOWN)) {
			handleNavigation(gameAction);
		} else {
			handleCommand(keyCode, gameAction);
		}
	}

	protected void handleNavigation(int gameAction) {
		switch (gameAction) {
			case Canvas.UP:
				if (menuOpen) {
					// for scrolling.
					selectPrevMenuItem();
				} else {
					focusPrevious();
				}
				break;
			// When rightEnabled is set, LEFT acts as the right soft key and RIGHT acts as FIRE.
			case Canvas.LEFT: // Back
				if (rightEnabled) {
					handleCommand(AppCanvas.rightSoftKey, 0);
				}
				break;
			case Canvas.RIGHT:
				if (rightEnabled) {
					handleCommand(0, Canvas.FIRE);
				}
				break;
			case Canvas.DOWN:
				if (menuOpen) {
					selectNextMenuItem();
				} else {
					focusNext();
				}
				break;
		}
	}

	protected void handleCommand(int keyCode, int gameAction) {
		if (AppCanvas.isBackKey(keyCode, gameAction)) {
			if (menuOpen) {
				menuOpen = false;
				repaint();
			} else if (GraphicsTextUtil.isEmptyString(leftCommand) || leftCommand.equals("Back")) {
				goBack();
			} else {
				if (commandListener != null) {
					commandListener.onItemChosen(leftCommand);
				}
			}
		} else if (AppCanvas.isSelectKey(keyCode, gameAction))
		{
			if (menuItems == null) {
				return;
			}
			// With a single menu entry, FIRE selects the item and the other select-key presses choose that
			// entry directly, without opening the menu.
			if (menuItems.size() == 1) {
				if (gameAction == Canvas.FIRE) {
					commandListener.onSelect();
				} else {
					commandListener.onItemChosen((String) menuItems.elementAt(0));
				}
			} else if (menuItems.size() > 1) {
				if (!menuOpen) {
					if (keyCode == AppCanvas.leftSoftKey) {
						openMenu();
					} else {
						commandListener.onSelect();
					}
				} else {
					menuOpen = false;
					commandListener.onItemChosen((String) menuItems.elementAt(menuSelected));
				}
				repaint();
				return;
			}
		}
	}

	/**
	 * This method is called when the user presses a key that is mapped to
	 * the right-label command on the screen (e.g. 'Back').
	 */
	public abstract void goBack();

	/**
	 * Get the first index that should receive focus, skipping over non-Cell items.
	 *
	 * @return The index of the first focusable item, or -1
	 */
	protected int firstFocusableIndex() {
		for (int i = 0; i < size(); i++) {
			if (getItem(i) instanceof Cell) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Get the last index that should receive focus, skipping over non-Cell items.
	 *
	 * @return The index of the last focusable item, or -1
	 */
	protected int lastFocusableIndex() {
		for (int i = size() - 1; i >= 0; i--) {
			if (getItem(i) instanceof Cell) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Focusing next requires updating the screen (e.g. if scrolling)
	 */
	protected void focusNext() {
		if (items.size() == 0) {
			return;
		}
		// setFocusIndex() might ignore the new index, so if the focus index
		// didn't change, wrap around (if configured).
		int lastFocusIndex = focusIndex;
		// The search stops at the next selectable Cell, at an item reaching below the viewport so
		// that it scrolls into view, or at the last item. If setFocusIndex refuses the target,
		// focus wraps to 0 when wrapAround is set.
		for (int i = focusIndex + 1; i < size(); i++) {
			Item item = getItem(i);
			if ((item instanceof Cell && item.isSelectable())
					|| getBottomOverflowOfItem(i) > 0 || (i == size() - 1)) {
				setFocusIndex(i);
				// If the new focus wasn't obtained, check for cycling (if
				// configured) and return.
				if (focusIndex == lastFocusIndex && wrapAround) {
					setFocusIndex(0);
				}
				return;
			}
		}
		if (wrapAround) {
			setFocusIndex(0);
		}
	}

	/**
	 * Moving focus backward requires updating the screen (e.g. if scrolling)
	 */
	protected void focusPrevious() {
		if (items.size() == 0) {
			return;
		}
		int lastFocusIndex = focusIndex;
		// This mirrors focusNext going upward. It stops at a selectable Cell, an item reaching
		// above the header, or index 0.
		for (int i = focusIndex - 1; i >= 0; i--) {
			Item item = getItem(i);
			if ((item instanceof Cell && item.isSelectable())
					|| getTopOverflowOfItem(i) > 0 || (i == 0)) {
				setFocusIndex(i);
				// If the new focus wasn't obtained, check for cycling (if
				// configured) and return.
				if (focusIndex == lastFocusIndex && wrapAround) {
					setFocusIndex(size() - 1);
				}
				return;
			}
		}

		if (wrapAround) {
			setFocusIndex(size() - 1);
		}
	}

	public final void setCommandListener(MenuListener listener) {
		commandListener = listener;
	}

	public final int size() {
		return items.size();
	}

	protected abstract void paintScrollBar(Graphics g);

	public final void focusItem(Item item) {
		setFocusIndex(indexOfItem(item));
	}

	public final void setFocusIndex(int index) {
		// An unchanged index returns early. This guard also ends the recursive wrap calls below,
		// and focusNext relies on it to detect a refused move.
		if (index < 0 || items.isEmpty() || index >= items.size() || index == focusIndex) {
			return;
		}
		// Don't set the focus on non-selectable items
		if (getItem(index).isSelectable()) {
			// Items that are not selectable never take focus, and the call has no effect.
			Item oldItem = getItem(focusIndex);
			// Notify the previously focused item
			if (oldItem != null && oldItem instanceof Cell) {
				((Cell) oldItem).onBlur();
			}
			int lastFocusIndex = focusIndex;
			focusIndex = index;
			ItemEntry focusedEntry = (ItemEntry) items.elementAt(focusIndex);
			// Make sure the newly focused item is in view
			scrollItemIntoView(focusedEntry);
			// Notify the newly focused item
			if (focusedEntry.item instanceof Cell) {
				((Cell) focusedEntry.item).onFocus();
				// Also bring the next item in the direction of movement into view.
				if (focusIndex > lastFocusIndex) {
					showItemAt(focusIndex + 1);
				} else {
					showItemAt(focusIndex - 1);
				}
			}
			// Handle wrapping around at top and bottom
			if (focusIndex == 0 && wrapAround) {
				setFocusIndex(firstFocusableIndex());
			} else if (focusIndex == size() - 1 && wrapAround) {
				setFocusIndex(lastFocusableIndex());
			} else {
				updateScrollPosition(focusedEntry);
			}
		}
	}

	public final void showItem(Item item) {
		showItemAt(indexOfItem(item));
	}

	/**
	 * Scrolls the item at the given index into view. This has no effect if the
	 * index is out of range or the item is fully in view.
	 */
	public final void showItemAt(int index) {
		if (index < 0 || index >= items.size()) {
			return;
		}
		scrollItemIntoView((ItemEntry) items.elementAt(index));
	}

	/**
	 * Top overflow is checked first. An item taller than the viewport is therefore aligned to the
	 * top, not the bottom.
	 */
	public final void scrollItemIntoView(ItemEntry entry) {
		if (entry == null) {
			return;
		}

		int overTop = getTopOverflow(entry);
		if (overTop > 0) {
			scrollBy(-overTop);
			return;
		}
		int overBottom = getBottomOverflow(entry);
		if (overBottom > 0) {
			scrollBy(overBottom);
			return;
		}
	}

	/**
	 * Returns the first item whose y is below the header line, i.e. the topmost item still at
	 * least partly in view from the top.
	 */
	private ItemEntry findFirstItemBelowHeader() {
		for (int i = 0; i < size(); i++) {
			if (getTopOverflow(getItemEntry(i)) < 0) {
				return getItemEntry(i);
			}
		}
		return null;
	}

	protected int getTopOverflowOfItem(int index) {
		return getTopOverflow(getItemEntry(index));
	}

	protected int getTopOverflow(ItemEntry entry) {
		return getTopOverflowAt(entry.y);
	}

	/**
	 * A positive result means y lies above the first content line (header plus spacing). Zero
	 * means it sits exactly on that line.
	 */
	protected int getTopOverflowAt(int itemY) {
		return (getHeaderHeight() + itemSpacing - itemY);
	}

	protected int getBottomOverflowOfItem(int index) {
		return getBottomOverflow(getItemEntry(index));
	}

	protected int getBottomOverflow(ItemEntry entry) {
		boolean focused = (focusIndex == indexOfItem(entry.item));
		// Determine the item's height (focused items use a potentially larger
		// height)
		int height = focused ? entry.item.getPreferredHeight() : entry.item.getHeight();
		return getBottomOverflowAt(entry.y + height);
	}

	/**
	 * A positive result means y lies below the viewport bottom minus bottomMargin.
	 */
	protected int getBottomOverflowAt(int itemY) {
		return itemY - (getViewportBottom() - bottomMargin);
	}

	protected int getFirstItemY() {
		return getItemEntry(0).y;
	}

	/**
	 * Compute the distance between the bottom of the last item and the viewport
	 * bottom (accounting for the focused item).
	 *
	 * @return The number of pixels between the last item's bottom and the
	 *         viewport's bottom
	 */
	protected int getLastItemGap() {
		// Determine if last item is focused
		boolean focused = (focusIndex == (size() - 1));
		ItemEntry lastItemEntry = getItemEntry(size() - 1);
		// Use preferredHeight for focused items
		int height = focused ? lastItemEntry.item.getPreferredHeight() : lastItemEntry.item.getHeight();
		return getViewportBottom() - bottomMargin - (lastItemEntry.y + height);
	}

	protected int indexOfItem(Item item) {
		for (int i = 0; i < items.size(); i++) {
			if (((ItemEntry) items.elementAt(i)).item == item) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * This replaces the vector instead of emptying it. The scroll thumb and firstItemY are left as
	 * they were.
	 */
	public synchronized void clear() {
		items = new Vector();
		totalHeight = 0;
		focusIndex = 0;
	}

	/**
	 * Inserts a new item in the list at the given index. If the index is greater
	 * than or equal to the list size, the new item is appended to the end.
	 * Otherwise, it is inserted in the middle, causing the rest of the items to be
	 * readjusted.
	 *
	 * @param item
	 *            New item to insert.
	 * @param index
	 *            Where you want the item to appear in the list.
	 */
	public void insertItem(Item item, int index) {
		insertItemWithOffsets(item, index, 0, 0);
	}

	/**
	 * Replaces one item with another at the same location. Any difference in
	 * height between the two items is added to the stored offsets of the new
	 * item and the items after it.
	 *
	 * @param oldItem
	 *            Item to be replaced.
	 * @param newItem
	 *            Item to insert in place of oldItem.
	 */
	public void replaceItem(Item oldItem, Item newItem) {
		// Throws if oldItem is not in the list, because the index is then -1. Only the layout y
		// values (layoutY) are shifted. On-screen y values stay as they were.
		int index = indexOfItem(oldItem);
		getItemEntry(index).item = newItem;
		int heightDiff = newItem.getHeight() - oldItem.getHeight();
		if (heightDiff != 0) {
			for (int i = index; i < items.size(); i++) {
				getItemEntry(i).layoutY += heightDiff;
			}
		}
	}

	/**
	 * Inserts an item at the given index with the given x and y offsets.
	 */
	public final synchronized void insertItemWithOffsets(Item newItem, int index, int xOffset,
			int yOffset) {
		// Any index past the last element, including size(), appends instead.
		if (index > (items.size() - 1)) {
			appendItemWithOffset(newItem, xOffset, yOffset);
			return;
		}
		ItemEntry oldEntry = (ItemEntry) items.elementAt(index);
		ItemEntry newEntry = new ItemEntry(this, null);
		newItem.setOwner(this);
		newEntry.item = newItem;
		newEntry.x = xOffset;
		items.insertElementAt(newEntry, index);
		totalHeight += (yOffset + newEntry.item.getHeight());
		if (index == 0) {
			// At position 0 the layout y starts just under the header. Elsewhere the new item
			// takes the old occupant's y, and everything from the old occupant on is pushed down.
			newEntry.layoutY = headerHeight + itemSpacing + yOffset;
		} else {
			newEntry.layoutY = oldEntry.layoutY + yOffset;
		}
		newEntry.y = oldEntry.y;
		// The focus index moves with its item when something is inserted at or before it.
		if (index <= focusIndex) {
			focusIndex++;
		}
		// moveItemsAfter negates the offset, so the items are pushed down by the new item's height
		// plus yOffset.
		moveItemsAfter(newItem, newItem.getHeight() + yOffset);
		updateScrollThumb();
		// If the focused item is partially hidden (i.e. the new item was put above
		// the currently focused item), scroll it into view.
		ItemEntry focusedEntry = (ItemEntry) items.elementAt(focusIndex);
		if ((focusedEntry.y + focusedEntry.item.getHeight()) > getViewportBottom()) {
			scrollItemIntoView(focusedEntry);
		}
	}

	/**
	 * Adds a new item to the end of the list.
	 *
	 * @param item
	 *            Item to add
	 * @see #appendItemWithOffset(Item, int, int)
	 */
	public void appendItem(Item item) {
		appendItemWithOffset(item, 0, 0);
	}

	/**
	 * Adds a new item to the end of the list with the given x and y offsets.
	 *
	 * @param newItem
	 *            Item to add
	 * @see #appendItem(Item)
	 */
	public final synchronized void appendItemWithOffset(Item newItem, int xOffset, int yOffset) {
		ItemEntry lastEntry, newItemEntry = new ItemEntry(this, null);
		newItem.setOwner(this);
		newItemEntry.item = newItem;
		newItemEntry.x = xOffset;
		if (items.size() > 0) {
			int height;
			lastEntry = (ItemEntry) items.lastElement();
			height = lastEntry.item.getHeight();
			// A focused last item may be drawn taller (its preferred height), so the new item goes
			// below that height to avoid overlap.
			if (focusIndex == (size() - 1)) {
				if (lastEntry.item instanceof Cell) {
					height = ((Cell) lastEntry.item).getPreferredHeight();
				} else {
					height = lastEntry.item.getHeight();
				}
			}
			newItemEntry.layoutY = lastEntry.layoutY + height + yOffset;
			newItemEntry.y = lastEntry.y + height + yOffset;
		} else {
			newItemEntry.layoutY = headerHeight + itemSpacing + yOffset;
			newItemEntry.y = newItemEntry.layoutY;
			// remember where the first item starts
			if (firstItemY == 0) {
				firstItemY = newItemEntry.y;
			}
			if (newItem instanceof Cell) {
				newItem.onFocus();
			}
		}
		items.addElement(newItemEntry);
		totalHeight += (yOffset + newItemEntry.item.getHeight());
		updateScrollThumb();
		// Fix focus if it was the first focusable item
		if (items.size() > 1 && newItem == getItem(firstFocusableIndex())
				&& getTopOverflow(newItemEntry) < 0 && getBottomOverflow(newItemEntry) < 0) {
			focusItem(newItem);
		}
	}

	/**
	 * Shifts the items after the given item by the change in its height and
	 * keeps it in view if it is the focused item.
	 */
	public void updateItemHeight(Item item, int newHeight, int oldHeight) {
		// If the item hasn't changed, return.
		if (newHeight == oldHeight) {
			return;
		}
		// Shift all items after this item
		shiftItemsAfterItem(item, newHeight - oldHeight);
		// Keep the focused item in view
		if (getCurrentItem() == item) {
			showItem(item);
		}
	}

	/**
	 * Setting the header height again recomputes scrollBarHeight for the new contentBottom that
	 * layout() has just set.
	 */
	protected void resizeScreen(int newWidth, int newHeight) {
		setHeaderHeight(getHeaderHeight());
		setViewportBottom(contentBottom);
		int itemCount = items.size();
		for (int i = 0; i < itemCount; i++) {
			Item item = getItem(i);
			item.sizeChanged(newWidth, newHeight);
		}
	}

	/**
	 * Moves all the items after the given item down by the given amount.
	 */
	protected final void moveItemsAfter(Item item, int yOffset) {
		shiftItemsAfterItem(item, -yOffset);
	}

	protected final void moveItemsFrom(int start, int yOffset) {
		shiftItemsFrom(start, -yOffset);
	}

	/**
	 * Shifts all the items after the given item <B>up</B> by the given offset.
	 * Negative values shift the items down instead.
	 *
	 * @param item
	 *            Item after which all items are shifted.
	 * @param yOffset
	 *            Y-space by which to shift the items
	 */
	protected final void shiftItemsAfterItem(Item item, int yOffset) {
		shiftItemsFrom(indexOfItem(item) + 1, yOffset);
	}

	/**
	 * A positive yOffset moves items up and a negative one moves them down. Both the on-screen and
	 * layout y values change, so the scroll state is kept. Zero returns early.
	 */
	protected final void shiftItemsFrom(int start, int yOffset) {
		if (yOffset == 0) {
			return;
		}

		for (int i = start; i < items.size(); i++) {
			((ItemEntry) items.elementAt(i)).y -= yOffset;
			((ItemEntry) items.elementAt(i)).layoutY -= yOffset;
		}
	}

	/**
	 * Removes the given item from this ItemListScreen.
	 */
	public final void removeItem(Item item, boolean checkViewport) {
		removeItemAt(indexOfItem(item), checkViewport);
	}

	/**
	 * Removes the item at the given index. If the remaining items don't fill the
	 * viewport and the first item is scrolled off the top, all the items are
	 * shifted down to bring the remaining items into view.
	 */
	protected final synchronized void removeItemAt(int index, boolean checkViewport) {
		// Removing the only item clears the whole list.
		if (index >= items.size()) {
			return;
		} else if (index < 0) {
			return;
		} else if (items.size() == 1) {
			clear();
			return;
		}
		// Determine how much space the item needs
		Item item = getItem(index);
		// The space freed is the height the item was actually drawn with. That is the preferred
		// height if it was the focused Cell.
		int height = (focusIndex == index && item instanceof Cell) ? ((Cell) item).getPreferredHeight() : item.getHeight();
		items.removeElementAt(index);
		totalHeight -= (height);
		shiftItemsFrom(index, height);
		// Keep the focus on the same item if it came after the removed one
		if (focusIndex > index) {
			focusIndex--;
		}
		// The focus is clamped into range after removal so that getCurrentItem() does not return
		// null while items remain.
		if (focusIndex > (size() - 1)) {
			focusIndex = size() - 1;
		} else if (focusIndex < 0) {
			focusIndex = 0;
		}
		// Notify the currently focused item
		if (getCurrentItem() instanceof Cell) {
			((Cell) getCurrentItem()).onFocus();
		}
		ItemEntry firstEntry = (ItemEntry) items.elementAt(0), lastEntry = (ItemEntry) items.elementAt(size() - 1);
		int topOverflow = firstEntry.y - (headerHeight + itemSpacing);
		int bottomOverflow = (getViewportBottom() - bottomMargin) - (lastEntry.y + lastEntry.item.getHeight());
		// If the remaining items don't fill the entire viewport, shift them down to
		// fill it
		if (bottomOverflow > 0 && topOverflow < 0) {
			scrollBy(-Math.min(Math.abs(topOverflow), Math.abs(bottomOverflow)));
		}
		updateScrollThumb();
	}

	/**
	 * Menu entries come from the focused item's labels if it has any, otherwise from the screen's
	 * menu labels, otherwise null. This runs on every paint.
	 */
	protected void refreshMenuItems() {
		menuItems = null;
		Item currentItem = getCurrentItem();
		if (currentItem != null && currentItem.labels != null) {
			menuItems = currentItem.labels;
		} else if (menuLabels != null) {
			menuItems = menuLabels;
		}
	}

	/**
	 * Only on-screen y values change. Layout y values (layoutY) are kept, so the scroll position can
	 * be derived from them.
	 */
	protected void scrollBy(int offset) {
		for (int i = 0; i < items.size(); i++) {
			((ItemEntry) items.elementAt(i)).y -= offset;
		}
	}

	/**
	 * Paints the items that are in view. Called on every repaint.
	 */
	protected void paintItems(Graphics g) {
		ItemEntry info;
		for (int i = 0; i < items.size(); i++) {
			info = (ItemEntry) items.elementAt(i);
			// Every item's owner is this screen
			info.item.setOwner(this);
			// Only items overlapping the band between the header and the viewport bottom are
			// painted.
			if (info.y + info.item.getHeight() > getHeaderHeight()
					&& info.y < getViewportBottom()) {
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(borderWidth + /* Border */0 /* inner left margin */
						+ info.x, info.y);
				int availableWidth = 0, availableHeight = 0;
				// A width of -1 means the item fills the available list width, minus its x offset.
				if (info.item.getWidth() == -1) {
					availableWidth = getItemWidth() - (info.x);
				} else {
					availableWidth = info.item.getWidth() - (info.x);
				}
				// Make sure the focused item takes its preferred height
				if (i == focusIndex && info.item instanceof Cell) {
					availableHeight = ((Cell) info.item).getPreferredHeight();
				} else {
					availableHeight = info.item.getHeight();
				}
				// A height of -1 means the item may use the full view height.
				if (availableHeight == -1) {
					availableHeight = viewHeight;
				}
				info.item.paint(g, availableWidth, availableHeight,
						(info.item.isSelectable() && i == focusIndex));
			}
		}
	}

	/**
	 * @return The number of pixels available for list items, depending on
	 *         whether a scrollbar is shown.
	 */
	protected int getItemWidth() {
		if (hasScrollbar()) {
			return viewWidth;
		}
		return contentWidth;
	}

	protected boolean hasScrollbar() {
		if (size() > 0 && scrollThumbHeight > 0) {
			return true;
		}
		return false;
	}

	protected abstract void paintBackground(Graphics g);

	/**
	 * Paints the background, the items, the menu, the title, the scroll
	 * indicator, the command bar and the overlay.
	 */
	protected synchronized void paint(Graphics g) {
		refreshMenuItems();
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		paintBackground(g);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		paintItems(g);
		// Paint menu on top of items
		if (menuOpen && !(this instanceof Alert)) {
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			paintMenu(g);
		}
		if (title != null) {
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			paintTitleBar(g);
		}
		// Paint scroll indicator on top of items & cell backgrounds
		if (!backOnly && size() > 0 && scrollThumbHeight > 0) {
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			paintScrollBar(g);
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		// Paint the main command bar
		g.translate(0, getViewportBottom());
		paintCommands(g);
		// If we have an overlay, paint it
		if (hasOverlay && !(this instanceof Alert) && overlay != null) {
			overlay.paint(g);
		}
	}

	/**
	 * Sets this screen as the owner of all its items.
	 */
	public void showNotify() {
		for (int i = 0; i < size(); i++) {
			getItem(i).setOwner(this);
		}
	}

	protected void paintLoading(Graphics g) {
		g.setFont(Config.fontMedium);
		g.setColor(Config.textColor);
		g.drawString("Loading...", AppCanvas.centerX, AppCanvas.centerY, Graphics.HCENTER
				| Graphics.TOP);
	}

	protected int getItemY(int index) {
		return ((ItemEntry) items.elementAt(index)).y;
	}

	public boolean isShown() {
		return AppCanvas.isCurrentScreen(this);
	}

	public void repaint() {
	}

	protected void moveFocusBy(int delta) {
		// The target is clamped to the list bounds. A non-selectable target leaves the focus
		// unchanged.
		int newFocusIndex = focusIndex + delta;
		if (newFocusIndex >= size()) {
			newFocusIndex = size() - 1;
		} else if (newFocusIndex < 0) {
			newFocusIndex = 0;
		}
		setFocusIndex(newFocusIndex);
	}

	/**
	 * Set an overlay or temporary dialog on top of this screen.
	 */
	public void setOverlay(Renderable renderer) {
		overlay = renderer;
		hasOverlay = true;
		repaint();
	}

	/**
	 * Sets overlay to null and calls repaint() on this screen.
	 */
	public void clearOverlay() {
		overlay = null;
		hasOverlay = false;
		repaint();
	}

	public String toString() {
		return title + " " + super.toString();
	}

	public int getMinMargin() {
		return minMargin;
	}

	/**
	 * Static fields: the flag and the timer are shared by all screens.
	 */
	static boolean setIgnoreNextEvent(boolean b) {
		ignoreNextEvent = b;
		return b;
	}

	static Timer setHoldTimer(Timer x) {
		holdTimer = x;
		return x;
	}
}
