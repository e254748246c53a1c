/*
 * Stand-in for the outside ad SDK's manager (start and end interstitials). There is no ad SDK
 * here: showAtStart ends its start ad at once and lets the host go on, showAtEnd ends the MIDlet.
 */
package app.midlet2;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public class VservManager {

    /** Set once the start ad is over: the host may start its main app. */
    public static boolean startMainApp;

    /** The MIDlets that have been ended, so each ends once. */
    private static final Vector ended = new Vector();

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    /**
     * Ends the start ad, builds the host's main app (constructorMainApp) and runs the host's
     * startApp again (resumeRequest does nothing here).
     */
    public void showAtStart() {
        startMainApp = true;
        try {
            midlet.getClass().getMethod("constructorMainApp").invoke(midlet);
            midlet.getClass().getMethod("startApp").invoke(midlet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Ends the MIDlet, once; the next MIDlet the phone starts gets its own start ad. */
    public void showAtEnd() {
        synchronized (ended) {
            if (ended.contains(midlet)) {
                return;
            }
            ended.addElement(midlet);
        }
        startMainApp = false;
        midlet.notifyDestroyed();
    }
}
