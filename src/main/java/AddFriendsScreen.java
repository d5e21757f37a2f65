/**
 * "From Phonebook": lists the phone's contacts as check boxes and sends a friend add for the
 * number of each picked contact.
 */
public class AddFriendsScreen extends BaseScreen implements ItemCommandListener {

    /**
     * Created on first getInstance; the private constructor keeps this the only instance.
     */
    private static AddFriendsScreen instance;
    private Button addButton;

    public static AddFriendsScreen getInstance() {
        if (instance == null) instance = new AddFriendsScreen();
        return instance;
    }

    private AddFriendsScreen() {
        super("Phonebook");
        addButton = new Button("Add", this);
    }

    /**
     * Rebuilds the list on every opening; coming back from a dialog keeps the ticks.
     */
    public void show() {
        if (!(AppCanvas.getCurrentScreen() instanceof Alert)) {
            clear();
            ContactReader.loadContacts();
            for (int i = 0; i < ContactReader.size(); i++) {
                appendItem(new CheckBoxItem(ContactReader.getName(i)));
            }
            appendItem(addButton);
            setPreviousScreen(Twogo.addFriendMenu);
        }
        super.show();
    }

    public void onCommand(Item item) {
        int sent = 0;
        for (int i = 0; i < size(); i++) {
            if (getItem(i) instanceof CheckBoxItem && ((CheckBoxItem) getItem(i)).isChecked()) {
                // The lookup goes by the check box text, which is the contact name. Contacts
                // without a number are skipped without a message.
                String number = ContactReader.getPhoneForName(((CheckBoxItem) getItem(i)).getText());
                if (number != null) {
                    Twogo.connection.addFriend(number);
                    sent++;
                }
            }
        }
        // The error shows when nothing was sent, whether no box was ticked or no ticked contact
        // had a number; the screen stays open.
        if (sent == 0) {
            Twogo.showDialog(new MessageDialog("Error", "Please select a contact with a phone number."));
            return;
        }
        goBack();
        Twogo.showDialog(new MessageDialog("Add Friends", "Your friend requests have been sent."));
    }
}
