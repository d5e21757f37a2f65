import java.util.TimerTask;

/**
 * Runs 15 s after the socket opened: if nothing has arrived since, the connection is dropped
 * and state 1 makes onStopped reconnect.
 */
final class ConnectTimeoutTask extends TimerTask {

    private final Twogo owner;

    ConnectTimeoutTask(Twogo owner) {
        this.owner = owner;
    }

    public void run() {
        // Does nothing once the challenge has been received, so a session that has started is left
        // alone.
        if (!Twogo.isChallengeReceived(owner)) {
            owner.disconnectWithState((byte) 1);
        }
    }
}
