/*
 * Shows the galaxy chooser of adventure mode: one galaxy at a time, picked from three, with its
 * picture and its name in the middle of the screen and tappable arrows on both sides. Moving by
 * key or arrow tap changes the static galaxyIndex and then calls refreshSelection, which works out
 * the unlock state, swaps the picture and shows or hides the OK soft key. OK opens PlanetLevelMenu
 * for an unlocked galaxy, and back releases the picture and returns to MainMenuScreen. Because
 * galaxyIndex is static, a new GalaxyMenu opens on the galaxy chosen last.
 */
package app.menu2;

import app.menu3.MenuItem;
import app.menu3.Screen;
import app.menu3.SelectorItem;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;
import app.model.TextUtil;
import bubbles.CareerData;
import bubbles.LevelManager;
import sprite.Renderer;
import sprite.Sprite;
import sprite.SpriteCache;

public final class GalaxyMenu extends BackgroundScreen {
    /**
     * Shared across instances and kept in 0..2 by the wrapping in onMoveLeft and onMoveRight; it
     * indexes galaxyNames and forms the one-based image file number.
     */
    private static int galaxyIndex = 0;
    private String[] galaxyNames = {"TID_GALAXY_NAME_0", "TID_GALAXY_NAME_1", "TID_GALAXY_NAME_2"};
    /**
     * Set by refreshSelection; it decides both whether OK is shown and whether onLeftKey does
     * anything.
     */
    private boolean unlocked = true;
    private Sprite galaxyImage = null;

    public GalaxyMenu() {
        super();
        this.showScore = true;
        this.showHeader = true;
        this.title = GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "TID_ADVENTURE");
        this.unlocked = true;

        // The soft keys must exist before refreshSelection runs at the end of the constructor,
        // because it looks up the left-key widget and calls it without a null check.
        this.setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected,
                         MenuImages.backButton, MenuImages.backButtonSelected);

        // Centres the right arrow horizontally on 90% of the screen width and vertically on the
        // middle, e.g. width 240 with a 20-pixel arrow gives x = 216 - 10 = 206.
        int x = (9 * GameApp.screenWidth / 10) - MenuImages.arrowRight.getWidth() / 2;
        int y = GameApp.screenHeight / 2 - MenuImages.arrowRight.getHeight() / 2;
        SelectorItem rightArrow = new SelectorItem(x, y, 
                MenuImages.arrowRight, MenuImages.arrowRightSelected, 101);
        rightArrow.setOwner(this);
        rightArrow.setWobbleScale(1.0f);
        this.addWidget(rightArrow);

        // The left arrow mirrors it around 10% of the width, e.g. 24 - 10 = 14 for the same
        // 240-pixel screen; its id 100, like 101 above, is what activateItem and the onArrow
        // handlers look up.
        x = (GameApp.screenWidth / 10) - MenuImages.arrowRight.getWidth() / 2;
        y = GameApp.screenHeight / 2 - MenuImages.arrowRight.getHeight() / 2;
        SelectorItem leftArrow = new SelectorItem(x, y, 
                MenuImages.arrowLeft, MenuImages.arrowLeftSelected, 100);
        leftArrow.setOwner(this);
        leftArrow.setWobbleScale(-1.0f);
        this.addWidget(leftArrow);

        refreshSelection();
    }

    public final void onShow() {
        this.offsetY = 0;
        this.availableHeight = this.panelHeight;
    }

    /**
     * Refreshes unlock state for the current galaxy; each needs 15 more stages, e.g. galaxy 2 needs
     * 30.
     */
    private void refreshSelection() {
        this.unlocked = CareerData.getUnlockedStage() >= galaxyIndex * 15;

        if (this.unlocked) {
            // Image files are numbered from one, so index 0 loads galaxy_1.png; a locked galaxy
            // gets the matching _g file instead.
            this.galaxyImage = SpriteCache.getSprite("/menu/galaxy_" + (galaxyIndex + 1) + ".png");
        } else {
            this.galaxyImage = SpriteCache.getSprite("/menu/galaxy_" + (galaxyIndex + 1) + "_g.png");
        }

        // Hiding the OK key for a locked galaxy matches onLeftKey, which ignores the key in that
        // state.
        MenuItem leftKeyItem = this.findWidget(Screen.LEFT_KEY_ID);
        if (this.unlocked) {
            leftKeyItem.setVisible(true);
        } else {
            leftKeyItem.setVisible(false);
        }
    }

    public final void advance(float dt) {
        super.advance(dt);
    }

    public final void render() {
        int centerX = GameApp.screenWidth / 2;
        int centerY = GameApp.screenHeight / 2;

        Renderer.drawImage(this.galaxyImage, centerX, centerY, 3);

        // The name is looked up again on each frame in the current language, so the text follows
        // the language setting.
        String name = GameApp.gameTexts.lookup(OptionsMenu.languageIndex, this.galaxyNames[galaxyIndex]);
        TextUtil.drawText(name, GameApp.screenWidth >> 1, GameApp.screenHeight >> 1,
                3, 0);
    }

    public final boolean onRightKey() {
        // Back releases the current picture before this screen is replaced.
        SpriteCache.releaseSprite(this.galaxyImage);
        Screen.setCurrent(new MainMenuScreen());
        return true;
    }

    public final boolean onLeftKey() {
        if (this.unlocked) {
            // LevelManager.galaxy is one-based, so galaxy index 0 is stored as 1.
            LevelManager.galaxy = galaxyIndex + 1;
            SpriteCache.releaseSprite(this.galaxyImage);
            // PlanetLevelMenu receives the zero-based galaxy index as its galaxyIndex.
            Screen.setCurrent(new PlanetLevelMenu(galaxyIndex));
        }
        // Returns true even when locked, so the key counts as handled but nothing happens.
        return true;
    }

    public final boolean onMoveRight() {
        galaxyIndex++;
        if (galaxyIndex >= 3) {
            galaxyIndex = 0;
        }
        refreshSelection();
        return true;
    }

    public final boolean onMoveLeft() {
        galaxyIndex--;
        if (galaxyIndex < 0) {
            galaxyIndex = 2;
        }
        refreshSelection();
        return true;
    }

    public final boolean onSelect() {
        return onLeftKey();
    }

    /**
     * Only highlights the arrow widget; the step itself happens through activateItem. Returns
     * false if no widget has id 100.
     */
    public final boolean onArrowLeft() {
        MenuItem leftArrow = this.findWidget(100);
        if (leftArrow != null) {
            leftArrow.setSelected(true);
            return true;
        }
        return false;
    }

    public final boolean onArrowRight() {
        MenuItem rightArrow = this.findWidget(101);
        if (rightArrow != null) {
            rightArrow.setSelected(true);
            return true;
        }
        return false;
    }

    /**
     * Taps on arrows arrive with pressed false; the base class gets first chance, and ids 100 and 101
     * map to the same handlers as keys 2 and 5.
     */
    public final boolean activateItem(int id, boolean pressed) {
        if (super.activateItem(id, pressed)) {
            return true;
        }
        // Acting only when pressed is false clears every highlight first, so an arrow lit by
        // onArrowLeft or onArrowRight is switched off before the galaxy changes.
        if (!pressed) {
            this.deselectAll();
            if (id == 100) {
                onMoveLeft();
                return true;
            }
            if (id == 101) {
                onMoveRight();
                return true;
            }
        }
        return false;
    }
}
