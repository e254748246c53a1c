package app.midlet2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import ads.trigger.AdCallback;
import ads.trigger.TriggerManager;
import app.menu3.Screen;
import app.model.GameApp;
import app.model.AppCanvas;
import sprite.Renderer;
import unnamed.BundleManager;

public class BaseMidlet extends MIDlet implements Runnable {
	/** 游戏单一实例. */
	public static BaseMidlet instance;

	/** 游戏画布. */
	public static AppCanvas canvas;
	
	boolean initialized;
	
	public static BaseMidlet getInstance() {
		return instance;
	}

	public static void vibrate(int duration) {
		if (OptionsMenu.vibrationOn) {
			Display.getDisplay(instance).vibrate(duration);
		}
	}

	/** 程序开启，游戏初始化. */
	public void startApp() {
		// Does nothing until init() has run and initialized is set, as AdMidlet's startGame does.
		if(!initialized) {
			return;
		}
		// Returning from a hide only unpauses; setup and the game thread must not be created
		// twice.
		if (BaseCanvas.pausedByHide) {
			GameApp.paused = false;
			return;
		}

		try {
				GameApp.screenWidth = canvas.getCanvasWidth();
				GameApp.screenHeight = canvas.getCanvasHeight();

				// Landscape swaps the reported canvas dimensions so game width stays the long
				// side.
				if (GameApp.isLandscape()) {
					// 横屏配置
					GameApp.screenHeight = canvas.getCanvasWidth();
					GameApp.screenWidth = canvas.getCanvasHeight();
				}

				Renderer.setGraphics(canvas.getCanvasGraphics());
				Display.getDisplay(this).setCurrent(canvas);

				GameApp.initGame();
				(new Thread(this)).start();
			
		} catch(Exception e) {
		}
	}

	/** 游戏暂停. */
	public void pauseApp() {
		BaseCanvas.pausedByHide = true;
		try {
			System.out.println("               !!!!!!11pauseApp() ");
			GameApp.pause();
		} catch (Exception e) {

		}
		canvas.visible = false;
		// App state 3 and an open screen are left alone; otherwise the pause menu is shown
		// before pausing.
		if (GameApp.appState != 3 && Screen.getCurrent() == null) {
			GameApp.showPauseMenu();
		}
		canvas.heldA = canvas.heldB = canvas.heldC = canvas.heldD = false;
		if (GameApp.soundPlayer != null) {
			GameApp.soundPlayer.stopMusic();
		}

		BaseCanvas.pausedByHide = true;
	}

	/** Releases the game resources. */
	public void destroyApp(boolean unconditional) {
		try {
			GameApp.release();
		} catch (Exception e) {
		}
	}

	/** Helpful method to retrieve values from the jad.
	 * @see javax.microedition.midlet.MIDlet#getAppProperty
	 * @param key Property key
	 * @param defaultVal unused
	 * @return Returns true only if the property is defined as "true"
	 */
	public final boolean getBoolProperty(String key, boolean defaultVal) {
		// Only the exact string "true" counts; defaultVal is ignored, so a missing key is false.
		String str = readAppProperty(key);
		if ((str != null) && (str.compareTo("true") == 0)) {
			return true;
		}
		return false;
	}

	/** Helpful method to retrieve values from the jad.
	 * @see javax.microedition.midlet.MIDlet#getAppProperty
	 * @param key Property key
	 * @param defaultVal return value if app key is undefined
	 * @return Returns the value of a property name from the jad file with fallback to defaultVal
	 */
	public final String getProperty(String key, String defaultVal) {
		String ret = readAppProperty(key);
		if (ret == null) {
			ret = defaultVal;
		}
		return ret;
	}

	/** Helpful method to retrieve values from the jad.
	 * @see javax.microedition.midlet.MIDlet#getAppProperty
	 * @param key Property key
	 * @return Returns the value of a property name from the jad file, or null on failure
	 */
	private String readAppProperty(String key) {
		String val;
		try {
			TriggerManager.triggerCheck(key);
			// The key is passed through BundleManager before lookup, so jad names may differ from
			// the keys callers give. Any exception yields null.
			val = getAppProperty(BundleManager.rewriteJadParam2(key));
		} catch (Exception e) {
			val = null;
		}
		return val;
	}

	/** 游戏主循环. */
	public void run() {
		try {
			// After running turns false, resources are freed, the ad callback gets onPrepare, and
			// the MIDlet asks to be resumed so an end screen can be shown.
			while(GameApp.running) {
				GameApp.paintFrame();
			}
			GameApp.release();
			MIDlet midlet = instance;
			
			try {
	    		((AdCallback) TriggerManager.midlet).onPrepare();
	    	}
	    	catch (Exception e) {}		
			midlet.resumeRequest();
			instance = null;
		}
		catch(Exception e) { 
		}		
	}

	public static void resetInstance() {
		instance = null;
		canvas = null;
	}

	public void onPrepare() {
	
	}
	
	public void init() {
		instance = this;
		canvas = new AppCanvas();
		
		getProperty("MIDlet-Version", "1.0.0");
	}
	
	public void constructorMainApp() {}
}
