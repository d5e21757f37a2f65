/*
 * Stand-in for the phone's address book (JSR-75 PIM), which MicroEmulator lacks.
 * It runs on the desktop JVM under the emulator and is not part of the MIDlet.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    Enumeration items() throws PIMException;
}
