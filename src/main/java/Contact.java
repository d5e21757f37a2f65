/*
 * Keeps a static registry of contacts in two structures that are updated together: a Vector sorted
 * by list-item text, compared without case, and a Hashtable keyed by lowercased address. The add
 * methods register the contact, insert it in sorted order and then rebuild the application's
 * lists. Index lookups and address lookups return null when nothing fits, and typed lookups filter
 * for Buddy, ChatContact or FriendRequestItem. Service types come from matching the address
 * against the configured domains.
 */
import java.util.Hashtable;
import java.util.Vector;

public class Contact implements MenuListener {
   /**
    * Shared RecentList of chat contacts.
    */
   public static final RecentList queue = new RecentList();
   private static final Vector contacts = new Vector();
   /**
    * Keys are always lowercased addresses; the lookup methods lowercase their argument to match.
    */
   private static final Hashtable byAddress = new Hashtable();
   protected String address;
   protected String displayName;
   public FriendGroup account;
   public Character initial;
   protected OptionItem listItem;

   /**
    * Types 0 to 5 map to fixed resource ids; any other type gives 0.
    */
   public static int iconIndex(int type) {
      int resourceId = 0;
      switch(type) {
      case 0:
         resourceId = 13;
         break;
      case 1:
         resourceId = 14;
         break;
      case 2:
         resourceId = 15;
         break;
      case 3:
         resourceId = 16;
         break;
      case 4:
         resourceId = 17;
         break;
      case 5:
         resourceId = 26;
      }

      return resourceId;
   }

   protected Contact() {
   }

   public boolean isSelectable() {
      return true;
   }

   public OptionItem getListItem() {
      return this.listItem;
   }

   /**
    * Returns the part before the first '@', e.g. "bob@host" gives "bob"; an address without '@'
    * makes substring throw.
    */
   public String getUsername() {
      int index = this.address.indexOf("@");
      return this.address.substring(0, index);
   }

   public int getServiceType() {
      return serviceTypeOf(this.address);
   }

   // Unmatched addresses fall back to the last domain index.
   public static int serviceTypeOf(String address) {
      int i;
      for(i = 0; address.indexOf(AppConstants.emailDomains[i]) == -1 && i < AppConstants.emailDomains.length - 1; ++i) {
         ;
      }

      // An address that falls in type 0 and starts with "_" is counted as type 5, which
      // isSupported also accepts.
      if (i == 0 && address.startsWith("_")) {
         i = 5;
      }

      return i;
   }

   public void refresh() {
   }

   public void onItemChosen(String commandLabel) {
   }

   public void onSelect() {
   }

   public void removeFriend(boolean deleteOnServer) {
   }

   public String getAddress() {
      return this.address;
   }

   public void setAccountName(String name) {
      this.account = FriendGroup.findGroup(name);
   }

   public String getDisplayName() {
      return this.displayName;
   }

   /**
    * Returns null for indexes out of range at either end, which lets insertSorted stop its scan at
    * the first null.
    */
   public static final Contact getContact(int index) {
      if (index < 0) {
         return null;
      } else {
         return index >= contacts.size() ? null : (Contact)contacts.elementAt(index);
      }
   }

   public static final Contact findByAddress(String address) {
      return (Contact)byAddress.get(address.toLowerCase());
   }

   public static final Buddy getBuddyAt(int index) {
      if (index >= contacts.size()) {
         return null;
      } else {
         return contacts.elementAt(index) instanceof Buddy ? (Buddy)contacts.elementAt(index) : null;
      }
   }

   public static final Buddy findBuddy(String address) {
      Contact c = (Contact)byAddress.get(address.toLowerCase());
      return c instanceof Buddy ? (Buddy)c : null;
   }

   public static final ChatContact getChatAt(int index) {
      if (index >= contacts.size()) {
         return null;
      } else {
         return contacts.elementAt(index) instanceof ChatContact ? (ChatContact)contacts.elementAt(index) : null;
      }
   }

   public static final ChatContact findChat(String address) {
      Contact c = (Contact)byAddress.get(address.toLowerCase());
      return c instanceof ChatContact ? (ChatContact)c : null;
   }

   public static final boolean isPlaceholder(String address) {
      Contact c = (Contact)byAddress.get(address.toLowerCase());
      return c == null ? false : c instanceof FriendRequestItem;
   }

   /**
    * Linear, case-sensitive match on display names of Buddy entries only; the first match wins.
    */
   public static final String findAddressByName(String nickname) {
      for(int i = 0; i < contacts.size(); ++i) {
         Buddy friend = getBuddyAt(i);
         if (friend != null) {
            if (friend.getDisplayName().equals(nickname)) {
               return friend.getAddress();
            }
         }
      }

      return null;
   }

   /**
    * An existing chat is updated in place (photo, status and name). A new one gets its group
    * created if needed, is registered under the lowercased key, is inserted in sorted order, and
    * the lists and friends label are refreshed.
    */
   public static final void upsertChat(String jid, long avatarId, String displayName, String groupName, int level, String status) {
      String key = jid.toLowerCase();
      ChatContact entry = findChat(key);
      if (entry != null) {
         entry.updatePhoto(avatarId, "", false);
         entry.addStatusMessage(status, "", false);
         entry.setDisplayName(displayName, false);
      } else {
         FriendGroup group = FriendGroup.getOrCreate(groupName);
         entry = new ChatContact(key, avatarId, displayName, group, level, status);
         byAddress.put(key, entry);
         insertSorted(entry);
         Twogo.rebuildLists();
         Twogo.mainMenu.updateFriendsLabel();
      }

   }

   /**
    * An address already registered under any contact type is ignored, so duplicates are never
    * added.
    */
   public static final void addBuddy(String address, String name, String groupName) {
      String key = address.toLowerCase();
      if (!byAddress.containsKey(key)) {
         FriendGroup group = FriendGroup.getOrCreate(groupName);
         Buddy buddy = new Buddy(key, name, group);
         byAddress.put(key, buddy);
         insertSorted(buddy);
         Twogo.rebuildLists();
         Twogo.mainMenu.updateFriendsLabel();
      }

   }

   /**
    * Inserts before the first entry whose lowercased text sorts after the new one; with "alice"
    * and "carl" listed, "Bob" lands at index 1. Equal texts go after the existing entry, and an
    * entry that sorts after all others is appended.
    */
   protected static final synchronized void insertSorted(Contact item) {
      Contact current;
      for(int i = 0; (current = getContact(i)) != null; ++i) {
         if (current.getListItem().getText().toLowerCase().compareTo(item.getListItem().getText().toLowerCase()) > 0) {
            contacts.insertElementAt(item, i);
            return;
         }
      }

      contacts.addElement(item);
   }

   /**
    * Unlike the other add methods, this one does not refresh the friends label.
    */
   public static final void addPlaceholder(String address, String name) {
      String key = address.toLowerCase();
      if (!byAddress.containsKey(key)) {
         FriendRequestItem buddy = new FriendRequestItem(key, name);
         byAddress.put(key, buddy);
         insertSorted(buddy);
         Twogo.rebuildLists();
      }

   }

   /**
    * The address is used as given, without lowercasing. When no other contact shares the removed
    * contact's group, the group is removed too. Any exception is swallowed.
    */
   public static final void remove(String address) {
      try {
         Contact buddy = (Contact)byAddress.get(address);
         if (buddy != null) {
            int groupSize = 0;

            for(int j = 0; j < byAddress.size(); ++j) {
               Contact other = getContact(j);
               if (buddy != other && buddy.account == other.account) {
                  ++groupSize;
               }
            }

            if (groupSize == 0) {
               FriendGroup.removeGroup(buddy.account);
            }
         }

         contacts.removeElement(byAddress.remove(address));
         Twogo.rebuildLists();
         Twogo.mainMenu.updateFriendsLabel();
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Removes only from the sorted list; the address map keeps its entry.
    */
   protected static final void removeFromList(Contact contact) {
      contacts.removeElement(contact);
   }

   /**
    * Sets each buddy's presence to the user code and clears its typing state without further
    * updates.
    */
   public static final void resetBuddies() {
      for(int i = 0; i < byAddress.size(); ++i) {
         Buddy buddy = getBuddyAt(i);
         if (buddy != null) {
            buddy.setPresence(AppConstants.userCode.charValue(), false);
            buddy.setTyping(false, false);
         }
      }

   }

   public static final int size() {
      return byAddress.size();
   }

   public static final void clear() {
      byAddress.clear();
      contacts.removeAllElements();
   }

   /**
    * Only service types 0 and 5 are supported.
    */
   public static boolean isSupported(String address) {
      switch(serviceTypeOf(address)) {
      case 0:
      case 5:
         return true;
      default:
         return false;
      }
   }
}
