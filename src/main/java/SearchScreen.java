/*
 * Searchable list of named items: a text field on top filters allItems by prefix and shows each
 * match as a selectable entry, with recent items listed first when the query is empty. Showing the
 * screen asks the connection for the list by id and resets the search, and the data arrives
 * through setAllItems and setRecentItems. Field text comes back via onResult, and choosing an
 * entry passes its mapped value to onSearch, which subclasses override.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SearchScreen extends BaseScreen implements ItemCommandListener, ResultListener {
	protected TextField searchField;
	private String query;
	private Vector results;
	private StringMap allItems;
	private StringMap recentItems;
	private String title;
	private int itemType;
	private int listId;

	protected void onSearch(String value) {
	}

	public SearchScreen(String title, int itemType, int listId) {
		super("2go");

		results = new Vector();
		allItems = new StringMap();
		recentItems = new StringMap();
		this.title = title;

		this.searchField = new TextField("Type to search...", 160, this, this);
		searchField.setTrimText(false);
		searchField.setIconIndex(29);
		this.keysEnabled = false;

		this.itemType = itemType;
		this.listId = listId;
		this.results = new Vector();
		this.init();
	}

	public void setAllItems(StringMap items) {
		this.allItems = items;
		filter(this.query);
	}

	public void setRecentItems(StringMap items) {
		this.recentItems = items;

		filter(null);
		setLoading(false);
	}

	public void showNotify() {
		Twogo.connection.requestList(listId);
	}

	protected void paintBackground(Graphics g) {
		super.paintBackground(g);

		if (results.size() == 0 && searchField.getText().length() > 0) {
			drawText(g, "No results.");
		}
	}

	protected void filter(String query) {
		// Nothing is rebuilt until the full list has arrived, so an early call leaves the screen
		// as it is.
		if (allItems.size() == 0)
			return;
		this.init();
		results.removeAllElements();
		if (GraphicsTextUtil.isEmptyString(query)) {
			if (recentItems.size() > 0) {
				for (int i = 0; i < recentItems.size(); i++) {
					// Recent items are shown but not added to results, so they never count toward
					// the single-match shortcut or the No results check.
					addItem(recentItems.keyAt(i));
				}
				appendItem(new Separator());
			}
			for (int i = 0; i < allItems.size(); i++) {
				String nextItem = allItems.keyAt(i);
				addItem(nextItem);
				results.addElement(nextItem);
			}
		}
		else {
			query = query.toLowerCase();
			// Both sides are lower-cased, so a query of "Jo" matches both "john" and "JOAN", once
			// filterNameChars has processed the query.
			String filterText = GraphicsTextUtil.filterNameChars(query);

			for (int i = 0; i < allItems.size(); i++) {
				String nextItem = allItems.keyAt(i);
				if (nextItem.toLowerCase().startsWith(filterText)) {
					addItem(nextItem);
					results.addElement(nextItem);
				}
			}
		}
	}

	private void addItem(String item) {
		ActionMenuItem actionMenuItem = new ActionMenuItem(item, itemType, this);
		actionMenuItem.menuTitle = "Select";
		appendItem(actionMenuItem);
	}

	public void onKeyPress(int keyCode, int gameAction) {
		if (AppCanvas.isPrintableKey(keyCode)) {
			focusItem(searchField);
			searchField.handleKey(keyCode, gameAction);
		}
		else
			super.onKeyPress(keyCode, gameAction);
	}

	public void onCommand(Item item) {
		if (item == searchField) {
			if (results.size() == 1) {
				// With exactly one match, the entry right after the search field is that match, so
				// it is focused and chosen as if the user had picked it.
				Item next = getItem(indexOfItem(searchField) + 1);
				if (next != null) {
					focusItem(next);
					onCommand(next);
				}
			}
		}
		else {
			onSearch(allItems.valueFor(item.text));
		}
	}

	private void init() {
		clear();
		showMessage(title);
		appendItem(searchField);
		focusItem(searchField);
	}

	protected void resetSearch() {
		searchField.clear();
		filter(null);
	}

	public void onNotify(Object tag) {
	}

	public void onResult(Object tag, String result) {
		if (result.equals(this.query))
			return;

		this.query = result;
		filter(result);
	}

	protected void beforeShow() {
		resetSearch();
	}
}
