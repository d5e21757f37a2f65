/*
 * Compares Hmac.hmac with the JDK's HmacSHA1 for a PIN key, a key longer than one block, and an
 * empty message.
 */
import static org.junit.Assert.assertArrayEquals;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The login proof is HMAC-SHA1 over the challenge, keyed with the PIN, and must match the server's. */
public class HmacTest {
    /**
     * The reference value comes from javax.crypto, keyed with the same bytes.
     */
    private static byte[] expected(byte[] key, byte[] message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(message);
    }

    @Test
    public void matchesHmacSha1ForShortAndLongKeys() throws Exception {
        byte[] challenge = "a fresh challenge".getBytes("UTF-8");
        byte[] pin = "1234".getBytes("UTF-8");
        // 100 bytes is longer than SHA-1's 64-byte block, so HMAC hashes the key before using it;
        // a PIN of 4 bytes is zero-padded instead.
        byte[] longKey = new byte[100];
        for (int i = 0; i < longKey.length; i++) longKey[i] = (byte) i;
        assertArrayEquals(expected(pin, challenge), Hmac.hmac(pin, challenge));
        assertArrayEquals(expected(longKey, challenge), Hmac.hmac(longKey, challenge));
        // An empty challenge must still yield the full digest.
        assertArrayEquals(expected(pin, new byte[0]), Hmac.hmac(pin, new byte[0]));
    }
}
