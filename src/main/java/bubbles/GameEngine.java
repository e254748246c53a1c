/*
 * Runs the gameplay screen as a GameListener. loadData sets up the career, achievements, HUD icons
 * and the random table once. prepareLoad and then repeated loadStep calls read a level resource
 * through one shared stream, and beginPlay starts the music. tick and draw run each frame, while
 * onEvent and onAction turn pointer and key input into shots, aiming, item use and the pause menu.
 * The shared pausePressed flag carries a pause press through to its release.
 */
package bubbles;

import app.menu2.PauseMenu;
import app.menu3.Screen;
import app.midlet2.KeyCodes;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.midlet2.ResourceLoader;
import app.model.Effect;
import app.model.GameApp;
import app.model.KeyEvent;
import app.model.Log;
import app.model.RandomTable;
import app.model.Rotator;
import app.model.TextUtil;
import events.GameListener;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import sprite.Renderer;
import sprite.Sprite;
import sprite.SpriteCache;

/**
 * Gameplay screen: loads the level data, draws the level and HUD and handles
 * pointer and key input.
 *
 */
public final class GameEngine extends GameListener
{
  /**
   * Built in load step 1 and used by draw, which needs loading to have passed that step.
   */
  private LevelData levelData = null;

  private DataInputStream stream = null;

  /**
   * Progress of loadStep: 0 opens the stream, 1 reads LevelData, 2 and 3 pass the stream to
   * LevelManager, and 4 means finished.
   */
  private int loadStep = 0;

  private Sprite[] hudIcons = null;

  private Sprite[] hudIconsSelected = null;

  /**
   * Initializes career data, achievements, HUD icons and the random table.
   *
   * @return the level manager state
   */
  public final int loadData()
  {
    // Order matters: powerups first, then a career reset, then the stored career data read over
    // the reset values, then achievements.
    CareerData.loadPowerups();
    CareerData.resetCareer();
    CareerData.load();
    Achievements.load();
    AchievementPopup.initBackground();
    // Indexes 0, 1 and 2 match the inventory slots that draw and onEvent use.
    hudIcons = new Sprite[3];
    hudIcons[0] = SpriteCache.getCachedSprite("/menu/hud_ka.png");
    hudIcons[1] = SpriteCache.getCachedSprite("/menu/hud_sd.png");
    hudIcons[2] = SpriteCache.getCachedSprite("/menu/hud_tw.png");
    hudIconsSelected = new Sprite[3];
    hudIconsSelected[0] = SpriteCache.getCachedSprite("/menu/hud_ka_i.png");
    hudIconsSelected[1] = SpriteCache.getCachedSprite("/menu/hud_sd_i.png");
    hudIconsSelected[2] = SpriteCache.getCachedSprite("/menu/hud_tw_i.png");
    RandomTable.initTable();
    // The cast applies before %, so the offset lies between -999 and 999, depending on the clock.
    RandomTable.setOffset((int) System.currentTimeMillis() % 1000);
    return LevelManager.loadAnimParams();
  }

  /**
   * Clears the sprite cache and resets the loading state.
   *
   * @return always 1
   */
  public final int prepareLoad()
  {
    SpriteCache.clearCache();
    // Clearing stream and loadStep lets the next loadStep call start a new level from step 0.
    GameRenderer.loadImages();
    stream = null;
    loadStep = 0;
    return 1;
  }

  /**
   * Loads the given level resource, one step per call.
   *
   * @param resourceName the resource name
   * @return 0 if loading failed, 1 otherwise
   */
  public final int loadStep(String resourceName)
  {
    try
    {
      // Each call does one step, so loading can be spread over several frames. Steps 1 to 3 read
      // one stream in sequence, so their order must match the resource layout: the LevelData part
      // comes first, then LevelManager's part. Once the step reaches 4, further calls do nothing
      // and return 1.
      if (loadStep == 0)
      {
        InputStream resourceData = ResourceLoader.getResource(resourceName);
        if (resourceData == null)
        {
          // A missing resource leaves loadStep at 0, so a later call tries to open it again.
          return 0;
        }
        stream = new DataInputStream(resourceData);
        loadStep = 1;
      }
      else if (loadStep == 1)
      {
        if (stream != null)
        {
          levelData = new LevelData();
          levelData.load(stream);
        }
        loadStep = 2;
      }
      else if (loadStep == 2)
      {
        if (stream != null)
          LevelManager.loadLevel(stream);
        loadStep = 3;
      }
      else if (loadStep == 3)
      {
        if (stream != null)
          LevelManager.startLevel();
        loadStep = 4;
      }
    }
    catch (Exception e)
    {
      // Any exception during a step returns 0 and leaves loadStep at the step that failed.
      Log.log(16, "Engine " + resourceName + " loading error!!!");
      return 0;
    }
    return 1;
  }

  /**
   * Clears the current screen and starts the music for the main menu or the
   * current galaxy.
   *
   * @return always 1
   */
  public final int beginPlay()
  {
    Screen.setCurrent(null);
    GameApp.appState = 4;
    if (GameApp.isMainMenu())
    {
      GameApp.soundPlayer.playMusic("/mainmenu.mid");
    }
    else
    {
      // Any galaxy value other than 1 to 3 leaves the music unchanged.
      switch (LevelManager.galaxy)
      {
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
    return 1;
  }

  /**
   * Advances the level by the elapsed time.
   *
   * @param elapsed the elapsed time
   */
  public final void tick(long elapsed)
  {
    LevelManager.advance((int) elapsed);
  }

  /**
   * Draws the background, the level layers and the HUD.
   */
  public final void draw()
  {
    // Tiles the background image. The <= bounds add one extra column and row to cover the
    // remainder; for example, a width of 240 with 64-pixel tiles gives bgCols 3 and tiles at x 0,
    // 64, 128 and 192.
    int tileWidth = MenuImages.menuBackground.getWidth();
    int tileHeight = MenuImages.menuBackground.getHeight();
    int bgCols = GameApp.screenWidth / tileWidth;
    int bgRows = GameApp.screenHeight / tileHeight;
    for (int i = 0; i <= bgCols; i++)
    {
      for (int j = 0; j <= bgRows; j++)
      {
        Renderer.drawImage(MenuImages.menuBackground, i * tileWidth, j * tileHeight, 20);
      }
    }
    // Layers 1 to 6 are drawn beneath the boards and layers 7 and 8 above them; layers 0 and 9 are
    // not drawn here.
    levelData.updateLayers(1, 6);
    LevelManager.drawBoards();
    levelData.updateLayers(7, 8);
    if (LevelManager.gameMode < 0)
    {
      // Stacks the three icons with 20-pixel gaps so that the middle one is centred vertically.
      // With a screen height of 320 and an icon height of 40, centerY is 160, middleIconTop 140
      // and itemY 80, so the icons start at 80, 140 and 200.
      int centerY = GameApp.screenHeight / 2;
      int middleIconTop = centerY - hudIcons[0].getHeight() / 2;
      int gapTop = middleIconTop - 20;
      int itemY = gapTop - hudIcons[0].getHeight();
      for (int i = 0; i < 3; i++)
      {
        // A slot with items uses hudIcons, and an empty slot uses the other set.
        if (CareerData.getInventory(i) > 0)
        {
          Renderer.drawImage(hudIcons[i], GameApp.screenWidth, itemY, 24);
        }
        else
        {
          Renderer.drawImage(hudIconsSelected[i], GameApp.screenWidth, itemY, 24);
        }
        TextUtil.drawText(GameApp.primaryFont.toGlyphString("x" + CareerData.getInventory(i)),
          GameApp.screenWidth - hudIcons[i].getWidth() / 2, itemY + hudIcons[i].getHeight(), 3, 0);
        itemY += 20 + hudIcons[i].getHeight();
      }
      String timeStr = TextUtil.formatTime(GameStats.time);
      timeStr = GameApp.primaryFont.toGlyphString(timeStr);
      TextUtil.drawText(timeStr, 0, 0, 20, 0);
      String scoreStr = "" + GameStats.score;
      scoreStr = GameApp.primaryFont.toGlyphString(scoreStr);
      TextUtil.drawText(scoreStr, GameApp.screenWidth, 0, 24, 0);
    }
    else
    {
      // Other modes show the wave counter of board 0, capped at 10/10 once round exceeds 10.
      if (((Board) LevelManager.boards.elementAt(0)).round <= 10)
      {
        String str = GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_WAVE_NO")
          + GameApp.primaryFont.toGlyphString(((Board) LevelManager.boards.elementAt(0)).round + "/" + 10);
        TextUtil.drawText(str, 0, 0, 20, 0);
      }
      else
      {
        String str = GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_WAVE_NO")
          + GameApp.primaryFont.toGlyphString("10/10");
        TextUtil.drawText(str, 0, 0, 20, 0);
      }
    }
    // pausePressed tracks pause-button press highlighting here.
    if (GameListener.pausePressed)
    {
      Renderer.drawImage(MenuImages.pauseButtonSelected, GameApp.screenWidth, GameApp.screenHeight, 40);
    }
    else
    {
      Renderer.drawImage(MenuImages.pauseButton, GameApp.screenWidth, GameApp.screenHeight, 40);
    }
  }

  /**
   * Handles pointer input: HUD item icons, the pause button and aiming.
   *
   * @param effect the pointer event
   */
  public final void onEvent(Effect effect)
  {
    // Any exception thrown while handling the event is swallowed, so that event is dropped.
    try
    {
      if (effect.pressed)
      {
        int centerY = GameApp.screenHeight / 2;
        int middleIconTop = centerY - hudIcons[0].getHeight() / 2;
        int gapTop = middleIconTop - 20;
        int itemY = gapTop - hudIcons[0].getHeight();
        // Hit boxes repeat the layout math of draw; change both together.
        if (LevelManager.gameMode < 0 && effect.x >= GameApp.screenWidth - hudIcons[0].getWidth())
        {
          // All three slot tests use icon 0's height and step, while draw steps by each icon's own
          // height.
          if (effect.y >= itemY && effect.y <= itemY + hudIcons[0].getHeight())
          {
            if (CareerData.getInventory(0) > 0)
            {
              LevelManager.scatterBalls();
              CareerData.useInventory(0);
            }
            // Returning here, even when the slot is empty, means a tap on an item icon never fires
            // a shot.
            return;
          }
          itemY += 20 + hudIcons[0].getHeight();
          if (effect.y >= itemY && effect.y <= itemY + hudIcons[0].getHeight())
          {
            if (CareerData.getInventory(1) > 0)
            {
              LevelManager.boostBoards(CareerData.boostTime);
              CareerData.useInventory(1);
            }
            return;
          }
          itemY += 20 + hudIcons[0].getHeight();
          if (effect.y >= itemY && effect.y <= itemY + hudIcons[0].getHeight())
          {
            if (CareerData.getInventory(2) > 0)
            {
              LevelManager.setSlowTimer(CareerData.slowTime);
              CareerData.useInventory(2);
            }
            return;
          }
        }
        if (effect.y > GameApp.screenHeight - MenuImages.pauseButton.getHeight() && effect.x > GameApp.screenWidth - MenuImages.pauseButton.getWidth())
        {
          // Only marks the press; the menu opens on a release inside the same area.
          GameListener.pausePressed = true;
          return;
        }
        GameListener.pausePressed = false;
      }
      // Screen coordinates become level coordinates by subtracting the renderer offset and
      // dividing by LevelManager.scale. A shot is fired only when findNearbyPoint returns a
      // negative slot.
      if (effect.pressed)
      {
        int slot = LevelManager.findNearbyPoint((effect.x - GameRenderer.offsetX) * (1.0F / LevelManager.scale), (effect.y - GameRenderer.offsetY) * (1.0F / LevelManager.scale));
        if (slot < 0)
        {
          LevelManager.getShooter().fire((effect.x - GameRenderer.offsetX) * (1.0F / LevelManager.scale), (effect.y - GameRenderer.offsetY) * (1.0F / LevelManager.scale));
        }
      }
      else if (!effect.pressed && GameListener.pausePressed && effect.y > GameApp.screenHeight - MenuImages.pauseButton.getHeight() && effect.x > GameApp.screenWidth - MenuImages.pauseButton.getWidth())
      {
        GameListener.pausePressed = false;
        Screen.setCurrent(new PauseMenu());
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Handles key input.
   *
   * @param event the event
   */
  public final void onAction(KeyEvent event)
  {
    if (event.pressed)
    {
      if (event.keyCode == GameApp.softKeyLeft || event.keyCode == Canvas.FIRE)
      {
        // Fires at a point 40 units from the shooter centre, against the rotated direction
        // offsets, then restores the angle that was saved before fire.
        Rotator rot = new Rotator();
        float angle = LevelManager.shooter.angle;
        Rotator.rotate(LevelManager.shooter.angle, rot);
        LevelManager.getShooter().fire(LevelManager.shooter.centerX - 40.0F * rot.offsetX, LevelManager.shooter.centerY - 40.0F * rot.offsetY);
        LevelManager.shooter.angle = angle;
      }
      // UP and DOWN change the aim only while the level is not paused.
      if (event.keyCode != Canvas.LEFT && event.keyCode != Canvas.RIGHT)
      {
        if (event.keyCode == Canvas.UP)
        {
          if (!LevelManager.paused)
          {
            LevelManager.aimNext();
          }
        }
        else if (event.keyCode == Canvas.DOWN && !LevelManager.paused)
        {
          LevelManager.aimPrevious();
        }
      }
    }
    else
    {
      // Items trigger on key release, only in a negative gameMode and while not paused, and each
      // use consumes one item.
      if (LevelManager.gameMode < 0 && !LevelManager.paused && event.keyCode == KeyCodes.ITEM_KEY_1)
      {
        if (CareerData.getInventory(0) > 0)
        {
          LevelManager.scatterBalls();
          CareerData.useInventory(0);
        }
      }
      else if (LevelManager.gameMode < 0 && !LevelManager.paused && event.keyCode == KeyCodes.ITEM_KEY_2)
      {
        if (CareerData.getInventory(1) > 0)
        {
          LevelManager.boostBoards(CareerData.boostTime);
          CareerData.useInventory(1);
        }
      }
      else if (LevelManager.gameMode < 0 && !LevelManager.paused && event.keyCode == KeyCodes.ITEM_KEY_3)
      {
        if (CareerData.getInventory(2) > 0)
        {
          LevelManager.setSlowTimer(CareerData.slowTime);
          CareerData.useInventory(2);
        }
      }
      else if (Screen.getCurrent() == null && event.keyCode == GameApp.softKeyRight)
      {
        GameListener.pausePressed = true;
      }
      // On a right softkey release this runs right after the branch above, so pausePressed is cleared
      // and the pause menu opens at once.
      if (Screen.getCurrent() == null && event.keyCode == GameApp.softKeyRight)
      {
        GameListener.pausePressed = false;
        Screen.setCurrent(new PauseMenu());
      }
    }
  }
}
