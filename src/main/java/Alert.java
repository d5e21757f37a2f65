import javax.microedition.lcdui.Canvas;

//Base screen for messages, alerts and other dialogs with button prompts.
public abstract class Alert extends BaseScreen {

    public Alert() {
        this.hasTitleImage = false;
        this.keysEnabled = false;
        this.title = "";
    }

    public void addLines(String[] lines) {
    	// Each entry goes through showMessage, so each one is split and laid out on its own and
    	// the screen repaints after every entry.
    	for (int i = 0; i < lines.length; i++) {
    		this.showMessage(lines[i]);
    	}
    }
    public void showMessage(String text) {
    	// A double space acts as a line break. Each piece is laid out into text items in order,
    	// and the screen repaints once at the end.
    	String[] lines = GraphicsTextUtil.splitOnDelimiter(text, "  ");
        MarkupTextItem[] items;
        for (int i = 0; i < lines.length; i++) {
        	items = MarkupTextItem.layoutLines(null, null, lines[i], this, Config.fontPlainDefault, 0, 0, 0);
            for (int n = 0; n < items.length; n++) {
            	this.appendItem(items[n]);
            }
        }
        this.repaint();
    }
    
    public final void setPreviousScreen(ItemListScreen screen) {
        if (screen == null) {
            // if no return screen was set, then return to the current screen
            screen = AppCanvas.getCurrentScreen();
        }
        // Going back must never land on this alert itself, so the main menu is used instead. This
        // also applies when the fallback current screen is this alert.
        if (screen == this) {
            screen = Twogo.mainMenu;
        }
        super.setPreviousScreen(screen);
    }

    protected void handleCommand(int keyCode, int gameAction) {
        // The right soft key, back and # decline. A MenuListener item is checked after these keys
        // so that they still decline while it has focus. The left soft key, * and fire accept.
        if (keyCode == AppCanvas.rightSoftKey || keyCode == AppCanvas.backKey || keyCode == Canvas.KEY_POUND) {
            this.onDecline();
        }
        else if (this.getCurrentItem() instanceof MenuListener) {
            super.handleCommand(keyCode, gameAction);
        }
        else if (keyCode == AppCanvas.leftSoftKey || keyCode == Canvas.KEY_STAR) {
            this.onAccept();
        }
        else if (gameAction == Canvas.FIRE) {
            this.onAccept();
        }
    }
    public abstract void onAccept();
    public abstract void onDecline();
    
    public void close() {
        // The screen navigates back before its items are cleared.
        this.goBack();
        this.clear();
    }

}
