/*
 * Shows a block of text wrapped to the box width, scrolled vertically when it is taller than the
 * box, inside a panel drawn over the parent screen or the menu background. scrollY holds the text
 * offset, from 0 down to a negative limit, and advance changes it at 60 pixels per unit of dt
 * while an arrow button (ids 100 and 101) is selected or the up or down key is held. Each arrow
 * shows only while there is more to scroll that way. setText re-splits the lines and decides
 * whether scrolling is needed; updateState paints the lines clipped to the box, and draw paints
 * the panel and title.
 */
package app.screen;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.midlet.ImageAssets;
import java.util.Vector;

public class ScrollList extends Screen {

    private Vector lines;
    /**
     * Pixel height of all lines, read only by setText to decide whether the text overflows the
     * box.
     */
    private int totalHeight;
    private float scrollY;
    private boolean scrollable;
    private int fontId;
    /**
     * When set, the bounds given to the constructor do not replace x, y, width and height.
     */
    private boolean boundsLocked;
    private int boundsX, boundsY, boundsWidth, boundsHeight;
    public boolean modal;
    public boolean showBackground;

    private void layoutArrows() {
        // The arrows are spaced from the box by a quarter of the arrow width: with a 16-pixel
        // arrow the up arrow's top is y - 20 and the down arrow's top is y + height + 4. Both
        // start hidden until advance finds room to scroll.
        final int arrowX = GameMain.screenWidth / 2 - ImageAssets.arrowUp.getWidth() / 2;
        final int upArrowY = this.y - ImageAssets.arrowUp.getWidth() - ImageAssets.arrowUp.getWidth() / 4;
        final BouncingButton upArrow = new BouncingButton(arrowX, upArrowY, ImageAssets.arrowUp, ImageAssets.arrowUpSelected, 100);
        upArrow.setScreen(this);
        float amplitude = 1.0f;
        upArrow.setAmplitude(amplitude);
        this.addItem(upArrow);
        upArrow.setVisible(false);
        final int downArrowY = this.y + this.height + ImageAssets.arrowUp.getWidth() / 4;
        final BouncingButton downArrow = new BouncingButton(arrowX, downArrowY, ImageAssets.arrowDown, ImageAssets.arrowDownSelected, 101);
        downArrow.setScreen(this);
        downArrow.setAmplitude(-amplitude);
        this.addItem(downArrow);
        downArrow.setVisible(false);
    }

    public ScrollList(final int x, final int y, final int width, final int height,
            final boolean scrollable, final int fontId, final boolean boundsLocked,
            final Screen parent) {
        this.lines = new Vector();
        this.totalHeight = 0;
        this.scrollY = 0.0f;
        this.scrollable = false;
        this.fontId = 0;
        this.boundsLocked = false;
        this.scrollable = scrollable;
        this.setTransitioning(this.scrollable);
        this.fontId = fontId;
        this.boundsLocked = boundsLocked;
        this.boundsX = x;
        this.boundsY = y;
        this.boundsWidth = width;
        this.boundsHeight = height;
        // Arrows are laid out after the bounds are applied because their positions read y and
        // height.
        this.applyBounds();
        if (this.scrollable) {
            this.layoutArrows();
        }
        this.parent = parent;
    }

    public ScrollList(final int x, final int y, final int width, final int height,
            final boolean scrollable) {
        // This form leaves parent null, so the select and right keys never finish the list.
        this.lines = new Vector();
        this.totalHeight = 0;
        this.scrollY = 0.0f;
        this.scrollable = false;
        this.fontId = 0;
        this.boundsLocked = false;
        this.scrollable = scrollable;
        this.setTransitioning(this.scrollable);
        this.boundsX = x;
        this.boundsY = y;
        this.boundsWidth = width;
        this.boundsHeight = height;
        this.applyBounds();
        if (this.scrollable) {
            this.layoutArrows();
        }
    }

    public ScrollList(final int x, final int y, final int width, final int height,
            final boolean scrollable, final Screen parent) {
        this.lines = new Vector();
        this.totalHeight = 0;
        this.scrollY = 0.0f;
        this.scrollable = false;
        this.fontId = 0;
        this.boundsLocked = false;
        this.scrollable = scrollable;
        this.parent = parent;
        this.setTransitioning(scrollable);
        this.boundsX = x;
        this.boundsY = y;
        this.boundsWidth = width;
        this.boundsHeight = height;
        this.applyBounds();
        if (this.scrollable) {
            this.layoutArrows();
        }
    }

    // copies the requested bounds to the drawing area unless the bounds are locked
    private void applyBounds() {
        if (!this.boundsLocked) {
            this.x = this.boundsX;
            this.y = this.boundsY;
            this.width = this.boundsWidth;
            this.height = this.boundsHeight;
        }
    }

    public final void advance(final float dt) {
        super.advance(dt);
        if (!this.scrollable) {
            return;
        }
        // scrollY is zero or negative; zero means the first line is at the top.
        final Button upArrow = this.getItem(100);
        // The up arrow reappears once the text has scrolled down from the top.
        if (upArrow != null && !upArrow.visible && this.scrollY < 0.0f) {
            upArrow.setVisible(true);
        }
        // scroll up while the up arrow is held
        if ((upArrow != null && upArrow.active && upArrow.visible && upArrow.selected) || GameMain.isUpHeld()) {
            // Scrolling up clamps at 0, where the up arrow is hidden and deselected; with scrollY
            // -5 and dt 0.1 it would reach 1 and is clamped to 0.
            if (this.scrollY < 0.0f) {
                this.scrollY += 60.0f * dt;
                if (this.scrollY > 0.0f) {
                    this.scrollY = 0.0f;
                    upArrow.setVisible(false);
                    upArrow.setSelected(false);
                }
            } else {
                upArrow.setVisible(false);
                upArrow.setSelected(false);
            }
        }
        final int limitY = -GameMain.getFont(this.fontId).getLineHeight() * (this.lines.size() - this.height / GameMain.getFont(this.fontId).getLineHeight());
        final Button downArrow = this.getItem(101);
        if (downArrow != null && !downArrow.visible && this.scrollY > limitY) {
            downArrow.setVisible(true);
        }
        // scroll down while the down arrow or the down key is held
        if ((downArrow != null && downArrow.active && downArrow.visible && downArrow.selected) || GameMain.isDownHeld()) {
            // While still above the limit the method returns, keeping the down arrow shown; once
            // clamped at limitY the arrow is hidden and deselected.
            if (this.scrollY > limitY) {
                this.scrollY -= 60.0f * dt;
                if (this.scrollY <= limitY) {
                    this.scrollY = limitY;
                } else {
                    return;
                }
            }
            downArrow.setVisible(false);
            downArrow.setSelected(false);
        }
    }

    public final void setText(final String text, final String delimiter) {
        // The first split measures the text; the total subtracts one leading, since no gap follows
        // the last line.
        this.lines = TextWrapper.splitWithWidth(text, delimiter, this.width);
        this.totalHeight = this.lines.size() * GameMain.getFont(this.fontId).getLineHeight()
                - GameMain.getFont(this.fontId).getLeading();
        // For example 12 lines of 18 pixels with a leading of 2 give 214, which scrolls in a box
        // 200 high.
        this.scrollable = this.totalHeight > this.height;
        this.transitioning = this.scrollable;
        if (this.scrollable) {
            // A list built without scrolling has no arrows yet.
            if (this.getItem(100) == null) {
                this.layoutArrows();
            }
            this.lines = TextWrapper.splitWithWidth(text, delimiter, this.width);
            // For scrolling text the total is recomputed without subtracting the leading.
            this.totalHeight = this.lines.size() * GameMain.getFont(this.fontId).getLineHeight();
        }
    }

    public final void setText(final String text) {
        this.setText(text, "+");
    }

    /**
     * The parent, if any, is drawn behind the box unless showBackground asks for the menu
     * background; the box sits on the dialog panel and the title goes in the top bar.
     */
    public void draw() {
        if (this.parent != null && !this.showBackground) {
            this.parent.render();
        } else {
            GraphicsHelper.drawImage(ImageAssets.menuBackground, GameMain.screenWidth / 2,
                    GameMain.screenHeight, 33);
        }
        GraphicsHelper.drawImage(ImageAssets.levelClearedBg, this.x + this.width / 2,
                this.y + this.height / 2, 3);
        if (this.title != null) {
            GraphicsHelper.drawImage(ImageAssets.topBar, GameMain.screenWidth / 2, 0, 17);
            TextWrapper.drawText(this.title, GameMain.screenWidth / 2,
                    ImageAssets.topBar.getHeight() / 2, 3, this.fontId);
        }
    }

    public final void reset() {
        // Returns the text to its first line; arrow visibility catches up on the next advance.
        this.scrollY = 0.0f;
    }

    public final void updateState() {
        int lineHeight = GameMain.getFont(this.fontId).getLineHeight();
        int centreOffset = 0;
        if (!this.scrollable) {
            centreOffset = (this.height - lineHeight * this.lines.size()) / 2;
        }
        // Clipping to the box hides the parts of lines scrolled past its edges; the full-screen
        // clip is restored afterwards for other drawing.
        GraphicsHelper.setClip(this.x, this.y, this.width, this.height);
        for (int i = 0; i < this.lines.size(); ++i) {
            int lineY = this.y + i * lineHeight + (int) this.scrollY + centreOffset;
            // Lines whose top lies above the screen or below its bottom are skipped entirely.
            if (lineY >= 0
                    && lineY <= GameMain.screenHeight) {
                TextWrapper.drawText((String) this.lines.elementAt(i), this.x + this.width / 2, lineY, 17, this.fontId);
            }
        }
        GraphicsHelper.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    public final void onShow() {
        super.onShow();
    }

    public final void onLeave() {
    }

    public boolean onSelectKey() {
        // The select key finishes the list only when it has a parent and a button with the
        // right-key id; otherwise the key is left unhandled.
        if (this.getItem(Screen.rightKeyId) != null && this.parent != null) {
            this.finished = true;
            return true;
        }
        return false;
    }

    public boolean onRightKey() {
        if (this.getItem(Screen.leftKeyId) != null && this.parent != null) {
            this.finished = true;
            return true;
        }
        return false;
    }

    public final boolean onAltKey() {
        return this.onRightKey();
    }

    public final boolean onPageDownKey() {
        // Page keys only mark an arrow selected; advance then scrolls until the end is reached and
        // the arrow is deselected.
        if (this.scrollable) {
            Button arrow = this.getItem(101);
            if (arrow != null) {
                arrow.setSelected(true);
            }
            return true;
        }
        return false;
    }

    public final boolean onCancelKey() {
        // On scrollable lists the menu and cancel keys are consumed without effect; otherwise they
        // are reported unhandled.
        if (this.scrollable) {
            return true;
        }
        return false;
    }

    public final boolean onPageUpKey() {
        if (this.scrollable) {
            Button arrow = this.getItem(100);
            if (arrow != null) {
                arrow.setSelected(true);
            }
            return true;
        }
        return false;
    }

    public final boolean onMenuKey() {
        if (this.scrollable) {
            return true;
        }
        return false;
    }

    public final void layout() {
    }
}
