/**
 * Shows one conversation with a contact: sent, received, offline, status and file-transfer items
 * are appended to the list, and each live message is also recorded in the contact's history when
 * the contact is a ChatContact. Any appended content clears the dirty flag, and goBack uses that
 * flag to close a chat that never got content. While the contact is typing, a TypingIndicator item
 * sits at the end of the list, and sent messages are inserted above it. On touch devices a
 * TypingTimeout worker, reached through getTimer, limits how long typing notices run.
 */
public class ChatScreen extends BaseChatScreen {
   /**
    * True from construction until the first item is appended; goBack closes the chat only while it
    * is still true and the input box is empty.
    */
   protected boolean dirty;
   private Buddy contact;
   private TypingIndicator composer;
   private PeriodicWorker typingTimer;

   public ChatScreen(Buddy contact) {
      super(contact.getDisplayName(), 1000, contact, contact);
      this.contact = contact;
      this.dirty = true;
      this.composer = new TypingIndicator(this.contact);
   }

   public void onNotice(String message) {
      this.appendMessage(message, Settings.getBadgeCount(), ItemListScreen.centerText, false);
   }

   /**
    * Inserts at the end, or one place earlier when the contact is typing, so the typing indicator
    * stays last; history replays (inHistory true) are not recorded again.
    */
   public void appendMessage(String body, int color, String time, boolean inHistory) {
      this.dirty = false;
      int index = this.size();
      if (this.contact.isTyping()) {
         index = this.size() - 1;
      }

      this.insertFormatted(index, GraphicsTextUtil.getActiveName(), "Me", body, color, false);
      if (!inHistory && this.contact instanceof ChatContact) {
         ((ChatContact)this.contact).addMessage(time, true, body);
      }

      this.setFocusIndex(this.size() - 1);
   }

   public void appendStatus(String message, int color) {
      this.appendIncoming(message, color, ItemListScreen.centerText, false);
   }

   /**
    * Clears the contact's typing state, so any typing indicator goes away. A live message raises a
    * notification only when the screen is hidden and plays an alert only when it is shown.
    */
   public void appendIncoming(String message, int color, String time, boolean inHistory) {
      this.dirty = false;
      this.contact.setTyping(false, false);
      boolean shouldNotify = !inHistory && !this.isShown();
      this.appendFormatted(GraphicsTextUtil.getActiveName(), this.contact.getDisplayName(), message, color, shouldNotify);
      if (!inHistory && this.isShown()) {
         Twogo.playAlert(4, 1);
      }

      if (!inHistory && this.contact instanceof ChatContact) {
         ((ChatContact)this.contact).addMessage(time, false, message);
      }

      this.setFocusIndex(this.size() - 1);
   }

   /**
    * Builds one text line such as "12:30 Offline message: hi" and records it in history with no
    * inHistory check.
    */
   public void showOfflineMessage(String message, String time) {
      this.dirty = false;
      this.appendText("" + time + " " + "Offline message:" + " " + message, 9, !this.isShown());
      if (this.contact instanceof ChatContact) {
         ((ChatContact)this.contact).addMessage(time, false, message);
      }

   }

   public void appendEmote(String emoteText) {
      this.sendMessage("* ", emoteText, true);
   }

   /**
    * New transfer views follow the focus only when the screen is hidden or the last item reported
    * itself active. An incoming request on a hidden screen also marks the contact unread in the
    * recent list.
    */
   public synchronized void showIncoming(TransferRequest request) {
      this.dirty = false;
      Item lastItem = this.getItem(this.size() - 1);
      boolean autoscroll = true;
      if (lastItem != null) {
         autoscroll = lastItem.isActive();
      }

      this.appendItemWithOffset(request.getView(), 0, 1);
      if (!this.isShown() || autoscroll) {
         this.setFocusIndex(this.size() - 1);
      }

      if (!this.isShown() && !request.isOutgoing()) {
         this.onVisibilityChange(true);
      }

   }

   public void startEditing() {
      super.startEditing();
      // On touch devices, typing notices go through a timer that is created once, started if idle
      // and reset to 5000 ms on each edit; other devices send one typing notice per edit.
      if (Settings.isTouchEnabled()) {
         if (this.typingTimer == null) {
            this.typingTimer = new TypingTimeout(this, 5000, this.contact.getAddress());
         }

         if (!this.typingTimer.isRunning()) {
            this.typingTimer.start();
         }

         this.typingTimer.reset(5000, this.contact.getAddress());
      } else {
         Twogo.connection.sendTyping(this.contact.getAddress());
      }

   }

   public void stopTimer() {
      if (this.typingTimer != null && this.typingTimer.isRunning()) {
         this.typingTimer.stop();
      }

   }

   public void goBack() {
      super.goBack();
      if (this.dirty && this.inputBox.getString().length() == 0) {
         this.contact.closeChat(false);
      }

   }

   public void onVisibilityChange(boolean unread) {
      this.contact.setInRecentList(unread);
   }

   public synchronized void setComposerVisible(boolean visible, boolean repaint) {
      if (visible) {
         TypingIndicator.loadLabel();
         this.appendItem(this.composer);
      } else {
         // The composer may not be in the list, so an index of -1 is ignored.
         int index = this.indexOfItem(this.composer);
         if (index > -1) {
            this.removeItemAt(index, true);
         }
      }

      if (repaint) {
         this.repaint();
      }

   }

   /**
    * Package-level accessor that lets TypingTimeout reach this screen's private timer.
    */
   static PeriodicWorker getTimer(ChatScreen screen) {
      return screen.typingTimer;
   }
}
