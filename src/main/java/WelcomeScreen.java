/*
 * Start screen that paints a fixed welcome text over the background and has a single Continue
 * action. Choosing it from the menu or by select opens the location screen.
 */
import javax.microedition.lcdui.Graphics;

public class WelcomeScreen extends BaseScreen implements MenuListener {
    public WelcomeScreen() {
        super("Talkio");
        
        keysEnabled = false;
        
        // next button
        addMenuLabel("Continue");
        
        setCommandListener(this);
    }

    protected void paintBackground(Graphics g) {
        super.paintBackground(g);
        
        drawText(g, "Welcome to Talkio.\n\n" +
                    "Chat with friends. Meet new people.\n\n" + 
                    "Please note that Talkio requires an active connection, which may incur data charges.\n\n" +
                    "View our privacy policy at www.talkio.example/privacy");
    }
    
    public void onItemChosen(String text) {
        LocationScreen.getInstance().show();
    }
    
    public void onSelect() {
        LocationScreen.getInstance().show();
    }
    
    public void show() {
        super.show();
        LocationScreen.getInstance(); // result unused
    }

    /**
     * Back does not leave this screen; it only writes a fixed entry to the debug log.
     */
    public void goBack() {
        DebugLog.write("http://jira.int.talkio.example/browse/GJC-444");
    }
}
