/*
 * A list item that draws a check box with a label and flips its checked state when selected. paint
 * first draws a focus highlight, using the bar image when Config's load state is 2 and the image
 * exists and two gradient halves otherwise. It then draws the box, a check icon if checked, and
 * the label. The label color follows a fixed priority: highlighted, then an explicit textColor,
 * then focus, then normal. Gaining focus makes the item its owner's command listener, so the
 * Select label reaches onItemChosen.
 */
import javax.microedition.lcdui.Graphics;

//Check box item that toggles when selected.
public class CheckBoxItem extends MenuItem implements MenuListener {
	
	private boolean checked;

    public CheckBoxItem(String label) {
        super(label, -1, -1);
		this.checked = false;
		this.addLabel("Select");
        this.menuTitle= "Select";
    }
	
    public int getHeight() {
        // The height is the small font height plus 4, computed once, and centerY is half of it.
        // For example, a 12-pixel font gives 16 and 8.
        if (this.height == -1) {
            this.height = 2 + Config.fontSmall.getHeight() + 2;
            this.centerY = height >> 1;
        }
        return this.height;
    }

    public void paint(Graphics g, int width, int height, boolean hasFocus) {
    	if (hasFocus) {
    		int offset = 0;
    		if (Config.getLoadState() == 2 && Icons.barImage != null) {
            	// offset cancels the current x translation, so the bar is drawn from the screen's
            	// left edge. In landscape it is tiled across the screen width; otherwise one image
            	// is centered.
            	offset = -g.getTranslateX();
                if (ItemListScreen.isLandscape) {
                	g.translate(offset, 0);
	                GraphicsTextUtil.drawTiledImageRow(g, Icons.barImage, 0, this.centerY, AppCanvas.screenWidth, 2);
	                g.translate(-offset, 0);
                }
                else {
	                g.drawImage(Icons.barImage, offset + AppCanvas.centerX, this.centerY, Graphics.HCENTER|Graphics.VCENTER);
                }
    		}
    		else {
            	// Without the bar image, offset stays 0. The gradients fill the top half and the
            	// bottom half minus one pixel.
            	GraphicsTextUtil.drawGradientRect(g, offset, 0, width, this.centerY, Config.selectTopStart, Config.selectTopEnd);
            	GraphicsTextUtil.drawGradientRect(g, offset, this.centerY, width, this.centerY - 1, Config.selectBottomStart, Config.selectBottomEnd);
    		}
        }
        int size = Icons.getMarkerHeight();
        int x = 2;
        // The box is centered vertically. For example, a marker size of 10 with centerY 8 gives y
        // = 3.
        int y = this.centerY - (size >> 1);
        
        g.setColor(0x333333);         
        g.fillRect(x, y, size, size);
        g.setColor(Config.shadowColor);
        g.drawRect(x + 1, y + 1, size - 1, size - 1);
        g.setColor(Config.borderColor);
        g.drawRect(x, y, size, size);
        if (this.checked) {
            Icons.drawIcon(g, 18, x + 1, this.centerY, Graphics.VCENTER|Graphics.LEFT);
        }
        // The label starts 2 pixels to the right of the box.
        x += size + 2;
		if (this.highlighted) {
            g.setColor(Config.highlightedTextColor);
        }
		else if (this.textColor != -1) {
            g.setColor(this.textColor);
        }
		else if (hasFocus) {
            g.setColor(Config.focusTextColor);
        }
		else {
            g.setColor(Config.normalTextColor);
        }
		g.setFont(Config.fontSmallBold);
		g.drawString(this.text, x, this.centerY - (Config.fontSmall.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
    }
    public boolean isChecked() {
        return this.checked;
    }
	public void onFocus() {
		super.onFocus();
		// Focus gained: this item takes the screen's commands
		this.owner.setCommandListener(this);
	}
	public void onItemChosen(String label) {
		// "Select" is compared by reference and toggles the box. Other labels are forwarded to the
		// owner only if it is a MenuListener, and are otherwise ignored.
		if (label == "Select") {
			this.onSelect();
		}
		else if (this.owner instanceof MenuListener) {
			((MenuListener) this.owner).onItemChosen(label);
		}
	}
	public void onSelect() {
		this.checked = !this.checked;
		this.repaint();
	}
    
    
}
