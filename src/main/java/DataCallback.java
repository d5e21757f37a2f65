/**
 * Receives data as byte chunks and a separate end signal.
 */
public interface DataCallback {
    public void onData(byte[] data);
    public void onComplete();
}
