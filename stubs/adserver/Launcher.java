/*
 * Starts the suite the way the README does: the ad server stand-in first (as this JVM's HTTP
 * proxy), then MicroEmulator with the arguments given. A JAD given last is opened into the
 * emulator's launcher list afterwards, as its File menu does, so that each row starts its own
 * MIDlet: the emulator would otherwise reopen the JAD on each pick, which resets the list to
 * its first row and starts that MIDlet whichever row was picked.
 */
package adserver;

import java.io.File;
import java.lang.reflect.Field;

import org.microemu.app.Common;

public class Launcher {

    public static void main(String[] args) throws Exception {
        new AdServer().start();
        String jad = null;
        if (args.length > 0 && args[args.length - 1].endsWith(".jad")) {
            jad = new File(args[args.length - 1]).toURI().toString();
            String[] rest = new String[args.length - 1];
            System.arraycopy(args, 0, rest, 0, rest.length);
            args = rest;
        }
        org.microemu.app.Main.main(args);
        if (jad != null) {
            Common.openMIDletUrlSafe(jad);
            Field instance = Common.class.getDeclaredField("instance");
            Field opened = Common.class.getDeclaredField("midletClassOrUrl");
            instance.setAccessible(true);
            opened.setAccessible(true);
            opened.set(instance.get(null), null);
        }
    }
}
