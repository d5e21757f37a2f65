/*
 * Fixed-size cell that draws one marker icon inside a rounded box, filling the box a second time
 * in another colour while selected. It registers a single "Smileys" label when created and records
 * where its box was last drawn.
 */
import javax.microedition.lcdui.Graphics;

public class SmileyItem extends Cell {
    private int smileyIndex;
    private int drawX;
    private int boxHeight;

    public SmileyItem(final int icon) {
        this.smileyIndex = icon;
        this.addLabel("Smileys");
    }

    public int getPreferredHeight() {
        return this.getHeight();
    }

    public int getHeight() {
        // Marker height plus 2 pixels above and below; an index of -1 makes both height and width
        // -1.
        return (this.smileyIndex == -1) ? -1 : (2 + Icons.getMarkerHeight() + 2);
    }

    public int getWidth() {
        // E.g. a 16-pixel marker gives 3+16+2+1 = 22.
        return (this.smileyIndex == -1) ? -1 : (3 + Icons.getMarkerWidth() + 2 + 1);
    }

    @Override
    public void paint(final Graphics g, final int width, final int height, final boolean selected) {
        g.setColor(6710886);
        // width is treated as the right edge, so the box is drawn ending at width and the marker is
        // centred within it.
        this.drawX = width - this.getWidth();
        this.boxHeight = height;
        g.setColor(3355443);
        GraphicsTextUtil.fillRoundedBox(g, this.drawX + 1, 0, this.getWidth() - 1 - 1, this.boxHeight, 2, 2);
        if (selected) {
            g.setColor(1863069);
            GraphicsTextUtil.fillRoundedBox(g, this.drawX + 1, 0, this.getWidth() - 1 - 1, this.boxHeight, 2, 2);
        }
        else {
            g.setColor(Config.textColor);
        }
        // Shift binds looser than minus, so the spare width is halved; with width 22 and marker 16
        // the icon starts 3 pixels right of drawX.
        Icons.drawMarker(g, this.smileyIndex, this.drawX + (this.getWidth() - Icons.getMarkerWidth() >> 1), this.boxHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
    }

    @Override
    public void onFocus() {
        super.onFocus();
        this.repaint();
    }

    @Override
    public void onBlur() {
        super.onBlur();
        this.repaint();
    }

    public int getDrawX() {
        return this.drawX;
    }

    public int getBoxHeight() {
        return this.boxHeight;
    }

    @Override
    public void sizeChanged(final int w, final int h) {
    }
}
