/*
 * Tracks a selected index and a scroll offset (the first visible index) for a grid of CheckItems,
 * given column and row counts. Arrow keys move the selection, wrapping within a row, and scroll by
 * one row when the selection enters the top or bottom visible row. Swipes scroll without moving
 * the selection, and a pointer release then pulls the selection into view. Callers must call
 * onBlur and onFocus themselves around setSelected.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class PageNavigator {
   private int scrollOffset;
   private int selected;

   private int columns;
   private int rows;

   /**
    * Static, so each constructor call replaces the list for every instance.
    */
   private static Vector items;

   public PageNavigator(int off, int selected, int cols, int rows, Vector itms) {
      this.scrollOffset = off;
      this.selected = selected;
      this.columns = cols;
      this.rows = rows;
      PageNavigator.items = itms;
   }

   /**
    * 2% of the larger screen side; for 240x320 this is 6.
    */
   public static int screenMargin() {
      int margin = 0;
      if (AppCanvas.screenHeight > AppCanvas.screenWidth)
         margin = AppCanvas.screenHeight * 2 / 100;
      else
         margin = AppCanvas.screenWidth * 2 / 100;

      return margin;
   }

   /**
    * Uses the largest width or height of any item, so cells are square.
    */
   public static int maxItemSize(Vector items) {
      int maxSize = 0;

      for (int i = 0; i < items.size(); ++i) {
         CheckItem itm = (CheckItem) items.elementAt(i);
         int w = itm.getWidth();
         int h = itm.getHeight();

         if (maxSize < w)
            maxSize = w;
         if (maxSize < h)
            maxSize = h;
      }
      return maxSize;
   }

   /**
    * Example: 23 items in 4 rows of 5. At offset 0, 23-0-20 = 3, so the offset moves to 5; at 5,
    * 23-5-20 = -2, so it stays.
    */
   private void scrollForward() {
      if (PageNavigator.items.size() - scrollOffset - rows * columns < 0)
         return;

      scrollOffset += columns;
   }

   /**
    * Clamped so the view never scrolls above the first row.
    */
   private void scrollBackward() {
      scrollOffset -= columns;
      if (scrollOffset < 0)
         scrollOffset = 0;
   }

   /**
    * Cells missing from the last row; for 23 items in 5 columns this is 2, so the scroll happens
    * while selected+5 <= 24. When the count divides evenly it equals columns, not 0.
    */
   private void scrollForwardPage() {
      int unfilled = columns - PageNavigator.items.size() % columns;
      if (selected + columns <= PageNavigator.items.size() - 1 + unfilled)
         scrollOffset += columns;
   }

   /**
    * Scrolls only if a row exists above the selection; the offset is not clamped here.
    */
   private void scrollBackwardPage() {
      if (selected - columns >= 0)
         scrollOffset -= columns;
   }

   /**
    * Game actions other than the four directions are ignored.
    */
   public void onKeyAction(int gameAction) {
      switch (gameAction) {
      case Canvas.LEFT:
         moveLeft();
         break;
      case Canvas.RIGHT:
         moveRight();
         break;
      case Canvas.UP:
         moveUp();
         break;
      case Canvas.DOWN:
         moveDown();
         break;
      }
   }

   private void moveLeft() {
      // onBlur is called on the item being left and onFocus on the one newly selected, so this
      // pair must bracket every change of selected.
      CheckItem itm = (CheckItem) PageNavigator.items.elementAt(selected);
      itm.onBlur();
      if (selected >= 0)
         if (!wrapLeft())
            --selected;

      // Landing on the last column of the first visible row, as when wrapLeft moves the selection
      // from that row's start, scrolls up one row.
      if (selected == scrollOffset + columns - 1)
         scrollBackwardPage();

      itm = (CheckItem) PageNavigator.items.elementAt(selected);
      itm.onFocus();
   }

   private void moveRight() {
      CheckItem itm = (CheckItem) PageNavigator.items.elementAt(selected);
      itm.onBlur();
      if (selected <= PageNavigator.items.size() - 1)
         if (!wrapRight())
            ++selected;

      // Example with 4 rows of 5 at offset 0: reaching index 15, the first cell of the last
      // visible row, scrolls forward.
      if (selected == rows * columns - columns + scrollOffset)
         scrollForwardPage();

      itm = (CheckItem) PageNavigator.items.elementAt(selected);
      itm.onFocus();
   }

   /**
    * Example with 5 columns: from 9 it wraps to 5. With 23 items, 22 wraps to 20 because no item
    * 23 exists.
    */
   private boolean wrapRight() {
      int wrap = selected / columns * columns;
      if (selected + 1 >= wrap + columns || selected + 1 > PageNavigator.items.size() - 1) {
         selected = wrap;
         return true;
      } else
         return false;
   }

   /**
    * From a row start it jumps to that row's end, or to the last item if the row is partial; with
    * 23 items, 20 goes to 22.
    */
   private boolean wrapLeft() {
      int wrap = selected / columns * columns;
      if (selected <= wrap) {
         if (selected + columns - 1 >= PageNavigator.items.size())
            selected = PageNavigator.items.size() - 1;
         else
            selected += columns - 1;
         return true;
      } else
         return false;
   }

   /**
    * In the first row the selection stays put; it scrolls back when it lands in the top visible
    * row.
    */
   private void moveUp() {
      CheckItem itm = (CheckItem) PageNavigator.items.elementAt(selected);
      itm.onBlur();
      if (selected - columns >= 0)
         selected -= columns;
      itm = (CheckItem) PageNavigator.items.elementAt(selected);
      itm.onFocus();
      if (selected >= scrollOffset && selected <= scrollOffset + columns - 1)
         scrollBackwardPage();
   }

   private void moveDown() {
      CheckItem itm = (CheckItem) PageNavigator.items.elementAt(selected);
      itm.onBlur();
      // Nothing moves if no item lies a full row below, for example in a partial last row.
      if (selected + columns <= PageNavigator.items.size() - 1) {
         selected += columns;
      }
      itm = (CheckItem) PageNavigator.items.elementAt(selected);
      itm.onFocus();
      if (selected >= rows * columns + scrollOffset - columns && selected <= rows * columns + scrollOffset - 1)
         scrollForwardPage();
   }

   public void handleSwipe(int startX, int startY, int prevX, int prevY, int x, int y) {
      // Direction comes from x/y minus the start point, while distance uses prevY; any distance
      // over 1 scrolls exactly one row.
      byte dir = swipeDirection(x - startX, y - startY);
      int dist = y - prevY;
      if (dist < 0)
         dist *= -1;
      int times = 0;
      if (dist > 1)
         ++times;
      // A downward drag (2) scrolls back a row, and an upward one (3) scrolls forward.
      switch (dir) {
      case 2:
         for (int i = 0; i < times; ++i)
            scrollBackward();
         break;

      case 3:
         for (int i = 0; i < times; ++i)
            scrollForward();
         break;
      }
   }

   /**
    * After a swipe, a selection that is no longer visible moves to the first visible item.
    */
   public final synchronized void onPointerReleased(int pressedX, int pressedY, int releasedX, int releasedY) {
      byte dir = swipeDirection(releasedX - pressedX, releasedY - pressedY);
      if (dir == -1) {
         return;
      }

      if (selected >= scrollOffset && selected < scrollOffset + rows * columns)
         return;

      CheckItem itm = (CheckItem) PageNavigator.items.elementAt(selected);
      itm.onBlur();
      itm = (CheckItem) PageNavigator.items.elementAt(selected = scrollOffset);
      itm.onFocus();
   }

   // -1 none, 0 left, 1 right, 2 down, 3 up
   private static byte swipeDirection(int dx, int dy) {
      // A vertical move under 15 pixels is never a swipe, even if the drag is wide; left or right
      // needs |dx| > |dy| >= 15.
      if (Math.abs(dy) < 15) {
         return -1;
      } else if (Math.abs(dx) > Math.abs(dy)) {
         if (dx < 0) {
            return 0;
         } else if (dx > 0) {
            return 1;
         }
      } else {
         if (dy < 0) {
            return 3;
         } else if (dy > 0) {
            return 2;
         }
      }

      return -1;
   }

   /**
    * Spans x-size to x+size at row y, with size as the triangle height passed to GraphicsTextUtil.
    */
   public void drawDownArrow(Graphics g, int y, int x, int size) {
      GraphicsTextUtil.fillTaperedDown(g, x - size, x + size, y, size);
   }

   public void drawUpArrow(Graphics g, int y, int x, int size) {
      GraphicsTextUtil.fillTaperedUp(g, x - size, x + size, y, size);
   }

   /**
    * Resets only the selection; the scroll offset stays where it is.
    */
   public void selectFirst() {
      ((CheckItem) PageNavigator.items.elementAt(selected)).onBlur();
      selected = 0;
      ((CheckItem) PageNavigator.items.elementAt(selected)).onFocus();
   }

   /**
    * Scrolls back one row when the selection is in the top visible row, or forward one when it is
    * in the bottom row.
    */
   public void ensureSelectedVisible() {
      if (selected >= scrollOffset && selected < scrollOffset + columns)
         scrollBackwardPage();
      else if (selected >= scrollOffset + rows * columns - columns && selected < scrollOffset + rows * columns)
         scrollForwardPage();
   }

   public int getScrollOffset() {
      return scrollOffset;
   }

   public int getSelected() {
      return selected;
   }

   /**
    * Does not call onBlur or onFocus; callers do that around this call.
    */
   public void setSelected(int selected) {
      this.selected = selected;
   }

   public int getColumns() {
      return columns;
   }

   public void setColumns(int columns) {
      this.columns = columns;
   }

   public int getRows() {
      return rows;
   }

   public void setRows(int rows) {
      this.rows = rows;
   }
}
