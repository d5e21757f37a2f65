/**
 * Dismissal of the "allow network access and restart" dialog: the app exits, which also
 * removes the dialog.
 */
final class ExitAppCallback implements BiCallback {

    private final Twogo owner;

    ExitAppCallback(Twogo owner) {
        this.owner = owner;
    }

    /**
     * Both arguments are ignored; exiting is the whole response.
     */
    public void invoke(Object dialog, Object unused) {
        Twogo.exitAppFor(owner);
    }
}
