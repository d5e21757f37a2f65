/**
 * List item that reports a preferred height; focus callbacks do nothing by default.
 */
public abstract class Cell extends Item
{
    public abstract int getPreferredHeight();
    public void onBlur() {}
    public void onFocus() {}
}
