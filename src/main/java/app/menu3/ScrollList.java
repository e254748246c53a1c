/*
 * Keeps lines of text in a rectangle and draws them clipped to it, centred vertically when they
 * fit and shifted by a scroll offset when they do not. setItems splits the text into lines and
 * decides whether scrolling is needed. Each frame, scroll moves the offset while up or down is
 * held, and draw renders the lines. setItems must run before draw, because draw reads the line
 * list it builds.
 */
package app.menu3;

import sprite.Renderer;
import app.model.GameApp;
import app.model.TextUtil;

import java.util.Vector;

/**
 * List box likely to become scrollable depending on contents.
 */
public class ScrollList {

    private Vector items;    // Strings

    private int x, y;
    private int width, height;

    /**
     * Pixel shift added to every line's y. It starts at 0 and stays at or below 0, because upward
     * scrolling stops once it reaches 0, though one step may overshoot slightly.
     */
    private float scrollOffset = 0.0f;

    private boolean scrollable = false;

    private boolean dirty = false;

    private int selectedIndex = 0;


    /**
     * The scrollable argument holds only until setItems, which recomputes it from the text height.
     */
    public ScrollList(boolean scrollable, int x, int y, int w, int h) {
        items = new Vector();

        this.x = x;
        this.y = y;

        this.width = w;
        this.height = h;

        this.scrollable = scrollable;
    }

    public final void scroll(float dt) {
        if (scrollable) {
            if (GameApp.isUpHeld() && scrollOffset < 0.0f)
                scrollOffset += dt * 30.0f;

            if (GameApp.isDownHeld()) {
                // Lowest offset that still brings the last line to the box bottom: font height 10,
                // box height 50 and 12 lines give -10 * (12 - 5) = -70. With five lines or fewer
                // the limit is 0 or positive, so holding down does nothing.
                int minOffset = -GameApp.getFont(0).getHeight()
                        * (items.size() - height / GameApp.getFont(0).getHeight());

                if (scrollOffset > minOffset)
                    scrollOffset -= dt * 30.0f;
            }
        }
    }

    public final void setItems(String itemText) {
        // divide text into lines (automatic wrapping if necessary)
        String newLine = "+";

        items = TextUtil.splitText(itemText, newLine);
        int newHeight = items.size() * GameApp.getFont(0).getHeight();
        GameApp.getFont(0);
        contentHeight = newHeight;
        // For example, 8 lines at font height 10 give 80, which exceeds a box height of 60, so the
        // text is split again to fit the width.
        scrollable = (contentHeight > height);

        // Split larger text into lines that fit into width
        if (scrollable) {
            items = TextUtil.splitTextToWidth(itemText, newLine, width);
	        contentHeight = items.size() * GameApp.getFont(0).getHeight();
        }
    }

    public final void draw() {
        int lineHeight = GameApp.getFont(0).getHeight();
        int startY = 0;
        if (!scrollable)
            startY = (height - items.size() * lineHeight) / 2;

        // set clipping
        Renderer.setClip(x, y, width, height);
        Renderer.setClip(x, y, width, height);

        for (int i = 0; i < items.size(); ++i) {
            int itemY = y + i * lineHeight + (int) (scrollOffset) + startY;
            // only draw visible lines
            if (itemY < 0 || itemY > GameApp.screenHeight)
                continue;

            if (!scrollable) {
                System.out.println(">>" + x + "," + (width/2));
            }

            // draw text horizontally centered, top-anchored
            TextUtil.drawText((String)items.elementAt(i), x + width/2, itemY,
                    17,
                             0);
        }

        // reset clipping
        Renderer.setClip(0, 0, GameApp.screenWidth, GameApp.screenHeight);
    }

    // Content height (e.g. even when not scrollable)
    private int contentHeight = 0;

    /**
     * Leaves the line list null, so setItems must be called before draw.
     */
    public ScrollList() {}
}
