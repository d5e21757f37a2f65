/*
 * When the timer fires, it tells ItemListScreen to ignore its next event, dismisses the target
 * (which must be an OptionItem) and clears the hold timer.
 */
import java.util.TimerTask;

class ResetTimerTask extends TimerTask {
        private final Item target;
        private final ItemListScreen owner;
        ResetTimerTask(ItemListScreen owner, Item target) {
            this.owner=owner;
            this.target=target;
        }

        public void run()
        {
            ItemListScreen.setIgnoreNextEvent(true);
            ((OptionItem)target).dismiss();
            ItemListScreen.setHoldTimer(null);
        }
    }
