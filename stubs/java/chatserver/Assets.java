// Stands in for the real chat server (the splash, emoticon sets, icon set and skin that
// chatserver.ChatServer pushes to clients); not part of the MIDlet.
package chatserver;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

/**
 * The current assets, read from the seed's splash, emoticons, icons and skin lines and their
 * files. Guarded by the ChatServer's lock.
 */
final class Assets {
    /** Asset chunks carry at most this many data bytes. */
    private static final int CHUNK = 1024;

    private String splashId;
    private String splashUrl = "";
    private byte[] splash;
    /** Small, medium, large. */
    private String[] emoticonIds;
    private final byte[][] emoticons = new byte[3][];
    private String iconId;
    private byte[] icons;
    /** Title, soft keys, selection bar, background (SKN parts T, C, S, B). */
    private final byte[][] skin = new byte[4][];
    private String skinLayout;
    private String skinValues;

    /**
     * Takes one seed line if it is an asset record; files are named relative to dir.
     */
    boolean seed(String[] f, Path dir) throws IOException {
        if (f[0].equals("splash") && f.length >= 4) {
            splashId = f[1];
            splashUrl = f[2];
            splash = Files.readAllBytes(dir.resolve(f[3]));
        } else if (f[0].equals("emoticons") && f.length >= 7) {
            emoticonIds = Arrays.copyOfRange(f, 1, 4);
            for (int i = 0; i < 3; i++) {
                emoticons[i] = Files.readAllBytes(dir.resolve(f[4 + i]));
            }
        } else if (f[0].equals("icons") && f.length >= 3) {
            iconId = f[1];
            icons = Files.readAllBytes(dir.resolve(f[2]));
        } else if (f[0].equals("skin") && f.length == 6 + 35) {
            for (int i = 0; i < 4; i++) {
                skin[i] = Files.readAllBytes(dir.resolve(f[1 + i]));
            }
            skinLayout = f[5];
            skinValues = String.join("|", Arrays.copyOfRange(f, 6, f.length));
        } else {
            return false;
        }
        return true;
    }

    /**
     * DD: pushes each asset whose id differs from the one the client reports (fields 9 splash,
     * 10-12 emoticons S M L, 13 icons), then AAP, which the client needs on every connection.
     */
    void onDisplayDetails(ClientSession s, String[] f) {
        if (splash != null && !splashId.equals(f[9])) {
            s.send("SPL", splashId, splashUrl, Base64.getEncoder().encodeToString(splash));
        }
        if (emoticonIds != null && !Arrays.equals(emoticonIds, Arrays.copyOfRange(f, 10, 13))) {
            s.send("AEM", emoticonIds[0], emoticonIds[1], emoticonIds[2]);
            for (int i = 0; i < 3; i++) {
                sendChunks(s, (short) 0, emoticonIds[i], emoticons[i]);
            }
        }
        if (icons != null && !iconId.equals(f[13])) {
            s.send("AIC", iconId);
            sendChunks(s, (short) 1, iconId, icons);
        }
        s.send("AAP");
    }

    /**
     * SU: the skin's four images, its layout and its values, before the setup reply.
     */
    void sendSkin(ClientSession s) {
        if (skinValues == null) {
            return;
        }
        String parts = "TCSB";
        for (int i = 0; i < 4; i++) {
            s.send("SKN", parts.substring(i, i + 1), Base64.getEncoder().encodeToString(skin[i]));
        }
        s.send("SKO", skinLayout);
        s.send("SKX", skinValues);
    }

    /**
     * Binary kind 2: short asset type (0 emoticons, 1 icons), long id, int total size, data.
     */
    private static void sendChunks(ClientSession s, short type, String id, byte[] data) {
        for (int at = 0; at < data.length; at += CHUNK) {
            int n = Math.min(CHUNK, data.length - at);
            ByteBuffer b = ByteBuffer.allocate(15 + n);
            b.put((byte) 2).putShort(type).putLong(Long.parseLong(id)).putInt(data.length).put(data, at, n);
            s.sendBinary(b.array());
        }
    }
}
