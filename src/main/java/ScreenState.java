import java.util.Vector;

/**
 * Cached header, name, items and focus for one category path; focusedIndex -1 means no focus
 * saved.
 */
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
		
	/**
	 * Setters return the value they stored.
	 */
	static String setTitle(ScreenState state, String title) {
		return state.title = title;
	}

	static String setSubtitle(ScreenState state, String subtitle) {
		return state.subtitle = subtitle;
	}

	static Vector getItems(ScreenState state) {
		return state.items;
	}

    /**
     * The token is ignored; this only delegates to the private constructor.
     */
    ScreenState(CategoryScreen owner, AccessMarker token) {
        this(owner);
    }

	static String getTitle(ScreenState state) {
		return state.title;
	}

	static String getSubtitle(ScreenState state) {
		return state.subtitle;
	}

    static int getFocusedIndex(ScreenState state) {
		return state.focusedIndex;
	}

    static int setFocusedIndex(ScreenState state, int index) {
		return state.focusedIndex = index;
	}
}
