/**
 * Offers a static write method for debug text; calling it has no effect.
 */
public class DebugLog {

    public static void write(String message) {
    }

}
