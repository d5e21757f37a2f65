import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Popup list of the named colours in AppConstants. Picking a row reports the row's text to the
 * listener.
 */
public class ColorPicker implements Renderable
{
	// Private Variables	
	private MenuListener listener;
	private int selectedIndex, firstVisible;
	private Vector items;
	
	/**
	 * These layout values are static, so layout() on any instance overwrites them for every
	 * instance.
	 */
	private static int margin, listWidth, listHeight, textCenterX, listY, listX;
	
	private static final Font titleFont, itemFont;

	// Static Constructor
	static
	{
		// Initialize Values
		titleFont = Config.fontMediumBold;
		itemFont = Config.fontMedium;
		// Margin is computed once, at class load, from the screen size. layout() does not
		// recompute it.
		margin = computeMargin();
	}
	
	/**
	 * Creates the object and populates the list.
	 */
	public ColorPicker(MenuListener listener)
	{		
		// Compute Layout and Create List Items
		layout(AppCanvas.screenWidth, AppCanvas.screenHeight);
		// layout() must run first, because buildItems reads textCenterX, listY and margin.
		items = buildItems();
		// The selection is an index into items. It must lie in 0..items.size()-1 for the highlight
		// to show and for the select key to pick an item.
		selectedIndex = Settings.getBadgeCount();
		this.listener = listener;
		firstVisible = 0;
	}
	
	/**
	 * Renders the list to the screen buffer.
	 */
	public void paint(Graphics g)
	{
		// Undo any inherited translation so all coordinates below are absolute screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		
		// Draw List Border
		g.setColor(Config.outerBorderColor);
		GraphicsTextUtil.drawRoundRectOutline(g, listX - 2, listY - 2, listWidth + 3, listHeight + 3, 2, 2);
		g.setColor(Config.borderColor);
		GraphicsTextUtil.drawRoundRectOutline(g, listX - 1, listY - 1, listWidth + 1, listHeight + 1, 2, 2);
		g.setColor(Config.listBackgroundColor);
		g.fillRect(listX, listY, listWidth, listHeight);
		
		g.setColor(Config.listTextColor);
		g.setFont(titleFont);
		g.setFont(itemFont);
		// Clamping to items.size() stops a short list being read past its end.
		int halfWidth, endIndex = Math.min(firstVisible + visibleRowCount(), items.size());
		int[] bounds = new int[] { textCenterX, listY + margin };
		
		// Draw Items
		for(int i = firstVisible; i < endIndex; i ++)
		{
			ColorItem item = (ColorItem)items.elementAt(i);
			
			if(selectedIndex == i)
			{
				// halfWidth is half the text width, so the box is centred on textCenterX with 2 px
				// padding each side. For example, text 40 px wide gives half 20, box x = centre -
				// 22 and width 44.
				halfWidth = itemFont.stringWidth(ColorItem.getText(item)) >> 1;
				g.setColor(Config.selectionColor);
				GraphicsTextUtil.fillRoundedBox(g, textCenterX - halfWidth - 2, bounds[1],
						halfWidth + halfWidth + 4, itemFont.getHeight(), 2, 2);
				g.setColor(Config.selectedTextColor);
			}
			else
			{
				g.setColor(ColorItem.getColor(item));
			}
			
			// Draw Item
			g.drawString(ColorItem.getText(item), textCenterX, bounds[1], g.HCENTER | g.TOP);
			bounds[1] += itemFont.getHeight();
		}
		
		// Draw Scroll Arrows
		g.setColor(Config.scrollArrowColor);

		// The up arrow appears only after scrolling past the first row.
		if(firstVisible != 0)
		{
			GraphicsTextUtil.fillTaperedUp(g, textCenterX - 3, textCenterX + 3,
					listY + margin, 3);
		}
		// The down arrow depends only on the list being longer than the window, not on the scroll
		// position.
		if(items.size() > visibleRowCount())
		{
			GraphicsTextUtil.fillTaperedDown(g, textCenterX - 3, textCenterX + 3,
					listY + listHeight - 3 - 1, 3);
		}
	}
	
	/**
	 * Handles event for list items and interaction with UI components.
	 */
	public void moveTo(int keyCode, int gameAction)
	{
		// Handle KeyPresses
		if(AppCanvas.isGameActionKey(keyCode, gameAction))
		{
			// Game-action keys move the selection. All other keys go to the back-key and select-key
			// handling.
			handleKey(gameAction);
			return;
		}
		else
		{
			handleSelection(keyCode, gameAction);
		}
	}
	
	/**
	 * x and y are treated as a point. Inside the list rectangle it hit-tests rows; anywhere else
	 * it closes the popup.
	 */
	public void resize(int x, int y)
	{
		if(!(y < listY - 2 || y > listY + listHeight - 4 || x < listX - 2 || x > listX + listWidth - 4))
		{
			for(int i = 0; i < items.size(); i++)
			{
				int top = listY + margin + (i - firstVisible) * itemFont.getHeight();
				int bottom = top + itemFont.getHeight();
				ColorItem item = (ColorItem)items.elementAt(i);
				
				// Both row edges are inclusive, so a y on a shared edge matches the upper row
				// first.
				if(y >= top && y <= bottom)
				{
					// The first tap on a row selects it. A tap on the row already selected closes
					// the popup and reports the choice.
					if(selectedIndex != i)
					{
						// The stored index equals i, because buildItems stores each item's
						// position as its index.
						selectedIndex = ColorItem.getIndex(item);
						return;
					}
					else
					{
						AppCanvas.getCurrentScreen().clearOverlay();
						listener.onItemChosen(ColorItem.getText(item));
					}
				}
			}
		}
		else
		{
			AppCanvas.getCurrentScreen().clearOverlay();
		}
	}
	
	/**
	 * Creates list items.
	 */
	private static Vector buildItems()
	{
		int[] bounds = new int[] {0, listY + margin};
		ColorItem item;
		String text;
		int color;
		Vector list = new Vector();
		
		// Create List Items
		for(int i = 0; i < AppConstants.colorNames.length; i++)
		{
			text = AppConstants.colorNames[i];
			color = AppConstants.colorValues[i];
			bounds[0] = textCenterX - (itemFont.stringWidth(text) >> 1);
			item = new ColorItem(null);
			ColorItem.setText(item, text);
			ColorItem.setColor(item, color);
			ColorItem.setIndex(item, i);
			list.addElement(item);
			bounds[1] += itemFont.getHeight();
		}
		
		return list;
	}
	
	/**
	 * Calculates and returns the number of rows visible on the screen.
	 */
	private static int visibleRowCount()
	{
		// For example, listHeight 200, listY 40 and font height 20 give 8 rows.
		return (listHeight - listY) / itemFont.getHeight();
	}
	
	/**
	 * Calculates list margin.
	 */
	private static int computeMargin()
	{
		int m = 0;
		// Margin is 2% of the larger screen side. For example, 320x240 gives 6.
		if(AppCanvas.screenHeight > AppCanvas.screenWidth)
			m = AppCanvas.screenHeight * 2 / 100;
		else
			m = AppCanvas.screenWidth * 2 / 100;
		
		return m;
	}
	
	public void drawRoundRect(int offsetX, int offsetY, int width, int height, int arcWidth, int arcHeight)
	{
	}
	public void drawRect(int offsetX, int offsetY, int width, int height)
	{
	}
	
	/**
	 * UP and DOWN keep the selection in range and scroll by one row so it stays visible. LEFT and
	 * RIGHT do nothing.
	 */
	private void handleKey(int gameAction)
	{

		switch(gameAction)
		{
			case Canvas.UP:
				if(selectedIndex > 0)
					selectedIndex --;
				if(firstVisible > selectedIndex)
					firstVisible --;
				break;
			case Canvas.LEFT:
				break;
			case Canvas.RIGHT:
				break;
			case Canvas.DOWN:
				if(selectedIndex < items.size() - 1)
					selectedIndex ++;
				if(selectedIndex >= firstVisible + visibleRowCount())
					firstVisible ++;
				break;
		}
	}
	
	/**
	 * The back key closes without choosing. The select key closes and reports the current
	 * selection.
	 */
	private void handleSelection(int keyCode, int gameAction)
	{
		if(AppCanvas.isBackKey(keyCode, gameAction))
		{
			AppCanvas.getCurrentScreen().clearOverlay();
		}
		if(AppCanvas.isSelectKey(keyCode, gameAction))
		{
			AppCanvas.getCurrentScreen().clearOverlay();
			ColorItem item = (ColorItem)items.elementAt(selectedIndex);
			listener.onItemChosen(ColorItem.getText(item));
		}
	}

	public void scrollTo(int windowWidth, int windowHeight)
	{
		layout(windowWidth, windowHeight);
	}
	
	/**
	 * For example, a 240 px wide window gives listWidth 196, listX 22 and textCenterX 120.
	 */
	private void layout(int windowWidth, int windowHeight)
	{
		listHeight = windowHeight - Config.fontMediumBold.getHeight() -
			Config.fontBold.getHeight() - margin * 2;
		listWidth = windowWidth * 82 / 100;
		listX = (windowWidth - listWidth) >> 1;
		listY = (windowHeight - listHeight) >> 1;
		textCenterX = listX + (listWidth >> 1);
	}
}
