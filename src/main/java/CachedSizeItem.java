/*
 * Gives item subclasses a height that is computed lazily. computeHeight runs on the first request,
 * and its result is reused until invalidateHeight resets the -1 sentinel. The focus-aware paint
 * ignores focus and delegates to the three-argument paint.
 */
import javax.microedition.lcdui.Graphics;

public abstract class CachedSizeItem extends Item {

    private int height = -1;

    public final int getHeight() {
        if (height == -1) {
            height = computeHeight();
        }
        return height;
    }

    public int getPreferredHeight() {
        return getHeight();
    }

    public int getWidth() {
        return -1;
    }

    protected final void invalidateHeight() {
        height = -1;
    }

    protected abstract int computeHeight();

    public void paint(Graphics g, int width, int height, boolean focused) {
        paint(g, width, height);
    }

    public abstract void paint(Graphics g, int width, int height);
}
