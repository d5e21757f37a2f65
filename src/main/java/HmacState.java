/**
 * Helper class to store various state bits that we need to manage across various method calls
 */
class HmacState {
    /**
     * Bytes per digest input block; the key is padded or hashed to exactly this length.
     */
    private final int blockSize;
    private final byte[] innerPad;
    private final byte[] outerPad;
    private final Digest digest;
    /**
     * True while the inner pad has not yet been fed to the digest for the current message.
     */
    private boolean pending;

    HmacState(Digest digest, int digestBlockSize) {
        this.digest = digest;
        this.blockSize = digestBlockSize;
        this.innerPad = new byte[blockSize];
        this.outerPad = new byte[blockSize];
        this.pending = true;
    }

    void initKey(byte[] key) {
        if (key == null) {
            throw new IllegalStateException("Missing key data");
        }
        if (key.length > blockSize) {
            // Keys longer than a block are replaced by their digest, as HMAC requires.
            key = digest.digest(key);
        }

        for (int i = 0; i < blockSize; i++) {
            // Short keys are zero-filled, so with a 20-byte key, positions 20 to 63 become 0x36 in
            // the inner pad and 0x5C in the outer pad.
            byte b = i < key.length ? key[i] : 0;
            innerPad[i] = (byte) ((b ^ (byte) 0x36) & 0xff);
            outerPad[i] = (byte) ((b ^ (byte) 0x5C) & 0xff);
        }

        reset();
    }

    void update(byte[] input) {
        if (pending) {
            digest.update(innerPad);
            pending = false;
        }
        this.digest.update(input);
    }

    byte[] doFinal() {
        if (pending) {
            digest.update(innerPad);
        } else {
            // The next update starts a new message with the inner pad.
            pending = true;
        }
        final byte[] in = this.digest.doFinal();
        // The outer hash runs over the outer pad and then the inner result, writing its output
        // back into the same array.
        this.digest.update(outerPad);
        this.digest.update(in);
        this.digest.doFinal(in, 0, in.length);
        return in;
    }

    void reset() {
        if (!pending) {
            digest.reset();
            pending = true;
        }
    }
}
