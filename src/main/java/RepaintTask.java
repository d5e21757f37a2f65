//The Repaint Scheduled Task.
final class RepaintTask implements Runnable {
	
	public void run() {
		// Forces at most three immediate repaints after each camera opening.
		if (CameraHelper.repaintCount < 3) {
			CameraHelper.instance.repaint();
			CameraHelper.instance.serviceRepaints();
			CameraHelper.repaintCount++;
		}
	}

}
