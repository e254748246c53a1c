/*
 * Shows a splash image and loading text, triggers the application load once the splash has been
 * painted, then after a minimum display time hands over to the main menu with matching music.
 * Painting happens in updateState while draw stays empty; frames counts the paint passes, and
 * advance waits on both frames and shownTime.
 */
package app.menu;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.image.ImageCache;
import app.image.SpriteImage;
import app.midlet.MainMidlet;
import app.midlet.OptionsScreen;
import app.scenario.GameController;
import app.screen.Screen;

public final class SplashScreen extends Screen {

    private SpriteImage logo = null;
    private float shownTime = 0.0f;
    private int frames = 0;

    public SplashScreen() {
        this.logo = ImageCache.getImage("/menu/splash.png");
        this.shownTime = 0.0f;
    }

    public final void draw() {
    }

    public final void updateState() {
        // When the logo is null the screen is not cleared and only the texts are drawn.
        if (this.logo != null) {
            GraphicsHelper.setColor(0);
            GraphicsHelper.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
            GraphicsHelper.drawImage(this.logo, GameMain.screenWidth / 2, GameMain.screenHeight / 2, 3);
        }
        // The trial notice sits five line heights from the top, while the loading text sits one
        // line height above the bottom.
        int lineHeight = GameMain.primaryFont.getLineHeight();
        TextWrapper.drawText(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_LOADING"),
                this.width >> 1, GameMain.screenHeight - GameMain.primaryFont.getLineHeight(), 33, 0);
        if (GameMain.demoEnabled) {
            TextWrapper.drawText(GameMain.textTable.getText(OptionsScreen.languageIndex, "ID_FREE_TRIAL"),
                    this.width >> 1, lineHeight * 5, 17, 0);
        }
        this.frames++;
        // the application is loaded once the splash has been drawn
        if (this.frames == 2) {
            GameMain.loadApplication();
        }
    }

    public final void advance(float dt) {
        this.shownTime += dt;
        // frames must exceed 2, so at least one paint follows the pass that called loadApplication
        // and the handover never comes before the load, even once shownTime is past 4.
        if (this.shownTime > 4.0f && this.frames > 2) {
            Screen.setCurrent(null);
            // Music stops when the game view is not shown; otherwise, with sound on, the main-menu
            // theme plays, or the track for level 1 to 3, and any other level starts no track.
            if (!MainMidlet.gameView.shown) {
                GameMain.soundPlayer.stopSound();
            } else if (OptionsScreen.soundOn) {
                if (GameMain.isMainMenu()) {
                    GameMain.soundPlayer.playMidi("/mainmenu.mid");
                } else {
                    switch (GameController.level) {
                        case 1: {
                            GameMain.soundPlayer.playMidi("/galaxy_1.mid");
                            break;
                        }
                        case 2: {
                            GameMain.soundPlayer.playMidi("/galaxy_2.mid");
                            break;
                        }
                        case 3: {
                            GameMain.soundPlayer.playMidi("/galaxy_3.mid");
                            break;
                        }
                    }
                }
            }
            GameMain.showMainMenu();
        }
    }
}
