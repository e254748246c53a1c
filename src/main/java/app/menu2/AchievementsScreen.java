/*
 * Shows one of 26 achievements at a time: a locked or unlocked icon in the centre, a counter and
 * header above it, and a scrolling long description below. The shared static index picks the
 * entry. The constructor resets it to 0, and onMoveLeft and onMoveRight step it with wraparound
 * before refreshSelection rebuilds the cached counter, header and list text that render draws each
 * frame. The two arrow widgets (ids 100 and 101) are highlighted on key press and move the index
 * on release through activateItem. onRightKey releases both icon sprites and opens the main menu;
 * onBlur reloads the sprites if they were released.
 */
package app.menu2;

import app.menu3.MenuItem;
import app.menu3.ScrollList;
import app.menu3.Screen;
import app.menu3.SelectorItem;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;
import app.model.TextUtil;
import bubbles.Achievements;
import sprite.Renderer;
import sprite.Sprite;
import sprite.SpriteCache;

/**
 * Browse the 26 achievements one at a time. The arrows switch the shown entry;
 * the icon shows whether it is unlocked.
 */
public final class AchievementsScreen extends BackgroundScreen {
   private int listTop = 0;
   private int listBottom = 0;
   private int listWidth = 0;
   private ScrollList list;
   /**
    * Static, so it is shared by every instance; the constructor sets it back to 0 each time the
    * screen is created.
    */
   private static int index = 0;
   /**
    * Slot 0 holds the unlocked icon and slot 1 the locked one; render picks between them with
    * Achievements.isUnlocked(index).
    */
   private Sprite[] icons = null;
   private String counterText;
   private String headerText;

   @Override
   public final void onBlur() {
      super.onBlur();
      // The icons are reloaded only after onRightKey has released them and set the array to null.
      if (this.icons == null) {
         this.icons = new Sprite[2];
         this.icons[0] = SpriteCache.getSprite("/menu/a_achive_on.png");
         this.icons[1] = SpriteCache.getSprite("/menu/a_achive_of.png");
      }
   }

   public AchievementsScreen() {
      index = 0;
      super.showScore = true;
      super.showHeader = true;
      super.setTitle(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_ACHIEVEMENTS"));
      super.setSoftKeys(null, null, MenuImages.backButton, MenuImages.backButtonSelected);
      this.icons = new Sprite[2];
      this.icons[0] = SpriteCache.getSprite("/menu/a_achive_on.png");
      this.icons[1] = SpriteCache.getSprite("/menu/a_achive_of.png");
      int width = this.icons[0].getWidth();
      // Same formula as iconY in render, so the arrows line up with the icon that is actually
      // drawn.
      int iconTop = GameApp.screenHeight / 2 - this.icons[0].getHeight();
      // Centres each arrow vertically on the icon: with iconTop 100, an icon 40 high and an arrow
      // 20 high, arrowY = 100 + 20 - 10 = 110.
      int arrowY = iconTop + this.icons[0].getHeight() / 2
         - MenuImages.arrowLeft.getHeight() / 2;
      // Each arrow sits a full icon width from the screen centre while the icon spans only half a
      // width each side. On a 240-wide screen with a 40-wide icon and 20-wide arrows: the left
      // arrow is at 60..80, the icon at 100..140 and the right arrow starts at 160.
      int arrowLeftX = GameApp.screenWidth / 2 - this.icons[0].getWidth()
         - MenuImages.arrowLeft.getWidth();
      int arrowRightX = GameApp.screenWidth / 2 + this.icons[0].getWidth();
      final SelectorItem right = new SelectorItem(arrowRightX, arrowY, MenuImages.arrowRight,
         MenuImages.arrowRightSelected, 101);
      right.setOwner(this);
      right.setWobbleScale(1.0F);
      super.addWidget(right);
      final SelectorItem left = new SelectorItem(arrowLeftX, arrowY, MenuImages.arrowLeft,
         MenuImages.arrowLeftSelected, 100);
      left.setOwner(this);
      left.setWobbleScale(-1.0F);
      super.addWidget(left);
      // The list begins one font height below the top of the arrows.
      this.listTop = arrowY + GameApp.getFont(0).getHeight();
      // The list stops 1.25 font heights above the OK button height, measured from the bottom of
      // the screen.
      this.listBottom = GameApp.screenHeight - MenuImages.okButton.getHeight()
         - GameApp.getFont(0).getHeight() - GameApp.getFont(0).getHeight() / 4;
      this.listWidth = GameApp.screenWidth;
      // listWidth is the full screen width, so the x offset works out to 0.
      this.list = new ScrollList(false, (GameApp.screenWidth - this.listWidth) / 2,
         this.listTop, this.listWidth, this.listBottom - this.listTop);
      // Fills counterText, headerText and the list before the first render.
      this.refreshSelection();
   }

   private void refreshSelection() {
      // The counter is 1-based: index 0 shows as "1 / 26".
      this.counterText = GameApp.primaryFont.toDisplayText((index + 1) + " / " + 26);
      this.headerText = GameApp.gameTexts.getText(OptionsMenu.languageIndex,
         "TID_ACHIEVEMENT_HEADER_" + index);
      this.list.setItems(
         GameApp.gameTexts.getText(OptionsMenu.languageIndex,
         "TID_ACHIEVEMENT_LONG_DESCRIPTION_" + index));
   }

   @Override
   public final void onShow() {
   }

   @Override
   public final void render() {
      int iconX = GameApp.screenWidth / 2 - this.icons[0].getWidth() / 2;
      int iconY = GameApp.screenHeight / 2 - this.icons[0].getHeight();
      if (Achievements.isUnlocked(index)) {
         Renderer.drawImage(this.icons[0], iconX, iconY, 20);
      } else {
         Renderer.drawImage(this.icons[1], iconX, iconY, 20);
      }
      // The counter sits one and a quarter font heights above the header line, and the header sits
      // a quarter font height above the icon.
      TextUtil.drawText(this.counterText, GameApp.screenWidth >> 1, iconY
         - GameApp.getFont(0).getHeight() / 4 - GameApp.getFont(0).getHeight()
         - GameApp.getFont(0).getHeight() / 4, 33, 0);
      TextUtil.drawText(this.headerText, GameApp.screenWidth >> 1, iconY
         - GameApp.getFont(0).getHeight() / 4, 33, 0);
      this.list.draw();
   }

   @Override
   public final boolean onRightKey() {
      // Both cached sprites are returned to the cache before the screen is left.
      for (int i = 0; i < 2; ++i) {
         SpriteCache.releaseSprite(this.icons[i]);
         this.icons[i] = null;
      }

      this.icons = null;
      Screen.setCurrent(new MainMenuScreen());
      return true;
   }

   @Override
   public final boolean onLeftKey() {
      return false;
   }

   @Override
   public final boolean onArrowLeft() {
      // A key press only highlights the arrow; the index changes on the matching key event.
      MenuItem item = this.findWidget(100);
      if (item != null) {
         item.setSelected(true);
         return true;
      }
      return false;
   }

   @Override
   public final boolean onArrowRight() {
      MenuItem item = this.findWidget(101);
      if (item != null) {
         item.setSelected(true);
         return true;
      }
      return false;
   }

   @Override
   public final boolean onMoveRight() {
      ++index;
      // Wraps forward: 25 goes to 0.
      if (index >= 26) {
         index = 0;
      }

      this.refreshSelection();
      return true;
   }

   @Override
   public final boolean onMoveLeft() {
      --index;
      // Wraps backward: 0 goes to 25.
      if (index < 0) {
         index = 25;
      }

      this.refreshSelection();
      return true;
   }

   @Override
   public final boolean onSelect() {
      return this.onLeftKey();
   }

   @Override
   public final boolean activateItem(int id, boolean pressed) {
      // The base class gets the first chance to handle the item.
      if (super.activateItem(id, pressed)) {
         return true;
      }
      // Only the release moves the index. The press was already used by onArrowLeft or
      // onArrowRight to highlight the arrow, and deselectAll clears that highlight.
      if (!pressed) {
         this.deselectAll();
         if (id == 100) {
            this.onMoveLeft();
            return true;
         }

         if (id == 101) {
            this.onMoveRight();
            return true;
         }
      }
      return false;
   }

}
