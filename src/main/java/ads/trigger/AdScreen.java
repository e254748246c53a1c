/*
 * A full-screen MIDP canvas shows a menu of image buttons over a background image or a vertical
 * gradient. Its texts come from a bundled label file, and its colours and options come from
 * application properties. start or startMenu loads settings and assets, picks a state and launches
 * a thread whose run loop polls input, repaints and sleeps while ready is true. Key and pointer
 * callbacks only record pendingKey, heldKey or selected, which handleInput consumes on the loop
 * thread. Choosing an item either hands control to the host through onAdScreenReady or issues a
 * platform request and ends the screen, while TriggerManager.screenBusy marks the screen as
 * active.
 */
package ads.trigger;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AdScreen extends Canvas implements Runnable {

   /**
    * When true, the constructor records no previous Displayable, and start goes straight to the
    * intro state without calling host.onPauseRequest.
    */
   public static boolean directMode =true;
	/**
	 * Receives every callback; the casts to MIDlet assume the host is also a MIDlet, and in
	 * loadSettings a failed cast is caught and leaves the defaults.
	 */
	AdCallback host;
	/**
	 * While true, keyReleased ignores releases, so heldKey and keyPressTime stay set and
	 * handleInput keeps auto-repeating up or down.
	 */
	public boolean locked = false;
	private MIDlet midlet;
	/**
	 * Decoder state for readChar, reset by loadAssets before each file; bomSeen starts true so the
	 * very first read goes through the byte-order-mark check.
	 */
	private boolean bomSeen = true;
	private boolean utf8Encoded = false;
	private boolean atStreamStart = true;

	private final String basePath = "/Fun4Free";
	private int menuIndex = 0;

	private int width, height;

	private Thread thread;

	private Font titleFont;	


	/**
	 * Internal key codes produced by mapKey; handleInput acts only on keyUp, keyDown and keyFire.
	 */
	private final int keyUp = -1;
	private final int keyDown = -2;
	private final int keyLeft = -3;
	private final int keyRight = -4;
	private final int keyFire = -5;
	private final int keySoftLeft = -6;
	private final int keySoftRight = -7;
	private final int keyClear = 10;

	/**
	 * pendingKey is set on press and cleared by handleInput every tick; heldKey and keyPressTime
	 * persist until release and drive auto-repeat.
	 */
	private int pendingKey;
	private int releasedKey;
	private int heldKey;
	private long keyPressTime;
	
	private boolean exitRequested = false;
	/**
	 * Set true only at the end of loadAssets; it gates paint, tryExit and the run loop, and every
	 * shutdown path clears it.
	 */
	private boolean ready = false;
	/**
	 * Set by onPause before startMenu has run; the run loop then calls onExit on its next tick.
	 */
	private boolean closeRequested = false;
	private boolean started = false;
	/**
	 * -1 disables the countdown; a positive value is decremented once per tick and deactivates the
	 * screen at zero, and paint draws nothing while it is zero.
	 */
	private int idleTicks = -1;

	private final int menuMax = 10;

	private final int menuMain = 0;
	private final int menuSub = 1;
	private final int menuOptions = 2;
	private final int menuHelp = 3;
	private final int menuExit = 4;
	private final int menuLoad = 5;
	private final int menuSave = 6;
	private final int menuPause = 7;
	private final int menuBack = 8;
	private final int menuAbout = 9;

	private final int menuCount = 11;

	private final int iconLeft = 0;
	private final int iconRight = 1;
	private final int iconUp = 2;
	private final int iconDown = 3;
	private final int iconStart = 4;
	private final int iconStop = 5;
	private final int iconHelp = 6;
	private final int iconInfo = 7;
	private final int iconSound = 8;
	private final int iconMusic = 9;
	private final int iconGame = 10;

	/**
	 * Indices 0 to 7 hold RGB colours, 8 and 9 hold plain integers, and every entry can be
	 * overridden by an application property.
	 */
	private int[] palette;
	private final int maxLabels = 4;
	private final int colorNone = 0;
	private final int imageCount = 24;
	/**
	 * Slots in images; loadAssets fills only the bar and the two button images, and null slots
	 * read as size 0 through imageWidth and imageHeight.
	 */
	private final int imageBackdrop = 20;
	private final int imageBar = 21;
	private final int imageButtonOff = 22;
	private final int imageButtonOn = 23;

	private Image[] images;


	private final int slotFirst = 0;
	private final int slotSecond = 1;
	private final int slotThird = 2;
	private final int slotFourth = 3;
	private final int slotFifth = 4;
	private final int slotSixth = 5;
	private final int slotSeventh = 6;
	private final int slotEighth = 7;
	private final int slotNinth = 8;
	private final int slotTenth = 9;
	private final int slotCount = 4;
	private final int rowLimit = 2;

	private String[] labels;
	private final int maxLines = 50;

	private String[] playerNames;

	private int menuTop;
	private int titleHeight;
	private int bodyHeight;
	/**
	 * Pairs of character offsets written by wrapText: entry 2n is the start and 2n+1 the exclusive
	 * end of line n, so 100 entries hold the 50 lines allowed by maxLines.
	 */
	public short[] wrapIndex;
	public int lineCount = 0;
	public Font bodyFont = null;
	/**
	 * state starts at -1 and holds no menu until setState runs.
	 */
	private int padX = 2, padY = 2, scrollBase = 0, state = -1, prevState = -2, selected = 0, scrollValue = 0, itemCount = 0, firstVisible = 0, lastVisible = 0, repeatCount = 0, totalRows = 0, scrollLimit = 0, visibleRows = 0, scrollPos = 0, listTop, listPad, rowTop, bottomLimit, footerY, listY, rowBottom, listSpan, arrowPhase, listWidth, listHeight, rowStep, rowHeight;
	private int listStart, arrowOffset;
	private long repeatDeadline = 0;
	private boolean wrapScroll = false;
	private boolean drawDisabled = false;
	private final int stateIntro = 0, stateLoading = 1, stateMainMenu = 2;
	private final int kindZero = 0,  kindOne = 1, kindTwo = 2, kindThree = 3;
	private final int fontSize = 14;
	private final int noneIndex = -1;
	private final int itemTitle = 0, itemPlay = 1, itemMoreGames = 2, itemExit = 3;
	
	public Displayable previousDisplay=null;
	
	public Displayable getPreviousDisplay() {
		return previousDisplay;
	}

	/**
	 * Outside directMode, it captures the Displayable currently on screen so getPreviousDisplay
	 * can return it later.
	 */
	public AdScreen(AdCallback host) {
		super();
		this.host = host;
		if(directMode)
			previousDisplay=null;
		else
			previousDisplay=Display.getDisplay((MIDlet)host).getCurrent();
	}	

	/**
	 * layout re-reads getWidth and getHeight on every paint, so these values last only until the
	 * next frame.
	 */
	protected void sizeChanged(int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * Allocates every array afresh, so it must run again after releaseResources before anything is
	 * drawn. Property names pass through rewriteJadParam2 first; missing properties leave settings
	 * entries null.
	 */
	public void loadSettings() {

		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		settings = new String[10];
		palette = new int[11];
		images = new Image[imageCount];
		labels = new String[maxLabels];
		playerNames = new String[2];
		for(int n=0; n < 2; n++)
			playerNames[n] = "";

		palette[10] = 0;
		palette[0] = 0x3994E7;  // Background first color
		palette[1] = 0xFFFF00;  // Selected menu fonts
		palette[2] = 0xFFFFFF;  // Menu fonts
		palette[3] = 0x9FD1FF;
		palette[4] = 0x044389; // Background color last
		palette[5] = 0xFFFFFF;  // Info text color
		palette[6] = 0x033063;  // Bottom second bar
		palette[7] = 0x73B3EE;  // Bottom first bar

		// These two entries are numbers rather than colours but are overridable in the same loop
		// as the colours.
		palette[8] = 5000;
		palette[9] = 30000;

		wrapIndex = new short[100];

		bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// Load Settings (*** from jar manifest ***)
		for(int i =0; i < 10; i++) {
			// The index i fixes each setting's slot: settings[5] is the target of the platform
			// request, settings[6] is tested in startMenu, and settings[7] is the background image
			// path.
			String settingName = "FAST-";
			switch(i) {
				case 0: settingName += "WrapperVers"; break;
				case 1: settingName += "ServerAddr"; break;
				case 2: settingName += "GameID"; break;
				case 3: settingName += "GameName"; break;
				case 4: settingName += "MenuMask"; break;
				case 5: settingName += "GMA"; break;
				case 6: settingName += "TouchSupport"; break;
				case 7: settingName += "BackgroundImage"; break;
				case 8: settingName += "GlobalIgnoreTime"; break;
				case 9: settingName += "Trigger"; break;
			}
			try {
				midlet = (MIDlet)host;
				settings[i] = midlet.getAppProperty(unnamed.BundleManager.rewriteJadParam2(settingName));
			} catch (Exception e) {  }

		}

		// Load Settings (*** from jar manifest ***)
		for(int i =0; i < 11; i++) {
			String intName = "Fun4Free-Int" + i;
			try {
				midlet = (MIDlet)host;
				if(midlet.getAppProperty(unnamed.BundleManager.rewriteJadParam2(intName)) != null) {
					try {
						// A value that does not parse as an int is ignored and the default stays.
						palette[i] = Integer.parseInt(midlet.getAppProperty(unnamed.BundleManager.rewriteJadParam2(intName)));
					} catch (Throwable t) {}
				}

			} catch (Exception e) {  }

		}

		System.gc();
		// loadAssets returns true in every path shown, so layout always runs after it.
		if(!loadAssets()) return;

		layout();
	}

	/**
	 * After this, paint and wrapText would hit null arrays; callers clear ready first so the run
	 * loop stops, and paint swallows any exception.
	 */
	public void releaseResources() {

		try {
			titleFont = null;
			settings = null;
			palette = null;
			images = null;
			labels = null;
			wrapIndex = null;	
			bodyFont = null;

			System.gc();		
		} catch(Throwable t) {	}		
	}
	
	/**
	 * Runs on the UI thread; the run loop reads these fields on its own thread. pointerReleased
	 * also calls it with KEY_NUM5 so that a tap acts as fire.
	 */
	public void keyPressed(int key) {
		pendingKey = mapKey(key);
		heldKey = pendingKey;
		keyPressTime = System.currentTimeMillis();
	}

	public void keyReleased(int key) {
		if(!locked) {
			releasedKey = mapKey(key);
			heldKey = 0;
			keyPressTime = 0;
		} 		
	}
	
	public void pointerDragged(int x, int y) {
		handlePointer(y);
	}
	
	public void pointerPressed(int x, int y) {
		handlePointer(y);
	}
	
	public void pointerReleased(int x, int y) {
		// Pressing or dragging only moves the selection; releasing over a row also fires it.
		if(handlePointer(y) >= 0)
			keyPressed(Canvas.KEY_NUM5);
	}
	
	/**
	 * Maps a y coordinate to a button row: with listY 100, rowHeight 30 and two items, y 135 gives
	 * (135-100)/30 = 1. Returns -1 outside the rows or while loading.
	 */
	int handlePointer(int y) {
		if(state == stateLoading)  return -1;
		else if(y >= listY && y < listY+(itemCount*rowHeight)) {
			selected = (y - listY)/rowHeight;
			return selected;
		}
		return -1;
	}
	
	/**
	 * Numeric keys 2, 4, 5, 6 and 8 are checked first, then game actions, then a fixed set of raw
	 * codes by absolute value that all count as fire. Any other code is returned unchanged, and
	 * handleInput ignores it.
	 */
	public final int mapKey(int key) {

		switch(key) {
			case Canvas.KEY_NUM2:
				return keyUp;
			case Canvas.KEY_NUM4:
				return keyLeft;
			case Canvas.KEY_NUM5:
				return keyFire;
			case Canvas.KEY_NUM6:
				return keyRight;
			case Canvas.KEY_NUM8:
				return keyDown;
			default:
				int action = getGameAction(key);
				switch(action) {
					case Canvas.UP:
						return keyUp;
					case Canvas.DOWN:
						return keyDown;
					case Canvas.LEFT:
						return keyLeft;
					case Canvas.RIGHT:
						return keyRight;
					case Canvas.FIRE:
						return keyFire;								
					default:				
						switch(Math.abs(key)) {
							case 21:
							case 22:							
							case 1:
							case 4:
							case 6:
							case 7:
							case 202:
							case 203:
								return keyFire;
						}
				}
		}
		return key;
	}

	/**
	 * Returns false until assets have loaded, otherwise records the request and returns true.
	 */
	public boolean tryExit() {
		
		if(!ready) return false;

		exitRequested = true;

		return true;
	}

	/**
	 * Marks the screen busy, loads settings, chooses a state, starts the loop thread, and only
	 * then asks the host to pause. setState(stateLoading) calls host.onAdScreenReady instead of
	 * changing state.
	 */
	public void start() {

		TriggerManager.screenBusy = true;

		// While started is false, onPause defers shutdown through closeRequested instead of
		// deactivating at once.
		started = false;
		setFullScreenMode(true);

		loadSettings();

		if(directMode) {
			setState(stateIntro);
		}
		else if(TriggerManager.excludeDialog){
			setState(stateIntro);
		} else {
			setState(stateLoading);
		}
		thread = new Thread(this);
		thread.start();

		if(!directMode){
			host.onPauseRequest();
		}
	}
	
	/**
	 * Sets started so a later onPause deactivates immediately. It also cancels TriggerManager's
	 * pending ignore and sets globalIgnore before the host is told the screen is ready.
	 */
	public void startMenu() {

		started = true;
		TriggerManager.screenBusy = true;
		TriggerManager.instance.cancelIgnore();
		TriggerManager.globalIgnore = true;
		setFullScreenMode(true);        
		loadSettings();
		setState(stateMainMenu);

		boolean touchSup = (settings[6] != null && settings[6].charAt(0) != '0');

		host.onAdScreenReady(this);

		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Sleeps at least 5 ms even when asked for less; an interruption just ends the pause early.
	 */
	final void pause(long time) {
		try {
			Thread.yield();
			if(time > 5)
				Thread.sleep(time);
			else {
				Thread.sleep(5);
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * The first call inspects the leading byte. 0xFF or 0xFE counts as a two-byte byte-order mark:
	 * its second byte is skipped, and bomSeen stays true so later reads join two bytes
	 * little-endian. Otherwise bomSeen turns false, an EF BB BF prefix is skipped and sets
	 * utf8Encoded, and later reads return single bytes. Returns -1 at end of stream or on any
	 * error.
	 */
	int readChar(InputStream in) {
		try {			
			int val, val2;
			if(bomSeen || atStreamStart) {
				val = in.read();
				if(atStreamStart) {
					atStreamStart = false;
					if(val == 0xff || val == 0xfe) {
						bomSeen = true;
						in.read();
						val = in.read();
					} 
					else {
						bomSeen = false;
						if(val == 0xef) { // EF BB BF
							val = in.read();
							if(val == 0xbb) {
								val = in.read();
								if(val == 0xbf) {
									val = in.read(); // Skip ZWNBSP
									utf8Encoded = true;
								}
							}
						}
						return val;
					}
				}
				if(val < 0) return -1;				
				val2 = in.read();
				if(val2 < 0) return -1;
				// Little-endian join: bytes 0x1A then 0x04 give 0x041A.
				return (val & 0xff) | ((val2 & 0xff) << 8 );
			}
			return in.read();
		} catch(Throwable t) {
			return -1;
		}
	}

	/**
	 * Resets the decoder state, reads the labels, then loads each image under its own try so one
	 * missing image does not stop the others, and finally marks the screen ready.
	 */
	private boolean loadAssets() {

		try {
			bomSeen = true;
			atStreamStart = true;
			InputStream langStream = this.getClass().getResourceAsStream(unnamed.BundleManager.rewriteResource2(basePath + "/lang.txt"));
			// Reads exactly maxLabels (4) lines into labels; a missing file or short file leaves
			// later labels null or empty, and the catch swallows the failure.
			for(int i = 0; i < maxLabels; i++) {
				StringBuffer buff = new StringBuffer();
				int currentChar = readChar(langStream);
				// A line ending in CR LF leaves the LF at the start of the next read; skipping one
				// leading CR or LF keeps that pair from producing an empty label.
				if(currentChar == '\n' || currentChar == '\r') currentChar = readChar(langStream);
				while(currentChar != -1 &&  currentChar != '\n' && currentChar != '\r') {
					buff.append((char)currentChar);
					currentChar = readChar(langStream);
				}
				// With a UTF-8 mark, each char holds one raw byte, so the line is decoded into
				// real characters here.
				labels[i] = utf8Encoded ? decodeUtf8(buff.toString()) : buff.toString();
			}
		} catch(Throwable t) {}

		try {
			try { images[imageBar] = Image.createImage(unnamed.BundleManager.rewriteResource2(basePath + "/bar.png")); } catch(Throwable t) {} 
			try { images[imageButtonOff] = Image.createImage(unnamed.BundleManager.rewriteResource2(basePath + "/button_off.png")); } catch(Throwable t) {} 
			try { images[imageButtonOn] = Image.createImage(unnamed.BundleManager.rewriteResource2(basePath + "/button_on.png")); } catch(Throwable t) {}

			titleHeight = titleFont.getHeight();
			bodyHeight = bodyFont.getHeight();
        } catch(Throwable t) {}

		ready = true;

		return true;
	}

	int imageWidth(int i) {
		if(images[i] != null)
			return images[i].getWidth();
		return 0;
	}

	int imageHeight(int i) {
		if(images[i] != null)
			return images[i].getHeight();
		return 0;
	}

	/**
	 * Called from every paint; derives all geometry from the screen size, font heights and image
	 * sizes. On a 240x320 screen with 40-pixel buttons, padY = 320/70 = 4, rowHeight = 48, listY =
	 * 160-48 = 112, footerY = 272, bottomLimit = 268 and listSpan = 156.
	 */
	void layout() {
		
		width = getWidth();
		height = getHeight();

		padX = Math.max(1, width/70);
		padY = Math.max(1, height/70);

		rowStep = bodyHeight + padY;
		rowHeight = imageHeight(imageButtonOn) + padY + padY;
		listTop = padY;
		listPad = padY;
		rowTop = listPad + rowHeight;
		listStart = listTop + rowHeight + padY;
		rowBottom = rowTop + imageHeight(iconDown);
		listY = (height>>1) - rowHeight;
		footerY = height - rowHeight;
		bottomLimit = footerY - padY;
		listSpan = bottomLimit -listY;
		listHeight = bottomLimit - listStart;
		listWidth = width - (imageWidth(imageBar) << 1);
		arrowOffset = ((imageWidth(imageBar) << 2) /3);	
   	}
   
   	/**
   	 * With amount 0 it only stores and returns index. Otherwise it moves scrollPos, clamping to
   	 * [0,max] when wrapScroll is true and wrapping around when it is false, and derives the
   	 * selection from scrollPos when there are button rows. With two items and no text, max =
   	 * max(-1,1) = 1, so down gives scrollPos 1 and index 2-1+1-1 = 1.
   	 */
   	int scrollTo(int index, int amount) {
		int max;
		int idx = scrollValue = index;
		if(amount != 0) {
			max = Math.max(totalRows - visibleRows, itemCount - 1);
			scrollPos += amount;
			if(wrapScroll) {
				if(scrollPos >= max) scrollPos = max;
				if(scrollPos < 0) scrollPos = 0;
			} else {
				if(scrollPos >= max + 1) scrollPos = 0;
				if(scrollPos < 0) scrollPos = max;
				
			}
			if(totalRows > scrollLimit) {
				idx = Math.max(0, itemCount - max + scrollPos - 1);
			}
		}
		return idx;
	}

	/**
	 * stateLoading never becomes the state; it hands control to the host. Any other value resets
	 * all scroll fields and counts the items from column 2 up to a -1 or the row end, so
	 * {-1,-1,itemExit,itemMoreGames} yields itemCount 2.
	 */
	void setState(int s) {
		if(s == stateLoading) {
			host.onAdScreenReady(this);
			return;
		}

		prevState = state;
		state = s;
		scrollValue = 0;
		selected = scrollTo(0, 0);
		firstVisible = 0;
		scrollLimit = 0;
		repeatCount = 0;
		drawDisabled = false;
		wrapScroll = true;
		repeatDeadline = 0;
		itemCount = 0;

		while(itemCount < menuTable[state].length - 2 && menuTable[state][2+itemCount] != -1) itemCount++;

		if(menuTable[state][1] >= 0) {
			int minLines = 0;
			try { 
				scrollLimit = wrapText(labels[menuTable[state][1]], listWidth, minLines); 
				// Text lines plus the buttons' height in text-row units, rounded up: 2 buttons of
				// 48 pixels at rowStep 16 add (96+15)/16 = 6 rows.
				totalRows =  scrollLimit + ((rowHeight * itemCount + rowStep - 1)/rowStep);
			} catch(Throwable t) {}
			scrollPos = 0;
			wrapScroll = true;
		} else {
			scrollPos = 0;
			scrollLimit = 0;
			totalRows = itemCount;
		}

		switch(s) {
			case stateIntro:
			case stateMainMenu:
				selected = 0;
				break;
		}
   	}

	/**
	 * Draws black copies one pixel left and one down, then the colour on top. Returns the text
	 * width so callers can place markers beside it, or 0 for null.
	 */
	private int drawShadowedText(Graphics g, String text, int color, int x, int y, int anchor) {
		if(text == null) return 0;
		g.setFont(titleFont);
		g.setColor(0);
		g.drawString(text, x-1, y, anchor);
		g.drawString(text, x, y+1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
		return titleFont.stringWidth(text);
	}	
	
	/**
	 * Splits on '|' or '\n' and when the line outgrows maxLineWidth; minLines empty lines come
	 * first. Example: "ab|cd" gives [0,2) and [3,5) and returns 2.
	 */
	public int wrapText(String text, int maxLineWidth, int minLines)
	{
		StringBuffer buff = new StringBuffer();		
		boolean newLine = false;
		int pos = 0;
		int i;

		// Clears all 100 entries so offsets left over from a previous text are never read.
		for(i = 0; i < 100; i++) wrapIndex[i] = -1;
		
		lineCount = 0;
		wrapIndex[lineCount*2+0] = 0;

		if(minLines > 0) {			
			for(i=0; i < minLines; i++) {
				wrapIndex[lineCount*2+1] = 0;
				lineCount++;
				wrapIndex[lineCount*2+0] = 0;
			}
		}
		
		for (; pos < text.length(); pos++) {
			char ch = text.charAt(pos);
			switch(ch) {
				case '|':
				case '\n':
					newLine = true;
					break;
					
				default:
					buff.append(ch);
					if (bodyFont.stringWidth(buff.toString()) > maxLineWidth) {
						// Scans back only within the current line for the last space, tab, newline
						// or punctuation mark to break after.
						for (i = pos; i >= wrapIndex[lineCount*2+0]; i--) {
							ch = text.charAt(i);
							if (ch == ' ' || ch == '\n' || ch == '.' || ch == '\t' || ch == ',' || ch == ':' || ch == ';') break;
						}
						// If the line holds no break character, the word is cut before the
						// character that made the line too wide.
						if (i < wrapIndex[lineCount*2+0]) {
							i = Math.max(wrapIndex[lineCount*2+0], pos - 1);
							ch = text.charAt(i);
						}
						// The for loop's pos++ resumes at the character after the break point.
						pos = i;
						newLine = true;
					}
			}
			
			if (newLine) {
				// Whitespace and line-break characters end the line before themselves; punctuation
				// such as '.' or ',' stays on the line.
				wrapIndex[lineCount*2+1] = (short)(ch == ' ' || ch == '\n' || ch == '|' || ch == '\t' ? pos : pos+1);
				lineCount++;
				// At 50 lines the next start would be written past the 100-entry array, so
				// wrapping stops here.
				if(lineCount >= maxLines) return lineCount;
				wrapIndex[lineCount*2+0] = (short)(pos+1);
				newLine = false;
				buff.delete(0, buff.length());
			}
		}
		
		wrapIndex[lineCount*2+1] = (short)pos;
		lineCount++;
		return lineCount;
	}

	/**
	 * Draws one wrapped row horizontally centred with anchor 17 (HCENTER|TOP), shadowed like
	 * drawShadowedText; returns 0 for a null text or an empty row.
	 */
	public int drawWrappedLine(Graphics g, String text, int row, int xOffset, int yOffset, int color) {
		if(text == null) return 0;
		if(wrapIndex[row*2+0] == wrapIndex[row*2+1]) return 0;
		String line = text.substring(wrapIndex[row*2+0], wrapIndex[row*2+1]);
		g.setFont(bodyFont);
		g.setColor(0);
		g.drawString(line, xOffset-1, yOffset, 17);
		g.drawString(line, xOffset, yOffset+1, 17);

		g.setColor(color);
		g.drawString(line, xOffset, yOffset, 17);
		return 1;
	}

	private void drawArrow(Graphics g, boolean down, int color, int x, int y) {

		// Size follows the title font: a 'W' 9 pixels wide gives h = (10/3)*3/2 = 4 and w = 8;
		// down flips the chevron by negating h.
		int h = (titleFont.charWidth('W') + 1)/3;
		h *= 3;
		h >>= 1;
		int w = h << 1;
		y -= h;
		if(down) {
			y += h;
			h = -h;
		}
		x -= w>>1;
		g.setColor(0);
		g.drawLine(x-1, y, x-1 + (w >> 1), y + h);
		g.drawLine(x-1 + (w >> 1), y + h, x-1 + w, y);

		g.drawLine(x, y+1, x + (w >> 1), y + 1 + h);
		g.drawLine(x + (w >> 1), y + 1 + h, x + w, y + 1);

		g.setColor(color);
		g.drawLine(x, y, x + (w >> 1), y + h);
		g.drawLine(x + (w >> 1), y + h, x + w, y);
	}

	/**
	 * Interpolates each channel per pixel row; with reds 0x39 and 0x04, the middle row gets 57 +
	 * (-53*(height/2))/height = 31.
	 */
	private void drawGradient(Graphics g, int highColor, int lowColor) {

		int hr = (highColor >> 16) & 255;
		int hg = (highColor >> 8) & 255;
		int hb = highColor & 255;

		int lr = (lowColor >> 16) & 255;
		int lg = (lowColor >> 8) & 255;
		int lb = lowColor & 255;
		
		for(int i = 0; i < height; i++) {			
			int r = (int)(hr + ((lr-hr)*i/height));
			int gr = (int)(hg + ((lg-hg)*i/height));
			int b = (int)(hb + ((lb-hb)*i/height));
			g.setColor(r, gr, b);
			g.fillRect(0, i, width, 1);
		}
		g.setClip(0, 0, width, height);
	}

	/**
	 * The bar image is a vertical strip of square tiles as wide as the image; clipping to one
	 * square and shifting the image up by i tiles shows tile i at (x,y). The clip is left set for
	 * the caller to reset.
	 */
	private void drawBarCap(Graphics g, int i, int x, int y) {

		if(images[imageBar] != null) {
			int w = images[imageBar].getWidth();
			g.setClip(x, y, w, w);
			g.drawImage(images[imageBar], x, y - i * w, 0);
		}
	}

	private void drawSeparator(Graphics g, int top, boolean gradient) {

		// Two stripes in palette[7] and palette[6], each 2 pixels on screens at least 260 tall and
		// 1 pixel otherwise.
		int y = top, size = height >= 260 ? 2 : 1;
		g.setColor(palette[7]);
		g.fillRect(0, y, width, size);
		y += size;

		g.setColor(palette[6]);
		g.fillRect(0, y, width, size);
	
		if(gradient) {			
			if(images[imageBar] != null) {
				int w = images[imageBar].getWidth();
				for(int x = 0; x < maxLabels-1; x++)
					drawBarCap(g, 7 + x, width - (w * (maxLabels-1 - x)) - 1, top);
			}
		}
		g.setClip(0, 0, width, height);
	}

	/**
	 * Drawn only when max exceeds step and the bar image exists; value is first clamped to
	 * max-step so the thumb stays in the track. With h 160, tile 16, max 10, step 4 and value 3,
	 * the inner track is 128, the thumb 51 long, and its top is at top + 38 + 16.
	 */
	private void drawScrollbar(Graphics g, int offset, int top, int height, int value, int max, int step) {

		int y=top, x=0, z=0, w =0, h=height, v=0;
		if(step + value > max)
			value = max - step;
		if(max > step && images[imageBar] != null) {
			w = images[imageBar].getWidth();
			for(x = 1; x <h / w; x++)
				drawBarCap(g, 2, offset, y + x * w);
			drawBarCap(g, 0, offset, y);
			drawBarCap(g, 1, offset, y + h - (w ));
			h=h-(w*2);
			if(h > w * 2) {
				x = h * step / max;
				y += value * h / max + w;
				for(z = 1; z < x / w; z++)
					drawBarCap(g, 4, offset, y + z * w);
				drawBarCap(g, 3, offset, y);
				drawBarCap(g, 6, offset, y + x - w);
				if(x >= w + 2) {
					v = (w + x)>>1;
					drawBarCap(g, 5, offset, y - w + v);
				}
			}
		}
		// Clips drawing to the right of the scrollbar column; w stays 0 when no bar was drawn.
		g.setClip(w, top, width - w, height);
	}

	/**
	 * Draws the background, and with backgroundOnly > 0 stops there. Otherwise it draws the
	 * scrollbar, then any wrapped text rows, then the buttons once the text has scrolled past.
	 */
	private void drawMenu(Graphics g, int backgroundOnly, int underline, int extra) {

		int headerIndex = menuTable[state][0];
		int labelIndex = menuTable[state][1];

		try {
			g.setColor(0x6666FF);

			// A null settings[7] or a missing resource makes createImage throw, which falls back
			// to the palette gradient.
			Image im = Image.createImage(unnamed.BundleManager.rewriteResource2(settings[7]));

			g.drawImage(im, 0, 0, 0);

		} catch(Exception e) { 
			drawGradient(g, palette[0], palette[4]); 
		}

		if(backgroundOnly > 0) return;

	
		if(!drawDisabled) {
			int top = listStart, span = listHeight;

			// Every menu in menuTable has a negative header index, so lists start at mid-screen
			// listY.
			if(headerIndex < 0) {
				top = listY;
				span = listSpan;

			} else if(extra < 0) {
				top = listTop + rowHeight + imageHeight(backgroundOnly + 0) + padY;
				span = height - top;

			}

			// Without text the window is measured in button rows; with text it is measured in text
			// rows.
			if(scrollLimit == 0) {

				visibleRows = span / rowHeight;
				
				drawScrollbar(g, 0, top, span, firstVisible, totalRows, visibleRows);

			} else {
				
				visibleRows = span / rowStep;
				drawScrollbar(g, 0, top, span, scrollPos, totalRows, visibleRows);
			}

			int row;

			for(row = 0; row < visibleRows; row++) {
				
				int position = totalRows < visibleRows ? 0 : scrollPos;

				if(row + position >= scrollLimit)
					break;
				drawWrappedLine(g, labels[menuTable[state][1]], row+position, arrowOffset+(listWidth>>1), top, palette[5]);
				
				top +=rowStep;
			}

			// Keeps selected inside the window: with visibleRows 3 and firstVisible 0, selected 3
			// moves firstVisible to 1.
			if(row + scrollPos >= scrollLimit) {				
				int index = 0;
				if(scrollLimit == 0) {
					lastVisible = firstVisible + visibleRows - 1;
					if(selected < firstVisible)
						firstVisible = selected;
					else if(selected >= lastVisible)
						firstVisible = selected - visibleRows + 1;

					index = firstVisible;
				}

				for(int i=index; i < itemCount && top <= height; i++, top += rowHeight) {
					g.drawImage(images[i == selected ? imageButtonOn : imageButtonOff], (width - imageWidth(imageButtonOn))>>1, top, 0);
					int ty = top + ((imageHeight(imageButtonOn) - titleHeight)>>1);
					
					int textWidth = drawShadowedText(g, labels[menuTable[state][i+2]], palette[i == selected ? 1 : 2], width>>1, ty, 17);
					
					if(i == selected) {
						ty = top + ((imageHeight(imageButtonOn)  - titleHeight)>>1);
						// arrowPhase counts 15 down to 0, one step per frame, and >>2 turns it
						// into a 0 to 3 pixel gap, so the markers pulse.
						drawShadowedText(g, ">", palette[1], ((width - textWidth)>>1) -padX - (arrowPhase>>2) -titleFont.stringWidth(">"), ty, 20);
						drawShadowedText(g, "<", palette[1], ((width + textWidth)>>1) + padX + (arrowPhase>>2), ty, 20);
					
						if(--arrowPhase < 0) arrowPhase = 15;
					}
				}
			}
			g.setClip(0, 0, width, height);
		}
	}

	private void drawCurrentState(Graphics g) {

		switch(state) {
		case stateIntro:
		case stateMainMenu:
			drawMenu(g, -1, -1, -1);
			break;
			
		// Loading shows only the background.
		case stateLoading:
			drawMenu(g, 1, -1, -1);
			break;
			
		default:
			drawMenu(g, -1, -1, -1);

			break;
		}
	}

		/**
		 * Skips drawing until ready and while idleTicks is zero. It resets translation and clip so
		 * drawing uses screen coordinates, and swallows exceptions such as those from arrays
		 * nulled by releaseResources.
		 */
		public final void paint(Graphics g) {
		try {

			layout();	

			if(g == null || !ready || idleTicks == 0)
				return;

			g.translate( -g.getTranslateX(), -g.getTranslateY() );
			g.setClip(0, 0, width, height);	
			
			drawCurrentState(g);		    

		} catch(Exception e) {}
	}

	private String[] settings;

	/**
	 * One row per state: column 0 is the header index, column 1 the label index of the wrapped
	 * text (-1 for none), then item ids ending at -1 or the row end. Each id also indexes labels
	 * for its button text.
	 */
	private final int[][] menuTable = {
			{ -1, -1, itemPlay, itemMoreGames}			
			,{ -1, -1, -1}						// Game (dummy)
			,{ -1, -1, itemExit, itemMoreGames}
	};
	
	/**
	 * Expects one byte per char; a 2-byte sequence such as C3 A9 becomes (3<<6)|0x29 = 233. A
	 * sequence cut short at the end throws, and the input is returned unchanged.
	 */
	private String decodeUtf8(String s) {

		try {
			StringBuffer buff = new StringBuffer();
			for(int i=0; i < s.length(); i++) {
				int ch = s.charAt(i);
				if((ch & 0xE0) == 0xC0) {
					ch = ((s.charAt(i) & 0x1f) << 6) | (s.charAt(i + 1) & 0x3f);
					i++;
				} else 
				if((ch & 0xF0) == 0xE0) {
					ch = ((s.charAt(i) & 0x0f) << 12) | ((s.charAt(i + 1) & 0x3f) << 6) | (s.charAt(i + 2) & 0x3f);
					i += 2;
				} else
				if((ch & 0xF8) == 0xF0) {
					ch = ((s.charAt(i) & 0xf8) << 18) | ((s.charAt(i + 1) & 0x3f) << 12) | ((s.charAt(i + 2) & 0x3f) << 6) | (s.charAt(i + 3) & 0x3f);
					i += 3;
				}
				buff.append((char)ch);
			}
			return buff.toString();
		} catch(Throwable t) {}
		return s;
	}
	
	/**
	 * Runs on the loop thread each tick. Once a key has been held for more than 500 ms, up or down
	 * repeats on every tick until release. pendingKey is cleared at the end so each press acts
	 * once.
	 */
	public void handleInput() {

		// Auto-repeat up/down while the key is held
		if(wrapScroll && pendingKey == 0 && keyPressTime > 0 && System.currentTimeMillis() > keyPressTime + 500) {
			if(heldKey == keyUp || heldKey == keyDown) {
				pendingKey = heldKey;
			}				
		}

		if(repeatDeadline > 0 && System.currentTimeMillis() > repeatDeadline) {
			repeatDeadline = 0;
			pendingKey = keyFire;
		}

		if(pendingKey == keyFire && repeatCount > 0) {
			pendingKey = 0;
			repeatCount = 0;
		}
		if(pendingKey == keyUp){
			selected = scrollTo(selected, -1);
		} else if( pendingKey == keyDown ) {
			selected = scrollTo(selected, 1);
		} else if(pendingKey == keyFire) {
			switch(state) {			
				case stateMainMenu:
				case stateIntro: // Main Menu
				{				
					// Play and Exit both end in setState(stateLoading), which hands control to the
					// host.
					switch(menuTable[state][2+selected]) {
						case itemPlay: // Game
							setState(stateLoading);
							break;
						case itemMoreGames:  // More Games
							try {
								if(settings[5] != null) {
									// abortCanvas ends the ad screen whether or not the request
									// throws.
									midlet.platformRequest(settings[5]);
									abortCanvas();
								}
							} catch(Throwable t) {
								abortCanvas();
							}
							break;
						case itemExit:
							setState(stateLoading);
						break;
					}
					break;
				}
			}
		}	 
		releasedKey = 0;
		pendingKey = 0;
	}

	
	/**
	 * Clearing ready makes the run loop stop after the current tick, before anything else is drawn
	 * with the released resources.
	 */
	private void deactivateCanvas() {
		TriggerManager.screenBusy = false;
		try {
			ready = false;
			idleTicks = -1;
			releaseResources();

			host.onEndAd();
		} catch(Throwable t) { 
			
		}
	}

	private void abortCanvas() {

		TriggerManager.screenBusy = false;
				
		try {
			ready = false;
			idleTicks = -1;
			releaseResources();

			host.onEndAd();

		} catch(Throwable t) {}
	}

	/**
	 * Before startMenu has run, it only flags the close so the loop calls onExit; afterwards it
	 * deactivates at once.
	 */
	public final void onPause() {
		TriggerManager.screenBusy = false;

		if(started) {
			deactivateCanvas();
		} else {
			closeRequested = true;
		}
	}

	/**
	 * Ends the screen without any host callback.
	 */
	public final void dispose() {
		ready = false;
		closeRequested = false;
		releaseResources();


	}

	/**
	 * Like deactivateCanvas, but it notifies the host through onLaunch instead of onEndAd.
	 */
	public final void onExit() {

		TriggerManager.screenBusy = false;

		
		try {	
			ready = false;
			closeRequested = false;
			releaseResources();

			host.onLaunch();			
		} catch(Throwable t) { }

		TriggerManager.screenBusy = false;
	}

	/**
	 * Each tick handles input, unless loading, and repaints. serviceRepaints finishes the frame
	 * before the 20 ms pause; then the tick checks for a requested close and counts down
	 * idleTicks.
	 */
	public final void run() {

		// Loop exits when ready turns false, which abortCanvas, deactivateCanvas, onExit and dispose all
		// do after releasing resources.
		while(ready) {
			if(state != stateLoading)
				handleInput();
			// handleInput may have ended the screen, and checking again avoids repainting released
			// resources.
			if(!ready)
				break;
			repaint();
			serviceRepaints();
			
			pause(20);

			if(closeRequested) {
				onExit();
			}

			if(idleTicks > 0 && --idleTicks == 0)
				deactivateCanvas();
		}
	}
	
	public void onStart(){}
	public void onStop(){}
}
