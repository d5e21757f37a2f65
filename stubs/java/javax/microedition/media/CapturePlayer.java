/*
 * Stand-in for the phone's camera (a JSR-135 capture player with its VideoControl), which
 * MicroEmulator lacks. Manager.createPlayer("capture://image" / "capture://video" /
 * "capture://camera") gives one. It runs on the desktop JVM under the emulator and is not part of
 * the MIDlet.
 *
 * The viewfinder supports direct video only (initDisplayMode(USE_DIRECT_VIDEO, canvas)); it keeps
 * its state (visible, location, size) but draws nothing on the canvas. A snapshot is a picture
 * drawn here, a gradient with colour bars and the time it was taken, encoded with ImageIO.
 * getSnapshot takes "encoding=png" or "encoding=jpeg" (or "jpg"), optionally followed by
 * "&width=W", "&height=H" and "&quality=Q" (accepted, not used); null means "encoding=png".
 * The picture is 320x240 unless width or height say otherwise (one alone keeps the 4:3 shape).
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;

/**
 * Simulates a camera player whose state advances one step at a time: start runs prefetch, which
 * runs realize, so start on a new player walks from UNREALIZED through REALIZED and PREFETCHED to
 * STARTED and then notifies listeners with STARTED. The player is its own VideoControl. The
 * display calls and getSnapshot throw IllegalStateException until initDisplayMode has given the
 * player a canvas. close unregisters the player from MIDletBridge, sends CLOSED and drops the
 * listeners; after that, every Player call except getState and close throws IllegalStateException.
 */
class CapturePlayer implements Player, VideoControl {

    private static final int SOURCE_WIDTH = 320;
    private static final int SOURCE_HEIGHT = 240;

    private int state = UNREALIZED;
    private final Vector listeners = new Vector();

    private Canvas canvas;
    private boolean visible;
    private boolean fullScreen;
    private int x;
    private int y;
    private int width = SOURCE_WIDTH;
    private int height = SOURCE_HEIGHT;

    // Player

    public synchronized void realize() throws MediaException {
        checkNotClosed();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == PREFETCHED) {
            state = STARTED;
            send(PlayerListener.STARTED, Long.valueOf(TIME_UNKNOWN));
        }
    }

    public synchronized void stop() throws MediaException {
        checkNotClosed();
        if (state == STARTED) {
            state = PREFETCHED;
            send(PlayerListener.STOPPED, Long.valueOf(TIME_UNKNOWN));
        }
    }

    public synchronized void deallocate() {
        checkNotClosed();
        if (state == STARTED) {
            state = PREFETCHED;
            send(PlayerListener.STOPPED, Long.valueOf(TIME_UNKNOWN));
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        state = CLOSED;
        visible = false;
        MIDletBridge.removeMediaPlayer(this);
        send(PlayerListener.CLOSED, null);
        listeners.removeAllElements();
    }

    /** A live camera has no position to move to. */
    public synchronized long setMediaTime(long now) throws MediaException {
        checkRealized();
        throw new MediaException("the camera has no media time to set");
    }

    public synchronized long getMediaTime() {
        checkNotClosed();
        return TIME_UNKNOWN;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        checkNotClosed();
        return TIME_UNKNOWN;
    }

    public synchronized String getContentType() {
        checkRealized();
        return "video/x-raw";
    }

    /** A live camera does not loop; the count is checked and has no effect. */
    public synchronized void setLoopCount(int count) {
        checkNotClosed();
        if (state == STARTED) {
            throw new IllegalStateException("player is started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        checkNotClosed();
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        checkNotClosed();
        listeners.removeElement(listener);
    }

    // Controllable

    public synchronized Control[] getControls() {
        checkRealized();
        return new Control[] { this };
    }

    public synchronized Control getControl(String type) {
        checkRealized();
        if (type == null) {
            throw new IllegalArgumentException("control type is null");
        }
        if (type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl")) {
            return this;
        }
        return null;
    }

    // VideoControl

    public synchronized Object initDisplayMode(int mode, Object arg) {
        if (canvas != null) {
            throw new IllegalStateException("display mode already set");
        }
        // A real JSR-135 VideoControl also accepts USE_GUI_PRIMITIVE and returns a displayable
        // item for it. This stub throws IllegalArgumentException for every mode except direct
        // video on a Canvas.
        if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
            throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas is supported");
        }
        canvas = (Canvas) arg;
        return null;
    }

    public synchronized void setDisplayLocation(int x, int y) {
        checkDisplay();
        this.x = x;
        this.y = y;
    }

    public synchronized void setDisplaySize(int width, int height) throws MediaException {
        checkDisplay();
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("display size " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        fullScreen = false;
    }

    /** Full screen covers the whole canvas; leaving it gives back the location and size set before. */
    public synchronized void setDisplayFullScreen(boolean fullScreenMode) throws MediaException {
        checkDisplay();
        fullScreen = fullScreenMode;
    }

    public synchronized int getDisplayHeight() {
        checkDisplay();
        return fullScreen ? canvas.getHeight() : height;
    }

    public synchronized void setVisible(boolean visible) {
        checkDisplay();
        this.visible = visible;
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        synchronized (this) {
            checkNotClosed();
            checkDisplay();
        }
        String encoding = null;
        int w = 0;
        int h = 0;
        String[] params = (imageType == null ? "encoding=png" : imageType).split("&");
        for (int i = 0; i < params.length; i++) {
            int eq = params[i].indexOf('=');
            String key = eq < 0 ? params[i] : params[i].substring(0, eq);
            String value = eq < 0 ? "" : params[i].substring(eq + 1);
            try {
                if (key.equals("encoding")) {
                    encoding = value.toLowerCase();
                } else if (key.equals("width")) {
                    w = Integer.parseInt(value);
                } else if (key.equals("height")) {
                    h = Integer.parseInt(value);
                } else if (!key.equals("quality")) {
                    throw new MediaException("unsupported snapshot parameter: " + params[i]);
                }
            } catch (NumberFormatException e) {
                throw new MediaException("bad snapshot size: " + params[i]);
            }
        }
        if ("jpg".equals(encoding)) {
            encoding = "jpeg";
        }
        if (!"png".equals(encoding) && !"jpeg".equals(encoding)) {
            throw new MediaException("unsupported snapshot encoding: " + imageType);
        }
        if (w == 0 && h == 0) {
            w = SOURCE_WIDTH;
            h = SOURCE_HEIGHT;
        } else if (h == 0) {
            h = w * SOURCE_HEIGHT / SOURCE_WIDTH;
        } else if (w == 0) {
            w = h * SOURCE_WIDTH / SOURCE_HEIGHT;
        }
        if (w < 1 || h < 1) {
            throw new MediaException("bad snapshot size: " + imageType);
        }
        return encode(draw(w, h), encoding);
    }

    // The picture

    private static BufferedImage draw(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x203880), w, h, new Color(0xe0a030)));
        g.fillRect(0, 0, w, h);
        Color[] bars = { Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA,
                Color.RED, Color.BLUE };
        int top = h * 3 / 4;
        for (int i = 0; i < bars.length; i++) {
            int left = i * w / bars.length;
            g.setColor(bars[i]);
            g.fillRect(left, top, (i + 1) * w / bars.length - left, h - top);
        }
        g.setColor(Color.WHITE);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        g.drawString(time, 4, 4 + g.getFontMetrics().getAscent());
        g.dispose();
        return image;
    }

    private static byte[] encode(BufferedImage image, String encoding) throws MediaException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(image, encoding, out)) {
                throw new MediaException("no image writer for " + encoding);
            }
        } catch (IOException e) {
            throw new MediaException("cannot encode snapshot: " + e);
        }
        return out.toByteArray();
    }

    // Helpers

    private void checkNotClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("player is closed");
        }
    }

    private void checkRealized() {
        checkNotClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player is not realized");
        }
    }

    private void checkDisplay() {
        if (canvas == null) {
            throw new IllegalStateException("initDisplayMode has not been called");
        }
    }

    private void send(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }
}
