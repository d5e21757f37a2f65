/*
 * Browses a server-side category tree of folders and rooms, with each screen registered under a
 * key. The current position is a path of names joined by a separator character. For each path
 * visited, a ScreenState keeps the header, default name, items and focus. The first visit to a
 * path asks the server for it and records what setHeaderText, setDefaultName, addLinkItem and
 * addActionItem add; later visits replay the record without a request. Choosing a folder adds its
 * name to the path, and back removes the last name until the root.
 */
import java.util.Hashtable;

public class CategoryScreen extends BaseScreen implements ItemCommandListener {
	
	/**
	 * Shared by all instances. Each constructor registers itself under the separator plus its key,
	 * so findByKey needs that prefixed form.
	 */
	private static Hashtable registry = new Hashtable();
	
	public static CategoryScreen findByKey(String key) {
		return (CategoryScreen)registry.get(key);
	}
	

	/**
	 * States cached by full path, which stay for the life of the screen unless openPath removes
	 * one.
	 */
	private Hashtable stateByPath = new Hashtable();
	
	private String rootPath;
	private String path;
    private boolean recordingState;
	
	public static final char PATH_SEPARATOR = "\u001F".charAt(0);
	
	public CategoryScreen(String title, String category, String key, ItemListScreen previous) {
		this(title, category, key, previous, false);
	}
	
	public CategoryScreen(String title, String category, String key, ItemListScreen previous, boolean hideTypes) {
		super(title);
		
        rootPath = PATH_SEPARATOR + category;
		setPath(rootPath);
		
		registry.put(PATH_SEPARATOR + key, this);
		
		setPreviousScreen(previous);
	}
	
	protected String getPath() {
		return path;
	}
	
	protected void setPath(String newPath) {
		path = newPath;
	}
	
	private ScreenState state() {
		return (ScreenState)stateByPath.get(getPath());
	}
	
	public void setHeaderText(String text) {
        if (recordingState)
            ScreenState.setTitle(state(), text);
        
        showMessage(text);
    }
    
    private String defaultName;
	public void setDefaultName(String name) {
        if (recordingState)
            ScreenState.setSubtitle(state(), name);
        
        defaultName = name;
    }
	
	public void addLinkItem(String text, String menuTitle, int iconIndex) {
        ActionMenuItem link = new ActionMenuItem(text, iconIndex, false, this);
        
        if (menuTitle == null)
            link.menuTitle = defaultName;
        else
            link.menuTitle = menuTitle;

        appendItem(link);
        registerCommand(link); //save in state
    }
    
    protected final void registerCommand(Item command) {
        if (recordingState)
            ScreenState.getItems(state()).addElement(command);
    }
	
	public void addActionItem(String text, String menuTitle, String category, int msgType) {
        if (msgType == 33)
            msgType = 24;
        
        // The room uri joins the category, server name, current path and item text, so path
        // <sep>Music and text Rock end in Music<sep>Rock.
        String roomUri = category + Twogo.connection.getServerName() + getPath() + PATH_SEPARATOR + text;
        
        RoomLink link = new RoomLink(this, text, msgType, this, roomUri);
        
        if (menuTitle == null)
            link.menuTitle = defaultName;
        else
            link.menuTitle = menuTitle;

        appendItem(link);
        registerCommand(link); //save in state
    }
    
    public void hideBusy() {
		setLoading(false);
	}
	
	//reloads this category screen
	public void reload() {
		clear();
		loadState();
	}
	
	public void openPath(String newRoot) {
		rootPath = newRoot;
		// Only the state of the path shown before the switch is dropped, so that path is fetched
		// again if it is opened later.
		stateByPath.remove(getPath()); // remove state for old path
		setPath(rootPath);
		
		loadState();
	}
	
    protected void loadState() {
		setLoading(true);
        
		ScreenState state = state();
		if (state == null) {
            // recordingState is true only while a fresh state is filling from the server, so
            // header, name and items get recorded; restoring a cached state must not record them
            // again.
            recordingState = true;
			state = new ScreenState(this, null);
			stateByPath.put(getPath(), state);
			
			Twogo.connection.requestCategory(getPath());
		}
		else {
            recordingState = false;
			setHeaderText(ScreenState.getTitle(state));
			setDefaultName(ScreenState.getSubtitle(state));
			for (int i = 0; i < ScreenState.getItems(state).size(); i++)
			    appendItem((Item)ScreenState.getItems(state).elementAt(i));
            
            // -1 means no focus was stored, which is also the starting value of a new ScreenState.
            if (ScreenState.getFocusedIndex(state) != -1)
                setFocusIndex(ScreenState.getFocusedIndex(state));

			hideBusy();
		}
	}

    private boolean firstLoad = true;
    protected void beforeShow() {
        super.beforeShow();

        // Loading waits for the first display, and later displays keep what is already shown.
        if (firstLoad) {
            firstLoad = false;
            loadState();
        }
    }
	
	public void onCommand(Item item) {
		// stores state onscreen leave
        if (state() != null)
            ScreenState.setFocusedIndex(state(), focusIndex);
		
		if (item instanceof RoomLink) {
			openItem((RoomLink)item);
		}
		else {
			// Any item that is not a room link is taken as a subfolder, and its text becomes the
			// next path part.
			setPath(getPath() + PATH_SEPARATOR + item.text);
			reload();
		}
	}
	
	protected void openItem(RoomLink link) {
		clear();
        setLoading(true);
		Twogo.connection.joinRoom(link.getRoomName());
	}

    public void goBack() {
        if (backOnly)
            return;
        
        // At the root the screen closes. Below it, the last part is cut, so <sep>A<sep>B goes to
        // <sep>A.
        if (getPath().equals(rootPath))
            super.goBack();
        else {
            // go to prev dir
            setPath(getPath().substring(0, getPath().lastIndexOf(PATH_SEPARATOR)));
            reload();
        }
    }
}
