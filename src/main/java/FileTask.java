import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileTask extends Thread {
	// 0 = list roots, 2 = list directory, 3 = read, 4 = write, 5 = overwrite
	private int mode;
	private byte[] data;
	private String path;
	private String fileName;
	private FileBrowser owner;

	private FileTask(FileBrowser owner, int mode, String path, String fileName, byte[] data) {
		this.owner = owner;
		this.mode = mode;
		this.path = path;
		this.fileName = fileName;
		this.data = data;
	}

	/**
	 * An empty path asks for the filesystem roots instead of a directory listing.
	 */
	public static void listDirectory(FileBrowser owner, String path) {
		int mode = -1;
		if (path.equals(""))
			mode = 0;
		else
			mode = 2;
		new FileTask(owner, mode, path, null, null).start();
	}

	public static void writeFile(FileBrowser owner, String path, String fileName, byte[] data) {
		new FileTask(owner, 4, path, fileName, data).start();
	}

	public static void overwriteFile(FileBrowser owner, String path, String fileName, byte[] data) {
		new FileTask(owner, 5, path, fileName, data).start();
	}

	public static void readFile(FileBrowser owner, String path, String fileName) {
		new FileTask(owner, 3, path, fileName, null).start();
	}

	public void run() {
		FileConnection fc = null;
		InputStream fis = null;
		OutputStream fos = null;

		if (mode == 0) {
			Vector result = new Vector();
			try {
				// If enumerating fails, the entries gathered so far, possibly none, are still
				// reported.
				for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();) {
					result.addElement((String) e.nextElement());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			owner.onDirectoryListed(path, result);
		} else if (mode == 2) {
			Vector result = new Vector();
			try {
				// If an exception is thrown before close, the entries collected so far are still
				// reported below.
				fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
				if (!fc.isDirectory()) {
					// A path that is no directory is closed and reported with no list, so the owner
					// goes back up.
					fc.close();
					owner.onDirectoryListed(path, null);
					return;
				}
				for (Enumeration e = fc.list(); e.hasMoreElements();) {
					result.addElement((String) e.nextElement());
				}
				fc.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			owner.onDirectoryListed(path, result);
		} else if (mode == 3) {
			try {
				// On failure nothing is reported to the owner, so the browser stays on its current
				// list.
				fc = (FileConnection) Connector.open("file:///" + path + fileName, Connector.READ);
				fis = fc.openInputStream();
				// Reads the whole file into a buffer sized to the file length.
				data = new byte[(int) fc.fileSize()];
				new DataInputStream(fis).readFully(data);
				fis.close();
				fis = null;
				fc.close();
				fc = null;
				owner.onFileRead(path, fileName, data);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else if (mode == 4) {
			try {
				fc = (FileConnection) Connector.open("file:///" + path + fileName, Connector.READ_WRITE);
				// An existing file is left untouched; the owner asks the user, and a Yes starts
				// mode 5.
				if (fc.exists()) {
					fc.close();
					owner.askOverwrite(path, fileName);
				} else {
					fc.create();
					fos = fc.openOutputStream();
					fos.write(data);
					fos.flush();
					fos.close();
					fc.close();
					owner.onFileWritten(path, fileName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (mode == 5) {
			try {
				fc = (FileConnection) Connector.open("file:///" + path + fileName, Connector.READ_WRITE);
				// After the delete, the mode switches to 4 and run repeats on the same thread, so
				// the write branch finds no file and creates it.
				fc.delete();
				fc.close();
				mode = 4;
				run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
