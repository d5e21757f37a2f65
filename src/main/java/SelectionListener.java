/**
 * Callback given the field and its new text after a menu choice.
 */
public interface SelectionListener {
    void onChange(Item field, String text);
}
