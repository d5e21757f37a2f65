/*
 * Plays one of three stored MIDI clips at a time through a single shared instance. setSound stores
 * the bytes per type, and play builds an MMAPI player from them at the current volume and
 * registers itself as listener. When the player ends, fails or stops, playerUpdate closes and
 * clears it. While a player exists, further play calls are dropped, not queued.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Encapsulates the code for playing sounds
 */
public class SoundPlayer implements PlayerListener {
    
    
    
    private Player player;
    private int volume=66;
    private byte[][] sounds=new byte[3][];
    private static SoundPlayer instance;
    private SoundPlayer(){}
    public static SoundPlayer getInstance(){
        if(instance==null) instance=new SoundPlayer();
        return instance;
    }
    
    public void setSound(int type,byte[] data) {
        // Type -1 means no sound; other types must index the three slots of sounds.
        if(type==-1) return;
        sounds[type]=data;
    }
    
    public void setVolume(int vol) {
        volume=vol;
        DebugLog.write("=== SETTING VOLUME = "+vol);
    }
    
    public int getVolume() {
        return volume;
    }
    public void play(int type) {
        if(type==-1) return;
        // Volume 0 skips playback entirely. A volume change only applies to the next player
        // created.
        if(volume==0) {
            return;
        }
        synchronized(this){
            if(player!=null) {
                return;
            }
            try {
                player=Manager.createPlayer(new ByteArrayInputStream(sounds[type]),"audio/midi");
                player.prefetch();
                player.realize();
                ((VolumeControl)player.getControl("VolumeControl")).setLevel(volume);
                player.addPlayerListener(this);
                player.start();
            } catch(Throwable e) {
                DebugLog.write("SoundPlay: "+e.getMessage());
                GraphicsTextUtil.closeQuietly(player);
                player=null;
            }
        }
    }
    
    public void playerUpdate(Player source,String event,Object data) {
        DebugLog.write("playerUpdate: "+event);
        if(event==PlayerListener.END_OF_MEDIA ||
            event==PlayerListener.ERROR ||
            event==PlayerListener.STOPPED) {
            stop();
        }
    }
    
    public void deallocate() {
        stop();
    }
    
    private void stop() {
        synchronized(this) {
            if(player!=null) {
                DebugLog.write("cplay close");
                GraphicsTextUtil.closeQuietly(player);
                player=null;
            }
        }
    }
}
