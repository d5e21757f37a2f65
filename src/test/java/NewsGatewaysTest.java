/*
 * Signs Alice in and walks the News and Gateways lists that the server fills. The news test opens
 * one item's dialog, comes back to the list, opens the archive and backs out step by step to the
 * main menu. The gateway test first sends the XMPP form with the password blank, then fills both
 * fields.
 */
import org.junit.Rule;
import org.junit.Test;

/**
 * The server's category lists: News opens its items and its archive; a gateway's server form
 * links an account, and is refused with a field left empty.
 */
public class NewsGatewaysTest {
    @Rule
    public final Phone.Lab lab = new Phone.Lab();

    private Phone alice() throws Exception {
        return lab.phone().login("South Africa", "0821234567", "1234");
    }

    @Test
    public void newsItemOpensAndTheListComesBack() throws Exception {
        Phone p = alice();
        // Picking "Group chats" shows its text in a message dialog.
        p.pick("Talkio News").waitScreen("NewsScreen", 5000).pick("Group chats");
        p.waitScreen("MessageDialog", 5000).waitText("press 7 in Active Chats", 1000);
        p.press(Phone.FIRE).waitScreen("NewsScreen", 5000).pick("Archive").waitText("Welcome to Chatbox", 5000);
        // The first right soft key leaves the archive for the news list, the second returns to the
        // main menu.
        p.press(Phone.RIGHT_SOFT).waitText("Rooms by city", 5000).press(Phone.RIGHT_SOFT).waitScreen("MainMenu", 5000);
    }

    @Test
    public void gatewayFormLinksAnAccount() throws Exception {
        Phone p = alice();
        p.pick("Settings").waitScreen("SettingsMenu", 5000).pick("Gateways").waitScreen("GatewayListScreen", 5000);
        // ready() waits for the server's form; the focus then sits on the account field, so only
        // that one gets filled here.
        p.pick("XMPP").waitScreen("ConversationForm", 5000).ready().enter("alice@xmpp.example").pick("Link");
        p.waitScreen("MessageDialog", 5000).waitText("Please fill in Password.", 1000);
        p.press(Phone.FIRE).waitScreen("GatewayListScreen", 5000).pick("XMPP").waitScreen("ConversationForm", 5000).ready();
        // DOWN moves from the account field to the password field.
        p.enter("alice@xmpp.example").press(Phone.DOWN).enter("secret").pick("Link");
        p.waitScreen("MessageDialog", 5000).waitText("Your XMPP account alice@xmpp.example is now linked", 1000);
    }
}
