/**
 * Receives incoming file data and the saved-path notice.
 */
public interface FileTransferListener {

    public void receiveFile(String name, String sender, byte[] data);

    public void onFileSaved(String title, String path);
}
