/*
 * Starts the suite the way the README does: the ad server stand-in first (as this JVM's HTTP
 * proxy), then MicroEmulator with the arguments given.
 */
package adserver;

public class Launcher {

    public static void main(String[] args) throws Exception {
        new AdServer().start();
        org.microemu.app.Main.main(args);
    }
}
