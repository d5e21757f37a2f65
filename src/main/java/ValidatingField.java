/*
 * Text field whose value is checked from outside, with the state kept in the status byte. -3 means
 * empty, -1 means edited and waiting, and -2 means a check was requested through
 * listener.onFieldUpdated. 0 and 1 are the rejected and accepted results given to setValue.
 * ClockTask calls run, which animates the dots and starts a check after two quiet ticks. setValue
 * stores the result and hint lines, reports the height change to the owner and tells the
 * FieldListener. The constructor registers each field with FieldRegistry.
 */
import javax.microedition.lcdui.Graphics;

public class ValidatingField extends TextField implements ValueField, Runnable {
    /**
     * Dot frames drawn next to the field while the status is -1 or -2, cycled one per tick.
     */
    private static final String[] DOTS = new String[]{"", ".", "..", "..."};
    private String fieldName;
    private byte status;
    private String[] hintLines;
    private int tickCount;
    private int dotIndex;
    private FieldListener listener;
    /**
     * -1 means the height must be recomputed; the cached value includes the hint lines.
     */
    private int cachedHeight;

    public ValidatingField(String fieldName, String label, int maxsize, ResultListener changeListener, ItemCommandListener handler, FieldListener listener, boolean suspended) {
        super(label, maxsize, changeListener, handler);
        // A listener is required; null throws before any setup happens.
        if (listener == null) {
            throw new IllegalArgumentException();
        } else {
            // Width is the view minus 2 px margins and room for the status icon, capped at maxsize
            // 'w' characters plus 8 and the mode indicator. Example: view 240, icon 16 give 216,
            // which stays when 30 'w's are wider.
            this.contentWidth = ItemListScreen.viewWidth - 2 - 2;
            this.contentWidth -= 2 + Icons.getIconWidth() + 2;
            int maxWidth = 8 + this.font.charWidth('w') * maxsize + this.editor.getModeWidth();
            this.contentWidth = Math.min(this.contentWidth, maxWidth);
            // The editor is 8 px narrower, matching the 4 px inset paint uses.
            this.editor.setWidth(this.contentWidth - 8);
            this.fieldName = fieldName;
            this.cachedHeight = -1;
            this.tickCount = 0;
            this.dotIndex = 0;
            this.listener = listener;
            this.status = -3;
            this.hintLines = null;
            FieldRegistry.register(this);
            // A suspended field is not added to ClockTask, so its dots and timed check do not
            // advance.
            if (!suspended) {
                ClockTask.addListener(this);
            }

        }
    }

    public ValidatingField(String fieldName, String label, int maxsize, ResultListener changeListener, ItemCommandListener handler, FieldListener listener) {
        this(fieldName, label, maxsize, changeListener, handler, listener, false);
    }

    protected void createEditor(int width) {
        this.editor = new TextEditor(this.font, width, this);
    }

    public void clear() {
        this.tickCount = 0;
        this.status = -3;
        this.hintLines = null;
        super.clear();
    }

    protected void resetHeight() {
        super.resetHeight();
        this.cachedHeight = -1;
    }

    protected void computeHeight() {
        super.computeHeight();
        // Adds a font line plus 2 px to the base height; hint lines count only toward the
        // preferred height.
        this.itemHeight += this.font.getHeight() + 2;
        this.cachedHeight = this.itemHeight;
        if (this.hintLines != null) {
            // Example: font 16 with two hint lines adds 32 + 2 + 2 = 36 px.
            this.cachedHeight += this.font.getHeight() * this.hintLines.length;
            // Hint lines have a 2 px gap between them and 2 px below, the same as in paint.
            this.cachedHeight += 2 * (this.hintLines.length - 1);
            this.cachedHeight += 2;
        }

    }

    public int getPreferredHeight() {
        if (this.cachedHeight == -1) {
            this.computeHeight();
        }

        return this.cachedHeight;
    }

    public void paint(Graphics g, int width, int height, boolean hasFocus) {
        byte gap = 2;
        int[] pos = new int[]{2, 2};
        int lineHeight;
        if (this.label != null) {
            g.setFont(this.font);
            g.setColor(Config.textColor);
            g.drawString(this.label, pos[0], pos[1], Graphics.LEFT | Graphics.TOP);
            pos[1] += this.font.getHeight() + gap;
        }

        int line;
        // Hints appear only on the focused field and only for a result, in one color for accepted
        // and another for rejected.
        if (hasFocus && this.hintLines != null && (this.status == 0 || this.status == 1)) {
            if (this.status == 1) {
                g.setColor(12182697);
            } else {
                g.setColor(16711680);
            }

            for(line = 0; line < this.hintLines.length; ++line) {
                g.drawString(this.hintLines[line], pos[0], pos[1], Graphics.LEFT | Graphics.TOP);
                pos[1] += this.font.getHeight();
                if (line < this.hintLines.length - 1) {
                    pos[1] += gap;
                }
            }

            pos[1] += gap;
        }

        lineHeight = this.font.getHeight();
        // On touch devices the box uses the editor's height instead of one font line.
        if (Settings.isTouchEnabled()) {
            lineHeight = this.editor.getHeight();
        }

        // Only results get an icon (19 for 0, 18 for 1); pending states show the dots instead.
        switch(this.status) {
        case -3:
            this.iconIndex = -1;
            break;
        case -2:
            this.iconIndex = -1;
            break;
        case -1:
            this.iconIndex = -1;
            break;
        case 0:
            this.iconIndex = 19;
            break;
        case 1:
            this.iconIndex = 18;
        }

        int centerY;
        if (this.iconIndex != -1) {
            centerY = pos[1] + (this.padding + lineHeight >> 1);
            Icons.drawIcon(g, this.iconIndex, pos[0] + this.contentWidth + 2, centerY, Graphics.LEFT | Graphics.VCENTER);
        }

        if (this.status == -1 || this.status == -2) {
            g.setColor(Config.textColor);
            g.setFont(Config.fontLarge);
            // The dots are drawn top-aligned, so half the font height is subtracted to center them
            // on the box.
            centerY = pos[1] + ((this.padding + lineHeight >> 1) - (g.getFont().getHeight() >> 1));
            g.drawString(DOTS[this.dotIndex], pos[0] + this.contentWidth + 2, centerY, Graphics.LEFT | Graphics.TOP);
        }

        GraphicsTextUtil.drawButton(g, hasFocus, true, 3355443, pos[0], pos[1], this.contentWidth, this.padding + lineHeight, this.font, null);
        pos[1] += 4;
        if (Settings.isTouchEnabled() && hasFocus) {
            this.editor.drawIndicator(g, pos[0] + this.contentWidth - 2 - 2, pos[1]);
        }

        pos[0] += 4;
        g.setFont(this.font);
        if (Settings.isTouchEnabled()) {
            this.editor.paint(g, pos, Config.textColor);
        } else {
            g.setColor(Config.textColor);
            g.drawString(this.text, pos[0], pos[1], Graphics.LEFT | Graphics.TOP);
            pos[1] += this.font.getHeight();
        }

    }

    public void onFocus() {
        super.onFocus();
        // Focus grows the item from its base height to the preferred height with hints; onBlur
        // reverses it.
        this.owner.updateItemHeight(this, this.getHeight(), this.getPreferredHeight());
    }

    public void onBlur() {
        super.onBlur();
        this.owner.updateItemHeight(this, this.getPreferredHeight(), this.getHeight());
    }

    public void run() {
        // Ticks count only while the owner is shown, or when there is no owner.
        if (this.owner == null || this.owner.isShown()) {
            ++this.tickCount;
            this.advanceDots();
            // onTextChanged resets tickCount, so a check starts two ticks after the last edit, and
            // only from status -1.
            if (this.tickCount >= 2 && this.status == -1) {
                this.tickCount = 0;
                this.setChecking();
            }
        }

    }

    private final void advanceDots() {
        ++this.dotIndex;
        if (this.dotIndex >= DOTS.length) {
            this.dotIndex = 0;
        }

    }

    private void setChecking() {
        this.status = -2;
        this.listener.onFieldUpdated(this);
    }

    public void onResult(Object source, String result) {
        // A result from the base field starts a check at once.
        super.onResult(source, result);
        this.setChecking();
    }

    public void onTextChanged(Object source, String text) {
        super.onTextChanged(source, text);
        this.tickCount = 0;
        // Cleared text returns to -3, which the timer never checks.
        if (text.length() == 0) {
            this.status = -3;
        } else {
            this.status = -1;
        }

        this.repaint();
        // Reaching maxSize starts the check at once, without waiting for the timer.
        if (text.length() == this.maxSize) {
            this.setChecking();
        }

    }

    public void setValue(byte status, String message) {
        this.status = status;
        if (message != null && !message.equals("")) {
            // Wraps the message into hint lines for the screen width.
            this.hintLines = GraphicsTextUtil.wrapText(message, this.font, 2, AppCanvas.screenWidth - 2);
        } else {
            this.hintLines = null;
        }

        // Old and new heights are measured the same way: preferred for the focused item, base
        // otherwise. The owner adjusts the layout by the difference.
        boolean focused = this.owner.getCurrentItem() == this;
        int oldHeight = focused ? this.getPreferredHeight() : this.getHeight();
        this.resetHeight();
        int newHeight = focused ? this.getPreferredHeight() : this.getHeight();
        this.owner.updateItemHeight(this, oldHeight, newHeight);
        // The listener is told of validity after every result, e.g. MobileNumberScreen re-runs its
        // check then.
        this.listener.onFieldStateChanged(this, this.isValid());
        this.repaint();
    }

    public byte getStatus() {
        return this.status;
    }

    public boolean isValid() {
        return this.status == 1;
    }

    public void setText(String text) {
        super.setText(text);
        // New text needs checking again; empty text is left unchecked, as in onTextChanged.
        this.status = (byte) (text.length() == 0 ? -3 : -1);
    }

    public String getValue() {
        return this.text;
    }

    public String getKey() {
        return this.fieldName;
    }
}
