import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * Guards mended slips of the model and its helpers: the image cache releases every listener of a
 * key, a deleted record stays deleted after the store is reopened, a chat opens on a touch device,
 * the overwrite question's Yes overwrites the file (after a tap on the file in the folder),
 * removeSeparators ends.
 */
public class ModelSlipsTest {
    @Rule
    public final Phone.Lab lab = new Phone.Lab();
    private Phone p;
    /**
     * Synchronized, as listeners may be called on the phone's threads while the test reads the
     * list.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void imageCacheReleasesEveryListenerOfAKey() throws Exception {
        p = lab.phone().login("South Africa", "0821234567", "1234");
        // three listeners on each of two keys, as requestImage registers them
        for (long key = 7; key <= 8; key++)
            for (int i = 0; i < 3; i++) p.call("ListenerRegistry", "registerListener", key, WidgetSlipsTest.recorder(p, "ImageListener", heard));
        p.call("ImageCache", "evictImage", 7L);
        assertEquals("released on eviction", 3, Collections.frequency(heard, "release "));
        p.call("ImageCache", "clearCache");
        // 6: key 7's three, released only once, plus key 8's three.
        assertEquals("released on clearing", 6, Collections.frequency(heard, "release "));
    }

    @Test
    public void deletedRecordStaysDeletedAfterReopening() throws Exception {
        p = lab.phone();
        // uncached, like the chat histories, which Clear Messages deletes by username
        Constructor<?> open = p.cls("RecordStorage").getDeclaredConstructor(String.class, boolean.class);
        Object store = open.newInstance("slips", true);
        p.call(store, "putString", "bob", "hello");
        p.call(store, "delete", "bob");
        // Reopened, so the read below goes to the store rather than to the open instance.
        p.call(store, "close");
        store = open.newInstance("slips", true);
        assertNull(p.call(store, "getString", "bob"));
        // A deleted key must take a new value.
        assertEquals("saved again", true, p.call(store, "putString", "bob", "again"));
        assertEquals("again", p.call(store, "getString", "bob"));
    }

    @Test
    public void chatOpensOnATouchDevice() throws Exception {
        p = lab.phone().login("South Africa", "0821234567", "1234");
        // after the setup's answer, whose settings packet would switch touch off again
        Phone.waitFor("the setup answered", 5000, () -> p.call("Settings", "getChatId") != null);
        p.call("Settings", "setTouchEnabled", true); // as the settings packet and the settings screen do
        p.pick("Friends").waitScreen("FriendsScreen", 5000).pick("Bob").waitScreen("ChatScreen", 5000);
        assertEquals("Bob", p.call(p.screen(), "getTitle"));
        // Opening the chat must leave touch on.
        assertEquals(true, p.call("Settings", "isTouchEnabled"));
    }

    @Test
    public void overwriteYesWritesTheFile() throws Exception {
        // MicroEmulator's file system: its roots are the folders in ~/.microemulator/filesystem
        p = lab.phone("--impl", "org.microemu.cldc.file.FileSystem").welcome();
        File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/slips-overwrite.txt");
        // Creates the root c, which the browser lists as c/.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "old".getBytes());
        try {
            // as an accepted incoming file is saved (TransferRequest)
            p.call("FileBrowser", "startSave", WidgetSlipsTest.recorder(p, "FileTransferListener", heard), p.screen(), file.getName(), "new".getBytes());
            // the roots come from a thread of their own: the item acts once painted, when the menu offers it
            p.waitScreen("FileBrowser", 5000).focus("c/");
            // FIRE before the roots are painted would not act.
            Phone.waitFor("the roots painted", 5000, () -> String.valueOf(WidgetSlipsTest.field(p.screen(), "menuItems")).equals("[c/]"));
            p.press(Phone.FIRE);
            p.pick(file.getName()); // a file is no folder: Save still writes into c/
            p.pick("Save").waitText("Would you like to overwrite", 5000).press(Phone.LEFT_SOFT); // Yes
            // Waits for the listener's report before checking the file.
            Phone.waitFor("the file saved", 5000, () -> !heard.isEmpty());
            assertEquals("[onFileSaved " + file.getName() + "]", heard.toString());
            assertEquals("new", new String(Files.readAllBytes(file.toPath())));
        } finally {
            // In finally, so no file is left in the home folder when the test fails.
            file.delete();
            System.clearProperty("microedition.io.file.FileConnection.version"); // set JVM-wide by the file system
        }
    }

    /**
     * A loop that never ends fails the test after 10 s instead of hanging the run.
     */
    @Test(timeout = 10000)
    public void removeSeparatorsEnds() throws Exception {
        p = lab.phone();
        // The separator is the connection's own, not a copy of its value.
        String separator = (String) p.call(p.get("Twogo", "connection"), "getSeparator");
        assertEquals("ab", p.call("GraphicsTextUtil", "removeSeparators", "a" + separator + "b"));
    }
}
