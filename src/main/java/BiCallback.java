/**
 * Callback that takes two untyped arguments.
 */
public interface BiCallback {
    public void invoke(Object arg1, Object arg2);
}
