/*
 * Holds one category path's recorded title, subtitle, items and focused index. These are read and
 * written only through static helpers that take the state as their first argument. A new state has
 * no items and focus -1.
 */
import java.util.Vector;

class ScreenState {
	private String title;
	private String subtitle;
	private Vector items;
	private int focusedIndex;
    
	private final CategoryScreen owner;

    private ScreenState(CategoryScreen owner) {
		this.owner = owner;
		items = new Vector();
        focusedIndex = -1;
    }
		
	static String setTitle(ScreenState c, String s) {
		return c.title = s;
	}

	static String setSubtitle(ScreenState c, String s) {
		return c.subtitle = s;
	}

	static Vector getItems(ScreenState c) {
		return c.items;
	}

    /**
     * The package-level way to create a state. It passes to the private constructor and does not
     * keep the token.
     */
    ScreenState(CategoryScreen owner, AccessMarker token) {
        this(owner);
    }

	static String getTitle(ScreenState c) {
		return c.title;
	}

	static String getSubtitle(ScreenState c) {
		return c.subtitle;
	}

    static int getFocusedIndex(ScreenState c) {
		return c.focusedIndex;
	}

    static int setFocusedIndex(ScreenState c, int i) {
		return c.focusedIndex = i;
	}
}
