import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

/**
 * The server stand-in pushes its seeded splash, emoticon and icon sets (on DD) and skin (on SU)
 * to a new install; the phone keeps them and uses them from its next start.
 */
public class AssetsTest {
    private static final String ID = "assets-skin";

    @Rule
    public final Phone.Lab lab = new Phone.Lab();

    @Test
    public void pushedSplashSkinAndIconsTakeEffectAtTheNextStart() throws Exception {
        Phone.wipe(ID);
        Phone p = new Phone(ID);
        try {
            p.login("South Africa", "0821234567", "1234");
            // The lambda needs an effectively final copy, as p is reassigned for the second start
            // below.
            Phone first = p;
            Phone.waitFor("the skin", 5000, () -> first.call("AssetStore", "getSpx") != null);
            // Stopped only once the skin has arrived, so the next start with this id finds the
            // pushed sets in its record store files.
            p.stop();

            p = new Phone(ID).waitScreen("SplashScreen", 2000);
            assertEquals(220, p.call(p.call("Icons", "getBackgroundImage"), "getHeight"));
            p.waitScreen("MainMenu", 20000);
            assertEquals(Config.STYLE_REMOTE, p.call("Config", "getLoadState"));
            assertEquals(0x102040, p.get("Config", "colorBorder"));
            assertEquals(20, p.call(p.get("Icons", "sendImage"), "getHeight"));
            assertEquals(20, p.call("Icons", "getIconWidth"));
        } finally {
            p.stop();
            Phone.wipe(ID);
        }
    }
}
