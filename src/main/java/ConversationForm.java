/*
 * Builds a form on request and sends the user's answer back over the connection. startWith sets
 * the title, turns on the loading state and empties the items. addNumberField and addOption then
 * append text fields and option buttons, and hideForm turns the loading state off. When an option
 * button fires, onCommand sends that button's reply id followed by every text field's contents and
 * returns to the screen that was current before the form was shown.
 */
import java.util.Hashtable;

/**
 * A form built on request from text fields and option buttons. Choosing an option sends its
 * reply together with the texts entered in the fields.
 */
public class ConversationForm extends BaseScreen implements ItemCommandListener {
    private Hashtable replyMap;
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares one form and its
     * replyMap.
     */
    private static ConversationForm instance = new ConversationForm();

    public static ConversationForm getInstance() {
        if (instance == null) {
            instance = new ConversationForm();
        }
        return instance;
    }

    private ConversationForm() {
        replyMap = new Hashtable();
    }

    protected void beforeShow() {
        super.beforeShow();
        // Recorded on each showing, so goBack in onCommand returns to whichever screen opened the
        // form this time.
        setPreviousScreen(AppCanvas.getCurrentScreen());
    }

    public void startWith(String title) {
        setTitle(title);
        setLoading(true);
        clear();
    }

    public void addNumberField(String headline, int maxLength, byte mode) {
        TextField tf = new TextField(headline, maxLength, null, this);
        tf.setLabelOnTop(true);
        appendItem(tf);
    }

    public void addOption(String text, String id) {
        Button button = new Button(text, this);
        appendItem(button);
        // Keyed by the Button object itself; onCommand looks the reply up with the item it
        // receives.
        replyMap.put(button, id);
    }

    public void hideForm() {
        setLoading(false);
    }

    public void onCommand(Item item) {
        new Button("Submit", this);
        String reply = (String) replyMap.get(item);
        for (int i = 0; i < size(); i++) {
            if (getItem(i) instanceof TextField) {
                // Fields are read in item order. With reply id "a", separator S and fields holding
                // "3" and "7", the text sent is "a" S "3" S "7".
                reply = reply + Twogo.connection.getSeparator() + ((TextField) getItem(i)).getText();
            }
        }
        Twogo.connection.sendText(reply);
        goBack();
    }
}
