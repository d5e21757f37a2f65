import java.util.TimerTask;

/**
 * Runs 15 s after the login request: while the wait screen still shows, no login reply came, so
 * the connection is dropped and state 1 makes onStopped reconnect. A refused login replaces the
 * wait screen with a prompt and is left alone.
 */
final class LoginTimeoutTask extends TimerTask {

    private final Twogo owner;

    LoginTimeoutTask(Twogo owner) {
        this.owner = owner;
    }

    public void run() {
        // Checked when the task runs, not when it was scheduled. Once the wait screen is gone,
        // nothing happens.
        if (WaitScreen.getInstance().isShown()) {
            owner.disconnectWithState((byte) 1);
        }
    }
}
