/**
 * Computes HMAC values over a digest with a 64-byte block.
 */
public class Hmac {
    /**
     * Computes the HMAC for some input.
     * @param key The secret symmetric HMAC key
     * @param input The input from which to compute the HMAC
     * @return The computed HMAC value
     */
    public static byte[] hmac(byte[] key, byte[] input) {
        // Key and input are hashed in one pass; a fresh state is built per call, so nothing is
        // shared between calls.
        final int DIGEST_BLOCK_SIZE = 64;
        final HmacState state = new HmacState(new Digest(), DIGEST_BLOCK_SIZE);

        state.initKey(key);
        state.update(input);
        return state.doFinal();
    }
}
