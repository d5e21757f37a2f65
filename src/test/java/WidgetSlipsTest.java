import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * Guards mended slips of the UI toolkit: the smiley grid's pager and its swipe, the tap on a
 * scrolled colour list, the date field's stop after "Invalid day", the text field's editor owner.
 * The popups are laid on the screen shown, as the chat and settings screens lay them, and driven
 * with keys and the pointer; on a 240x120 screen the grid of 43 smileys has 11 columns and scrolls.
 */
public class WidgetSlipsTest {
    @Rule
    public final Phone.Lab lab = new Phone.Lab();
    private Phone p;
    /** What a popup told its listener: method and last argument. */
    private final List<String> heard = new ArrayList<>();

    /** A field of an object, or a static one when o is a Class. */
    static Object field(Object o, String name) throws Exception {
        // The loop has no exit test: it ends by returning or by rethrowing once a class has no
        // superclass.
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); ; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // A static field is read with a null target.
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
    }

    /** A stand-in listener of the app's interface named: it records "method lastArgument" into heard and answers true where asked. */
    static Object recorder(Phone p, String type, List<String> heard) throws Exception {
        Class<?> c = p.cls(type);
        return Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, (self, m, a) -> {
            // Object's methods are answered here and not recorded, so the proxy can be compared,
            // hashed and printed.
            if (m.getDeclaringClass() == Object.class) // equals, hashCode, toString
                return m.getName().equals("equals") ? self == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(self) : type;
            // A method without arguments gives a null array and is recorded as its name and a
            // space.
            heard.add(m.getName() + " " + (a == null ? "" : a[a.length - 1]));
            // A null answer suits only void or object returns; a null for another primitive return
            // would throw on unboxing.
            return m.getReturnType() == boolean.class ? true : null;
        });
    }

    /** A new popup of the class named, its listener recording into heard, laid on the screen shown. */
    private Object popup(String cls, String listenerType) throws Exception {
        // Each popup gets a fresh phone on a 240x120 screen, where 43 smileys lie in 11 columns
        // and scroll.
        p = lab.phone("--resizableDevice", "240", "120").welcome();
        // The constructor taking only the listener, opened by reflection.
        Constructor<?> c = p.cls(cls).getDeclaredConstructor(p.cls(listenerType));
        c.setAccessible(true);
        Object view = c.newInstance(recorder(p, listenerType, heard));
        p.call(p.screen(), "setOverlay", view);
        // Lets the overlay lay itself out and paint before keys reach it.
        p.idle();
        return view;
    }

    @Test
    public void leftFromAShortLastRowStaysInTheGrid() throws Exception {
        Object pager = field(popup("ItemListView", "ResultListener"), "pager");
        // 43 smileys in rows of 11: 0..10, 11..21, 22..32 and 33..42.
        assertEquals(11, p.call(pager, "getColumns"));
        // the last row holds 33..42, one short of a full row
        p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.LEFT);
        assertEquals(42, p.call(pager, "getSelected"));
    }

    @Test
    public void swipeLowInTheGridScrollsAndKeepsTheSelectionInView() throws Exception {
        Object pager = field(popup("ItemListView", "ResultListener"), "pager");
        p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN); // to 33, in the bottom row of the last page
        assertEquals(33, p.call(pager, "getSelected"));
        // An offset of 11 means one row of 11 is scrolled out of view.
        assertEquals(11, p.call(pager, "getScrollOffset"));
        // a swipe down that starts in the lower part of the popup, clear of the smileys
        int bottom = (Integer) field(p.cls("ItemListView"), "listY") + (Integer) field(p.cls("ItemListView"), "listHeight");
        // Pointer events go through the emulator's display so they reach the overlay as a touch
        // would.
        Object da = p.call(p.call("org.microemu.MIDletBridge", "getMIDletAccess"), "getDisplayAccess");
        p.call(da, "pointerPressed", 200, bottom - 6);
        p.call(da, "pointerDragged", 200, bottom + 14);
        p.call(da, "pointerReleased", 200, bottom + 14);
        p.idle();
        assertEquals("scrolled back a row", 0, p.call(pager, "getScrollOffset"));
        // 33 is now the first cell of the next page: the selection moves to the first visible one
        assertEquals(0, p.call(pager, "getSelected"));
    }

    @Test
    public void tapOnAScrolledColourListPicksTheRowUnderIt() throws Exception {
        Object picker = popup("ColorPicker", "MenuListener");
        // Five DOWNs from the top scroll the colour list until index 2 is the first row shown.
        for (int i = 0; i < 5; i++) p.press(Phone.DOWN);
        int first = (Integer) field(picker, "firstVisible");
        assertEquals(2, first);
        // twice on the top row shown: the first tap selects it, the second picks it
        int y = (Integer) field(picker.getClass(), "listY") + (Integer) field(picker.getClass(), "margin") + 3;
        p.tap(120, y).tap(120, y);
        // Only one choice may be heard, and it must name the colour at index first. The selecting
        // tap must tell the listener nothing.
        assertEquals("[onItemChosen " + ((String[]) p.get("AppConstants", "colorNames"))[first] + "]", heard.toString());
    }

    @Test
    public void invalidDateIsNotSentForChecking() throws Exception {
        p = lab.phone();
        p.enterNumber("South Africa", "0825550000").waitText("is not yet registered", 5000);
        p.press(Phone.FIRE).waitScreen("RegistrationForm", 5000);
        // date of birth 31 Feb last year (no year check stops it first): day, month from the menu, year
        p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, "3").type("1").command("Done");
        p.press(Phone.RIGHT, Phone.FIRE).choose("Feb");
        // "2" and then the rest of last year's digits enter the whole year.
        p.press(Phone.RIGHT, "2").type(String.valueOf(LocalDate.now().getYear() - 1).substring(1)).command("Done");
        Object birth = p.call(p.screen(), "getCurrentItem");
        Phone.waitFor("the date checked", 5000, () -> (Byte) field(birth, "status") == 0);
        Thread.sleep(1000); // the server would have answered by now, had it been asked
        // errorLines may hold empty lines; joining and trimming leaves the message alone.
        assertEquals("Invalid day", String.join(" ", (String[]) field(birth, "errorLines")).trim());
    }

    @Test
    public void textFieldEditorGetsTheNewOwner() throws Exception {
        p = lab.phone().welcome();
        Constructor<?> c = p.cls("TextField").getDeclaredConstructor(String.class, int.class, p.cls("ResultListener"), p.cls("ItemCommandListener"));
        // Built with no listeners; only the owner matters here.
        Object text = c.newInstance("Name:", 10, null, null);
        Object screen = p.screen();
        p.call(text, "setOwner", screen);
        // setOwner must pass the new screen on to the editor's canvas.
        assertSame(screen, field(field(text, "editor"), "canvas"));
    }
}
