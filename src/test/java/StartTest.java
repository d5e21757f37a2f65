import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

/** The MIDlet starts from its JAD in the emulator, connects to the server stand-in and asks a new install to register. */
public class StartTest {
    @Rule
    public final Phone.Lab lab = new Phone.Lab();

    @Test
    public void newInstallReachesTheWelcomeScreen() throws Exception {
        // Starts a phone with no account, at its welcome screen.
        Phone p = lab.phone().welcome();
        assertEquals("v1.0.0", p.call("Twogo", "getVersionString"));
        // FIRE moves on to number entry, whose country shows "South Africa".
        p.press(Phone.FIRE).waitText("South Africa", 5000);
    }
}
