import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Header row of chats and profiles: a picture (or a marker, or an empty photo frame) at the left,
 * then the bold title, the wrapped text and an optional smaller subtitle.
 */
public class ImageTextItem extends CachedSizeItem {

    private Image image;
    /**
     * -1 means no marker; the picture size and paint both test for it.
     */
    private int marker = -1;
    private boolean hasPhoto;
    private String title;
    private String message;
    private String subtitle;
    private String[] lines;
    private String[] subtitleLines;

    /**
     * hasPhoto reserves a photo frame while no picture is there yet. The screen that appends the
     * item becomes its owner, so screen is not kept here.
     */
    public ImageTextItem(Image img, String title, String text, String subtitle, ItemListScreen screen, boolean hasPhoto) {
        this.image = img;
        this.title = title;
        this.message = text;
        this.subtitle = subtitle;
        this.hasPhoto = hasPhoto;
    }

    /**
     * Shows marker marker (drawn with Icons.drawMarker) in place of a picture; flag is not used.
     */
    public ImageTextItem(int marker, String title, String text, String subtitle, boolean flag, ItemListScreen screen, boolean hasPhoto) {
        this(null, title, text, subtitle, screen, hasPhoto);
        this.marker = marker;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image img) {
        image = img;
        relayout(owner);
    }

    public void updateContent(Image img, String title, String text, ItemListScreen screen) {
        this.image = img;
        this.title = title;
        this.message = text;
        relayout(screen);
    }

    public void sizeChanged(int width, int height) {
        relayout(owner);
    }

    /**
     * Recomputes the wrapped lines and tells the screen the old and new heights, in the
     * (old, new) order every caller of updateItemHeight uses.
     */
    private void relayout(ItemListScreen screen) {
        // Read before invalidateHeight, so the screen gets the height from before the change.
        int oldHeight = getHeight();
        invalidateHeight();
        if (screen != null) {
            screen.updateItemHeight(this, oldHeight, getHeight());
        }
        repaint();
    }

    private int frameSize() {
        // A square frame one bold line plus two medium lines high, so the title and two text lines
        // fill it. With a 16 px bold and 14 px medium font it is 44 px.
        return Config.fontMediumBold.getHeight() + 2 * Config.fontMedium.getHeight();
    }

    private int pictureWidth() {
        if (image != null) return image.getWidth();
        if (marker != -1) return Icons.getMarkerWidth();
        return hasPhoto ? frameSize() : 0;
    }

    private int pictureHeight() {
        if (image != null) return image.getHeight();
        if (marker != -1) return Icons.getMarkerHeight();
        return hasPhoto ? frameSize() : 0;
    }

    private int textLeft() {
        int w = pictureWidth();
        // A 2 px margin alone without a picture, else the margin, the picture and a 4 px gap: a 40
        // px picture puts text at 46.
        return w == 0 ? 2 : 2 + w + 4;
    }

    protected int computeHeight() {
        int width = ItemListScreen.viewWidth - textLeft() - 2;
        // A null message wraps as an empty text, so lines is never null when paint reads it.
        lines = GraphicsTextUtil.wrapText(message == null ? "" : message, Config.fontMedium, 0, width);
        subtitleLines = subtitle == null ? null : GraphicsTextUtil.wrapText(subtitle, Config.fontSmall, 0, width);
        int textHeight = Config.fontMediumBold.getHeight() + lines.length * Config.fontMedium.getHeight();
        if (subtitleLines != null) {
            textHeight += subtitleLines.length * Config.fontSmall.getHeight();
        }
        // The taller of the text block and the picture decides, with 2 px above and below.
        return 2 + Math.max(textHeight, pictureHeight()) + 2;
    }

    public void paint(Graphics g, int w, int h) {
        // paint reads lines and subtitleLines, so this must run before them.
        getHeight(); // makes sure the lines are wrapped
        int x = 2;
        int y = 2;
        if (image != null) {
            g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        } else if (marker != -1) {
            Icons.drawMarker(g, marker, x, y, Graphics.LEFT | Graphics.TOP);
        } else if (hasPhoto) {
            g.setColor(Config.borderColor);
            // The outline covers exactly frameSize pixels, since drawRect draws one pixel wider
            // and higher than its size.
            g.drawRect(x, y, frameSize() - 1, frameSize() - 1);
        }
        x = textLeft();

        g.setColor(Config.textColor);
        if (title != null) {
            GraphicsTextUtil.drawFittedString(g, title, x, y, w - 2, Config.fontMediumBold, Graphics.LEFT | Graphics.TOP);
        }
        // The title row is kept even when title is null, matching computeHeight.
        y += Config.fontMediumBold.getHeight();

        g.setFont(Config.fontMedium);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y, Graphics.LEFT | Graphics.TOP);
            y += Config.fontMedium.getHeight();
        }

        if (subtitleLines != null) {
            g.setColor(Config.labelColor);
            g.setFont(Config.fontSmall);
            for (int i = 0; i < subtitleLines.length; i++) {
                g.drawString(subtitleLines[i], x, y, Graphics.LEFT | Graphics.TOP);
                y += Config.fontSmall.getHeight();
            }
        }
    }
}
