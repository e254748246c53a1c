/*
 * Builds the top-level menu, whose rows depend on the demo and upsell flags, and routes a chosen
 * row to the screen it opens. The constructor adds rows in order and shifts every later index each
 * time an optional row is inserted, so each index field names the row actually added. A press on a
 * row button, the right key and the list's alt key all end in onSelect, which compares the row
 * against each index in turn.
 */
package app.menu;

import app.engine.GameMain;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.screen.Screen;

public final class MainMenu extends LogoMenu {

    /**
     * Index fields for rows that may be absent start at -1; rows are numbered from 0, so -1 never
     * matches in onSelect.
     */
    private int demoIndex = -1;
    private int upsellIndex = -1;
    private int trialIndex = 0;
    private int helpIndex = -12;
    private int spare = 0;
    private int playIndex = 1;
    private int zenIndex = 2;
    private int achievementsIndex = 3;
    private int settingsIndex = 4;
    private int quitIndex = 5;

    public MainMenu() {
        // With both flags off the rows are 0 adventure, 1 survival, 2 zen, 3 achievements, 4
        // settings and 5 quit; with both on they become 0 demo, 1 trial info, 2 upsell, 3
        // survival, 4 zen, 5 achievements, 6 settings and 7 quit.
        if (GameMain.demoEnabled) {
            this.addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "ID_DEMO_VERSION"));
            this.demoIndex = 0;
            ++this.trialIndex;
            ++this.playIndex;
            ++this.zenIndex;
            ++this.achievementsIndex;
            ++this.settingsIndex;
            ++this.helpIndex;
            ++this.quitIndex;
        }
        this.addItem(GameMain.textTable.getText(OptionsScreen.languageIndex,
                GameMain.demoEnabled ? "ID_TRIAL_INFO_HEADER" : "TID_ADVENTURE"));
        if (GameMain.upsellEnabled) {
            // The upsell row is added as a blinking row, directly after the trial row.
            this.addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "ID_UPSELL_GAME"), true);
            this.upsellIndex = this.trialIndex + 1;
            ++this.playIndex;
            ++this.zenIndex;
            ++this.achievementsIndex;
            ++this.settingsIndex;
            ++this.helpIndex;
            ++this.quitIndex;
        }
        this.addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SURVIVAL"));
        this.addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_ZEN"));
        this.addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_ACHIEVEMENTS"));
        this.addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SETTINGS"));
        this.addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_QUIT"));
        // Soft-key buttons are set only on devices without a touch screen.
        if (!GameMain.touchScreen) {
            this.setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, null, null);
        }
    }

    public final void onShow() {
        super.onShow();
        this.selectedRow = 0;
    }

    public final void onSelect(int n) {
        // The first row after the optional demo row opens a trial dialog in demo builds and the
        // galaxy selection otherwise.
        if (n == this.trialIndex) {
            if (GameMain.demoEnabled) {
                Screen.setCurrent(new TrialDialog(false, 2, false, this));
            } else {
                Screen.setCurrent(new GalaxySelectScreen());
            }
        }
        if (n == this.playIndex) {
            Screen.setCurrent(new ModeSelectScreen(3));
        }
        if (n == this.zenIndex) {
            Screen.setCurrent(new ModeSelectScreen(4));
        }
        if (n == this.achievementsIndex) {
            Screen.setCurrent(new AchievementScreen());
        }
        if (n == this.settingsIndex) {
            Screen.setCurrent(new OptionsScreen());
        }
        if (n == this.helpIndex) {
            Screen.setCurrent(new HelpScreen());
        }
        if (n == this.quitIndex) {
            Screen.setCurrent(new QuitConfirmScreen());
        }
        if (n == this.demoIndex) {
            Screen.setCurrent(new DemoScreen());
        }
        if (n == this.upsellIndex) {
            Screen.setCurrent(new UpsellScreen());
        }
    }

    /**
     * A press (selected false) on a menu item id is turned into a row index: id 1003 selects row 3.
     */
    public final boolean setItemSelected(int id, boolean selected) {
        if (selected) {
            return super.setItemSelected(id, selected);
        }
        // menu item ids start at 1000
        if (id >= 1000) {
            this.onSelect(id - 1000);
            return true;
        }
        return super.setItemSelected(id, selected);
    }

    public final boolean onRightKey() {
        // The right key activates whichever row is highlighted and reports the key as handled.
        this.onSelect(this.selectedRow);
        return true;
    }
}
