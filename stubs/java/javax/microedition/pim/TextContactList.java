/*
 * Stand-in for the phone's address book (JSR-75 PIM), which MicroEmulator lacks.
 * It runs on the desktop JVM under the emulator and is not part of the MIDlet.
 *
 * The phone's contact list, read from a plain text file (UTF-8) each time the list is opened.
 * The Java system property "pim.contacts" names the file; when it is not set the address book
 * is empty. One contact a line:
 *
 *     name;phone
 *
 * split at the last ';' and trimmed, e.g. "Ann Lee;+27 82 555 0101". A line with no ';' (or
 * nothing after it) is a contact with a name and no phone number. Empty lines and lines
 * starting with '#' are skipped.
 *
 * The name is kept whole: it is the contact's FORMATTED_NAME, and in the NAME array it is the
 * given name (index 1) with the family name (index 0) and the other parts left empty.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

class TextContactList implements PIMList {

    static final String FILE_PROPERTY = "pim.contacts";

    private final Vector contacts = new Vector();

    TextContactList(String fileName) throws PIMException {
        if (fileName == null) {
            return;
        }
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    int cut = line.lastIndexOf(';');
                    if (cut < 0) {
                        contacts.addElement(new TextContact(line, null));
                    } else {
                        String phone = line.substring(cut + 1).trim();
                        contacts.addElement(new TextContact(line.substring(0, cut).trim(),
                                phone.length() == 0 ? null : phone));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException("cannot read contacts file " + fileName + ": " + e);
        }
    }

    public Enumeration items() throws PIMException {
        return contacts.elements();
    }

    /** One line of the file. */
    static class TextContact implements Contact {

        private static final int NAME_GIVEN = 1;
        private static final int NAME_PARTS = 5;

        private final String name;
        private final String phone;

        TextContact(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }

        public String[] getStringArray(int field, int index) {
            if (field != NAME) {
                throw new IllegalArgumentException("not a string array field: " + field);
            }
            if (index != 0) {
                throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
            }
            String[] parts = new String[NAME_PARTS];
            parts[NAME_GIVEN] = name;
            return parts;
        }

        public String getString(int field, int index) {
            String value;
            if (field == FORMATTED_NAME) {
                value = name;
            } else if (field == TEL) {
                value = phone;
            } else {
                // A string field this stub does not hold, such as NOTE, gives
                // IllegalArgumentException. JSR-75 throws UnsupportedFieldException for a valid
                // field the item lacks.
                throw new IllegalArgumentException("not a string field: " + field);
            }
            if (value == null || index != 0) {
                throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
            }
            return value;
        }
    }
}
