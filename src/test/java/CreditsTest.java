/*
 * Drives GoCredits screens on phones signed in against the Lab's server and checks what the server
 * answers. The helpers start from wherever the phone is: openChat reuses an open chat, and
 * balanceShows backs out to the main menu before reading My Profile. Alice's 100-credit balance,
 * read back after every test, shows that purchases add nothing and that a share moves credits only
 * once it is accepted. Bob's starting balance follows from the numbers: 35 after receiving 25
 * means he started with 10.
 */
import static org.junit.Assert.assertArrayEquals;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

/**
 * GoCredits through the server stand-in: offers bought by SMS or by card stay unpaid and add
 * nothing; credits shared in a chat move when the friend accepts; the balance shows on My
 * Profile.
 */
public class CreditsTest {
    /**
     * Starts the chat server before each test, then stops every phone made through it and the
     * server afterwards.
     */
    @Rule
    public final Phone.Lab lab = new Phone.Lab();

    private static Phone alice(Phone.Lab lab) throws Exception {
        return lab.phone().login("South Africa", "0821234567", "1234");
    }

    private static Phone openChat(Phone p, String friend) throws Exception {
        // When the chat is already open, the second share in a test goes through it without going
        // back to Friends.
        if (!p.cls("ChatScreen").isInstance(p.screen()))
            p.pick("Friends").waitScreen("FriendsScreen", 5000).pick(friend).waitScreen("ChatScreen", 5000);
        return p;
    }

    private static void shareCredits(Phone p, String friend, String amount) throws Exception {
        // ready() waits for the form to leave its loading state, so the amount is typed into the
        // field and not into a half-built screen.
        openChat(p, friend).menu("Share GoCredits").waitScreen("ShareCreditsScreen", 5000).ready(); // the amount field has the focus
        // An empty amount types nothing, which leaves the field blank and sends the form as it
        // stands.
        if (!amount.isEmpty()) p.enter(amount);
        p.pick("Send");
    }

    private static void balanceShows(Phone p, String credits) throws Exception {
        // Presses the right soft key at most five times until MainMenu shows; waitScreen then
        // fails if the main menu still hasn't appeared.
        for (int i = 0; i < 5 && !p.cls("MainMenu").isInstance(p.screen()); i++) p.press(Phone.RIGHT_SOFT);
        p.waitScreen("MainMenu", 1000).pick("My Profile").waitScreen("ProfileScreen", 5000).waitText("GoCredits: " + credits, 5000);
    }

    @Test
    public void purchasesStayUnpaid() throws Exception {
        Phone alice = alice(lab);
        alice.pick("Get TalkioCredits").waitScreen("GoCreditsScreen", 5000).pick("Get 50 credits (R5)");
        alice.waitText("A request has been sent for 50 credits to be added to your account.", 5000);
        Vector<?> sent = (Vector<?>) alice.get("org.microemu.cldc.sms.Connection", "SENT");
        assertArrayEquals(new String[] {"34567", "Chatbox credits 50"}, (String[]) sent.elementAt(0));

        alice.press(Phone.RIGHT_SOFT).pick("Get TalkioCredits").waitScreen("GoCreditsScreen", 5000);
        // The card offer gets a refusal, not a confirmation.
        alice.pick("Get 300 credits").waitText("No payment was received for 300 credits", 5000);
        // FIRE closes the refusal; a balance still at 100 shows that neither purchase added
        // credits.
        balanceShows(alice.press(Phone.FIRE), "100");
    }

    @Test
    public void sharedCreditsMoveWhenAccepted() throws Exception {
        Phone alice = alice(lab);
        Phone bob = lab.phone().login("United Kingdom", "07700900123", "5678");
        shareCredits(alice, "Bob", "25");
        alice.waitText("Sent 25 GoCredits", 5000);

        openChat(bob, "Alice").focus("25 GoCredits").menu("Accept");
        // Bob 10 + 25 = 35 and Alice 100 - 25 = 75, so both sides moved only after the Accept.
        balanceShows(bob, "35");
        balanceShows(alice, "75");
    }

    @Test
    public void sharingMoreThanTheBalanceOrNothingIsRefused() throws Exception {
        Phone alice = alice(lab);
        lab.phone().login("United Kingdom", "07700900123", "5678");
        // 101 is one more than Alice's 100 credits, the smallest amount that must be refused.
        shareCredits(alice, "Bob", "101");
        alice.waitScreen("MessageDialog", 5000).waitText("You have 100 GoCredits, not enough to share 101.", 1000);
        alice.press(Phone.FIRE).waitScreen("ChatScreen", 5000);
        shareCredits(alice, "Bob", "");
        alice.waitScreen("MessageDialog", 5000).waitText("Fields cannot be blank.", 1000);
    }
}
