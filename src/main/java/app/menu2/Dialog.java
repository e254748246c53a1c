package app.menu2;

import app.menu3.Screen;
import app.menu3.TextPage;
import app.midlet2.MenuImages;
import app.model.GameApp;
import app.model.TextUtil;
import sprite.Renderer;

/**
 * Text page in a frame with its title on the first row. The left soft key confirms and the right
 * one cancels; by default either one closes the dialog back to its parent.
 */
public class Dialog extends TextPage {

    public boolean showFrame = true;
    public boolean showTitle = true;

    private int frameX;
    private int frameY;
    private int frameWidth;
    private int frameHeight;

    public Dialog(int x, int y, int w, int h, boolean scrollable, int font, boolean explicitBounds, Screen parent) {
        super(x, y, w, h, scrollable, font, explicitBounds, parent);
        initLayout();
    }

    public Dialog(int x, int y, int w, int h, boolean scrollable) {
        this(x, y, w, h, scrollable, 0, false, null);
    }

    public Dialog(int x, int y, int w, int h, boolean scrollable, Screen parent) {
        this(x, y, w, h, scrollable, 0, false, parent);
    }

    /**
     * Takes the page bounds as the frame and keeps its first row for the title, so the text
     * starts below it. Shows the frame and the title.
     */
    public final void initLayout() {
        if (frameHeight == 0) {
            frameX = left;
            frameY = top;
            frameWidth = panelWidth;
            frameHeight = panelHeight;
        }
        int titleHeight = GameApp.primaryFont.getHeight() * 3 / 2;
        left = frameX + 4;
        panelWidth = frameWidth - 8;
        top = frameY + titleHeight;
        panelHeight = frameHeight - titleHeight;
        showFrame = true;
        showTitle = true;
    }

    public final void setText(String text, String separator) {
        setTextWithSeparator(text, separator);
    }

    public final void setMessage(String text) {
        setText(text);
    }

    public boolean onConfirm() {
        return super.onLeftKey();
    }

    public boolean onCancel() {
        return super.onRightKey();
    }

    public boolean onLeftKey() {
        return onConfirm();
    }

    public boolean onRightKey() {
        return onCancel();
    }

    /**
     * Draws the frame and the title under the text, which render draws next. Outside play the
     * menu background goes first, so no soft key of the screen before stays in view; in play the
     * game is drawn under the dialog each frame.
     */
    public void tick() {
        if (GameApp.appState != 4) {
            int w = MenuImages.menuBackground.getWidth();
            int h = MenuImages.menuBackground.getHeight();
            for (int x = 0; x <= GameApp.screenWidth / w; x++) {
                for (int y = 0; y <= GameApp.screenHeight / h; y++) {
                    Renderer.drawImage(MenuImages.menuBackground, x * w, y * h, Renderer.TOP | Renderer.LEFT);
                }
            }
        }
        if (showFrame) {
            Renderer.setColor(0x1B191B);
            Renderer.fillRect(frameX, frameY, frameWidth, frameHeight);
            Renderer.setColor(0xFFFFFF);
            Renderer.drawLine(frameX, frameY, frameX + frameWidth - 1, frameY);
            Renderer.drawLine(frameX, frameY + frameHeight - 1, frameX + frameWidth - 1, frameY + frameHeight - 1);
            Renderer.drawLine(frameX, frameY, frameX, frameY + frameHeight - 1);
            Renderer.drawLine(frameX + frameWidth - 1, frameY, frameX + frameWidth - 1, frameY + frameHeight - 1);
        }
        if (showTitle && title != null) {
            TextUtil.drawText(title, frameX + frameWidth / 2, frameY + GameApp.primaryFont.getHeight() / 4,
                    Renderer.TOP | Renderer.HCENTER, 0);
        }
    }
}
