/**
 * Receives the text a component produced, or a plain notice that it changed or closed.
 */
public interface ResultListener {
    public void onResult(Object source, String text);

    /**
     * Carries no text; the source tells which component changed or closed.
     */
    public void onNotify(Object source);
}
