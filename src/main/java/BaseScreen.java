/*
 * Provides the shared base for the app's list screens. It paints the title bar, background, scroll
 * bar and loading text, sends digit keys to a shortcut overlay, and decides where Back leads.
 * layout must run before any paintScrollBar call, because it fills the static gradient tables that
 * method reads. setLoading puts a screen into a loading state that hides its items behind
 * "Loading..." and turns off shortcuts until it is cleared. Shortcut visibility is static, so the
 * overlay state carries from one screen to the next. goBack tries queued dialogs first, then the
 * stored previous screen, then the main menu or the login prompt.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseScreen extends ItemListScreen implements Runnable {

	/**
	 * Per-column colours for the scroll strip, indexed 0..minMargin-1. bottomGradient colours the
	 * thumb and topGradient colours the track.
	 */
	private static int[] bottomGradient, topGradient;

	/**
	 * Screen that goBack returns to. It stays null until setPreviousScreen stores a screen that is
	 * not an Alert.
	 */
	private ItemListScreen previousScreen;
	/**
	 * Static, so toggling the overlay on one screen leaves it showing on whichever screen paints
	 * next.
	 */
	public static boolean shortcutsVisible;
	/**
	 * handleShortcut returns false without acting while this is false.
	 */
	protected boolean keysEnabled = true;

	/**
	 * Builds the two gradient tables used by paintScrollBar; each has minMargin entries, one per
	 * pixel column of the side strip.
	 */
	public static final void layout(int width, int height, int newBorder) {
		topGradient = new int[minMargin];
		bottomGradient = new int[minMargin];

		BaseScreen.fillGradient(bottomGradient, Config.gradientBottomStart, Config.gradientBottomEnd);
		BaseScreen.fillGradient(topGradient, Config.gradientTopStart, Config.gradientTopEnd);
	}

	/**
	 * The scratch arrays take the target's length but only indexes 0..2 (the colour channels) are
	 * used, so the target needs at least three entries.
	 */
	private static final void fillGradient(int[] targetArray, int rgbStart, int rgbEnd) {

		int[] start = new int[targetArray.length];
		int[] end = new int[targetArray.length];
		int[] step = new int[targetArray.length];

		GraphicsTextUtil.splitRgb(rgbStart, start);
		GraphicsTextUtil.splitRgb(rgbEnd, end);

		// Integer division truncates the per-entry step. A channel going from 0 to 255 over 4
		// entries steps by 63, not 63.75.
		for (int z = 0; z < 3; z++)
			step[z] = (end[z] - start[z]) / targetArray.length;

		// The first and last entries are written with the exact endpoint colours. Truncated steps
		// therefore never move the ends of the strip.
		targetArray[0] = rgbStart;

		// start is advanced cumulatively, so entry z holds the start colour moved by z steps, each
		// channel passed through clampChannel.
		for (int z = 1; z < targetArray.length; z++) {
			for (int z2 = 0; z2 < 3; z2++)
				start[z2] = GraphicsTextUtil.clampChannel(start[z2], step[z2]);

			targetArray[z] = GraphicsTextUtil.joinRgb(start);
		}

		targetArray[targetArray.length - 1] = rgbEnd;
	}

	protected BaseScreen() {
		// The header starts at the title height. The screen list draws below it and the scroll
		// strip starts from it.
		setHeaderHeight(titleHeight);
	}

	protected BaseScreen(String title) {
		super(title);
		setHeaderHeight(titleHeight);
	}

	/**
	 * Alerts are never stored as the screen to return to, so closing an alert-spawned chain does
	 * not come back to the alert. The left soft key still shows "Back" whenever screen is not null,
	 * even for an alert.
	 */
	public void setPreviousScreen(ItemListScreen screen) {
		// Re-setting the same screen returns early and leaves leftCommand untouched.
		if (previousScreen == screen) {
			return;
		}

		if (!(screen instanceof Alert)) {
			previousScreen = screen;
		}

		if (screen == null) {
			leftCommand = "";
		} else {
			leftCommand = "Back";
		}
	}

	protected ItemListScreen getPreviousScreen() {
		return previousScreen;
	}

	public void setLoading(boolean value) {
		// backOnly doubles as the loading flag. A repaint happens only on an actual change.
		if (backOnly == value) {
			return;
		}

		backOnly = value;
		repaint();
	}

	public boolean handleShortcut(int num) {
		// The call reports true only when the key was consumed, and then repaints so a changed
		// overlay or flag shows at once.
		if (keysEnabled && handleShortcutKey(num)) {
			repaint();
			return true;
		}

		return false;
	}

	public void run() {
		// Lets another thread ask for a repaint that is skipped while this screen is not on
		// display.
		if (!isShown()) {
			return;
		}

		repaint();
	}

	protected static boolean handleShortcutKey(int num) {
		// Key 0 is checked before the overlay test, so it opens and closes the overlay in both
		// states.
		if (num == Canvas.KEY_NUM0) {
			shortcutsVisible = !shortcutsVisible;
			return true;
		}

		if (shortcutsVisible) {
			// While the overlay is open, key 6 toggles alert flag 8, saves it (which also relabels
			// the last menu item) and closes the overlay.
			if (num == Canvas.KEY_NUM6) {
				Settings.alertFlags[8] = !Settings.alertFlags[8];
				Settings.save();
				shortcutsVisible = false;
				return true;
			}

			// Every other key goes to the main menu by position, with key 1 as index 0 and key 3
			// as index 2. Here the overlay flag is left as it is.
			Twogo.mainMenu.onMenuSelected(num - Canvas.KEY_NUM1);
			return true;
		}

		return false;
	}

	/**
	 * Hook run by show before the screen is shown again; empty here.
	 */
	protected void beforeShow() {
	}

	public void show() {
		// Subclasses can refresh their content in beforeShow before the screen is put on display.
		beforeShow();
		AppCanvas.showGameScreen(this);
	}

	protected void showMessage(String message) {
		this.appendItem(new TextItem(message));
	}

	protected void drawText(Graphics g, String message) {
		if (backOnly) {
			return;
		}

		// The message is wrapped to the full screen width in the small font, then centred
		// vertically by drawLines.
		this.drawLines(g, GraphicsTextUtil.wrapText(message, Config.fontSmall, 0, AppCanvas.screenWidth));
	}

	private void drawLines(Graphics g, String[] lines) {
		if (backOnly) {
			return;
		}

		// Centres the block between the header and the viewport bottom. With header 20, bottom 300
		// and three 14-px lines, the midpoint is 160 and drawing starts at 160 - 21 = 139.
		int y = (getViewportBottom() + getHeaderHeight()) / 2 - lines.length * Config.fontSmall.getHeight() / 2;

		for (int i = 0; i < lines.length; i++) {
			g.setColor(Config.labelColor);
			g.setFont(Config.fontSmall);
			g.drawString(lines[i], AppCanvas.centerX, y, Graphics.TOP | Graphics.HCENTER);
			y += Config.fontSmall.getHeight();
		}
	}

	protected void drawShortcutOverlay(Graphics g) {
		if (!shortcutsVisible) {
			return;
		}

		// Reserves one row per menu item plus two extra rows, each a plain-font height plus 2 px,
		// above the viewport bottom. With six items and a 12-px font the panel starts 8 × 14 = 112
		// px up.
		int y = getViewportBottom() - (Config.fontPlain.getHeight() + 2) * (AppConstants.menuItems.length + 2);

		g.setColor(Config.overlayBorder);
		g.drawRect(0, y, AppCanvas.screenWidth - 1, getViewportBottom());

		g.setColor(Config.overlayInnerBorder);
		g.drawRect(1, y + 1, AppCanvas.screenWidth - 3, getViewportBottom());

		g.setColor(Config.backgroundColor);
		g.fillRect(2, y + 2, AppCanvas.screenWidth - 4, getViewportBottom());

		g.setFont(Config.fontBoldPlain);
		g.setColor(Config.accentColor);
		g.drawString("Chatly Shortcut Keys", AppCanvas.centerX, y + 4, Graphics.TOP | Graphics.HCENTER);
		g.setFont(Config.fontPlain);

		// Items are labelled from 1 upward, matching handleShortcutKey's mapping of key 1 to menu
		// index 0.
		for (int i = 0; i < AppConstants.menuItems.length; i++) {
			y += Config.fontPlain.getHeight() + 2;
			g.drawString(new StringBuffer().append(i + 1).append(" ").append(AppConstants.menuItems[i]).toString(), AppCanvas.centerX, y + 4, Graphics.TOP | Graphics.HCENTER);
		}
	}

	protected void paintLoading(Graphics g) {
		g.setFont(Config.fontMedium);
		g.setColor(Config.accentColor);
		g.drawString("Loading...", AppCanvas.centerX, AppCanvas.centerY, Graphics.TOP | Graphics.HCENTER);
	}

	protected void paintTitleBar(Graphics g) {
		if (hasTitleImage) {
			BaseScreen.drawTitleBar(g, title, titleImage);
		} else {
			BaseScreen.drawTitleBar(g, title, null);
		}
	}

	protected void paintSoftKeyLabels(Graphics g, String leftLabel, String rightLabel, String centerLabel, boolean showClock) {
		// When Config.getLoadState() returns 2 the image-based compact bar replaces the frame
		// drawn by paintFrame.
		if (Config.getLoadState() == 2) {
			BaseScreen.drawCompactTitleBar(g, leftLabel, rightLabel, centerLabel, showClock);
		} else {
			this.paintFrame(g, leftLabel, rightLabel, centerLabel, showClock);
		}
	}

	public static void drawTitleBar(Graphics g, String title, Image image) {
		// Resets any translation left by scrolling so the bar is drawn in screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		int x = 0;
		int step = 1;
		int align = Graphics.LEFT;
		int barHeight;

		if ((image == null) ? false : true) {
			barHeight = titleAreaHeight;
		} else {
			barHeight = BaseScreen.titleHeight;
		}

		// Uses the send image as background when load state is 2. Otherwise it draws two
		// gradients, each half the bar height, stacked top and bottom.
		if (Config.getLoadState() == 2 && Icons.sendImage != null) {
			if (BaseScreen.isLandscape) {
				GraphicsTextUtil.drawTiledImageRow(g, Icons.sendImage, 0, 0, AppCanvas.screenWidth, Graphics.TOP);
			} else {
				g.drawImage(Icons.sendImage, 0, 0, 0);
			}
		} else {
			GraphicsTextUtil.drawGradientRect(g, 0, 0, AppCanvas.screenWidth, barHeight >> 1, Config.titleTopStart, Config.titleTopEnd);
			GraphicsTextUtil.drawGradientRect(g, 0, barHeight >> 1, AppCanvas.screenWidth, barHeight >> 1, Config.titleBottomStart, Config.titleBottomEnd);
		}

		int halfTitle = BaseScreen.titleHeight >> 1;

		// In this layout, placement starts at the right edge and moves leftwards: step -1 and
		// RIGHT anchoring make each x advance go left.
		if (AppCanvas.isNokiaDevice()) {
			x += AppCanvas.screenWidth - 1;
			step = -1;
			align = Graphics.RIGHT;
		}

		if (image != null) {
			g.drawImage(image, x, 0, align | Graphics.TOP);
			g.setColor(Config.overlayBorder);
			// Math.min gives the rectangle's left edge whether the image was laid out leftwards or
			// rightwards.
			g.drawRect(Math.min(x, x + step * image.getWidth()), 0, image.getWidth(), image.getHeight());
			x += step * image.getWidth();
			x += step * 2;
		}

		// Each indicator that is drawn moves x past its width plus a 2-px gap, so the next one,
		// and finally the title, lands beside it.
		if (Settings.loggedIn) {
			Icons.drawIcon(g, GraphicsTextUtil.charCodeScore(Settings.selectedChar), x, halfTitle, Graphics.VCENTER | align);
			x += step * Icons.getIconWidth();
			x += step * 2;
		}

		if (!Settings.alertFlags[8]) {
			Icons.drawIcon(g, 23, x, halfTitle, Graphics.VCENTER | align);
			x += step * Icons.getIconWidth();
			x += step * 2;
		}

		if (Twogo.openWindows != null && Twogo.openWindows.size() > 0) {
			Icons.drawIcon(g, 10, x, halfTitle, Graphics.VCENTER | align);
			x += step * Icons.getIconWidth();
			x += step * 2;
		}

		if (Twogo.closedWindows != null && Twogo.closedWindows.size() > 0) {
			Icons.drawIcon(g, 25, x, halfTitle, Graphics.VCENTER | align);
			x += step * Icons.getIconWidth();
			x += step * 2;
		}

		int textCenter = 0;
		if (align == Graphics.RIGHT) {
			textCenter = x >> 1;
		} else if (align == Graphics.LEFT) {
			textCenter = x + (AppCanvas.screenWidth - x >> 1);
		}

		int textY = halfTitle - (Config.fontMedium.getHeight() >> 1);
		g.setColor(Config.titleTextColor);
		// The title is given the span the icons left free: from x to the screen width
		// left-to-right, or from 0 to x in the reversed layout.
		GraphicsTextUtil.drawFittedString(g, title, AppCanvas.isNokiaDevice() ? 0 : x, textY, AppCanvas.isNokiaDevice() ? x : AppCanvas.screenWidth, Config.fontBold, Graphics.TOP | Graphics.HCENTER);
	}

	public static void drawCompactTitleBar(Graphics g, String left, String right, String center, boolean showClock) {
		if (Icons.dividerImage != null) {
			if (BaseScreen.isLandscape) {
				// The divider is bottom-anchored at its own height plus 1, so its bottom edge sits
				// 1 px below a row of that height.
				GraphicsTextUtil.drawTiledImageRow(g, Icons.dividerImage, 0, Icons.dividerImage.getHeight() + 1, AppCanvas.screenWidth, Graphics.BOTTOM);
			} else {
				g.drawImage(Icons.dividerImage, 0, Icons.dividerImage.getHeight() + 1, Graphics.LEFT | Graphics.BOTTOM);
			}
		}

		BaseScreen.paintSoftKeys(g, left, right, center, showClock);
	}

	protected void paintScrollBar(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());

		// One vertical line per strip column. The track is drawn first so the thumb, at
		// scrollPosition below the header, paints over it.
		for (int i = 0; i < minMargin; i++) {
			g.setColor(topGradient[i]);
			g.drawLine(rightEdge + i, this.getHeaderHeight(), rightEdge + i, this.getHeaderHeight() + scrollBarHeight);
			g.setColor(bottomGradient[i]);
			g.drawLine(rightEdge + i, this.getHeaderHeight() + scrollPosition, rightEdge + i, this.getHeaderHeight() + scrollPosition + scrollThumbHeight);
		}
	}

	protected void paintBackground(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());

		// The bubble image is used only when both images are loaded. A bubble narrower than the
		// screen is filled around and drawn with borderWidth trimmed from each side; width 200
		// with border 4 gives a 192-px region from x 4.
		if (Config.getLoadState() == 2 && Icons.bubbleImage != null && Icons.sendImage != null) {
			if (Icons.bubbleImage.getWidth() < AppCanvas.screenWidth) {
				g.setColor(Config.backgroundColor);
				g.fillRect(0, 0, AppCanvas.screenWidth, AppCanvas.screenHeight);
				int regionWidth = Icons.bubbleImage.getWidth() - (BaseScreen.borderWidth << 1);
				g.drawRegion(Icons.bubbleImage, BaseScreen.borderWidth, 0, regionWidth, Icons.bubbleImage.getHeight(), 0, AppCanvas.centerX, AppCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				g.setClip(0, 0, AppCanvas.screenWidth, AppCanvas.screenHeight);
				g.drawImage(Icons.bubbleImage, AppCanvas.centerX, Icons.sendImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			g.setColor(Config.backgroundColor);
			g.fillRect(0, 0, AppCanvas.screenWidth, AppCanvas.screenHeight);
		}
	}

	protected void paintItems(Graphics g) {
		// While loading, the list is replaced by the centred "Loading..." text drawn in
		// untranslated coordinates.
		if (backOnly) {
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			this.paintLoading(g);
		} else {
			super.paintItems(g);
		}
	}

	protected void paint(Graphics g) {
		super.paint(g);
		// Drawn after everything else, with the translation cleared, so the overlay covers the
		// items and the frame.
		g.translate(-g.getTranslateX(), -g.getTranslateY());

		drawShortcutOverlay(g);
	}

	public void onKeyPress(int keyCode, int gameAction) {
		// Any pending profile refresh is flushed on every key, before any other handling.
		Settings.flushPendingRefresh();

		// Shortcuts are skipped when the focused item takes input, a menu is open or the screen is
		// loading, so digits then reach normal key handling.
		if (!(this.getCurrentItem() instanceof InputHandler) && !menuOpen && !backOnly) {
			if (this.handleShortcut(keyCode))
				return;
		}

		super.onKeyPress(keyCode, gameAction);
	}

	public void goBack() {
		// A screen that is an InfoAlert and reports isConfirm skips the dialog queue and falls
		// through to the previous screen.
		boolean suppressDialogQueue = false;
		if (this instanceof InfoAlert) {
			suppressDialogQueue = ((InfoAlert) this).isConfirm();
		}

		if (!suppressDialogQueue && Twogo.hasQueuedDialogs()) {
			Twogo.pollDialog().show();
		} else if (this.getPreviousScreen() != null) {
			// BaseScreen targets are reopened through show so their beforeShow hook runs. Other
			// screens are shown directly.
			if (this.getPreviousScreen() instanceof BaseScreen) {
				BaseScreen screen = (BaseScreen) this.getPreviousScreen();
				screen.show();
			} else {
				AppCanvas.showGameScreen(this.getPreviousScreen());
			}
		} else if (Settings.loggedIn) {
			AppCanvas.showGameScreen(Twogo.mainMenu);
		} else {
			Twogo.instance.showLoginPrompt();
		}
	}
}
