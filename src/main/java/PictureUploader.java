/**
 * Background sender that Base64-encodes an image byte array and pushes it over Twogo.connection in
 * numbered chunks, followed by a completion packet. The constructor claims a sequence number from
 * a static counter shared by all uploaders, writes it into the caller's done packet, then starts
 * its own thread, so run begins before the constructor returns. run sizes chunks with
 * AppCanvas.getMaxLength and advances ProgressScreen once per chunk. Anything thrown during run is
 * caught inside run.
 */
public class PictureUploader implements Runnable {

    byte[] data;
    private int sequenceNumber = 0;
    private String[] donePacket;
    /**
     * Shared by every uploader: each constructor reads the current value as its sequence number
     * and then increments it.
     */
    public static volatile int sentCount = 0;

    /**
     * donePacket must have a slot at index; the sequence number is stored there before the thread
     * starts.
     */
    public PictureUploader(byte[] data, String[] donePacket, int index) {
        this.data = data;
        // Each sender takes the next sequence number, which also goes into the done packet at the
        // given index.
        sequenceNumber = sentCount;
        this.donePacket = donePacket;
        donePacket[index] = String.valueOf(sequenceNumber);
        sentCount++;
        new Thread(this).start();
    }

    public void run() {
        try {
            int length = AppCanvas.getMaxLength();
            char[] encoded = Base64.encode(data);
            // The raw bytes are dropped once encoded, leaving only the character array in memory.
            data = null;
            int currentLength = 0;
            int iterations = 0;

            // count the chunks of at most length characters
            for (int i = 0; i < encoded.length; i++) {
                currentLength++;

                if (currentLength >= length) {
                    currentLength = 0;
                    iterations++;
                }
            }

            // A partial last chunk adds one more; e.g. 250 characters at length 100 gives two full
            // chunks plus one, so 3. Empty data gives 0 chunks, and the done packet is still sent.
            if (currentLength > 0) {
                iterations++;
            }

            int index = 0;
            ProgressScreen.getInstance().showProgress(iterations, "Sending", AppCanvas.getCurrentScreen());
            StringBuffer buffer = new StringBuffer(length);

            for (int i = 0; i < iterations; i++) {
                index = i * length;
                int end = index + length;

                // The last chunk is cut at the array end; e.g. chunk 2 of 250 characters covers
                // indices 200 to 249.
                if (end >= encoded.length) {
                    end = encoded.length;
                }

                for (int j = index; j < end; j++) {
                    buffer.append(encoded[j]);
                }

                // Each chunk carries the sequence number, the total chunk count and its own
                // zero-based index.
                Twogo.connection.sendChunk(sequenceNumber, iterations, i, buffer.toString());
                ProgressScreen.getInstance().advanceProgress();
                buffer = new StringBuffer(length);
            }

            ProgressScreen.getInstance().finishProgress();
            encoded = null;
            buffer = null;
            // The done packet goes out only after every chunk send has returned.
            Twogo.connection.sendUploadDone(donePacket);
            System.gc();
        } catch (Throwable t) {

        }
    }

}
