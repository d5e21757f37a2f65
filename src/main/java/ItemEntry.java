// holds state information for an item of an ItemListScreen
class ItemEntry
{
    public Item item;
    public int x;
    public int y;
    public int layoutY;
    private final ItemListScreen owner;
        
    /**
     * Private, so instances can only be built from within this class.
     */
    private ItemEntry(ItemListScreen owner)
    {
        this.owner=owner;
    }

    /**
     * marker is not used; this constructor only forwards owner.
     */
    ItemEntry(ItemListScreen owner, AccessMarker marker)
    {
        this(owner);
    }
}
