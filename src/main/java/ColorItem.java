/**
 * Holds one colour choice: display text, colour value and list index. Its fields are reached only
 * through static accessors that take the instance, and each setter returns the value it stored.
 */
class ColorItem
{
	private String text;
	private int color, index;

	/**
	 * Creates a new item.
	 */
	private ColorItem()
	{
	}

	ColorItem(AccessMarker marker)
	{
		this();
	}
	
	static String setText(ColorItem inst, String newVal)
	{ return inst.text = newVal; }

	static int setColor(ColorItem inst, int newVal)
	{ return inst.color = newVal; }

	static int setIndex(ColorItem inst, int newVal)
	{ return inst.index = newVal; }

	static String getText(ColorItem inst)
	{ return inst.text; }

	static int getColor(ColorItem inst)
	{ return inst.color; }

	static int getIndex(ColorItem inst)
	{ return inst.index; }
}
