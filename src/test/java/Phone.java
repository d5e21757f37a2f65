import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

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
        loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
        List<String> line = new ArrayList<>(Arrays.asList("--usesystemclassloader", "--propertiesjad", "target/chatbox.jad"));
        if (id != null) line.addAll(Arrays.asList("--rms", "file", "--id", id));
        line.addAll(Arrays.asList(args));
        line.add("Twogo");
        // runs startApp on this thread
        cls("org.microemu.app.Headless").getMethod("main", String[].class).invoke(null, (Object) line.toArray(new String[0]));
        Object device = call("org.microemu.device.DeviceFactory", "getDevice");
        input = call(device, "getInputMethod");
        for (Object b : (Vector<?>) call(device, "getButtons")) buttons.put((String) call(b, "getName"), b);
    }

    /** Deletes the record stores that phones started with this id keep. */
    public static void wipe(String id) throws Exception {
        Path dir = new File(System.getProperty("user.home"), ".microemulator/" + id).toPath();
        if (Files.exists(dir))
            try (Stream<Path> s = Files.walk(dir)) {
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
    }

    public Class<?> cls(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    /** Calls a method: a static one of the class named by target when it is a String, else one of target. */
    public Object call(Object target, String method, Object... args) throws Exception {
        boolean named = target instanceof String;
        for (Class<?> c = named ? cls((String) target) : target.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(method) && m.getParameterCount() == args.length)
                    try {
                        m.setAccessible(true);
                        return m.invoke(named ? null : target, args);
                    } catch (RuntimeException wrongTypesOrClosed) {
                        // an overload, or a JDK member closed to reflection: try the next
                    }
        throw new NoSuchMethodException(target + "." + method);
    }

    /** A static field of one of the MIDlet's classes, e.g. get("Twogo", "chatList"). */
    public Object get(String cls, String field) throws Exception {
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
        for (String n : names) key(Objects.requireNonNull(buttons.get(n), n), '\0');
        return this;
    }

    /** Types on the computer keyboard: a Canvas gets each char's code, a TextBox the chars. */
    public Phone type(String text) throws Exception {
        for (char c : text.toCharArray()) key(buttons.get("1"), c);
        return this;
    }

    private void key(Object button, char c) throws Exception {
        Class<?> b = cls("org.microemu.device.j2se.J2SEButton");
        input.getClass().getMethod("buttonPressed", b, char.class).invoke(input, button, c);
        input.getClass().getMethod("buttonReleased", b, char.class).invoke(input, button, c);
        Thread.sleep(60); // the device sends the release 50 ms later
        idle();
    }

    /** Picks a command of the system screen shown (TextBox, Form, List) by its label. */
    public Phone command(String label) throws Exception {
        Object d = current();
        for (Object c : (Vector<?>) call(d, "getCommands"))
            if (label.equals(call(c, "getLabel"))) {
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
        call(display(), "callSerially", (Runnable) done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("event thread busy");
        return this;
    }

    /** Polls condition every 25 ms until it holds; fails after millis. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Thread.sleep(25))
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits until the app's screen is of the class named (a subclass counts too). */
    public Phone waitScreen(String name, long millis) throws Exception {
        Class<?> c = cls(name);
        waitFor(name, millis, () -> {
            try {
                return c.isInstance(screen());
            } catch (Exception e) {
                return false;
            }
        });
        return this;
    }

    /** Ends the MIDlet (destroyApp) and the emulator's threads. */
    public void stop() throws Exception {
        Object da = displayAccess();
        call("org.microemu.app.Common", "dispose");
        call(da, "clean");
        Field t = input.getClass().getDeclaredField("keyReleasedDelayTimer");
        t.setAccessible(true);
        ((Timer) t.get(input)).cancel();
    }
}
