import javax.microedition.lcdui.Graphics;

/**
 * Represents an item on the screen
 */
public interface Renderable
{
    /**
     * Coordinates and sizes are in pixels of the LCDUI Graphics target.
     */
    public void paint(Graphics g);
    public void moveTo(int x,int y);
    public void resize(int w,int h); 
    public void drawRect(int x,int y,int w,int h);
    public void drawRoundRect(int x,int y,int r,int w,int h,int d);
    public void scrollTo(int x,int y);
}
