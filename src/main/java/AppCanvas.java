/*
 * Full-screen canvas that hosts one active ItemListScreen and passes it key, command, pointer and
 * size events, repainting after each. Nearly all state is static, so the constructor must run
 * before any static helper that uses display, settings or instance. Construction sets the screen
 * size, soft-key codes and touch mode from saved settings or device probes, and detects the device
 * type and keyboard. Some of what it finds is written back to the settings store for later runs.
 * It also offers checks for optional platform APIs through system properties and class lookups.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class AppCanvas extends Canvas implements CommandListener {
    /**
     * Number of small-font text rows that fit the canvas height, set once in the constructor; e.g.
     * a 320-pixel canvas with a 16-pixel font gives 20.
     */
    private static int rowCount;
    private static AppCanvas instance;
    /**
     * Screen that receives input and paints; when null, paint returns early and key events skip
     * the screen.
     */
    private static ItemListScreen currentScreen;
    private static Display display;
    /**
     * Set by showGameScreen so the next paint calls showNotify on the new screen once, before
     * painting it.
     */
    private static boolean pendingShow;
    private static Command leftCommand = new Command("", Command.OK, 0);
    private static Command rightCommand = new Command("", Command.BACK, 0);
    /**
     * Key-value store used by the static helpers for soft keys, resolution and touch mode;
     * assigned first in the constructor because initScreen reads it.
     */
    private static RecordStorage settings;
    private static boolean hasKeyboard;
    private static RecordStorage persistentStore = new RecordStorage("persistent", true);
    public static boolean verbose = false;
    /**
     * 0 means undecided; setTouchOnlyMode only changes it while it is still 0, so the first
     * non-zero value wins and is saved.
     */
    private static int touchOnlyMode = 0;
    private static Vector tasks = new Vector();
    private static Vector nextTasks = new Vector();
    private static final Vector keyListeners = new Vector();
    private static final Vector pointerListeners = new Vector();
    private static final Vector repaintQueue = new Vector();
    private static final Vector dialogStack = new Vector();
    private static final Vector pendingCommands = new Vector();
    private static final Vector screenStack = new Vector();
    /**
     * Point where the current pointer gesture started; passed unchanged to the release and drag
     * handlers.
     */
    private static int pressX;
    private static int pressY;
    /**
     * Previous pointer position, updated after each drag so onDrag receives both the last point
     * and the new one.
     */
    private static int lastX;
    private static int lastY;
    /**
     * Integer.MIN_VALUE marks a key code not yet configured; initScreen replaces it with built-in
     * defaults on its first call.
     */
    public static int leftSoftKey = Integer.MIN_VALUE;
    public static int rightSoftKey = Integer.MIN_VALUE;
    public static int backKey = Integer.MIN_VALUE;
    public static int clearKey = Integer.MIN_VALUE;
    public static int spaceKey = Integer.MIN_VALUE;
    private static int textModeKey = Integer.MIN_VALUE;
    public static int starKey = Integer.MIN_VALUE;
    public static boolean fullScreen = false;
    public static boolean compact = false;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static int canvasHeight;
    public static int canvasWidth;
    public static String deviceModel;
    // -1 until the device type has been detected
    private static byte deviceType = -1;

    public static void logMessage(String message, boolean persist) {
    }

    /**
     * Shows an info dialog when the store's last index is below 1; otherwise it lists the slots
     * keyed "0" to "49", always 50 rows, with missing slots shown as empty lines.
     */
    public static void showPersistentLog() {
        if (persistentStore.getLastIndex() < 1) {
            Twogo.showDialog(new InfoAlert("Persistent Log", "Empty"));
        }
        else {
            BaseScreen screen = new BaseScreen("Persistent Log");
            for (int i = 0; i < 50; ++i) {
                String item = persistentStore.getString(String.valueOf(i));
                if (item == null) {
                    item = "";
                }
                screen.appendItem(new TextItem(item));
            }
            screen.show();
        }
    }

    public static int getColorCount() {
        return display.numColors();
    }

    public static int numAlphaLevels() {
        return display.numAlphaLevels();
    }

    /**
     * Order matters: settings is stored before initScreen reads it, and display and instance are
     * set only after initScreen, so static helpers that need them work only once construction
     * ends.
     */
    public AppCanvas(Display display, RecordStorage settings) {
        AppCanvas.settings = settings;
        AppCanvas.rowCount = this.getHeight() / Config.fontSmall.getHeight();
        this.setFullScreenMode(true);
        // A missing or unparsable saved mode yields 0, meaning undecided.
        AppCanvas.touchOnlyMode = GraphicsTextUtil.parseIntOr(settings.getString("isTouchOnly"), 0);
        // With no saved mode and no pointer support the mode becomes 1; because setTouchOnlyMode
        // ignores later calls, the rules in initScreen cannot change it after this.
        if (AppCanvas.touchOnlyMode == 0 && !this.hasPointerEvents() && !this.hasPointerMotionEvents()) {
            setTouchOnlyMode(1);
        }
        AppCanvas.canvasHeight = this.getHeight();
        AppCanvas.canvasWidth = this.getWidth();
        initScreen(AppCanvas.canvasWidth, AppCanvas.canvasHeight);
        AppCanvas.display = display;
        display.setCurrent(this);
        this.setCommandListener(this);
        AppCanvas.instance = this;
        // Keyboard detection needs the built canvas because it queries game actions and pointer
        // support; a detected keyboard sets mode 1 if it is still undecided.
        AppCanvas.hasKeyboard = detectKeyboard();
        if (AppCanvas.hasKeyboard) {
            setTouchOnlyMode(1);
        }
    }

    /**
     * Clears currentScreen, so paints and key events on this canvas stop reaching any screen until
     * showGameScreen is called again.
     */
    public static void setDisplayable(Displayable d) {
        display.setCurrent(d);
        currentScreen = null;
    }

    public static boolean isNotCurrentDisplay() {
        return display.getCurrent() != instance;
    }

    public static boolean hasPointerOnCurrent() {
        if (instance == null) {
            return false;
        }
        return instance.hasPointerEvents();
    }

    /**
     * Returns silently before the constructor has set display. Otherwise it brings the canvas back
     * if another displayable is current, queues a paint and asks serviceRepaints to process it
     * before returning.
     */
    public static void showGameScreen(ItemListScreen screen) {
        if (display == null) {
            return;
        }
        if (isNotCurrentDisplay()) {
            display.setCurrent(instance);
        }
        currentScreen = screen;
        pendingShow = true;
        instance.repaintCanvas();
        instance.serviceRepaints();
    }

    public static void refreshIfActive() {
        if (currentScreen != null && instance != null) {
            instance.repaintCanvas();
        }
    }

    public void repaintCanvas() {
        this.repaint();
    }

    public static boolean isCurrentScreen(ItemListScreen screen) {
        return currentScreen == screen;
    }

    public static ItemListScreen getCurrentScreen() {
        return currentScreen;
    }

    public void commandAction(Command c, Displayable display) {
        // Command types OK and BACK are the two placeholder commands. They are converted into
        // synthetic soft-key presses, so screens handle them like physical keys.
        if (c.getCommandType() == Command.OK) {
            this.keyPressed(AppCanvas.leftSoftKey);
        }
        else if (c.getCommandType() == Command.BACK) {
            this.keyPressed(AppCanvas.rightSoftKey);
        }
    }

    /**
     * Repeats go to onKeyDown, while first presses go to onKeyPress. getGameAction can throw for
     * codes with no mapping, so action falls back to 0; any error from the screen is swallowed and
     * the repaint still runs.
     */
    protected void keyRepeated(int keyCode) {
        try {
            super.keyRepeated(keyCode);
            int action = 0;
            try {
                action = this.getGameAction(keyCode);
            }
            catch (Throwable t) {}
            if (currentScreen != null) {
                currentScreen.onKeyDown(keyCode, action);
            }
        }
        catch (Throwable t) {}
        refreshIfActive();
    }

    /**
     * Also reached from commandAction with the soft-key codes.
     */
    protected void keyPressed(int keyCode) {
        try {
            super.keyPressed(keyCode);
            int action = 0;
            try {
                action = this.getGameAction(keyCode);
            }
            catch (Throwable t) {}
            // Any key other than select, back or a direction, such as a letter, sets touch mode 1
            // if it is still undecided.
            if (!isSelectKey(keyCode, action) && !isBackKey(keyCode, action) && !isGameActionKey(keyCode, action)) {
                setTouchOnlyMode(1);
            }
            if (currentScreen != null) {
                currentScreen.onKeyPress(keyCode, action);
            }
        }
        catch (Throwable t) {}
        refreshIfActive();
    }

    /**
     * Printable ASCII range 32 to 126; used to tell character keys apart from navigation keys.
     */
    public static boolean isPrintableKey(int keyCode) {
        return keyCode >= 32 && keyCode <= 126;
    }

    public static boolean isDigitKey(int keyCode) {
        return keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9;
    }

    public static boolean isSelectKey(int keyCode, int gameAction) {
        // The left soft key counts as select. So does game action FIRE on a non-printable key
        // code, which excludes devices that map FIRE onto a character such as '5'.
        return keyCode == AppCanvas.leftSoftKey || (gameAction == Canvas.FIRE && !isPrintableKey(keyCode));
    }

    /**
     * The game action is ignored; only the configured right soft key and back key codes match.
     */
    public static boolean isBackKey(int keyCode, int gameAction) {
        return keyCode == AppCanvas.rightSoftKey || keyCode == AppCanvas.backKey;
    }

    public static int getMaxLength() {
        return 100;
    }

    // On Nokia QWERTY keyboards, maps the letter keys to the numeric keypad characters they carry
    public static char toNumericKey(int keyCode) {
        // Example: 'G' lowers to 'g' and returns '5'; unmapped keys, and every key on other device
        // types, get the key code cast to char unchanged.
        char lower = Character.toLowerCase((char)keyCode);
        // isNokiaDevice reads the field directly, so the mapping works only after getDeviceType
        // has run; initScreen does this during construction.
        if (isNokiaDevice()) {
            switch (lower) {
                case 'r': {
                    return '1';
                }
                case 't': {
                    return '2';
                }
                case 'y': {
                    return '3';
                }
                case 'f': {
                    return '4';
                }
                case 'g': {
                    return '5';
                }
                case 'h': {
                    return '6';
                }
                case 'v': {
                    return '7';
                }
                case 'b': {
                    return '8';
                }
                case 'n': {
                    return '9';
                }
                case 'm': {
                    return '0';
                }
                case 'j': {
                    return '#';
                }
                case 'u': {
                    return '*';
                }
            }
        }
        return (char)keyCode;
    }

    public static boolean isGameActionKey(int keyCode, int gameAction) {
        // Game actions UP to DOWN cover UP, DOWN, LEFT and RIGHT. The printable check keeps digit keys
        // that double as directions from being treated as navigation.
        return gameAction >= Canvas.UP && gameAction <= Canvas.DOWN && !isPrintableKey(keyCode);
    }

    /**
     * Matches the configured text-mode key, which defaults to pound, plus two fixed extra codes
     * only when the device type is 0.
     */
    public static boolean isTextModeKey(int keyCode, int gameAction) {
        return keyCode == AppCanvas.textModeKey || (getDeviceType() == 0 && (keyCode == -55 || keyCode == -50));
    }

    /**
     * Starts a gesture: the start and last positions both reset to the press point. With no
     * current screen the call throws and the catch absorbs it, as in the release and drag
     * handlers.
     */
    protected void pointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
        AppCanvas.lastX = x;
        AppCanvas.lastY = y;
        try {
            AppCanvas.currentScreen.onPointerPressed(x, y);
        }
        catch (Throwable t) {}
        refreshIfActive();
    }

    protected void pointerReleased(int x, int y) {
        try {
            AppCanvas.currentScreen.onPointerRelease(AppCanvas.pressX, AppCanvas.pressY, x, y);
        }
        catch (Throwable t) {}
        refreshIfActive();
    }

    /**
     * lastX and lastY are updated after the call, so onDrag sees the previous point; e.g. a press
     * at (10,10) and drags to (14,12) then (20,15) give onDrag(10,10,10,10,14,12) then
     * onDrag(10,10,14,12,20,15).
     */
    protected void pointerDragged(int x, int y) {
        try {
            AppCanvas.currentScreen.onDrag(AppCanvas.pressX, AppCanvas.pressY, AppCanvas.lastX, AppCanvas.lastY, x, y);
        }
        catch (Throwable t) {}
        AppCanvas.lastX = x;
        AppCanvas.lastY = y;
        refreshIfActive();
    }

    /**
     * A size change is applied with force and not saved to settings, then repainted.
     */
    protected void sizeChanged(int w, int h) {
        setResolution(w, h, true, false);
        repaintCanvas();
    }

    /**
     * Requests full-screen mode again on every paint. The clip and translation are reset to the
     * canvas origin and the whole screen area is cleared to black before the screen draws; any
     * error is printed, not thrown.
     */
    public void paint(Graphics g) {
        try {
            setFullScreenMode(true);
            if (currentScreen == null) {
                return;
            }
            g.setClip(0, 0, AppCanvas.screenWidth, AppCanvas.screenHeight);
            g.setColor(0);
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.fillRect(0, 0, AppCanvas.screenWidth, AppCanvas.screenHeight);
            // showNotify runs inside paint, after the background is cleared and before the
            // screen's first paint.
            if (pendingShow) {
                pendingShow = false;
                currentScreen.showNotify();
            }
            currentScreen.paint(g);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Called from the constructor with the canvas size. Sets key codes, then resolution, then the
     * touch-mode rules, with saved settings overriding built-in values.
     */
    private static void initScreen(int sw, int sh) {
        deviceModel = "Nokia/5130";
        // Built-in codes apply only while the left soft key still holds its MIN_VALUE sentinel, so
        // a second call keeps earlier values.
        if (leftSoftKey == Integer.MIN_VALUE) {
            leftSoftKey = -6;
            rightSoftKey = -7;
            backKey = -11;
            clearKey = -8;
            spaceKey = Canvas.KEY_NUM0;
            textModeKey = Canvas.KEY_POUND;
            starKey = Canvas.KEY_STAR;
        }
        // SK1 gates all saved codes; saveSoftKeys writes SK1, SK2 and SKB together, so SK2 is read
        // without its own null check. The clear, space and text-mode keys are read here, but
        // saveSoftKeys never writes them.
        if (settings.getString("SK1") != null) {
            leftSoftKey = Integer.parseInt(settings.getString("SK1"));
            rightSoftKey = Integer.parseInt(settings.getString("SK2"));
            if (settings.getString("SKB") != null) {
                backKey = Integer.parseInt(settings.getString("SKB"));
            }
            if (settings.getString("SK_CLEAR") != null) {
                clearKey = Integer.parseInt(settings.getString("SK_CLEAR"));
            }
            if (settings.getString("SK_SPACE") != null) {
                spaceKey = Integer.parseInt(settings.getString("SK_SPACE"));
            }
            if (settings.getString("SK_TEXTMODE") != null) {
                textModeKey = Integer.parseInt(settings.getString("SK_TEXTMODE"));
            }
        }
        screenHeight = (AppCanvas.screenWidth = -1);
        String value = null;
        // A saved "res" value wins over the real canvas size; otherwise the size is built into a
        // string such as "240x320", so both paths go through parseSize.
        if (settings.getString("res") != null) {
            value = settings.getString("res");
        }
        if (value == null) {
            value = new StringBuffer().append(sw).append("x").append(sh).toString();
        }
        int[] size = GraphicsTextUtil.parseSize(value);
        AppCanvas.screenWidth = size[0];
        AppCanvas.screenHeight = size[1];
        // force is true so the size is applied and layout runs even though the fields already hold
        // these values.
        setResolution(AppCanvas.screenWidth, AppCanvas.screenHeight, true, false);
        // Detection must come before the device-type rule below, which reads the field directly.
        getDeviceType();
        if (deviceType == 1 || deviceType == 5 || deviceType == 4) {
            setTouchOnlyMode(1);
        }
        // A screen under 240 pixels in either dimension, e.g. 176x208, sets mode 1 if still
        // undecided; 240x320 does not.
        if (AppCanvas.touchOnlyMode == 0 && (AppCanvas.screenWidth < 240 || AppCanvas.screenHeight < 240)) {
            setTouchOnlyMode(1);
        }
        // Keypad-style values of this keyboard-type property also set mode 1.
        String keyboardType = System.getProperty("com.nokia.keyboard.type");
        if (!GraphicsTextUtil.isEmptyString(keyboardType) && GraphicsTextUtil.containsString(new String[] { "PhoneKeypad", "HalfKeyboard" }, keyboardType)) {
            setTouchOnlyMode(1);
        }
    }

    /**
     * Parses a string such as "320x240" into width and height and delegates to the integer
     * overload.
     */
    public static void setResolution(String resolution, boolean force, boolean persist) {
        int[] size = GraphicsTextUtil.parseSize(resolution);
        setResolution(size[0], size[1], force, persist);
    }

    /**
     * The centre halves each dimension by shifting, e.g. 240x320 gives centerX 120 and centerY
     * 160. ItemListScreen is laid out again on every applied change.
     */
    public static void setResolution(int w, int h, boolean force, boolean persist) {
        // Unless force is true, a call returns early when both the new width and the new
        // height equal the current ones. Pass true to force both dimensions to apply.
        if (!force && h == AppCanvas.screenHeight && w == AppCanvas.screenWidth) {
            return;
        }
        AppCanvas.screenWidth = w;
        AppCanvas.screenHeight = h;
        AppCanvas.centerX = w >> 1;
        AppCanvas.centerY = h >> 1;
        // This flag persists the size under "res".
        if (persist) {
            saveResolution();
        }
        ItemListScreen.layoutWithSize(AppCanvas.screenWidth, AppCanvas.screenHeight);
    }

    /**
     * Updates and saves the three codes together; the clear, space and text-mode keys are left as
     * they are and not saved.
     */
    public static void setSoftKeys(int left, int right, int back) {
        AppCanvas.leftSoftKey = left;
        AppCanvas.rightSoftKey = right;
        AppCanvas.backKey = back;
        saveSoftKeys();
    }

    public static final int getScale(int value) {
        return value / AppCanvas.deviceModel.length();
    }

    private static void saveSoftKeys() {
        settings.putString("SK1", String.valueOf(AppCanvas.leftSoftKey));
        settings.putString("SK2", String.valueOf(AppCanvas.rightSoftKey));
        settings.putString("SKB", String.valueOf(AppCanvas.backKey));
    }

    private static void saveResolution() {
        settings.putString("res", new StringBuffer().append(AppCanvas.screenWidth).append("x").append(AppCanvas.screenHeight).toString());
    }

    /**
     * Probes by loading the messaging interface; a missing class throws and yields false.
     */
    public static boolean isWirelessMessagingAvailable() {
        try {
            Class.forName("javax.wireless.messaging.MessageConnection");
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * This check and the similar ones below treat an optional API as present when its version
     * property is non-null; the value itself is not checked.
     */
    public static boolean isPimAvailable() {
        return System.getProperty("microedition.pim.version") != null;
    }

    public static boolean isFileConnectionAvailable() {
        return System.getProperty("microedition.io.file.FileConnection.version") != null;
    }

    /**
     * Only the value "true", in any letter case, counts; a missing property yields false.
     */
    public static boolean supportsVideoCapture() {
        String s = System.getProperty("supports.video.capture");
        return s != null && s.toLowerCase().equals("true");
    }

    public static boolean isAmmsAvailable() {
        return System.getProperty("microedition.amms.version") != null;
    }

    public static boolean isLocationAvailable() {
        return System.getProperty("microedition.location.version") != null;
    }

    public static boolean isBluetoothAvailable() {
        return System.getProperty("bluetooth.api.version") != null;
    }

    public static boolean isM2gAvailable() {
        return System.getProperty("microedition.m2g.version") != null;
    }

    /**
     * Detects lazily and caches; detectDeviceType never returns -1, so detection runs at most
     * once.
     */
    public static byte getDeviceType() {
        if (deviceType == -1) {
            deviceType = detectDeviceType();
        }
        return deviceType;
    }

    /**
     * Checks run in a fixed order and the first match wins, so a device matching several probes
     * gets the earliest code: 0, then 1, then 2, then the class probes that decide 4, 5, 3 or 127.
     */
    private static byte detectDeviceType() {
        String platform = getPlatform();
        // With an empty platform string, vendor-specific system properties decide instead of a
        // substring match on the platform.
        boolean isNokia = GraphicsTextUtil.isEmptyString(platform) ? hasAnyProperty(new String[] { "com.nokia.mid.timeformat", "com.nokia.mid.dateformat", "com.nokia.keyboard.type" }) : (platform.indexOf("Nokia") != -1);
        if (isNokia) {
            return 0;
        }
        if (matchesPlatform(new String[] { "SonyEricsson" })) {
            return 1;
        }
        if (classExists("com.samsung.util.Vibration") || classExists("com.samsung.util.OverlayKeypad")) {
            return 2;
        }
        // When none of these four classes load, two more probes follow: one class gives 5, any of
        // a second group of four gives 3, and no match gives 127; any of these four loading gives
        // 4.
        if (!classExists("com.motorola.multimedia.Vibrator") && !classExists("com.motorola.graphics.j3d.Effect3D") && !classExists("com.motorola.multimedia.Lighting") && !classExists("com.motorola.multimedia.FunLight")) {
            if (classExists("com.siemens.mp.io.File")) {
                return 5;
            }
            if (!classExists("mmpp.media.MediaPlayer") && !classExists("mmpp.phone.Phone") && !classExists("mmpp.lang.MathFP") && !classExists("mmpp.media.BackLight")) {
                return 127;
            }
            return 3;
        }
        return 4;
    }

    public static int getDefaultLeftKey() {
        return -6;
    }

    public static int getDefaultRightKey() {
        return -7;
    }

    public static boolean hasKeyboard() {
        return AppCanvas.hasKeyboard;
    }

    /**
     * Answers from the keyboard-type property when it holds a known value; for other values,
     * scan-code and modifier properties that both parse as numbers mean a keyboard. Otherwise it
     * falls back to probing the canvas.
     */
    public boolean detectKeyboard() {
        String keyboardType = System.getProperty("com.nokia.keyboard.type");
        if (!GraphicsTextUtil.isEmptyString(keyboardType)) {
            if (GraphicsTextUtil.containsString(new String[] { "FullKeyboard", "LimitedKeyboard4x10", "LimitedKeyboard3x11" }, keyboardType)) {
                return true;
            }
            if (GraphicsTextUtil.containsString(new String[] { "None", "PhoneKeypad", "HalfKeyboard", "Custom", "Unknown", "OnekeyBack" }, keyboardType)) {
                return false;
            }
            // A missing or non-numeric property makes parseInt throw NumberFormatException, which
            // is printed and leads to the fallback checks below.
            try {
                Integer.parseInt(System.getProperty("com.nokia.key.scancode"));
                Integer.parseInt(System.getProperty("com.nokia.key.modifier"));
                return true;
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // A virtual keyboard class means no physical keyboard.
        if (classExists("com.nokia.mid.ui.VirtualKeyboard")) {
            return false;
        }
        boolean hasKeyboard = true;
        // If any digit key from 0 to 9 maps to a game action, or the lookup throws, the digits act
        // as a keypad and hasKeyboard becomes false.
        for (int i = Canvas.KEY_NUM0; i <= Canvas.KEY_NUM9; ++i) {
            try {
                if (this.getGameAction(i) != 0) {
                    hasKeyboard = false;
                    break;
                }
                continue;
            }
            catch (Exception e2) {
                hasKeyboard = false;
                break;
            }
        }
        // Even then, a landscape canvas lacking pointer press or motion support counts as having a
        // keyboard; e.g. 320x240 without motion events returns true.
        return hasKeyboard || ((!this.hasPointerEvents() || !this.hasPointerMotionEvents()) && this.getWidth() > this.getHeight());
    }

    /**
     * Substring match, so any platform string containing one of the names counts; an empty
     * platform never matches.
     */
    private static boolean matchesPlatform(String[] platforms) {
        String platform = getPlatform();
        if (GraphicsTextUtil.isEmptyString(platform)) {
            return false;
        }
        for (int i = 0; i < platforms.length; ++i) {
            if (platform.indexOf(platforms[i]) != -1) {
                return true;
            }
        }
        return false;
    }

    static boolean isNokiaDevice() {
        return deviceType == 0;
    }

    private static boolean hasAnyProperty(String[] keys) {
        for (int i = 0; i < keys.length; ++i) {
            if (!GraphicsTextUtil.isEmptyString(System.getProperty(keys[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Never returns null; callers test for the empty string instead.
     */
    public static String getPlatform() {
        String s = System.getProperty("microedition.platform");
        return GraphicsTextUtil.isEmptyString(s) ? "" : s;
    }

    /**
     * Catches Throwable so class-loading errors, as well as a missing class, yield false.
     */
    private static boolean classExists(String s) {
        try {
            Class.forName(s);
            return true;
        }
        catch (Throwable t) {
            return false;
        }
    }

    public static int getTouchOnlyMode() {
        return AppCanvas.touchOnlyMode;
    }

    /**
     * Only the first change away from 0 is stored and saved; later calls, including ones passing
     * 0, are ignored. A saved non-zero value read in the constructor therefore stays fixed.
     */
    public static void setTouchOnlyMode(int touchOnlyMode) {
        if (AppCanvas.touchOnlyMode == 0) {
            AppCanvas.touchOnlyMode = touchOnlyMode;
            settings.putString("isTouchOnly", String.valueOf(touchOnlyMode));
        }
    }

    /**
     * Returns an empty string, never null, when the property is absent or empty.
     */
    public static String getMsisdn() {
        String msisdn = System.getProperty("com.nokia.mid.msisdn");
        return GraphicsTextUtil.isEmptyString(msisdn) ? "" : msisdn;
    }
}
