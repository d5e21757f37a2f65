import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache
{
  public static int loadedCount = 0;
  public static int pendingCount = 0;
  
  private static Hashtable pendingListeners = new Hashtable();
  private static Hashtable imageCache = new Hashtable();

  private static long chunkKey;
  private static char chunkType;
  private static StringBuffer chunkBuffer;
  private static byte[] chunkData;
  private static int chunkOffset;
  
  /**
   * @param key The key of the image
   * @param type The type of image ('T' images are cached)
   * @param listener The listener to notify when the image is loaded
   */
  public static void requestImage(long key, char type, ImageListener listener)
  {
    Image image = null;
    Long keyObj = new Long(key);

    // Key 0 means no image, so nothing is registered or requested.
    if (key == 0)
      return;

    // Every listener is registered, whatever the type, so eviction and clearing can release it
    // later.
    ListenerRegistry.registerListener(key, listener);

    if( type == 'T' )
    {
      // Evict an image from the cache if we've reached the limit
      if (imageCache.size() >= Twogo.frameSkip)
        evictImage(ListenerRegistry.getFirstKey());

      // If the image is in the cache, send it to the listener and return
      image = (Image)imageCache.get(keyObj);
      if(image != null)
      {
        listener.onImageLoaded(key, image, type);
        return;
      }
    }

    // Request the image if necessary; a listener asking while the request is out waits for it too
    Vector waiting = (Vector)pendingListeners.get(keyObj);
    if (image == null && waiting == null)
    {
    	pendingListeners.put(keyObj, waiting = new Vector(1)); // remember who wants to be notified
      Twogo.connection.sendImageRequest(keyObj.toString(), type); // request the image from the server
    }
    if (!waiting.contains(listener))
      waiting.addElement(listener);
  }
  
  public static boolean isCached(long key)
  {
    return imageCache.containsKey(new Long(key));
  }

  private static void notifyChunk(long key, char type, short chunkIndex, short totalChunks)
  {
    Vector listeners = ListenerRegistry.listenersFor(key);
    for (int i = 0; i < listeners.size(); ++i)
      ((ImageListener)listeners.elementAt(i)).onChunk(key, type, chunkIndex, totalChunks);
  }
  
  public static void receiveTextChunk(long key, char type, short totalChunks, short chunkIndex, String chunk)
  {
    // Only one transfer is assembled at a time. Chunks must arrive in order, starting at index 0,
    // and belong to the same key.
    if (chunkIndex == 0)
    {
      // If this is the first chunk, initialize the chunk buffer
      chunkKey = key;
      chunkBuffer = new StringBuffer();
      chunkType = type;
    }

    // Append the chunk and notify the listeners that another chunk has been loaded
    chunkBuffer.append(chunk);
    // Progress is reported with type 'X', not the image's own type.
    notifyChunk(key, 'X', chunkIndex, totalChunks);

    // Is this the last chunk?
    if (chunkIndex == totalChunks - 1)
    {
      byte[] imageBytes = Base64.decode(chunkBuffer.toString()); // decode the image
      chunkBuffer = null;
      System.gc();
      decodeImage(chunkKey, chunkType, imageBytes);
    }
  }

  public static void receiveBinaryChunk(long key, char type, short totalChunks, short chunkIndex, int imageLength, byte[] chunk)
  {
    if (chunkIndex == 0)
    {
      // If this is the first chunk, initialize the image data
      ImageCache.chunkKey = key;
      // The buffer is sized from imageLength. If the chunks together exceed that, the copy throws.
      ImageCache.chunkData = new byte[imageLength];
      ImageCache.chunkOffset = 0;
      ImageCache.chunkType = type;
    }

    // Copy ths chunk to the image data
    for (int i = 0; i < chunk.length; i++)
    {
      ImageCache.chunkData[ImageCache.chunkOffset] = chunk[i];
      ImageCache.chunkOffset++;
    }

    notifyChunk(key, 'X', chunkIndex, totalChunks);

    // Is this the last chunk?
    if (chunkIndex == totalChunks - 1)
    {
      // Decodes under the key and type saved from chunk 0.
      decodeImage(ImageCache.chunkKey, chunkType, ImageCache.chunkData); // decode the image

      ImageCache.chunkData = null;
      System.gc();
    }
  }
  
  private static void decodeImage(long key, char type, byte[] imageBytes)
  {
    Long keyObj = new Long(key);
    Image image = Image.createImage(imageBytes, 0, imageBytes.length);

    Twogo.updateFrameRate(imageBytes.length);

    // Notify the listeners and cache the image
    Vector waiting = (Vector)pendingListeners.remove(keyObj);
    for (int i = 0; i < waiting.size(); ++i)
    {
      ImageListener listener = (ImageListener)waiting.elementAt(i);
      listener.onImageLoaded(key, image, type);
      // Tests chunkType, which the receive methods set to the current transfer's type.
      if (chunkType == 'T')
        ListenerRegistry.registerListener(key, listener);
    }
    if (chunkType == 'T')
      imageCache.put(keyObj, image);
  }
  
  public static void clearCache()
  {
    Twogo.profileScreen.release();
    Enumeration keys = ListenerRegistry.getKeys();
    while (keys.hasMoreElements())
    {
      final Vector listeners = ListenerRegistry.listenersFor((Long)keys.nextElement());
      if (listeners == null)
        return;

      for (int i = 0; i < listeners.size(); ++i)
      {
        ImageListener listener = (ImageListener)listeners.elementAt(i);
        listeners.removeElementAt(i--);
        listener.release();
      }
    }
    imageCache.clear();
  }
  
  /**
   * Removes the image, releases the login screen if allowed, then releases only those listeners of
   * this key that are releasable.
   */
  private static void evictImage(long key)
  {
    // Clear the image from the cache
    imageCache.remove(new Long(key));

    // Release the login screen if it can be released
    if( Twogo.profileScreen.isReleasable() )
      Twogo.profileScreen.release();
    
    Vector listeners = ListenerRegistry.listenersFor(key);
    if (listeners == null)
      return;
    
    for (int i = 0; i < listeners.size(); ++i)
    {
      ImageListener listener = (ImageListener)listeners.elementAt(i);
      if (listener.isReleasable())
      {
        listeners.removeElementAt(i--);
        listener.release();
      }
    }
  }
}
