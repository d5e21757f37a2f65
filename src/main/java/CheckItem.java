/*
 * Icon cell drawn as one marker, with a double rounded outline around it while it has focus. Focus
 * and blur set the selected flag and repaint, and paint records where it last drew so callers can
 * read drawX and drawY. The text, subtext and index are only stored, and only index and subtext
 * can be read back.
 */
import javax.microedition.lcdui.Graphics;

public class CheckItem extends Cell {
    private String text;
    private String subtext;
    private int iconIndex;
    private int index;
    private int drawX;
    private int drawY;
    private int markSize;
    private boolean selected;

    public CheckItem(final int icon, final String text, final String subtext, final int index) {
        // markSize starts at 0, so until setMarkSize is called the focus outline is only 5 by 5
        // pixels, starting at x-3, y-3.
        this.markSize = 0;
        this.iconIndex = icon;
        this.setText(text);
        this.setSubtext(subtext);
        this.setIndex(index);
    }

    public int getPreferredHeight() {
        return Icons.getMarkerHeight();
    }

    public int getHeight() {
        return Icons.getMarkerHeight();
    }

    public int getWidth() {
        return Icons.getMarkerWidth();
    }

    /**
     * Here x and y are a position. The highlight follows the focus-driven selected field, not the
     * selected argument, and the marker is centred vertically at y plus half the marker height.
     */
    @Override
    public void paint(final Graphics g, final int x, final int y, final boolean selected) {
        g.setColor(6710886);
        this.setDrawX(x);
        this.setDrawY(y);
        if (this.selected) {
            g.setColor(Config.highlightColor);
            // With markSize 16 the outer outline starts at x-3 with size 21 and the inner one at
            // x-2 with size 19.
            GraphicsTextUtil.drawRoundRectOutline(g, x - 3, y - 3, this.markSize + 5, this.markSize + 5, 2, 2);
            GraphicsTextUtil.drawRoundRectOutline(g, x - 2, y - 2, this.markSize + 3, this.markSize + 3, 0, 0);
        }
        else {
            g.setColor(Config.textColor);
        }
        Icons.drawMarker(g, this.iconIndex, x, y + (this.getHeight() >> 1), Graphics.VCENTER | Graphics.LEFT);
    }

    public boolean isActive() {
        return this.selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    /**
     * Focus marks the item selected and blur clears it; the paint code depends on it.
     */
    @Override
    public void onFocus() {
        super.onFocus();
        this.setSelected(true);
        this.repaint();
    }

    @Override
    public void onBlur() {
        super.onBlur();
        this.setSelected(false);
        this.repaint();
    }

    public void setMarkSize(final int markSize) {
        this.markSize = markSize;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getSubtext() {
        return this.subtext;
    }

    public void setSubtext(final String subtext) {
        this.subtext = subtext;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public int getDrawX() {
        return this.drawX;
    }

    public void setDrawX(final int drawX) {
        this.drawX = drawX;
    }

    public int getDrawY() {
        return this.drawY;
    }

    public void setDrawY(final int drawY) {
        this.drawY = drawY;
    }

    @Override
    public void sizeChanged(final int w, final int h) {
    }
}
