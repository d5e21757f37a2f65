/*
 * Gathers the chunks of one asset in memory until their total length equals the size from setSize,
 * then keeps the joined bytes as its finished data.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class AssetBuffer {
    private byte[] data;
    private int size; // bytes
    private int sizeRead; // bytes

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    
    public AssetBuffer() {
    }

    public void appendData(byte[] chunk) {
        if (isComplete()) // ignore
            return;

        try {
            buffer.write(chunk);
        }
        catch (IOException e) {
            AppCanvas.logMessage("appendData: " + e.getMessage(), true);
        }

        // Completion needs an exact match: with size 100, chunks of 60 and 40 finish it. The
        // stream is then released, and the isComplete check ignores any later chunks.
        sizeRead += chunk.length;
        
        // detect end of byte array
        if (sizeRead == size) {
            data = buffer.toByteArray();
            GraphicsTextUtil.closeQuietly(buffer);
            buffer = null;
        }
    }

    public void setSize(int newSize) {
        size = newSize;
    }

    public boolean isComplete() {
        return (data != null);
    }

    public byte[] getData() {
        return data;
    }
}
