// Stands in for the real chat server (one client connection of chatserver.ChatServer); not part
// of the MIDlet.
package chatserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One client connection. Frames: a kind byte ('T' text, 'B' binary), a 4-byte big-endian length,
 * the payload. A text payload is UTF-8: command and fields joined by DELIMITER, then TERMINATOR.
 * Packets this core does not know are read and ignored.
 */
final class ClientSession implements Runnable {
    static final char DELIMITER = '\u001E';
    static final char TERMINATOR = '\u0000';
    private static final int MAX_FRAME = 1 << 20;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final ChatServer server;
    private final Socket socket;
    private DataOutputStream out;

    // Connection state, guarded by the server's lock.
    private byte[] challenge;
    private String countryCode = "";
    private String mobile;
    Account account;

    ClientSession(ChatServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            synchronized (this) {
                out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            }
            while (true) {
                byte kind = in.readByte();
                int length = in.readInt();
                if (length < 0 || length > MAX_FRAME) {
                    break;
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                if (kind != 'T') {
                    continue;
                }
                String text = new String(payload, StandardCharsets.UTF_8);
                if (text.endsWith(String.valueOf(TERMINATOR))) {
                    text = text.substring(0, text.length() - 1);
                }
                String[] f = text.split(String.valueOf(DELIMITER), -1);
                synchronized (server) {
                    try {
                        handle(f);
                    } catch (RuntimeException e) {
                        // a malformed packet is dropped; the connection stays
                        System.err.println("chatserver: " + f[0] + ": " + e);
                    }
                }
            }
        } catch (IOException e) {
            // the client went away or stop() closed the socket
        } finally {
            close();
            server.sessionEnded(this);
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    /**
     * Sends one text packet: the command, then the fields; null is sent as "".
     */
    void send(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(DELIMITER);
            }
            String v = fields[i] == null ? "" : fields[i];
            sb.append(v.replace(String.valueOf(DELIMITER), "").replace(String.valueOf(TERMINATOR), ""));
        }
        sb.append(TERMINATOR);
        write('T', sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends one binary packet: the payload as built by the caller, its first byte the binary kind
     * (README, "Protocol").
     */
    void sendBinary(byte[] payload) {
        write('B', payload);
    }

    private void write(char kind, byte[] payload) {
        synchronized (this) {
            if (out == null) {
                return;
            }
            try {
                out.writeByte(kind);
                out.writeInt(payload.length);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    // ---------------------------------------------------------------- packets

    private void handle(String[] f) {
        String cmd = f[0];
        switch (cmd) {
            case "HS":
                challenge = new byte[16];
                RANDOM.nextBytes(challenge);
                send("CHL", Base64.getEncoder().encodeToString(challenge));
                break;
            case "KA":
                send("KA");
                break;
            case "CAT":
                server.categories.list(this, f[1]);
                break;
            case "RC":
                sendList("1", "A", server.countries);
                break;
            case "LS":
                List<String[]> recent = new ArrayList<>();
                if (f[1].equals("1")) {
                    for (String code : server.recentCountries) {
                        recent.add(new String[] {countryName(code), code});
                    }
                }
                sendList(f[1], "R", recent);
                break;
            case "CY":
                countryCode = f[1];
                if (server.isCountry(countryCode)) {
                    server.recentCountries.remove(countryCode);
                    server.recentCountries.addFirst(countryCode);
                    while (server.recentCountries.size() > 3) {
                        server.recentCountries.removeLast();
                    }
                }
                break;
            case "FV":
                String hint = checkField(f[1], f[2]);
                send("FLD", f[1], hint == null ? "1" : "0", hint);
                break;
            case "MN":
                onMobileNumber(f[1]);
                break;
            case "REG":
                onRegistration(f[1], f[2], f[3], f[4]);
                break;
            case "RP":
                Account known = server.accountOf(f[1]);
                send("PIN", known == null || known.pin.matches("[0-9]+") ? "1" : "0");
                break;
            case "CLG":
                send("CLG");
                break;
            case "PR":
                Account forgot = server.accountOf(f[1]);
                send("DLG", "Forgot Password", forgot == null ? "There is no Chatbox user called " + f[1] + "."
                        : "Your PIN has been sent by SMS to +" + forgot.mobile + ".");
                break;
            case "LI":
                onLogin(f[1], f[2], f.length > 4 ? f[4] : "0");
                break;
            case "DD":
                server.assets.onDisplayDetails(this, f);
                break;
            default:
                if (account != null) {
                    handleLoggedIn(f);
                }
                break;
        }
    }

    private void handleLoggedIn(String[] f) {
        switch (f[0]) {
            case "SU":
                if (account.chatId == 0) {
                    account.chatId = server.newChatId();
                }
                server.assets.sendSkin(this);
                send(settingsPacket());
                send("SUD", String.valueOf(account.chatId));
                break;
            case "SS":
                for (int i = 0; i < account.settings.length && i + 1 < f.length; i++) {
                    account.settings[i] = f[i + 1];
                }
                break;
            case "MP":
                send(loginReply());
                break;
            case "BL":
                sendBuddyList();
                break;
            case "GL":
                Set<String> groups = new LinkedHashSet<>(account.friends.values());
                List<String> packet = new ArrayList<>();
                packet.add("GRP");
                packet.addAll(groups);
                send(packet.toArray(new String[0]));
                break;
            case "OM":
                for (String[] m : account.offline) {
                    send("OFM", m[0], m[1], m[2]);
                }
                account.offline.clear();
                break;
            case "PM":
                onPrivateMessage(f[1], f[2]);
                break;
            case "PS":
                setPresence(f[1].isEmpty() ? 'A' : f[1].charAt(0));
                break;
            case "JR":
            case "RJ":
                server.categories.open(this, f[1]);
                break;
            case "RM": case "QU": case "LR": case "LGC": case "CCS": case "RU": case "DC": case "BAN":
            case "CPC": case "CPI": case "CPJ": case "CPK":
                server.rooms.handle(this, f);
                break;
            case "AF":
                addFriend(f[1], true, "");
                break;
            case "AFX":
                addFriend(f[1], f[4].equals("1"), f[3]);
                break;
            case "AC":
                acceptFriend(f[1], f[3]);
                break;
            case "DB":
                endFriendship(f[1], false);
                break;
            case "BK":
            case "MR":
                endFriendship(f[1], true);
                break;
            case "AB":
                Account moved = server.accountOf(f[1]);
                if (moved != null && account.friends.containsKey(moved.key())) {
                    account.friends.put(moved.key(), f[3]);
                }
                break;
            case "RF":
                Account renamed = server.accountOf(f[1]);
                if (renamed != null && account.friends.containsKey(renamed.key())) {
                    account.friendNames.put(renamed.key(), f[2]);
                }
                break;
            case "RG":
                account.friends.replaceAll((friend, group) -> group.equals(f[1]) ? f[2] : group);
                break;
            case "H":
                for (Map.Entry<String, String> e : account.friends.entrySet()) {
                    if (e.getValue().equals(f[1])) {
                        onPrivateMessage(e.getKey(), f[2]);
                    }
                }
                break;
            case "VP":
                viewProfile(f[1]);
                break;
            case "TX":
                // a server form's reply (its id and fields joined with SEPARATOR), else a status text
                if (server.categories.formReply(this, f[1])) {
                    break;
                }
                account.status = f[1];
                toOnlineFriends("STX", account.address(), f[1], "");
                break;
            case "RSS":
                account.relationship = Integer.parseInt(f[1]);
                toOnlineFriends("REL", account.address(), f[1], "");
                break;
            case "LF":
                account.lookingFor = Integer.parseInt(f[1]);
                break;
            case "PC":
                if (!f[1].isEmpty()) {
                    account.pin = f[1];
                }
                break;
            case "TY":
            case "TS":
            case "TE":
                Account typingTo = server.accountOf(f[1]);
                ClientSession to = typingTo == null || !typingTo.friends.containsKey(account.key()) ? null
                        : server.sessionOf(typingTo.key());
                if (to != null) {
                    to.send("TYP", account.address(), f[0].equals("TE") ? "0" : "1");
                }
                break;
            case "PCH":
                server.pictures.onChunk(this, f[1], f[2], f[3], f[4]);
                break;
            case "PIU":
                if (server.pictures.onUploaded(this, f[1])) {
                    send(loginReply());
                }
                break;
            case "IR":
                server.pictures.send(this, f[1], f[2]);
                break;
            case "BT":
            case "BF":
                server.transfers.begin(this, f);
                break;
            case "CH":
                server.transfers.onChunk(this, f[1], f[3]);
                break;
            case "SUSC":
                server.transfers.shareFriend(this, f[1], f[2]);
                break;
            case "CS":
                server.transfers.shareCredits(this, f[1], f[2]);
                break;
            case "TA":
                server.transfers.accept(this, f[1]);
                break;
            case "TD":
                server.transfers.decline(this, f[1]);
                break;
            case "COR":
                server.credits.onSmsSent(this, f[1], f[2]);
                break;
            default:
                if (f[0].startsWith("BU")) {
                    server.credits.buy(this, f[0].substring(2));
                }
                // every other packet (SK, PD, VD, ZD, UAPC, PNS, SC, SP, AR, ...) is dropped unanswered
                break;
        }
    }

    // ---------------------------------------------------------------- registration

    private void onMobileNumber(String typed) {
        String number = normaliseNumber(typed, countryCode);
        if (number == null) {
            send("DLG", "Chatbox", "The mobile number you entered is invalid.");
            return;
        }
        mobile = number;
        Account a = server.findByMobile(number);
        if (a == null) {
            send("STG", "2", "");
        } else {
            send("STG", "3", a.username);
        }
    }

    private void onRegistration(String username, String pin, String gender, String dateOfBirth) {
        String error = checkField("username", username);
        if (error == null && (pin == null || pin.isEmpty())) {
            error = "Please choose a PIN.";
        }
        if (error == null) {
            error = checkField("dateOfBirth", dateOfBirth);
        }
        if (error == null && mobile == null) {
            error = "Please enter your mobile number first.";
        }
        if (error == null && server.findByMobile(mobile) != null) {
            error = "The number " + mobile + " is already registered.";
        }
        if (error != null) {
            send("RGE", error);
            return;
        }
        Account a = new Account(username, pin.toLowerCase(), mobile);
        a.gender = gender;
        a.dateOfBirth = dateOfBirth;
        a.countryCode = countryCode;
        server.accounts.put(a.key(), a);
        send("STG", "4", a.username);
    }

    /**
     * Null when the value is good, else the hint to show under the field.
     */
    private String checkField(String key, String value) {
        value = value == null ? "" : value.trim();
        switch (key) {
            case "mobileNumber":
                return normaliseNumber(value, countryCode) == null ? "Please enter 7 to 15 digits." : null;
            case "username":
                if (!value.matches("[A-Za-z][A-Za-z0-9_.]{2,19}")) {
                    return "Use 3 to 20 letters, digits, _ or . and start with a letter.";
                }
                return server.accounts.containsKey(value.toLowerCase()) ? "That username is taken." : null;
            case "dateOfBirth":
                LocalDate date = ChatServer.parseDate(value);
                return date == null || !date.isBefore(LocalDate.now()) ? "Please enter a valid date." : null;
            default:
                return value.isEmpty() ? "Please fill this in." : null;
        }
    }

    /**
     * Digits only, with the dialling code: a leading 0 is replaced by the given country's
     * code, a leading + dropped. Null unless 7 to 15 digits result.
     */
    private static String normaliseNumber(String typed, String countryCode) {
        String n = typed.replaceAll("[\\s-]", "");
        if (n.startsWith("+")) {
            n = n.substring(1);
        } else if (n.startsWith("0") && !countryCode.isEmpty()) {
            n = countryCode + n.substring(1);
        }
        return n.matches("[0-9]{7,15}") ? n : null;
    }

    // ---------------------------------------------------------------- login and session

    private void onLogin(String username, String proof, String reconnect) {
        Account a = server.accountOf(username);
        if (a == null || challenge == null || !proofMatches(a.pin, proof)) {
            send("LER", "1", "Wrong username or PIN. Please try again.");
            return;
        }
        if (account != null && account != a) {
            logout();
        }
        ClientSession previous = server.online.get(a.key());
        if (previous != null && previous != this) {
            server.rooms.leaveAll(previous);
            previous.account = null;
        }
        account = a;
        server.online.put(a.key(), this);
        send("LA");
        server.credits.sendOffers(this);
        send(settingsPacket());
        send(loginReply());
        setPresence('A');
        // After a dropped connection the client does not ask for its list again.
        if (reconnect.equals("1")) {
            sendBuddyList();
        }
    }

    /**
     * proof = Base64(HMAC-SHA1(key = lower-cased PIN, message = this connection's challenge)).
     */
    private boolean proofMatches(String pin, String proof) {
        if (pin == null || pin.isEmpty() || proof == null || proof.isEmpty()) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(pin.toLowerCase().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal(challenge);
            return MessageDigest.isEqual(expected, Base64.getDecoder().decode(proof));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Ends the login of this session (connection closed); friends see the account go offline.
     */
    void logout() {
        if (account != null && server.online.get(account.key()) == this) {
            server.rooms.leaveAll(this);
            server.online.remove(account.key());
            setPresence('U');
            account.lastSeen = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        }
        account = null;
    }

    private void setPresence(char presence) {
        account.presence = presence;
        toOnlineFriends("PRS", String.valueOf(presence), account.address());
    }

    void toOnlineFriends(String... packet) {
        for (String friend : account.friends.keySet()) {
            ClientSession s = server.sessionOf(friend);
            if (s != null) {
                s.send(packet);
            }
        }
    }

    private String[] settingsPacket() {
        String[] p = new String[account.settings.length + 1];
        p[0] = "SET";
        System.arraycopy(account.settings, 0, p, 1, account.settings.length);
        return p;
    }

    private String[] loginReply() {
        Account a = account;
        return new String[] {
            "LOK", a.username, String.valueOf(a.avatarId), a.displayName, a.fullName, a.location,
            a.status, a.mobile, a.mobile, String.valueOf(a.level), String.valueOf(a.age()),
            String.valueOf(a.genderCode()), a.countryCode, "100", "10", String.valueOf(a.credits)
        };
    }

    private void sendBuddyList() {
        for (String friend : account.friends.keySet()) {
            sendContact(server.accounts.get(friend));
        }
        for (String requester : account.requests.keySet()) {
            send("FRQ", ChatServer.address(requester), server.accounts.get(requester).displayName);
        }
        send("BLE");
    }

    /**
     * A friend as this account files it (CON), and its presence when it is online.
     */
    private void sendContact(Account friend) {
        send("CON", friend.address(), String.valueOf(friend.avatarId), account.nameOf(friend),
                account.friends.get(friend.key()), String.valueOf(friend.level), friend.status);
        if (server.sessionOf(friend.key()) != null) {
            send("PRS", String.valueOf(friend.presence), friend.address());
        }
    }

    // ---------------------------------------------------------------- friends

    /**
     * AF and AFX: a friend request to the account a typed number or username names.
     */
    private void addFriend(String typed, boolean byNumber, String group) {
        typed = typed.trim();
        if (typed.isEmpty()) {
            send("DLG", "Add Friend", "Please enter a username or mobile number.");
            return;
        }
        requestFriend(byNumber ? server.findByMobile(normaliseNumber(typed, account.countryCode))
                : server.accountOf(typed), group.isEmpty() ? "Friends" : group);
    }

    /**
     * A friend request from this account to target (null: nobody was found), to be filed under
     * group once accepted. The target gets it now when online, else at its next login. Requests
     * to an account that blocked this one are dropped unseen.
     */
    void requestFriend(Account target, String group) {
        String refused = target == null ? "There is no Chatbox user with that username or number."
                : target == account ? "You can't add yourself as a friend."
                : account.friends.containsKey(target.key()) ? target.displayName + " is already your friend." : null;
        if (refused != null) {
            send("DLG", "Add Friend", refused);
            return;
        }
        if (!target.blocked.contains(account.key())) {
            target.requests.put(account.key(), group);
            ClientSession s = server.sessionOf(target.key());
            if (s != null) {
                s.send("FRQ", account.address(), account.displayName);
            }
        }
        send("DLG", "Add Friend", "Your friend request has been sent to " + target.displayName + ".");
    }

    private void acceptFriend(String address, String group) {
        Account requester = server.accountOf(address);
        String theirGroup = requester == null ? null : account.requests.remove(requester.key());
        if (theirGroup == null) {
            return;
        }
        requester.requests.remove(account.key());
        account.friends.put(requester.key(), group.isEmpty() ? "Friends" : group);
        requester.friends.put(account.key(), theirGroup);
        sendContact(requester);
        ClientSession s = server.sessionOf(requester.key());
        if (s != null) {
            s.sendContact(account);
        }
    }

    /**
     * DB, BK, MR: declines a pending request, or ends a friendship both ways; block also keeps
     * the other's messages and requests out from now on.
     */
    private void endFriendship(String address, boolean block) {
        Account other = server.accountOf(address);
        if (other == null) {
            return;
        }
        account.requests.remove(other.key());
        if (block) {
            account.blocked.add(other.key());
        }
        if (account.friends.remove(other.key()) != null) {
            other.friends.remove(account.key());
            account.friendNames.remove(other.key());
            other.friendNames.remove(account.key());
            ClientSession s = server.sessionOf(other.key());
            if (s != null) {
                s.send("DEL", account.address());
            }
        }
    }

    /**
     * VP: a pending requester's profile in the friend-request layout (PFR), anyone else's in the
     * profile layout (PRF); README, "Protocol".
     */
    private void viewProfile(String address) {
        Account b = server.accountOf(address);
        if (b == null) {
            return;
        }
        String avatar = String.valueOf(b.avatarId), age = String.valueOf(b.age());
        String relationship = String.valueOf(b.relationship), lookingFor = String.valueOf(b.lookingFor);
        if (account.requests.containsKey(b.key())) {
            send("PFR", b.address(), avatar, b.displayName, b.status, b.genderName(), age, b.location,
                    relationship, lookingFor, b.displayName + " would like to add you as a friend.");
        } else {
            send("PRF", b.address(), avatar, account.nameOf(b), b.status, b.genderName(), age, b.location,
                    b.lastSeen, b.settings[1], relationship, lookingFor);
        }
    }

    private void onPrivateMessage(String to, String text) {
        Account target = server.accountOf(to);
        if (target == null || text.isEmpty() || target.blocked.contains(account.key())) {
            return;
        }
        ClientSession s = server.sessionOf(target.key());
        if (s != null) {
            s.send("PM", account.address(), text);
        } else {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            target.offline.add(new String[] {account.address(), text, time});
        }
    }

    private void sendList(String listId, String kind, List<String[]> items) {
        List<String> p = new ArrayList<>();
        p.add("LST");
        p.add(listId);
        p.add(kind);
        for (String[] item : items) {
            p.add(item[0]);
            p.add(item[1]);
        }
        send(p.toArray(new String[0]));
    }

    private String countryName(String code) {
        for (String[] c : server.countries) {
            if (c[1].equals(code)) {
                return c[0];
            }
        }
        return code;
    }
}
