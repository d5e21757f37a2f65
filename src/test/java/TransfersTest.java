import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

/**
 * What friends hand each other through the server stand-in: a profile picture picked from the
 * emulator's file system reaches a friend (and each screen asking for it while it is on its
 * way), a photo shared in a chat is taken on the other phone,
 * a friend shared in a chat gets a friend request from the one it was shared with.
 */
public class TransfersTest {
    /**
     * MicroEmulator's file system, given with --impl only to the phone that browses files.
     */
    private static final String FILE_SYSTEM = "org.microemu.cldc.file.FileSystem";
    /** A folder of these tests' own in MicroEmulator's file root "c/". */
    private static final File FOLDER = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/transfers");

    @Rule
    public final Phone.Lab lab = new Phone.Lab();

    @After
    public void removeFolder() {
        // listFiles gives null when the folder is absent, e.g. in tests that never made it. Only
        // plain files are removed, so the folder delete needs it empty.
        File[] files = FOLDER.listFiles();
        for (File f : files == null ? new File[0] : files) f.delete();
        FOLDER.delete();
    }

    /** The width of the first picture (ImageItem) on the screen. */
    private static Object pictureWidth(Phone p) throws Exception {
        Field image = p.cls("ImageItem").getDeclaredField("image");
        image.setAccessible(true);
        // Returns null when no ImageItem is on the screen, which fails the equality check.
        for (int i = 0; i < (Integer) p.call(p.screen(), "size"); i++) {
            Object item = p.call(p.screen(), "getItem", i);
            if (p.cls("ImageItem").isInstance(item)) return p.call(image.get(item), "getWidth");
        }
        return null;
    }

    /** Picks a file browser entry once the screen shows it focused (its menu is built on paint). */
    private static void open(Phone p, String name) throws Exception {
        Field menu = p.cls("ItemListScreen").getDeclaredField("menuItems");
        menu.setAccessible(true);
        p.focus(name);
        // menuItems is rebuilt on paint, so it reads "[name]" only once the focused entry is
        // drawn. Pressing FIRE earlier could act on the previous entry.
        Phone.waitFor(name + " shown", 5000, () -> String.valueOf(menu.get(p.screen())).equals("[" + name + "]"));
        p.press(Phone.FIRE);
    }

    private static Phone openChat(Phone p, String friend) throws Exception {
        return p.pick("Friends").waitScreen("FriendsScreen", 5000).pick(friend).waitScreen("ChatScreen", 5000);
    }

    @Test
    public void profilePictureFromFileReachesFriend() throws Exception {
        FOLDER.mkdirs();
        // A 64x48 PNG; its width, 64, is what the friend's phone must show.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(FOLDER, "me.png"));
        // Only this phone gets the file system implementation.
        Phone alice = lab.phone("--impl", FILE_SYSTEM).login("South Africa", "0821234567", "1234");
        Phone bob = lab.phone().login("United Kingdom", "07700900123", "5678");

        alice.pick("My Profile").waitScreen("ProfileScreen", 5000).ready().menu("Profile Pic from File");
        alice.waitScreen("FileBrowser", 5000);
        // The file root "c/", then the folder FOLDER names, then the file.
        for (String name : new String[] {"c/", "transfers/", "me.png"}) open(alice, name);

        openChat(bob, "Alice").waitText("has a new profile picture.", 10000).menu("View Profile Pic");
        bob.waitScreen("LoadingScreen", 5000).ready();
        assertEquals(64, pictureWidth(bob));
        // two listeners asking for the picture before it has come are both told
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // The loading screen's request id is the cache key for alice's picture.
        Object key = WidgetSlipsTest.field(bob.screen(), "requestId");
        // Two separate recorders ask for the same key. Each must get "onImageLoaded M", so one
        // request must not swallow the other.
        for (int i = 0; i < 2; i++) bob.call("ImageCache", "requestImage", key, 'M', WidgetSlipsTest.recorder(bob, "ImageListener", heard));
        Phone.waitFor("both told", 5000, () -> Collections.frequency(heard, "onImageLoaded M") == 2);
    }

    @Test
    public void photoSharedInChatIsTakenOnOtherPhone() throws Exception {
        // Set before the phones start: the emulator reports a camera whose snapshots are 160 wide,
        // the width checked at the end.
        System.setProperty("supports.video.capture", "true");
        System.setProperty("video.snapshot.encodings", "encoding=jpeg&width=160&height=120");
        Phone alice = lab.phone().login("South Africa", "0821234567", "1234");
        Phone bob = lab.phone().login("United Kingdom", "07700900123", "5678");

        openChat(alice, "Bob").menu("Share Photo");
        // The viewfinder is not a named screen, so the test waits for the CameraHelper to be
        // current.
        Phone.waitFor("the viewfinder", 5000, () -> alice.cls("CameraHelper").isInstance(alice.current()));
        // FIRE takes the photo and LEFT_SOFT confirms sending it.
        alice.press(Phone.FIRE).waitScreen("ConfirmAlert", 5000).press(Phone.LEFT_SOFT).waitText("Sending Complete", 10000);

        openChat(bob, "Alice").focus("New photo").menu("Accept");
        bob.waitText("Download Complete", 10000).menu("View").waitScreen("InfoAlert", 5000);
        assertEquals(160, pictureWidth(bob));
    }

    @Test
    public void friendSharedInChatGetsRequestFromRecipient() throws Exception {
        Phone alice = lab.phone().login("South Africa", "0821234567", "1234");
        Phone bob = lab.phone().login("United Kingdom", "07700900123", "5678");
        Phone carol = lab.phone().login("Nigeria", "08031234567", "4321");

        openChat(alice, "Bob").menu("Share Friend").waitScreen("ContactActionScreen", 5000).pick("Carol");
        alice.waitScreen("ChatScreen", 5000).waitText("Shared Carol", 5000);

        // Accepting the shared friend makes bob send carol a friend request.
        openChat(bob, "Alice").focus("New friend carol").menu("Accept");
        bob.waitScreen("MessageDialog", 5000).waitText("Your friend request has been sent to Carol.", 1000);
        carol.pick("Friends").waitScreen("FriendsScreen", 5000).focus("Bob").menu("Accept");
        // Carol accepts it, so her list counts bob as a friend.
        carol.waitText("Friends (2/2)", 5000);
    }
}
