/**
 * Receives a tap at a position on the screen.
 */
public interface PointerListener {
    /**
     * Called once for each tap, with the tap's position.
     */
    public void onPointer(int x, int y);
}
