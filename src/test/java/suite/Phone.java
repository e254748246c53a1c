package suite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: runs one MIDlet of the suite in-process on a headless 360x640 MicroEmulator
 * device, with in-memory record stores that survive {@link #start} calls in the same test run
 * (so a restart reads what the previous run saved). Platform requests are recorded.
 */
public final class Phone {

    public static final int WIDTH = 360;
    public static final int HEIGHT = 640;

    /** The URLs the MIDlets passed to platformRequest, in order. */
    public static final Vector platformRequests = new Vector();

    private static RecordStoreManager recordStores;

    private Phone() {
    }

    /**
     * Starts the MIDlet class with the suite's JAD (src/main/jad/suite.jad) plus the given
     * extra properties (already under BundleManager's names), and returns it once startApp ran.
     */
    public static MIDlet start(String midletClass, Properties extra) throws Exception {
        Properties jad = new Properties();
        InputStream in = new java.io.FileInputStream("src/main/jad/suite.jad");
        try {
            jad.load(in);
        } finally {
            in.close();
        }
        if (extra != null) {
            jad.putAll(extra);
        }
        File file = File.createTempFile("suite", ".jad");
        file.deleteOnExit();
        OutputStream out = new FileOutputStream(file);
        try {
            for (Enumeration keys = jad.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                out.write((key + ": " + jad.getProperty(key) + "\n").getBytes("UTF-8"));
            }
        } finally {
            out.close();
        }
        final InputMethod inputMethod = new J2SEInputMethod();
        final DisplayComponent displayComponent = new NoUiDisplayComponent();
        final FontManager fontManager = new J2SEFontManager();
        final DeviceDisplay[] display = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display[0];
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                platformRequests.addElement(url);
                return false;
            }
        };
        display[0] = new J2SEDeviceDisplay(context);
        Common common = new Common(context);
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        params.add("--appclassloader");
        params.add("system");
        params.add("--resizableDevice");
        params.add(String.valueOf(WIDTH));
        params.add(String.valueOf(HEIGHT));
        params.add("--propertiesjad");
        params.add(file.getAbsolutePath());
        params.add(midletClass);
        DeviceEntry device = new DeviceEntry("Resizable device", null,
                "org/microemu/device/resizable/device.xml", true, false);
        common.initParams(params, device, J2SEDevice.class);
        size(WIDTH, HEIGHT);
        if (recordStores == null) {
            recordStores = common.getRecordStoreManager();
        } else {
            common.setRecordStoreManager(recordStores);
        }
        common.initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Forgets all saved record stores (a first start). */
    public static void wipe() {
        recordStores = null;
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key on the current screen. */
    public static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** Taps the current screen at x, y. */
    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }

    /** Turns the phone: the display takes the given size and the current screen is told. */
    public static void turn(int width, int height) {
        size(width, height);
        display().sizeChanged();
    }

    /** Gives the device's display the given size, all of it paintable. */
    private static void size(int width, int height) {
        DeviceDisplayImpl screen = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
        screen.setDisplayRectangle(new Rectangle(0, 0, width, height));
        screen.setDisplayPaintable(new Rectangle(0, 0, width, height));
    }

    /** The colour (0xRRGGBB) of one pixel of the current screen. */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Paints the current screen into an image of the device's size. */
    public static Image screen() {
        Image image = Image.createImage(WIDTH, HEIGHT);
        Graphics g = image.getGraphics();
        display().paint(g);
        return image;
    }

    /** Waits up to the given milliseconds until the condition holds; returns whether it did. */
    public static boolean waitFor(long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.holds();
    }

    /** A state a test waits for. */
    public interface Condition {
        boolean holds() throws Exception;
    }
}
