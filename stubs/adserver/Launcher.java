/*
 * Starts the suite the way the README does: the ad server stand-in first (as this JVM's HTTP
 * proxy), then MicroEmulator with the arguments given. A JAD given last is opened into the
 * emulator's launcher list afterwards, as its File menu does, so that each row starts its own
 * MIDlet: the emulator would otherwise reopen the JAD on each pick, which resets the list to
 * its first row and starts that MIDlet whichever row was picked.
 *
 * It also plays the phone's part when a MIDlet has ended (end ad, "More games"): the emulator
 * tells it through its implementation hook, and once the emulator has let go of the ended MIDlet,
 * a new list is shown and the JAD is opened into it again, so each pick is a fresh start with
 * freshly loaded classes; threads the ended MIDlet left behind keep only its old classes.
 */
package adserver;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.microedition.ImplementationInitialization;

public class Launcher implements ImplementationInitialization {

    /** The suite's JAD as a URL, when one was given. */
    private static String jad;

    public static void main(String[] args) throws Exception {
        new AdServer().start();
        if (args.length > 0 && args[args.length - 1].endsWith(".jad")) {
            jad = new File(args[args.length - 1]).toURI().toString();
            String[] rest = new String[args.length + 1];
            System.arraycopy(args, 0, rest, 0, args.length - 1);
            rest[args.length - 1] = "--impl";
            rest[args.length] = Launcher.class.getName();
            args = rest;
        }
        org.microemu.app.Main.main(args);
        if (jad != null) {
            openSuite();
        }
    }

    /** Opens the JAD into the list: each row gets its MIDlet's classes from a new class loader. */
    private static void openSuite() throws Exception {
        Common.openMIDletUrlSafe(jad);
        Field opened = Common.class.getDeclaredField("midletClassOrUrl");
        opened.setAccessible(true);
        opened.set(common(), null);
    }

    private static Common common() throws Exception {
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return (Common) instance.get(null);
    }

    public void registerImplementation(Map parameters) {
    }

    public void notifyMIDletStart() {
    }

    /**
     * Called while the emulator ends a MIDlet, before it lets go of it. Waits (at most ten seconds)
     * until the ended MIDlet's context is gone, then shows a new list and opens the JAD into it.
     */
    public void notifyMIDletDestroyed() {
        final MIDlet ended = MIDletBridge.getCurrentMIDlet();
        new Thread("Launcher reopen") {
            public void run() {
                try {
                    long end = System.currentTimeMillis() + 10000;
                    while (MIDletBridge.getMIDletContext(ended) != null && System.currentTimeMillis() < end) {
                        Thread.sleep(100);
                    }
                    Method list = Common.class.getDeclaredMethod("startLauncher", MIDletContext.class);
                    list.setAccessible(true);
                    list.invoke(common(), new Object[] {null});
                    openSuite();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
