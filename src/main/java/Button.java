/*
 * Draws a centered rounded button with a text label and reports presses to an ItemCommandListener.
 * The width is measured from labelFont in the constructor and the height on the first getHeight
 * call. paint draws the box at y 4, centers the label inside it and adds an outer outline when
 * focused. Gaining focus makes the button the owner's command listener, and both choosing a label
 * and selecting call listener.onCommand(this).
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//Button item, reports presses to an ItemCommandListener.
public class Button extends Cell implements MenuListener {
	
	private static final Font labelFont = Config.fontMedium;
	private ItemCommandListener listener;
	private int itemWidth;
	private int itemHeight;
	private int textHeight;

    public Button(String label, ItemCommandListener listener) {
        super();
        this.text = label;
        this.menuTitle = label;
        this.listener = listener;
        this.addLabel(label);
        this.itemHeight = -1;
        this.textHeight = -1;
        // Width is 4 plus the label width plus 2 plus 2. For example, a label 40 pixels wide gives
        // 48.
        this.itemWidth = 4 + labelFont.stringWidth(label) + 2 + 2;
    }
    
    public int getHeight() {
        // -1 means not yet measured. With a 14-pixel font, textHeight is 18 and itemHeight is 26.
        if (this.itemHeight == -1) {
            this.textHeight = 2 + this.labelFont.getHeight() + 2;
            this.itemHeight = 4 + this.textHeight + 2 + 2;
        }
        return this.itemHeight; 
    }
    public int getPreferredHeight() {
        return this.getHeight();
    }
    public int getWidth() {
        return -1;
    }

    public void paint(Graphics g, int width, int height, boolean hasFocus) {
		int[] offset = new int[2];
        
		g.setColor(0x666666);
		// The box is centered on the screen's centerX, not on the item's own width.
		int x = AppCanvas.centerX - (this.itemWidth >> 1);
		int y = 4;
		GraphicsTextUtil.fillRoundedBox(g,
			x, y,
			this.itemWidth, this.textHeight, 2, 2);

		offset[0] = 4;
		offset[1] = 2;
        if (this.text != null) {
            g.setFont(this.labelFont);
            if (hasFocus) {
                g.setColor(Config.normalTextColor);
            }
            else {
                g.setColor(Config.normalTextColor);
            }
            // The width and height parameters are reused as scratch for the font height and the
            // top offset that centers the text. For example, textHeight 18 with a 14-pixel font
            // gives 9 - 7 = 2.
            width = g.getFont().getHeight();
            height = (this.textHeight >> 1) - (width >> 1);

            g.drawString(this.text, AppCanvas.centerX, y + height, Graphics.TOP|Graphics.HCENTER);
        }

        if (hasFocus) {
            g.setColor(Config.focusBorderColor);
			// The focus outline is drawn one pixel outside the normal outline, which is always
			// drawn below.
			GraphicsTextUtil.drawRoundRectOutline(g, x-1, y-1, this.itemWidth+2, this.textHeight+2, 2, 2);
		}
		else {
			g.setColor(Config.borderColor);
		}
		GraphicsTextUtil.drawRoundRectOutline(g, x, y, this.itemWidth, this.textHeight, 2, 2);
        
    }

    public void sizeChanged(int x, int y) {
    }
	public void onFocus() {
		super.onFocus();
		this.owner.setCommandListener(this);
	}
    public void onItemChosen(String label) {
        listener.onCommand(this);
    }
    /**
     * Selecting reports the press to the listener just like choosing the item.
     */
    public void onSelect() {
    	this.onItemChosen(this.text);
    }

}
