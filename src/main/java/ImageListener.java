/*
 * Callbacks from ImageCache for chunk progress, the finished image, and releasing an image on
 * eviction or cache clearing.
 */
import javax.microedition.lcdui.Image;

public interface ImageListener
{
  public void onImageLoaded(long key, Image image, char type);
  public void onChunk(long key, char type, short chunkIndex, short totalChunks);
  public boolean isReleasable();
  public void release();
}
