/**
 * Receives the events of one NetworkConnection. Every call except onStopped comes from the
 * connection's own thread; an instance calls nothing more after onConnectionLost or onStopped.
 */
public interface ChannelListener {

    /**
     * The socket is open and getState() is 1.
     */
    public void onStart();

    /**
     * A local disconnect() has completed.
     */
    public void onStopped();

    /**
     * The connect attempt failed with an IOException.
     */
    public void onConnectFailed();

    /**
     * The connect attempt was refused with a SecurityException (network access not allowed).
     */
    public void onAccessDenied();

    /**
     * An established connection dropped, or a read failed.
     */
    public void onConnectionLost();

    /**
     * A text packet, still ending in its one terminator character.
     */
    public void onText(String text);

    /**
     * A binary packet.
     */
    public void onBinary(byte[] data);
}
