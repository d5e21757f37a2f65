// Stands in for the real chat server (what one user offers another in a chat: photos, files,
// friends, GoCredits); not part of the MIDlet.
package chatserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The transfer registry: each offer gets a peer id and a kind, 'I' photo (BT and its CH chunks),
 * 'F' file (BF, CH), 'C' friend (SUSC), 'R' GoCredits (CS). The recipient, who must be online,
 * gets TRQ; TA takes the offer (chunks go on as TCH, the friend request is made, the credits
 * move), TD drops it. Guarded by the ChatServer's lock.
 */
final class Transfers {
    private final ChatServer server;
    private final Map<String, Transfer> byPeer = new HashMap<>();
    private int nextPeer = 1;

    private static final class Transfer {
        String peer;
        char kind;
        Account from;
        Account to;
        /** I, F: the chunk count; C: the shared friend's address; R: the amount. */
        String count;
        /** I, F: the sender's connection and its id for the chunks, and the chunks so far. */
        ClientSession upload;
        String uploadId;
        final List<String> chunks = new ArrayList<>();
        boolean accepted;
    }

    Transfers(ChatServer server) {
        this.server = server;
    }

    /** BT id, count, recipient / BF id, count, recipient, file name. */
    void begin(ClientSession s, String[] f) {
        boolean file = f[0].equals("BF");
        Transfer t = offer(s, file ? 'F' : 'I', f[3], f[2], file ? f[4] : "");
        if (t != null) {
            t.upload = s;
            t.uploadId = f[1];
        }
    }

    /** CH id, seq, Base64: kept, and passed on at once once the recipient has accepted. */
    void onChunk(ClientSession s, String id, String data) {
        for (Transfer t : byPeer.values()) {
            if (t.upload == s && t.uploadId.equals(id) && t.chunks.size() < Integer.parseInt(t.count)) {
                t.chunks.add(data);
                if (t.accepted) {
                    forward(t, t.chunks.size() - 1);
                }
                return;
            }
        }
    }

    /** SUSC: the sender offers the recipient the account at friendAddress as a friend. */
    void shareFriend(ClientSession s, String friendAddress, String recipient) {
        Account shared = server.accountOf(friendAddress);
        if (shared == null) {
            s.send("DLG", "Share Friend", "There is no user " + ChatServer.userOf(friendAddress) + ".");
        } else {
            offer(s, 'C', recipient, shared.address(), "");
        }
    }

    /** CS: the sender offers the recipient some of their GoCredits. */
    void shareCredits(ClientSession s, String amount, String recipient) {
        int n = Integer.parseInt(amount);
        if (n <= 0) {
            s.send("DLG", "Share GoCredits", "Please enter an amount above 0.");
        } else if (n > s.account.credits) {
            s.send("DLG", "Share GoCredits", "You have " + s.account.credits + " GoCredits, not enough to share "
                    + n + ".");
        } else {
            offer(s, 'R', recipient, String.valueOf(n), "");
        }
    }

    /** TA from the recipient. */
    void accept(ClientSession s, String peer) {
        Transfer t = byPeer.get(peer);
        if (t == null || t.to != s.account) {
            return;
        }
        if (t.kind == 'I' || t.kind == 'F') {
            t.accepted = true;
            for (int i = 0; i < t.chunks.size(); i++) {
                forward(t, i);
            }
            return;
        }
        byPeer.remove(peer);
        if (t.kind == 'C') {
            Account shared = server.accountOf(t.count);
            s.requestFriend(shared, s.account.friends.getOrDefault(t.from.key(), "Friends"));
        } else if (Integer.parseInt(t.count) > t.from.credits) {
            s.send("DLG", "Share GoCredits", t.from.displayName + " no longer has the " + t.count
                    + " GoCredits to share.");
        } else {
            t.from.credits -= Integer.parseInt(t.count);
            t.to.credits += Integer.parseInt(t.count);
        }
    }

    /** TD from the recipient: the offer and anything it holds are dropped. */
    void decline(ClientSession s, String peer) {
        Transfer t = byPeer.get(peer);
        if (t != null && t.to == s.account) {
            byPeer.remove(peer);
        }
    }

    /**
     * Registers the offer and sends the recipient TRQ; null (the sender told why) when the
     * recipient is unknown or offline.
     */
    private Transfer offer(ClientSession s, char kind, String recipient, String count, String fileName) {
        Account to = server.accountOf(recipient);
        ClientSession r = to == null ? null : server.sessionOf(to.key());
        if (r == null) {
            s.send("DLG", "Chatbox", (to == null ? recipient : to.displayName)
                    + " is not online. Please try again later.");
            return null;
        }
        Transfer t = new Transfer();
        t.peer = String.valueOf(nextPeer++);
        t.kind = kind;
        t.from = s.account;
        t.to = to;
        t.count = count;
        byPeer.put(t.peer, t);
        r.send("TRQ", t.peer, String.valueOf(kind), t.from.address(), count, fileName);
        return t;
    }

    /** Sends chunk i to the recipient, if online; after the last one the transfer is done. */
    private void forward(Transfer t, int i) {
        ClientSession r = server.sessionOf(t.to.key());
        if (r != null) {
            r.send("TCH", t.peer, String.valueOf(i), t.count, t.chunks.get(i));
        }
        if (i == Integer.parseInt(t.count) - 1) {
            byPeer.remove(t.peer);
        }
    }
}
