/*
 * Declares the drawing, key-driven movement, resizing and scrolling calls that a screen element
 * must answer.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Represents an item on the screen
 */
public interface Renderable
{
    public void paint(Graphics g);
    public void moveTo(int keyCode,int gameAction);
    public void resize(int x,int y); 
    public void drawRect(int startX,int startY,int endX,int endY);
    public void drawRoundRect(int startX,int startY,int prevX,int prevY,int x,int y);
    public void scrollTo(int width,int height);
}
