/**
 * Contract for key-driven components that consume key presses and supply left and right soft-key
 * labels.
 */
public interface InputHandler {

    boolean handleKey(int keyCode, int gameAction);
    boolean pressKey(int keyCode, int gameAction);

    String getLeftLabel();
    String getRightLabel();

}
