/*
 * One shared form for banning a single nickname or a list of nicknames from a room, with reason,
 * extra text and duration. banNickname and banNicknames each set their target and clear the other,
 * then showBanDialog records the room and shows the form. Submitting from the button or the text
 * field sends one ban request per nickname using the form's current texts, and every command then
 * returns to the previous screen.
 */
import java.util.Vector;

public class BanUserScreen extends BaseScreen implements ItemCommandListener {
    /**
     * Created once when the class loads and reused by both static entry points, so the last
     * reason, duration and extra text stay for the next ban.
     */
    private static BanUserScreen instance = new BanUserScreen();
    private TextField extraText = new TextField("Extra:", 30, null, this);
    private SelectionField reasonItem;
    private SelectionField durationItem;
    private Button banCommand;

    /**
     * Only one of nickname and nicknames is set at a time, and onCommand checks nickname first.
     */
    private String nickname;
    private Vector nicknames;
    private String roomName;
    
    public BanUserScreen() {
        super("Ban User");
        extraText.setLabelOnTop(true);
        
        durationItem = new SelectionField("Duration");
        durationItem.setText("1 hour");
        durationItem.addLabel("1 hour");
        durationItem.addLabel("1 day");
        durationItem.addLabel("3 days");

        reasonItem = new SelectionField("Reason");
        reasonItem.setText("Abuse");
        reasonItem.addLabel("Abuse");
        reasonItem.addLabel("Advertising");
        reasonItem.addLabel("Female in male room");
        reasonItem.addLabel("Fighting");
        reasonItem.addLabel("Hit and run");
        reasonItem.addLabel("Improper nickname");
        reasonItem.addLabel("Insulting");
        reasonItem.addLabel("Male in female room");
        reasonItem.addLabel("Nickname cloning");
        reasonItem.addLabel("Other");
        reasonItem.addLabel("Profanity");
        reasonItem.addLabel("Racism");
        reasonItem.addLabel("Sex talk");
        reasonItem.addLabel("Spamming");
        reasonItem.addLabel("Spamming reports");
        reasonItem.addLabel("Test");
        reasonItem.addLabel("Too old for room");
        reasonItem.addLabel("Underage");
        reasonItem.addLabel("Upsetting room");
        reasonItem.addLabel("Vulgarity");
        reasonItem.addLabel("Wrong language");
        
        banCommand = new Button("Ban User", this);
        
        appendItem(reasonItem);
        appendItem(extraText);
        appendItem(durationItem);
        appendItem(banCommand);
    }
    
    public static void banNickname(String nick, String room) {
        instance.nicknames = null;
        instance.nickname = nick;
        showBanDialog(room);
    }
    
    public static void banNicknames(Vector nicks, String room) {
        instance.nickname = null;
        instance.nicknames = nicks;
        showBanDialog(room);
    }
    
    private static void showBanDialog(String room) {
        instance.roomName = room;        
        // Focus starts on the extra text field, whose command also submits the ban.
        instance.focusItem(instance.extraText);
        instance.setPreviousScreen(Twogo.chatHistory);
        AppCanvas.showGameScreen(instance);
    }

    public void onCommand(Item item) {
        if (item == banCommand || item == extraText) {
            if (nickname != null) {
                Twogo.connection.banUser(durationItem.getText(), nickname, reasonItem.getText(), roomName, extraText.getText());
            }
            else {
                // Each nickname gets its own request with the same duration, reason, room and
                // extra text, and an empty list sends none.
                for (int i = 0; i < nicknames.size(); i++) {
                    String nick = (String)nicknames.elementAt(i);
                    Twogo.connection.banUser(durationItem.getText(), nick, reasonItem.getText(), roomName, extraText.getText());
                }
            }
        }
        
        // Runs after every command, so the form closes whether or not a ban was sent.
        goBack();
    }
}
