/*
 * Runs one shared screen for browsing the device file system, either to pick a directory and save
 * a byte array there (mode 0) or to pick a file to read and hand back (mode 1). startSave or
 * startSend resets path and the return screen, then start checks file-connection support, sets the
 * title, shows the screen and asks FileTask to list path on its own thread. FileTask reports back
 * through onDirectoryListed, which rebuilds the item list, and through askOverwrite, onFileRead
 * and onFileWritten. Commands change path by appending or trimming, then list it again. The
 * confirm dialog's Yes leads to an overwrite.
 */
import java.util.Vector;

public class FileBrowser extends BaseScreen implements ItemCommandListener, Callback {
	private String path = "";
	// 0 = save, 1 = send
	private int mode;
	private String fileName;
	private FileTransferListener callback;
	private byte[] data;

	/**
	 * The static start methods all reuse this object, so fields they do not reset (fileName, data,
	 * mode) carry over between sessions.
	 */
	private static FileBrowser instance;
	static {
		instance = new FileBrowser();
	}

	private static Button upCommand;
	private static Button saveCommand;

	/**
	 * Created on first use; onCommand tells these buttons apart by identity against the static
	 * fields.
	 */
	private static Button getUpCommand() {
		if (upCommand == null) {
			upCommand = new Button("..", instance);
		}
		return upCommand;
	}

	private static Button getSaveCommand() {
		if (saveCommand == null) {
			saveCommand = new Button("Save", instance);
		}
		return saveCommand;
	}

	public void onCommand(Item cmd) {
		if (cmd == saveCommand) {
			FileTask.writeFile(this, path, fileName, data);
		} else if (cmd.menuTitle.equals("Select")) {
			readSelectedFile(cmd.text);
		} else {
			if (cmd == upCommand) {
				// Example: "E:/" has one slash and goes back to the roots. For "E:/a/b/",
				// searching from length-2 skips the trailing slash and finds the one after "a",
				// which leaves "E:/a/".
				if (GraphicsTextUtil.countChar(path, '/') == 1) {
					path = "";
				} else {
					int left = path.lastIndexOf('/', path.length() - 2);
					path = path.substring(0, left + 1);
				}
			} else if (cmd.text.equals(System.getProperty("fileconn.dir.memorycard.name") + "/")) {
				path += GraphicsTextUtil.replace(System.getProperty("fileconn.dir.memorycard"), "file:///", "");
			} else if (cmd.text.endsWith("/")) {
				path += cmd.text;
			}
			listCurrentDirectory();
		}
	}

	/**
	 * Called when Yes is chosen in the overwrite confirmation that askOverwrite shows.
	 */
	public void onContinue() {
		FileTask.overwriteFile(this, path, fileName, data);
	}

	public void onCancel() {
		goBack();
	}

	public String getPrimaryLabel() {
		return "Yes";
	}

	public String getSecondaryLabel() {
		return "No";
	}

	public void onDirectoryListed(String curr, Vector result) {
		// An empty root list is taken as no usable file system, and an alert is shown instead of a
		// list.
		if (curr.equals("")) {
			if (result.size() == 0) {
				Twogo.showDialog(new InfoAlert("Chatline", "Your phone is not able to send files in Chatline.",
						this.getPreviousScreen()));

				return;
			}
		}

		clear();
		ActionMenuItem mni = null;
		// FileTask sends null when path is not a directory, and this is handled like pressing the
		// up button.
		if (result == null) {
			onCommand(getUpCommand());
			return;
		}
		if (!path.equals("")) {
			appendItem(getUpCommand());
		}
		for (int i = 0; i < result.size(); i++) {
			String entry = (String) result.elementAt(i);
			// Directory entries get "Open" in both modes; file entries in mode 1 get "Select".
			if (mode == 0) {
				if (entry.endsWith("/")) {
					mni = new ActionMenuItem(entry, 22, this);
					mni.menuTitle = "Open";
				} else {
					mni = new ActionMenuItem(entry, 21, this);
				}
			} else if (mode == 1) {
				if (entry.endsWith("/")) {
					mni = new ActionMenuItem(entry, 22, this);
					mni.menuTitle = "Open";
				} else {
					mni = new ActionMenuItem(entry, 21, this);
					mni.menuTitle = "Select";
				}
			}
			appendItem(mni);
		}
		// Save only appears inside a directory, since the write goes into path.
		if (mode == 0 && !path.equals("")) {
			appendItem(getSaveCommand());
		}
		repaint();
	}

	/**
	 * The listing runs on a FileTask thread, and its result arrives later through
	 * onDirectoryListed.
	 */
	private void listCurrentDirectory() {
		try {
			FileTask.listDirectory(this, path);
		} catch (Throwable e) {
		}
	}

	private void readSelectedFile(String fileName) {
		try {
			FileTask.readFile(this, path, fileName);
		} catch (Throwable t) {

		}
	}

	public static void startSend(FileTransferListener parent, BaseScreen prev) {
		instance.callback = parent;
		instance.path = "";
		instance.setPreviousScreen(prev);
		instance.start(1);
	}

	public static void startSave(FileTransferListener parent, BaseScreen prev, String fileName, byte[] data) {
		instance.callback = parent;
		instance.path = "";
		instance.setPreviousScreen(prev);
		instance.fileName = fileName;
		instance.data = data;
		instance.start(0);
	}

	/**
	 * Called from the FileTask thread when the target exists; this screen is the dialog callback,
	 * so No goes back through onCancel.
	 */
	public void askOverwrite(String dir, String fileName) {
		ConfirmAlert ca = new ConfirmAlert("Chatline", GraphicsTextUtil.fillPlaceholder(
				"Would you like to overwrite {0}?", fileName), null);
		ca.setCallback(this);
		Twogo.showDialog(ca);
	}

	private void start(int mode) {
		if (!AppCanvas.isFileConnectionAvailable()) {
			Twogo.showDialog(new InfoAlert("Chatline", "Your phone is not able to send files in Chatline.",
					this.getPreviousScreen()));

			return;
		}

		this.mode = mode;

		if (mode == 0) {
			setTitle("Save");
		} else if (mode == 1) {
			setTitle("Send");
		}
		AppCanvas.showGameScreen(this);
		listCurrentDirectory();
	}

	/**
	 * Keeps the read data in this object's fields, passes it to the listener, then returns to the
	 * previous screen.
	 */
	public void onFileRead(String path, String fileName, byte[] data) {
		this.data = data;
		this.path = path;
		this.fileName = fileName;
		callback.receiveFile(path, fileName, data);
		goBack();
	}

	/**
	 * Returns to the previous screen before the listener hears of the saved file.
	 */
	public void onFileWritten(String path, String fileName) {
		goBack();
		callback.onFileSaved(path, fileName);
	}
}
