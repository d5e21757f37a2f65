import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * One connection to the chat server, opened on its own thread. Every connectToServer makes a new
 * instance; an instance falls silent once it has failed or been disconnected.
 *
 * Frames (README, "Protocol"): a kind byte ('T' text, 'B' binary), a 4-byte big-endian length,
 * then the payload. A text payload is UTF-8: the command, then each field after DELIMITER, then
 * one TERMINATOR; it reaches the listener with the terminator still on. Before a field is sent,
 * null becomes "" and every DELIMITER, SEPARATOR and TERMINATOR character is removed from it,
 * so user text can never add a field or end a packet. sendText is the one exception: it keeps
 * SEPARATOR, which ConversationForm uses to join its reply.
 */
public final class NetworkConnection implements Runnable {

    public static final String DELIMITER = "\u001E";
    public static final String SEPARATOR = "\u001D";
    public static final char TERMINATOR = '\u0000';
    public static final byte KIND_TEXT = 'T';
    public static final byte KIND_BINARY = 'B';
    // A longer frame is taken as a broken stream.
    private static final int MAX_FRAME = 1 << 20;

    private final ChannelListener listener;
    private final Object writeLock = new Object();
    private String address;
    private StreamConnection socket;
    private DataInputStream in;
    private DataOutputStream out;
    // 0 new, 2 connecting, 1 open, 3 closed
    private int state;
    private boolean stopped;
    private boolean threadDone;
    private int screenState;

    public NetworkConnection(ChannelListener listener) {
        this.listener = listener;
    }

    // ---------------------------------------------------------------- connection

    /**
     * Opens socket://address ("host:port") on a new thread.
     */
    public void connect(String address) {
        synchronized (this) {
            if (state != 0) {
                return;
            }
            this.address = address;
            state = 2;
        }
        new Thread(this).start();
    }

    /**
     * Closes the connection; onStopped follows once the reading thread has ended (at once when
     * no thread runs). Called again, it does nothing.
     */
    public void disconnect() {
        boolean notifyNow;
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
            notifyNow = state == 0 || threadDone;
            state = 3;
        }
        closeStreams();
        if (notifyNow) {
            listener.onStopped();
        }
    }

    /**
     * 1 while the socket is open and usable.
     */
    public synchronized int getState() {
        return state;
    }

    /**
     * The mobile-number screen reports itself with 3; kept apart from getState and told to the
     * server.
     */
    public void setState(int value) {
        screenState = value;
        send(new String[] {"ST", String.valueOf(screenState)}, false);
    }

    public String getDelimiter() {
        return DELIMITER;
    }

    public String getSeparator() {
        return SEPARATOR;
    }

    public String getServerName() {
        return Twogo.getServerName();
    }

    public void run() {
        StreamConnection s = null;
        try {
            s = (StreamConnection) Connector.open("socket://" + address, Connector.READ_WRITE, true);
            synchronized (this) {
                socket = s;
                in = s.openDataInputStream();
                out = s.openDataOutputStream();
            }
        } catch (SecurityException e) {
            endAttempt(s, false);
            return;
        } catch (IOException e) {
            endAttempt(s, true);
            return;
        }
        synchronized (this) {
            if (!stopped) {
                state = 1;
            }
        }
        if (isStopped()) {
            finish();
            return;
        }
        listener.onStart();
        try {
            while (!isStopped()) {
                byte kind = in.readByte();
                int length = in.readInt();
                if (length < 0 || length > MAX_FRAME) {
                    throw new IOException("frame length " + length);
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (isStopped()) {
                    break;
                }
                if (kind != KIND_TEXT && kind != KIND_BINARY) {
                    throw new IOException("frame kind " + kind);
                }
                String text = kind == KIND_TEXT ? new String(payload, "UTF-8") : null;
                // A packet the client cannot handle is dropped; it does not end the connection.
                try {
                    if (text != null) {
                        listener.onText(text);
                    } else {
                        listener.onBinary(payload);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // a read failure or a local close; finish tells which
        }
        finish();
    }

    /**
     * The connect attempt failed: reports it unless disconnect() came first.
     */
    private void endAttempt(StreamConnection s, boolean ioError) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
        boolean local;
        synchronized (this) {
            local = stopped;
            state = 3;
            threadDone = true;
        }
        if (local) {
            listener.onStopped();
        } else if (ioError) {
            listener.onConnectFailed();
        } else {
            listener.onAccessDenied();
        }
    }

    private void finish() {
        boolean local;
        synchronized (this) {
            local = stopped;
            state = 3;
            threadDone = true;
        }
        closeStreams();
        if (local) {
            listener.onStopped();
        } else {
            listener.onConnectionLost();
        }
    }

    private synchronized boolean isStopped() {
        return stopped;
    }

    private void closeStreams() {
        StreamConnection s;
        DataInputStream i;
        DataOutputStream o;
        synchronized (this) {
            s = socket;
            i = in;
            o = out;
        }
        try {
            if (i != null) i.close();
        } catch (IOException e) {
        }
        try {
            if (o != null) o.close();
        } catch (IOException e) {
        }
        try {
            if (s != null) s.close();
        } catch (IOException e) {
        }
    }

    // ---------------------------------------------------------------- writing

    /**
     * Writes one text packet. Nothing is sent unless the socket is open; a write error closes the
     * socket, and the reading thread then reports onConnectionLost.
     */
    private void send(String[] fields, boolean keepSeparator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(DELIMITER);
            }
            sb.append(clean(fields[i], keepSeparator));
        }
        sb.append(TERMINATOR);
        byte[] payload;
        try {
            payload = sb.toString().getBytes("UTF-8");
        } catch (IOException e) {
            return;
        }
        synchronized (writeLock) {
            DataOutputStream o;
            synchronized (this) {
                if (state != 1) {
                    return;
                }
                o = out;
            }
            try {
                o.writeByte(KIND_TEXT);
                o.writeInt(payload.length);
                o.write(payload);
                o.flush();
            } catch (IOException e) {
                closeStreams();
            }
        }
    }

    private void send(String[] fields) {
        send(fields, false);
    }

    private static String clean(String value, boolean keepSeparator) {
        if (value == null) {
            return "";
        }
        StringBuffer sb = null;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            boolean drop = c == TERMINATOR || c == DELIMITER.charAt(0)
                    || (!keepSeparator && c == SEPARATOR.charAt(0));
            if (drop && sb == null) {
                sb = new StringBuffer(value.substring(0, i));
            } else if (!drop && sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? value : sb.toString();
    }

    /**
     * Command first, then the given fields.
     */
    private static String[] withCommand(String command, String[] args) {
        String[] fields = new String[(args == null ? 0 : args.length) + 1];
        fields[0] = command;
        for (int i = 1; i < fields.length; i++) {
            fields[i] = args[i - 1];
        }
        return fields;
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    // ---------------------------------------------------------------- session

    public void sendHandshake(String data) {
        send(new String[] {"HS", data});
    }

    public void sendSessionKey(String key) {
        send(new String[] {"SK", key});
    }

    public void sendPhoneDetails(String[] details) {
        send(withCommand("PD", details));
    }

    public void sendVersionDetails(String[] details) {
        send(withCommand("VD", details));
    }

    public void sendDisplayDetails(String[] details) {
        send(withCommand("DD", details));
    }

    public void sendDeviceToken(String token) {
        send(new String[] {"DT", token});
    }

    public void sendDeviceKey(String key) {
        send(new String[] {"DK", key});
    }

    public void sendLogin(String[] details) {
        send(withCommand("LI", details));
    }

    public void keepAlive() {
        send(new String[] {"KA"});
    }

    public void sendCommand(String command) {
        send(new String[] {command});
    }

    public void sendCommand(String command, String argument) {
        send(new String[] {command, argument});
    }

    /**
     * fields[0] is the command.
     */
    public void sendCommand(String[] fields) {
        send(fields);
    }

    public void sendValue(String name, String value) {
        send(new String[] {name, value});
    }

    public void requestSetup() {
        send(new String[] {"SU"});
    }

    // ---------------------------------------------------------------- registration and login

    public void requestRegistration(int step) {
        send(new String[] {"RR", String.valueOf(step)});
    }

    public void notifyUnregistered() {
        send(new String[] {"NU"});
    }

    /**
     * details = {username, pin, gender, dateOfBirth}.
     */
    public void sendRegistration(String[] details) {
        send(withCommand("REG", details));
    }

    public void requestPin(String username) {
        send(new String[] {"RP", username});
    }

    public void requestPasswordReset(String username) {
        send(new String[] {"PR", username});
    }

    public void reportScreen(int screen) {
        send(new String[] {"RS", String.valueOf(screen)});
    }

    public void setCountryCode(String code) {
        send(new String[] {"CY", code});
    }

    public void setLanguage(String language) {
        send(new String[] {"LG", language});
    }

    public void sendField(ValueField field) {
        send(new String[] {"FV", field.getKey(), field.getValue()});
    }

    /**
     * The mobile number (kept in Settings as "email").
     */
    public void sendMobileNumber(String number) {
        send(new String[] {"MN", number});
    }

    public void requestCountries() {
        send(new String[] {"RC"});
    }

    public void requestLanguages() {
        send(new String[] {"RL"});
    }

    public void requestList(int listId) {
        send(new String[] {"LS", String.valueOf(listId)});
    }

    // ---------------------------------------------------------------- contacts and profile

    public void requestBuddyList() {
        send(new String[] {"BL"});
    }

    public void requestGroups() {
        send(new String[] {"GL"});
    }

    public void requestOfflineMessages() {
        send(new String[] {"OM"});
    }

    public void refreshList() {
        send(new String[] {"MP"});
    }

    public void sendSettings(String[] settings) {
        send(withCommand("SS", settings));
    }

    public void sendSettings() {
        send(new String[] {"SP"});
    }

    public void sendRelationshipStatus(int index) {
        send(new String[] {"RSS", String.valueOf(index)});
    }

    public void sendLookingFor(int index) {
        send(new String[] {"LF", String.valueOf(index)});
    }

    public void sendPasswordChange(String pin) {
        send(new String[] {"PC", pin});
    }

    /**
     * A server form reply (id, SEPARATOR, field texts...) or a status text; SEPARATOR is kept.
     */
    public void sendText(String text) {
        send(new String[] {"TX", text}, true);
    }

    public void addFriend(String number) {
        send(new String[] {"AF", number});
    }

    public void addFriend(String id, String name, String group, int mode, boolean fromSearch) {
        send(new String[] {"AFX", id, name, group, String.valueOf(mode), flag(fromSearch)});
    }

    public void addBuddy(String address, String name, String group, int serviceType, boolean flag) {
        send(new String[] {"AB", address, name, group, String.valueOf(serviceType), flag(flag)});
    }

    public void sendAddContact(String address, String username, String group, int serviceType, boolean flag) {
        send(new String[] {"AC", address, username, group, String.valueOf(serviceType), flag(flag)});
    }

    public void sendAddRequest(String address, char type) {
        send(new String[] {"AR", address, String.valueOf(type)});
    }

    public void deleteBuddy(String address) {
        send(new String[] {"DB", address});
    }

    public void renameFriend(String address, String name) {
        send(new String[] {"RF", address, name});
    }

    public void renameGroup(String oldName, String newName) {
        send(new String[] {"RG", oldName, newName});
    }

    public void viewProfile(String address) {
        send(new String[] {"VP", address});
    }

    public void requestProfile(String address) {
        send(new String[] {"RQP", address});
    }

    /**
     * Own presence: Settings.selectedChar.
     */
    public void sendPresence() {
        send(new String[] {"PS", String.valueOf(Settings.selectedChar)});
    }

    // ---------------------------------------------------------------- chats

    public void startChat(String address) {
        send(new String[] {"SC", address});
    }

    public void closeChat(String address) {
        send(new String[] {"BK", address});
    }

    public void sendTyping(String address) {
        send(new String[] {"TY", address});
    }

    public void sendTypingStarted(String address) {
        send(new String[] {"TS", address});
    }

    public void sendTypingStopped(String address) {
        send(new String[] {"TE", address});
    }

    public void sendPrivate(String address, String text) {
        send(new String[] {"PM", address, text});
    }

    /**
     * command "H": a message to every member of a friend group.
     */
    public void sendMessage(String command, String target, String text) {
        send(new String[] {command, target, text});
    }

    public void sendChat(String roomKey, String text) {
        send(new String[] {"RM", roomKey, text});
    }

    // ---------------------------------------------------------------- rooms

    public void requestCategory(String path) {
        send(new String[] {"CAT", path});
    }

    public void joinRoom(String roomUri) {
        send(new String[] {"JR", roomUri});
    }

    public void requestJoinRoom(String roomUri) {
        send(new String[] {"RJ", roomUri});
    }

    public void sendLeaveRoom(String roomKey) {
        send(new String[] {"LR", roomKey});
    }

    public void leaveRoom(String roomKey) {
        send(new String[] {"LGC", roomKey});
    }

    public void requestMembers(String key) {
        send(new String[] {"QU", key});
    }

    public void banUser(String duration, String nick, String reason, String roomKey, String extra) {
        send(new String[] {"BAN", duration, nick, reason, roomKey, extra});
    }

    public void reportUser(String roomKey, String nick, String reason) {
        send(new String[] {"RU", roomKey, nick, reason});
    }

    public void sendReportReason(String username, int reason, String description) {
        send(new String[] {"RRN", username, String.valueOf(reason), description});
    }

    public void markReported(String address) {
        send(new String[] {"MR", address});
    }

    public void dumpConversation(String roomKey, String nick, int reason, String otherReason) {
        send(new String[] {"DC", roomKey, nick, String.valueOf(reason), otherReason});
    }

    // ---------------------------------------------------------------- pictures, files, credits

    public void sendImageRequest(String key, char type) {
        send(new String[] {"IR", key, String.valueOf(type)});
    }

    public void beginTransfer(int id, int count, String recipient) {
        send(new String[] {"BT", String.valueOf(id), String.valueOf(count), recipient});
    }

    public void beginFileTransfer(int id, int count, String recipient, String fileName) {
        send(new String[] {"BF", String.valueOf(id), String.valueOf(count), recipient, fileName});
    }

    public void sendChunk(int id, int seq, String data) {
        send(new String[] {"CH", String.valueOf(id), String.valueOf(seq), data});
    }

    public void sendChunk(int id, int total, int index, String data) {
        send(new String[] {"PCH", String.valueOf(id), String.valueOf(total), String.valueOf(index), data});
    }

    /**
     * fields[0] is the command ("PIU").
     */
    public void sendUploadDone(String[] fields) {
        send(fields);
    }

    public void acceptTransfer(String peer) {
        send(new String[] {"TA", peer});
    }

    public void declineTransfer(String peer) {
        send(new String[] {"TD", peer});
    }

    public void sendCreditShare(String amount, String recipient) {
        send(new String[] {"CS", amount, recipient});
    }

    /**
     * command = "BU" + item key.
     */
    public void sendPurchase(String command) {
        send(new String[] {command});
    }

    /**
     * command "COR": the credits SMS was sent.
     */
    public void sendRequest(String command, String number, String text) {
        send(new String[] {command, number, text});
    }
}
