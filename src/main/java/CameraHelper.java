/*
 * Runs a full-screen camera viewfinder as a singleton canvas and takes a photo. open keeps the
 * return screen and result listener in static fields, tries capture locators in turn, realizes and
 * starts the player, and places the video control on this canvas. A select key starts run on a new
 * thread, which tries snapshot encodings in order, closes the camera and shows a Use or Retake
 * preview. The preview's callbacks either deliver the bytes through onData or reopen the camera.
 * Back and each error path return to the stored screen and call onComplete, and the capturing flag
 * ignores further select keys while a capture is running.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class CameraHelper extends Canvas implements Callback, Runnable, CommandListener {

    public static CameraHelper instance;

    private static VideoControl videoControl;
    private static Player player;
    /** Number of forced repaints done by the RepaintTask after opening the camera. */
    public static int repaintCount = 0;
    
    private static DataCallback resultListener;
    private static ItemListScreen returnScreen;
    private static volatile boolean capturing = false;

    private static byte[] snapshot;

    /**
     * The RepaintTask is registered only once, together with the first instance. open and run
     * refer to CameraHelper.instance, so getInstance must run first.
     */
    public static CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
            ClockTask.addListener(new RepaintTask());
        }
        return instance;
    }
    
    protected void hideNotify() {
    }
    
    protected void showNotify() {
    
    }

    public void open(ItemListScreen returnScreen, DataCallback resultListener) {
        this.resultListener = resultListener;
        this.returnScreen = returnScreen;
        // Resetting the count lets RepaintTask force up to three repaints after this opening.
        repaintCount = 0;
        
        // This call fills the encoding cache and deallocates the sound player before the camera is
        // requested.
        SnapshotEncoding.getSnapshotEncoding();
        SoundPlayer.getInstance().deallocate();
        
        try {
            // The locators are tried in the order image, video, camera. A create that throws
            // leaves player null, and the next locator is tried.
            try {
                player = Manager.createPlayer("capture://image");
            }
            catch (Exception e) {
                // ignore error
            }
            if (player == null) {
                try {
                    player = Manager.createPlayer("capture://video");
                }
                catch (Exception e) {
                    // ignore error
                }
            }
            if (player == null) {
                try {
                    player = Manager.createPlayer("capture://camera");
                }
                catch (Exception e) {
                    // ignore error
                }
            }
            
            if (player == null ) {
                this.showError("Your phone is not able to take pictures in Chatlink. You can take a picture before starting Chatlink, save it and send it as a file instead.");
                return;
            }
            player.realize();
            // Polls every 500 ms until the player reports REALIZED, with no time limit.
            while (player.getState() != Player.REALIZED) {
                try {
                    Thread.sleep(500);
                }
                catch (Exception e) {
                    // keep waiting for realization to finish
                }
            }
            player.start();
            // close sets videoControl to null, so each open that reaches this point creates and
            // places a fresh control.
            if (videoControl == null) {
                videoControl = (VideoControl)player.getControl("javax.microedition.media.control.VideoControl");
                videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, CameraHelper.instance);
                try {
                    // The viewfinder leaves room for the bold and medium-bold font heights. For
                    // example, a 320-pixel screen with fonts of 16 and 14 gives a height of 290,
                    // centered on centerY.
                    videoControl.setDisplaySize(AppCanvas.screenWidth, AppCanvas.screenHeight - (Config.fontBold.getHeight() + Config.fontMediumBold.getHeight()));
                    int y = AppCanvas.centerY - (videoControl.getDisplayHeight() >> 1);
                    videoControl.setDisplayLocation(0, y);
                }
                catch (MediaException e) {
                    // full screen is used instead
                    videoControl.setDisplayFullScreen(true);
                }
                videoControl.setVisible(true);
            }
            AppCanvas.setDisplayable(CameraHelper.instance);
        }
        catch (Exception e) {
			e.printStackTrace();
            // Any failure releases the camera before the error dialog is shown.
            this.close();
            this.showError("Your camera had an error: " + e.getMessage());
        }
    }
    
    private void showError(String error) {
        // An error also ends the session for the listener through onComplete.
        Twogo.showDialog(new MessageDialog("Chatlink", error, CameraHelper.returnScreen));
        CameraHelper.resultListener.onComplete();
    }
    
    private CameraHelper() {
    }
    
    public void paint(Graphics g) {
		
		try {
			// Only the black background, title bar and Capture/Back frame are drawn. The preview
			// image itself comes from the VideoControl in direct video mode.
			this.setFullScreenMode(true);
			
            g.setClip(0, 0, AppCanvas.screenWidth, AppCanvas.screenHeight);
            g.setColor(0x000000);
            g.fillRect(0, 0, AppCanvas.screenWidth, AppCanvas.screenHeight);
			
			BaseScreen.drawTitleBar(g, "Chatlink", null);
			
            g.translate(0, ItemListScreen.contentBottom);
            ItemListScreen.paintFrame(g, "Capture", "Back", null, false);
			g.translate(-g.getTranslateX(), -g.getTranslateY());
            
            g.setClip(0, ItemListScreen.titleHeight, AppCanvas.screenWidth, ItemListScreen.contentBottom);
		}
		catch (Exception e) {
		}
    }
    
    /**
     * Handles taking pictures by touch. 
     */
    protected void pointerPressed(int x, int y) {
        // A touch in the bottom bar left of centerX is passed on as the left soft key, and right
        // of centerX as the right soft key. A touch exactly on centerX does nothing, and any touch
        // above the bar counts as the left soft key.
        if (y >= ItemListScreen.contentBottom) {
            if (x < AppCanvas.centerX) {
                this.keyPressed(AppCanvas.leftSoftKey);    
            }
            else if (x > AppCanvas.centerX) {
                this.keyPressed(AppCanvas.rightSoftKey);
            }
        }
        else {
            this.keyPressed(AppCanvas.leftSoftKey);
        }
    }
    
    /**
     * Maps Capture/Back commands to the soft keys.
     */
    public void commandAction(Command command, Displayable screen) {
        if (command.getCommandType() == Command.OK) {
            this.keyPressed(AppCanvas.leftSoftKey);
        }
        else if (command.getCommandType() == Command.BACK) {
            this.keyPressed(AppCanvas.rightSoftKey);
        }
    }
    
    protected void keyPressed(int keyCode) {
        int gameAction = 0;
        try {
            // getGameAction can throw for codes with no game action. gameAction then stays 0.
            gameAction = this.getGameAction(keyCode);
        }
        catch (Throwable e) {
            // ignore error, no game action is used
        }
        this.repaint();
        // Back releases the camera, returns to the stored screen and tells the listener the
        // session is over.
        if (AppCanvas.isBackKey(keyCode, gameAction)) {
            this.close();
            AppCanvas.showGameScreen(CameraHelper.returnScreen);
            CameraHelper.resultListener.onComplete();
        }
        else if (!CameraHelper.capturing && AppCanvas.isSelectKey(keyCode, gameAction)) {
            // The flag is set before the thread starts, so a second select press during the
            // capture is ignored.
            CameraHelper.capturing = true;
            new Thread(this).start();
        }
    }

    private void close() {
        try {
            player.close();
            videoControl.setVisible(false);
        }
        catch (Exception e) {
            // ignore errors
        }
        player = null;
        videoControl = null;
        System.gc();
    }

    public void run() {
        // Three attempts are made: the chosen encoding with &quality=normal, then the encoding
        // alone, then null for the platform default. Each failure is swallowed and leaves snapshot
        // null.
        CameraHelper.snapshot = null;
        try {
            String encoding = SnapshotEncoding.getSnapshotEncoding();
            CameraHelper.snapshot = videoControl.getSnapshot(encoding + "&quality=normal"); 
        }
        catch (Throwable e) {
            // ignore error
        }
        if (CameraHelper.snapshot == null) {
            try {
                String encoding = SnapshotEncoding.getSnapshotEncoding();
                CameraHelper.snapshot = videoControl.getSnapshot(encoding); 
            }
            catch (Throwable e) {
                // ignore error
            }
        }
        if (CameraHelper.snapshot == null) {
            try {
                CameraHelper.snapshot = videoControl.getSnapshot(null); 
            }
            catch (Throwable e) {
                // ignore error
            }
        }
        // The camera is released whether or not a picture was taken.
        this.close();
        if (CameraHelper.snapshot == null) {
            CameraHelper.capturing = false;
            this.showError("Unable to capture photo.");
            return;
        }
        ConfirmAlert preview = new ConfirmAlert("Preview", "", null);
        try {
            // Decoding the bytes also serves as a check, and data that cannot be decoded is
            // reported as a failed capture.
            preview.appendItem(new ImageItem(Image.createImage(
                    CameraHelper.snapshot, 0, 
                    CameraHelper.snapshot.length)));
        }
        catch (IllegalArgumentException e) {
            CameraHelper.capturing = false;
            this.showError("Unable to capture photo.");
            return;
        }
        // The preview calls back onContinue ("Use") or onCancel ("Retake").
        preview.setCallback(this);
        Twogo.showDialog(preview);
        // The flag is cleared only after the preview dialog is shown.
        CameraHelper.capturing = false;
    }
    
    public String getPrimaryLabel() {
        return "Use";
    }
    public String getSecondaryLabel() {
        return "Retake";
    }
                        
    public void onContinue() {
        AppCanvas.showGameScreen(CameraHelper.returnScreen);
        CameraHelper.resultListener.onData(CameraHelper.snapshot);
    }
    
    public void onCancel() {
        // Retake drops the bytes and reopens the camera with the same return screen and listener.
        CameraHelper.snapshot = null;
        this.open(CameraHelper.returnScreen, CameraHelper.resultListener);
    }

}
