import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;

/**
 * Two seeded friends sign in from two phones through the server stand-in, see each other
 * online and typing, and exchange private messages; a message to a friend who has left waits for the next
 * login; a wrong PIN is refused.
 */
public class LoginChatTest {
    @Rule
    public final Phone.Lab lab = new Phone.Lab();
    private Phone alice, bob;

    /** Opens Friends, the friend's chat, and sends a line through the menu's Write. */
    private static void say(Phone p, String friend, String line) throws Exception {
        if (!p.cls("ChatScreen").isInstance(p.screen())) {
            p.pick("Friends").waitScreen("FriendsScreen", 5000).pick(friend).waitScreen("ChatScreen", 5000);
        }
        p.menu("Write").type(line).command("Send");
    }

    @Test
    public void friendsSeeEachOtherAndChat() throws Exception {
        alice = lab.phone().login("South Africa", "0821234567", "1234");
        // 0/2: Alice's two friends, none online yet.
        alice.waitText("Friends (0/2)", 5000);
        bob = lab.phone().login("United Kingdom", "07700900123", "5678");
        // 1/1: Alice, Bob's only friend, is online.
        bob.waitText("Friends (1/1)", 5000);
        alice.waitText("Friends (1/2)", 5000);

        // Bob's open chat shows Alice typing from her Write until her line arrives
        bob.pick("Friends").waitScreen("FriendsScreen", 5000).pick("Alice").waitScreen("ChatScreen", 5000);
        Class<?> indicator = bob.cls("TypingIndicator");
        // The indicator, when shown, is the chat's last item.
        Callable<Boolean> typing = () -> indicator.isInstance(bob.call(bob.screen(), "getItem", (Integer) bob.call(bob.screen(), "size") - 1));
        alice.pick("Friends").waitScreen("FriendsScreen", 5000).pick("Bob").waitScreen("ChatScreen", 5000).menu("Write");
        Phone.waitFor("Alice typing on Bob's phone", 5000, typing);
        alice.type("Hello Bob").command("Send");
        bob.waitText("AliceHello Bob", 5000);
        // Checked once, right after the line arrived: the indicator must be gone by then.
        assertFalse(typing.call());
        say(bob, "Alice", "Hi Alice");
        alice.waitText("BobHi Alice", 5000);

        bob.stop();
        // Out of the chat and Friends to the main menu, where 0/2 shows Bob gone.
        alice.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT).waitScreen("MainMenu", 5000).waitText("Friends (0/2)", 5000);
        say(alice, "Bob", "See you later");
        // A new phone, so the offline message comes from the server at login.
        bob = lab.phone().login("United Kingdom", "07700900123", "5678");
        bob.pick("Friends").waitScreen("FriendsScreen", 5000).pick("Alice").waitText("Offline message: See you later", 5000);
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        // signIn, not login: the main menu never comes.
        alice = lab.phone().signIn("South Africa", "0821234567", "9999");
        alice.waitScreen("MessageDialog", 5000).waitText("Wrong username or PIN.", 1000);
        assertEquals("LoginScreen", alice.press(Phone.FIRE).screen().getClass().getName());
        // The refused PIN stays in the form.
        assertTrue(alice.texts().contains("9999"));
    }
}
