/*
 * Sends a given text as an SMS to a number through the wireless messaging API. If sending
 * succeeds, it shows an info alert naming the amount and also passes the number and text to the
 * server connection. If any step throws, it shows a dialog with manual SMS instructions built from
 * the pending items. The connection is closed after either path.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GoCreditsSender
{
  public static void sendGoCredits(String number, String prettyAmount, String smsText)
  {
    MessageConnection connection = null;
    // The connection is kept outside the try so it can be closed after the catch; it is still null
    // there when Connector.open itself threw.
    try
    {
      // Send an SMS to buy GoCredits
      connection = (MessageConnection)Connector.open("sms://" + number);
      TextMessage textMessage = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
      textMessage.setPayloadText(smsText);
      connection.send(textMessage);

      String lines[] = { 
        "",
        "You can see the amount of GoCredits in your account by viewing My Chatly Profile on the main menu.",
        "",
        "If you have any problems, please visit wap.chatly.example and select problem report."
      };
      InfoAlert alert = new InfoAlert("Get GoCredits", GraphicsTextUtil.fillPlaceholder("A request has been sent for {0} to be added to your account.", prettyAmount), Twogo.mainMenu);
      alert.addLines(lines);
      Twogo.showDialog(alert);
      // Runs only after connection.send has returned; the alert is already queued at this point.
      Twogo.connection.sendRequest("COR", number, smsText);
    }
    catch (Throwable t)
    {
      MessageDialog messageDialog = new MessageDialog("Get GoCredits", "SMS sending failed. Please try send the SMS manually.", Twogo.mainMenu);
      messageDialog.showMessage("");
      messageDialog.showMessage("SMS the words *chatly* *credits* to:");

      // Each pending item whose type is 1 adds one line to the dialog, giving its key, then its
      // title and subtitle.
      for (int index = 0; index < PendingItem.size(); index++)
      {
        PendingItem item = PendingItem.getItem(index);
        if (item.getType() == 1)
          messageDialog.showMessage("_" + item.getKey() + "_ " + "for " + item.getTitle() + " GoCredits (" + item.getSubtitle() + ")");
      }
      Twogo.showDialog(messageDialog);
    }
    // Reached after both the success path and the failure path.
    GraphicsTextUtil.closeQuietly(connection);
  }
}
