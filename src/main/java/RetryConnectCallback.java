/**
 * Dismissal of the "unable to connect, try again" dialog: closes it and dials again.
 */
final class RetryConnectCallback implements BiCallback {

    private final Twogo owner;

    RetryConnectCallback(Twogo owner) {
        this.owner = owner;
    }

    /**
     * The second argument is ignored; the dialog must be an Alert.
     */
    public void invoke(Object dialog, Object unused) {
        ((Alert) dialog).close();
        owner.connectToServer();
    }
}
