/*
 * A screen that shows wrapped text in a panel rectangle. The text is centred vertically when it
 * fits, and scrolled with up and down arrow buttons when it does not. setText splits the text into
 * lines at the panel width and sets scrollable from the total line height. advance moves
 * scrollOffset while an arrow is selected and hides that arrow once its end is reached. render
 * draws the lines shifted by scrollOffset inside a clip. The soft keys mark the page handled only
 * when it has a parent screen.
 */
package app.menu3;

import app.midlet2.MenuImages;
import app.model.GameApp;
import app.model.TextUtil;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import sprite.Renderer;

// desc : TextPage manages text content with scrolling capabilities.
public class TextPage extends Screen {

    /**
     * The wrapped lines of text, each drawn at one font cell height below the one before.
     */
    private Vector lines = new Vector();
    private int textHeight = 0;
    /**
     * Always zero or negative. Scrolling shifts the text upward, and advance keeps the value
     * between minOffset and 0.
     */
    private float scrollOffset = 0f;
    private boolean scrollable = false;

    private int fontId = 0;
    /**
     * When true, applyLayout leaves the panel bounds alone instead of copying in the init values.
     */
    private boolean explicitBounds = false;

    /**
     * The arrow height is used for spacing. With a 32-pixel arrow, the up button sits at top - 40
     * and the down button at top + panelHeight + 8. Both start hidden, and advance shows them once
     * there is room to scroll.
     */
    private void createScrollButtons() {

        int btnX = GameApp.screenWidth / 2 - MenuImages.arrowUp.getWidth() / 2;
        int btnY = this.top - MenuImages.arrowUp.getWidth() - MenuImages.arrowUp.getWidth() / 4;

        ArrowButton btn = new ArrowButton(btnX, btnY, MenuImages.arrowUp, MenuImages.arrowUpSelected, 100);
        btn.setOwner(this);
        btn.setWobbleScale(1f);
        this.addWidget(btn);
        btn.setVisible(false);

        btnY = this.top + this.panelHeight + MenuImages.arrowUp.getWidth() / 4;
        btn = new ArrowButton(btnX, btnY, MenuImages.arrowDown, MenuImages.arrowDownSelected, 101);
        btn.setOwner(this);
        btn.setWobbleScale(-1f);
        this.addWidget(btn);
        btn.setVisible(false);
    }

    public TextPage(int x, int y, int w, int h, boolean scrollable, int font, boolean explicitBounds, Screen parent) {
        this.scrollable = scrollable;
        this.setTransparent(this.scrollable);
        this.fontId = font;
        this.explicitBounds = explicitBounds;

        this.initX = x;
        this.initY = y;
        this.initWidth = w;
        this.initHeight = h;
        // Must run before createScrollButtons, which places the arrows from top and panelHeight.
        applyLayout();

        if (this.scrollable) {
            createScrollButtons();
        }

        // The key handlers need a parent before they will mark the page handled.
        this.parent = parent;
    }

    public TextPage(int x, int y, int w, int h, boolean scrollable) {
        this(x, y, w, h, scrollable, 0, false, null);
    }

    public TextPage(int x, int y, int w, int h, boolean scrollable, Screen parent) {
        this(x, y, w, h, scrollable, 0, false, parent);
    }

    /**
     * Left empty so that paint's call to layout on every frame does not overwrite the bounds that
     * applyLayout set once.
     */
    @Override
    public final void layout() {
        // no layout needed here
    }
    private void applyLayout() {
        if (!explicitBounds) {
            left = this.initX;
            top = this.initY;
            panelWidth = this.initWidth;
            panelHeight = this.initHeight;
        }
    }

    public final void advance(float deltaTime) {
        super.advance(deltaTime);
        MenuItem btn;
        // The arrows exist only if the constructor was given scrollable true. The lookups below
        // skip them when they are absent.
        if (!scrollable) {
            return;
        }
        int minOffset;

        // get up button
        btn = findWidget(100);
        // if not visible
        if (btn != null && !btn.visible && this.scrollOffset < 0) {
            btn.setVisible(true);
        }
        if (btn != null && btn.enabled && btn.visible && btn.selected) {
            if (this.scrollOffset < 0) {
                // Scrolls 60 pixels per unit of deltaTime, so a deltaTime of 0.5 moves 30 pixels,
                // clamped at 0.
                this.scrollOffset += 60f * deltaTime;
                if (this.scrollOffset > 0) {
                    this.scrollOffset = 0;
                }
            } else {
                // At the top, the held arrow is hidden and released.
                btn.setVisible(false);
                btn.setSelected(false);

            }
        }
        // lowest scroll offset for the current text
        minOffset = -GameApp.getFont(fontId).getCellHeight() * (this.lines.size() - this.panelHeight / GameApp.getFont(fontId).getCellHeight());

        // get down button
        btn = findWidget(101);
        // if not visible
        if (btn != null && !btn.visible && this.scrollOffset > minOffset) {
            btn.setVisible(true);
           
        }
        if (btn != null && btn.enabled && btn.visible && btn.selected) {
            if (this.scrollOffset > minOffset) {
                this.scrollOffset -= 60f * deltaTime;
                if (this.scrollOffset < minOffset) {
                    this.scrollOffset = minOffset;
                }
            } else {
                btn.setVisible(false);
                btn.setSelected(false);
            }
        }
    }

    public final void setTextWithSeparator(String text, String separator) {
        lines = TextUtil.splitTextToWidth(text, separator, this.panelWidth);
        textHeight = lines.size() * GameApp.getFont(fontId).getCellHeight();
        GameApp.getFont(fontId);


        // For example, 25 lines of 20 pixels make 500, which exceeds a 400-pixel panel, so the
        // page scrolls and draws as transparent.
        this.scrollable = this.textHeight > this.panelHeight;
        this.transparent = this.scrollable;
        if (this.scrollable) {
            lines = TextUtil.splitTextToWidth(text, separator, this.panelWidth);
            textHeight = lines.size() * GameApp.getFont(fontId).getCellHeight();
        }
    }

    public final void setText(String text) {
        // Uses "+" as the line separator.
        setTextWithSeparator(text, "+");
    }

    public void tick() {
    }

    public final void render() {
        int y;

        int lineHeight = GameApp.getFont(fontId).getCellHeight();
        int startY = 0;

        // If the page is not scrollable, vertically center the text
        if (!scrollable) {
           
            // Centring example: 5 lines of 20 pixels in a 400-pixel panel start at (400 - 100) / 2
            // = 150.
            startY = (panelHeight - (lineHeight * lines.size())) / 2;
        }

        // Set the clip rectangle for this TextPage
        Renderer.setClip(left, top, panelWidth, panelHeight);

        for (int i = 0; i < lines.size(); i++) {
            // The float offset is truncated to whole pixels.
            y = top + i * lineHeight + (int) scrollOffset + startY;

            // Only draw text if it's within the visible area
            if (y >= 0 && y <= GameApp.screenHeight) {
                // Each line is centred on the panel's horizontal midpoint.
                TextUtil.drawText((String) lines.elementAt(i), left + panelWidth / 2, y, Graphics.TOP | Graphics.HCENTER, fontId);
            }
        }

        // Reset the clip rectangle to the full screen
        Renderer.setClip(0, 0, GameApp.screenWidth, GameApp.screenHeight);
    }

      /**
     * Handles the right soft key. Marks the page as handled when the right
     * soft key exists and a parent screen is set.
     *
     * @return boolean indicating if the event was handled.
     */
    public boolean onRightKey() {
        MenuItem btn = findWidget(RIGHT_KEY_ID);
        if (btn != null) {
            // The handled flag is only ever set here, never cleared.
            if (parent != null) {
                handled = true;
                return true;
            }
        }
        return false;
    }

    public boolean onLeftKey() {
        MenuItem btn = findWidget(LEFT_KEY_ID);
        if (btn != null) {
            if (parent != null) {
                handled = true;
                return true;
            }
        }
        return false;
    }

    /**
     * A fire release runs the same action as the left soft key.
     */
    public final boolean onSelect() {
        return onLeftKey();
    }

    /**
     * Marks the down arrow selected, and advance scrolls while it stays selected. On release,
     * handleKey's deselectAll stops the scrolling, then onMoveDown only consumes the event.
     */
    public final boolean onArrowDown() {
        if (!scrollable) {
            return false;
        }
        MenuItem btn = findWidget(101);
        if (btn != null) {
            btn.setSelected(true);
        }
        return true;
    }

    /**
     * Consumes a down release on a scrollable page without moving, because scrolling is driven by
     * the selected arrow in advance.
     */
    public final boolean onMoveDown() {
        if (!scrollable) {
            return false;
        }
        return true;
    }

    public final boolean onArrowUp() {
        if (!scrollable) {
            return false;
        }
        MenuItem btn = findWidget(100);
        if (btn != null) {
            btn.setSelected(true);
        }
        return true;
    }

    public final boolean onMoveUp() {
        if (!scrollable) {
            return false;
        }
        return true;
    }

    public final void onShow() {
        
    }

    public final void onBlur() {
        super.onBlur();
    }
}
