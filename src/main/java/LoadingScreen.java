/*
 * Screen that fetches a media image by request id, painting a Loading label and progress bar while
 * chunks arrive and adding the image once it loads. setRequest stores the id and shows the screen,
 * whose beforeShow issues the request; callbacks for other ids, and loaded images of other media
 * types, are ignored.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScreen extends BaseScreen implements ImageListener {
	private long requestId;
	private int total;
	private int progress;

	public LoadingScreen() {
		super("2go");
	}

	protected void beforeShow() {
		super.beforeShow();
		this.clear();

		ImageCache.requestImage(requestId, 'M', this);

		setPreviousScreen(AppCanvas.getCurrentScreen());

		// Starts at 0 of 10 until onChunk reports the real chunk count.
		total = 10;
		progress = 0;

		backOnly = true;
	}

	public void setRequest(long requestId) {
		this.requestId = requestId;
		show();
	}

	protected void paintItems(Graphics g) {
		if (!backOnly) {
			super.paintItems(g);
			return;
		}

		int indent = GraphicsTextUtil.percentOf(AppCanvas.screenWidth, 5);
		int width = GraphicsTextUtil.percentOf(AppCanvas.screenWidth, 90);
		int y = AppCanvas.centerY;
		y -= Config.fontMedium.getHeight() >> 1;

		g.setColor(Config.textColor);
		g.setFont(Config.fontMedium);
		g.drawString("Loading...", indent + this.borderWidth, y, Graphics.LEFT | Graphics.TOP);
		y += Config.fontMedium.getHeight();
		GraphicsTextUtil.drawProgressBar(g, indent, y, width, Config.fontMedium.getHeight(), Config.fontMedium, progress, total, true, false);
	}

	public void onImageLoaded(long requestId, Image image, char mediaType) {
		if (requestId != this.requestId)
			return;

		if (mediaType != 'M')
			return;

		appendItem(new ImageItem(image));
		setLoading(false);
	}

	public void onChunk(long requestId, char mediaType, short index, short total) {
		if (requestId != this.requestId)
			return;

		this.total = total;
		// index is zero based, so the last chunk fills the bar: with 5 chunks, index 4 gives
		// progress 5 of 5.
		progress = index + 1;
		repaint();
	}

	public boolean isReleasable() {
		return !isShown();
	}

	public void release() {
		this.clear();
	}
}
