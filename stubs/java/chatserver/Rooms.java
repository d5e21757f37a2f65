// Stands in for the real chat server (its chat rooms and group chats); not part of the MIDlet.
package chatserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chat rooms (seeded in Categories, joined with RJ or JR) and group chats (made with CPC): who is
 * in each, under which nick (the account's rooms nick), and what they say to each other. Guarded
 * by the ChatServer's lock.
 */
final class Rooms {
    /** A room or a group chat. */
    private static final class Room {
        /** The seeded room; null for a group chat. */
        final Categories.Entry seeded;
        /** Its members in join order, with their nicks. */
        final Map<ClientSession, String> members = new LinkedHashMap<>();
        /** Group chat: who made it (the only one who may kick) and the usernames invited. */
        Account owner;
        final Set<String> invited = new HashSet<>();
        /** Room: banned username to the time the ban ends (ms). */
        final Map<String, Long> bans = new HashMap<>();

        Room(Categories.Entry seeded) {
            this.seeded = seeded;
        }
    }

    private static final long HOUR = 3600_000L;

    private final ChatServer server;
    /** By key: a room's path (Categories), or a group chat's "groupchat" + number. */
    private final Map<String, Room> rooms = new HashMap<>();
    /** Abuse reports (RU) and conversation dumps (DC): the packet with the sender's username. */
    final List<String[]> reports = new ArrayList<>();
    private int nextGroupChat = 1;

    Rooms(ChatServer server) {
        this.server = server;
    }

    /** The name a member goes by in a room or group chat, from its join: the rooms nick, else the
     *  username. */
    private static String nick(ClientSession s) {
        String nick = s.account.settings[1];
        return nick == null || nick.isEmpty() ? s.account.username : nick;
    }

    /** Whether the account may ban in the room: one of a seeded room's moderators. */
    private static boolean moderates(Room room, Account a) {
        return room.seeded != null && room.seeded.data.length > 0
                && Arrays.asList(room.seeded.data[0].split(",")).contains(a.key());
    }

    /** The member of the room going by the nick, or null. */
    private static ClientSession member(Room room, String nick) {
        for (Map.Entry<ClientSession, String> m : room.members.entrySet()) {
            if (m.getValue().equals(nick)) {
                return m.getKey();
            }
        }
        return null;
    }

    /** An action line ("*") to every member but the one given (null: to all). */
    private static void announce(String key, Room room, ClientSession but, String line) {
        for (ClientSession m : room.members.keySet()) {
            if (m != but) {
                m.send("RMS", key, "*", line);
            }
        }
    }

    /**
     * RJ or JR of a seeded room: joins it, unless banned; the moderators may ban.
     */
    void join(ClientSession s, String key, Categories.Entry seeded) {
        Room room = rooms.computeIfAbsent(key, k -> new Room(seeded));
        Long until = room.bans.get(s.account.key());
        if (until != null && until > System.currentTimeMillis()) {
            s.send("DLG", seeded.text, "You are banned from " + seeded.text + " until "
                    + new SimpleDateFormat("d MMM HH:mm").format(new Date(until)) + ".");
            // ends the room list's wait for the join
            Categories.send(s, "CTE", key);
            return;
        }
        s.send("JRM", key, moderates(room, s.account) ? "1" : "0");
        if (room.members.put(s, nick(s)) == null) {
            announce(key, room, s, nick(s) + " has joined");
        }
    }

    /**
     * The room and group chat packets: CPC makes a group chat, CPJ joins one invited to; the
     * others need the sender in the room named.
     */
    void handle(ClientSession s, String[] f) {
        if (f[0].equals("CPC")) {
            String key = "groupchat" + nextGroupChat++;
            Room chat = new Room(null);
            chat.owner = s.account;
            chat.members.put(s, nick(s));
            rooms.put(key, chat);
            s.send("CPC", key);
            return;
        }
        String key = f[0].equals("BAN") ? f[4] : f[1];
        Room room = rooms.get(key);
        if (f[0].equals("CPJ")) {
            if (room == null || !room.invited.remove(s.account.key())) {
                s.send("DLG", "Group Chat", "This group chat has ended.");
                s.send("KCK", key);
            } else {
                room.members.put(s, nick(s));
                announce(key, room, s, nick(s) + " has joined");
            }
            return;
        }
        if (room == null || !room.members.containsKey(s)) {
            return;
        }
        switch (f[0]) {
            case "RM":
                for (ClientSession m : room.members.keySet()) {
                    if (m != s) {
                        m.send("RMS", key, room.members.get(s), f[2]);
                    }
                }
                break;
            case "QU":
                for (Map.Entry<ClientSession, String> m : room.members.entrySet()) {
                    if (m.getKey() != s) {
                        s.send("MEM", m.getValue(), String.valueOf(m.getKey().account.level - 1));
                    }
                }
                s.send("MEE");
                break;
            case "LR":
            case "LGC":
                leave(s, key, room);
                break;
            case "CCS":
                ClientSession wanted = member(room, f[2]);
                if (wanted == null) {
                    s.send("DLG", "Add Friend", f[2] + " is no longer here.");
                } else {
                    s.requestFriend(wanted.account, "Friends");
                }
                break;
            case "RU":
            case "DC":
                List<String> report = new ArrayList<>(Arrays.asList(f));
                report.add(s.account.username);
                reports.add(report.toArray(new String[0]));
                break;
            case "BAN":
                ban(s, key, room, f[1], f[2], f[3]);
                break;
            case "CPI":
                invite(s, key, room, f[2]);
                break;
            case "CPK":
                if (room.owner != s.account) {
                    s.send("DLG", "Group Chat", "Only the one who started this group chat can remove someone.");
                } else {
                    remove(key, room, f[2], room.members.get(s) + " removed " + f[2]);
                }
                break;
            default:
                break;
        }
    }

    private void leave(ClientSession s, String key, Room room) {
        announce(key, room, null, room.members.remove(s) + " has left");
        if (room.seeded == null && room.members.isEmpty()) {
            rooms.remove(key);
        }
    }

    /** Every room and group chat the session is in, left: its login has ended. */
    void leaveAll(ClientSession s) {
        for (Map.Entry<String, Room> e : new ArrayList<>(rooms.entrySet())) {
            if (e.getValue().members.containsKey(s)) {
                leave(s, e.getKey(), e.getValue());
            }
        }
    }

    /** Takes the member going by the nick out of the room: KCK tells its phone. */
    private ClientSession remove(String key, Room room, String nick, String line) {
        ClientSession target = member(room, nick);
        if (target != null) {
            room.members.remove(target);
            target.send("KCK", key);
            announce(key, room, null, line);
        }
        return target;
    }

    /**
     * BAN from a moderator: the member leaves the room and can't join it again for the duration
     * ("1 hour", "3 days", ...). From anyone else: refused.
     */
    private void ban(ClientSession s, String key, Room room, String duration, String nick, String reason) {
        String[] d = duration.split(" ");
        long unit = d.length < 2 ? 0 : d[1].startsWith("hour") ? HOUR : d[1].startsWith("day") ? 24 * HOUR : 0;
        if (!moderates(room, s.account)) {
            s.send("DLG", "Ban User", "Only a moderator of this room can ban.");
        } else if (unit == 0 || !d[0].matches("[0-9]+")) {
            s.send("DLG", "Ban User", "Please choose how long the ban lasts.");
        } else {
            ClientSession target = remove(key, room, nick, nick + " was banned by " + room.members.get(s) + " (" + reason + ")");
            if (target != null) {
                room.bans.put(target.account.key(), System.currentTimeMillis() + Long.parseLong(d[0]) * unit);
                target.send("DLG", room.seeded.text, "You were banned from " + room.seeded.text + " for "
                        + duration + " (" + reason + ").");
            }
        }
    }

    /** CPI: the friend, when online, is invited (INV) and may then join (CPJ). */
    private void invite(ClientSession s, String key, Room room, String username) {
        String friend = ChatServer.userOf(username);
        ClientSession target = server.sessionOf(friend);
        if (room.seeded != null || !s.account.friends.containsKey(friend) || target == null) {
            s.send("DLG", "Invite", username + " can't be invited now.");
        } else {
            room.invited.add(friend);
            target.send("INV", s.account.address(), key);
        }
    }
}
