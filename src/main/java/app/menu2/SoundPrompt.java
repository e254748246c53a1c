package app.menu2;

import app.menu3.Screen;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.midlet2.SoundManager;
import app.model.GameApp;
import app.model.TextUtil;
import java.util.Vector;
import sprite.Renderer;
import sprite.Sprite;
import sprite.SpriteCache;

/**
 * The "enable sound?" question asked at start. OK turns sound on, cancel turns it off; either way
 * the intro splash follows. An animation of numbered frames (animBase + "1.png", ...) plays above
 * the question.
 */
public final class SoundPrompt extends Screen {

    private int bgColor;
    private Sprite[] frames;
    private long frameMs;
    private Vector lines;

    public SoundPrompt(String title, String text, int bgColor, String animBase, int frameCount, long frameMs) {
        setTitle(title);
        this.bgColor = bgColor;
        this.frameMs = frameMs;
        frames = new Sprite[frameCount];
        for (int i = 0; i < frameCount; i++) {
            frames[i] = SpriteCache.getSprite(animBase + (i + 1) + ".png");
        }
        lines = TextUtil.wrapText(text, "+", GameApp.screenWidth, 0);
        setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected, MenuImages.cancelButton,
                MenuImages.cancelButtonSelected);
    }

    public final void tick() {
    }

    public final void render() {
        Renderer.setColor(bgColor);
        Renderer.fillRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
        int fh = GameApp.primaryFont.getHeight();
        if (title != null) {
            TextUtil.drawText(title, GameApp.screenWidth / 2, fh, Renderer.TOP | Renderer.HCENTER, 0);
        }
        int y = GameApp.screenHeight / 2;
        if (frames.length > 0) {
            Sprite frame = frames[(int) ((long) (getElapsed() * 1000f) / frameMs % frames.length)];
            if (frame != null) {
                Renderer.drawImage(frame, GameApp.screenWidth / 2, y, Renderer.BOTTOM | Renderer.HCENTER);
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            TextUtil.drawText((String) lines.elementAt(i), GameApp.screenWidth / 2, y + fh / 2 + i * fh,
                    Renderer.TOP | Renderer.HCENTER, 0);
        }
    }

    private boolean answer(boolean soundOn) {
        OptionsMenu.soundOn = soundOn;
        // The volume follows the answer as the options' sound row does: off is volume 0, and on
        // keeps a saved level, else the low one.
        if (soundOn) {
            GameApp.soundPlayer.enable();
            if (SoundManager.volumeLevel == SoundManager.VOLUME_OFF) {
                SoundManager.volumeLevel = SoundManager.VOLUME_LOW;
            }
        } else {
            GameApp.soundPlayer.disable();
            SoundManager.volumeLevel = SoundManager.VOLUME_OFF;
        }
        Screen.setCurrent(new SplashScreen());
        return true;
    }

    public final boolean onLeftKey() {
        return answer(true);
    }

    public final boolean onRightKey() {
        return answer(false);
    }
}
