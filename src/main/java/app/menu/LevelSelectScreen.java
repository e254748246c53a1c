/*
 * Shows one level of a galaxy at a time: a lock or unlock badge with a "galaxy - level" label, the
 * stars earned so far and, when unlocked, the two-star and three-star score targets read from that
 * level's map text file. Paging with the arrows or the home and end keys walks the fifteen levels
 * of the galaxy and calls refresh, which recomputes the lock from career credits and reloads the
 * map data. Confirming an unlocked level stores it in GameController.subLevel and opens
 * LoadingScreen, and the select key returns to GalaxySelectScreen. The level index is static and
 * shared by every instance.
 */
package app.menu;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.image.ImageCache;
import app.image.SpriteImage;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.scenario.CareerData;
import app.scenario.GameController;
import app.scenario.Scenario;
import app.screen.Button;
import app.screen.Screen;
import app.screen.TextBlock;
import app.screen.SlidingButton;

public final class LevelSelectScreen extends HeaderScreen
{

    public LevelSelectScreen(int galaxy)
    {
        unlocked = true;
        lockImage = null;
        lineHeight = 0;
        showBackground = true;
        showText = true;
        title = "";
        lineHeight = GameMain.primaryFont.getHeight();
        unlocked = true;
        galaxyIndex = galaxy;
        lockImage = ImageCache.getImage("/menu/level_locked.png");
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, ImageAssets.backButton, ImageAssets.backButtonSelected);
        statsText = new String[4][2];
        // The arrows sit at a quarter of the height, pushed down so their center is never above
        // the top bar plus half the badge plus 2, then moved up by half an arrow. This is the same
        // rule updateState uses to place the badge's center: a height of 320, a top bar of 30 and
        // a badge of 80 give 80.
        int arrowX = 9 * GameMain.screenWidth / 10 - ImageAssets.arrowRight.getWidth() / 2;
        int arrowY = GameMain.screenHeight / 4;
        if(arrowY < ImageAssets.topBar.getHeight() + lockImage.getHeight() / 2 + 2)
            arrowY = ImageAssets.topBar.getHeight() + lockImage.getHeight() / 2 + 2;
        arrowY -= ImageAssets.arrowRight.getHeight() / 2;
        SlidingButton arrow = new SlidingButton(arrowX, arrowY, ImageAssets.arrowRight, ImageAssets.arrowRightSelected, 101);
        arrow.setScreen(this);
        arrow.setAmplitude(1.0F);
        addItem(arrow);
        arrowX = GameMain.screenWidth / 10 - ImageAssets.arrowRight.getWidth() / 2;
        arrow = new SlidingButton(arrowX, arrowY, ImageAssets.arrowLeft, ImageAssets.arrowLeftSelected, 100);
        arrow.setScreen(this);
        arrow.setAmplitude(-1F);
        addItem(arrow);
        int textY = GameMain.screenHeight / 2;
        TextBlock textBlock = new TextBlock(true, 0, textY, GameMain.screenWidth, GameMain.primaryFont.getHeight() * 5);
        refresh();
    }

    /**
     * The delegated constructor has already refreshed using whatever levelIndex was left from
     * before; the second refresh shows the requested level.
     */
    public LevelSelectScreen(int galaxy, int level)
    {
        this(galaxy);
        levelIndex = level;
        refresh();
    }

    public final void onLeave()
    {
        maxItems = 0;
        padding = height;
    }

    private void refresh()
    {
        // Each level needs galaxy * 15 + level credits: level 3 of galaxy 1 needs 18, and the
        // first level of the first galaxy needs 0.
        unlocked = CareerData.getCredits() >= galaxyIndex * 15 + levelIndex;
        if(!unlocked)
            lockImage = ImageCache.getImage("/menu/level_locked.png");
        else
            lockImage = ImageCache.getImage("/menu/level_unlocked.png");
        getItem(Screen.leftKeyId).setVisible(unlocked);
        mapData = new Scenario();
        // The file is picked by GameController.level, not galaxyIndex. Both callers shown leave
        // level equal to galaxyIndex + 1, so galaxy 0, level 4 reads /map_1_5.txt.
        String mapPath = "/map_" + GameController.level + "_" + (levelIndex + 1) + ".txt";
        mapData.loadScenario(mapPath);
        // The rows of statsText hold: 0, the time limit; 1, the target score; 2, the two-star and
        // three-star scores; 3, the target item count. Each value starts with a space.
        statsText[0][0] = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_BEAT_MAP");
        statsText[0][1] = GameMain.primaryFont.formatNumber(" " + mapData.timeLimit);
        statsText[1][0] = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_BEAT_SCORE");
        statsText[1][1] = GameMain.primaryFont.formatNumber(" " + mapData.targetScore);
        statsText[2][0] = GameMain.primaryFont.formatNumber(" " + mapData.twoStarScore);
        statsText[2][1] = GameMain.primaryFont.formatNumber(" " + mapData.threeStarScore);
        // A locked level shows the locked text in place of the two-star score, and updateState
        // then draws only that cell.
        if(!unlocked)
            statsText[2][0] = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_LOCKED");
        statsText[3][0] = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_BEAT_ITEM");
        statsText[3][1] = GameMain.primaryFont.formatNumber(" " + mapData.targetItems);
    }

    public final void advance(float dt)
    {
        super.advance(dt);
    }

    public final void updateState()
    {
        // The badge's top stays at least 2 pixels below the top bar: a height of 320 and a badge
        // of 80 give 40, which is kept unless the bar is taller than 38.
        int imageY = GameMain.screenHeight / 4 - lockImage.getHeight() / 2;
        if(imageY < ImageAssets.topBar.getHeight() + 2)
            imageY = ImageAssets.topBar.getHeight() + 2;
        GraphicsHelper.drawImage(lockImage, GameMain.screenWidth / 2, imageY, 17);
        TextWrapper.drawText(GameMain.primaryFont.formatNumber((galaxyIndex + 1) + " - " + (levelIndex + 1)), GameMain.screenWidth / 2, imageY + lockImage.getHeight() / 2, 3, 0);
        if(!unlocked)
            GraphicsHelper.drawImage(ImageAssets.placeholderImage, GameMain.screenWidth / 2 + lockImage.getWidth() / 4, imageY + lockImage.getHeight() / 2 + ImageAssets.placeholderImage.getHeight(), 3);
        // The three stars sit at x = width / 6 times 2, 3 and 4, so at 80, 120 and 160 on a
        // 240-wide screen; star n is filled when the saved count for this level is at least n.
        int starsY = GameMain.screenHeight / 4 + lockImage.getHeight() / 2;
        // Career stats are stored flat, fifteen levels per galaxy, using the same index as the
        // unlock rule in refresh.
        int statsIndex = galaxyIndex * 15 + levelIndex;
        int stars = CareerData.levelStats[statsIndex].stars;
        for(int star = 1; star <= 3; star++)
            GraphicsHelper.drawImage(stars >= star ? ImageAssets.levelStar : ImageAssets.levelStarEmpty, (GameMain.screenWidth / 6) * (star + 1), starsY, 17);

        if(unlocked)
        {
            // Each target row shows a small group of stars (two, then three) around a third of the
            // width, with its score at four fifths. The first row begins one and a half star
            // heights plus one line below the star row.
            int textX = (4 * GameMain.screenWidth) / 5;
            int rowY = starsY + (int)((float)ImageAssets.levelStar.getHeight() * 1.5F) + lineHeight;
            GraphicsHelper.drawImage(ImageAssets.levelStar, GameMain.screenWidth / 3 + ImageAssets.levelStar.getWidth() / 3, rowY, 3);
            GraphicsHelper.drawImage(ImageAssets.levelStar, GameMain.screenWidth / 3 - ImageAssets.levelStar.getWidth() / 3, rowY, 3);
            TextWrapper.drawText(statsText[2][0], textX, rowY, 10, 0);
            rowY += lineHeight;
            GraphicsHelper.drawImage(ImageAssets.levelStar, GameMain.screenWidth / 3 + (2 * ImageAssets.levelStar.getWidth()) / 3, rowY, 3);
            GraphicsHelper.drawImage(ImageAssets.levelStar, GameMain.screenWidth / 3, rowY, 3);
            GraphicsHelper.drawImage(ImageAssets.levelStar, GameMain.screenWidth / 3 - (2 * ImageAssets.levelStar.getWidth()) / 3, rowY, 3);
            TextWrapper.drawText(statsText[2][1], textX, rowY, 10, 0);
        } else
        {
            TextWrapper.drawText(statsText[2][0], GameMain.screenWidth / 2, starsY + 2 * ImageAssets.levelStar.getHeight() + lineHeight, 3, 0);
        }
    }

    public final boolean onSelectKey()
    {
        ImageCache.removeImage(lockImage);
        Screen.setCurrent(new GalaxySelectScreen());
        return true;
    }

    public final boolean onRightKey()
    {
        if(unlocked)
        {
            // A campaignIndex of -1 makes LoadingScreen build the map path from
            // GameController.level and subLevel; subLevel is stored 1-based.
            GameController.campaignIndex = -1;
            GameController.subLevel = levelIndex + 1;
            ImageCache.removeImage(lockImage);
            Screen.setCurrent(new LoadingScreen());
        }
        return true;
    }

    public final boolean onEndKey()
    {
        // Wraps from 14 back to 0; onHomeKey goes from 0 to 14.
        levelIndex++;
        if(levelIndex >= 15)
            levelIndex = 0;
        refresh();
        return true;
    }

    public final boolean onHomeKey()
    {
        levelIndex--;
        if(levelIndex < 0)
            levelIndex = 14;
        refresh();
        return true;
    }

    public final boolean onAltKey()
    {
        return onRightKey();
    }

    public final boolean onUpKey()
    {
        Button button = getItem(100);
        if(button != null)
        {
            button.setSelected(true);
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean onDownKey()
    {
        Button button = getItem(101);
        if(button != null)
        {
            button.setSelected(true);
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean setItemSelected(int id, boolean selected)
    {
        if(super.setItemSelected(id, selected))
            return true;
        if(!selected)
        {
            deselectAll();
            if(id == 100)
            {
                onHomeKey();
                return true;
            }
            if(id == 101)
            {
                onEndKey();
                return true;
            }
        }
        return false;
    }

    private static int levelIndex = 0;
    private int galaxyIndex;
    private Scenario mapData;
    private boolean unlocked;
    private SpriteImage lockImage;
    private int lineHeight;
    private String statsText[][];

}
