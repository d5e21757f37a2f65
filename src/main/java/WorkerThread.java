/**
 * Thread whose run hands its owner to PeriodicWorker.runWorker, which runs the worker's loop.
 */
class WorkerThread extends Thread {
	private final PeriodicWorker owner;

	WorkerThread(PeriodicWorker owner) {
		this.owner = owner;
	}

	public void run() {
		PeriodicWorker.runWorker(owner);
	}
}
