/*
 * Lets the player pick one of nine survival modes, one at a time, each unlocked by its own flag in
 * CareerData.survivalUnlocked. Left and right step the static levelIndex and call
 * refreshSelection, which sets the unlock state, the picture and whether OK is shown. OK on an
 * unlocked mode stores the index as LevelManager.gameMode and opens CosmoInfoScreen; back returns
 * to MainMenuScreen. The layout matches PlanetLevelMenu, but the picture and arrows sit at
 * mid-height and no star rows are drawn.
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

public final class SurvivalMenu extends BackgroundScreen {
    /**
     * Static, so the chosen mode stays selected when the menu is built again; kept in 0..8 by the
     * wrapping handlers.
     */
    private static int levelIndex = 0;
    private boolean unlocked = true;
    private Sprite levelImage = null;

    public SurvivalMenu() {
        super();
        this.showScore = true;
        this.showHeader = true;
        this.title = GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "TID_HEADER_PLANET");
        this.unlocked = true;

        // Loaded so its height can place the arrows; refreshSelection replaces it with the picture
        // for the real unlock state.
        this.levelImage = SpriteCache.getSprite("/menu/level_locked.png");

        this.setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected,
                MenuImages.backButton, MenuImages.backButtonSelected);

        int x = (9 * GameApp.screenWidth / 10) - MenuImages.arrowRight.getWidth() / 2;
        // Arrows are centred at half the screen height, but no higher than the top bar plus half
        // the picture plus 2 pixels, then lifted by half the arrow height so they are centred on
        // that line.
        int y = GameApp.screenHeight / 2;
        if (y < MenuImages.topBar.getHeight() + levelImage.getHeight() / 2 + 2) {
            y = MenuImages.topBar.getHeight() + levelImage.getHeight() / 2 + 2;
        }
        y -= MenuImages.arrowRight.getHeight() / 2;
        SelectorItem rightArrow = new SelectorItem(x, y, 
                MenuImages.arrowRight, MenuImages.arrowRightSelected, 101);
        rightArrow.setOwner(this);
        rightArrow.setWobbleScale(1.0f);
        this.addWidget(rightArrow);

        x = (GameApp.screenWidth / 10) - MenuImages.arrowRight.getWidth() / 2;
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

    private void refreshSelection() {
        // Uses the flag at the same index, so the survivalUnlocked array must hold at least nine
        // entries.
        this.unlocked = CareerData.survivalUnlocked[levelIndex];

        if (!this.unlocked) {
            this.levelImage = SpriteCache.getSprite("/menu/level_locked.png");
        } else {
            this.levelImage = SpriteCache.getSprite("/menu/level_unlocked.png");
        }

        // OK is hidden for a locked mode, matching onLeftKey, which ignores it then; setSoftKeys
        // has already run when the constructor calls this.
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
        // Centres the picture vertically but keeps its top at least 2 pixels under the top bar.
        int imageTop = GameApp.screenHeight / 2 - this.levelImage.getHeight() / 2;
        if (imageTop < MenuImages.topBar.getHeight() + 2) {
            imageTop = MenuImages.topBar.getHeight() + 2;
        }

        Renderer.drawImage(this.levelImage, centerX, imageTop, 
                17);

        // The label counts from one, e.g. levelIndex 0 shows "survival 1".
        String levelText = GameApp.primaryFont.toDisplayText(
                "survival " + (levelIndex + 1));
        TextUtil.drawText(levelText, GameApp.screenWidth / 2,
                imageTop + this.levelImage.getHeight() / 2, 
                3, 0);

        if (!this.unlocked) {
            Renderer.drawImage(MenuImages.lockIcon, GameApp.screenWidth / 2,
                    imageTop + this.levelImage.getHeight() / 2
                            + MenuImages.lockIcon.getHeight() / 2,
                    20);
        }
    }

    public final boolean onRightKey() {
        SpriteCache.releaseSprite(this.levelImage);
        Screen.setCurrent(new MainMenuScreen());
        return true;
    }

    public final boolean onLeftKey() {
        if (this.unlocked) {
            // gameMode takes the zero-based mode, 0..8, unlike the -1 PlanetLevelMenu sets for
            // planet levels, and no level number is set.
            LevelManager.gameMode = levelIndex;
            SpriteCache.releaseSprite(this.levelImage);
            Screen.setCurrent(new CosmoInfoScreen());
        }
        return true;
    }

    public final boolean onMoveRight() {
        levelIndex++;
        // Nine modes: stepping right from 8 wraps to 0, and left from 0 wraps to 8.
        if (levelIndex >= 9) {
            levelIndex = 0;
        }
        refreshSelection();
        return true;
    }

    public final boolean onMoveLeft() {
        levelIndex--;
        if (levelIndex < 0) {
            levelIndex = 8;
        }
        refreshSelection();
        return true;
    }

    public final boolean onSelect() {
        return onLeftKey();
    }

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
     * Arrow taps with pressed false step the level like keys 2 and 5.
     */
    public final boolean activateItem(int id, boolean pressed) {
        if (super.activateItem(id, pressed)) {
            return true;
        }
        if (!pressed) {
            // Clears any arrow highlight before the mode changes, since only a release steps it.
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
