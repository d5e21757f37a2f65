/*
 * Shows a framed grid picker over the static CheckItem list from AppConstants.getSmileys(), with a
 * header naming the selected entry and its code. layout computes shared geometry into static
 * fields, and a PageNavigator over the same Vector holds the selection and scroll offset. Key
 * presses reach moveTo, taps reach resize, drags reach drawRoundRect and pointer release reaches
 * drawRect. Choosing an entry, by the select key or by tapping the already selected item, sends
 * its subtext to the ResultListener and resets the selection to index 0.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ItemListView implements MenuListener, Renderable {
   private static final Font headerFont = Config.fontMediumBold;

   /**
    * Static and shared with PageNavigator's static list, so every instance edits the same items.
    */
   private static final Vector entries;

   static {
      entries = AppConstants.getSmileys();
   }

   /**
    * Geometry is static and written by each layout call, so the last instance laid out sets it for
    * all.
    */
   private static int margin;
   private static int headerHeight;
   private static int listHeight;
   private static int listWidth;
   private static int listX;
   private static int listY;

   private static int itemSize;
   private static int itemGap;

   private static int columnCount;
   private int index;
   private int rowCount;
   private int offset;

   private ResultListener owner;

   private String statusText;
   private PageNavigator pager;

   /**
    * Example: listWidth 196, margin 6, itemSize 24 gives cols = 184/32 = 5 and gap = (184-120)/5 =
    * 12. The width inside the margins must fit at least one cell plus a third, or cols is 0 and
    * the division throws.
    */
   private static int computeItemGap() {
      int cols = (listWidth - margin - margin) / (itemSize + itemSize / 3);

      return (listWidth - margin - margin - itemSize * cols) / cols;
   }

   /**
    * The order matters: margin and itemSize must be set before computeItemGap, and itemGap before
    * rowCount.
    */
   private void layout(int w, int h) {
      margin = PageNavigator.screenMargin();
      // 4 pixels above the header text, the font height, then 2 + 2 below it.
      headerHeight = 4 + headerFont.getHeight() + 2 + 2;
      listHeight = h * 82 / 100 - Config.fontMediumBold.getHeight() - margin - Config.fontBold.getHeight()
            - margin * 2 + headerHeight;
      listWidth = w * 82 / 100;

      // Because >> binds looser than -, this is (w - listWidth) / 2; for w = 240, listWidth is 196
      // and listX is 22.
      listX = w - listWidth >> 1;
      // The box is anchored from the bottom of the screen, leaving room for two text lines under
      // it.
      listY = h - (Config.fontMediumBold.getHeight() + Config.fontSmallBold.getHeight() + listHeight);

      itemSize = PageNavigator.maxItemSize(ItemListView.entries);
      itemGap = computeItemGap();

      columnCount = (listWidth - margin - margin) / (itemSize + itemSize / 3);
      // Example: listHeight 200, itemSize 24, gap 12 gives (200-24-12)/36 = 4 rows.
      rowCount = (listHeight - itemSize - itemGap) / (itemSize + itemGap);
   }

   /**
    * Marks entry 0 as selected, so entries must be non-empty.
    */
   public ItemListView(ResultListener rl) {
      layout(AppCanvas.screenWidth, AppCanvas.screenHeight);
      index = 0;
      offset = 0;
      owner = rl;
      pager = new PageNavigator(offset, index, columnCount, rowCount, ItemListView.entries);
      ((CheckItem) entries.elementAt(0)).setSelected(true);
   }

   /**
    * Lays out again for the new size; the pager keeps its selection and scroll offset.
    */
   public void scrollTo(int w, int h) {
      layout(w, h);
      pager.setColumns(columnCount);
      pager.setRows(rowCount);
   }

   /**
    * Centres the grid, counting the row width without its trailing gap. Example: 5 columns of 24
    * with gap 12 fill 168 of 196, so x = listX + 14.
    */
   private int rowStartX() {
      int x = 0;
      int rowWidth = (itemSize + itemGap) * pager.getColumns();
      int emptySpace = listWidth - (rowWidth - itemGap);

      x += listX + (emptySpace >> 1);
      return x;
   }

   /**
    * The back key returns the selection to the first item; the select key reports the current
    * item, then moves the highlight to index 0.
    */
   private void handleSoftKeys(int keyCode, int gameAction) {
      if (AppCanvas.isBackKey(keyCode, gameAction)) {
         AppCanvas.getCurrentScreen().clearOverlay();
         pager.selectFirst();
      }

      if (AppCanvas.isSelectKey(keyCode, gameAction)) {
         AppCanvas.getCurrentScreen().clearOverlay();
         CheckItem itm = (CheckItem) entries.elementAt(pager.getSelected());
         itm.onBlur();
         onItemChosen(itm.getSubtext());
         pager.setSelected(0);
         ((CheckItem) entries.elementAt(pager.getSelected())).onFocus();
      }

   }

   public void paint(Graphics g) {
      // Undoes any translation so that all drawing below uses absolute screen coordinates.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setColor(Config.ROW_SHADOW);
      GraphicsTextUtil.drawRoundRectOutline(g, listX - 2, listY - 2, listWidth + 4, listHeight + 4, 2, 2);
      g.setColor(Config.ROW_BORDER);
      GraphicsTextUtil.drawRoundRectOutline(g, listX - 1, listY - 1, listWidth + 2, listHeight + 2, 2, 2);
      g.setColor(0x333333);
      g.fillRect(listX, listY, listWidth, listHeight);
      int[] pos = new int[2];
      pos[0] = listX + 1;
      pos[1] = listY + 1;

      g.setColor(Config.ROW_BORDER);
      g.drawLine(listX + 1, listY + headerHeight, listWidth + listX - 2, listY + headerHeight);

      pos[1] += 4;
      g.setFont(headerFont);
      g.setColor(Config.STATUS_TEXT_COLOR);
      // smileyNames and smileyCodes are indexed by the entry index, so they must run parallel to
      // entries.
      g.drawString(AppConstants.smileyNames[pager.getSelected()] + "  "
            + AppConstants.smileyCodes[pager.getSelected()], AppCanvas.centerX, pos[1],
            Graphics.TOP | Graphics.HCENTER);

      int itemEnd;

      pos[0] = rowStartX();
      pos[1] = listY + headerHeight + itemGap;

      int count = 0;
      int sz = ItemListView.entries.size();
      // One past the last index that fits in the visible rows.
      itemEnd = pager.getRows() * pager.getColumns() + pager.getScrollOffset();
      int loopEnd = Math.min(itemEnd, sz);

      for (int i = pager.getScrollOffset(); i < loopEnd; i++) {
         CheckItem itm = (CheckItem) ItemListView.entries.elementAt(i);
         itm.setMarkSize(itemSize);
         itm.paint(g, pos[0], pos[1], i == pager.getSelected());
         pos[0] += itemSize + itemGap;
         // Starts a new row after each full set of columns, unless this was the last entry.
         if (++count >= pager.getColumns() && i < ItemListView.entries.size() - 1) {
            pos[0] = rowStartX();
            pos[1] += itemSize + itemGap;
            count = 0;
         }
      }

      // The arrows show that more entries lie below the view, or that rows above it are scrolled
      // away.
      if (sz > itemEnd)
         pager.drawDownArrow(g, listY + listHeight - margin - 1, listX + listWidth - 5, 3);

      if (pager.getScrollOffset() > 0)
         pager.drawUpArrow(g, listY + margin + 1 + headerHeight, listX + listWidth - 5, 3);
   }

   public void moveTo(int keyCode, int gameAction) {
      if (AppCanvas.isGameActionKey(keyCode, gameAction)) {
         pager.onKeyAction(gameAction);
      } else {
         handleSoftKeys(keyCode, gameAction);
      }
   }

   public void resize(int x, int y) {
      // Matches the right/bottom edges 4 pixels inside the frame and the top/left 2 outside.
      if (y >= listY - 2 && y <= listY + listHeight - 4 && x >= listX - 2 && x <= listX + listWidth - 4) {
         // Hit-tests against the positions each item kept from its last paint, starting at the
         // scroll offset; the first match wins.
         for (int i = pager.getScrollOffset(); i < entries.size(); i++) {
            CheckItem itm = (CheckItem) entries.elementAt(i);
            int top = itm.getDrawY();
            int left = itm.getDrawX();
            int bottom = top + itm.getHeight();
            int right = left + itm.getWidth();
            if (y >= top && y <= bottom && x >= left && x <= right) {
               selectItem(itm, x, y);
               break;
            }
         }
      } else {
         // A tap outside the box clears the overlay and moves the selection back to index 0.
         AppCanvas.getCurrentScreen().clearOverlay();
         ((CheckItem) entries.elementAt(pager.getSelected())).onBlur();
         pager.setSelected(0);
         ((CheckItem) entries.elementAt(pager.getSelected())).onFocus();
      }
   }

   public void drawRoundRect(int startX, int startY, int prevX, int prevY, int x, int y) {
      // A drag is only handled if it starts within the box's vertical range.
      if (startY < listY || startY > listY + listHeight)
         return;

      pager.handleSwipe(startX, startY, prevX, prevY, x, y);
   }

   public final synchronized void drawRect(int startX, int startY, int endX, int endY) {
      pager.onPointerReleased(startX, startY, endX, endY);
   }

   /**
    * A first tap moves the selection and scrolls if needed; tapping the already selected item
    * chooses it.
    */
   public void selectItem(Item item, int x, int y) {
      if (((CheckItem) item).getIndex() != pager.getSelected()) {
         ((CheckItem) entries.elementAt(pager.getSelected())).onBlur();
         pager.setSelected(((CheckItem) item).getIndex());
         ((CheckItem) item).onFocus();
         pager.ensureSelectedVisible();
      } else {
         AppCanvas.getCurrentScreen().clearOverlay();
         CheckItem itm = (CheckItem) entries.elementAt(pager.getSelected());
         itm.onBlur();
         onItemChosen(itm.getSubtext());
         pager.setSelected(0);
         ((CheckItem) entries.elementAt(pager.getSelected())).onFocus();
      }
   }

   /**
    * The chosen text is kept in statusText so that onSelect can pass it to the owner.
    */
   public void onItemChosen(String txt) {
      statusText = txt;
      onSelect();
   }

   public void onSelect() {
      owner.onResult(this, statusText);
   }

}
