// Stands in for the real chat server (an account held by chatserver.ChatServer); not part of the
// MIDlet.
package chatserver;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One user account as the server keeps it. Guarded by the ChatServer's lock.
 */
final class Account {
    final String username;
    String pin;
    String mobile;
    String displayName;
    String fullName = "";
    String location = "";
    String status = "";
    /** Star level, 1-based as on the wire. */
    int level = 1;
    /** Y-M-D, as DateEntryField gives it. */
    String dateOfBirth = "";
    /** "M" or "F". */
    String gender = "";
    String countryCode = "";
    long avatarId;
    /** 0 until the first setup reply assigns one. */
    long chatId;
    /** The 8 fields of sendSettings / the SET packet. */
    String[] settings;
    /** Friend username (lower case) to the group this account files the friend under. */
    final Map<String, String> friends = new LinkedHashMap<>();
    /** Messages kept for this account while it is offline: {sender address, text, time}. */
    final List<String[]> offline = new ArrayList<>();
    /** 'A' online, 'B' busy, 'U' offline. */
    char presence = 'U';
    /** Pending friend requests to this account: requester username (lower case) to the group the
     *  requester files this account under once accepted. */
    final Map<String, String> requests = new LinkedHashMap<>();
    /** Friend username (lower case) to the name this account gave the friend (RF). */
    final Map<String, String> friendNames = new HashMap<>();
    /** Usernames (lower case) whose messages and requests this account no longer takes. */
    final Set<String> blocked = new HashSet<>();
    /** Indexes into the client's relationship and looking-for tables; 0 is none. */
    int relationship;
    int lookingFor;
    /** When the account last went offline, "" while never seen. */
    String lastSeen = "";
    /** Gateway name to the account on it linked through the gateway's server form. */
    final Map<String, String> gateways = new LinkedHashMap<>();
    /** GoCredits balance (LOK's last field). */
    int credits;

    Account(String username, String pin, String mobile) {
        this.username = username;
        this.pin = pin;
        this.mobile = mobile;
        this.displayName = username;
        this.settings = new String[] {"0", username, "1", "0", "1", "1", "0", "1"};
    }

    String key() {
        return username.toLowerCase();
    }

    String address() {
        return ChatServer.address(username);
    }

    /** 1 male, 2 female, 0 not given. */
    int genderCode() {
        return gender.equalsIgnoreCase("M") ? 1 : gender.equalsIgnoreCase("F") ? 2 : 0;
    }

    /** The gender as the client shows it. */
    String genderName() {
        return new String[] {"", "Male", "Female"}[genderCode()];
    }

    /** The name this account shows for a friend: the one it gave (RF), else the friend's own. */
    String nameOf(Account friend) {
        return friendNames.getOrDefault(friend.key(), friend.displayName);
    }

    int age() {
        LocalDate born = ChatServer.parseDate(dateOfBirth);
        return born == null ? 0 : Period.between(born, LocalDate.now()).getYears();
    }
}
