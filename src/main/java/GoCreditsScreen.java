/*
 * Lists the pending top-up options from PendingItem and acts on the one picked. Type 1 options
 * send an SMS through GoCreditsSender, type 2 options send a purchase request over the connection,
 * and anything else opens a dialog listing every SMS option for manual sending. A picked item is
 * matched back to its PendingItem by its display text. Dialogs report back through the Callback
 * methods, which re-show this screen or close the alert.
 */
import javax.microedition.lcdui.Graphics;

public class GoCreditsScreen extends BaseScreen implements ItemCommandListener, Callback {

    public GoCreditsScreen() {
        super("Get GoCredits");
    }

    public void show(ItemListScreen returnScreen) {
        clear();

        // Set when at least one SMS option exists, so the manual entry is added once, after all
        // the options.
        boolean manual = false;
        for (int i = 0; i < PendingItem.size(); i++) {
            PendingItem item = PendingItem.getItem(i);
            if (item.getType() == 1) // SMS option
            {
                manual = true;
            }
            appendItem(item);
        }
        if (manual) {
            appendItem(new ActionMenuItem("Get GoCredits Manually", "View", 13, this));
        }

        setPreviousScreen(returnScreen);

        AppCanvas.showGameScreen(this);
    }

    protected void paintBackground(Graphics g) {
        // The size includes the manual entry, so the placeholder shows only when there are no
        // pending options at all.
        if (size() == 0) {
            drawText(g, "Coming Soon...");
            return;
        }

        super.paintBackground(g);
    }

    private PendingItem findOption(String text) {
        for (int i = 0; i < PendingItem.size(); i++) {
            PendingItem item = PendingItem.getItem(i);
            if (item.getText().equals(text)) {
                return item;
            }
        }
        return null;
    }

    public void onCommand(Item itemUsed) {
        // Matching is by text, so the manual entry finds null and falls to the last branch, unless
        // an option has the same text.
        PendingItem item = findOption(itemUsed.text);

        if (item != null && item.getType() == 1) {
            if (AppCanvas.isWirelessMessagingAvailable()) {
                GoCreditsSender.sendGoCredits(item.getKey(), item.getTitle(), item.getValue());
            } else {
                Twogo.showDialog(new InfoAlert("Get GoCredits",
                        "Your phone does not support SMS sending in Chatwave. Please select Get GoCredits Manually.", this));
            }
        } else if (item != null && item.getType() == 2) {
            Twogo.connection.sendPurchase("BU" + item.getKey());
        } else {
            // list the SMS options for manual sending
            InfoAlert dialog = new InfoAlert("Get GoCredits", "To get more GoCredits SMS the words \"Chatwave credits\" to:", this);
            for (int i = 0; i < PendingItem.size(); i++) {
                PendingItem item2 = PendingItem.getItem(i);
                if (item2.getType() == 1) {
                    // Each key is wrapped in underscores, the same marker MessageComposer inserts
                    // for underline.
                    dialog.showMessage("_" + item2.getKey() + "_ " + "for" + " "
                            + item2.getTitle() + " (" + item2.getSubtitle() + ")");
                }
            }
            Twogo.showDialog(dialog);
        }
    }

    public void onContinue() {
        show();
    }

    public void onCancel() {
        if (Twogo.isDialogSafe()) {
            ((Alert) AppCanvas.getCurrentScreen()).close();
        }
    }

    public String getPrimaryLabel() {
        return "Top Up";
    }

    public String getSecondaryLabel() {
        return "Back";
    }
}
