/**
 * Callbacks an editor raises to its owner for text and height changes, edge reaches, and back or
 * menu keys.
 */
public interface InputListener extends ResultListener {

    void onTextChanged(Object object, String result);
    void onBackRequested(Object object);
    void onHeightChanged(int offset, int prevHeight, int newHeight);
    void onRightEdge();
    void onBackKey();
    void onMenuKey();

}
