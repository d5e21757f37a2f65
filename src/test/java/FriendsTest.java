/*
 * Runs friend and group actions on two phones at once against the Lab's server and waits for each
 * change to show on the other phone. Each test signs in seeded users; Alice starts with Bob, Carol
 * and a Work group, as the steps show. friendsAndGroupsChangedStayChanged stops Alice and signs
 * her in again on a fresh phone whose record stores are in memory, so whatever it then shows came
 * from the server. addByNumber opens the mobile number form from the main menu, reads the reply
 * dialog, closes it and returns to the main menu, ready for the next attempt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;

/**
 * Friend requests and friend management through the server stand-in, with two or three phones:
 * a request from a group row is accepted on the other phone, and the group stays with that form; renames, moves, group messages and
 * removals reach the friends and last to the next login; refused and blocked requests.
 */
public class FriendsTest {
    @Rule
    public final Phone.Lab lab = new Phone.Lab();

    private static Phone friends(Phone p) throws Exception {
        return p.pick("Friends").waitScreen("FriendsScreen", 5000);
    }

    @Test
    public void requestFromAGroupRowIsAcceptedOnTheOtherPhone() throws Exception {
        Phone bob = friends(lab.phone().login("United Kingdom", "07700900123", "5678"));
        Phone carol = friends(lab.phone().login("Nigeria", "08031234567", "4321"));
        // "Friends (" matches the header row of the default group, whose menu offers New Group.
        bob.focus("Friends (").menu("New Group").waitScreen("AddGroupScreen", 5000).enter("Mates").pick("Create");
        // Adding from the Mates row presets the new friend's group to Mates.
        bob.waitScreen("FriendsScreen", 5000).focus("Mates").menu("Add Friend").waitScreen("AddFriendMenu", 5000);
        bob.pick("By Username").waitScreen("AddByUsernameScreen", 5000).enter("carol").pick("Add Friend");
        bob.waitScreen("MessageDialog", 5000).waitText("Your friend request has been sent to Carol.", 1000);

        carol.focus("Bob").menu("Accept");
        // Carol's default group counts one of its two friends online: Bob.
        carol.waitText("Friends (1/2)", 5000);
        // The accepted friend lands in Mates, one of its one member online.
        bob.press(Phone.FIRE).waitScreen("FriendsScreen", 5000).waitText("Mates (1/1) Carol", 5000);
        bob.press(Phone.RIGHT_SOFT).waitScreen("MainMenu", 5000).pick("Add Friends").waitScreen("AddFriendMenu", 5000);
        bob.pick("By Username").waitScreen("AddByUsernameScreen", 5000).focus("Group");
        // The By Username form opened from the main menu must show the default group again, not
        // the Mates preset from the earlier form.
        assertEquals("the Mates preset outlived its form", "Friends", bob.call(bob.call(bob.screen(), "getCurrentItem"), "getText"));
    }

    @Test
    public void friendsAndGroupsChangedStayChanged() throws Exception {
        Phone alice = friends(lab.phone().login("South Africa", "0821234567", "1234"));
        Phone carol = friends(lab.phone().login("Nigeria", "08031234567", "4321"));
        alice.focus("Bob").menu("Rename Friend").waitScreen("RenameScreen", 5000).enter("Bobby").pick("Rename");
        alice.waitScreen("FriendsScreen", 5000).focus("Bobby").menu("Move Friend").waitScreen("MoveFriendScreen", 5000);
        // FIRE opens the group choice, where Work is picked before Move.
        alice.press(Phone.FIRE).choose("Work").pick("Move").waitScreen("FriendsScreen", 5000);
        alice.focus("Work").menu("Rename Group").waitScreen("RenameScreen", 5000).enter("Office").pick("Rename");
        // The renamed Office group still reaches Carol, who shows up there as a member.
        alice.waitScreen("FriendsScreen", 5000).focus("Office").menu("Msg Group").type("Meeting at ten").command("Send");
        carol.pick("Alice").waitScreen("ChatScreen", 5000).waitText("Meeting at ten", 5000).press(Phone.RIGHT_SOFT);

        // An InfoAlert confirms the group message; FIRE closes it.
        alice.waitScreen("InfoAlert", 5000).press(Phone.FIRE).waitScreen("FriendsScreen", 5000);
        alice.focus("Carol").menu("Remove Friend").waitScreen("ConfirmAlert", 5000).pick("Remove");
        // Carol's phone loses Alice as soon as the removal arrives, without her signing in again.
        Phone.waitFor("Alice gone from Carol's list", 5000, () -> !String.join(" ", carol.texts()).contains("Alice"));

        // A fresh phone signs in again, so anything the list shows now came back from the server.
        alice.stop();
        alice = friends(lab.phone().login("South Africa", "0821234567", "1234"));
        // Office (0/1) Bobby: the rename, move and group rename held, with Bob offline and Carol
        // gone.
        alice.waitText("Office (0/1) Bobby", 5000);
        assertFalse(String.join(" ", alice.texts()).contains("Carol"));
    }

    private static void addByNumber(Phone p, String number, String answer) throws Exception {
        p.pick("Add Friends").waitScreen("AddFriendMenu", 5000).pick("By Mobile Number").waitScreen("AddFriendScreen", 5000);
        p.enter(number).pick("Add Friend").waitScreen("MessageDialog", 5000).waitText(answer, 1000);
        // FIRE closes the answer and the right soft key backs out to the main menu, ready for the
        // next attempt.
        p.press(Phone.FIRE, Phone.RIGHT_SOFT).waitScreen("MainMenu", 5000);
    }

    @Test
    public void requestsToNobodyYourselfAFriendOrABlockerGoNowhere() throws Exception {
        Phone alice = lab.phone().login("South Africa", "0821234567", "1234");
        Phone carol = lab.phone().login("Nigeria", "08031234567", "4321");
        addByNumber(alice, "0829999999", "There is no Chatbox user with that username or number.");
        // Alice's own number, typed with spaces, is still matched to her.
        addByNumber(alice, "082 123 4567", "You can't add yourself as a friend.");
        // Carol's number in international form matches the friend already listed.
        addByNumber(alice, "+2348031234567", "Carol is already your friend.");

        friends(alice).focus("Carol").menu("Remove Friend").waitScreen("ConfirmAlert", 5000).pick("Remove and block");
        // Carol's list starts with a bare "Friends" header once Alice is her only friend and gone.
        Phone.waitFor("Carol's only friend gone", 5000, () -> carol.texts().get(0).equals("Friends"));
        // Carol gets the usual confirmation, so the block isn't shown to her.
        addByNumber(carol, "+27821234567", "Your friend request has been sent to Alice.");
        // The pause gives a request time to arrive if one were forwarded; Alice's list must still
        // lack Carol.
        Thread.sleep(1000);
        assertFalse(String.join(" ", alice.texts()).contains("Carol"));
    }
}
