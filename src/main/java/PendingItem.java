/*
 * Menu entry for an offer the user can take; it passes goCreditsScreen to its ActionMenuItem
 * superclass. A static Vector holds entries added through addItem. The constructor does not
 * register itself, and clear empties the list.
 */
import java.util.Vector;

/**
 * Represents a menu item that has a pending action associated with it
 */
public class PendingItem extends ActionMenuItem 
{

    private final static Vector items=new Vector();

    public static final void addItem(PendingItem item) { items.addElement(item); }
    public static final void clear() { items.removeAllElements(); }
    public static final int size() { return items.size(); }
    public static final PendingItem getItem(int i) { return (PendingItem)items.elementAt(i); }
    private byte type;
    private String key;
    private String title;
    private String subtitle;
    private String value;
    /**
     * subtitle precedes title in the arguments, yet the label reads "Get title (subtitle)".
     */
    public PendingItem(byte type,String key,String subtitle,String title,String value) 
    {
	super("","Add",13,Twogo.goCreditsScreen);
	this.type=type;
	this.key=key;
	this.subtitle=subtitle;
	this.title=title;
	this.value=value;
	setText("Get "+title+" ("+subtitle+")");
    }

    public String getSubtitle() { return subtitle; }
    public String getTitle() { return title; }
    public byte getType() { return type; }
    public String getKey() { return key; }
    public String getValue() { return value; }

}
