// Stands in for the real chat server (its category lists: news, gateways, rooms, and the server
// forms of the gateways); not part of the MIDlet.
package chatserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The category lists the client's CategoryScreens load (CAT), and what their items open (JR, RJ):
 * a news item shows its text, a gateway sends its server form (its reply comes back as TX), a room
 * is joined (Rooms). Filled from the seed's category, news, gateway and room lines; guarded
 * by the ChatServer's lock.
 *
 * A path is its names each after a PATH char, e.g. PATH "rooms" PATH "Cities"; the client keys
 * every answer by PATH and the first name. An item's URI, as the client builds it, is the item's
 * category field (here its kind), the server name, the path, PATH and the item's text.
 */
final class Categories {
    static final char PATH = '\u001F';
    /** Joins a form reply's id and field texts (NetworkConnection.SEPARATOR). */
    static final String SEP = "\u001D";
    private static final int FOLDER_ICON = 25;
    private static final int ITEM_ICON = 24;
    static final int ROOM_ICON = 27;
    private static final int FIELD_LENGTH = 40;

    /** One entry of a list: a sub-category (kind "category") or an item (news, gateway, room). */
    static final class Entry {
        final String kind;
        final String text;
        /** news: the text; gateway: the form title, then the field headlines; room: moderators. */
        final String[] data;

        Entry(String kind, String text, String[] data) {
            this.kind = kind;
            this.text = text;
            this.data = data;
        }
    }

    private static final class Category {
        final String header;
        final String defaultName;
        final List<Entry> entries = new ArrayList<>();

        Category(String header, String defaultName) {
            this.header = header;
            this.defaultName = defaultName;
        }
    }

    private final ChatServer server;
    /** By path. */
    private final Map<String, Category> lists = new LinkedHashMap<>();
    /** Server forms sent and not yet answered, by form id: {session, gateway}. */
    private final Map<String, Object[]> forms = new HashMap<>();
    private int nextForm = 1;

    Categories(ChatServer server) {
        this.server = server;
    }

    void clear() {
        lists.clear();
        forms.clear();
    }

    /**
     * Takes one seed line (README of stubs/seed.txt): false when it is none of this class's.
     */
    boolean seed(String[] f) {
        String kind = f[0];
        if (f.length < 4 || !Arrays.asList("category", "news", "gateway", "room").contains(kind)) {
            return false;
        }
        String path = toPath(f[1]);
        if (kind.equals("category")) {
            lists.put(path, new Category(f[2], f[3]));
            int cut = path.lastIndexOf(PATH);
            Category parent = lists.get(path.substring(0, cut));
            if (parent != null) {
                parent.entries.add(new Entry(kind, path.substring(cut + 1), new String[0]));
            }
            return true;
        }
        Category list = lists.get(path);
        if (list == null) {
            throw new IllegalArgumentException("no category line before " + String.join("|", f));
        }
        list.entries.add(new Entry(kind, f[2], Arrays.copyOfRange(f, 3, f.length)));
        return true;
    }

    private static String toPath(String seedPath) {
        return PATH + seedPath.replace('/', PATH);
    }

    /**
     * CAT: the list at the path, header first, then its entries, then the end; a path with no
     * list gets the end only.
     */
    void list(ClientSession s, String path) {
        String key = PATH + path.split(String.valueOf(PATH), 3)[1];
        Category list = lists.get(path);
        if (list != null) {
            s.send("CTH", key, list.header, list.defaultName);
            for (Entry e : list.entries) {
                if (e.kind.equals("category")) {
                    s.send("CTL", key, e.text, "", String.valueOf(FOLDER_ICON));
                } else {
                    int icon = e.kind.equals("room") ? ROOM_ICON : ITEM_ICON;
                    s.send("CTA", key, e.text, "", e.kind, String.valueOf(icon));
                }
            }
        }
        send(s, "CTE", path);
    }

    /** Sends a packet whose one field is the key of the path (PATH and its first name). */
    static void send(ClientSession s, String command, String path) {
        s.send(command, PATH + path.split(String.valueOf(PATH), 3)[1]);
    }

    /**
     * The item a URI names, or null.
     */
    Entry find(String uri) {
        int at = uri.indexOf(PATH);
        int cut = uri.lastIndexOf(PATH);
        Category list = at < 0 || cut == at ? null : lists.get(uri.substring(at, cut));
        if (list != null) {
            for (Entry e : list.entries) {
                if (e.text.equals(uri.substring(cut + 1)) && !e.kind.equals("category")) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * JR or RJ: opens the item the URI names.
     */
    void open(ClientSession s, String uri) {
        Entry e = find(uri);
        if (e == null) {
            s.send("DLG", "Chatbox", "That item is no longer available.");
            if (uri.indexOf(PATH) >= 0) {
                send(s, "CTE", uri.substring(uri.indexOf(PATH)));
            }
        } else if (e.kind.equals("news")) {
            s.send("DLG", e.text, e.data[0]);
        } else if (e.kind.equals("gateway")) {
            String id = "form" + nextForm++;
            forms.put(id, new Object[] {s, e});
            s.send("FRM", e.data[0]);
            for (int i = 1; i < e.data.length; i++) {
                s.send("FFD", e.data[i], String.valueOf(FIELD_LENGTH), "0");
            }
            s.send("FOP", "Link", id);
            s.send("FEN");
        } else {
            server.rooms.join(s, uri.substring(uri.indexOf(PATH)), e);
        }
    }

    /**
     * TX: true when the text answers a server form this session was sent (the form id, then SEP
     * and each field's text); the gateway then links the account named in its first field. An
     * empty field is refused. Any other text is not a form reply: false.
     */
    boolean formReply(ClientSession s, String text) {
        String[] parts = text.split(SEP, -1);
        Object[] form = forms.get(parts[0]);
        if (form == null || form[0] != s) {
            return false;
        }
        forms.remove(parts[0]);
        Entry gateway = (Entry) form[1];
        for (int i = 1; i < gateway.data.length; i++) {
            if (i >= parts.length || parts[i].trim().isEmpty()) {
                s.send("DLG", gateway.data[0], "Please fill in " + gateway.data[i] + ".");
                return true;
            }
        }
        String old = s.account.gateways.put(gateway.text, parts[1].trim());
        s.send("DLG", gateway.data[0], "Your " + gateway.text + " account " + parts[1].trim()
                + " is now linked to Chatbox" + (old == null ? "." : " in place of " + old + "."));
        return true;
    }
}
