/*
 * Stand-in for the JSR-135 VideoControl that MicroEmulator 2.0.4 lacks. API only: no player of
 * MicroEmulator hands one out, so the ad views' video branch ends in their own error handling.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);
}
