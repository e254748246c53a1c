package app.midlet;

import app.engine.GameMain;
import app.engine.LocaleLoader;
import app.menu.ChoiceScreen;
import app.menu.CreditsScreen;
import app.menu.LogoMenu;
import app.menu.MainMenu;
import app.menu.MainMenuScreen;
import app.menu.RecordCodec;
import app.screen.ScrollList;
import app.scenario.GameController;
import app.screen.Screen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>
 * Description: Options screen</p>
 */
public final class OptionsScreen extends LogoMenu {

    /**
     * Action for sound on/off
     */
    private static int actionSound = 0;
    /**
     * Action for help
     */
    private static int actionHelp = 1;
    /**
     * Action for reseting app. after it's been completed
     */
    private static int actionReset = 2;
    /**
     * Action for credits
     */
    private static int actionCredits = 3;
    /**
     * Sound on
     */
    public static boolean soundOn = false;
    /**
     * Language
     */
    public static int languageIndex = 0;
    
    /**
     * Saved settings text here
     */
    private static String settingsText = new String();

    static {
        // language text ids
        String[] languageIds = {"TID_ENGLISH", "TID_GERMAN", "TID_SPANISH", "TID_ITALIAN", "TID_FRENCH", "TID_PORTUGUESE"};
    }
    
    
    /**
     * Build options menu
     */
    private void buildMenu() {

        // The same rows are built again, so the highlighted one stays.
        int row = selectedRow;
        clear();
        selectedRow = row;

        // The text table is reloaded only when the chosen language differs from the one loaded.
        // The title and buttons are reset only in that case.
        if ( languageIndex != LocaleLoader.loadedLanguage ) {
            GameMain.textTable = LocaleLoader.load("/gameTexts.EEE",languageIndex);
            setTitle(GameMain.textTable.getText(languageIndex,"TID_SETTINGS"));
            setButtons( ImageAssets.okButton, ImageAssets.okButtonSelected, ImageAssets.backButton, ImageAssets.backButtonSelected);
        }
        // Sound on/off
        if ( GameMain.soundPlayer.isSoundEnabled() ) {
            // All three volume constants are 100 by default, so any of these checks shows the same
            // "sound on" label. A volume that matches none of them adds no item, which shifts the
            // item ids used by onSelect.
            if( SoundManager.volume == SoundManager.volumeDefault )
                addItem( GameMain.textTable.getText(languageIndex,"TID_OPTIONS_SOUND_ON") );
            else if( SoundManager.volume == SoundManager.volumeOn )
                addItem( GameMain.textTable.getText(languageIndex,"TID_OPTIONS_SOUND_ON") );
            else if( SoundManager.volume == SoundManager.volumeMax )
                addItem( GameMain.textTable.getText(languageIndex,"TID_OPTIONS_SOUND_ON") );            
        } else
            addItem( GameMain.textTable.getText(languageIndex,"TID_OPTIONS_SOUND_OFF") );

        // Help
        addItem( GameMain.textTable.getText(languageIndex,"TID_HELP") );
        
        // Credits
        addItem( GameMain.textTable.getText(languageIndex,"TID_CREDITS") );
        // Reset
        if( GameMain.appState != 4 ) {
                // The reset entry is left out when appState is 4, which keeps item ids 0 to 3 in
                // the order the action constants expect.
                addItem( GameMain.textTable.getText(languageIndex,"TID_OPTIONS_RESETAPP_DATA") );
        }

    }

    /**
     * Reloads the texts if the language has changed.
     */
    public static void reloadTexts() {
        // olangindex is read from languageIndex just above, so this comparison is always false and
        // no reload happens.
        int olangindex = languageIndex;
        if( olangindex != languageIndex ) {
                GameMain.textTable = LocaleLoader.load("/gameTexts.EEE",languageIndex);
        }
    }
     
    /**
     * Loads the configuration record.
     * 
     * @return True when loaded, false on error
     */
    
    public static boolean loadSettings(){
            // This opens the record before the try, so a failure while opening is not caught here.
            RecordStorage settings = RecordStorage.openForRead("Configuration");
        try {
            DataInputStream input = settings.getInput();
            if (input != null) {
                if (input.available() > 0) {
                    // The field order must stay exactly as saveSettings writes it. The player's
                    // switch follows the saved flag, so the three sound states agree.
                    soundOn = input.readBoolean();
                    SoundManager.volume = input.readInt();
                    if (!soundOn) GameMain.soundPlayer.disableSound();
                    settingsText = input.readUTF();
                    RecordCodec.loadHints(input);
                    GameMain.selectedItem = input.readInt();
                    GameMain.selectedSlot = input.readInt();
                }
            }
            // If any read throws, close is skipped and false is returned.
            settings.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    /**
     * Saves the configuration record.
     */
    public static void saveSettings() {
        RecordStorage settings = RecordStorage.openForWrite("Configuration");
        try {
            DataOutputStream output = settings.getOutput();
            // The write order must match the read order in loadSettings: flag, volume, text, codec
            // block, item, slot.
            output.writeBoolean(soundOn);
            output.writeInt(SoundManager.volume);
            output.writeUTF(settingsText);
            RecordCodec.saveHints(output);
            output.writeInt(GameMain.selectedItem);
            output.writeInt(GameMain.selectedSlot);
            settings.close();
        } catch (IOException e) {
            // On IOException close is skipped and the error is not reported to the caller.
            return;
        }
    }

    /**
     * Default constructor
     */
    public OptionsScreen() {
        super();

        showLogo = true;
        showBanner = true;

        // Set title from language pack
        setTitle(GameMain.textTable.getText(languageIndex,"TID_OPTIONS"));

        buildMenu();
        
        // On a touch screen only the back button is offered, and the OK soft key is hidden.
        if( !GameMain.touchScreen )
                setButtons( ImageAssets.okButton, ImageAssets.okButtonSelected, ImageAssets.backButton, ImageAssets.backButtonSelected);
        else
                setButtons( null, null, ImageAssets.backButton, ImageAssets.backButtonSelected );

    }

    /**
     * Item is selected
     * @param itemid Selected item id
     */
    public final void onSelect(int itemid) {

        if (itemid == actionSound) {
            boolean beforeSound = GameMain.soundPlayer.isSoundEnabled();

            // 19 is passed as the key code, which toggleSound ignores.
            GameMain.soundPlayer.toggleSound(19);
            if (GameMain.soundPlayer.isSoundEnabled()) {
                soundOn = true;
                // Music restarts only on an off-to-on change, so toggling on while already on does
                // not restart the track.
                if( !beforeSound ) {
                    if( GameMain.isMainMenu() )
                        GameMain.soundPlayer.playMidi("/mainmenu.mid");
                    else {
                        // Levels outside 1 to 3 start no music.
                        switch( GameController.level ) {
                                case 1: GameMain.soundPlayer.playMidi("/galaxy_1.mid"); break;
                                case 2: GameMain.soundPlayer.playMidi("/galaxy_2.mid"); break;
                                case 3: GameMain.soundPlayer.playMidi("/galaxy_3.mid"); break;
                                default: break;
                        }
                    }
                }
            } else {
                soundOn = false;
            }
            } else if (itemid == actionCredits) {
              Screen.setCurrent(new CreditsScreen());
              // This returns before buildMenu, so the menu is not rebuilt when leaving for the
              // credits screen.
              return;   
            } else if (itemid == actionReset) {
                Screen.setCurrent(new ChoiceScreen(true, 0, false, this));
            } else if (itemid == actionHelp) {
                ScrollList screen = new ScrollList(Layout.marginX, Layout.marginY, GameMain.screenWidth - 2 * Layout.marginX, Layout.textHeight, true, this);
                screen.setTitle(GameMain.textTable.getText(languageIndex,"TID_HELP"));
                String text = "";
                if( GameMain.touchScreen )
                        text += GameMain.textTable.getText(languageIndex,"TID_HELP_CONTROLS_TS");
                else
                        text += GameMain.textTable.getText(languageIndex,"TID_HELP_CONTROLS");
                text += '\u00ff';
                text += '\u00ff';
                text += GameMain.textTable.getText(languageIndex,"TID_HELP_TEXT");
                screen.setButtons(null, null, ImageAssets.backButton, ImageAssets.backButtonSelected );
                screen.reset();
                screen.setText(text, "\r\n");
                Screen.setCurrent(screen);
            }
            
            // Wraps languageIndex into the range from 0 to the language count minus 1. For
            // example, -1 with 6 languages becomes 5.
            if( languageIndex < 0 ) languageIndex = GameMain.textTable.getLanguageCount() - 1;
            if( languageIndex >= GameMain.textTable.getLanguageCount() ) languageIndex = 0;
            
            buildMenu();
        }

    
    /**
     * Event handler for the OK soft key
     */
    public final boolean onRightKey() {
        // The OK key acts on the highlighted item.
        onSelect(selectedRow);
        return true;
    }

    /**
     * Event for pressing the back key
     * @return True when event is handled so screen won't be switched
     */
    public final boolean onSelectKey() {
        // The back key always leaves this screen. appState 3 goes to MainMenu and every other state
        // goes to MainMenuScreen.
        if (GameMain.appState != 3)
            Screen.setCurrent(new MainMenuScreen());
        else
            Screen.setCurrent(new MainMenu());
        
        return true;
    }

    /**
     * (Un)select item
     * @param id Item number
     * @param selected State
     * @return True when selection was handled
     */
    public final boolean setItemSelected(int id, boolean selected) {
        if (selected) {
            return super.setItemSelected(id, selected);
        } else {
            // A deselect event carries the id plus 1000. For example, 1002 becomes action 2, which
            // is reset.
            onSelect(id - 1000);
            return true;
        }
    }

}
