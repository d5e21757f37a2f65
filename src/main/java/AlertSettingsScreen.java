/**
 * Shows one Yes/No field for each entry of Settings.alertFlags, then a three-step volume field,
 * and saves every change at once. show fills the fields from the flags and from the sound player's
 * current volume before displaying. onChange runs for any field, re-reads all flags by item index
 * and saves them. The boolean fields are appended first and in flag order, so item i is flag i.
 */
public class AlertSettingsScreen extends BaseScreen implements SelectionListener {
    private SelectionField volumeItem = new SelectionField("Sound Volume", this);
    
	public AlertSettingsScreen() {
		super("Settings");
        
        // build booleans
        for (int i = 0; i < Settings.alertFlags.length; i++) {
            // The label is set after appending, through the switch below, and flags past index 9
            // keep an empty label.
            SelectionField field = new SelectionField("", this);
            field.addLabel("Yes");
            field.addLabel("No");
            // Only the first field gets vertical offset 1, and all later fields, including volume,
            // get 8.
            if (i == 0) {
                appendItemWithOffset(field, 0, 1);
            }
            else
                appendItemWithOffset(field, 0, 8);

            switch(i) {
                case 0: field.setLabel("Friend Online"); break;
                case 1: field.setLabel("New Private Msg"); break;
                case 2: field.setLabel("New Room Msg"); break;
                case 3: field.setLabel("New Share"); break;
                case 4: field.setLabel("Msg in Window"); break;
                case 5: field.setLabel("Error Occurs"); break;
                case 6: field.setLabel("Invited to Chat"); break;
                case 7: field.setLabel("Added as Friend"); break;
                case 8: field.setLabel("Sounds On"); break;
                case 9: field.setLabel("Vibrate"); break;
            }
        }
        
        // volume level
        volumeItem.addLabel("Soft");
        volumeItem.addLabel("Medium");
        volumeItem.addLabel("Loud");
        appendItemWithOffset(volumeItem, 0, 8);
	}

    private String getVolumeLabel() {
        // Sorts the volume into bands, so 33 gives Soft, 50 gives Medium and 67 gives Loud.
        int volume = SoundPlayer.getInstance().getVolume();
        if (volume <= 33)
            return "Soft";
        else if (volume > 33 && volume <= 66)
            return "Medium";
        else if(volume > 66)
            return "Loud";
        else
            return null;
    }

    private void applyVolume(String volume) {
        // Each label sets the top of its band in getVolumeLabel, so 33, 66 and 99 read back as the
        // same label.
        if (volume == "Soft") {
            SoundPlayer.getInstance().setVolume(33);
        }
        else if (volume == "Medium")
            SoundPlayer.getInstance().setVolume(66);
        else if (volume == "Loud")
            SoundPlayer.getInstance().setVolume(99);
    }

	public void show() {
		for (int i = 0; i < Settings.alertFlags.length; i++) {
			((SelectionField)getItem(i)).setText(GraphicsTextUtil.yesOrEmpty(Settings.alertFlags[i]));
		}
        
        volumeItem.setText(getVolumeLabel());
        
		setFocusIndex(0);
        setPreviousScreen(Twogo.settingsMenu);
		AppCanvas.showGameScreen(this);
	}
    
    public void onChange(Item item, String newText) {
        // update booleans
        for (int i = 0; i < Settings.alertFlags.length; i++) {
            // Every flag is rewritten on each change, not only the one that changed.
            Settings.alertFlags[i] = GraphicsTextUtil.isYes(((SelectionField)getItem(i)).getText());
        }

        // update volume
        applyVolume(volumeItem.getText());

		Settings.save();
    }
}
