import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MIDlet starts from its JAD in the emulator, connects to the server stand-in and asks a new install to register. */
public class StartTest {
    @Test
    public void newInstallReachesTheWelcomeScreen() throws Exception {
        chatserver.ChatServer server = new chatserver.ChatServer("stubs/seed.txt");
        server.start();
        Phone p = new Phone();
        try {
            p.welcome();
            assertEquals("v1.0.0", p.call("Twogo", "getVersionString"));
            p.press(Phone.FIRE).waitText("South Africa", 5000);
        } finally {
            p.stop();
            server.stop();
        }
    }
}
