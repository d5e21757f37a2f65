/*
 * Stand-in for the phone's address book (JSR-75 PIM), which MicroEmulator lacks.
 * It runs on the desktop JVM under the emulator and is not part of the MIDlet.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {

    /** String field: the whole name as shown. */
    int FORMATTED_NAME = 105;
    /** String array field: index 0 is the family name, 1 the given name (2 to 4 other parts). */
    int NAME = 106;
    /** String field: a phone number. */
    int TEL = 115;
}
