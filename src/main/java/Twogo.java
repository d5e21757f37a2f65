/*
 * Runs the application lifecycle and its server connection. startApp opens storage, registers
 * server addresses, shows the splash and starts connecting. The connection, created with this
 * object as listener, then calls back onStart, onText, onBinary, onStopped, onConnectFailed and
 * similar methods, and received packets go to PacketDispatcher. The login prompt appears only when
 * tryFinishLoading finds startup done, connection state 1, client info sent and the splash
 * finished, so those events may arrive in any order. Screens, chat lists and queues live in static
 * fields shared with other classes. startSession resets them for each login, and stateCode decides
 * in onStopped what follows a disconnect.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Twogo extends MIDlet implements ChannelListener, BiCallback {

    /**
     * Divisor for batchSize in updateLayoutMetrics. startSession subtracts the sizes of the chat
     * lists it clears, and updateLayoutMetrics adds deltas and floors the count at 0.
     */
    public static int pendingCount;
    /**
     * Derived in updateLayoutMetrics and never lower than lineHeight there.
     */
    public static int batchSize;
    /**
     * Starts at 5 until updateLayoutMetrics sets it to the number of medium-font lines that fit
     * the screen height.
     */
    public static int lineHeight = 5;
    /**
     * -1 means unset; the first updateLayoutMetrics call fixes it at three quarters of lineHeight,
     * and later calls keep that value.
     */
    public static int maxLines = -1;
    /**
     * Set by updateFrameRate and floored at 1.
     */
    public static int frameSkip = 1;
    /**
     * Free memory measured right after the collection at the end of startSession; it feeds both
     * batchSize and frameSkip.
     */
    public static long startMemory;
    public static NetworkConnection connection;
    public static Timer mainTimer;
    /**
     * Each timer field holds at most one pending timeout, because a new schedule cancels the
     * previous timer first.
     */
    private Timer loginTimer;
    private Timer connectTimer;
    public static FriendsScreen friendsScreen;
    public static ProfileScreen profileScreen;
    public static SettingsMenu settingsMenu;
    public static BaseChatScreen chatHistory;
    public static ConversationListScreen menuScreen;
    public static MainMenu mainMenu;
    public static RoomList roomList;
    public static RoomList roomScreen;
    public static AddFriendMenu addFriendMenu;
    public static NewsScreen newsScreen;
    public static StarsMenu starsMenu;
    public static ActiveChatsScreen activeChats;
    public static SettingsScreen chatSettingsScreen;
    public static GoCreditsScreen goCreditsScreen;
    public static SmileyScreen smileyScreen;
    public static SplashScreen splashScreen;
    public static LoadingScreen pictureScreen;
    public static ContactActionScreen contactActionScreen;
    public static RenameScreen renameScreen;
    public static AddGroupScreen addGroupScreen;
    public static MoveFriendScreen moveFriendScreen;
    public static ShareCreditsScreen shareCreditsScreen;
    public static RenameItemScreen renameItemScreen;
    public static RecordStorage settingsStore;
    public static RecordStorage recordStore;
    /**
     * These final lists are created once in the static initializer and are only emptied, never
     * replaced.
     */
    public static final Vector recentMessages;
    public static final Vector activeChatList;
    public static final Vector roomChatList;
    public static final Vector openWindows;
    public static final Vector closedWindows;
    /**
     * Replaced with new vectors in startSession and null before that, so queueMessage and
     * addRecentMessage need a session to have started.
     */
    public static Vector pendingMessages;
    public static Vector pendingRequests;
    /**
     * Dialogs waiting behind an alert or message screen; showDialog adds to it and pollDialog
     * takes from it in first-in order.
     */
    private static final Vector pendingDialogs;
    /**
     * Addresses are inserted at the front, so the one added last is dialled first.
     */
    private final Vector serverAddresses = new Vector();
    private boolean started;
    private boolean splashFinished;
    private boolean clientInfoSent;
    /**
     * Set once the connection is lost. A later login request then sends "1" in its last field, and
     * stage 0 skips the welcome screen. onLoginSuccess also skips the buddy list request and the
     * command sent when PIM is available.
     */
    private boolean delayedConnect;
    /**
     * Cleared in onStart and set by any received text or binary packet; other classes read it
     * through isChallengeReceived.
     */
    private boolean challengeReceived;
    private boolean paused;
    /**
     * Chosen before a disconnect and read by onStopped to decide between doing nothing,
     * reconnecting, resetting or exiting.
     */
    public byte stateCode;
    public static AppCanvas displayManager;
    public static Twogo instance;
    public static Runtime runtime;

    /**
     * Always dials the head of serverAddresses; onConnectFailed drops the head and retries, so the
     * list is consumed front to back.
     */
    public void connectToServer() {
        // A new connection object is created for each attempt and replaces the static one that
        // other classes send through.
        connection = new NetworkConnection(this);
        String address = (String) serverAddresses.elementAt(0);
        connection.connect(address);
    }

    public void disconnectWithState(byte state) {
        // Must be stored before disconnecting, because onStopped reads it once the connection
        // stops.
        stateCode = state;
        connection.disconnect();
    }

    public void addServerAddress(String address) {
        serverAddresses.insertElementAt(address, 0);
    }

    public void sendLoginRequest() {
        // Positional fields: username, the password hashed with the challenge bytes saved by
        // storeChallenge, the client id, and "1" or "0" for a reconnect.
        String[] args = new String[] {
             Settings.getUsername(),
             Settings.hashPassword(Twogo.settingsStore.getBytes("challenge")),
             Settings.getClientId(),
            (delayedConnect) ? "1" : "0"
        };
        connection.sendLogin(args);
        LoginTimeoutTask t = new LoginTimeoutTask(this);
        // Cancelling the earlier timer keeps only one login timeout pending when logins repeat.
        if (loginTimer != null) loginTimer.cancel();
        loginTimer = new Timer();
        // LoginTimeoutTask fires 15 seconds after the request unless the timer is cancelled or
        // replaced first.
        loginTimer.schedule(t, 15000L);
    }

    public void sendClientInfo() {
        String sk = getSessionKey();
        // The session key comes from the JAD property k and is sent only when present.
        if (sk != null) {
            connection.sendSessionKey(sk);
        }
        sendPhoneInfo();
        sendModelInfo();
        sendDisplayInfo();
        if (Settings.getDeviceToken() != null) {
            connection.sendDeviceToken(Settings.getDeviceToken());
        }
        if (Settings.getDeviceKey() != null) {
            connection.sendDeviceKey(Settings.getDeviceKey());
        }
        // This is one of the conditions tryFinishLoading waits for; if the splash is still
        // running, the prompt waits for its callback instead.
        clientInfoSent = true;
        tryFinishLoading();
    }

    private void sendDisplayInfo() {
        // Thirteen positional fields. The screen size goes as width x height, so a 240 by 320
        // screen is sent as "240x320".
        String[] args = new String[13];
        args[0] = Settings.getDeviceKey();
        args[1] = Settings.getDeviceToken();
        args[2] = new StringBuffer()
                .append(AppCanvas.screenWidth)
                .append("x")
                .append(AppCanvas.screenHeight)
                .toString();
        args[3] = String.valueOf(Twogo.settingsStore.getFreeSpace());
        // "1" when Settings reports the version unchanged, "0" otherwise.
        args[4] = (!Settings.isVersionChanged()) ? "1" : "0";
        args[5] = String.valueOf(AppCanvas.leftSoftKey);
        args[6] = String.valueOf(AppCanvas.rightSoftKey);
        // Integer.MIN_VALUE marks a missing back key and is sent as an empty string here, but as
        // "null" in the phone and model details.
        args[7] = AppCanvas.backKey == Integer.MIN_VALUE
                ? ""
                : String.valueOf(AppCanvas.backKey);
        args[8] = AssetStore.getSplashId();
        args[9] = AssetStore.getEmoSmallId();
        args[10] = AssetStore.getEmoMediumId();
        args[11] = AssetStore.getEmoLargeId();
        args[12] = AssetStore.getIconId();
        connection.sendDisplayDetails(args);
    }

    private void sendPhoneInfo() {
        String[] info = new String[11];
        // getServerName gives an empty string when the JAD property b is absent, so this field is
        // never null.
        info[0] = getServerName();
        info[1] = AppCanvas.getPlatform();
        info[2] = System.getProperty("device.model");
        info[3] = System.getProperty("device.firmware");
        info[4] = new StringBuffer()
                .append(AppCanvas.screenWidth)
                .append("x")
                .append(AppCanvas.screenHeight)
                .toString();
        info[5] = String.valueOf(Config.fontSmall.getHeight());
        info[6] = String.valueOf(Config.fontMedium.getHeight());
        info[7] = String.valueOf(Config.fontLarge.getHeight());
        info[8] = String.valueOf(-6);
        info[9] = String.valueOf(-7);
        info[10] = AppCanvas.backKey == Integer.MIN_VALUE
                ? "null"
                : String.valueOf(AppCanvas.backKey);
        connection.sendPhoneDetails(info);
    }

    private void sendModelInfo() {
        String[] args = new String[9];
        // "v" followed by the MIDlet-Version property, for example "v1.2" for version 1.2.
        args[0] = getVersionString();
        args[1] = "Nokia/5130";
        args[2] = new StringBuffer()
                .append(AppCanvas.screenWidth)
                .append("x")
                .append(AppCanvas.screenHeight)
                .toString();
        args[3] = String.valueOf(Config.fontSmall.getHeight());
        args[4] = String.valueOf(Config.fontMedium.getHeight());
        args[5] = String.valueOf(Config.fontLarge.getHeight());
        args[6] = String.valueOf(AppCanvas.getDefaultLeftKey());
        args[7] = String.valueOf(AppCanvas.getDefaultRightKey());
        args[8] = AppCanvas.backKey == Integer.MIN_VALUE
                ? "null"
                : String.valueOf(AppCanvas.backKey);
        connection.sendVersionDetails(args);
    }

    public void startSession() {
        WaitScreen.getInstance().setMessage("Starting Chatbox");
        // Stage 5 is one of the stages that showLoginPrompt answers by sending the logging-in
        // command directly.
        Settings.setStage((byte) 5);
        Settings.saveUsername();
        Settings.savePassword();
        PendingItem.clear();
        openWindows.removeAllElements();
        closedWindows.removeAllElements();
        Contact.resetBuddies();
        // The count drops by the number of chat entries about to be cleared, before they are
        // removed.
        if (activeChatList != null) {
            pendingCount -= activeChatList.size();
        }
        if (roomChatList != null) {
            pendingCount -= roomChatList.size();
        }
        activeChatList.removeAllElements();
        roomChatList.removeAllElements();
        for (int i = 0; i < openWindows.size(); ++i) {
            if (openWindows.elementAt(i) instanceof Room) {
                openWindows.removeElementAt(i);
                --i;
            }
        }
        recentMessages.removeAllElements();
        pendingMessages = new Vector();
        pendingRequests = new Vector();
        // Screens are built only in the first session and reused after reconnects, while roomList
        // below is rebuilt every time.
        if (mainMenu == null) {
            mainMenu = new MainMenu();
            profileScreen = new ProfileScreen();
            newsScreen = new NewsScreen();
            settingsMenu = new SettingsMenu();
            friendsScreen = new FriendsScreen();
            activeChats = new ActiveChatsScreen();
            goCreditsScreen = new GoCreditsScreen();
            starsMenu = new StarsMenu();
            chatSettingsScreen = new SettingsScreen();
            contactActionScreen = new ContactActionScreen();
            addFriendMenu = new AddFriendMenu();
            renameScreen = new RenameScreen();
            renameItemScreen = new RenameItemScreen();
            addGroupScreen = new AddGroupScreen();
            moveFriendScreen = new MoveFriendScreen();
            shareCreditsScreen = new ShareCreditsScreen();
            roomScreen = new RoomList();
            pictureScreen = new LoadingScreen();
        }
        roomList = new RoomList();
        connection.sendCommand("ZD");
        if (Settings.isVersionChanged()) {
        	connection.requestSetup();
        }
        // Collecting garbage first means startMemory reflects free memory after the session state
        // was reset.
        System.gc();
        startMemory = runtime.freeMemory();
    }

    public void startApp() {
        // A resume after pauseApp only clears the flag; the setup below runs only on the first
        // start of this instance.
        if (paused) {
            paused = false;
        } else {
            instance = this;
            // These stores are deleted on every fresh start. The settings store is also wiped when
            // the JAD property rms equals "1", just before it is reopened.
            RecordStorage.deleteStore("twogo");
            RecordStorage.deleteStore("twogo1.1");
            RecordStorage.deleteStore("twogo1.5");
            RecordStorage.deleteStore("twogo2.1");
            RecordStorage.deleteStore("twogo3.0");
            if ("1".equals(getJADProperty("rms"))) {
                RecordStorage.deleteStore("twogo3.5");
            }
            settingsStore = new RecordStorage("twogo3.5", false);
            recordStore = new RecordStorage("twogoRM", true);
            displayManager = new AppCanvas(Display.getDisplay(this), settingsStore);
            runtime = Runtime.getRuntime();
            mainTimer = new Timer();
            // ClockTask runs once a second from the start, and shutdownStores cancels this timer.
            mainTimer.scheduleAtFixedRate(new ClockTask(), 0L, 1000L);
            // Each address goes to the front of the list, so any JAD-supplied address is tried
            // first, then these in reverse order of addition.
            addServerAddress("203.0.113.10:6595");
            addServerAddress("s3.messenger.example:6595");
            addServerAddress("s2.messenger.example:6595");
            addServerAddress("s.messenger.example:6595");
            try {
                // An extra server address may be supplied, encoded, through the JAD
                String prop = getJADProperty("ip");
                if (prop != null) {
                    // If reading or decoding throws, the empty catch below skips this address and
                    // startup continues.
                    String decoded = GraphicsTextUtil.decodeText(prop);
                    addServerAddress(new StringBuffer().append(decoded).append(":6595").toString());
                }
            }
            catch (Exception e) {
            }
            AssetStore.loadBundle();
            Settings.load();
            splashScreen = new SplashScreen();
            splashScreen.showSplash(Icons.getBackgroundImage(), this, AssetStore.getSplashUrl(), AssetStore.getSplashDuration());
            // Connecting starts while the splash is still showing; tryFinishLoading later waits
            // for both to complete.
            connectToServer();
            AssetStore.clearNewSplashFlag();
            Icons.loadIcons();
            Config.loadSettings(Config.STYLE_REMOTE);
            // started is set last, so tryFinishLoading cannot show the prompt before icons and
            // styles are loaded, even if the splash and connection finish first.
            started = true;
            tryFinishLoading();
        }
    }

    protected void pauseApp() {
        paused = true;
    }

    protected void destroyApp(boolean unconditional) {
        shutdownStores();
        // State 3 makes onStopped return without reconnecting.
        disconnectWithState((byte) 3);
    }

    private void exitApp() {
        shutdownStores();
        // Unlike destroyApp, this leaves the connection as it is and asks the platform to end the
        // app.
        notifyDestroyed();
    }

    private void shutdownStores() {
        mainTimer.cancel();
        FriendGroup.saveGroups();
        try {
            // Histories in recordStore that still have a listed contact are loaded and moved to
            // the front of Contact.queue, then every queued chat is saved.
            if (Contact.queue != null) {
                String key;
                int i;
                ChatContact chatContact;
                for (Enumeration enumeration = Twogo.recordStore.keys(); enumeration
                        .hasMoreElements();) {
                	key = (String) enumeration.nextElement();
                    // Record keys are matched with AppConstants.emptyDomain appended, the same
                    // form onChatCommand builds for buddy lookups.
                    chatContact = Contact.findChat(new StringBuffer()
                            .append(key)
                            .append(AppConstants.emptyDomain)
                            .toString());
                    // A history whose contact is no longer listed stays stored as it is.
                    if (chatContact == null) continue;
                    chatContact.loadMessages();
                    Contact.queue.addToFront(chatContact);
                }
                for (i = 0; i < Contact.queue.size(); ++i) {
                }
                // Walks from the end; a chat whose save fails has its messages deleted.
                for (i = Contact.queue.size() - 1; i >= 0; --i) {
                    // A chat whose saveMessages returns false has its stored messages deleted
                    // rather than kept partly written.
                    if (!Contact.queue.getItem(i).saveMessages()) {
                        Contact.queue.getItem(i).deleteMessages();
                    }
                }
            }
        }
        catch (Exception exception) {
        }
        // Both stores are closed even when saving threw, since the catch above swallows every
        // exception.
        Twogo.settingsStore.close();
        Twogo.recordStore.close();
        clearCaches();
    }

    private void clearCaches() {
        // Empties the contacts and the five shared chat and window lists, but leaves pending
        // queues, dialogs and screens in place.
        Contact.clear();
        if (recentMessages != null) {
            recentMessages.removeAllElements();
        }
        if (activeChatList != null) {
            activeChatList.removeAllElements();
        }
        if (roomChatList != null) {
            roomChatList.removeAllElements();
        }
        if (closedWindows != null) {
            closedWindows.removeAllElements();
        }
        if (openWindows != null) {
            openWindows.removeAllElements();
        }
    }

    public void onStart() {
        // Both flags reset on each new connection, so sendClientInfo must set clientInfoSent again
        // before tryFinishLoading can pass.
        challengeReceived = false;
        clientInfoSent = false;
        connection.sendHandshake(Settings.getHandshakeData());
        ConnectTimeoutTask timeoutTask = new ConnectTimeoutTask(this);
        if (connectTimer != null) {
            connectTimer.cancel();
        }
        connectTimer = new Timer();
        // ConnectTimeoutTask fires after 15 seconds; a repeated onStart replaces the earlier
        // timer.
        connectTimer.schedule(timeoutTask, 15000L);
    }

    public void onStopped() {
        // 1 reconnects; 2 clears caches, sets stage 6 (the details prompt in showLoginPrompt) and
        // reconnects; 4 exits; 0, 3 and any other value do nothing.
        switch (stateCode) {
            case 0:
                return;
            case 1:
                connectToServer();
                return;
            case 2:
                clearCaches();
                Settings.setStage((byte) 6);
                connectToServer();
                return;
            case 3:
                return;
            case 4:
                exitApp();
                return;
            default:
                return;
        }
    }

    public void onConnectFailed() {
        // Addresses are dropped from the front until one remains. The last one is never removed,
        // so connectToServer always finds an element at index 0.
        if (serverAddresses.size() > 1) {
            serverAddresses.removeElementAt(0);
            connectToServer();
        } else {
            // Once every other address has failed, the decision is handed to the user through a
            // dialog instead of retrying automatically.
            RetryConnectCallback callback = new RetryConnectCallback(this);
            showDialog(new MessageDialog("Chatbox",
                    "Chatbox was unable to connect. Please check your GPRS settings and try again.", callback));
        }
    }

    public void onAccessDenied() {
        ExitAppCallback callback = new ExitAppCallback(this);
        showDialog(new MessageDialog("Chatbox", 
                "You must allow network access to use Chatbox. Please restart Chatbox and allow network access.", callback));
    }

    public void onConnectionLost() {
        // Marks later logins as reconnects before waiting, so the reconnect below already carries
        // the flag.
        delayedConnect = true;
        try {
            // Blocks the calling thread for a random time under 2500 ms, then dials the current
            // head address again.
            Thread.sleep(GraphicsTextUtil.randomBelow(2500));
        } catch (InterruptedException iE) {
            // ignore
        }
        connectToServer();
    }

    public void onText(String message) {
        // Any packet, text or binary, counts as a reply from the server.
        challengeReceived = true;
        PacketDispatcher.handleText(message);
        AppCanvas.refreshIfActive();
    }

    public void onBinary(byte[] data) {
        challengeReceived = true;
        PacketDispatcher.handleBinary(data);
        AppCanvas.refreshIfActive();
    }

    public void showLoginPrompt() {
        // Stage 0 shows the welcome screen only on a first connection. Stage 2 explains that the
        // number is unregistered, and stage 3 asks for the PIN. Stages 4 and 5 log in directly,
        // stage 6 asks for full details, and other stages show nothing.
        switch (Settings.getStage()) {
        	case 0: {
	            if (!delayedConnect) {
	                new WelcomeScreen().show();
	                connection.requestRegistration(0);
	            }
	            break;
        	}
        	case 2: {
	            connection.notifyUnregistered();
	            String username = Settings.getEmail();
	            // The email is preferred, and the mobile number is used only when no email is
	            // stored.
	            if (username == null) {
	                username = Settings.getMobileNumber();
	            }
	            new MessageScreen(
	            		"Your number " + username
	                            + " is not yet registered with Chatbox. Please fill in your details on the next screen.\n\n"
	                            + "If you've used Chatbox before, press back and re-enter the number you registered with " + "previously.",
	                    		RegistrationForm.getInstance(), MobileNumberScreen.getInstance()).show();
	            break;
        	}
        	case 3: {
        		String username = Settings.getEmail();
	            if (username == null) {
	                username = Settings.getMobileNumber();
	            }
	                LoginScreen.getInstance().setLoading(true);
	            LoginScreen.getInstance().showWithPrompt((byte) 0, new StringBuffer()
	                    .append("Please enter your Chatbox PIN for ")
	                    .append(username)
	                    .append(".")
	                    .toString());
	            connection.requestPin(Settings.getUsername());
	            break;
        	}
        	case 4:
        	case 5: {
	            WaitScreen.getInstance().setMessage("Logging In");
	            WaitScreen.getInstance().show();
	            sendLoggingIn();
	            break;
        	}
        	case 6: {
	            LoginScreen.getInstance().showWithPrompt((byte) 1, "Please enter your Chatbox details below:");
	            break;
        	}
        	default:
        		break;
        }
    }

    public void sendLoggingIn() {
        connection.sendCommand("CLG");
    }

    public void onFriendRequest(String address, String name) {
        Contact.addPlaceholder(address, name);
        playAlert(7, 2);
    }

    /**
     * Messages with sender "*" are actions; rooms are searched before group chats, and a contact
     * in neither is dropped.
     */
    public void routeMessage(String roomKey, String sender, String message) {
        // The message must not be empty, or charAt throws here.
        char prefix = message.charAt(0);
        int flags = 0;
        // A leading '`' carries a one-digit flag value before the text
        if (prefix == '`') {
            try {
            	// "`2hello" gives flags 2 and the text "hello". If the second character is not a
            	// digit, parsing throws before the text is cut, so the message keeps its prefix
            	// and flags stays 0.
            	flags = Integer.parseInt(message.substring(1, 2));
                message = message.substring(2);
            } catch (Exception iE) {
                // ignore
            }
        }
        // Rooms are matched before group chats. A key found in neither is dropped without notice.
        if (Room.findByKey(roomKey) != null) {
            if (sender.equals("*")) {
                Room.findByKey(roomKey).getChatScreen().addAction(message);
            } else {
                Room.findByKey(roomKey).getChatScreen().addMessageFrom(sender, message, flags);
            }
        } else if (ChatRoom.findRoom(roomKey) != null) {
            if (sender.equals("*")) {
                ChatRoom.findRoom(roomKey).getChatScreen().addAction(message);
            } else {
                ChatRoom.findRoom(roomKey).getChatScreen().addMessageFrom(sender, message, flags);
            }
        }
    }

    public void onContactUpdate(String[] response) {
        // Response fields 1 to 6 are positional, and field 2 must parse as a long or this throws.
        long avatar = Long.parseLong(response[2]);
        Contact.upsertChat(response[1], avatar, response[3], response[4],
            GraphicsTextUtil.parsePreviousIndex(response[5]), response[6]);
    }

    public void onBuddyAdded(String[] response) {
        Contact.addBuddy(response[3], response[2], response[1]);
    }

    private static void queueDialog(BaseScreen dialog) {
        // Equal dialogs are queued once, so repeated showDialog calls with the same object do not
        // stack it.
        if (!pendingDialogs.contains(dialog)) {
            pendingDialogs.addElement(dialog);
        }
    }

    public static BaseScreen pollDialog() {
        BaseScreen dialog = null;
        if (!pendingDialogs.isEmpty()) {
            dialog = (BaseScreen) pendingDialogs.firstElement();
            pendingDialogs.removeElementAt(0);
        }
        return dialog;
    }

    public static void addRecentMessage(String cmd) {
        // Identical command strings are stored once; flushRequests applies them later.
        if (!pendingRequests.contains(cmd)) {
            pendingRequests.addElement(cmd);
        }
    }

    private static void flushRequests() {
        for (int i = 0; i < pendingRequests.size(); ++i) {
            String cmd = (String) pendingRequests.elementAt(i);
            // Cuts the last character off, then splits on the connection's delimiter. The first
            // character of token 1 is taken as the presence status, and token 2 as the buddy
            // address.
            String[] tokens = GraphicsTextUtil.splitOnDelimiter(
                cmd.substring(0, cmd.length() - 1),
                    connection.getDelimiter());
            String address = tokens[2];
            char status = tokens[1].charAt(0);
            Buddy buddy = Contact.findBuddy(address);
            // Presence for an address with no buddy is dropped.
            if (buddy != null) buddy.setPresence(status, true);
        }
        pendingRequests.removeAllElements();
    }

    public static void queueMessage(String cmd) {
        if (!pendingMessages.contains(cmd)) {
            pendingMessages.addElement(cmd);
        }
    }

    public static void flushMessages() {
        // Presence updates are applied before queued text packets are dispatched, and both queues
        // are emptied afterwards.
        flushRequests();
        for (int i = 0; i < pendingMessages.size(); ++i) {
            PacketDispatcher.handleText((String) pendingMessages.elementAt(i));
        }
        pendingMessages.removeAllElements();
    }

    public static void rebuildLists() {
        if (friendsScreen != null) {
            friendsScreen.rebuild();
        }
        if (activeChats != null) {
            activeChats.rebuild();
        }
    }

    public static String getVersionString() {
        return new StringBuffer().append("v").append(getJADProperty("MIDlet-Version")).toString();
    }

    public static final String getJADProperty(String key) {
        return instance.getAppProperty(key);
    }

    public String getSessionKey() {
        return getJADProperty("k");
    }

    public static final String getServerName() {
        String serverName = getJADProperty("b");
        if (serverName == null) {
            return "";
        }
        return serverName;
    }

    public void onChatMessage(String target, String message, String time) {
        Buddy buddy = Contact.findBuddy(target);
        if (buddy == null) {
            return;
        }
        char prefix = message.charAt(0);
        // Unlike routeMessage, a '`' prefix is removed without reading its flag. A one-character
        // message makes substring throw and is kept as it is.
        if (prefix == '`') {
            try {
                message = message.substring(2);
            } catch (Exception iE) {
                // ignore
            }
        }
        // openChat returns the buddy's chat screen, which receives the text together with the
        // given time.
        buddy.openChat().showOfflineMessage(message, time);
    }

    public void onChatCommand(String target, String text) {
        Buddy buddy = Contact.findBuddy(new StringBuffer()
                .append(target)
                .append(AppConstants.emptyDomain)
                .toString());
        if (buddy == null) {
            return;
        }
        buddy.openChat().appendEmote(text);
    }

    public void onLoginReply(String[] response) {
        // Fields 2 to 15 are positional, and any parse failure throws out of this method before
        // the screens below are touched.
        Settings.setAvatarId(Long.parseLong(response[2]));
        Settings.nameText = response[3];
        Settings.fullName = response[4];
        Settings.location = response[5];
        Settings.statusText = response[6];
        Settings.setMobileNumber(response[7]);
        Settings.setEmail(response[8]);
        Settings.setPoints(GraphicsTextUtil.parsePreviousIndex(response[9]));
        Settings.age = Integer.parseInt(response[10]);
        Settings.genderCode = Integer.parseInt(response[11]);
        // genderCode indexes the three labels, so only 0, 1 or 2 are accepted.
        Settings.gender = new String[] {"", "Male", "Female"}[Settings.genderCode];
        Settings.setCountryCode(response[12]);
        Settings.friendLimit = Integer.parseInt(response[13]);
        Settings.roomLimit = Integer.parseInt(response[14]);
        Settings.goCredits = Integer.parseInt(response[15]);
        // A visible wait screen means this reply finishes a login; otherwise it refreshes the
        // profile screen.
        if (WaitScreen.getInstance().isShown()) {
            onLoginSuccess();
        }
        else {
            profileScreen.showProfile();
        }
    }

    public static void onLoginSuccess() {
        Settings.loggedIn = true;
        mainMenu.updateTitle();
        if (Settings.startOnFriends) {
        	friendsScreen.show();
        }
        else {
        	mainMenu.show();
        }
        if (Settings.alertFlags[8]) {
            SoundPlayer.getInstance().play(0);
            DebugLog.write("May play Login");
        }
        // After a reconnect, the buddy list and the PIM command are not requested again. Groups
        // and offline messages are requested every time.
        if (!instance.delayedConnect) {
            connection.requestBuddyList();
            if (AppCanvas.isPimAvailable()) {
                connection.sendCommand("UAPC");
            }
        }
        connection.requestGroups();
        connection.requestOfflineMessages();
        System.gc();
        connection.sendValue("PNS", "0");
    }

    public void onSettingsReply(String[] response) {
        // Reads the same eight settings in the same order that saveSettings sends, starting at
        // index 1.
        Settings.setBadgeCount(Integer.parseInt(response[1]));
        Settings.roomsNickname = response[2];
        Settings.showOffline = response[3].equals("1");
        Settings.startOnFriends = response[4].equals("1");
        Settings.showMsgTimes = response[5].equals("1");
        Settings.setStyle(Integer.parseInt(response[6]));
        Settings.setTouchEnabled(response[7].equals("1"));
        Settings.showAvatars = response[8].equals("1");
    }

    public void onRoomInvite(String sender, String roomName) {
        Buddy buddy = Contact.findBuddy(new StringBuffer()
                .append(sender)
                .append(AppConstants.emptyDomain)
                .toString());
        if (buddy == null) {
            return;
        }
        // Invites from unknown senders, or for a group chat already present, are ignored.
        if (ChatRoom.findRoom(roomName) != null) {
            return;
        }
        new TransferRequest(null, 'G', sender, roomName);
    }

    public void addRecentMessage2(String message) {
        // Holds at most nine messages. A list of nine drops its oldest to eight before the add,
        // while a list of eight simply grows to nine.
        if (recentMessages.size() > 8) {
            recentMessages.removeElementAt(0);
        }
        recentMessages.addElement(message);
    }

    public static void onRpgMessage(String cmd) {
        String[] tokens = GraphicsTextUtil.splitOnDelimiter(cmd.substring(0, cmd.length() - 1), connection.getDelimiter());
        // Only the CRPG form is handled; any other first token is ignored.
        if (tokens[0].equals("CRPG")) {
        	FriendRequest request = new FriendRequest(tokens[1], tokens[3]);
            profileScreen.setLoading(true);
            profileScreen.setUser(request);
            profileScreen.showFriendRequestPrompt(tokens);
        }
    }

    public void sendChatText(String recipient, String text) {
        // Empty text sends nothing. Otherwise the badge text is put before the message sent, while
        // the local history gets the text without it.
        if (text.equals("")) {
            return;
        }
        connection.sendChat(recipient,
            new StringBuffer()
            .append(Settings.getBadgeText())
            .append(text)
            .toString());
        chatHistory.onNotice(text);
    }

    public void sendPrivateText(String recipient, String text) {
        if (text.equals("")) {
            return;
        }
        connection.sendPrivate(recipient,
        	new StringBuffer()
            .append(Settings.getBadgeText())
            .append(text)
            .toString());
        chatHistory.onNotice(text);
    }

    public void saveSettings() {
        String[] fields = new String[8];
        fields[0] = String.valueOf(Settings.getBadgeCount());
        fields[1] = Settings.roomsNickname;
        fields[2] = Settings.showOffline ? "1" : "0";
        fields[3] = Settings.startOnFriends ? "1" : "0";
        fields[4] = Settings.showMsgTimes ? "1" : "0";
        fields[5] = String.valueOf(Settings.getStyle());
        fields[6] = Settings.isTouchEnabled() ? "1" : "0";
        fields[7] = Settings.showAvatars ? "1" : "0";
        connection.sendSettings(fields);
        
        // Turning avatars off also empties the image cache.
        if (!Settings.showAvatars) {
            ImageCache.clearCache();
        }
    }

    public void onIgnoredEvent(String sender, String text) {
    }

    /**
     * When no group chat matches, the address must belong to a room; a null here would throw.
     */
    public void closeChatWindow(String address) {
        ChatRoom room = ChatRoom.findRoom(address);
        if (room == null) {
            Room.findByKey(address).leaveRoom();
        } else {
            room.leaveRoom();
        }
    }

    public static boolean openUrl(String url) {
        try {
            // Returns false only when platformRequest throws ConnectionNotFoundException; the
            // request itself is handled by the platform.
            instance.platformRequest(url);
            return true;
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void playAlert(int event, int priority) {
        AppCanvas.refreshIfActive();
        // No alert plays while the wait screen shows. Otherwise the event's flag must be set; flag
        // 9 adds a vibration, and flag 8 plays sound at the given priority.
        if (WaitScreen.getInstance().isShown()) {
            return;
        }
        if (!Settings.alertFlags[event]) {
            return;
        }
        if (Settings.alertFlags[9]) {
            vibrate2();
        }
        if (Settings.alertFlags[8]) {
            DebugLog.write("May play");
            SoundPlayer.getInstance().play(priority);
        }
        else {
            DebugLog.write("May NOT play");
        }
    }

    public static void vibrate2() {
        Display.getDisplay(instance).vibrate(600);
    }

    public static void updateLayoutMetrics(int delta) {
        pendingCount += delta;
        if (pendingCount < 0) {
            pendingCount = 0;
        }
        // A screen height of 320 with font height 16 gives lineHeight 20 and, on the first call,
        // maxLines 15. With startMemory 800000 and pendingCount 4, batchSize becomes 800 / 4 =
        // 200.
        lineHeight = AppCanvas.screenHeight / Config.fontMedium.getHeight();
        if (maxLines < 0) {
            maxLines = 3 * lineHeight / 4;
        }
        int freeKB = (int) (startMemory / 1000L);
        try {
            // A pendingCount of 0 throws ArithmeticException, and the catch falls back to
            // lineHeight.
            batchSize = freeKB / pendingCount;
        } catch (ArithmeticException e) {
            batchSize = lineHeight;
        }
        if (batchSize < lineHeight) {
            batchSize = lineHeight;
        }
        // extendedLists overrides the memory-based value with five screens of lines.
        if (Settings.extendedLists) {
            batchSize = lineHeight * 5;
        }
    }

    public static void updateFrameRate(int imageSize) {
        // Example: startMemory 500000 and imageSize 10 gives 500000*10/100/10 = 5000; the result
        // is floored at 1.
        frameSkip = (int) (startMemory * 10L) / 100 / imageSize;
        if (frameSkip < 1) {
            frameSkip = 1;
        }
    }

    public static InputStream openResource(String path) {
        try {
            // Returns null when the lookup throws, and callers must handle that as a missing
            // resource.
            return instance.getClass().getResourceAsStream(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void tryFinishLoading() {
        // Called from startApp, sendClientInfo and the splash callback. Whichever meets the last
        // condition shows the prompt and then releases the splash image.
        if (!started || connection == null || connection.getState() != 1 || !clientInfoSent || !splashFinished) return;
        showLoginPrompt();
        splashScreen.releaseResources();
        Icons.setBackgroundImage(null);
    }

    public void invoke(Object sender, Object data) {
        // Only the splash screen's completion is handled here.
        if (sender == splashScreen) {
            splashFinished = true;
            tryFinishLoading();
        }
    }

    public static void storeChallenge(String challenge) {
        // The decoded bytes are what sendLoginRequest reads back to hash the password, so this
        // must run before a login request.
        byte[] data = Base64.decode(challenge);
        settingsStore.putBytes("challenge", data);
    }

    public static synchronized void showDialog(BaseScreen dialog) {
        // Alerts and message screens are queued while one of them is already showing. Any other
        // dialog, or any dialog when none is showing, is shown at once.
        if (!isDialogSafe() || !(dialog instanceof Alert || dialog instanceof MessageScreen)) {
            dialog.show();
        }
        else {
            queueDialog(dialog);
        }
    }

    public static boolean isDialogSafe() {
        return AppCanvas.getCurrentScreen() instanceof Alert
                || AppCanvas.getCurrentScreen() instanceof MessageScreen;
    }

    public static boolean hasQueuedDialogs() {
        return !pendingDialogs.isEmpty();
    }

    public static boolean isPushDebug() {
        return "1".equals(getJADProperty("pushdebug"));
    }

    static boolean isChallengeReceived(Twogo app) {
        return app.challengeReceived;
    }

    static void exitAppFor(Twogo app) {
        app.exitApp();
    }

    static {
        // Building these lists here means every static method can use them before any instance
        // exists.
        recentMessages = new Vector();
        activeChatList = new Vector();
        roomChatList = new Vector();
        openWindows = new Vector();
        closedWindows = new Vector();
        pendingDialogs = new Vector();
    }
}
