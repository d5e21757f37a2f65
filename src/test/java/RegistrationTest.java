import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

/**
 * A number the server doesn't know leads to the details form; the account it registers logs in.
 */
public class RegistrationTest {
    @Rule
    public final Phone.Lab lab = new Phone.Lab();

    @Test
    public void newNumberRegistersAndLogsIn() throws Exception {
        Phone p = lab.phone();
        // A number the server doesn't know is answered with the registration prompt.
        p.enterNumber("South Africa", "0825550000").waitText("is not yet registered", 5000);
        // Back to the number: it can be typed again once the check has answered.
        p.press(Phone.RIGHT_SOFT).waitScreen("MobileNumberScreen", 5000);
        // The same number, 0825550000, is entered again and must give the same answer.
        p.press("0").type("825550000").command("Done").press(Phone.DOWN, Phone.FIRE).waitText("is not yet registered", 5000);
        p.press(Phone.FIRE).waitScreen("RegistrationForm", 5000);

        // Five DOWNs reach the submit with every field empty, which must be refused.
        p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        p.waitScreen("MessageDialog", 5000).waitText("Fields cannot be blank.", 1000);
        // Five UPs return to the first field.
        p.press(Phone.FIRE).waitScreen("RegistrationForm", 5000).press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);

        p.enter("dave").press(Phone.DOWN).enter("2468").press(Phone.DOWN).enter("2468");
        p.press(Phone.DOWN, Phone.FIRE).choose("Male");
        // date of birth: day, month from the menu, year
        p.press(Phone.DOWN, "1").type("5").command("Done");
        p.press(Phone.RIGHT, Phone.FIRE).choose("Mar");
        p.press(Phone.RIGHT, "1").type("990").command("Done");
        Object birth = p.call(p.screen(), "getCurrentItem");
        // Submitting only after the date check passes keeps the test from racing it.
        Phone.waitFor("the date checked", 10000, () -> (Boolean) p.call(birth, "isValid"));
        p.press(Phone.DOWN, Phone.FIRE).waitScreen("MainMenu", 10000);
        // The main menu is titled with the new user name.
        assertEquals("dave", p.call(p.screen(), "getTitle"));
    }
}
