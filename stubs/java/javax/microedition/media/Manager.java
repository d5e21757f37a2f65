/*
 * Stand-in for the phone's media manager (JSR-135), put in front of MicroEmulator's own
 * javax.microedition.media.Manager, whose createPlayer(String) gives no player for any locator.
 * It adds the phone's camera (capture:// locators, see CapturePlayer) and keeps MicroEmulator's
 * sound players as they were. It runs on the desktop JVM under the emulator and is not part of
 * the MIDlet. This class must come before the MicroEmulator jar on the class path.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    private Manager() {
    }

    /** As in MicroEmulator: no list of content types. */
    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    /** As in MicroEmulator: no list of protocols. */
    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    /** The camera: capture://image, capture://video or capture://camera. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        if (locator.equals("capture://image") || locator.equals("capture://video")
                || locator.equals("capture://camera")) {
            Player player = new CapturePlayer();
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        throw new MediaException("no player for " + locator);
    }

    /** Sounds, as in MicroEmulator: sampled audio (wav, au, mp3) and MIDI. */
    public static Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        // Any other type gives null here. JSR-135 throws MediaException when it cannot create a
        // player.
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume)
            throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
