/**
 * When its delay elapses, it stops the owning chat screen's typing timer, which is this worker.
 */
class TypingTimeout extends PeriodicWorker {
   private final ChatScreen chat;

   TypingTimeout(ChatScreen owner, int delay, String address) {
      super(delay, address);
      this.chat = owner;
   }

   public void run() {
      ChatScreen.getTimer(this.chat).stop();
   }
}
