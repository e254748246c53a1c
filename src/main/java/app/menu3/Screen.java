/*
 * Base for menu screens. It keeps a list of MenuItem widgets, the panel rectangle, the elapsed
 * time and a static current screen, and turns key and pointer events into hook calls that
 * subclasses override. paint runs tick, layout and render, then draws the widgets, leaving out the
 * soft keys on any screen that is not current. A press only marks a widget selected or
 * highlighted; the action fires on the release, through onLeftKey, onRightKey, activateItem(id,
 * false) or the move and select hooks. Subclasses report that they are done by setting handled,
 * which callers read through isHandled.
 */
package app.menu3;

import app.model.Effect;
import app.model.GameApp;
import app.model.KeyEvent;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import sprite.Renderer;
import sprite.Sprite;

public abstract class Screen {

    /**
     * Soft keys use ids 1 and 2, separate from the arrow ids 100 and 101 and the row ids from 1000
     * upward.
     */
    public static int LEFT_KEY_ID = 1;
    public static int RIGHT_KEY_ID = 2;
    private static Screen current = null;
    protected String title;
    /**
     * Grows by each deltaTime passed to advance; the wobbling items use it as their sine phase.
     */
    private float elapsed = 0.0f;
    protected boolean handled = false;
    /**
     * Requested bounds kept by subclasses such as TextPage, which copies them into the panel
     * fields.
     */
    protected int initX;
    protected int initY;
    protected int initWidth;
    protected int initHeight;
    protected int left;
    protected int top;
    protected int panelWidth;
    protected int panelHeight;
    protected int offsetY;
    protected int availableHeight;
    protected boolean transparent = false;
    protected Screen parent = null;
    /**
     * Created in the constructor. Insertion order sets both the draw order and the hit-test order,
     * and the first match wins in every lookup.
     */
    private Vector widgets = null;
    private boolean modal = false;
    private int defaultHeight = 400;

    /**
     * The new screen gets onBlur, which by default clears any selection, and then advance(0). That
     * lets it position its widgets before the first paint without moving time forward.
     */
    public static void setCurrent(Screen screen) {
        current = screen;
        if (current != null) {
            current.onBlur();
            current.advance(0f);
        }
    }

    public static Screen getCurrent() {
        return current;
    }

    public final float getElapsed() {
        return elapsed;
    }

    public final boolean isHandled() {
        return handled;
    }

    protected final void addWidget(MenuItem widget) {
        widgets.addElement(widget);
    }

    /**
     * Returns the first widget with the id, or null if there is none.
     */
    protected final MenuItem findWidget(int itemId) {
        MenuItem item;
        int size;
        int i;
        size = widgets.size();
        for (i = 0; i < size; i++) {
            item = (MenuItem) widgets.elementAt(i);
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes only the first widget with the id and reports whether one was found.
     */
    protected final boolean removeWidget(int itemId) {
        MenuItem item;
        int size, i;
        size = widgets.size();
        for (i = 0; i < size; i++) {
            item = (MenuItem) widgets.elementAt(i);
            if (item.getItemId() == itemId) {
                widgets.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every widget with an id of 1000 or more. It walks backwards so a removal does not
     * shift elements that are still to be checked, and it always returns true.
     */
    protected final boolean removeDynamicWidgets(int minItemId) {
        MenuItem item;
        int size, i;
        size = widgets.size();
        for (i = size - 1; i >= 0; --i) {
            item = (MenuItem) widgets.elementAt(i);
            if (item.getItemId() >= 1000) {
                widgets.removeElementAt(i);
            }
        }
        return true;
    }

    /**
     * contains() rejects invisible and disabled widgets, so hidden rows and arrows cannot be hit.
     */
    private MenuItem widgetAt(int x, int y) {
        MenuItem item;
        int i, size;
        size = widgets.size();
        for (i = 0; i < size; i++) {
            item = (MenuItem) widgets.elementAt(i);
            if (item.contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    protected final void deselectAll() {
        MenuItem item;
        int size, i;
        size = widgets.size();
        for (i = 0; i < size; i++) {
            item = (MenuItem) widgets.elementAt(i);
            item.setSelected(false);
        }
    }

    /**
     * Plain MenuItem.setHighlighted always clears the flag, so only subclasses that override it,
     * such as ListItem, can keep a highlight.
     */
    protected final void clearHighlights() {
        MenuItem item;
        int i, size;
        size = widgets.size();
        for (i = 0; i < size; i++) {
            item = (MenuItem) widgets.elementAt(i);
            item.setHighlighted(false);
        }
    }

    public final void setTitle(String title) {
        this.title = title;

    }

    public final void setParent(Screen parent) {
        this.parent = parent;
    }

    public final Screen getParent() {
        return parent;
    }

    public final void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    /**
     * A null image removes that soft key. The left key sits at the bottom-left corner and the
     * right key at the bottom-right; a 40-pixel-wide right image on a 240-pixel screen goes at x
     * 200. The normal image also serves as the disabled image.
     */
    public final void setSoftKeys(Sprite leftImage, Sprite leftSelected,
            Sprite rightImage, Sprite rightSelected) {
        MenuItem item;
        int x, y, w, h;

        removeWidget(LEFT_KEY_ID);

        if (leftImage != null) {
            w = leftImage.getWidth();
            h = leftImage.getHeight();

            x = 0;
            y = GameApp.screenHeight - h;
            item = new MenuItem(x, y, leftImage, leftSelected, leftImage, LEFT_KEY_ID);
            addWidget(item);
        }

        removeWidget(RIGHT_KEY_ID);

        if (rightImage != null) {
            w = rightImage.getWidth();
            h = rightImage.getHeight();

            x = GameApp.screenWidth - w;
            y = GameApp.screenHeight - h;
            item = new MenuItem(x, y, rightImage, rightSelected, rightImage, RIGHT_KEY_ID);
            addWidget(item);
        }
    }

    public abstract void tick();

    public abstract void render();

    public void onShow() {
    }

    public void onBlur() {
        deselectAll();
    }

    /**
     * Clears every selection first so the soft key ends up as the only marked widget; returns
     * false when no left soft key exists.
     */
    private boolean pressLeftKey() {

        MenuItem item = findWidget(LEFT_KEY_ID);
        deselectAll();
        if (item != null) {
            item.setSelected(true);
            item.setHighlighted(true);
            return true;
        }

        return false;
    }

    public final boolean pressRightKey() {
        MenuItem item = findWidget(RIGHT_KEY_ID);
        deselectAll();
        if (item != null) {
            item.setSelected(true);
            item.setHighlighted(true);
            return true;
        }
        return false;
    }

    /**
     * A fire press marks the left soft key, matching onSelect, which runs the left-key action on
     * release.
     */
    public boolean onFireKey() {
        return pressLeftKey();
    }

    public boolean onArrowLeft() {
        return false;
    }

    public boolean onArrowRight() {
        return false;
    }

    public boolean onArrowUp() {
        return false;
    }

    public boolean onArrowDown() {
        return false;
    }

    public boolean onLeftKey() {
        return false;
    }

    public boolean onRightKey() {
        return false;
    }

    /**
     * The base press marks the widget selected and highlighted, and a base release does nothing.
     * Subclasses act on the release.
     */
    public boolean activateItem(int id, boolean pressed) {
        MenuItem item;
        
        if (pressed) {
            item = findWidget(id);
            deselectAll();
            item.setSelected(true);
            item.setHighlighted(true);
           return true;
        }
   
        return false;
    }

    public boolean onMoveUp() {
        return false;
    }

    public boolean onMoveDown() {
        return false;
    }

    public boolean onMoveLeft() {
        return false;
    }

    public boolean onMoveRight() {
        return false;
    }

    public boolean onSelect() {
        return onLeftKey();
    }

    /**
     * Releases clear every selection and then run the action hooks, while presses run only the
     * hooks that mark a widget. An action therefore fires once, on the release.
     */
    public boolean handleKey(KeyEvent key) {

        if (!key.pressed) {

            deselectAll();

            if (key.keyCode == GameApp.softKeyLeft) {
                return onLeftKey();
            }

            if (key.keyCode == GameApp.softKeyRight) {
                return onRightKey();
            }

            // The other codes are the game actions the canvas queued for the key.
            if (key.keyCode == Canvas.FIRE) {
                return onSelect();
            }

            if (key.keyCode == Canvas.UP) {
                return onMoveUp();
            }

            if (key.keyCode == Canvas.DOWN) {
                return onMoveDown();
            }

            if (key.keyCode == Canvas.LEFT) {
                return onMoveLeft();
            }

            if (key.keyCode == Canvas.RIGHT) {
                return onMoveRight();
            }

        } else {

            // Pressed keys are checked separately: soft keys mark their widget, and arrows call
            // the onArrow hooks.
            if (key.keyCode == GameApp.softKeyLeft) {
                return pressLeftKey();
            }

            if (key.keyCode == GameApp.softKeyRight) {
                return pressRightKey();
            }

            if (key.keyCode == Canvas.FIRE) {
                return onFireKey();
            }

            if (key.keyCode == Canvas.LEFT) {
                return onArrowLeft();
            }

            if (key.keyCode == Canvas.RIGHT) {
                return onArrowRight();
            }

            if (key.keyCode == Canvas.DOWN) {
                return onArrowDown();
            }

            if (key.keyCode == Canvas.UP) {
                return onArrowUp();
            }

            return false;
        }

        return false;
    }

    /**
     * A release is resolved in three tries: the widget under the pointer if the press marked it,
     * then the first selected widget, then the first highlighted one. A release after dragging off
     * the pressed widget still fires it.
     */
    public boolean handlePointer(Effect pointerEvent) {

        if (!pointerEvent.pressed) {

            MenuItem item = widgetAt(pointerEvent.x, pointerEvent.y);
            if (item != null) {
                // The release fires only when the press marked this widget, so a press on one
                // widget and a release on another does not fire the second one.
                if (item.isSelected() || item.isHighlighted()) {
                    deselectAll();
                    int id = item.getItemId();
                    if (id == LEFT_KEY_ID) {
                        return onLeftKey();
                    }
                    if (id == RIGHT_KEY_ID) {
                        return onRightKey();
                    }
                    return activateItem(id, false);
                }
            }

            item = null;
            int i, size;
            size = widgets.size();
            // ArrowButtons and soft keys stay selected after a press, so this pass finds them
            // wherever the pointer is released.
            for (i = 0; i < size; i++) {
                item = (MenuItem) widgets.elementAt(i);
                if (item.isSelected()) {
                    break;
                }
                item = null;
            }
            if (item != null) {
                deselectAll();
                int id = item.getItemId();
                if (id == LEFT_KEY_ID) {
                    return onLeftKey();
                }
                if (id == RIGHT_KEY_ID) {
                    return onRightKey();
                }
                return activateItem(id, false);
            }

            item = null;
            size = widgets.size();
            // ListItem rows never report selected, so a released row is found here through the
            // highlight activateItem gave it.
            for (i = 0; i < size; i++) {
                item = (MenuItem) widgets.elementAt(i);
                if (item.isHighlighted()) {
                    break;
                }
                item = null;
            }

            if (item != null) {
                clearHighlights();
                int id = item.getItemId();
                if (id == LEFT_KEY_ID) {
                    return onLeftKey();
                }
                if (id == RIGHT_KEY_ID) {
                    return onRightKey();
                }
                return activateItem(id, false);
            }

            return false;
        }

        // A press hands the widget under the pointer to activateItem with pressed true and reports
        // the event handled.
        MenuItem item = widgetAt(pointerEvent.x, pointerEvent.y);
        if (item != null) {
            activateItem(item.getItemId(), true);
            return true;
        }
        return false;
    }

    // Places the panel above the bottom bar, spanning the full screen width
    public void layout() {
        // For example, a 640-pixel-tall screen gives top 640 - 45 - 400 = 195 and a panel 400
        // pixels tall.
        int y = GameApp.screenHeight - 45 - defaultHeight;
        left = 0;
        top = y;
        panelWidth = GameApp.screenWidth;
        panelHeight = defaultHeight;
    }

    /**
     * layout runs on every paint, before render and the widgets are drawn, so the panel follows
     * the current screen size.
     */
    public final void paint() {
        tick();
        layout();
        render();
        if (current == this) {
            Renderer.setClip(0, 0, GameApp.screenWidth, GameApp.screenHeight);

            int i, size;
            MenuItem item;
            size = widgets.size();
            for (i = 0; i < size; i++) {
                item = (MenuItem) widgets.elementAt(i);
                item.draw();
            }
        } else {

            // A screen that is not current still draws its other widgets but not its soft keys.
            Renderer.setClip(0, 0, GameApp.screenWidth, GameApp.screenHeight);

            int i, size;
            MenuItem item;
            size = widgets.size();
            for (i = 0; i < size; i++) {
                item = (MenuItem) widgets.elementAt(i);
                if ((item == null) || (item.getItemId() == LEFT_KEY_ID) || (item.getItemId() == RIGHT_KEY_ID)) {
                    continue;
                }
                item.draw();
            }
        }
    }

    public void advance(float deltaTime) {
        elapsed += deltaTime;
    }

    /**
     * Subclass field initializers have not run when this constructor calls layout, so an override
     * of layout must not rely on them.
     */
    public Screen() {
        handled = false;
        parent = null;
        widgets = new Vector();
        layout();
    }
}
