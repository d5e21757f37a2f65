/*
 * Stand-in for the phone camera's video control (JSR-135 VideoControl, with the GUIControl
 * member it inherits), which MicroEmulator lacks. It runs on the desktop JVM under the emulator
 * and is not part of the MIDlet. Only the members the MIDlet calls are here; the camera itself is
 * javax.microedition.media.CapturePlayer.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    int getDisplayHeight();

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}
