/*
 * Stand-in for the phone's address book (JSR-75 PIM), which MicroEmulator lacks.
 * It runs on the desktop JVM under the emulator and is not part of the MIDlet.
 */
package javax.microedition.pim;

public interface PIMItem {

    int ATTR_NONE = 0;

    /**
     * The value at the given index of a string array field. Throws IllegalArgumentException if
     * the field is not a string array field, IndexOutOfBoundsException if it has no such value.
     */
    String[] getStringArray(int field, int index);

    /**
     * The value at the given index of a string field. Throws IllegalArgumentException if the
     * field is not a string field, IndexOutOfBoundsException if it has no such value.
     */
    String getString(int field, int index);
}
