/*
 * Shows the 15 levels of one galaxy one at a time, with a locked or unlocked picture, a "galaxy -
 * level" label, and three star rows for beating the map, a time and a score. Left and right step
 * the static levelIndex and call refreshSelection, which compares the level's overall stage
 * number, galaxyIndex * 15 + levelIndex, with CareerData's unlocked stage. That same stage number
 * is the key for every star, best and target value read in render. OK on an unlocked level sets
 * LevelManager and opens CosmoInfoScreen; back opens a new GalaxyMenu, which reopens on the same
 * galaxy.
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

/**
 * Level chooser within one galaxy: 15 levels, with a map, time and score star for each.
 */
public final class PlanetLevelMenu extends BackgroundScreen {
    /**
     * Static, so the selected level survives rebuilding the menu, even for a different galaxy.
     */
    private static int levelIndex = 0;
    /**
     * Zero-based galaxy, fixed for the life of this screen and given by the caller.
     */
    private int galaxyIndex;
    private boolean unlocked = true;
    private Sprite levelImage = null;

    public PlanetLevelMenu(int galaxyIndex) {
        super();
        this.showScore = true;
        this.showHeader = true;
        this.title = GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "TID_HEADER_PLANET");
        this.unlocked = true;
        this.galaxyIndex = galaxyIndex;

        // Loaded here so its height can place the arrows below; refreshSelection then replaces it
        // with the picture for the actual unlock state.
        this.levelImage = SpriteCache.getSprite("/menu/level_locked.png");

        this.setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected,
                MenuImages.backButton, MenuImages.backButtonSelected);

        int x = (9 * GameApp.screenWidth / 10) - MenuImages.arrowRight.getWidth() / 2;
        // Arrows sit at a quarter of the screen height, but never higher than the top bar plus
        // half the picture plus 2 pixels. E.g. height 320, top bar 30 and a 60-pixel picture give
        // 80 against a minimum of 62, so 80 holds; subtracting half of a 20-pixel arrow gives y =
        // 70.
        int y = GameApp.screenHeight / 4;
        if (y < MenuImages.topBar.getHeight() + levelImage.getHeight() / 2 + 2) {
            y = MenuImages.topBar.getHeight() + levelImage.getHeight() / 2 + 2;
        }
        y -= MenuImages.arrowRight.getHeight() / 2;
        SelectorItem rightArrow = new SelectorItem(x, y, 
                MenuImages.arrowRight, MenuImages.arrowRightSelected, 101);
        rightArrow.setOwner(this);
        rightArrow.setWobbleScale(1.0f);
        this.addWidget(rightArrow);

        // The left arrow reuses the y worked out for the right arrow, so both sit on the same
        // line.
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
        // A level unlocks once unlockedStage reaches its index galaxy * 15 + level, e.g. galaxy 1,
        // level 3 needs 18.
        this.unlocked = CareerData.getUnlockedStage() >= this.galaxyIndex * 15 + levelIndex;

        if (!this.unlocked) {
            this.levelImage = SpriteCache.getSprite("/menu/level_locked.png");
        } else {
            this.levelImage = SpriteCache.getSprite("/menu/level_unlocked.png");
        }

        // Hiding OK on a locked level matches onLeftKey, which ignores the key then; the soft keys
        // were set before this first runs.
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
        // The picture is centred on a quarter of the screen height but kept 2 pixels under the top
        // bar, e.g. 80 - 30 = 50 with the numbers above, which is above the minimum of 32.
        int imageTop = GameApp.screenHeight / 4 - this.levelImage.getHeight() / 2;
        if (imageTop < MenuImages.topBar.getHeight() + 2) {
            imageTop = MenuImages.topBar.getHeight() + 2;
        }

        Renderer.drawImage(this.levelImage, centerX, imageTop, 
                17);

        // The label is one-based on both parts, e.g. galaxyIndex 1 and levelIndex 2 give "2 - 3".
        String levelText = GameApp.primaryFont.toDisplayText(
                (this.galaxyIndex + 1) + " - " + (levelIndex + 1));
        TextUtil.drawText(levelText, GameApp.screenWidth / 2,
                imageTop + this.levelImage.getHeight() / 2, 
                3, 0);

        if (!this.unlocked) {
            Renderer.drawImage(MenuImages.lockIcon, GameApp.screenWidth / 2,
                    imageTop + this.levelImage.getHeight() / 2
                            + MenuImages.lockIcon.getHeight() / 2,
                    20);
        }

        // The first star row starts at mid-screen, or 2 pixels under the picture if that is lower,
        // then moves down a quarter of a star height; each later row is 1.5 star heights below the
        // one before.
        int starY = GameApp.screenHeight / 2;
        if (starY < imageTop + this.levelImage.getHeight() + 2) {
            starY = imageTop + this.levelImage.getHeight() + 2;
        }
        starY += MenuImages.levelStar.getHeight() / 4;
        String beatMapText = GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "TID_BEAT_MAP");
        TextUtil.drawText(beatMapText, GameApp.screenWidth / 2, starY,
                6, 0);

        // Star slot 0 is the map star, slot 1 the time star and slot 2 the score star; a value
        // above zero counts as earned.
        if (CareerData.getStar(this.galaxyIndex * 15 + levelIndex, 0) > 0) {
            Renderer.drawImage(MenuImages.levelStar, GameApp.screenWidth / 3, starY,
                    3);
        } else {
            Renderer.drawImage(MenuImages.levelStarEmpty, GameApp.screenWidth / 3, starY,
                    3);
        }

        starY += 3 * MenuImages.levelStar.getHeight() / 2;
        TextUtil.drawText(GameApp.primaryFont.toDisplayText("Beat time"),
                GameApp.screenWidth / 2, starY,
                36, 0);

        // An earned time star shows the player's best time; otherwise the target time to beat is
        // shown with an empty star.
        if (CareerData.getStar(this.galaxyIndex * 15 + levelIndex, 1) > 0) {
            TextUtil.drawText(GameApp.primaryFont.toDisplayText(
                    TextUtil.formatTime(CareerData.getBestTime(this.galaxyIndex * 15 + levelIndex))),
                    GameApp.screenWidth / 2, starY,
                    20, 0);
            Renderer.drawImage(MenuImages.levelStar, GameApp.screenWidth / 3, starY,
                    3);
        } else {
            TextUtil.drawText(GameApp.primaryFont.toDisplayText(
                    TextUtil.formatTime(CareerData.getTargetTime(this.galaxyIndex * 15 + levelIndex))),
                    GameApp.screenWidth / 2, starY,
                    20, 0);
            Renderer.drawImage(MenuImages.levelStarEmpty, GameApp.screenWidth / 3, starY,
                    3);
        }

        starY += 3 * MenuImages.levelStar.getHeight() / 2;
        TextUtil.drawText(GameApp.primaryFont.toDisplayText("Beat score"),
                GameApp.screenWidth / 2, starY,
                36, 0);

        // Likewise, the score row shows the best score once earned and the target score before
        // that.
        if (CareerData.getStar(this.galaxyIndex * 15 + levelIndex, 2) > 0) {
            TextUtil.drawText(GameApp.primaryFont.toDisplayText(
                    "" + CareerData.getBestScore(this.galaxyIndex * 15 + levelIndex)),
                    GameApp.screenWidth / 2, starY,
                    20, 0);
            Renderer.drawImage(MenuImages.levelStar, GameApp.screenWidth / 3, starY,
                    3);
        } else {
            TextUtil.drawText(GameApp.primaryFont.toDisplayText(
                    "" + CareerData.getTargetScore(this.galaxyIndex * 15 + levelIndex)),
                    GameApp.screenWidth / 2, starY,
                    20, 0);
            Renderer.drawImage(MenuImages.levelStarEmpty, GameApp.screenWidth / 3, starY,
                    3);
        }
    }

    public final boolean onRightKey() {
        SpriteCache.releaseSprite(this.levelImage);
        Screen.setCurrent(new GalaxyMenu());
        return true;
    }

    public final boolean onLeftKey() {
        if (this.unlocked) {
            // Only the mode and level are set here; LevelManager.galaxy is set by
            // GalaxyMenu.onLeftKey before this screen opens. Mode -1 is what marks a planet level,
            // while SurvivalMenu stores 0..8.
            LevelManager.gameMode = -1;
            // LevelManager.level is one-based within the galaxy, so levelIndex 0 becomes 1.
            LevelManager.level = levelIndex + 1;
            SpriteCache.releaseSprite(this.levelImage);
            Screen.setCurrent(new CosmoInfoScreen());
        }
        return true;
    }

    public final boolean onMoveRight() {
        levelIndex++;
        // Wraps within the 15 levels of a galaxy, so stepping right from 14 returns to 0 and left
        // from 0 goes to 14.
        if (levelIndex >= 15) {
            levelIndex = 0;
        }
        refreshSelection();
        return true;
    }

    public final boolean onMoveLeft() {
        levelIndex--;
        if (levelIndex < 0) {
            levelIndex = 14;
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
     * Arrow taps with pressed false step the level exactly as keys 2 and 5 do.
     */
    public final boolean activateItem(int id, boolean pressed) {
        if (super.activateItem(id, pressed)) {
            return true;
        }
        if (!pressed) {
            // Clears any highlight set by onArrowLeft or onArrowRight before the level steps.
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
