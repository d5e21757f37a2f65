/*
 * Logs in one phone before each test and walks it through main menu, settings, profile and friends
 * screens. menuEntriesOpenTheirScreens reads flat arrays two at a time, each label followed by the
 * screen class it should open, and leaves each screen with the right soft key. The other two tests
 * check results through the focused item, a static field and the friends list text.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** Each screen is reached from the menu or key the code names, and does its job there. */
public class ScreensTest {
    /**
     * JUnit makes a new Lab for each test, and login then gives each test its own logged-in phone.
     */
    @Rule
    public final Phone.Lab lab = new Phone.Lab();
    private Phone p;

    @Before
    public void login() throws Exception {
        p = lab.phone().login("South Africa", "0821234567", "1234");
    }


    /**
     * opens only presses back; the caller must wait for the parent screen before picking the next
     * entry.
     */
    private void opens(String entry, String screen) throws Exception {
        p.pick(entry).waitScreen(screen, 5000).ready().press(Phone.RIGHT_SOFT);
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        // The even indices hold menu labels and the odd ones hold screen class names, so the array
        // length must stay even or main[i + 1] overruns.
        String[] main = {"Friends", "FriendsScreen", "Add Friends", "AddFriendMenu", "Talkio Rooms", "RoomList",
            "Active Chats", "ActiveChatsScreen", "My Profile", "ProfileScreen", "Talkio News", "NewsScreen",
            "Get TalkioCredits", "GoCreditsScreen"};
        for (int i = 0; i < main.length; i += 2) {
            opens(main[i], main[i + 1]);
            // Waiting here makes sure the back press has landed before the next pick.
            p.waitScreen("MainMenu", 5000);
        }
        // Settings entries are checked the same way, returning to SettingsMenu after each.
        p.pick("Settings").waitScreen("SettingsMenu", 5000);
        String[] settings = {"Chat and Text", "SettingsScreen", "Alerts and Sounds", "AlertSettingsScreen",
            "Friends List", "FriendsListSettingsScreen", "Change Password", "ChangePasswordScreen", "Gateways", "GatewayListScreen"};
        for (int i = 0; i < settings.length; i += 2) {
            opens(settings[i], settings[i + 1]);
            p.waitScreen("SettingsMenu", 5000);
        }
        // the shortcut overlay: 0, then 5 for "Change Presence"
        p.press(Phone.RIGHT_SOFT).waitScreen("MainMenu", 5000).press("0", "5").waitScreen("SettingsMenu$PresenceMenu", 5000);
    }

    @Test
    public void profileShowsStarsAndSetsPresence() throws Exception {
        p.pick("My Profile").waitScreen("ProfileScreen", 5000).ready().menu("See Chatwave Stars").waitScreen("StarsMenu", 5000);
        // The first star entry shown is expected to read "Senior".
        assertEquals("Senior", p.text(p.call(p.screen(), "getCurrentItem")));
        p.press(Phone.RIGHT_SOFT).waitScreen("ProfileScreen", 5000).menu("Change Presence");
        p.waitScreen("SettingsMenu$PresenceMenu", 5000).pick("Away").waitScreen("ProfileScreen", 5000).waitText("Currently: Away", 5000);
        // Choosing Away is expected to leave 'B' in the static field Settings.selectedChar.
        assertEquals('B', p.get("Settings", "selectedChar"));
    }

    @Test
    public void groupsAreMadeAndFriendsMoved() throws Exception {
        // "Friends (" matches the group header by its prefix, whatever its counts are.
        p.pick("Friends").waitScreen("FriendsScreen", 5000).focus("Friends (").menu("New Group").waitScreen("AddGroupScreen", 5000).enter("Family");
        p.press(Phone.FIRE).type("X").command("Back").pick("Create"); // Back from the edit box keeps "Family"
        p.waitScreen("FriendsScreen", 5000).waitText("Family (0/0)", 5000);
        // "family" differs from "Family" only in case, yet it is expected to be refused as a
        // duplicate.
        p.focus("Family").menu("New Group").waitScreen("AddGroupScreen", 5000).enter("family").pick("Create");
        p.waitScreen("MessageDialog", 5000).waitText("Group already exists.", 1000);
        // FIRE closes the dialog and RIGHT_SOFT leaves the group form.
        p.press(Phone.FIRE, Phone.RIGHT_SOFT).waitScreen("FriendsScreen", 5000);

        // After the move, the Family header's count changes to 0/1 and Bob is listed under it.
        p.focus("Bob").menu("Move Friend").waitScreen("MoveFriendScreen", 5000).press(Phone.FIRE).choose("Family").pick("Move");
        p.waitScreen("FriendsScreen", 5000).waitText("Family (0/1) Bob", 5000);
    }
}
