/*
 * Shows the splash image, a loading label and, in demo builds, a trial notice, then loads the
 * application data and hands over to the main menu. render counts frames and starts the load on
 * the second frame, so the splash has been drawn once before the load runs. advance waits until
 * more than four seconds have passed and the load frame is over. It then starts music as the
 * options allow and shows the main menu.
 */
package app.menu2;

import app.menu3.Screen;
import app.midlet2.BaseMidlet;
import app.midlet2.OptionsMenu;
import app.model.GameApp;
import app.model.TextUtil;
import bubbles.LevelManager;
import sprite.Renderer;
import sprite.Sprite;
import sprite.SpriteCache;

public final class LoadingScreen extends Screen {

    private Sprite icon = null;
    /**
     * Seconds accumulated from the deltaT values passed to advance.
     */
    private float elapsed = 0.0f;
    /**
     * Number of render calls so far; it gates both the data load and the exit.
     */
    private int frames = 0;

    public LoadingScreen() {
        super();

        this.icon = SpriteCache.getSprite("/menu/splash.png");
        this.elapsed = 0.0f;
    }

    public final void tick() {
    }

    public final void render() {
        if (this.icon != null) {
            Renderer.drawImage(this.icon, GameApp.screenWidth/2, GameApp.screenHeight/2, Renderer.VCENTER | Renderer.HCENTER);
        }

        int fh = GameApp.primaryFont.getHeight();
        String s = GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_LOADING");
        // Centered horizontally and placed 1.5 font heights above the bottom edge.
        TextUtil.drawText(s, this.panelWidth >> 1, GameApp.screenHeight - fh*3/2, Renderer.TOP | Renderer.HCENTER, 0);

        if(GameApp.demoEnabled)
        {
            s = GameApp.gameTexts.getText(OptionsMenu.languageIndex, "ID_FREE_TRIAL");
            TextUtil.drawText(s, this.panelWidth >> 1, fh*5, Renderer.TOP | Renderer.HCENTER, 0);
        }
        
        frames++;
        
        // load the game data once the splash has been drawn
        if ( frames == 2 ) {
            GameApp.loadApplicationData();
        }
    }

    public final void advance(float deltaT) {
        elapsed += deltaT;

        // frames > 2 means the render call that ran loadApplicationData has finished.
        if (elapsed > 4.0f && frames > 2 
            ) {
            Screen.setCurrent(null);
            
            // No music plays while the canvas is hidden. Otherwise the main menu theme plays, or a
            // theme picked by galaxy; a galaxy other than 1, 2 or 3 plays nothing.
            if (!BaseMidlet.canvas.visible )
                GameApp.soundPlayer.stopMusic();
            else
            {
            
                if ( OptionsMenu.soundOn ) {
                    if ( GameApp.isMainMenu())
                        GameApp.soundPlayer.playMusic("/mainmenu.mid");
                    else
                    {
                        switch ( LevelManager.galaxy){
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
            }
            
            GameApp.showMainMenu();
        }
    }
}
