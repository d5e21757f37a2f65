/*
 * Labelled picker cell that shows a label, then a button with the chosen text and a down arrow.
 * Selecting it asks the owner to open its menu at the current choice. On focus the field registers
 * itself as the owner's command listener, so the chosen entry comes back through onItemChosen,
 * which updates the text and notifies the optional SelectionListener. Options live in the
 * inherited labels vector, and the choice is stored as text, not as an index.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SelectionField extends Cell implements MenuListener {
    private static final Font labelFont;
    private boolean enabled;
    private String selectedText;
    private SelectionListener listener;
    private int itemHeight;
    private int padding;
    private int valueWidth;

    static {
        labelFont = Config.fontSmallBold;
    }

    public SelectionField(String label) {
        this(label, null);
    }

    public SelectionField(String label, SelectionListener listener) {
        this.enabled = true;
        // -1 marks the height as not yet computed; getHeight fills it in on first use.
        this.itemHeight = -1;
        this.valueWidth = -1;
        this.setLabel(label);
        this.setText("Please Select");
        super.menuTitle = "Change";
        this.listener = listener;
    }

    public int getHeight() {
        if (this.itemHeight == -1) {
            this.computeItemHeight();
        }
        return this.itemHeight;
    }

    public int getPreferredHeight() {
        return this.getHeight();
    }

    @Override
    public void sizeChanged(int w, int h) {
    }

    private void computeItemHeight() {
        this.padding = 8;
        // Label row plus button row with spacing; e.g. a 14-pixel font gives 2+14+2+8+14+2 = 42.
        this.itemHeight = 2 + SelectionField.labelFont.getHeight() + 2 + this.padding + SelectionField.labelFont.getHeight() + 2;
    }

    /**
     * Replaces the option list and resets the text to the prompt, so getSelectedIndex returns -1
     * unless the prompt is also an option.
     */
    public void clearItems() {
        super.labels = new Vector();
        this.setText("Please Select");
    }

    public int getWidth() {
        return -1;
    }

    /**
     * Matches by text, so among duplicate options the first wins, and null or the prompt text
     * gives -1.
     */
    public int getSelectedIndex() {
        if (this.selectedText == null) {
            return -1;
        }
        for (int i = 0; i < super.labels.size(); ++i) {
            if (this.selectedText.equals(super.labels.elementAt(i))) {
                return i;
            }
        }
        return -1;
    }

    public String getText() {
        return this.selectedText;
    }

    public void setText(String text) {
        this.selectedText = text;
        // The button is the text width plus 18 pixels, recomputed on every change.
        this.valueWidth = 18 + SelectionField.labelFont.stringWidth(text);
        this.repaint();
    }

    public void setLabel(String label) {
        super.text = GraphicsTextUtil.withColonSuffix(label);
        this.repaint();
    }

    /**
     * The width and height arguments are unused; drawing starts at (2,2) within the cell.
     */
    public void paint(Graphics g, int width, int height, boolean selected) {
        int[] coords = { 2, 2 };
        g.setFont(SelectionField.labelFont);
        g.setColor(this.enabled ? Config.labelColor : 8617596);
        g.drawString(super.text, coords[0], coords[1], Graphics.TOP | Graphics.LEFT);
        coords[1] += SelectionField.labelFont.getHeight() + 2;
        GraphicsTextUtil.drawButton(g, selected, this.enabled, 3355443, coords[0], coords[1], this.valueWidth, this.padding + SelectionField.labelFont.getHeight(), SelectionField.labelFont, this.selectedText);
        if (selected) {
            g.setColor(Config.highlightColor);
        }
        else {
            g.setColor(this.enabled ? Config.textColor : 8617596);
        }
        // Puts the arrow tip 4 pixels inside the button's right edge; e.g. valueWidth 100 puts it
        // at x 98, tapering from x 90.
        coords[0] += this.valueWidth - 2 - 2;
        coords[1] += 4;
        // Moves down to half the font height below the button's inner top, less 2, where the arrow
        // starts.
        coords[1] += (SelectionField.labelFont.getHeight() >> 1) - 2;
        GraphicsTextUtil.fillTaperedDown(g, coords[0] - 8, coords[0], coords[1], 4);
    }

    @Override
    public void onFocus() {
        super.onFocus();
        // The choice listener is registered on focus, so the owner's chooser reports back to this
        // field through onItemChosen.
        super.owner.setCommandListener(this);
    }

    @Override
    public boolean isSelectable() {
        return this.enabled;
    }

    @Override
    public void onItemChosen(String item) {
        this.setText(item);
        if (this.listener != null) {
            this.listener.onChange(this, item);
        }
    }

    public void addItems(String[] items) {
        for (int i = 0; i < items.length; ++i) {
            this.addLabel(items[i]);
        }
    }

    /**
     * Passes the current index, which is -1 when the text matches no option.
     */
    @Override
    public void onSelect() {
        super.owner.openMenuAt(this.getSelectedIndex());
    }

    /**
     * Only isSelectable and the colours change; no repaint is requested.
     */
    public void disable() {
        this.enabled = false;
    }
}
