/**
 * Callbacks for received file bytes and for a finished file save.
 */
public interface FileTransferListener {

    public void receiveFile(String path, String fileName, byte[] data);

    public void onFileSaved(String path, String fileName);
}
