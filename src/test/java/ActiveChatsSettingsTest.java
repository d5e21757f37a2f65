/*
 * End-to-end tests drive phones from Phone.Lab. The first starts chats from the friend list and
 * checks that Active Chats lists them, stars Bob's once he replies, and drops Carol's when closed.
 * The second changes Friends List and Chat settings on one phone, stops it, and signs in again on
 * a new phone. That phone must open on the friend list, hide the offline Bob, and show Msg Times
 * as "No".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/**
 * Active Chats lists the open chats, marks one that gets a new line and drops one that is
 * closed; settings changed on one phone reach a fresh phone through the server stand-in.
 */
public class ActiveChatsSettingsTest {
    /**
     * Lab supplies the phones for each test.
     */
    @Rule
    public final Phone.Lab lab = new Phone.Lab();

    /** From the friend list: opens the friend's chat, sends a line and goes back to the list. */
    private static void chat(Phone p, String friend, String line) throws Exception {
        // Send returns to the chat. RIGHT_SOFT then goes back to the friend list.
        p.pick(friend).waitScreen("ChatScreen", 5000).menu("Write").type(line).command("Send");
        p.press(Phone.RIGHT_SOFT).waitScreen("FriendsScreen", 5000);
    }

    /** The star an item of the screen shows next to the name. */
    private static boolean starred(Phone p, String name) throws Exception {
        Object s = p.screen();
        // Items are read through p.call. The first whose text starts with the name wins, so "Bob"
        // would also match "Bobby".
        for (int i = 0; i < (Integer) p.call(s, "size"); i++) {
            Object item = p.call(s, "getItem", i);
            if (p.text(item).startsWith(name)) return (Boolean) p.call(item, "getStarred");
        }
        throw new AssertionError("no item " + name + " in " + p.texts());
    }

    @Test
    public void activeChatsListMarksAndClose() throws Exception {
        Phone alice = lab.phone().login("South Africa", "0821234567", "1234");
        Phone bob = lab.phone().login("United Kingdom", "07700900123", "5678");
        alice.waitText("Friends (1/2)", 5000).pick("Friends").waitScreen("FriendsScreen", 5000);
        chat(alice, "Bob", "Hello Bob");
        chat(alice, "Carol", "Hello Carol");
        alice.press(Phone.RIGHT_SOFT).waitScreen("MainMenu", 5000).pick("Active Chats").waitScreen("ActiveChatsScreen", 5000);
        alice.ready().waitText("Bob", 5000).waitText("Carol", 1000);
        // Alice's own line does not star Bob's chat.
        assertFalse(starred(alice, "Bob"));

        bob.pick("Friends").waitScreen("FriendsScreen", 5000);
        chat(bob, "Alice", "Hi Alice");
        // Polls until Bob's reply stars Alice's entry for him. Carol's stays unmarked.
        Phone.waitFor("Bob's chat marked", 5000, () -> starred(alice, "Bob"));
        assertFalse(starred(alice, "Carol"));

        // Closing Carol's chat returns to Active Chats without her entry.
        alice.pick("Carol").waitScreen("ChatScreen", 5000).menu("Close Chat").waitScreen("ActiveChatsScreen", 5000);
        alice.ready().waitText("Bob", 5000);
        assertFalse("closed chat still listed", String.join(" ", alice.texts()).contains("Carol"));
    }

    @Test
    public void settingsFollowTheAccount() throws Exception {
        Phone first = lab.phone().login("South Africa", "0821234567", "1234");
        first.pick("Settings").waitScreen("SettingsMenu", 5000).pick("Friends List").waitScreen("FriendsListSettingsScreen", 5000);
        // Focus picks the row, and the menu picks its value.
        first.focus("Show Offline").menu("No").focus("Show Friends on Start").menu("Yes");
        first.press(Phone.RIGHT_SOFT).waitScreen("SettingsMenu", 5000).pick("Chat and Text").waitScreen("SettingsScreen", 5000);
        first.focus("Show Msg Times").menu("No").press(Phone.RIGHT_SOFT).waitScreen("SettingsMenu", 5000);
        first.stop();

        // The new phone opening on FriendsScreen shows "Show Friends on Start" came back from the
        // server.
        Phone fresh = lab.phone().signIn("South Africa", "0821234567", "1234").waitScreen("FriendsScreen", 10000).ready();
        fresh.waitText("Friends (0/", 5000);
        // Bob has no phone in this test, so with Show Offline at No he must not be listed.
        assertFalse("offline friend shown", String.join(" ", fresh.texts()).contains("Bob"));
        fresh.press(Phone.RIGHT_SOFT).waitScreen("MainMenu", 5000).pick("Settings").waitScreen("SettingsMenu", 5000);
        fresh.pick("Chat and Text").waitScreen("SettingsScreen", 5000).focus("Show Msg Times");
        // The focused item's text is the stored value.
        assertEquals("No", fresh.call(fresh.call(fresh.screen(), "getCurrentItem"), "getText"));
    }
}
