/*
 * Drives logged-in phones through profile edits in one test and a PIN change in the other, and
 * each step waits for a named screen or text within a timeout in milliseconds.
 * statusAndProfileReachTheFriend edits Alice's status and relationship, checks what Bob sees, then
 * stops Alice and logs her in again to see what remained. changePin fills the password screen's
 * fields top to bottom, so it needs that screen already showing.
 */
import org.junit.Rule;
import org.junit.Test;

/**
 * Profiles through the server stand-in: a new status, relationship and looking-for reach a
 * friend's phone and its View Profile, and the status lasts to the next login; a PIN change
 * takes the new PIN, trimmed, only; Forgot Password tells where the PIN went.
 */
public class ProfileTest {
    @Rule
    public final Phone.Lab lab = new Phone.Lab();

    @Test
    public void statusAndProfileReachTheFriend() throws Exception {
        Phone alice = lab.phone().login("South Africa", "0821234567", "1234");
        Phone bob = lab.phone().login("United Kingdom", "07700900123", "5678");
        alice.pick("My Profile").waitScreen("ProfileScreen", 5000).ready().waitText("Gender: Female", 1000);
        // The expected text "Out in the sun and fishing" shows that the typed words are added
        // after the status already there.
        alice.menu("Update Status").type(" and fishing").command("Done");
        alice.menu("Change Relationship").waitScreen("RelationshipScreen", 5000).press(Phone.FIRE).choose("Dating");
        // DOWN then FIRE opens the second choice, Looking For, below the relationship one.
        alice.press(Phone.DOWN, Phone.FIRE).choose("Flirting").pick("Update").waitScreen("ProfileScreen", 5000);

        // Bob reads Alice's changes as notices in her chat, then in her profile.
        bob.pick("Friends").waitScreen("FriendsScreen", 5000).pick("Alice").waitScreen("ChatScreen", 5000);
        bob.waitText("New Status: Out in the sun and fishing", 5000).waitText("New Relationship Status: Dating", 5000);
        bob.menu("View Profile").waitScreen("ProfileScreen", 5000).ready();
        bob.waitText("Gender: Female Age: ", 1000).waitText("Relationship: Dating Looking For: Flirting Location: Cape Town", 1000);

        // A stop and a fresh login show that the new status outlasts the session.
        alice.stop();
        alice = lab.phone().login("South Africa", "0821234567", "1234");
        alice.pick("My Profile").waitScreen("ProfileScreen", 5000).ready().waitText("Out in the sun and fishing", 1000);
    }

    private static void changePin(Phone p, String pin, String confirm) throws Exception {
        // The old PIN 1234 goes in the first field, then the new PIN and its confirmation; DOWN
        // and FIRE press the button below them.
        p.enter("1234").press(Phone.DOWN).enter(pin).press(Phone.DOWN).enter(confirm).press(Phone.DOWN, Phone.FIRE);
    }

    @Test
    public void changedPinLogsInAndTheOldOneIsRefused() throws Exception {
        Phone p = lab.phone().login("South Africa", "0821234567", "1234");
        p.pick("Settings").waitScreen("SettingsMenu", 5000).pick("Change Password").waitScreen("ChangePasswordScreen", 5000);
        // 2468 against 8642 must fail, and FIRE on the dialog returns to the form.
        changePin(p, "2468", "8642");
        p.waitScreen("MessageDialog", 5000).waitText("Passwords do not match.", 1000);
        p.press(Phone.FIRE).waitScreen("ChangePasswordScreen", 5000);
        changePin(p, " 2468", " 2468"); // typed with a space first, which the field trims
        p.waitScreen("SettingsMenu", 5000).stop();

        // Here the old PIN 1234 is expected to be refused.
        p = lab.phone().signIn("South Africa", "0821234567", "1234");
        p.waitScreen("MessageDialog", 5000).waitText("Wrong username or PIN.", 1000);
        p.press(Phone.FIRE).waitScreen("LoginScreen", 5000).pick("Forgot Password");
        p.waitScreen("MessageDialog", 5000).waitText("Your PIN has been sent by SMS to +27821234567.", 1000);
        p.stop();
        // The new PIN is 2468, the trimmed form of " 2468".
        lab.phone().login("South Africa", "0821234567", "2468");
    }
}
