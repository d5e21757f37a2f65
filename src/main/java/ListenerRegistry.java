/*
 * Keeps a static map from each image key, boxed as a Long, to a Vector of ImageListeners;
 * ImageCache uses it to find which listeners hold an image when it evicts or clears. The
 * package-level static methods just forward to private ones. Lookups return the stored Vector
 * itself, so callers that remove elements from it change the registry.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ListenerRegistry
{
  private static final Hashtable listeners = new Hashtable();
  
  protected ListenerRegistry()
  {
  }

  /**
   * Add an image listener to the key
   * Ignores duplicate requests where the listener exists
   */
  private static void addListener(long key, ImageListener listener)
  {
    // Boxing the key with new Long still finds an existing entry, because Long compares by value.
    Vector assocListeners = (Vector)listeners.get(new Long(key));
    if (assocListeners == null)
    {
      assocListeners = new Vector(1);
      assocListeners.addElement(listener);
      listeners.put(new Long(key), assocListeners);
      return;
    }
    
    // Vector.contains uses equals, so one listener is kept only once under a key.
    if (assocListeners.contains(listener))
      return; // dup
    assocListeners.addElement(listener);
  }

  private static Enumeration keys()
  {
    return listeners.keys();
  }
  
  private static Vector getListeners(long key)
  {
    return (Vector)listeners.get(new Long(key));
  }
  
  private static long peekFirstKey()
  {
    // Hashtable enumeration order is not specified, so this returns whichever key the table yields
    // first, not the oldest one; on an empty map nextElement throws NoSuchElementException.
    return ((Long)listeners.keys().nextElement()).longValue();
  }

  static void registerListener(long key, ImageListener listener)
  {
    addListener(key, listener);
  }
  
  static long getFirstKey()
  {
    return peekFirstKey();
  }
  
  static Vector listenersFor(long key)
  {
    return getListeners(key);
  }
  
  static Enumeration getKeys()
  {
    return keys();
  }
}
