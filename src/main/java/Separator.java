/*
 * A 7-pixel-high row that draws one horizontal line at y 3 in Config.separatorColor.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Represents a break within the list of items
 */
public class Separator extends Item
{ 
    /**
     * Static, so one value serves every separator. It is computed on first paint from the width
     * and recomputed on each sizeChanged.
     */
    private static int lineOffset=-1;
    public int getPreferredHeight() { return getHeight(); }
    public int getHeight() { return 7; }
    public int getWidth() { return -1; }	
    public void paint(Graphics g,int width,int height,boolean focused)
    {
	if(lineOffset==-1)
	{
	    computeOffset(width);
	}
	g.setColor(Config.separatorColor);
	int off=width-lineOffset;
	g.drawLine(off>>1,3,lineOffset,3);
    }

    private void computeOffset(int width)
    {
	lineOffset=GraphicsTextUtil.percentOf(width,90);
    }
    public void sizeChanged(int width,int height)
    {	
	computeOffset(width);
    }
}
