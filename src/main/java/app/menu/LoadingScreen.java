/*
 * Shows a random tip and a row of rollBall3Frames sprites that rollBall5Frames overlays one by one
 * over 50 drawn frames, then loads and starts the level and clears the current screen. updateState
 * draws and counts frames. advance turns that count into how many overlay sprites show. At 50 it
 * picks the map path from GameController and calls the game logic's prepareLevel, then four
 * loadLevelStep calls, then startLevel, in that order.
 */
package app.menu;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.scenario.GameController;
import app.screen.Screen;
import java.util.Random;
import java.util.Vector;

public final class LoadingScreen extends HeaderScreen
{

    public LoadingScreen()
    {
        framesDrawn = 0;
        spriteIndex = 0;
        spriteSpacing = 0;
        revealStep = 0;
        visibleCount = 0;
        startX = 0;
        baseY = 0;
        lineHeight = GameMain.getFont(0).getHeight();
        lines = new Vector();
        showBackground = false;
        showText = false;
        GameMain.soundPlayer.stopAllPlayers();
        // startX puts the row's left edge three sprite widths left of center, so six sprites
        // spaced one width apart are centered.
        startX = GameMain.screenWidth / 2 - ImageAssets.rollBall3Frames[0].getWidth() * 3;
        baseY = GameMain.screenHeight - (ImageAssets.rollBall3Frames[0].getHeight() << 1);
        // Math.abs leaves Integer.MIN_VALUE negative, but that value is divisible by 4, so the tip
        // index is always 0 to 3.
        int tipIndex = Math.abs(GameMain.random.nextInt()) % 4;
        String tip = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_COSMO_INFO_" + tipIndex);
        lines = TextWrapper.splitWrapped(tip, "+", GameMain.screenWidth, 0);
        // This is the number of frames between reveals: 5 overlay frames give 10, so the first
        // shows at frame 10 and all five by frame 50.
        revealStep = 50 / ImageAssets.rollBall5Frames.length;
        spriteSpacing = ImageAssets.rollBall3Frames[0].getWidth();
    }

    public final void layout()
    {
    }

    public final void draw()
    {
        super.draw();
    }

    public final void updateState()
    {
        GraphicsHelper.drawImage(ImageAssets.nullImage, GameMain.screenWidth / 2, baseY, 3);
        for(int i = 0; i < ImageAssets.rollBall3Frames.length; i++)
            GraphicsHelper.drawImage(ImageAssets.rollBall3Frames[i], startX + spriteSpacing * i, baseY, 6);

        for(int j = 0; j < visibleCount; j++)
            GraphicsHelper.drawImage(ImageAssets.rollBall5Frames[j], startX + spriteSpacing * j, baseY, 6);

        int lineCount = lines.size();
        // The tip is centered vertically: 4 lines of height 12 start 24 pixels above the middle.
        int lineY = GameMain.screenHeight / 2 - (lineCount * lineHeight) / 2;
        for(int line = 0; line < lineCount; line++)
        {
            TextWrapper.drawText((String)lines.elementAt(line), GameMain.screenWidth / 2, lineY, 17, 0);
            lineY += lineHeight;
        }

        // The counter stops at 50 and only moves when this method draws, so loading waits until
        // those frames have been shown.
        if(framesDrawn < 50)
            framesDrawn++;
        GameMain.appState = 3;
    }

    public final void advance(float dt)
    {
        // visibleCount changes only on an exact multiple of revealStep, which works because
        // framesDrawn rises by exactly one per draw.
        for(int i = 1; i <= 6; i++)
            if(framesDrawn == revealStep * i)
                visibleCount = i;

        if(framesDrawn >= 50)
        {
            String mapPath = "/map_" + GameController.level + "_" + GameController.subLevel + ".lrs";
            // Mode entries choose their map by campaignIndex; the level path sets it to -1 so that
            // the galaxy and level in GameController.level and subLevel are used.
            if(GameController.campaignIndex >= 0)
                mapPath = "/map_1_" + (GameController.campaignIndex + 1) + ".lrs";
            GameMain.getGameLogic().prepareLevel();
            GameMain.getGameLogic().loadLevelStep(mapPath);
            GameMain.getGameLogic().loadLevelStep(mapPath);
            GameMain.getGameLogic().loadLevelStep(mapPath);
            GameMain.getGameLogic().loadLevelStep(mapPath);
            GameMain.getGameLogic().startLevel();
            GameMain.appState = 4;
            Screen.setCurrent(null);
        }
    }

    private Vector lines;
    private int revealStep;
    private int framesDrawn;
    private int spriteIndex;
    private static Random random = new Random();
    private int spriteSpacing;
    private int visibleCount;
    private int startX;
    private int baseY;
    private int lineHeight;

}
