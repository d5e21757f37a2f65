/*
 * Keeps one reusable TextBox for composing a message, with send, smiley, four format and back
 * commands. show binds it to a result listener and a screen to return to. On send the text is
 * flattened to one line, the box is emptied and the text goes to the listener; back only notifies
 * the listener. Format commands wrap the last word in a marker character. The smiley picker
 * reports back through onResult, which appends the returned text when it fits.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class MessageComposer implements ResultListener, CommandListener {

    private TextBox textBox;
    private ResultListener inputListener;
    private ItemListScreen returnScreen;

    public MessageComposer() {

        createTextBox();

    }

    private void createTextBox() {
        // Constraint 0 is TextField.ANY; each show call replaces the 1000-character limit.
        textBox = new TextBox("", "", 1000, 0);

        textBox.addCommand(AppConstants.sendCommand);
        textBox.addCommand(AppConstants.smileysCommand);
        textBox.addCommand(AppConstants.underlineCommand);
        textBox.addCommand(AppConstants.italicsCommand);
        textBox.addCommand(AppConstants.boldCommand);
        textBox.addCommand(AppConstants.rainbowCommand);
        textBox.addCommand(AppConstants.backCommand);
        textBox.setCommandListener(this);
    }

    public void show(String prompt, ResultListener callback, ItemListScreen continuation, int maxLength) {
        this.inputListener = callback;

        returnScreen = continuation;
        textBox.setTitle("Send");

        // A leftover draft is kept only if it is shorter than the new limit; for example, a
        // 120-character draft is cleared when maxLength is 100.
        if (textBox.getString().length() >= maxLength) {
            textBox.setString("");
        }

        textBox.setMaxSize(maxLength);
        AppCanvas.setDisplayable(textBox);
    }

    public void setText(String text) {
        textBox.setString(text);
    }

    public String getText() {
        return textBox.getString();
    }

    // Wraps the last word of the text with the marker
    private static String wrapWithMarker(String text, char marker) {
        try {
            // Example with '*': "hi there" scans back to the space at 2, giving "hi *there". The
            // end scan then starts at 7, stops at 8 and gives "hi *there*". "hello" becomes
            // "*hello*". Empty text throws in charAt, and the catch returns it unchanged.
            int lastIndex = text.length() - 1;
            int startIndex = lastIndex;

            while (text.charAt(startIndex) != ' ' && startIndex > 0) {
                startIndex--;
            }

            // if we have not found the word boundary, the mark precedes the whole message
            if (startIndex == 0) {
                text = marker + text;
            } else {
                // if we HAVE found the word boundary, the mark follows the word separator
                text = text.substring(0, startIndex + 1) + marker + text.substring(startIndex + 1);
            }

            // find end of word or apply to end of message, starting at the old last index
            int endIndex = lastIndex;

            while (text.charAt(endIndex) != ' ' && endIndex < text.length() - 1) {
                endIndex++;
            }

            // apply it to end of word
            text = text.substring(0, endIndex + 1) + marker + text.substring(endIndex + 1);

        } catch (Exception e) {
            return text;
        }

        return text;
    }

    public static void applyFormat(TextBox textBox, Command formatCommand) {
        // deny marking if string too long
        if (textBox.getString().length() + 2 > textBox.getMaxSize()) {
            return;
        }

        if (formatCommand == AppConstants.boldCommand) {
            textBox.setString(wrapWithMarker(textBox.getString(), '*'));
        } else if (formatCommand == AppConstants.underlineCommand) {
            textBox.setString(wrapWithMarker(textBox.getString(), '_'));
        } else if (formatCommand == AppConstants.italicsCommand) {
            textBox.setString(wrapWithMarker(textBox.getString(), '/'));
        } else if (formatCommand == AppConstants.rainbowCommand) {
            textBox.setString(wrapWithMarker(textBox.getString(), '~'));
        }
    }

    public void commandAction(Command command, Displayable displayable) {

        // Without a bound return screen, every command goes to the main menu and the listener is
        // never called.
        if (returnScreen == null) {
            AppCanvas.showGameScreen(Twogo.mainMenu);
            return;
        } else {
            if (command == AppConstants.sendCommand) {

                // Newlines become two spaces so the message stays on one line; the box is emptied
                // first, so the next show starts blank.
                String msg = GraphicsTextUtil.replace(textBox.getString(), "\n", "  ");
                textBox.setString("");

                // A message made only of spaces is handled like back, so the listener gets
                // onNotify instead of an empty result.
                if (GraphicsTextUtil.replace(msg, " ", "").equals("")) {
                    commandAction(AppConstants.backCommand, null);
                } else {
                    AppCanvas.showGameScreen(returnScreen);
                    inputListener.onResult(this, msg);
                }

            } else if (command == AppConstants.smileysCommand) {
                // A fresh picker is made each time and opened with this composer as its listener.
                Twogo.smileyScreen = new SmileyScreen();
                Twogo.smileyScreen.open(this);
            } else if (command == AppConstants.backCommand) {
                AppCanvas.showGameScreen(returnScreen);
                inputListener.onNotify(this);

            } else // text formatting commands
            {
                applyFormat(textBox, command);
            }
        }
    }

    // appends the returned text if it fits
    public void onResult(Object sender, String result) {
        if (textBox.getString().length() + result.length() <= textBox.getMaxSize()) {
            textBox.setString(textBox.getString() + result);
        }

        AppCanvas.setDisplayable(textBox);

    }

    public void onNotify(Object sender) {

        AppCanvas.setDisplayable(textBox);
    }
}
