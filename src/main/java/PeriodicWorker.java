/**
 * Runs a background loop that sends a typing-start for taskName, then wakes every interval ms and
 * calls the overridable run until stop. stop ends the loop and sends typing-stopped. Each start
 * creates a new thread, and a loop exits once its thread is no longer the current one, so a
 * stopped older thread cannot keep ticking. reset replaces the interval and name and skips the
 * next tick.
 */
public class PeriodicWorker {

	private final Object lock = new Object();
	private Thread thread;
	private int interval;
	private boolean restartPending;
	private boolean running;
	private String taskName;

	public PeriodicWorker(int interval, String taskName) {
		this.interval = interval;
		this.taskName = taskName;

		this.createThread();
	}

	private void createThread() {
		thread = null;
		thread = new WorkerThread(this);
	}

	private void runLoop() {
		Twogo.connection.sendTypingStarted(taskName);

		while (true) {
			synchronized (lock) {
				try {
					lock.wait(interval);
				} catch (InterruptedException e) {
				}
			}

			// The check runs right after waking, so stop's notifyAll ends the loop immediately
			// instead of running one last tick.
			if (!running || thread != Thread.currentThread()) {
				return;
			}

			if (running && !restartPending) {
				run();
			}

			// The skip set by reset lasts one wake-up only.
			restartPending = false;
		}
	}

	public synchronized void reset(int interval, String taskName) {
		restartPending = true;
		this.interval = interval;
		this.taskName = taskName;
	}

	public void stop() {
		running = false;

		synchronized (lock) {
			lock.notifyAll();
		}

		Twogo.connection.sendTypingStopped(taskName);
	}

	public boolean isRunning() {
		return running;
	}

	public void start() {
		if (running) {
			return;
		}

		this.createThread();
		thread.start();
		running = true;
	}

	public void run() {
	}

	static void runWorker(PeriodicWorker worker) {
		worker.runLoop();
	}
}
