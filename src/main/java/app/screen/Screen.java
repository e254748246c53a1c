/*
 * Base for menu screens: keeps a list of Button items, routes key and pointer input to overridable
 * handlers, and draws the items over the subclass's own content. One screen at a time is current
 * through the static setCurrent, which calls onShow and a zero advance on the new screen. The two
 * soft-key buttons are ordinary items with ids leftKeyId and rightKeyId; setButtons places them in
 * the bottom corners, and render draws them only for the current screen. Presses select and focus
 * an item, and releases clear selection and then trigger a handler.
 */
package app.screen;

import app.engine.GameMain;
import app.model.KeyEvent;
import app.engine.PointerEvent;
import app.image.GraphicsHelper;
import app.image.SpriteImage;

public abstract class Screen {
    /**
     * Ids 1 and 2 belong to the soft-key buttons; removeTransientItems treats ids of 1000 and
     * above as temporary.
     */
    public static int leftKeyId = 1;
    public static int rightKeyId = 2;

    private static Screen current = null;

    protected String title;
    protected float elapsed = 0;
    protected boolean finished = false;

    protected int itemWidth, itemHeight;
    protected int selectedIndex;
    protected int scrollOffset;
    protected int x, y, width, height;
    protected int maxItems;
    protected int padding;

    protected boolean transitioning = false;
    protected Screen parent = null;

    private java.util.Vector items = null;
    private boolean dirty = false;
    /**
     * Panel height in pixels; layout places the panel so its bottom sits 75 pixels above the
     * screen bottom.
     */
    private int panelHeight = 460;

    public static void setCurrent(Screen s) {
        current = s;
        if (current != null) {
            // The base onShow clears any selection left from an earlier visit; advance(0) leaves
            // elapsed unchanged.
            current.onShow();
            current.advance(0.0f);
        }
    }

    public static Screen getCurrent() {
        return current;
    }

    public final float getElapsed() {
        return elapsed;
    }

    public final boolean isFinished() {
        return finished;
    }

    protected final void addItem(Button b) {
        // No id check: with two items sharing an id, getItem and removeItem act on the first one
        // only.
        items.addElement(b);
    }

    protected final Button getItem(int id) {
        Button b;
        int i, count = items.size();
        for (i = 0; i < count; ++i) {
            b = (Button) items.elementAt(i);
            if (b.getId() == id) {
                return b;
            }
        }

        return null;
    }

    /**
     * Removes at most one item, the first with that id.
     */
    protected final boolean removeItem(int id) {
        Button b;
        int i, count = items.size();
        for (i = 0; i < count; ++i) {
            b = (Button) items.elementAt(i);
            if (b.getId() == id) {
                items.removeElementAt(i);
                return true;
            }
        }

        return false;
    }

    protected final boolean removeTransientItems(int id) {
        Button b;
        int i, count = items.size();
        // Walks backwards so removing an element does not shift unvisited ones; ids of 1000 and up
        // are removed, and the result is always true.
        for (i = count - 1; i >= 0; --i) {
            b = (Button) items.elementAt(i);
            if (b.getId() >= 1000) {
                items.removeElementAt(i);
            }
        }

        return true;
    }

    /**
     * The first item in insertion order whose bounds contain the point wins, so earlier items take
     * priority where they overlap.
     */
    private Button findItemAt(int tX, int tY) {
        Button b;
        int i, count = items.size();
        for (i = 0; i < count; ++i) {
            b = (Button) items.elementAt(i);
            if (b.contains(tX, tY)) {
                return b;
            }
        }

        return null;
    }

    protected final void deselectAll() {
        int i, count = items.size();
        for (i = 0; i < count; ++i) {
            ((Button) items.elementAt(i)).setSelected(false);
            ((Button) items.elementAt(i)).setFocused(false);
        }
    }

    /**
     * Clears focus only; selection flags stay as they are.
     */
    protected final void deactivateAll() {
        int i, count = items.size();
        for (i = 0; i < count; ++i) {
            ((Button) items.elementAt(i)).setFocused(false);
        }
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setParent(Screen s) {
        parent = s;
    }

    public final Screen getParent() {
        return parent;
    }

    public final void setTransitioning(boolean transitioning) {
        this.transitioning = transitioning;
    }

    public final void setButtons(
            SpriteImage leftUp, SpriteImage leftOver,
            SpriteImage rightUp, SpriteImage rightOver
    ) {
        // Each side's old button is removed before a new one is added, so a repeat call replaces
        // rather than duplicates, and a null up image removes that side. Both sit flush with the
        // bottom edge; for example a 40-pixel-wide right image on a 240-wide screen lands at x
        // 200.
        int y;
        removeItem(leftKeyId);
        if (leftUp != null) {
            int w = leftUp.getWidth();
            int h = leftUp.getHeight();
            y = GameMain.screenHeight - h;
            // The up image is passed twice, so it also serves as the inactive icon.
            addItem(new Button(0, y, leftUp, leftOver, leftUp, leftKeyId));
        }

        removeItem(rightKeyId);
        if (rightUp != null) {
            int w = rightUp.getWidth();
            int h = rightUp.getHeight();
            int x = GameMain.screenWidth - w;
            y = GameMain.screenHeight - h;
            addItem(new Button(x, y, rightUp, rightOver, rightUp, rightKeyId));
        }
    }

    public abstract void updateState();

    public abstract void draw();

    public void onLeave() {
    }

    public void onShow() {
        deselectAll();
    }

    /**
     * Clears every selection first, then selects and focuses only the left soft-key button;
     * returns false when that button is absent.
     */
    public final boolean activateDefault() {
        Button button = getItem(leftKeyId);
        deselectAll();
        if (button != null) {
            button.setSelected(true);
            button.setFocused(true);
            return true;
        }
        return false;
    }

    public boolean onLeftKey() {
        return activateDefault();
    }

    public boolean onRightKey() {
        return false;
    }

    public boolean onUpKey() {
        return false;
    }

    public boolean onDownKey() {
        return false;
    }

    public boolean onPageUpKey() {
        return false;
    }

    public boolean onPageDownKey() {
        return false;
    }

    public boolean onSelectKey() {
        return false;
    }

    public boolean onCancelKey() {
        return false;
    }

    public boolean onAltKey() {
        // Defaults to the right-key action, so overriding onRightKey also changes this.
        return onRightKey();
    }

    public boolean onMenuKey() {
        return false;
    }

    public boolean onHomeKey() {
        return false;
    }

    public boolean onEndKey() {
        return false;
    }
    /**
     * Needs an item with that id when selected is true, because getItem returns null for an
     * unknown id. A false selected changes nothing and returns false.
     */
    public boolean setItemSelected(int id, boolean selected) {
        Button button;
        if (selected) {
            button = getItem(id);
            deselectAll();
            button.setSelected(true);
            button.setFocused(true);
            return true;
        }
        return false;
    }


    /**
     * Releases clear all selection and then dispatch an action; presses of the soft keys only
     * highlight their buttons, while pressed digit keys go straight to the navigation handlers. A
     * released left soft key runs onRightKey and a released right soft key runs onSelectKey, the
     * same as the pointer release path below.
     */
    public boolean onKey(KeyEvent keyEvent) {
        Button button;
        if (!keyEvent.pressed) {
            deselectAll();
            if (keyEvent.keyCode == GameMain.softKeyLeft) {
                return onRightKey();
            } else if (keyEvent.keyCode == GameMain.softKeyRight) {
                return onSelectKey();
            } else if (keyEvent.keyCode == '5') {
                return onAltKey();
            } else if (keyEvent.keyCode == '2') {
                return onMenuKey();
            } else if (keyEvent.keyCode == '8') {
                return onCancelKey();
            } else if (keyEvent.keyCode == '4') {
                return onHomeKey();
            } else if (keyEvent.keyCode == '6') {
                return onEndKey();
            }
        } else if (keyEvent.keyCode == GameMain.softKeyLeft) {
            return activateDefault();
        } else if (keyEvent.keyCode == GameMain.softKeyRight) {
            button = getItem(rightKeyId);
            deselectAll();
            if (button != null) {
                button.setSelected(true);
                button.setFocused(true);
                return true;
            }
            return false;
        } else if (keyEvent.keyCode == '5') {
            return onLeftKey();
        } else if (keyEvent.keyCode == '4') {
            return onUpKey();
        } else if (keyEvent.keyCode == '6') {
            return onDownKey();
        } else if (keyEvent.keyCode == '8') {
            return onPageDownKey();
        } else if (keyEvent.keyCode == '2') {
            return onPageUpKey();
        }

        return false;
    }

    public boolean onPointer(PointerEvent pointerEvent) {
        Button btn = null;
        // A press selects the item under the pointer; the release acts only on an item that is
        // still selected or focused, so a drag that ends over a different item does nothing.
        if (pointerEvent.pressed) {
            btn = findItemAt(pointerEvent.x, pointerEvent.y);
            if (btn != null) {
                setItemSelected(btn.getId(), true);
                return true;
            }
        } else {
            btn = findItemAt(pointerEvent.x, pointerEvent.y);
            if (btn != null && (btn.isSelected() || btn.isFocused())) {
                deselectAll();
                int id = btn.getId();
                if (id == leftKeyId) {
                    return onRightKey();
                } else if (id == rightKeyId) {
                    return onSelectKey();
                } else {
                    // Other items reach setItemSelected with false, which returns false unless a
                    // subclass overrides it.
                    return setItemSelected(id, false);
                }
            }
        }
        return false;
    }

    public final void render() {
        Button b;
        int i, count;
        // Subclass content is drawn before the items, so the buttons paint on top; the clip is
        // reset to the full screen before the buttons are drawn.
        draw();
        layout();
        updateState();
        if (Screen.current == this) {
            GraphicsHelper.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
            count = items.size();
            for (i = 0; i < count; ++i) {
                b = (Button) items.elementAt(i);
                b.draw();
            }
        } else {
            GraphicsHelper.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
            count = items.size();
            for (i = 0; i < count; ++i) {
                b = (Button) items.elementAt(i);
                if (b == null) continue;
                // A screen that is not current draws its items without the two soft-key buttons.
                if (b.getId() == leftKeyId || b.getId() == rightKeyId) continue;
                b.draw();
            }
        }
    }

    public void advance(float dt) {
        elapsed += dt;
    }

    public Screen() {
        finished = false;
        parent = null;
        items = new java.util.Vector();
        // layout runs in the constructor, so x, y, width and height are set before the subclass
        // constructor body runs; it reads GameMain.screenHeight, which must be set by then.
        layout();
    }

    public void layout() {
        // Example: on a 640-pixel-high screen panelTop is 640 - 75 - 460 = 105.
        int panelTop = GameMain.screenHeight - 75 - panelHeight;
        x = 0;
        y = panelTop;
        width = GameMain.screenWidth;
        height = panelHeight;
    }

}
