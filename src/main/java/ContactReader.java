import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

/**
 * Read contact data from the PIM's addressbook
 */
public class ContactReader
{
  private static Vector names;
  private static Vector phones;

  public static boolean loadContacts()
  {
    // Loads only once; later calls return true without rereading, so contacts added since then are
    // not seen.
    if (names != null)
      return true; // already loaded

    // Initialize the name and phone lists
    ContactReader.names = new Vector();
    // The two vectors are parallel: a name and its phone share the same index.
    ContactReader.phones = new Vector();

    try
    {
      // Attempt to read the PIM
      String pimLists[];
      try
      {
        // On a security failure the lists are dropped, so a later call tries again.
        pimLists = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
      }
      catch (SecurityException e)
      {
        // MIDLet doesn't have permission to access contacts, or user denied permission
        names = null;
        return false;
      }
      
      for (int j = 0 ; j < pimLists.length ; j++)
      {
        PIMList pimList = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, pimLists[j]);
        Enumeration items = pimList.items();
        while (items.hasMoreElements())
        {
          try
          {
            PIMItem contact = (PIMItem)items.nextElement();
            String fields[] = null;

            // Tries four ways to read a name: the NAME array, then a single NAME string, then the
            // FORMATTED_NAME array, then a single FORMATTED_NAME string.
            try
            {
              // Try to read all the name parts from the contact
              fields = contact.getStringArray(Contact.NAME, Contact.ATTR_NONE);
            }
            catch (Throwable t)
            {
              try
              {
                // Try to read the name as a single string
                fields = new String[1];
                fields[0] = contact.getString(Contact.NAME, Contact.ATTR_NONE);
              }
              catch (Throwable t2)
              {
                try
                {
                  // Try to read all the formatted names from the contact
                  fields = contact.getStringArray(Contact.FORMATTED_NAME, Contact.ATTR_NONE);
                }
                catch (Throwable t3)
                {
                  // Try to read the formatted name as a single string
                  fields = new String[1];
                  fields[0] = contact.getString(Contact.FORMATTED_NAME, Contact.ATTR_NONE);
                }
              }
            }
            
            // Join the non-empty name parts into one name
            String name = "";
            for (int i = 0; i < fields.length; ++i)
            {
              // Skips null, the string "null" and empty parts. Each kept part is followed by a
              // space, so the name keeps a trailing space, e.g. "Ann Lee ".
              if (fields[i] != null && !fields[i].equals("null") && !fields[i].equals(""))
                name += fields[i] + " ";
            }
            
            // Read the phone number
            String phone = contact.getString(Contact.TEL, Contact.ATTR_NONE);

            // Add the data to the lists
            names.addElement(name);
            // The phone may be null when the contact has no TEL value.
            phones.addElement(phone);
          }
          catch (Throwable t) {/* ignore this individual record */}
        }
      }
    }
    catch (Throwable t) { /* ignore these lists */ }

    return true;
  }

  public static int size()
  {
    if (ContactReader.names == null)
      return 0;
    return ContactReader.names.size();
  }

  public static String getName(int index)
  {
    if (ContactReader.names == null)
      return null;
    return (String)ContactReader.names.elementAt(index);
  }

  public static String getPhoneForName(String name)
  {
    if (ContactReader.names == null)
      return null;
    for (int i = 0; i < names.size(); ++i)
    {
      // The first exact match wins, and it must include the trailing space.
      if (getName(i).equals(name))
        return (String)ContactReader.phones.elementAt(i);
    }
    return null;
  }
}
