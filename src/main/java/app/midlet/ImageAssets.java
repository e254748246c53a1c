/*
 * Loads every menu and gameplay image into public static fields, so screens can draw them without
 * loading anything. loadImages fetches each path through ImageCache in a fixed order. The first
 * exception stops loading, is printed and makes the method return false, leaving earlier fields
 * set and later ones null. It branches on GameMain.touchScreen, so it must run after that flag is
 * set, as the GameScreen constructor does.
 */
package app.midlet;

import app.engine.GameMain;
import app.image.ImageCache;
import app.image.SpriteAnimation;
import app.image.SpriteImage;

public final class ImageAssets {

    public static SpriteImage topBar = null;
    public static SpriteImage menuButton = null;
    /**
     * On touch screens this is the same image as menuButton, so a selected button looks unchanged.
     */
    public static SpriteImage menuButtonSelected = null;
    public static SpriteImage arrowLeft = null;
    public static SpriteImage arrowRight = null;
    public static SpriteImage arrowLeftSelected = null;
    public static SpriteImage arrowRightSelected = null;
    public static SpriteImage nullImage = null;
    public static SpriteImage arrowUp = null;
    public static SpriteImage arrowDown = null;
    public static SpriteImage arrowUpSelected = null;
    public static SpriteImage arrowDownSelected = null;
    public static SpriteImage levelStarEmpty = null;
    public static SpriteImage levelStar = null;
    public static SpriteImage placeholderImage = null;
    public static SpriteImage menuBackground = null;
    /**
     * Four slots, each loaded from the same path in loadImages.
     */
    public static SpriteImage[] placeholders = new SpriteImage[4];
    /**
     * Both frame arrays have six slots. loadImages fills them in one loop bounded by
     * rollBall3Frames.length, so the two arrays must stay the same length.
     */
    public static SpriteImage[] rollBall3Frames = new SpriteImage[6];
    public static SpriteImage[] rollBall5Frames = new SpriteImage[6];
    private static SpriteAnimation nullAnimA = null;
    private static SpriteAnimation nullAnimB = null;
    /**
     * Stays null when its frames fail to load, so users must check it for null before drawing.
     */
    public static SpriteAnimation scoreStarAnim = null;
    public static SpriteImage gameLogo = null;
    public static SpriteImage backButton = null;
    public static SpriteImage okButton = null;
    public static SpriteImage cancelButton = null;
    public static SpriteImage pauseButton = null;
    public static SpriteImage backButtonSelected = null;
    public static SpriteImage okButtonSelected = null;
    public static SpriteImage cancelButtonSelected = null;
    public static SpriteImage pauseButtonSelected = null;
    public static SpriteImage scoreStarOff = null;
    public static SpriteImage scoreStarOn = null;
    public static SpriteImage levelClearedBg = null;
    public static SpriteImage reserveImage = null;

    public static boolean loadImages() {
        try {
            topBar = ImageCache.getImage("/menu/top_bar.png");
            menuButton = ImageCache.getImage(
                "/menu/menu_button_gray.png");
            // The separate selected image is loaded only for devices without pointer input.
            if (!GameMain.touchScreen) {
                menuButtonSelected = ImageCache.getImage("/menu/menu_button_select.png");
            } else {
                menuButtonSelected = menuButton;
            }
            // Every frame slot gets the same path; whether the entries share one object depends on
            // ImageCache.
            for (int i = 0; i < rollBall3Frames.length; ++i) {
                rollBall5Frames[i] = ImageCache.getImage("/gameplay/roll_ball5.png");
                rollBall3Frames[i] = ImageCache.getImage("/gameplay/roll_ball3.png");
            }
            arrowLeft = ImageCache.getImage("/menu/arrow_l.png");
            arrowRight = ImageCache.getImage("/menu/arrow_r.png");
            arrowLeftSelected = ImageCache.getImage("/menu/arrow_l_s.png");
            arrowRightSelected = ImageCache.getImage("/menu/arrow_r_s.png");
            nullImage = ImageCache.getImage("/menu/null.png");
            arrowUp = ImageCache.getImage("/menu/arrow_u.png");
            arrowDown = ImageCache.getImage("/menu/arrow_d.png");
            arrowUpSelected = ImageCache.getImage("/menu/arrow_u_s.png");
            arrowDownSelected = ImageCache.getImage("/menu/arrow_d_s.png");
            menuBackground = ImageCache.getImage("/menu/a_menu_bg.png");
            gameLogo = ImageCache.getImage("/menu/game_logo.png");
            scoreStarOff = ImageCache.getImage("/menu/score_star_off.png");
            scoreStarOn = ImageCache.getImage("/menu/score_star_on.png");
            levelClearedBg = ImageCache.getImage("/menu/lvl_cleared_bg.png");
            placeholders[0] = ImageCache.getImage("/menu/null.png");
            placeholders[1] = ImageCache.getImage("/menu/null.png");
            placeholders[2] = ImageCache.getImage("/menu/null.png");
            placeholders[3] = ImageCache.getImage("/menu/null.png");
            nullAnimA = new SpriteAnimation();
            nullAnimA.loadFrames(
                1, 150L, "/menu/null_"
            );
            nullAnimB = new SpriteAnimation();
            nullAnimB.loadFrames(
                1, 150L, "/menu/null_"
            );
            scoreStarAnim = new SpriteAnimation();
            // Unlike the other loads, a false result from loadFrames does not fail loadImages; the
            // animation is just left null.
            if (!scoreStarAnim.loadFrames(
                15, 150L, "/menu/score_star_"))
            {
                scoreStarAnim = null;
            }
            levelStarEmpty = ImageCache.getImage("/menu/level_star_empty.png");
            levelStar = ImageCache.getImage("/menu/level_star.png");
            placeholderImage = ImageCache.getImage("/menu/null.png");
            backButton = ImageCache.getImage("/menu/back.png");
            okButton = ImageCache.getImage("/menu/ok.png");
            cancelButton = ImageCache.getImage("/menu/cancel.png");
            pauseButton = ImageCache.getImage("/menu/pause.png");
            // The e_shop image goes through ImageCache, but no reference to it is stored in this
            // class.
            ImageCache.getImage("/menu/e_shop.png");
            backButtonSelected = ImageCache.getImage("/menu/back_s.png");
            okButtonSelected = ImageCache.getImage("/menu/ok_s.png");
            cancelButtonSelected = ImageCache.getImage("/menu/cancel_s.png");
            pauseButtonSelected = ImageCache.getImage("/menu/pause_s.png");
            ImageCache.getImage("/menu/e_shop_s.png");
            // Reached when no load above threw. A null returned by ImageCache is stored as is and
            // does not count as a failure here.
            return true;
        } catch (Exception e) { e.printStackTrace(); }
        return false;
    }
}
