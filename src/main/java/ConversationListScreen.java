/*
 * Base list screen whose subclasses fill items in buildItems. A rebuild request only sets a flag,
 * and the list is rebuilt once the screen is both loaded and shown. Focus is saved before each
 * rebuild and restored after it, keeping the same item or index at its screen position. Key 1
 * jumps to the next starred or locked item.
 */
import javax.microedition.lcdui.Canvas;

public abstract class ConversationListScreen extends BaseScreen {
   protected int mainMenuIndex;
   private boolean needsRebuild;
   /**
    * Stays false until load; before then a pending rebuild shows the loading state instead.
    */
   private boolean initialized = false;
   private Item focusedItem;
   private int focusedIndex;

   public ConversationListScreen(String title) {
      super(title);
      this.setPreviousScreen(Twogo.mainMenu);
   }

   public void onKeyPress(int keyCode, int gameAction) {
      if (!shortcutsVisible && keyCode == Canvas.KEY_NUM1) {
         this.jumpToUnread();
      } else {
         super.onKeyPress(keyCode, gameAction);
      }

   }

   /**
    * Scans cyclically from the item after the focus and stops when it gets back to the focus. With
    * 5 items and focus on 4 it tries 5 (failing lookups count as no item), then 0, 1, 2 and 3.
    */
   private void jumpToUnread() {
      int i = this.focusIndex + 1;

      while(i != this.focusIndex) {
         OptionItem item;
         try {
            item = (OptionItem)super.getItem(i);
         } catch (Exception e) {
            item = null;
         }

         if (item != null && (item.getStarred() || item.getLocked())) {
            this.setFocusIndex(i);
            return;
         }

         ++i;
         if (i >= super.size()) {
            i = 0;
         }
      }

   }

   /**
    * On a hidden screen the flag stays set, and showNotify performs the rebuild later.
    */
   public synchronized void rebuild() {
      this.needsRebuild = true;
      if (this.isShown()) {
         this.rebuildIfReady();
      }

   }

   public void load() {
      // Set before rebuild so that the rebuild is not blocked by the loading check.
      this.initialized = true;
      this.setLoading(false);
      this.rebuild();
   }

   private synchronized void rebuildIfReady() {
      if (!this.initialized) {
         this.setLoading(true);
      } else {
         if (this.needsRebuild) {
            this.needsRebuild = false;
            this.saveFocus();
            this.clear();
            this.buildItems();
            this.restoreFocus();
         }

      }
   }

   protected void focusPrevious() {
      super.focusPrevious();
      this.saveFocus();
   }

   protected void focusNext() {
      super.focusNext();
      this.saveFocus();
   }

   /**
    * Records the focused item, its index and its y position; restoreFocus uses all three.
    */
   protected final synchronized void saveFocus() {
      if (!this.items.isEmpty()) {
         this.firstItemY = this.getItemY(this.focusIndex);
         this.focusedItem = this.getItem(this.focusIndex);
         this.focusedIndex = this.focusIndex;
      }

   }

   /**
    * Prefers the same item object. Failing that it uses the same index, or the last item with the
    * saved offset reset to 0. It then scrolls that item back to its saved y and applies the edge
    * correction.
    */
   protected synchronized void restoreFocus() {
      if (!this.items.isEmpty()) {
         int index = -1;
         if (this.focusedItem != null) {
            index = this.indexOfItem(this.focusedItem);
         }

         if (index == -1) {
            if (this.getItem(this.focusedIndex) == null) {
               index = this.items.size() - 1;
               this.firstItemY = 0;
            } else {
               index = this.focusedIndex;
            }
         }

         this.setFocusIndex(index);
         this.scrollBy(this.getItemY(index) - this.firstItemY);
         this.scrollBy(this.computeScrollOffset());
      }

   }

   /**
    * If the space above the first item exceeds the header height plus item spacing, it returns
    * that space. Otherwise it scrolls up by the gap below the last item, capped at the first
    * item's top overflow: a gap of 30 with an overflow of 20 gives -20.
    */
   private int computeScrollOffset() {
      if (this.items.size() == 0) {
         return 0;
      } else {
         int itemHeadroom = this.getTopOverflowOfItem(0);
         int firstScreenHeadroom = this.getFirstItemY();
         int headerOffset = this.getHeaderHeight();
         int differenceVsPadding = firstScreenHeadroom - headerOffset - this.itemSpacing;
         if (differenceVsPadding > 0) {
            return firstScreenHeadroom;
         } else {
            int lastY = this.getLastItemGap();
            if (lastY > 0) {
               if (lastY > itemHeadroom) {
                  return -itemHeadroom;
               } else {
                  return -lastY;
               }
            } else {
               return 0;
            }
         }
      }
   }

   protected abstract void buildItems();

   public void showNotify() {
      Twogo.menuScreen = this;
      this.rebuildIfReady();
      super.showNotify();
   }
}
