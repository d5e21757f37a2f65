/*
 * Logs in two phones per test and drives them with menu entries and keys, and each step waits for
 * a screen or text. The two phones alternate, so one phone's step waits for the other's message
 * before it goes on. roomChatWithTwoPhones has Bob enter London twice around a look at Active
 * Chats, trade lines with Carol, and receive her friend request; then a reasonless report fails,
 * Carol is banned, and Bob dumps the conversation. groupChatInviteAndKick opens a group chat,
 * counts its Report Abuse labels, then invites, greets and kicks Bob.
 */
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

/**
 * Two phones in a chat room through the server stand-in (lines, a friend request from the user
 * list, report, ban, a moderator's dump of the conversation), and in a group chat (invite,
 * accept, lines, kick); Active Chats lists each at once, the group chat with "Report Abuse" once.
 */
public class RoomsTest {
    @Rule
    public final Phone.Lab lab = new Phone.Lab();

    /**
     * Callers chain say after a waitText, so the line is sent only after the expected message has
     * shown.
     */
    private static void say(Phone p, String line) throws Exception {
        p.menu("Write").type(line).command("Send");
    }

    @Test
    public void roomChatWithTwoPhones() throws Exception {
        Phone bob = lab.phone().login("United Kingdom", "07700900123", "5678");
        Phone carol = lab.phone().login("Nigeria", "08031234567", "4321");
        // Active Chats starts empty here, so the London entry checked later comes from the room
        // visit.
        bob.pick("Active Chats").waitScreen("ActiveChatsScreen", 5000).waitText("You have no active chats", 5000).press(Phone.RIGHT_SOFT).waitScreen("MainMenu", 5000);
        bob.pick("Talkio Rooms").waitScreen("RoomList", 5000).pick("Cities").pick("London").waitScreen("ChatTranscript", 5000);
        // The room list is two levels deep (Cities, then London), so two more back presses reach
        // the main menu.
        bob.press(Phone.RIGHT_SOFT).waitScreen("RoomList", 5000).press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT).waitScreen("MainMenu", 5000);
        bob.pick("Active Chats").waitScreen("ActiveChatsScreen", 5000).waitText("London", 5000).press(Phone.RIGHT_SOFT).waitScreen("MainMenu", 5000);
        // Bob re-enters London to meet Carol there.
        bob.pick("Talkio Rooms").waitScreen("RoomList", 5000).pick("Cities").pick("London").waitScreen("ChatTranscript", 5000);
        // Carol reaches the same room list by another path, Add Friends then Meet Someone.
        carol.pick("Add Friends").waitScreen("AddFriendMenu", 5000).pick("Meet Someone").waitScreen("RoomList", 5000);
        carol.pick("Cities").pick("London").waitScreen("ChatTranscript", 5000);
        // A received line reads as the sender's name followed straight by the text, for example
        // "bobHello London".
        say(bob.waitText("* carol has joined", 5000), "Hello London");
        say(carol.waitText("bobHello London", 5000), "Hi bob");
        bob.waitText("carolHi bob", 5000);
        // Picking a user from List Users sends a friend request, and Bob accepts it at the end of
        // the test.
        carol.menu("List Users").pick("bob").waitScreen("MessageDialog", 5000).waitText("friend request has been sent to Bob", 1000);
        carol.press(Phone.FIRE).waitScreen("ChatTranscript", 5000);

        // Pressing Report Abuse with no reason chosen must give an error; FIRE closes it and
        // RIGHT_SOFT leaves the report screen.
        carol.menu("Report Abuse").pick("bob").waitScreen("ReportAbuseScreen", 5000).pick("Report Abuse");
        carol.waitScreen("MessageDialog", 5000).waitText("you must choose a reason", 1000);
        carol.press(Phone.FIRE, Phone.RIGHT_SOFT).waitScreen("ChatTranscript", 5000);

        // With no reason picked, the ban is expected to give "Abuse" and to last one hour, and
        // rejoining is refused.
        bob.menu("Ban User").pick("carol").pick("Ban User").waitScreen("BanUserScreen", 5000).pick("Ban User");
        bob.waitText("* carol was banned by bob (Abuse)", 5000);
        carol.waitScreen("MessageDialog", 5000).waitText("You were banned from London for 1 hour", 1000);
        carol.press(Phone.FIRE).waitScreen("RoomList", 5000).pick("London");
        carol.waitScreen("MessageDialog", 5000).waitText("You are banned from London until", 1000);
        carol.press(Phone.FIRE).waitScreen("RoomList", 5000).ready();

        // "Other" adds a reason field, another reason takes it away again
        bob.menu("Dump Conversation").waitScreen("DumpConversationForm", 5000).enter("carol");
        bob.press(Phone.DOWN, Phone.FIRE).choose("Other").press(Phone.FIRE).choose("Fighting");
        // One DOWN from the reason choice reaches the button only if choosing Fighting removed the
        // extra field.
        bob.press(Phone.DOWN, Phone.FIRE).waitScreen("ChatTranscript", 5000);
        bob.menu("Leave Room").waitScreen("RoomList", 5000).waitText("Rooms by city:", 5000);
        // Bob accepts the request Carol sent from the user list.
        bob.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT).waitScreen("MainMenu", 5000).pick("Friends").focus("Carol").menu("Accept");
        bob.waitText("Friends (1/2)", 5000);
    }

    @Test
    public void groupChatInviteAndKick() throws Exception {
        Phone alice = lab.phone().login("South Africa", "0821234567", "1234");
        Phone bob = lab.phone().login("United Kingdom", "07700900123", "5678");
        // Key 7 on the Active Chats list opens a chat transcript, and going back shows the list
        // with the group chat.
        alice.pick("Active Chats").waitScreen("ActiveChatsScreen", 5000).ready().press("7").waitScreen("ChatTranscript", 5000);
        alice.press(Phone.RIGHT_SOFT).waitScreen("ActiveChatsScreen", 5000).focus("My Group Chat 1");
        Object entry = alice.call(alice.screen(), "getCurrentItem");
        // Reads the labels Vector from the focused item by reflection and expects exactly one
        // Report Abuse label.
        assertEquals(1, Collections.frequency((Vector<?>) alice.cls("Item").getField("labels").get(entry), "Report Abuse"));
        alice.menu("Chat").waitScreen("ChatTranscript", 5000).menu("Invite").pick("Bob");
        // The invite arrives in Bob's chat with Alice as a "GroupChat Invite" item.
        bob.pick("Friends").waitScreen("FriendsScreen", 5000).pick("Alice").focus("GroupChat Invite").menu("Accept");
        bob.waitScreen("ChatTranscript", 5000);
        say(alice.waitText("* bob has joined", 5000), "Hi Bob");
        say(bob.waitText("aliceHi Bob", 5000), "Hi all");
        alice.waitText("bobHi all", 5000).menu("Kick User").pick("bob");
        alice.waitText("* alice removed bob", 5000);
        // The kicked phone is expected to fall back to its Active Chats screen.
        bob.waitScreen("ActiveChatsScreen", 5000);
        alice.menu("Leave Room").waitScreen("ActiveChatsScreen", 5000);
    }
}
