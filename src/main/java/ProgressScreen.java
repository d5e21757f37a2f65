import javax.microedition.lcdui.Graphics;

// Class provides an indeterminate busy indication during lengthy operations
// A progress bar is also displayed

public class ProgressScreen extends BaseScreen implements Runnable {

    private ItemListScreen returnScreen; // screen shown again when loading finishes

    // Animation related fields
    private int cycleIndex = 0;

    // Progress Bar customization parameters
    private String progressPrefix;

    private int progressMax;
    private int progressValue;

    private ProgressScreen() {
        super("Chatwave");
        ClockTask.addListener(this);
    }
    private static ProgressScreen instance;

    public static ProgressScreen getInstance() {
        if (instance == null) {
            instance = new ProgressScreen();
        }
        return instance;
    }

    // Called to show the progress screen. Returns to the specified screen
    public void showProgress(int maxCount, String prefix, ItemListScreen continuation) {

        // Counters restart at zero on every call; advanceProgress stops at maxCount.
        progressPrefix = prefix;
        progressMax = maxCount;
        progressValue = 0;

        returnScreen = continuation;

        super.show();
    }

    // Called to set load progress from 0 to max
    public void advanceProgress() {
        // Caps the count, so extra advances past the maximum are ignored.
        if (progressValue == progressMax) {
            return;
        }
        progressValue++;

        repaint();
    }

    // Call when finished to clear progress variables and return to previous state
    public void finishProgress() {
        progressValue = 0;

        setLoading(false);

        // A missing or empty return screen is treated as the end of login.
        if (returnScreen == null || returnScreen.size() == 0)
        {
            Twogo.onLoginSuccess();
        } else {

            if (returnScreen instanceof BaseScreen) {
                ((BaseScreen) returnScreen).show();
            } else {
                AppCanvas.showGameScreen(returnScreen);
            }
        }
    }

    // Cycles the dots of the progress text
    public void run() {
        // This is a clock callback; skipping it while hidden keeps it from repainting a screen
        // that is not shown.
        if (!isShown()) {
            return;
        }
        cycleIndex++;
        // Wraps so cycleIndex always stays a valid index into dotFrames.
        if (cycleIndex >= AppConstants.dotFrames.length) {
            cycleIndex = 0;
        }
        repaint();
    }

    protected void paintItems(Graphics g) {
        int yPos = AppCanvas.centerY - (Config.fontMedium.getHeight() >> 1);
        // The bar uses 90% of the width after a 5% margin; on a 240-pixel screen that is a
        // 12-pixel margin and a 216-pixel bar.
        int edgeSpace = AppCanvas.screenWidth * 5 / 100;
        int progWidth = AppCanvas.screenWidth * 90 / 100;

        g.setColor(Config.textColor);
        g.setFont(Config.fontMedium);

        g.drawString(progressPrefix + AppConstants.dotFrames[cycleIndex], borderWidth + edgeSpace, yPos, Graphics.TOP | Graphics.LEFT);

        GraphicsTextUtil.drawProgressBar(g, edgeSpace, yPos + Config.fontMedium.getHeight(), progWidth, Config.fontMedium.getHeight(), Config.fontMedium, progressValue, progressMax, true, true);

    }
}
