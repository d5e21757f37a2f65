import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordStorage {
   private RecordStore rs;
   private Hashtable keys;
   private Hashtable table;
   private static final Object lock = new Object();
   private boolean uncached;

   /**
    * Retrieves whether a key is flagged as cacheable.
    * 
    * @param key
    *           String
    * @return boolean
    */
   private boolean isCacheable(String key) {
      if (uncached)
         return false;

      for (int i = 0; i < uncachedKeys.length; i++) {
         if (key.equals(uncachedKeys[i]))
            return false;
      }
      return true;
   }

   /**
    * Creates and opens a RecordStorage for app storage
    * 
    * @param storeName
    *           String name of the RecordStore.
    */
   public RecordStorage(String storeName, boolean uncached) {
      this.uncached = uncached;
      synchronized (lock) {
         try {
            rs = RecordStore.openRecordStore(storeName, true);
            keys = new Hashtable();
            table = new Hashtable();
            if (rs.getNumRecords() == 0) {
               final byte[] buf = new byte[1];
               buf[0] = 0;
               rs.addRecord(buf, 0, buf.length);
            } else {
               byte[] indexData = readRecord(1);
               if (indexData.length > 1) {
                  String[] entries = GraphicsTextUtil.split(new String(indexData, "UTF-8"), '\u0001');
                  for (int i = 0; i < entries.length; i++) {
                     String[] s = GraphicsTextUtil.split(entries[i], '\b');
                     Integer index = new Integer(s[1]);
                     keys.put(s[0], index);
                  }
               }
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Fetches the keys in this RecordStorage and returns them in an Enumeration.
    * 
    * @return Keys in a enumeration object.
    */
   public Enumeration keys() {
      return keys.keys();
   }

   /**
    * Retrieves the String object with <code>key</code> deafult or defValue If
    * it does not exist.
    * 
    * @param key
    *           String value representing the key of the object.
    * @param defValue
    *           default String value
    * @return String representing the object.
    */
   public String getStringOrDefault(String key, String defValue) {
      String value = getString(key);
      return value == null ? defValue : value;
   }

   /**
    * Retrieves the String object with <code>key</code>.
    * 
    * @param key
    *           String value representing the key of the object.
    * @return String representing the object.
    */
   public String getString(String key) {
      byte[] data;
      if (isCacheable(key)) {
         if (table.containsKey(key)) {
            return (String) table.get(key);
         }
      }
      Integer index = (Integer) keys.get(key);
      if (index == null)
         return null;
      data = readRecord(index.intValue());
      if (data == null)
         return null;
      return GraphicsTextUtil.fromUtf8(data).trim();
   }

   public byte[] getBytes(String key) {
      final Integer index = (Integer) keys.get(key);
      if (index == null)
         return null;
      return readRecord(index.intValue());
   }

   /**
    * Fetches the data in record with recordId.
    * 
    * @param recordId
    *           Unique record ID.
    * @return the data in the record or null if an error occurs.
    */
   private byte[] readRecord(final int recordId) {
      if (rs == null)
         return null;

      synchronized (lock) {
         try {
            return rs.getRecord(recordId);
         } catch (final Exception e) {

         }
      }
      return null;
   }

   /**
    * Stores a String into a RecordStore with a corresponiding <code>key</code>
    * as it's unique identifier.
    * 
    * @param key
    *           String object used as a unique identifier for a object.
    * @param data
    *           String data as an object.
    * @return <b>true</b> if store was succesful, <b>false</b> otherwise.
    */
   public boolean putString(String key, String data) {
      if (key == null || data == null)
         return false;

      boolean res = putBytes(key, GraphicsTextUtil.toUtf8(data + " "));
      if (res && isCacheable(key))
         table.put(key, data);
      return res;
   }

   /**
    * Stores an array of bytes into a RecordStore with a corresponiding
    * <code>key</code> as it's unique identifier.
    * 
    * @param key
    *           String object used as a unique identifier for a object.
    * @param data
    *           bytes to be stored.
    * @return <b>true</b> if store was succesful, <b>false</b> otherwise.
    */
   public boolean putBytes(String key, byte[] data) {
      synchronized (lock) {
         try {
            if (keys.containsKey(key)) {
               final int index = ((Integer) keys.get(key)).intValue();
               rs.setRecord(index, data, 0, data.length);
            } else {
               int id = rs.addRecord(data, 0, data.length);
               keys.put(key, new Integer(id));
               saveIndex();
            }
            return true;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      return false;
   }

   /**
    * Deletes object with matching <code>key</code>.
    * 
    * @param key
    *           The String value for which data will be deleted.
    */
   public void delete(String key) {
      synchronized (lock) {
         try {
            final Integer index = (Integer) keys.get(key);
            if (index != null) {
               rs.deleteRecord(index.intValue());
               keys.remove(key);
               table.remove(key);
               saveIndex();
            }

         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Stores index table with all keys and their indexes.
    */
   private void saveIndex() {
      synchronized (lock) {
         StringBuffer indexBuffer = new StringBuffer();
         Enumeration keyNames = keys.keys();
         while (keyNames.hasMoreElements()) {
            String key = (String) keyNames.nextElement();
            int index = ((Integer) keys.get(key)).intValue();
            indexBuffer.append(key);
            indexBuffer.append('\b');
            indexBuffer.append(index);
            if (keyNames.hasMoreElements()) {
               indexBuffer.append('\u0001');
            }
         }

         byte[] indexData;
         try {
            indexData = indexBuffer.toString().getBytes("UTF-8");
            rs.setRecord(1, indexData, 0, indexData.length);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Retrieves the size available of this RecordStore.
    * 
    * @return size available for this record store.
    */
   public int getFreeSpace() {
      try {
         return rs.getSizeAvailable();
      } catch (Exception e) {
         return -1;
      }
   }

   /**
    * Closes this store and disposes of all associated objects.
    */
   public void close() {
      synchronized (lock) {
         try {
            rs.closeRecordStore();
            keys.clear();
            table.clear();
            table = null;
            rs = null;
            keys = null;
         } catch (Exception e) {

         }
      }
   }

   public static void deleteStore(String name) {
      try {
         RecordStore.deleteRecordStore(name);
      } catch (RecordStoreNotFoundException e) {
      } catch (Exception e) {
      }
   }

   public int getLastIndex() {
      try {
         return rs.getNumRecords() - 1;
      } catch (Exception e) {
         return -1;
      }
   }

   private static final String[] uncachedKeys = { "SPT", "SPC", "SPS", "SPB", "SPX", "SPO", "splash" };

}
