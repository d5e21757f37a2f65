import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Start-up splash: the splash image fills the screen until the duration runs out, then the owner
 * is called back with invoke(this, null). Selecting the splash opens its URL, when one is set.
 */
public class SplashScreen extends BaseScreen {

    private Image image;
    private String url;
    private BiCallback owner;
    private Timer timer;

    public SplashScreen() {
        keysEnabled = false;
    }

    /**
     * A duration of 0 (no splash stored yet) calls the owner back at once; the image stays on
     * screen until the next screen replaces it.
     */
    public void showSplash(Image image, BiCallback owner, String url, int duration) {
        this.image = image;
        this.owner = owner;
        this.url = url;
        // Shown before any callback, so the image appears even when the duration is 0.
        show();
        if (duration <= 0) {
            owner.invoke(this, null);
            return;
        }
        // The callback runs on the Timer's own thread after duration milliseconds, not on the
        // caller's thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                SplashScreen.this.owner.invoke(SplashScreen.this, null);
            }
        }, duration);
    }

    /**
     * Cancelling stops a callback that has not fired yet; calling this twice is harmless.
     */
    public void releaseResources() {
        image = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected void paint(Graphics g) {
        // AppCanvas has already cleared the screen to black and reset the translation.
        if (image != null) {
            g.drawImage(image, AppCanvas.centerX, AppCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * FIRE and the left soft key select; every other key is ignored while the splash shows.
     */
    public void onKeyPress(int keyCode, int gameAction) {
        if (AppCanvas.isSelectKey(keyCode, gameAction)) {
            openSplashUrl();
        }
    }

    protected void onTap(int x, int y) {
        openSplashUrl();
    }

    private void openSplashUrl() {
        // Nothing happens when no URL was given.
        if (!GraphicsTextUtil.isEmptyString(url)) {
            Twogo.openUrl(url);
        }
    }
}
