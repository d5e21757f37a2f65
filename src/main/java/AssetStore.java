/*
 * Keeps downloaded and packaged images and sounds in a persistent record store and passes them to
 * Icons and SoundPlayer. Emoticon and icon downloads take three steps: prepareEmoticons or
 * prepareIcon registers empty AssetBuffers under prefixed keys, onAssetChunk fills them and stores
 * each finished set, and applyAssets installs the set that matches the current font size and then
 * discards every buffer. loadBundle reads the packaged resource and uses a stored icon sheet or
 * splash in place of the packaged one when present.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public class AssetStore {
    private static String emoSmallId;
    private static String emoMediumId;
    private static String emoLargeId;
    private static String iconId;
 
    private static RecordStorage store = new RecordStorage("assets", false);
    /**
     * Maps prefixed ids to AssetBuffers, and only ids registered by a prepare method receive
     * chunks. applyAssets sets it to null, and nothing here creates it again.
     */
    private static Hashtable pendingAssets = new Hashtable();

    public static int getSplashDuration() {
        String boolString = store.getString("newSplash");

        if (boolString == null)
            return 0;
       
        // A missing flag means no splash was saved and gives 0. The 1 written by saveSplash gives
        // 7500, and any other value, such as the 0 from clearNewSplashFlag, gives 5500.
        return "1".equals(boolString) ? 7500 : 5500;
    }

    public static void clearNewSplashFlag() {
        store.putString("newSplash", "0");
    }

    public static String getSplashUrl() {
        return store.getString("splashURL");
    }

    public static byte[] getSplashImage() {
        return store.getBytes("splash");      
    }

    public static void saveSplash(byte[] data, String id, String splashURL) {
        store.putBytes("splash", data);
        store.putString("splashId", id);
        store.putString("splashURL", splashURL);
        store.putString("newSplash", "1");
    }

    public static String getSplashId() {
        return store.getString("splashId");
    }

    public static String getEmoSmallId() {
        // Reloads the static field from the store, replacing any id set by prepareEmoticons. The
        // stored id keeps its one-letter prefix, and only the return value has it removed.
        emoSmallId =  store.getStringOrDefault("emoSmallId", "");
        return stripPrefix(emoSmallId);
    }

    public static String getEmoMediumId() {
        emoMediumId = store.getStringOrDefault("emoMediumId", "");
        return stripPrefix(emoMediumId);
    }

    public static String getEmoLargeId() {
        emoLargeId = store.getStringOrDefault("emoLargeId", "");
        return stripPrefix(emoLargeId);
    }

    public static String getIconId() {
        iconId = store.getStringOrDefault("iconId", "");
        return stripPrefix(iconId);
    }

    public static byte[] getSptData() {
        return store.getBytes("SPT");
    }

    public static byte[] getSpcData() {
        return store.getBytes("SPC");
    }

    public static byte[] getSpsData() {
        return store.getBytes("SPS");
    }

    public static byte[] getSpbData() {
        return store.getBytes("SPB");
    }

    public static String getSpo() {
        return store.getString("SPO");
    }

    public static String getSpx() {
        return store.getString("SPX");
    }

    public static void setSptData(byte[] data) {
        store.putBytes("SPT", data);
    }
    
    public static void setSpcData(byte[] data) {
        store.putBytes("SPC", data);
    }
    
    public static void setSpsData(byte[] data) {
        store.putBytes("SPS", data);
    }

    public static void setSpbData(byte[] data) {
        store.putBytes("SPB", data);
    }

    public static void setSpo(String value) {
        store.putString("SPO", value);
    }
    
    public static void setSpx(String value) {
        store.putString("SPX", value);
    }

    public static void prepareEmoticons(long small, long medium, long large) {
        // Emoticon keys share prefix E, so ids 5, 6 and 7 become E5, E6 and E7. These fields are
        // the keys onAssetChunk and applyAssets look up.
        final String PREFIX = assetPrefix((short) 0);
        
        emoSmallId = PREFIX + small;
        emoMediumId = PREFIX + medium;
        emoLargeId = PREFIX + large;

        // create buffers
        pendingAssets.put(emoSmallId, new AssetBuffer());
        pendingAssets.put(emoMediumId, new AssetBuffer());
        pendingAssets.put(emoLargeId, new AssetBuffer());
    }

    public static void prepareIcon(long iconAssetId) {
        iconId = assetPrefix((short) 1) + iconAssetId;
        
        // create buffers
        pendingAssets.put(iconId, new AssetBuffer());

        AppCanvas.logMessage("iconAssetId: " + iconAssetId, true);
    }

    public static void onAssetChunk(short assetType, long assetId, int size, byte[] buffer) {

        // A chunk for an id that was never prepared finds no buffer and is dropped.
        String key = assetPrefix(assetType) + assetId;
        AssetBuffer ab = (AssetBuffer) pendingAssets.get(key);
        
        if (ab == null)
            return;
        
        // The size is set again on every chunk, so the size carried by the latest chunk decides
        // completion.
        ab.setSize(size);
        ab.appendData(buffer);
            
        if (!ab.isComplete())
            return;
            
        switch (assetType) {
            case 0 :
                // make sure all 3 emoticon buffers are made
                AssetBuffer abSmall = (AssetBuffer) pendingAssets.get(emoSmallId);
                AssetBuffer abMedium = (AssetBuffer) pendingAssets.get(emoMediumId);
                AssetBuffer abLarge = (AssetBuffer) pendingAssets.get(emoLargeId);

                // A set is stored only when the chunk that completes the last of its three buffers
                // arrives, and earlier completions stop here.
                if (abSmall == null
                    || abMedium == null
                    || abLarge == null
                    || !abSmall.isComplete()
                    || !abMedium.isComplete()
                    || !abLarge.isComplete())
                    return;

                // save in perstore
                store.putString("emoSmallId", emoSmallId);
                store.putString("emoMediumId", emoMediumId);
                store.putString("emoLargeId", emoLargeId);

                // Each size is stored under its own key, so applyAssets can read those bytes when
                // no buffer exists for that size.
                store.putBytes("emoSmallData", abSmall.getData());
                store.putBytes("emoMediumData", abMedium.getData());
                store.putBytes("emoLargeData", abLarge.getData());
                break;

            case 1 :
                store.putString("iconId", iconId);
                store.putBytes("iconData", ab.getData());
                break;
        }
    }

    public static void applyAssets() {
        // Null means the assets were already applied, since the buffers can be used only once.
        if (pendingAssets == null)
            return;
      
        String emoticonId = "";
        String bytesId = null;

        // Font.SIZE_SMALL picks the small set, Font.SIZE_LARGE the large set and any other size the
        // medium set.
        switch (AppConstants.sizeValues[Settings.getStyle()]) {
            case Font.SIZE_SMALL :
                emoticonId = emoSmallId;
                bytesId = "emoSmallData";
                break;
            case Font.SIZE_LARGE :
                emoticonId = emoLargeId;
                bytesId = "emoLargeData";
                break;
            default :
                emoticonId = emoMediumId;
                bytesId = "emoMediumData";
                break;
        }

        // The key is the prefixed id set by prepareEmoticons, or the stored one reloaded by a
        // getEmo…Id call.
        AssetBuffer ab = (AssetBuffer) pendingAssets.get(emoticonId);

        // fall back to the stored asset
        if (ab == null)
            Icons.setMarkerImage(store.getBytes(bytesId));
        else
            Icons.setMarkerImage(ab.getData());
      
        AssetBuffer abIcons = ((AssetBuffer) pendingAssets.get(iconId));
        if (abIcons != null) {
            // The icon sheet is replaced and reloaded only when an icon buffer exists; otherwise
            // the sheet from loadBundle stays.
            Icons.setIconSheet(abIcons.getData());
            Icons.loadIcons();           
        }

        // release pending buffers
        pendingAssets.clear();
        pendingAssets = null;
    }

    public static void loadBundle() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(Twogo.openResource("/go"));

            // The resource holds six blocks in a fixed order, each an int length followed by that
            // many bytes. Block 0 is the icon sheet, unless a downloaded sheet is stored.
            for (int i = 0; i < 6; i++) {
                int len = in.readInt();
                byte buffer[] = new byte[len];
                in.readFully(buffer);

                switch(i) {
                    case 0 : byte b[] = store.getBytes("iconData"); Icons.setIconSheet(b == null ? buffer : b); break;
                    case 1 : Icons.setMarkerImage(buffer); break;
                    case 2 :
                    case 3 :
                    // Blocks 2 to 4 fill sound slots 0 to 2.
                    case 4 : SoundPlayer.getInstance().setSound(i - 2, buffer); break;
                    case 5 : byte s[] = getSplashImage(); Icons.setBackgroundImage(s == null ? buffer : s); break;
                }         
            }
        } 
        catch (Exception e) {
        }
        // Runs after success or failure. Any exception above ends loading silently, and blocks
        // already handed out stay applied.
        GraphicsTextUtil.closeQuietly(in);
    }

    private static String assetPrefix(short assetType) {
        return (assetType == 0 ? "E" : "I");
    }

    private static String stripPrefix(String source) {
        if (GraphicsTextUtil.isEmptyString(source))
            return ""; // invalid id

        // Drops the one-letter prefix, so E42 gives 42; an empty id gives an empty string.
        return source.substring(1);
    }
}
