/*
 * Grid picker for the smileys list from AppConstants, with a label row showing the name and code
 * of the selected one. recalcLayout derives cell size, spacing, columns and rows from the screen
 * size. PageNavigator holds the selection and scroll offset for key and drag input. Confirming a
 * smiley stores its code and reports it to the ResultListener through onSelect. Back reports
 * through onNotify.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SmileyScreen extends BaseScreen implements MenuListener {
    /**
     * Static layout values are shared by every instance and rewritten by each recalcLayout.
     */
    private static final Font labelFont;
    private static final Vector smileys;
    private static int cellWidth;
    private static int padding;
    private static int spacing;
    private static int columns;
    /**
     * Subtext of the last confirmed smiley; null until one is confirmed.
     */
    private String selectedCode;
    private int rows;
    private int firstIndex;
    private int labelHeight;
    private int scrollOffset;
    private ResultListener listener;
    private PageNavigator grid;

    public SmileyScreen() {
        super("Smileys");
        this.recalcLayout(AppCanvas.screenWidth, AppCanvas.screenHeight);
        this.keysEnabled = false;
        this.scrollOffset = 0;
        this.firstIndex = 0;
        // Starts at the first smiley with no scroll, and marks that smiley selected.
        this.grid = new PageNavigator(this.firstIndex, this.scrollOffset, columns, this.rows, smileys);
        ((CheckItem)smileys.elementAt(0)).setSelected(true);
        this.addMenuLabel("Add");
        this.setCommandListener(this);
    }

    private int computeRows() {
        // Space below the header and label row, less two spacings, divided by one cell plus
        // spacing. Example: bottom 300, header 40, label 20, spacing 6, cell 24 give 228 / 30 = 7
        // rows.
        int contentH = this.getViewportBottom() - this.getHeaderHeight() - this.labelHeight - spacing - spacing;
        return contentH / (cellWidth + spacing);
    }

    private int computeStartX() {
        int startX = 0;
        int rowWidth = (cellWidth + spacing) * this.grid.getColumns();
        // Shift binds looser than minus, so this halves the width left over after the row minus
        // its trailing gap. Example: width 240, 7 cells of 24 with spacing 6 give (240 - 204) >> 1
        // = 18.
        startX = AppCanvas.screenWidth - (rowWidth - spacing) >> 1;
        return startX;
    }

    public void open(ResultListener resultListener) {
        this.listener = resultListener;
        // Back from this screen returns to the main menu.
        this.setPreviousScreen(Twogo.mainMenu);
        AppCanvas.showGameScreen(this);
    }

    protected void resizeScreen(int width, int height) {
        super.resizeScreen(width, height);
        this.recalcLayout(width, height);
        // The navigator gets the recomputed size so paging matches the new layout.
        this.grid.setColumns(columns);
        this.grid.setRows(this.rows);
    }

    private static int computeCellSpacing() {
        // Counts cells as if each needed its width plus a third, then spreads the leftover width
        // evenly. Example: width 240, padding 4, cell 24 give 232 / 32 = 7 cells and (232 - 168) /
        // 7 = 9 px spacing.
        int count = (AppCanvas.screenWidth - padding - padding) / (cellWidth + cellWidth / 3);
        return (AppCanvas.screenWidth - padding - padding - cellWidth * count) / count;
    }

    private void recalcLayout(int width, int height) {
        // Order matters: padding and cellWidth feed computeCellSpacing, and labelHeight and
        // spacing feed computeRows.
        padding = PageNavigator.screenMargin();
        cellWidth = PageNavigator.maxItemSize(smileys);
        spacing = computeCellSpacing();
        // Same formula as computeCellSpacing, so columns and spacing agree.
        columns = (AppCanvas.screenWidth - padding - padding) / (cellWidth + cellWidth / 3);
        this.labelHeight = 2 + labelFont.getHeight() + 2;
        this.rows = this.computeRows();
    }

    public void goBack() {
        this.listener.onNotify(this);
    }

    protected void paintItems(Graphics g) {
        int[] pos = new int[]{0, 0};
        g.setClip(0, 0, AppCanvas.screenWidth, AppCanvas.screenHeight);
        g.setColor(3355443);
        // Resets the translation so the drawing below uses absolute screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.fillRect(0, 0, AppCanvas.screenWidth, AppCanvas.screenHeight);
        pos[1] = this.getHeaderHeight();
        g.setColor(Config.lineColor);
        g.drawLine(1, pos[1] + this.labelHeight, AppCanvas.screenWidth - 1, pos[1] + this.labelHeight);
        g.setFont(labelFont);
        g.setColor(Config.textColor);
        // Names and codes are looked up by the selected index, so both arrays must line up with
        // the smileys list.
        g.drawString(AppConstants.smileyNames[this.grid.getSelected()] + "  " + AppConstants.smileyCodes[this.grid.getSelected()], AppCanvas.centerX, pos[1] + 2, Graphics.TOP | Graphics.HCENTER);
        pos[0] = this.computeStartX();
        pos[1] += this.labelHeight + padding;
        int column = 0;
        int count = smileys.size();
        // Index just past the visible page; with 7 rows, 7 columns and scroll 14, items 14 to 62
        // are drawn.
        int pageEnd = this.grid.getRows() * this.grid.getColumns() + this.grid.getScrollOffset();
        int end = Math.min(pageEnd, count);

        for(int index = this.grid.getScrollOffset(); index < end; ++index) {
            CheckItem smiley = (CheckItem)smileys.elementAt(index);
            smiley.setMarkSize(cellWidth);
            smiley.paint(g, pos[0], pos[1], false);
            pos[0] += cellWidth + spacing;
            ++column;
            // Moves to a new row after a full row, except after the last smiley.
            if (column >= this.grid.getColumns() && index < smileys.size() - 1) {
                pos[0] = this.computeStartX();
                pos[1] += cellWidth + spacing;
                column = 0;
            }
        }

        // The down arrow shows when items lie beyond the page, the up arrow when the grid is
        // scrolled.
        if (count > pageEnd) {
            this.grid.drawDownArrow(g, this.getViewportBottom() - padding, AppCanvas.screenWidth - 5, 3);
        }

        if (this.grid.getScrollOffset() > 0) {
            this.grid.drawUpArrow(g, this.getHeaderHeight() + padding + 1 + this.labelHeight, AppCanvas.screenWidth - 5, 3);
        }

    }

    public void onKeyPress(int key, int action) {
        // Game actions move the selection in the navigator; all other keys go through
        // handleCommand.
        if (AppCanvas.isGameActionKey(key, action)) {
            this.grid.onKeyAction(action);
            this.repaint();
        } else {
            this.handleCommand(key, action);
        }

    }

    protected void handleCommand(int key, int action) {
        if (AppCanvas.isBackKey(key, action)) {
            // Back resets the selection to the first smiley before the base class handles the key.
            this.grid.selectFirst();
        }

        // Confirming stores the selected code, then moves the selection back to item 0 for the
        // next visit. The order of onBlur and onFocus here matches onItemPressed.
        if (AppCanvas.isSelectKey(key, action)) {
            CheckItem smiley = (CheckItem)smileys.elementAt(this.grid.getSelected());
            smiley.onBlur();
            this.selectedCode = smiley.getSubtext();
            this.grid.setSelected(0);
            ((CheckItem)smileys.elementAt(this.grid.getSelected())).onFocus();
        }

        super.handleCommand(key, action);
    }

    public void onPointerPressed(int x, int y) {
        // Taps on the header overflow are ignored; the bottom area acts as the left or right soft
        // key, depending on which side of centerX is tapped.
        if (this.getTopOverflowAt(y) > 0) {
            return;
        }

        if (this.getBottomOverflowAt(y) > 0) {
            if (x < AppCanvas.centerX) {
                this.onKeyPress(AppCanvas.leftSoftKey, 0);
            } else if (x > AppCanvas.centerX) {
                this.onKeyPress(AppCanvas.rightSoftKey, 0);
            }
            return;
        }

        // Hit-tests against the positions each smiley recorded at its last paint, edges included,
        // and takes the first match.
        for(int index = this.grid.getScrollOffset(); index < smileys.size(); ++index) {
            CheckItem smiley = (CheckItem)smileys.elementAt(index);
            int top = smiley.getDrawY();
            int left = smiley.getDrawX();
            int bottom = top + smiley.getHeight();
            int right = left + smiley.getWidth();
            if (y >= top && y <= bottom && x >= left && x <= right) {
                this.onItemPressed(smiley, x, y);
                return;
            }
        }
    }

    public void onDrag(int x, int y, int lastX, int lastY, int deltaX, int deltaY) {
        this.grid.handleSwipe(x, y, lastX, lastY, deltaX, deltaY);
    }

    public void onItemPressed(Item item, int x, int y) {
        CheckItem smiley;
        // A tap on another smiley only moves the selection. A tap on the smiley already selected
        // confirms it, reports it, and resets the selection to item 0.
        if (((CheckItem)item).getIndex() != this.grid.getSelected()) {
            ((Item)smileys.elementAt(this.grid.getSelected())).onBlur();
            this.grid.setSelected(((CheckItem)item).getIndex());
            smiley = (CheckItem)item;
            smiley.onFocus();
            this.grid.ensureSelectedVisible();
        } else {
            smiley = (CheckItem)smileys.elementAt(this.grid.getSelected());
            smiley.onBlur();
            this.selectedCode = smiley.getSubtext();
            this.onSelect();
            this.grid.setSelected(0);
            ((Item)smileys.elementAt(this.grid.getSelected())).onFocus();
        }

    }

    public void onItemChosen(String label) {
        // The Add entry reports the code from the last confirmation, which may be null.
        this.onSelect();
    }

    public void onSelect() {
        this.listener.onResult(this, this.selectedCode);
    }

    static {
        // Font and smiley list are read once, when the class loads.
        labelFont = Config.fontMediumBold;
        smileys = AppConstants.getSmileys();
    }
}
