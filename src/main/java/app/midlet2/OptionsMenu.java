/*
 * Settings screen with rows for sound volume, vibration, help, language and resetting app data. It
 * also persists preferences and game state to the "Configuration" record through RecordStorage.
 * The constructor and onItemSelected both call buildMenu, which rebuilds every row label from the
 * current static state and text table, so labels always show the latest values. The left soft key
 * and an item released with pressed false go to onItemSelected. The right soft key leaves for the
 * pause menu or the main menu, depending on GameApp.appState. saveSettings and loadSettings walk
 * the same field layout (two booleans, the volume int, the UTF name, the hints, two state ints),
 * so the two methods must be changed together.
 */
package app.midlet2;

import app.menu2.Dialog;
import app.menu2.HintsScreen;
import app.menu2.MainMenuScreen;
import app.menu2.PauseMenu;
import app.menu2.ResetAppDataDialog;
import app.menu2.TiledScreen;
import app.menu3.Screen;
import app.model.GameApp;
import app.model.TextTable;
import bubbles.LevelManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Settings/options menu.
 */
public final class OptionsMenu extends TiledScreen {
	
	/* Item indexes */
	private static int ITEM_SOUND = 0;
	/**
	 * These are compared with the row index passed to onItemSelected. They match row positions
	 * only when all five rows are built, which is not the case when appState is 4 and buildMenu
	 * leaves out the language and reset rows.
	 */
	private static int ITEM_VIBRATION = 1;
	private static int ITEM_HELP = 2;
	private static int ITEM_LANGUAGE = 3;
	private static int ITEM_RESET = 4;
	
	/* Option state */
	public static boolean soundOn = false;
	public static boolean vibrationOn = false;
	/**
	 * Indexes LANGUAGE_KEYS and selects the text table. onItemSelected wraps it into 0 to
	 * getLanguageCount() - 1.
	 */
	public static int languageIndex = 0;
	
	/**
	 * Only carried through storage here: loaded, then written back unchanged.
	 */
	private static String playerName = new String();
	/**
	 * Indexed by languageIndex in buildMenu, so languageIndex must stay below the six entries.
	 */
	private static String[] LANGUAGE_KEYS = {
		"TID_ENGLISH",
		"TID_GERMAN",
		"TID_SPANISH",
		"TID_ITALIAN",
		"TID_FRENCH",
		"TID_PORTUGUESE"
	};

	/**
	 * Default constructor.
	 */
	public OptionsMenu() {
		showBackground = true;
		showHeader = true;
	
		// The title comes from the current language. buildMenu may then load a different text
		// table if the language has changed.
		setTitle(GameApp.gameTexts.lookup(languageIndex, "TID_OPTIONS"));
		buildMenu();
		
		// The left key is OK and handled by onLeftKey. The right key is back and handled by
		// onRightKey.
		setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected, MenuImages.backButton, MenuImages.backButtonSelected);
	}
	
	public static void reloadTextTable() {
		// Reloads only when the chosen language differs from the loaded one.
		if(languageIndex != TextTable.loadedLanguage) {
			GameApp.gameTexts = TextTable.load("/gameTexts.EEE", languageIndex);
		}
	}

	/**
	 * Loads settings from persistent data storage.
	 */
	public static boolean loadSettings() {
		// When the record store cannot be opened or has no record, RecordStorage leaves its input
		// null. The check below then skips reading, and the method still returns true with every
		// field unchanged, which is the first-run case.
		RecordStorage in = RecordStorage.openForRead("Configuration");
		
		try {
			DataInputStream dataInput;
			
			// An empty record is treated the same as a missing one.
			if ((dataInput = in.getDataInput()) != null && dataInput.available() > 0) {
				// User preferences (stored sound flag is skipped)
				dataInput.readBoolean();
				vibrationOn = dataInput.readBoolean();
				SoundManager.volumeLevel = dataInput.readInt();
				playerName = dataInput.readUTF();			
				
				// User hints
				HintsScreen.loadHints(dataInput);
				// User state
				GameApp.pendingState = dataInput.readInt();
				GameApp.previousState = dataInput.readInt();
			}
			
			in.close();
			
			return true;
			
		} catch (Exception ex) { 
		}

		// Returned when any read throws, for example when the record is shorter than the layout
		// expects. Fields read before the failure keep their new values.
		return false;
	}
	
	/**
	 * Saves settings into persistent data storage.
	 */
	public static void saveSettings() {
		// Writes go into an in-memory buffer. Nothing reaches the record store until close(),
		// which stores the buffer as record 1.
		RecordStorage out = RecordStorage.openForWrite("Configuration");

		try {
			DataOutputStream dataOutput = out.getDataOutput();
			
			// User preferences
			dataOutput.writeBoolean(soundOn);
			dataOutput.writeBoolean(vibrationOn);
			dataOutput.writeInt(SoundManager.volumeLevel);
			dataOutput.writeUTF(playerName);
			
			// User hints
			HintsScreen.saveHints(dataOutput);
			
			// User state
			dataOutput.writeInt(GameApp.pendingState);
			dataOutput.writeInt(GameApp.previousState);	
				
			// close() performs the actual store write. If a write above throws, it is skipped and
			// the settings are not saved.
			out.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Builds menu.
	 */
	private void buildMenu() {
		// Remove existing items; the row the player was on is selected again below
		int row = selectedIndex;
		clearItems();
		
		// Change language
		if (languageIndex != TextTable.loadedLanguage) {
			// Runs after the language row has changed languageIndex. It loads the new texts, then
			// refreshes the title and soft keys so they use that table.
			GameApp.gameTexts = TextTable.load("/gameTexts.EEE", languageIndex);
			setTitle(GameApp.gameTexts.lookup(languageIndex, "TID_SETTINGS"));
			setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected, MenuImages.backButton, MenuImages.backButtonSelected);
		}

		// Create sound item
		if (GameApp.soundPlayer.isEnabled()) {
			// When enabled, a volumeLevel equal to none of the three levels adds no sound row, and
			// every later row moves up one position.
			if(SoundManager.volumeLevel == SoundManager.VOLUME_LOW)
				addItem(GameApp.gameTexts.lookup(languageIndex,
						"TID_OPTIONS_SOUND_LOW"));
			else if(SoundManager.volumeLevel == SoundManager.VOLUME_MEDIUM)
				addItem(GameApp.gameTexts.lookup(languageIndex,
						"TID_OPTIONS_SOUND_MEDIUM"));
			else if(SoundManager.volumeLevel == SoundManager.VOLUME_HIGH)
				addItem(GameApp.gameTexts.lookup(languageIndex,
						"TID_OPTIONS_SOUND_HIGH"));
		} else {
			addItem(GameApp.gameTexts.lookup(languageIndex,
					"TID_OPTIONS_SOUND_OFF"));
		}
		
		// Create vibration item
		if (vibrationOn) {
			addItem(GameApp.gameTexts.lookup(languageIndex,
					"TID_OPTIONS_VIBRATION_ON"));
		} else {
			addItem(GameApp.gameTexts.lookup(languageIndex,
					"TID_OPTIONS_VIBRATION_OFF"));
		}
		
		// Create help item
		addItem(GameApp.gameTexts.lookup(languageIndex, "TID_HELP"));

		// Create language item
		if(GameApp.appState != 4)
			addItem(GameApp.gameTexts.lookup(languageIndex, "TID_ID_LANGUAGE") +								
					GameApp.gameTexts.lookup(languageIndex,	
							LANGUAGE_KEYS[languageIndex]));

		if(GameApp.appState != 4)
			addItem(GameApp.gameTexts.lookup(languageIndex,	
				"TID_OPTIONS_RESETAPP_DATA"));

		// Restores the previously highlighted row by stepping down from where clearItems leaves
		// the selection. For example, row 2 takes two onMoveDown calls.
		for (int i = 0; i < row; i++)
			onMoveDown();
	}
	

	/**
	 * Applies the change for the chosen row, then falls through to wrap languageIndex and rebuild
	 * the labels. The reset row returns early because this screen is replaced. The help row also
	 * rebuilds this screen, which stays behind the dialog.
	 */
	public final void onItemSelected(int index) {
		// Handle selection
		if (index == ITEM_SOUND) {
			
			// Records the state before cycling, so music restarts only on the step from off (0) to
			// the low level.
			boolean isSoundOn = GameApp.soundPlayer.isEnabled();
			 
			// Advances the volume 0 → 30 → 50 → 80 → 0. cycleVolume ignores its argument.
			GameApp.soundPlayer.cycleVolume(19);
			if(GameApp.soundPlayer.isEnabled()) {
				soundOn = true;
				if(!isSoundOn) {
					if(GameApp.isMainMenu()){
						GameApp.soundPlayer.playMusic("/mainmenu.mid");
					} else {
						// A galaxy other than 1 to 3 starts no music.
						switch (LevelManager.galaxy) {
							case 1:
								GameApp.soundPlayer.playMusic("/galaxy_1.mid");
								break;
							case 2:
								GameApp.soundPlayer.playMusic("/galaxy_2.mid");
								break;
							case 3:
								GameApp.soundPlayer.playMusic("/galaxy_3.mid");
								break;
						}
					}
				}
			} else
				soundOn = false;
				
		} else if  (index == ITEM_VIBRATION) {
			// Vibrates once as feedback, only when vibration has just been turned on.
			vibrationOn = !vibrationOn;
			if (vibrationOn) {
				BaseMidlet.vibrate(100);
			}
		} else if (index == ITEM_RESET) {
			Screen.setCurrent(new ResetAppDataDialog());
			return;
			
		} else if (index == ITEM_LANGUAGE) {
			// Cycle language	
			if(GameApp.localeMissing){
				// languageIndex only advances while GameApp.localeMissing is set. An index past
				// the last language is wrapped back to 0 below.
				languageIndex++;				
			}
		} else if(index == ITEM_HELP) {
			// The dialog spans the screen width minus a margin on each side.
			Dialog dialog = new Dialog(MenuLayout.marginX, MenuLayout.top,
					GameApp.screenWidth - 2 * MenuLayout.marginX, MenuLayout.height,
					true, this);
			
			dialog.setTitle(GameApp.gameTexts.lookup(languageIndex, "TID_HELP"));
			String msg = GameApp.gameTexts.lookup(languageIndex, "TID_HELP_TEXT"); 
			if(GameApp.hasPointerEvents){
				msg = msg + GameApp.gameTexts.lookup(languageIndex,
			    		"TID_HELP_CONTROLS_TS");
			    					
			} else {
			  msg = msg + GameApp.gameTexts.lookup(languageIndex,
					    		"TID_HELP_CONTROLS");
			    
			}
			
			dialog.setSoftKeys(null, null, MenuImages.backButton, MenuImages.backButtonSelected);
			dialog.onShow();
			dialog.setText(msg, "+");
			
			Screen.setCurrent(dialog);		
		}

		// Wraps the index. With six languages, 6 becomes 0 and -1 becomes 5.
		if(languageIndex < 0)
			languageIndex = GameApp.gameTexts.getLanguageCount() - 1;
		if(languageIndex >= GameApp.gameTexts.getLanguageCount())
			languageIndex= 0;
		buildMenu();
	}
	
	public final boolean onRightKey() {
		// Any appState other than 3 returns to the pause menu, and state 3 returns to the main
		// menu.
		if (GameApp.appState != 3) {
			// Show pause menu
			Screen.setCurrent(new PauseMenu());
			
		} else {
			// Show main menu
			Screen.setCurrent(new MainMenuScreen());
		}
		return true;
	}

	public final boolean onLeftKey() {
		// The left soft key acts as OK on the highlighted row.
		onItemSelected(selectedIndex);
		return true;
	}

	public final boolean activateItem(int id, boolean pressed) {
	
		if (pressed)
			return super.activateItem(id, pressed);
		
		// When pressed is false, id arrives offset by 1000, so subtracting gives the item index.
		onItemSelected(id - 1000);
		return true;
	}

}
