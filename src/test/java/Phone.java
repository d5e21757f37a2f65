import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;

/**
 * One handset for UI tests: the MIDlet Twogo in MicroEmulator headless (default device, 176x220),
 * started with target/chatbox.jad. Each phone has a class loader of its own holding the emulator
 * and target/classes, so several phones, each with its own statics, run in one JVM; reach them
 * with call/get. Keys go through the device's input method, as from its keypad or a keyboard,
 * and reach the MIDlet on the emulator's event thread.
 */
public class Phone {
    /** Button names of the default device; its key codes: SOFT1 -6, SOFT2 -7, SELECT -5 (FIRE),
     *  UP -1, DOWN -2, LEFT -3, RIGHT -4, "0".."9" 48..57, ASTERISK 42, POUND 35. */
    public static final String LEFT_SOFT = "SOFT1", RIGHT_SOFT = "SOFT2", FIRE = "SELECT",
            UP = "UP", DOWN = "DOWN", LEFT = "LEFT", RIGHT = "RIGHT", STAR = "ASTERISK", POUND = "POUND";

    /**
     * One loader per phone: classes loaded through it, and their statics, belong to this phone
     * alone.
     */
    private final URLClassLoader loader;
    private final Object input;
    private final Map<String, Object> buttons = new HashMap<>();

    /** A phone whose record stores live in memory: empty at every start. */
    public Phone() throws Exception {
        this(null);
    }

    /**
     * id null: record stores in memory; else in files under ~/.microemulator/ID/, kept from one
     * start to the next (wipe(ID) empties them). args: more emulator options, e.g.
     * "--resizableDevice", "240", "320".
     */
    public Phone(String id, String... args) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String p : System.getProperty("java.class.path").split(File.pathSeparator))
            urls.add(new File(p).toURI().toURL());
        // The parent skips the application class loader, so the class path's classes load again
        // here instead of being shared between phones.
        loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
        List<String> line = new ArrayList<>(Arrays.asList("--usesystemclassloader", "--propertiesjad", "target/chatbox.jad"));
        if (id != null) line.addAll(Arrays.asList("--rms", "file", "--id", id));
        line.addAll(Arrays.asList(args));
        line.add("Twogo");
        // runs startApp on this thread
        cls("org.microemu.app.Headless").getMethod("main", String[].class).invoke(null, (Object) line.toArray(new String[0]));
        Object device = call("org.microemu.device.DeviceFactory", "getDevice");
        input = call(device, "getInputMethod");
        // Buttons by name, as press looks them up.
        for (Object b : (Vector<?>) call(device, "getButtons")) buttons.put((String) call(b, "getName"), b);
    }

    /** Deletes the record stores that phones started with this id keep. */
    public static void wipe(String id) throws Exception {
        Path dir = new File(System.getProperty("user.home"), ".microemulator/" + id).toPath();
        if (Files.exists(dir))
            try (Stream<Path> s = Files.walk(dir)) {
                // Deepest paths first: a directory deletes only once it is empty.
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
    }

    public Class<?> cls(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    /** Calls a method: a static one of the class named by target when it is a String, else one of target. */
    public Object call(Object target, String method, Object... args) throws Exception {
        boolean named = target instanceof String;
        // Walks up the superclasses, since getDeclaredMethods gives only the class's own methods,
        // private ones included.
        for (Class<?> c = named ? cls((String) target) : target.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(method) && m.getParameterCount() == args.length)
                    try {
                        // A refused setAccessible or wrong argument types throw RuntimeExceptions
                        // and move on to the next candidate; an exception from inside the method
                        // arrives as InvocationTargetException and propagates.
                        m.setAccessible(true);
                        return m.invoke(named ? null : target, args);
                    } catch (RuntimeException wrongTypesOrClosed) {
                        // an overload, or a JDK member closed to reflection: try the next
                    }
        // Reached when no method matches or every candidate refused the arguments.
        throw new NoSuchMethodException(target + "." + method);
    }

    /** A static field of one of the MIDlet's classes, e.g. get("Twogo", "friendsScreen"). */
    public Object get(String cls, String field) throws Exception {
        // Declared fields only: a static inherited from a superclass is not found by naming the
        // subclass.
        Field f = cls(cls).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private Object display() throws Exception {
        return call("javax.microedition.lcdui.Display", "getDisplay", call("org.microemu.MIDletBridge", "getCurrentMIDlet"));
    }

    private Object displayAccess() throws Exception {
        return call(call("org.microemu.MIDletBridge", "getMIDletAccess"), "getDisplayAccess");
    }

    /** What the phone shows: AppCanvas or a system screen such as a TextBox. */
    public Object current() throws Exception {
        return call(display(), "getCurrent");
    }

    /** The app's screen on AppCanvas; null while a system screen is shown. */
    public Object screen() throws Exception {
        return cls("AppCanvas").isInstance(current()) ? call("AppCanvas", "getCurrentScreen") : null;
    }

    /** Presses and releases buttons in turn, e.g. press(DOWN, DOWN, FIRE) or press("2", "2"). */
    public Phone press(String... names) throws Exception {
        // An unknown button name throws, with the name as message.
        for (String n : names) key(Objects.requireNonNull(buttons.get(n), n), '\0');
        return this;
    }

    /** Types on the computer keyboard: a Canvas gets each char's code, a TextBox the chars. */
    public Phone type(String text) throws Exception {
        // Every char goes through button 1, carrying the char itself.
        for (char c : text.toCharArray()) key(buttons.get("1"), c);
        return this;
    }

    private void key(Object button, char c) throws Exception {
        Class<?> b = cls("org.microemu.device.j2se.J2SEButton");
        input.getClass().getMethod("buttonPressed", b, char.class).invoke(input, button, c);
        input.getClass().getMethod("buttonReleased", b, char.class).invoke(input, button, c);
        Thread.sleep(60); // the device sends the release 50 ms later
        // Then waits for the events the key queued.
        idle();
    }

    /** Picks a command of the system screen shown (TextBox, Form, List) by its label. */
    public Phone command(String label) throws Exception {
        Object d = current();
        for (Object c : (Vector<?>) call(d, "getCommands"))
            if (label.equals(call(c, "getLabel"))) {
                // Delivered through display access, as a command the user picked.
                call(displayAccess(), "commandAction", c, d);
                return idle();
            }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** A pointer tap at x, y on the screen. */
    public Phone tap(int x, int y) throws Exception {
        Object da = displayAccess();
        call(da, "pointerPressed", x, y);
        call(da, "pointerReleased", x, y);
        return idle();
    }

    /** Waits until the events queued so far have been handled on the event thread. */
    public Phone idle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events queued before it, so the count down marks them
        // handled.
        call(display(), "callSerially", (Runnable) done::countDown);
        // Fails rather than blocking forever when the event thread is stuck.
        if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("event thread busy");
        return this;
    }

    /**
     * Polls condition every 25 ms until it holds (an exception counts as not yet); fails after
     * three times millis, so slower machines pass too.
     */
    public static void waitFor(String what, long millis, Callable<Boolean> condition) throws InterruptedException {
        // Checked first, then every 25 ms; waitFor(x, 5000, c) gives up after 15 s.
        for (long end = System.currentTimeMillis() + 3 * millis; !holds(condition); Thread.sleep(25))
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception notYet) {
            return false;
        }
    }

    /** Waits until the app's screen is of the class named (a subclass counts too). */
    public Phone waitScreen(String name, long millis) throws Exception {
        Class<?> c = cls(name);
        // False while a system screen shows, as screen() is then null.
        waitFor(name, millis, () -> c.isInstance(screen()));
        return this;
    }

    /** What an item shows: its text, the words of a markup line, a bubble's subject and lines, a message screen's message. */
    public String text(Object item) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields()) {
                // Matched by name in every class of the hierarchy.
                if (!Arrays.asList("text", "items", "lines", "subject", "message").contains(f.getName())) continue;
                f.setAccessible(true);
                Object v = f.get(item);
                if (v instanceof String) b.append(v).append(' ');
                else if (v instanceof String[]) b.append(String.join(" ", (String[]) v)).append(' ');
                else if (v instanceof Vector) for (Object o : (Vector<?>) v) if (o instanceof String) b.append(o);
            }
        // trim drops the space left after the last string.
        return b.toString().trim();
    }

    /** The texts of the items on the app's screen, or of a system List. */
    public List<String> texts() throws Exception {
        List<String> t = new ArrayList<>();
        Object s = screen();
        if (s == null) {
            Object l = current();
            // A system List has no app screen; its strings are read instead.
            for (int i = 0; i < (Integer) call(l, "size"); i++) t.add((String) call(l, "getString", i));
        } else {
            if (cls("MessageScreen").isInstance(s)) t.add(text(s)); // its message is drawn, not an item
            for (int i = 0; i < (Integer) call(s, "size"); i++) t.add(text(call(s, "getItem", i)));
        }
        return t;
    }

    /** Waits until the screen shows the text (lines wrapped over several items count too). */
    public Phone waitText(String text, long millis) throws Exception {
        // Whitespace runs on the screen collapse to one space, so the text given must use single
        // spaces.
        waitFor("'" + text + "' on the screen", millis, () -> String.join(" ", texts()).replaceAll("\\s+", " ").contains(text));
        return this;
    }

    /** Waits until the app's screen has left its loading state. */
    public Phone ready() throws Exception {
        // ItemListScreen's backOnly is read as the loading flag; the screen is ready once it is
        // false.
        Field loading = cls("ItemListScreen").getDeclaredField("backOnly");
        loading.setAccessible(true);
        // A null screen, or one that is no ItemListScreen, throws here and counts as still
        // loading.
        waitFor("the screen to load", 10000, () -> !loading.getBoolean(screen()));
        return this;
    }

    /** Moves the focus down to the item whose text starts with the text given, once the screen has loaded. */
    public Phone focus(String text) throws Exception {
        waitText(text, 5000).ready();
        Object s = screen();
        // Only moves down from the current focus, so the item must lie below it; gives up after 41
        // presses.
        for (int n = 0; !text(call(s, "getCurrentItem")).startsWith(text); n++) {
            if (n > 40) throw new AssertionError("no item " + text + " in " + texts());
            press(DOWN);
        }
        return this;
    }

    /** Focuses the item whose text starts with the text given and selects it. */
    public Phone pick(String text) throws Exception {
        return focus(text).press(FIRE);
    }

    /** Opens the screen's menu (left soft key) and picks the entry labelled so. */
    public Phone menu(String label) throws Exception {
        return press(LEFT_SOFT).choose(label);
    }

    /** Picks the entry labelled so in the menu open on the screen. */
    public Phone choose(String label) throws Exception {
        Class<?> c = cls("ItemListScreen");
        Field items = c.getDeclaredField("menuItems"), selected = c.getDeclaredField("menuSelected");
        items.setAccessible(true);
        selected.setAccessible(true);
        Object s = screen();
        Vector<?> labels = (Vector<?>) items.get(s);
        // Checked first, so a missing entry fails at once instead of pressing DOWN forever.
        if (labels == null || !labels.contains(label)) throw new AssertionError("no menu entry " + label + " in " + labels);
        // A selected index below 0 counts as none; DOWN until the entry under the selection is the
        // label.
        for (int at; (at = selected.getInt(s)) < 0 || !label.equals(labels.elementAt(at)); ) press(DOWN);
        return press(FIRE);
    }

    /** Edits the focused field in the phone's edit box: opens it, types, picks Done. */
    public Phone enter(String text) throws Exception {
        press(FIRE);
        // The edit box is a system TextBox, so there is no app screen while it is open.
        waitFor("the edit box", 5000, () -> screen() == null);
        return type(text).command("Done");
    }

    /** Signs in and waits for the main menu. */
    public Phone login(String country, String number, String pin) throws Exception {
        return signIn(country, number, pin).waitScreen("MainMenu", 10000);
    }

    /** Waits for the welcome screen of a new install, with its country list under way. */
    public Phone welcome() throws Exception {
        waitScreen("WelcomeScreen", 20000);
        Field location = cls("LocationScreen").getDeclaredField("instance");
        location.setAccessible(true);
        // The country list has begun once LocationScreen.instance is set.
        waitFor("the country list", 10000, () -> location.get(null) != null);
        return this;
    }

    /**
     * From the welcome screen as a user goes: Continue, the country, the mobile number (its first
     * digit opens the edit box), Continue.
     */
    public Phone enterNumber(String country, String number) throws Exception {
        welcome().press(FIRE).pick(country).waitScreen("MobileNumberScreen", 5000);
        press(number.substring(0, 1)).type(number.substring(1)).command("Done");
        // DOWN to Continue below the number, FIRE to press it.
        return press(DOWN, FIRE);
    }

    /** Signs in from a new install: the number, then the PIN and Login. */
    public Phone signIn(String country, String number, String pin) throws Exception {
        enterNumber(country, number).waitScreen("LoginScreen", 10000).ready();
        // The PIN goes in like the number: first digit from the keypad, the rest typed.
        press(pin.substring(0, 1)).type(pin.substring(1)).command("Done");
        // DOWN to Login, then FIRE.
        return press(DOWN, FIRE);
    }

    /** Ends the MIDlet (destroyApp) and the emulator's threads. */
    public void stop() throws Exception {
        // Fetched before dispose, as it is reached through the current MIDlet.
        Object da = displayAccess();
        call("org.microemu.app.Common", "dispose");
        call(da, "clean");
        // The input method's release timer runs a thread of its own; cancel ends it.
        Field t = input.getClass().getDeclaredField("keyReleasedDelayTimer");
        t.setAccessible(true);
        ((Timer) t.get(input)).cancel();
    }

    /**
     * A test's rule: the server stand-in, started before any phone (a client with no server fails
     * over to the fixed address in Twogo), and the phones made through it; all stop after the test.
     */
    public static class Lab extends ExternalResource {
        /**
         * A fresh server per test, as the rule makes a new Lab for each, seeded from
         * stubs/seed.txt.
         */
        private final chatserver.ChatServer server = new chatserver.ChatServer("stubs/seed.txt");
        private final List<Phone> phones = new ArrayList<>();

        protected void before() throws Exception {
            server.start();
        }

        /** A new phone with record stores in memory; args as for Phone(id, args). */
        public Phone phone(String... args) throws Exception {
            // Lab phones keep record stores in memory, so each one starts as a new install.
            Phone p = new Phone(null, args);
            phones.add(p);
            return p;
        }

        protected void after() {
            for (Phone p : phones)
                try {
                    p.stop();
                } catch (Exception stoppedAlready) {
                    // the test ended it itself
                }
            server.stop();
        }
    }
}
