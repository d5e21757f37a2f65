// Stands in for the real chat server (its profile pictures: uploads, new picture ids, picture
// requests); not part of the MIDlet.
package chatserver;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Profile pictures. A client uploads one as PCH chunks (id, total, index, Base64) and ends it
 * with PIU (id); the account then gets a new picture id, its friends online get PIC. IR (id,
 * type) is answered with the picture as binary kind-1 chunks: 'M' the picture as uploaded, 'T' a
 * thumbnail of at most THUMB pixels a side. Guarded by the ChatServer's lock.
 */
final class Pictures {
    private static final int THUMB = 40;
    private static final int CHUNK = 2048;

    /** Picture bytes by picture id; ids stay valid after the account picks a new picture. */
    private final Map<Long, byte[]> pictures = new HashMap<>();
    /** Uploads under way: the chunks by [session, upload id]. */
    private final Map<List<Object>, String[]> uploads = new HashMap<>();
    private long nextId = 5001;

    void onChunk(ClientSession s, String id, String total, String index, String data) {
        String[] chunks = uploads.computeIfAbsent(Arrays.asList(s, id), k -> new String[Integer.parseInt(total)]);
        chunks[Integer.parseInt(index)] = data;
    }

    /**
     * Ends upload id: the joined chunks become the account's picture. False (the sender told why)
     * when they are incomplete or no picture.
     */
    boolean onUploaded(ClientSession s, String id) {
        String[] chunks = uploads.remove(Arrays.asList(s, id));
        byte[] bytes = null;
        if (chunks != null && !Arrays.asList(chunks).contains(null)) {
            bytes = Base64.getDecoder().decode(String.join("", chunks));
        }
        if (bytes == null || read(bytes) == null) {
            s.send("DLG", "Profile Pic", "That file is not a picture. Please choose a JPEG or PNG picture.");
            return false;
        }
        Account a = s.account;
        a.avatarId = nextId++;
        pictures.put(a.avatarId, bytes);
        s.toOnlineFriends("PIC", a.address(), String.valueOf(a.avatarId), a.displayName);
        return true;
    }

    /** Answers IR: the picture's chunks, or nothing for an id that has no picture. */
    void send(ClientSession s, String key, String type) {
        byte[] bytes = pictures.get(Long.parseLong(key));
        if (bytes == null) {
            return;
        }
        if (type.equals("T")) {
            bytes = thumbnail(bytes);
        }
        int total = (bytes.length + CHUNK - 1) / CHUNK;
        for (int i = 0; i < total; i++) {
            int from = i * CHUNK;
            int length = Math.min(CHUNK, bytes.length - from);
            ByteBuffer chunk = ByteBuffer.allocate(18 + length);
            chunk.put((byte) 1).putLong(Long.parseLong(key)).put((byte) type.charAt(0));
            chunk.putShort((short) total).putShort((short) i).putInt(bytes.length);
            chunk.put(bytes, from, length);
            s.sendBinary(chunk.array());
        }
    }

    private static BufferedImage read(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] thumbnail(byte[] bytes) {
        BufferedImage image = read(bytes);
        double scale = Math.min(1.0, (double) THUMB / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale));
        int h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        small.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(small, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
