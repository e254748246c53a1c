/*
 * Shows a full-screen menu over a MIDlet host. It reads text lines from a text resource and loads
 * button and bar images, sizes the layout from the screen, and runs a worker thread that handles
 * input, repaints and sleeps about 20 ms per pass for as long as `loaded` is true. Key and pointer
 * callbacks only record translated codes in fields, and processInput on the worker thread consumes
 * them. changeState resets scrolling and counts the items of the current menuTable row, and
 * drawMenu reads those counters to paint background, wrapped text, scrollbar and buttons. The
 * teardown paths clear `loaded`, which ends the loop, and share static flags with FastTrigger.
 */
package app.ads;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.BundleManager;

/**
 * Full-screen menu canvas that shows the ad menu, its wrapped text and buttons.
 */
public class MenuScreen extends Canvas implements Runnable {
    
    /**
     * Static, so it applies to every instance: when true the constructor records no previous
     * display, startCanvas always enters the intro state, and onPauseRequest is never called.
     */
    public static boolean directMode = true;
    
    // Application entry points
    AdHost controller;
    private MIDlet midlet;
    /**
     * The Displayable that was current when this screen was built; null in direct mode.
     */
    public Displayable previousDisplay;
    
    // Resource strings & State
    private final String resourceRoot = "/Fun4Free";
    /**
     * True while readChar reads two-byte units; it becomes false once the first byte shows no
     * UTF-16 mark.
     */
    private boolean skipBom = true;
    /**
     * Set only when a full EF BB BF mark was skipped; loadAssets then passes each label through
     * decodeUtf8.
     */
    private boolean hasBom = false;
    private boolean bigEndian = false;
    private boolean firstByte = true;
    /**
     * Slots follow the key order in readAppProperties: slot 5 is passed to platformRequest, slot 6
     * is the touch flag, and slot 7 is the background image path.
     */
    private String[] appProperties;
    private String[] labels;
    private String[] hints;
    private int tickCount = 0;
    public boolean quitting = false;
    
    // UI State
    private int screenWidth;
    private int screenHeight;
    /**
     * Stays -1 until the first changeState to a real state; changeState copies it into
     * previousState.
     */
    private int currentState = -1;
    private int previousState = -2;
    private int selectedItem;
    private int itemCount;
    private int firstVisible;
    /**
     * Scroll position in line units over the combined text-and-button range; scrollMenu clamps or
     * wraps it.
     */
    private int textScrollPos;
    private int lastVisible;
    /**
     * While positive, processInput drops a fire key; changeState resets it to 0.
     */
    private int repeatTimer;
    /**
     * With wrapped text, this is the text lines plus the button rows rounded up to whole lines;
     * otherwise it equals itemCount.
     */
    private int totalLines;
    /**
     * Number of wrapped body-text lines for the current state; 0 when the state has no body label.
     */
    private int pageSize;
    private int printLibArg;
    /**
     * Counts down from 15 to 0 each time the selected button is drawn; shifted right by 2 it gives
     * a 0 to 3 pixel offset that makes the selection markers pulse.
     */
    private int arrowPhase;
    private int bottomY;
    private int footerY;
    private int bottomTop;
    private int contentTop;
    private int wrapOffset; 
    private int paddingX = 2;
    private int paddingY = 2;
    
    private int menuY;
    private int menuHeight;
    private int scrollOffset;
    private int arrowInset;
    private int marginTop;
    private int lineHeight;
    private int bannerBottom;
    private int buttonHeight;
    private int menuStartY;
    private int menuWidth;
    private int menuAreaHeight;
    
    private int visibleCount;
    /**
     * Holds pairs of offsets: entry 2n is where line n starts and entry 2n+1 is where it ends,
     * both as indexes into the wrapped string.
     */
    public short[] lineBounds;
    public int lineCount = 0;
    
    private Font titleFont;
    public Font bodyFont = null;
    private int titleHeight;
    private int fontHeight;

    /**
     * Time of the latest key press, reset to 0 on release; processInput uses it to auto-repeat up
     * and down.
     */
    private long keyPressTime;
    private int heldKey;
    /**
     * A one-shot translated key that processInput acts on once and then zeroes; heldKey keeps the
     * same value until release.
     */
    private int pendingKey;
    private int releasedKey;
    private Thread thread;
    private boolean confirmed = false;
    private boolean loaded = false;
    private boolean exitRequested = false;
    private boolean active = false;
    /**
     * -1 means no countdown. A positive value drops by one each loop pass and deactivates the
     * screen when it reaches 0; paint draws nothing while it is 0.
     */
    private int exitCountdown = -1;
    /**
     * When nonzero and past, processInput injects a fire key as if the user had pressed it.
     */
    private long idleDeadline;
    /**
     * When true scrollMenu clamps at both ends and held up/down keys auto-repeat; when false it
     * wraps around. changeState always sets it to true.
     */
    private boolean scrollWrap;
    /**
     * When true drawMenu paints only the background.
     */
    private boolean drawDisabled;
    
    // Input code mappings
    private final int keyUp = -1;
    private final int keyDown = -2;
    private final int keyLeft = -3;
    private final int keyRight = -4;
    private final int keyFire = -5;
    private final int keySoftLeft = -6;
    private final int keySoftRight = -7;
    
    // Configuration Constants
    private final int maxItems = 10;
    private final int maxAppProps = 10;
    private final int maxIntProps = 11;
    
    // State IDs
    private final int stateIntro = 0;
    private final int stateLoading = 1;
    private final int stateMainMenu = 2;
    private final int stateOptions = 3;
    private final int stateHelp = 4;
    private final int stateScores = 5;
    private final int stateCredits = 6;
    private final int stateExtra = 7;
    private final int stateBack = 8;
    private final int stateNone = 9;
    
    // Menu Item IDs
    private final int menuItem0 = 0, menuItem1 = 1, menuItem2 = 2, menuItem3 = 3;
    private final int menuItem4 = 4, menuItem5 = 5, menuItem6 = 6, menuItem7 = 7;
    private final int menuItem8 = 8, menuItem9 = 9, menuItem10 = 10;
    
    private final int shadowOffset = 4;
    private final int originX = 0x00; // 0
    
    // Resources
    private int[] colors;
    /**
     * Only slots 21 to 23 are ever filled, so getImageWidth and getImageHeight return 0 for every
     * other index, such as 3 in updateLayout.
     */
    private final int imageCount = 24;
    private final int maxLabels = 4;
    private final int imageBackdrop = 20;
    private final int imageBar = 21;
    private final int imageButtonOff = 22;
    private final int imageButtonOn = 23;
    private Image[] images;
    
    // Icons
    private final int iconIndex0 = 0, iconIndex1 = 1, iconIndex2 = 2, iconIndex3 = 3;
    private final int iconIndex4 = 4, iconIndex5 = 5, iconIndex6 = 6, iconIndex7 = 7;
    private final int iconIndex8 = 8, iconIndex9 = 9;
    private final int rowCount = 2;
    
    // Modes
    private final int modeIdle = 0;
    private final int modeRun = 1;
    private final int modePause = 2;
    
    // Label indices of the menu items
    private final int itemTitle = 0x00; // 0
    /**
     * These are line positions in the label file and also the action codes stored in menuTable
     * item columns that processInput switches on.
     */
    private final int itemPlay = 1;
    private final int itemMoreGames = 2;
    private final int itemExit = 3;
    
    private final int maxLength = 14;
    private final int noSelection = -1;
    private final int choiceZero = 0;
    private final int choiceOne = 1;
    private final int choiceTwo = 2;
    private final int choiceThree = 3;
    /**
     * Cap on wrapped lines; 50 pairs fill the 100 entries of lineBounds exactly.
     */
    private final int maxPages = 50;
    
    // Menu Configuration Table (State Flow Definition)
    int[][] menuTable = {
        { noSelection, noSelection, itemPlay, itemMoreGames },
        { noSelection, noSelection, noSelection },
        { noSelection, noSelection, itemExit, itemMoreGames }
    };
    
    public Displayable getPreviousDisplay() {
        return previousDisplay;
    }
    
    public MenuScreen(AdHost controller) {
        super();
        this.controller = controller;
        if (directMode) {
            previousDisplay = null;
            return;
        }
        // Reached only outside direct mode; the controller is cast to MIDlet, so a controller of
        // another type throws ClassCastException here.
        previousDisplay = Display.getDisplay((MIDlet) controller).getCurrent();
    }
    
    /**
     * Orientation or size changed — store the new screen size.
     */
    protected void sizeChanged(int width, int height) {
        // updateLayout reads getWidth and getHeight again on every paint, so these values are only
        // used until the next frame.
        this.screenWidth  = width;
        this.screenHeight = height;
    }
    
    public void onShowEvent() {}
    
    public void onHideEvent() {}
    
    // --- Properties ---
    
    public void readAppProperties() {
        // Must run before any painting or input: it creates every array and font, then loads
        // assets and computes the layout from them.
        this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.appProperties = new String[maxAppProps];
        this.colors        = new int[maxIntProps];
        this.images        = new Image[imageCount];
        this.labels        = new String[maxLabels];
        this.hints         = new String[2];
        
        for (int i = 0; i < 2; i++) {
            this.hints[i] = "";
        }
        // Default colour values: slots 0 and 4 are the gradient ends, 1 is selected text and
        // markers, 2 is unselected text, 5 is body text, and 6 and 7 are the separator bands.
        this.colors[10] = 0;
        this.colors[0]  = 3773671;
        this.colors[1]  = 16776960;
        this.colors[2]  = 16777215;
        this.colors[3]  = 10473983;
        this.colors[4]  = 279433;
        this.colors[5]  = 16777215;
        this.colors[6]  = 208995;
        this.colors[7]  = 7582702;
        this.colors[8]  = 5000;
        this.colors[9]  = 30000;
        // 100 shorts hold 50 start/end pairs.
        this.lineBounds = new short[100];
        this.bodyFont   = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        
        // Read bundle meta properties
        for (int i = 0; i < maxAppProps; i++) {
            // The key is "FAST-" plus the suffix for this slot, passed through
            // BundleManager.rewriteJadParam1 before lookup; a missing attribute or any exception
            // leaves the slot null.
            String key = "FAST-";
            switch (i) {
                case 0: key = key + "WrapperVers"; break;
                case 1: key = key + "ServerAddr"; break;
                case 2: key = key + "GameID"; break;
                case 3: key = key + "GameName"; break;
                case 4: key = key + "MenuMask"; break;
                case 5: key = key + "GMA"; break;
                case 6: key = key + "TouchSupport"; break;
                case 7: key = key + "BackgroundImage"; break;
                case 8: key = key + "GlobalIgnoreTime"; break;
                case 9: key = key + "Trigger"; break;
            }
            try {
                this.midlet = (MIDlet) this.controller;
                this.appProperties[i] = this.midlet.getAppProperty(BundleManager.rewriteJadParam1(key));
            } catch (Exception e) { }
        }
        
        // Read integer properties
        for (int i = 0; i < maxIntProps; i++) {
            // A present, numeric attribute replaces colors[i]; a value that won't parse is ignored
            // and the default stays. For example, a value of "255" for the key ending in Int1 sets
            // colors[1] to 255.
            String key = "Fun4Free-Int" + i;
            try {
                this.midlet = (MIDlet) this.controller;
                if (this.midlet.getAppProperty(BundleManager.rewriteJadParam1(key)) != null) {
                    try {
                        this.colors[i] = Integer.parseInt(this.midlet.getAppProperty(BundleManager.rewriteJadParam1(key)));
                    } catch(Throwable t) {}
                }
            } catch (Exception e) { }
        }
        
        System.gc();
        // loadAssets returns true on every path, so updateLayout always runs.
        if (!this.loadAssets()) return; 
        this.updateLayout();
    }
    
    /**
     * Every teardown path in this class clears `loaded` before calling this, so the run loop,
     * which tests `loaded`, stops before reaching the nulled arrays.
     */
    public void releaseResources() {
        try {
            this.titleFont     = null;
            this.appProperties = null;
            this.colors        = null;
            this.images        = null;
            this.labels        = null;
            this.lineBounds    = null;
            this.bodyFont      = null;
            System.gc();
        } catch (Throwable t) { }
    }
    
    // --- Input Handling ---
    
    public void keyPressed(int keyCode) {
        // Setting pendingKey and heldKey together lets one press act at once, while heldKey keeps
        // up or down alive for auto-repeat until release.
        this.pendingKey  = this.translateKey(keyCode);
        this.heldKey     = this.pendingKey;
        this.keyPressTime = System.currentTimeMillis();
    }
    
    public void keyReleased(int keyCode) {
        // After quitting is set, releases are ignored, so heldKey and keyPressTime keep their last
        // values.
        if (this.quitting) return;
        this.releasedKey  = this.translateKey(keyCode);
        this.heldKey      = 0;
        this.keyPressTime = 0L;
    }
    
    public void pointerDragged(int x, int y) {
        // Dragging moves the highlight with the finger but doesn't activate anything.
        selectItemAt(y);
    }
    
    public void pointerPressed(int x, int y) {
        selectItemAt(y);
    }
    
    public void pointerReleased(int x, int y) {
        // Releasing over an item simulates key 5, which translateKey maps to fire, so the next
        // processInput pass acts on the item under the finger.
        if (selectItemAt(y) >= 0) {
            keyPressed(Canvas.KEY_NUM5);
        }
    }
    
    /**
     * Translates a screen y-coordinate into a menu item index.
     * Returns the item index if within range, -1 otherwise.
     */
    int selectItemAt(int y) {
        // Touch is ignored in the loading state. Example: menuY 100, buttonHeight 30, 2 items
        // accept y from 100 to 159, and y 145 selects (145 - 100) / 30 = 1.
        if (this.currentState == stateLoading) return -1;
        // The upper bound is exclusive, so a touch exactly on the bottom edge selects nothing.
        if (y >= this.menuY && y < this.menuY + this.itemCount * this.buttonHeight) {
            this.selectedItem = (y - this.menuY) / this.buttonHeight;
            return this.selectedItem;
        }
        return -1;
    }
    
    public final int translateKey(int keyCode) {
        int gameAction;
        switch (keyCode) {
            // The number keys 2, 8, 4, 6 and 5 are checked before game actions, so they always
            // mean up, down, left, right and fire.
            case Canvas.KEY_NUM2:
                return this.keyUp;
            case Canvas.KEY_NUM8:
                return this.keyDown;
            case Canvas.KEY_NUM4:
                return this.keyLeft;
            case Canvas.KEY_NUM6:
                return this.keyRight;
            case Canvas.KEY_NUM5:
                return this.keyFire;
            default:
                gameAction = this.getGameAction(keyCode);
                switch (gameAction) {
                    case Canvas.UP:
                        return this.keyUp;
                    case Canvas.DOWN:
                        return this.keyDown;
                    case Canvas.LEFT:
                        return this.keyLeft;
                    case Canvas.RIGHT:
                        return this.keyRight;
                    case Canvas.FIRE:
                        return this.keyFire;
                    default:
                        // Codes that match no game action are compared by absolute value; the
                        // listed ones become fire, and any other code is returned as given.
                        switch (Math.abs(keyCode)) {
                            case 1:
                            case 4:
                            case 6:
                            case 7:
                            case 21:
                            case 22:
                            case 202:
                            case 203:
                                return this.keyFire;
                            default:
                                return keyCode;
                        }
                }
        }
    }
    
    public boolean tryStart() {
        // Succeeds only after loadAssets has set `loaded`.
        if (!this.loaded) {
            return false;
        }
        this.confirmed = true;
        return true;
    }
    
    /**
     * FastTrigger.screenBusy is set before the thread starts so that other code sees the screen as
     * live.
     */
    public void startCanvas() {
        // screenBusy is set first and readAppProperties runs before the thread starts, because run
        // loops only while `loaded` is true and loadAssets sets it; started earlier, the thread
        // would exit at once.
        FastTrigger.screenBusy = true;
        this.active = false;
        this.setFullScreenMode(true);
        this.readAppProperties();
        if (directMode) {
            this.changeState(stateIntro);
        } else if (!FastTrigger.excludeDialog) {
            // changeState(stateLoading) doesn't switch state; it hands control to
            // controller.onAdScreenReady.
            this.changeState(stateLoading);
        } else {
            this.changeState(stateIntro);
        }
        this.thread = new Thread(this);
        this.thread.start();
        // In direct mode the host isn't asked to pause.
        if (directMode) return;
        this.controller.onPauseRequest();
    }
    
    public void startMenu() {
        // active = true makes requestDeactivate tear down at once instead of deferring to the run
        // loop.
        this.active = true;
        FastTrigger.screenBusy = true;
        FastTrigger.instance.stop();
        FastTrigger.globalIgnore = true;
        this.setFullScreenMode(true);
        this.readAppProperties();
        this.changeState(stateMainMenu);
        boolean touchEnabled = false;
        if (this.appProperties[6] != null && this.appProperties[6].charAt(0) != '0') {
            touchEnabled = true;
        }
        this.controller.onAdScreenReady(this);
        this.thread = new Thread(this);
        this.thread.start();
    }
    
    final void sleepFrame(long delay) {
        // Yields, then sleeps at least 5 ms even for smaller delays; run passes 20 ms.
        try {
            Thread.yield();
            if (delay > 5) {
                Thread.sleep(delay);
            } else {
                Thread.sleep(5);
            }
        } catch (Exception e) { }
    }
    
    
    /**
     * Reads one character; the first call detects a UTF-16 or UTF-8 byte order mark.
     */
    int readChar(InputStream stream) {
        try {
            // After the first byte shows no UTF-16 mark, both flags are false and each later call
            // returns one raw byte from the read at the end.
            if (this.skipBom || this.firstByte) {
                int byte1 = stream.read();
                if (this.firstByte) {
                    this.firstByte = false;
                    // A leading 0xFF or 0xFE is taken as a UTF-16 mark: FF FE puts the low byte
                    // first, FE FF the high byte. The second mark byte is discarded and the first
                    // content byte is read.
                    if (byte1 == 0xFF || byte1 == 0xFE) {
                        this.skipBom = true;
                        this.bigEndian = byte1 == 0xFE;
                        stream.read();
                        byte1 = stream.read();
                    } else {
                        this.skipBom = false;
                        if (byte1 == 0xEF) {
                            byte1 = stream.read();
                            if (byte1 == 0xBB) {
                                byte1 = stream.read();
                                if (byte1 == 0xBF) {
                                    byte1 = stream.read();
                                    this.hasBom = true;
                                }
                            }
                        }
                        // The first character in byte mode is returned here. Only a complete EF BB
                        // BF mark is skipped; with EF followed by 41, both bytes are read and 0x41
                        // is returned.
                        return byte1;
                    }
                }
                if (byte1 < 0) return -1;
                int byte2 = stream.read();
                if (byte2 < 0) return -1;
                // Bytes 0x41, 0x00 give 0x0041 in little-endian, and 0x00, 0x41 in big-endian. A
                // lone trailing byte yields -1, which ends the text.
                if (this.bigEndian) return (byte1 & 255) << 8 | (byte2 & 255);
                return (byte2 & 255) << 8 | (byte1 & 255);
            }
            return stream.read();
        } catch (Throwable t) { }
        return -1;
    }
    
    private boolean loadAssets() {
        try {
            // Resets detection so each load checks the byte order mark again.
            this.skipBom = true;
            this.firstByte = true;
            String langResPath = BundleManager.rewriteResource1(resourceRoot + "/lang.txt");
            InputStream langStream = this.getClass().getResourceAsStream(langResPath);
            // Reads one label per line. With CR LF endings the line stops at CR, and the next pass
            // skips the LF through the check below; at end of stream the remaining labels become
            // empty strings.
            for (int i = 0; i < maxLabels; i++) {
                StringBuffer buffer = new StringBuffer();
                int currentChar = this.readChar(langStream);
                if (currentChar == '\n' || currentChar == '\r') {
                    currentChar = this.readChar(langStream);
                }
                while (currentChar != -1 && currentChar != '\n' && currentChar != '\r') {
                    buffer.append((char) currentChar);
                    currentChar = this.readChar(langStream);
                }
                // UTF-16 units are already whole characters, so only text behind a UTF-8 mark is
                // decoded.
                this.labels[i] = this.hasBom ? this.decodeUtf8(buffer.toString()) : buffer.toString();
            }
        } catch (Throwable t) { }
        try {
            try {
                // Each image has its own try, so a missing file leaves only its slot null and
                // drawing falls back to zero sizes.
                this.images[21] = Image.createImage(BundleManager.rewriteResource1(resourceRoot + "/bar.png"));
            } catch (Throwable t) { }
            try {
                this.images[22] = Image.createImage(BundleManager.rewriteResource1(resourceRoot + "/button_off.png"));
            } catch (Throwable t) { }
            try {
                this.images[23] = Image.createImage(BundleManager.rewriteResource1(resourceRoot + "/button_on.png"));
            } catch (Throwable t) { }
            // These heights feed lineHeight and the button text centring in updateLayout and
            // drawMenu.
            this.titleHeight = this.titleFont.getHeight();
            this.fontHeight  = this.bodyFont.getHeight();
        } catch (Throwable t) { }
        // Set even when labels or images failed, so the menu runs with whatever loaded; null
        // labels are skipped when drawn.
        this.loaded = true;
        return true;
    }
    
    // --- Layout ---
    
    int getImageWidth(int index) {
        return this.images[index] != null ? this.images[index].getWidth() : 0;
    }
    
    int getImageHeight(int index) {
        return this.images[index] != null ? this.images[index].getHeight() : 0;
    }
    
    void updateLayout() {
        this.screenWidth  = this.getWidth();
        this.screenHeight = this.getHeight();
        // Example for a 240 by 320 screen with a 24-pixel button_on image: paddingX 3, paddingY 4,
        // buttonHeight 32, menuY 128, bottomY 288, footerY 284, menuHeight 156, menuStartY 40,
        // menuAreaHeight 244.
        paddingX   = Math.max(1, this.screenWidth / 70);
        paddingY   = Math.max(1, this.screenHeight / 70);
        lineHeight = this.fontHeight + paddingY;
        buttonHeight = this.getImageHeight(imageButtonOn) + paddingY + paddingY;
        marginTop    = paddingY;
        contentTop   = paddingY;
        bottomTop    = contentTop + buttonHeight;
        menuStartY   = marginTop + buttonHeight + paddingY;
        bannerBottom = bottomTop + this.getImageHeight(3);
        menuY        = (this.screenHeight >> 1) - buttonHeight;
        bottomY      = this.screenHeight - buttonHeight;
        footerY      = bottomY - paddingY;
        menuHeight   = footerY - menuY;
        menuAreaHeight = footerY - menuStartY;
        // menuWidth leaves room for one bar width on each side, and arrowInset is four thirds of
        // the bar width: a 9-pixel bar gives 12.
        menuWidth    = this.screenWidth - this.getImageWidth(imageBar) * 2;
        arrowInset   = (this.getImageWidth(imageBar) << 2) / 3;
    }
    
    int scrollMenu(int startLine, int direction) {
        // Returns the new selected item. With direction 0 it only records scrollOffset and returns
        // startLine unchanged.
        this.scrollOffset = startLine;
        // Example without body text: itemCount 3, totalLines 3, visibleCount 5 gives max(-2, 2) =
        // 2.
        int totalRange = Math.max(this.totalLines - this.visibleCount, this.itemCount - 1);
        // Continuing the example, with clamping, down at position 2 stays at 2; with wrapping it
        // becomes 3, which is at least 3, so it wraps to 0.
        if (direction != 0) {
            this.textScrollPos += direction;
            if (this.scrollWrap) {
                if (this.textScrollPos >= totalRange) {
                    this.textScrollPos = totalRange;
                }
                if (this.textScrollPos < 0) {
                    this.textScrollPos = 0;
                }
            } else {
                if (this.textScrollPos >= totalRange + 1) {
                    this.textScrollPos = 0;
                }
                if (this.textScrollPos < 0) {
                    this.textScrollPos = totalRange;
                }
            }
            // With no text, totalLines 3 exceeds pageSize 0, so startLine becomes max(0, 3 - 2 +
            // pos - 1) = pos: the selection follows textScrollPos.
            if (this.totalLines > this.pageSize) {
                startLine = Math.max(0, this.itemCount - totalRange + this.textScrollPos - 1);
            }
        }
        return startLine;
    }
    
    void changeState(int state) {
        // Not a real state: it only notifies the controller and leaves every counter unchanged.
        if (state == stateLoading) {
            this.controller.onAdScreenReady(this);
            return;
        }
        this.previousState = this.currentState;
        this.currentState  = state;
        this.scrollOffset = 0;
        // scrollMenu with direction 0 returns 0 here, so the selection starts at the first item.
        this.selectedItem  = this.scrollMenu(0, 0);
        this.firstVisible  = 0;
        this.pageSize      = 0;
        this.repeatTimer         = 0;
        this.scrollWrap         = true;
        this.drawDisabled        = false;
        this.idleDeadline        = 0L;
        
        this.itemCount = 0;
        // Each menuTable row has the header label index in column 0, the body label index in
        // column 1 (negative means no wrapped text), and item action codes from column 2 onward.
        // Items are counted until the first -1 or the end of the row, so row 0 gives 2 and row 2
        // gives 2.
        while (this.itemCount < this.menuTable[this.currentState].length - 2 && this.menuTable[this.currentState][2 + this.itemCount] != -1) {
            this.itemCount++;
        }
        
        if (this.menuTable[this.currentState][1] >= 0) {
            int minLines = 0;
            try {
                this.pageSize = this.wrapText(this.labels[this.menuTable[this.currentState][1]], this.menuWidth, minLines);
                // Button rows are converted to line units and rounded up. Example: 5 text lines, 2
                // buttons of 32 pixels and lineHeight 16 give 5 + (64 + 15) / 16 = 9.
                this.totalLines = this.pageSize + (this.buttonHeight * this.itemCount + this.lineHeight - 1) / this.lineHeight;
            } catch (Throwable t) { }
            this.textScrollPos   = 0;
            this.scrollWrap     = true;
        } else {
            this.textScrollPos   = 0;
            this.pageSize    = 0;
            this.totalLines  = this.itemCount;
        }
        
        // Intro and main menu always open with the first item selected.
        switch (this.currentState) {
            case stateIntro:
            case stateMainMenu:
                this.selectedItem = 0;
                break;
            default:
                break;
        }
    }
    
    // --- Rendering Helpers ---
    
    private int drawShadowedText(Graphics g, String text, int color, int x, int y, int anchor) {
        // Returns 0 for null text; otherwise it draws black copies one pixel left and one pixel
        // down, then the coloured text on top, and returns the width in the title font so callers
        // can place markers beside it.
        if (text == null) return 0;
        g.setFont(this.titleFont);
        g.setColor(0);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
        return this.titleFont.stringWidth(text);
    }
    
    /**
     * Splits text into lines no wider than maxWidth; start and end offsets go into lineBounds.
     */
    public int wrapText(String source, int maxWidth, int minLines) {
        StringBuffer buffer = new StringBuffer();
        int lastIndex = 0;
        int i = 0;
        int lineBreak = 0;
        // Clears all 100 entries to -1, so entries beyond the last line never keep bounds from an
        // earlier text.
        for (i = 0; i < 100; i++) {
            this.lineBounds[i] = -1;
        }
        this.lineCount = 0;
        this.lineBounds[this.lineCount * 2 + 0] = 0;
        // Each leading blank line requested by minLines is recorded as an empty 0..0 line.
        if (minLines > 0) {
            for (i = 0; i < minLines; i++) {
                this.lineBounds[this.lineCount * 2 + 1] = 0;
                this.lineCount++;
                this.lineBounds[this.lineCount * 2 + 0] = 0;
            }
        }
        i = 0;
        // '|' and '\n' force a line break and are not added to the buffer.
        while (i < source.length()) {
            char currentChar = source.charAt(i);
            switch (currentChar) {
                case '|':
                case '\n':
                    lineBreak = 1;
                    break;
                default:
                    buffer.append(currentChar);
                    // When the buffer overflows maxWidth, the code backs up to the last space, tab
                    // or punctuation mark of this line and breaks the line there. A word wider
                    // than the line has none, so it breaks before the character that overflows.
                    if (this.bodyFont.stringWidth(buffer.toString()) <= maxWidth) break;
                    lastIndex = i;
                    while (lastIndex >= this.lineBounds[this.lineCount * 2 + 0]) {
                        currentChar = source.charAt(lastIndex);
                        if (currentChar == ' ' || currentChar == '\n' || currentChar == '.' || currentChar == '\t' || currentChar == ',' || currentChar == ':' || currentChar == ';') break;
                        lastIndex--;
                    }
                    if (lastIndex < this.lineBounds[this.lineCount * 2 + 0]) {
                        // When the overflow happens past the line start, the overflowing character
                        // begins the next line. When it is the first character, it stays on this
                        // line so each line holds at least one character and the loop always
                        // advances.
                        lastIndex = i > this.lineBounds[this.lineCount * 2 + 0] ? i - 1 : i;
                    }
                    // i now sits at the break character; the ++i at the bottom resumes scanning
                    // just after it.
                    i = lastIndex;
                    lineBreak = 1;
                    break;
            }
            if (lineBreak != 0) {
                // A break on space, newline, '|' or tab leaves that character out of the line,
                // while punctuation stays in. Example: "Hi there" broken at the space (index 2)
                // gives a line from 0 to 2, and the next line starts at 3.
                this.lineBounds[this.lineCount * 2 + 1] = (currentChar == ' ' || currentChar == '\n' || currentChar == '|' || currentChar == '\t') ? (short)i : (short)(i + 1);
                this.lineCount++;
                // At 50 lines it returns before writing the start of a 51st line, which would fall
                // past the 100-entry array.
                if (this.lineCount >= maxPages) return this.lineCount;
                this.lineBounds[this.lineCount * 2 + 0] = (short)(i + 1);
                lineBreak = 0;
                buffer.delete(0, buffer.length());
            }
            ++i;
        }
        // The last line ends at the string length, so a string of length n ends at n.
        this.lineBounds[this.lineCount * 2 + 1] = (short)i;
        ++this.lineCount;
        return this.lineCount;
    }
    
    public int drawTextLine(Graphics g, String text, int startLine, int x, int y, int color) {
        // Uses the bounds from the latest wrapText, so text must be the same string that was
        // wrapped.
        if (text == null) {
            return 0;
        }
        // An empty line (start equals end) draws nothing and returns 0.
        if (this.lineBounds[startLine * 2 + 0] == this.lineBounds[startLine * 2 + 1]) {
            return 0;
        }
        String slice = text.substring(this.lineBounds[startLine * 2 + 0], this.lineBounds[startLine * 2 + 1]);
        g.setFont(this.bodyFont);
        g.setColor(0);
        // Anchor 17 is Graphics.HCENTER | TOP, so x is the centre of the line; the black copies
        // give the same shadow as drawShadowedText.
        g.drawString(slice, x - 1, y, 17);
        g.drawString(slice, x, y + 1, 17);
        g.setColor(color);
        g.drawString(slice, x, y, 17);
        return 1;
    }
    
    private void drawArrow(Graphics g, boolean isLeft, int color, int x, int y) {
        // The width of 'W' plus one, rounded down to a multiple of 3 and then halved: a 'W' 11
        // pixels wide gives 12 / 3 * 3 = 12, then 6.
        int halfWidth = (this.titleFont.charWidth('W') + 1) / 3 * 3 >> 1;
        int fullWidth = halfWidth << 1;
        int tipY      = y - halfWidth;
        if (isLeft) {
            // For the left version the tip moves back to y and the vertical direction flips, so
            // the chevron points the other way.
            tipY    += halfWidth;
            halfWidth = -halfWidth;
        }
        int leftX = x - (fullWidth >> 1);
        g.setColor(0);
        g.drawLine(leftX - 1, tipY, leftX - 1 + (fullWidth >> 1), tipY + halfWidth);
        g.drawLine(leftX - 1 + (fullWidth >> 1), tipY + halfWidth, leftX - 1 + fullWidth, tipY);
        g.drawLine(leftX, tipY + 1, leftX + (fullWidth >> 1), tipY + 1 + halfWidth);
        g.drawLine(leftX + (fullWidth >> 1), tipY + 1 + halfWidth, leftX + fullWidth, tipY + 1);
        g.setColor(color);
        g.drawLine(leftX, tipY, leftX + (fullWidth >> 1), tipY + halfWidth);
        g.drawLine(leftX + (fullWidth >> 1), tipY + halfWidth, leftX + fullWidth, tipY);
    }
    
    private void drawSeparator(Graphics g, int y, boolean shaded) {
        // Each band is 2 pixels tall on screens at least 260 pixels high and 1 pixel otherwise.
        int gap = this.screenHeight >= 260 ? 2 : 1;
        g.setColor(this.colors[7]);
        g.fillRect(0, y, this.screenWidth, gap);
        g.setColor(this.colors[6]);
        g.fillRect(0, y + gap, this.screenWidth, gap);
        // The shaded form adds bar tiles 7, 8 and 9 at the right edge, ending one pixel from the
        // border.
        if (shaded && this.images[imageBar] != null) {
            int tileSize = this.images[imageBar].getWidth();
            for (int i = 0; i < 3; i++) {
                this.drawBarTile(g, 7 + i, this.screenWidth - tileSize * (3 - i) - 1, y);
            }
        }
        // drawBarTile narrows the clip, so the full-screen clip is restored here.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
    
    private void drawGradient(Graphics g, int rgbStart, int rgbEnd) {
        int sr = rgbStart >> 16 & 255;
        int sg = rgbStart >> 8 & 255;
        int sb = rgbStart & 255;
        int er = rgbEnd >> 16 & 255;
        int eg = rgbEnd >> 8 & 255;
        int eb = rgbEnd & 255;
        int h  = this.screenHeight;
        for (int y = 0; y < this.screenHeight; y++) {
            // Integer interpolation per row: at y = h / 2 each channel sits halfway, and the last
            // row y = h - 1 stops just short of the end colour.
            int r = sr + (er - sr) * y / h;
            int gc = sg + (eg - sg) * y / h;
            int b = sb + (eb - sb) * y / h;
            g.setColor(r, gc, b);
            g.fillRect(0, y, this.screenWidth, 1);
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
    
    private void drawBarTile(Graphics g, int tileRow, int tileX, int tileY) {
        if (this.images[imageBar] != null) {
            // bar.png is read as a vertical strip of square tiles whose side is the image width.
            // Clipping to one tile and shifting the image up by tileSize * tileRow shows tile
            // tileRow.
            int tileSize = this.images[imageBar].getWidth();
            g.setClip(tileX, tileY, tileSize, tileSize);
            g.drawImage(this.images[imageBar], tileX, tileY - tileSize * tileRow, 0);
        }
    }
    
    private void drawScrollbar(Graphics g, int x, int top, int height, int pos, int total, int visible) {
        int tileSize = 0;
        // Keeps the thumb from running past the end of the track.
        if (visible + pos > total) {
            pos = total - visible;
        }
        // Nothing is drawn unless the content is longer than what fits; tileSize then stays 0, so
        // the final clip spans the full width.
        if (total > visible && this.images[imageBar] != null) {
            tileSize = this.images[imageBar].getWidth();
            for (int i = 1; i < height / tileSize; i++) {
                this.drawBarTile(g, 2, x, top + i * tileSize);
            }
            this.drawBarTile(g, 0, x, top);
            this.drawBarTile(g, 1, x, top + height - tileSize);
            int trackHeight = height - tileSize * 2;
            if (trackHeight > tileSize * 2) {
                // Example: height 200 and tile 10 give a track of 180; with total 9, visible 5 and
                // pos 2, the thumb is 100 tall and starts at top + 2 * 180 / 9 + 10 = top + 50.
                int thumbHeight = trackHeight * visible / total;
                int thumbStart  = top + (pos * trackHeight / total + tileSize);
                for (int i = 1; i < thumbHeight / tileSize; i++) {
                    this.drawBarTile(g, 4, x, thumbStart + i * tileSize);
                }
                this.drawBarTile(g, 3, x, thumbStart);
                this.drawBarTile(g, 6, x, thumbStart + thumbHeight - tileSize);
                if (thumbHeight >= tileSize + 2) {
                    this.drawBarTile(g, 5, x, thumbStart - tileSize + (tileSize + thumbHeight >> 1));
                }
            }
        }
        // Leaves later drawing clipped to the list area to the right of the bar column.
        g.setClip(tileSize, top, this.screenWidth - tileSize, height);
    }
    
    private void drawMenu(Graphics g, int backgroundOnly, int iconArg, int nameArg) {
        // Both indexes come from the menuTable row of the current state.
        int headerIndex = this.menuTable[this.currentState][0];
        int labelIndex  = this.menuTable[this.currentState][1];
        try {
            g.setColor(102, 102, 255);
            // Any failure, such as a null property or a missing image, falls back to a gradient
            // from colors[0] to colors[4].
            Image bgImage = Image.createImage(BundleManager.rewriteResource1(this.appProperties[7]));
            g.drawImage(bgImage, 0, 0, 0);
        } catch (Exception e) {
            this.drawGradient(g, this.colors[0], this.colors[4]);
        }
        // A positive backgroundOnly, as used in the loading state, draws only the background.
        if (backgroundOnly > 0) return;
        
        if (!this.drawDisabled) {
            int startY       = this.menuStartY;
            int areaHeight   = this.menuAreaHeight;
            // Without a header the list starts at menuY; with a header and a negative nameArg it
            // starts below the header and runs to the bottom of the screen.
            if (headerIndex < 0) {
                startY     = this.menuY;
                areaHeight = this.menuHeight;
            } else if (nameArg < 0) {
                startY     = this.marginTop + this.buttonHeight + this.getImageHeight(0 + backgroundOnly) + paddingY;
                areaHeight = this.screenHeight - startY;
            }
            int lineOffset = 0;
            // Without body text the list scrolls by firstVisible in button units; with text it
            // scrolls by textScrollPos in line units.
            if (this.pageSize == 0) {
                this.visibleCount = areaHeight / this.buttonHeight;
                this.drawScrollbar(g, 0, startY, areaHeight, this.firstVisible, this.totalLines, this.visibleCount);
            } else {
                this.visibleCount = areaHeight / this.lineHeight;
                this.drawScrollbar(g, 0, startY, areaHeight, this.textScrollPos, this.totalLines, this.visibleCount);
            }
            
            // Scrolling wrapped body text lines
            int line;
            for (line = 0; line < this.visibleCount; line++) {
                // When everything fits, no offset is applied and the text starts at its first
                // line.
                int textLineOffset = this.totalLines < this.visibleCount ? 0 : this.textScrollPos;
                if (line + textLineOffset >= this.pageSize) break;
                this.drawTextLine(g, this.labels[labelIndex], line + textLineOffset, this.arrowInset + (this.menuWidth >> 1), startY, this.colors[5]);
                startY += this.lineHeight;
            }
            
            // Draw buttons
            if (line + this.textScrollPos >= this.pageSize) {
                if (this.pageSize == 0) {
                    // Keeps the selection inside the window. Example: visibleCount 3, firstVisible
                    // 0, lastVisible 2; selecting item 3 sets firstVisible to 3 - 3 + 1 = 1.
                    this.lastVisible = this.firstVisible + this.visibleCount - 1;
                    if (this.selectedItem < this.firstVisible) {
                        this.firstVisible = this.selectedItem;
                    } else if (this.selectedItem >= this.lastVisible) {
                        this.firstVisible = this.selectedItem - this.visibleCount + 1;
                    }
                    lineOffset = this.firstVisible;
                }
                int itemNum = lineOffset;
                while (itemNum < this.itemCount && startY <= this.screenHeight) {
                    // Both button images are centred using the width of button_on.
                    g.drawImage(this.images[itemNum == this.selectedItem ? imageButtonOn : imageButtonOff], this.screenWidth - this.getImageWidth(imageButtonOn) >> 1, startY, 0);
                    // Centres the title-font text vertically in the button image.
                    int textVerticalOffset = this.getImageHeight(imageButtonOn) - this.titleHeight >> 1;
                    int measuredTextWidth  = this.drawShadowedText(g, this.labels[this.menuTable[this.currentState][itemNum + 2]], this.colors[itemNum == this.selectedItem ? 1 : 2], this.screenWidth >> 1, startY + textVerticalOffset, 17);
                    if (itemNum == this.selectedItem) {
                        // Anchor 20 is Graphics.LEFT | TOP. The markers sit paddingX outside the
                        // label, plus the 0 to 3 pixel pulse from arrowPhase.
                        this.drawShadowedText(g, ">", this.colors[1], (this.screenWidth - measuredTextWidth >> 1) - paddingX - (this.arrowPhase >> 2) - this.titleFont.stringWidth(">"), startY + textVerticalOffset, 20);
                        this.drawShadowedText(g, "<", this.colors[1], (this.screenWidth + measuredTextWidth >> 1) + paddingX + (this.arrowPhase >> 2), startY + textVerticalOffset, 20);
                        this.arrowPhase--;
                        if (this.arrowPhase < 0) {
                            this.arrowPhase = 15;
                        }
                    }
                    startY += this.buttonHeight;
                    itemNum++;
                }
            }
            // The scrollbar left a narrowed clip, so the full screen is restored.
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            return;
        }
    }
    
    private void drawContent(Graphics g) {
        // Only the loading state draws the background alone; every other state draws the full
        // menu.
        switch (this.currentState) {
            case stateIntro:
            case stateMainMenu:
                this.drawMenu(g, -1, -1, -1);
                break;
            case stateLoading:
                this.drawMenu(g, 1, -1, -1);
                break;
            default:
                this.drawMenu(g, -1, -1, -1);
                break;
        }
    }
    
    public final void paint(Graphics g) {
        try {
            this.updateLayout();
            // Layout is recomputed first so size changes show at once; nothing is drawn before
            // loading finishes or once exitCountdown has reached 0.
            if (g == null || !this.loaded || this.exitCountdown == 0) return;
            // Undoes any translation left on the Graphics so drawing starts at the screen's
            // top-left corner.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.drawContent(g);
        } catch (Exception e) { }
    }
    
    private String decodeUtf8(String raw) {
        String result;
        try {
            char ch;
            StringBuffer buffer = new StringBuffer();
            // Labels were read one byte per char, so multi-byte UTF-8 sequences are joined here.
            // Example: C3 A9 gives ((0xC3 & 31) << 6) | (0xA9 & 63) = 192 + 41 = 233.
            for (int i = 0; i < raw.length(); i++) {
                ch = raw.charAt(i);
                if ((ch & 224) == 192) {
                    ch = (char)(((raw.charAt(i) & 31) << 6) | (raw.charAt(i + 1) & 63));
                    i++;
                } else if ((ch & 240) == 224) {
                    ch = (char)(((raw.charAt(i) & 15) << 12) | ((raw.charAt(i + 1) & 63) << 6) | (raw.charAt(i + 2) & 63));
                    i += 2;
                } else if ((ch & 248) == 240) {
                    ch = (char)(((raw.charAt(i) & 248) << 18) | ((raw.charAt(i + 1) & 63) << 12) | ((raw.charAt(i + 2) & 63) << 6) | (raw.charAt(i + 3) & 63));
                    i += 3;
                }
                buffer.append((char)ch);
            }
            result = buffer.toString();
        } catch (Throwable t) {
            // A sequence cut off at the end of the string makes charAt throw, and the raw text is
            // kept.
            result = raw;
        }
        return result;
    }
    
    public void processInput() {
        // After up or down has been held for 500 ms, the key is injected again on every pass,
        // because pendingKey is cleared each pass and keyPressTime stays unchanged until release.
        if (this.scrollWrap && this.pendingKey == 0 && this.keyPressTime > 0L && System.currentTimeMillis() > this.keyPressTime + 500L && (this.heldKey == this.keyUp || this.heldKey == this.keyDown)) {
            this.pendingKey = this.heldKey;
        }
        // The deadline fires only once, since it is reset to 0 before the fire key is injected.
        if (this.idleDeadline > 0L && System.currentTimeMillis() > this.idleDeadline) {
            this.idleDeadline = 0L;
            this.pendingKey  = this.keyFire;
        }
        // A positive repeatTimer drops this fire key and is reset, so only the next fire press
        // acts.
        if (this.pendingKey == this.keyFire && this.repeatTimer > 0) {
            this.repeatTimer = 0;
            this.pendingKey  = 0;
        }
        if (this.pendingKey == this.keyUp) {
            this.selectedItem = this.scrollMenu(this.selectedItem, -1);
        } else if (this.pendingKey == this.keyDown) {
            this.selectedItem = this.scrollMenu(this.selectedItem, 1);
        } else if (this.pendingKey == this.keyFire) {
            switch (this.currentState) {
                case stateIntro:
                case stateMainMenu:
                    // The action comes from column 2 + selectedItem of the current row; play and
                    // exit both go through changeState(stateLoading), which calls onAdScreenReady.
                    switch (this.menuTable[this.currentState][2 + this.selectedItem]) {
                        case itemPlay:
                            this.changeState(stateLoading);
                            break;
                        case itemMoreGames:
                            try {
                                if (this.appProperties[this.currentState] != null) {
                                    // After platformRequest the screen is torn down; a thrown
                                    // error leads to the same teardown.
                                    this.midlet.platformRequest(this.appProperties[5]);
                                    this.abortCanvas();
                                }
                            } catch (Throwable t) {
                                this.abortCanvas();
                            }
                            break;
                        case itemExit:
                            this.changeState(stateLoading);
                            break;
                    }
                    break;
            }
        }
        // Both keys are cleared on every pass, so each press acts only once.
        this.releasedKey = 0;
        this.pendingKey = 0;
    }
    
    private void deactivateCanvas() {
        // Clearing `loaded` ends the run loop after its current pass; errors from release or the
        // callback are ignored.
        FastTrigger.screenBusy = false;
        try {
            this.loaded         = false;
            this.exitCountdown  = -1;
            this.releaseResources();
            this.controller.onEndAd();
        } catch (Throwable t) { }
    }
    
    private void abortCanvas() {
        FastTrigger.screenBusy = false;
        try {
            this.loaded         = false;
            this.exitCountdown  = -1;
            this.releaseResources();
            this.controller.onEndAd();
        } catch (Throwable t) { }
    }
    
    public final void requestDeactivate() {
        // Clears screenBusy at once in both branches.
        FastTrigger.screenBusy = false;
        // Only screens started with startMenu are torn down here. Otherwise exitRequested lets the
        // run loop call exitGame after its next frame.
        if (this.active) {
            this.deactivateCanvas();
            return;
        }
        this.exitRequested = true;
    }
    
    public final void forceStop() {
        // Stops the loop and frees resources without any controller callback and without changing
        // screenBusy.
        this.loaded    = false;
        this.exitRequested = false;
        this.releaseResources();
    }
    
    public final void exitGame() {
        // Same teardown as deactivateCanvas, but it ends by calling onLaunch instead of onEndAd.
        FastTrigger.screenBusy = false;
        try {
            this.loaded    = false;
            this.exitRequested = false;
            this.releaseResources();
            this.controller.onLaunch();
        } catch (Throwable t) { }
        // Cleared again after the callback, so screenBusy is false on return whatever the callback
        // did.
        FastTrigger.screenBusy = false;
    }
    
    public final void run() {
        // Each pass handles input (except in loading), repaints and waits until serviceRepaints
        // finishes, sleeps, then checks the deferred exit and the countdown.
        while (this.loaded) {
            if (this.currentState != stateLoading) {
                this.processInput();
            }
            // processInput can tear the screen down, and this check stops the loop before it
            // repaints with released resources.
            if (!this.loaded) break;
            this.repaint();
            this.serviceRepaints();
            this.sleepFrame(20L);
            // Set by requestDeactivate when the screen wasn't started by startMenu.
            if (this.exitRequested) {
                this.exitGame();
            }
            // The countdown drops once per pass, and deactivation happens on the pass where it
            // reaches 0.
            if (this.exitCountdown > 0 && --this.exitCountdown == 0) {
                this.deactivateCanvas();
            }
        }
    }
}
