/*
 * Singleton wait screen that draws a message with cycling dots below the screen centre and a
 * cancel hint under it. Cancelling is triggered by the pound key or by a tap on the message or
 * hint lines; it replaces the message and disconnects once per showing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class WaitScreen extends BaseScreen {
   private static WaitScreen instance;
   private String message = "";
   /**
    * Index into the dot frames; nextFrame wraps it to 0.
    */
   private byte frame = 0;
   private boolean cancelling = false;

   public static WaitScreen getInstance() {
      if (instance == null) {
         instance = new WaitScreen();
      }

      return instance;
   }

   private WaitScreen() {
      super("ChatApp");
      this.keysEnabled = false;
      this.setPreviousScreen(null);
   }

   public void setMessage(String message) {
      this.message = message;
      this.repaint();
   }

   public void show() {
      this.cancelling = false;
      super.show();
   }

   protected void paintSoftKeyLabels(Graphics g, String leftLabel, String rightLabel, String title, boolean highlightFirst) {
      // Draws no soft-key labels, only fixed footer text.
      super.paintSoftKeyLabels(g, null, null, "© ChatApp Studios", false);
   }

   protected void onPointerPressed(int x, int y) {
      // The hit area runs from the centre line down two bold-font heights, covering the message
      // line and the hint line.
      if (y < AppCanvas.centerY + Config.fontMediumBold.getHeight() + Config.fontMediumBold.getHeight() && y > AppCanvas.centerY) {
         this.requestCancel();
      }

      super.onPointerPressed(x, y);
   }

   public void onKeyPress(int keyCode, int gameAction) {
      switch(keyCode) {
      // The '#' key, matching the "# to cancel" hint.
      case Canvas.KEY_POUND:
         this.requestCancel();
      }

   }

   /**
    * Guarded so repeated taps or key presses disconnect only once; show clears the flag so
    * the next showing can cancel again.
    */
   private void requestCancel() {
      if (!this.cancelling) {
         this.cancelling = true;
         this.setMessage("Please Wait");
         Twogo.instance.disconnectWithState((byte)2);
      }
   }

   public void nextFrame() {
      ++this.frame;
      if (this.frame >= AppConstants.dotFrames.length) {
         this.frame = 0;
      }

      this.repaint();
   }

   protected void paintItems(Graphics g) {
      int y = AppCanvas.centerY;
      g.setColor(Config.textColor);
      g.setFont(Config.fontMediumBold);
      g.drawString(this.message + AppConstants.dotFrames[this.frame], AppCanvas.centerX, y, Graphics.HCENTER | Graphics.TOP);
      // The hint is hidden once cancelling starts, since a further cancel would do nothing.
      if (!this.cancelling) {
         y += Config.fontMediumBold.getHeight();
         g.setFont(Config.fontMedium);
         g.drawString(AppCanvas.hasPointerOnCurrent() ? "Touch here to cancel" : "# to cancel", AppCanvas.centerX, y, Graphics.HCENTER | Graphics.TOP);
      }

   }
}
