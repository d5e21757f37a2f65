/**
 * Lists the star levels with their star icons; the user's current level is highlighted and
 * focused each time the screen opens.
 */
public class StarsMenu extends BaseScreen {

    public StarsMenu() {
        super("Stars");
        for (int i = 0; i < AppConstants.levelNames.length; i++) {
            // The icon ids run from 2000 upward, one for each level in levelNames order.
            appendItem(new MenuItem(AppConstants.levelNames[i], -1, 2000 + i));
        }
        setPreviousScreen(Twogo.profileScreen);
    }

    public void show() {
        for (int i = 0; i < size(); i++) {
            ((MenuItem) getItem(i)).setHighlighted(i == Settings.getPoints());
        }
        setFocusIndex(Settings.getPoints());
        super.show();
    }
}
