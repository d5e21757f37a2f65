/*
 * Encodes one fixed four-byte array to a known string, round-trips every prefix of it through
 * encode and decode, and requires decode to throw IllegalArgumentException for each malformed
 * input.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Base64 carries the login proof, the challenge and every transfer chunk; its decoding is strict. */
public class Base64Test {

    @Test
    public void roundTripsEveryPaddingLength() {
        byte[] data = {(byte) 0xfb, (byte) 0xff, 0x00, 0x41};
        assertEquals("+/8AQQ==", new String(Base64.encode(data)));
        // n runs from 0 to 4, so the encodings end in no padding (0 and 3 bytes), "==" (1 and 4
        // bytes) and "=" (2 bytes).
        for (int n = 0; n <= data.length; n++) {
            byte[] part = new byte[n];
            System.arraycopy(data, 0, part, 0, n);
            assertArrayEquals(part, Base64.decode(new String(Base64.encode(part))));
        }
    }

    @Test
    public void refusesInputThatIsNotStrictBase64() {
        // Each one breaks a rule: a length that is not a multiple of four, a trailing newline, a
        // space, a character outside the alphabet, a non-ASCII letter, and padding before the end.
        String[] bad = {"QQ=", "QQ==\n", "Q Q=", "QQ-=", "Q\u00e9==", "Q=Q="};
        for (int i = 0; i < bad.length; i++) {
            try {
                Base64.decode(bad[i]);
                fail("accepted " + bad[i]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
