/*
 * Stand-in for the phone's address book (JSR-75 PIM), which MicroEmulator lacks.
 * It runs on the desktop JVM under the emulator and is not part of the MIDlet.
 * Only the members the MIDlet calls are here.
 *
 * The phone has one contact list, "Contacts", read from a text file (see TextContactList).
 */
package javax.microedition.pim;

public class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final String LIST_NAME = "Contacts";
    private static PIM instance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new PIM();
        }
        return instance;
    }

    /** The names of the lists of the given type: one contact list, no other kind. */
    public String[] listPIMLists(int pimListType) {
        if (pimListType == CONTACT_LIST) {
            return new String[] { LIST_NAME };
        }
        return new String[0];
    }

    public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
        // An invalid type or mode gives PIMException here. JSR-75 throws IllegalArgumentException
        // for these.
        if (pimListType != CONTACT_LIST || !LIST_NAME.equals(name)) {
            throw new PIMException("no such list: " + name);
        }
        if (mode != READ_ONLY) {
            throw new PIMException("the list is read-only");
        }
        return new TextContactList(System.getProperty(TextContactList.FILE_PROPERTY));
    }
}
