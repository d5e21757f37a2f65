import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The phone's address book and camera stand-ins reach the jobs that use them: friends added from
 * the phonebook (the request waits for the next login), a profile picture taken with the camera.
 */
public class DevicesTest {
    @Rule
    public final Phone.Lab lab = new Phone.Lab();
    private Phone p;

    @Before
    public void login() throws Exception {
        // The contacts file, camera support and the JPEG snapshot size of 160 by 120 are set here
        // for the phone started below.
        System.setProperty("pim.contacts", "stubs/contacts.txt");
        System.setProperty("supports.video.capture", "true");
        System.setProperty("video.snapshot.encodings", "encoding=jpeg&width=160&height=120");
        p = lab.phone().login("South Africa", "0821234567", "1234");
    }


    @Test
    public void phonebookContactsAreOfferedAsFriends() throws Exception {
        p.pick("Add Friends").waitScreen("AddFriendMenu", 5000).pick("From Phonebook");
        p.waitScreen("AddFriendsScreen", 5000);
        // The three contacts from the file come first, then the Add row.
        assertEquals(Arrays.asList("Ann Lee", "Bongani Dube", "Carla Mendes", "Add"), p.texts());
        // Bongani's number is typed with a leading 0: it takes Alice's dialling code, 27
        p.press(Phone.DOWN, Phone.FIRE).pick("Add").waitText("Your friend requests have been sent.", 5000);
        Phone dan = lab.phone().login("South Africa", "0835550202", "1357");
        dan.pick("Friends").waitScreen("FriendsScreen", 5000).focus("Alice").menu("Accept");
        // FIRE closes the "requests sent" dialog; the next dialog reports the acceptance under
        // Dan's name.
        p.press(Phone.FIRE).waitScreen("MessageDialog", 5000).waitText("Your friend request has been sent to Dan.", 1000);
        // Friends (1/3): Alice now has three friends, of whom only Dan is online.
        p.press(Phone.FIRE, Phone.RIGHT_SOFT).waitScreen("MainMenu", 5000).waitText("Friends (1/3)", 5000);
    }

    @Test
    public void cameraSnapshotBecomesTheProfilePicture() throws Exception {
        p.pick("My Profile").waitScreen("ProfileScreen", 5000).ready().menu("Profile Pic from Cam");
        // The viewfinder isn't drawn on AppCanvas, so screen() is null there and waitScreen can't
        // be used; the test checks the displayable itself.
        Phone.waitFor("the viewfinder", 5000, () -> p.cls("CameraHelper").isInstance(p.current()));
        p.press(Phone.FIRE).waitScreen("ConfirmAlert", 5000);
        // Item 1 of the confirm alert holds the preview image.
        Object preview = p.call(p.screen(), "getItem", 1);
        Field image = p.cls("ImageItem").getDeclaredField("image");
        image.setAccessible(true);
        // 160 is the snapshot width set in the encodings property.
        assertEquals(160, p.call(image.get(preview), "getWidth"));
        // The left soft key accepts the picture and returns to the profile.
        p.press(Phone.LEFT_SOFT).waitScreen("ProfileScreen", 5000);
        Field sent = p.cls("PictureUploader").getDeclaredField("sentCount");
        Phone.waitFor("the picture upload", 5000, () -> sent.getInt(null) == 1);
    }
}
