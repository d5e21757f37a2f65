/*
 * Wraps one SHA-1 MessageDigest: callers feed bytes with update, take the 20-byte hash with a
 * digest or doFinal call, and the hash then starts over. Checked exceptions become
 * RuntimeExceptions.
 */
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1, the 64-byte-block hash behind Hmac.
 */
class Digest {
    private final MessageDigest sha;

    Digest() {
        try {
            sha = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.toString());
        }
    }

    void update(byte[] input) {
        sha.update(input);
    }

    /**
     * Hashes the input and starts over.
     */
    byte[] digest(byte[] input) {
        return sha.digest(input);
    }

    byte[] doFinal() {
        return sha.digest();
    }

    /**
     * Writes the 20-byte hash at offset and returns 20. A length below 20 makes MessageDigest
     * throw DigestException.
     */
    int doFinal(byte[] out, int offset, int length) {
        try {
            return sha.digest(out, offset, length);
        } catch (DigestException e) {
            throw new RuntimeException(e.toString());
        }
    }

    void reset() {
        sha.reset();
    }
}
