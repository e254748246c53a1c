/*
 * Shows text split into lines at '+' markers, clipped to its rectangle: centred vertically when it
 * fits, and scrolled while up or down is held when it does not. setText decides which mode applies
 * and must run before paint; updateScroll moves the offset each frame and paint draws the visible
 * lines.
 */
package app.screen;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;

import java.util.Vector;

public class TextBlock {
    private Vector lines;
    private int totalHeight = 0;
    private float scrollY = 0;
    private boolean scrollable = false;
    private int x, y, width, height;
    private boolean dragging = false;
    private int currentIndex = 0;

    public TextBlock(boolean scrollable, int x, int y, int width, int height) {
        scrollY = 0;
        this.scrollable = false;
        dragging = false;
        currentIndex = 0;
        totalHeight = 0;
        lines = new java.util.Vector();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scrollable = scrollable;
    }

    public final void updateScroll(float dt) {
        if (scrollable) {
            // scroll up
            if (GameMain.isUpHeld()) {
                if (scrollY < 0) scrollY += dt * 30f;
            }
            // scroll down
            if (GameMain.isDownHeld()) {
                // Lowest scroll offset, minus the line height times the lines that do not fit:
                // with 20 lines, a 15-pixel line height and a 150-pixel box it is -(15 * (20 -
                // 10)) = -150.
                int limitY = -(GameMain.getFont(0).getLineHeight() * (lines.size() - height / GameMain.getFont(0).getLineHeight()));
                if (scrollY > limitY) scrollY -= dt * 30.0f;
            }
        }
    }

    public final void setText(String text) {
        String delim = "+";
        lines = TextWrapper.split(text, delim);

        // The fit test leaves out the spacing after the last line.
        totalHeight = lines.size() * GameMain.getFont(0).getLineHeight() - GameMain.getFont(0).getLineSpacing();
        scrollable = (totalHeight > height);

        if (scrollable) {
            // Text too tall for the box is split again, wrapped at the screen width, and its
            // height recomputed with full line heights.
            lines = TextWrapper.splitWithWidth(text, delim, GameMain.screenWidth);
            totalHeight = lines.size() * GameMain.getFont(0).getLineHeight();
        }
    }

    public final void paint() {
        int lineHeight = GameMain.getFont(0).getLineHeight();
        int centreOffset = 0;
        int lineY = 0;

        if (!scrollable) {
            // Centring offset: 3 lines of 15 pixels in a 75-pixel box start (75 - 45) / 2 = 15
            // pixels down.
            centreOffset = (height - (lineHeight * lines.size())) / 2;
        }

        GraphicsHelper.setClip(x, y, width, height);
        GraphicsHelper.setClip(x, y, width, height);

        for (int i = 0; i < lines.size(); ++i) {
            lineY = y + i * lineHeight + (int) scrollY + centreOffset;
            // Lines whose top lies off the screen are skipped; the clip hides any part outside the
            // box.
            if (lineY < 0 || lineY > GameMain.screenHeight) {
                continue;
            }
            TextWrapper.drawText((String) lines.elementAt(i), x + width / 2, lineY, 17, 0);
        }

        GraphicsHelper.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    public TextBlock() {
    }
}
