/**
 * Dismissal of the "unable to connect, try again" dialog: closes it and dials again.
 */
final class ShowMenuCallback implements BiCallback {

    private final Twogo owner;

    ShowMenuCallback(Twogo owner) {
        this.owner = owner;
    }

    public void invoke(Object dialog, Object unused) {
        ((Alert) dialog).close();
        owner.connectToServer();
    }
}
