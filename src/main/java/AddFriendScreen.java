public class AddFriendScreen extends BaseScreen implements ItemCommandListener, ResultListener
{
  private TextField numberField;
  private Button addButton;
  
  public AddFriendScreen()
  {
    super("Add Friend");
    // The field takes at most 14 characters and uses email input mode.
    numberField = new TextField("Mobile Number:", 14, this, this);
    numberField.setLabelOnTop(true);
    numberField.setPhoneNumberMode(true);
    appendItem(numberField);
    addButton = new Button("Add Friend", this);
    appendItem(addButton);
  }

  /**
   * Shows the screen with the given number prefilled
   * @param number the value to prefill, or null for an empty field
   */
  public void show(String number)
  {
    if (number != null)
    {
      numberField.setText(number);
    }
    else
      numberField.setText("");

    // Focus goes back to the number field every time the screen is shown.
    setFocusIndex(0);
    setPreviousScreen(Twogo.addFriendMenu);
    AppCanvas.showGameScreen(this);
  }

  public void onCommand(Item item)
  {
    // Cancel or select?
    if (item != addButton && item != numberField)
    {
      goBack();
      return;
    }

    // Add the new buddy
    Twogo.connection.addFriend(numberField.getText());
    AppCanvas.showGameScreen(Twogo.friendsScreen);
  }
  
  public void onResult(Object source, String text)
  {
  }
  
  public void onNotify(Object source)
  {
  }
}
