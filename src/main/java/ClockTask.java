/*
 * Keeps a software clock of hour, minute and second, read from the system calendar when
 * constructed and moved on one second by each run. Each second it runs the registered listeners,
 * steps the wait animation and may deliver one queued message. Each minute it refreshes the typing
 * label, tracks free memory, sends a keep-alive and updates the time that ItemListScreen shows.
 * run also tracks how long the focused item has stayed focused, then redraws the canvas.
 */
import java.util.Calendar;
import java.util.TimerTask;
import java.util.Vector;

public class ClockTask extends TimerTask {
    /**
     * Static, so every ClockTask instance shares this clock and sets it again when constructed.
     */
    private static int hour = -1;
    private static int minute = -1;
    private static int second = -1;
    private static int subTick = -1;
    
    private static final Vector listeners = new Vector();
    
    public static void addListener(Runnable r) {
        listeners.addElement(r);
    }
    
    public ClockTask() {
        // read current time/date
        Calendar cal = Calendar.getInstance();
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        second = cal.get(Calendar.SECOND);
        subTick = 0;
        
        ItemListScreen.centerText = GraphicsTextUtil.twoDigits(hour) + ":" + GraphicsTextUtil.twoDigits(minute);
    }
    
    private void tickSecond() {
        second++;
        if (second > 59) {
            second = 0;
            tickMinute();
        }
        
        // notify listeners
        for (int i = 0; i < listeners.size(); i++) {
            Runnable task = (Runnable)listeners.elementAt(i);
            // An exception from one listener is swallowed so the rest still run.
            try {
                task.run();
            }
            catch (Exception e) {
            }
        }
        
        // advance wait screen animation
        WaitScreen.getInstance().nextFrame();
        
        // At most one queued message is delivered per second, and only when no alert, external
        // display or visible profile screen is on top.
        if (!Twogo.recentMessages.isEmpty() && // async messages exist
            !(AppCanvas.getCurrentScreen() instanceof Alert) && // currentscreen isn't an alert
            !AppCanvas.isNotCurrentDisplay() && // there isn't an external view on top
            !(Twogo.profileScreen != null && Twogo.profileScreen.isShown())) {
            
            String nextMessage = (String)Twogo.recentMessages.elementAt(0);
            Twogo.recentMessages.removeElementAt(0);
            Twogo.onRpgMessage(nextMessage);
        }
    }
    
    private void tickMinute() {
        minute++;        
        if (minute > 59) {
            minute = 0;
            tickHour();
        }
        
        // refresh typing indicator label
        TypingIndicator.loadLabel();
        
        // update memory metrics
        long nextMemory = Runtime.getRuntime().freeMemory();
        // Keeps the highest free memory seen, and layout metrics are recomputed only when it
        // grows.
        if (Twogo.startMemory < nextMemory) {
            Twogo.startMemory = nextMemory;
            Twogo.updateLayoutMetrics(0);
        }
        
        // The keep-alive is sent once a minute while the connection reports state 1.
        if (Twogo.connection != null && 
            Twogo.connection.getState() == 1) {
            
            Twogo.connection.keepAlive();
        }
        
        ItemListScreen.centerText = GraphicsTextUtil.twoDigits(hour) + ":" + GraphicsTextUtil.twoDigits(minute);
    }
    
    private void tickHour() {
        hour++;
        // The date is not tracked, and 23 wraps to 0.
        if (hour == 24) {
            hour = 0;
        }
        
        Twogo.updateLayoutMetrics(0);
    }
    
    private static int repeatCount;
    private static Item lastItem;
    public void run() {
        try {
            subTick++;

            // do events which take place each second
            if (subTick == 1) {
                // subTick goes up to 1 and is reset on every call, so each run moves the clock one
                // second.
                subTick = 0;
                tickSecond();
            }

            // notify the focused item once it stays focused for a second tick
            if (AppCanvas.getCurrentScreen() != null) {
                Item item = AppCanvas.getCurrentScreen().getCurrentItem();
                if (item != lastItem) { // new item is displayed
                    lastItem = item;
                    repeatCount = 0;
                }
                else {
                    repeatCount++;
                    if ((item != null) && (repeatCount == 1)) { // this is the 2nd loop
                        item.onShow();
                    }
                }
            }
        }
        catch (Throwable e) {
            // The error is printed, and the canvas is still refreshed below.
            e.printStackTrace();
        }
        AppCanvas.refreshIfActive();
    }
}
