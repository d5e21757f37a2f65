/**
 * Lets the user pick a relationship status and what they are looking for, each from the full name
 * lists in AppConstants. The starting values are read from Settings when the screen is built, so a
 * new instance reflects the latest settings. The Update button stores both selected indexes in
 * Settings and sends them, followed by the settings, over the connection. Any command, the button
 * or not, then goes back to the previous screen, which show always sets to the profile screen.
 */
public class RelationshipScreen extends BaseScreen implements ItemCommandListener {

    private SelectionField relationshipChoice;
    private SelectionField lookingForChoice;
    private Button updateButton;

    public RelationshipScreen() {
        super("Chatwave");

        relationshipChoice = new SelectionField("Relationship");
        relationshipChoice.setText(AppConstants.relationshipStatusNames[Settings.relationshipStatus]);
        for (int i = 0; i < AppConstants.relationshipStatusNames.length; i++) {
            relationshipChoice.addLabel(AppConstants.relationshipStatusNames[i]);
        }

        lookingForChoice = new SelectionField("Looking For");
        lookingForChoice.setText(AppConstants.relationshipTypeNames[Settings.lookingFor]);
        for (int i = 0; i < AppConstants.relationshipTypeNames.length; i++) {
            lookingForChoice.addLabel(AppConstants.relationshipTypeNames[i]);
        }

        updateButton = new Button("Update", this);

        appendItem(relationshipChoice);
        appendItem(lookingForChoice);
        appendItem(updateButton);
    }
    
    public void show() {
        setPreviousScreen(Twogo.profileScreen);
        super.show();
    }

    public void onCommand(final Item button) {
        if (button == updateButton) {
            int relationshipIndex = relationshipChoice.getSelectedIndex();
            int lookingForIndex = lookingForChoice.getSelectedIndex();

            Settings.relationshipStatus = relationshipIndex;
            Settings.lookingFor = lookingForIndex;

            Twogo.connection.sendRelationshipStatus(relationshipIndex);
            Twogo.connection.sendLookingFor(lookingForIndex);
            Twogo.connection.sendSettings();
        }

        goBack();
    }
}
