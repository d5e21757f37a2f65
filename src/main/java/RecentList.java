/*
 * Ordered queue of chat contacts: items can be added once at the front, moved to the end, read by
 * index or taken from the front.
 */
import java.util.Vector;

public class RecentList {
   private Vector items = new Vector();

   /**
    * Removing first keeps the item from appearing twice.
    */
   public void moveToEnd(ChatContact item) {
      this.items.removeElement(item);
      this.items.addElement(item);
   }

   public void addToFront(ChatContact item) {
      if (!this.items.contains(item)) {
         this.items.insertElementAt(item, 0);
      }
   }

   public ChatContact takeFirst() {
      if (this.items.size() == 0) {
         return null;
      } else {
         ChatContact item = (ChatContact)this.items.elementAt(0);
         this.items.removeElementAt(0);
         return item;
      }
   }

   /**
    * Throws on an out-of-range index, unlike takeFirst, which returns null when empty.
    */
   public ChatContact getItem(int index) {
      return (ChatContact)this.items.elementAt(index);
   }

   public int size() {
      return this.items.size();
   }
}
