/**
 * Alert with a single Dismiss entry that shows a title and message, plays an alert sound and
 * remembers an optional parent screen. Accepting passes the dialog as both arguments to the owner
 * callback when one was given; otherwise the dialog closes itself.
 */
public class MessageDialog extends Alert {
    private BiCallback owner;

    /**
     * Sets up only the menu entry: no title, message or sound.
     */
    public MessageDialog() {
        addMenuLabel("Dismiss");
    }

    public MessageDialog (String title, String message) {
        this(title, message, null, null);
    }

    //----------------------------------------------------------------------

    public MessageDialog(String title, String message, ItemListScreen parent) {
        this(title, message, parent, null);
    }

    //----------------------------------------------------------------------

    public MessageDialog (String title, String message, BiCallback owner) {
        this(title, message, null, owner);
    }

    //----------------------------------------------------------------------

    private MessageDialog (String title, String message, ItemListScreen parent, BiCallback owner) {
        addMenuLabel("Dismiss");
        this.owner = owner;
        clear();
        setTitle(title);
        showMessage(message);
        Twogo.playAlert(5, -1);
        setPreviousScreen(parent);
    }

    //----------------------------------------------------------------------

    protected void beforeShow() {
        // The left soft command is cleared on every show, so only the Dismiss entry remains.
        leftCommand = null;
        super.beforeShow();
    }

    //----------------------------------------------------------------------

    public void onAccept() {
        if (owner != null) owner.invoke(this, this);
        else close();
    }

    //----------------------------------------------------------------------

    public void onDecline() {}
}
