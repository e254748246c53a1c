package app.menu;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.image.SpriteAnimation;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.midlet.SoundManager;
import app.screen.Screen;
import java.util.Vector;

/**
 * Yes/no question over a plain colour with an animation, used to ask whether sound should be on.
 * OK turns sound on and cancel turns it off; either way the game goes on to the splash screen.
 */
public final class OptionDialogScreen extends Screen {
    private int color;
    private Vector lines;
    private SpriteAnimation animation;

    public OptionDialogScreen(String title, String text, int color, String animPrefix,
            int frameCount, long frameMs) {
        setTitle(title);
        this.color = color;
        this.lines = TextWrapper.splitWithWidth(text, GameMain.primaryFont.prepare("+"),
                GameMain.screenWidth);
        this.animation = new SpriteAnimation();
        if (!this.animation.loadFrames(frameCount, frameMs, animPrefix)) {
            this.animation = null;
        }
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected,
                ImageAssets.cancelButton, ImageAssets.cancelButtonSelected);
    }

    public final void draw() {
        GraphicsHelper.setColor(this.color);
        GraphicsHelper.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        int lineHeight = GameMain.primaryFont.getLineHeight();
        TextWrapper.drawText(this.title, GameMain.screenWidth / 2, lineHeight, 17, 0);
        int textY = GameMain.screenHeight / 2;
        if (this.animation != null) {
            this.animation.draw(GameMain.screenWidth / 2, GameMain.screenHeight / 3);
        }
        for (int i = 0; i < this.lines.size(); ++i) {
            TextWrapper.drawText((String) this.lines.elementAt(i), GameMain.screenWidth / 2,
                    textY + i * lineHeight, 17, 0);
        }
    }

    public final void updateState() {
    }

    public final void advance(float dt) {
        super.advance(dt);
        if (this.animation != null) {
            this.animation.advance((long) (this.elapsed * 1000.0f));
        }
    }

    /**
     * The three places that hold the sound state are set together: the options flag that gates
     * the tracks, the player's switch and the volume that the options toggle reads.
     */
    private void answer(boolean soundOn) {
        OptionsScreen.soundOn = soundOn;
        if (soundOn) {
            GameMain.soundPlayer.enableSound();
            SoundManager.volume = SoundManager.volumeOn;
        } else {
            GameMain.soundPlayer.disableSound();
            SoundManager.volume = 0;
        }
        GameMain.showSplash();
    }

    public final boolean onRightKey() {
        answer(true);
        return true;
    }

    public final boolean onSelectKey() {
        answer(false);
        return true;
    }
}
