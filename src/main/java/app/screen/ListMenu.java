package app.screen;

import app.engine.GameMain;
import app.image.SpriteImage;
import app.midlet.ImageAssets;
import java.util.Vector;

/**
 * Vertical menu of 38-pixel rows showing the window firstVisible to endVisible, with bouncing page
 * arrows (ids 100 and 101); row buttons use ids 1000 upward.
 */
public abstract class ListMenu extends Screen {

    private Vector items2;
    private int firstVisible;
    private int endVisible;
    private boolean wrap;
    protected int selectedIndex2;
    private int visibleCount;

    public ListMenu() {
        this.items2 = new Vector();
        this.firstVisible = 0;
        this.endVisible = 0;
        this.wrap = true;
        this.selectedIndex2 = 0;
        this.visibleCount = 0;
        this.transitioning = false;
        this.padding = height;
        this.firstVisible = 0;
        this.selectedIndex2 = 0;
        // each row is 38 pixels tall
        this.endVisible = this.padding / 38;
        this.visibleCount = this.endVisible;
        this.items2.size();
        int n = this.y - 38;
        int n2 = this.y + this.height;
        // Any existing arrows are removed before new ones are added, so ids 100 and 101 are not
        // duplicated.
        this.removeItem(100);
        this.removeItem(101);
        final int n3 = GameMain.screenWidth / 2 - ImageAssets.arrowUp.getWidth()
                / 2;
        final BouncingButton addItem = new BouncingButton(n3, n,
                ImageAssets.arrowUp, ImageAssets.arrowUpSelected, 100);
        addItem.setScreen(this);
        float amplitude = 1.0f;
        addItem.setAmplitude(amplitude);
        this.addItem((Button) addItem);
        addItem.setVisible(true);
        n = n2;
        final BouncingButton addItem2 = new BouncingButton(n3, n,
                ImageAssets.arrowDown, ImageAssets.arrowDownSelected, 101);
        addItem2.setScreen(this);
        addItem2.setAmplitude(-amplitude);
        this.addItem((Button) addItem2);
        addItem2.setVisible(true);
    }

    public final void updateState() {
    }

    /**
     * Each frame, every row is hidden and only the rows in the window are shown and positioned
     * again.
     */
    public final void advance(final float n) {
        super.advance(n);
        this.deactivateAll();
        final Button item;
        if ((item = this.getItem(1000 + this.selectedIndex2)) != null) {
            item.clearFocus(true);
        }
        int size = this.items2.size();
        int padding;
        for (int i = 0; i < size; ++i) {
            ((MenuItem) this.items2.elementAt(i)).setVisible(false);
        }
        // A list that fits is centred by its full height; a list that overflows is centred by the
        // height of the window.
        padding = this.padding - this.items2.size() * 38;
        if (padding < 0) {
            padding = this.padding - (this.endVisible - this.firstVisible) * 38;
        }
        padding /= 2;
        for (int j = this.firstVisible; j < this.endVisible
                && j < this.items2.size(); ++j) {
            size = this.y + this.maxItems + padding + (j - this.firstVisible)
                    * 38;
            final Button button;
            (button = (MenuItem) this.items2.elementAt(j)).setVisible(true);
            button.setTop(size);
        }
        // The arrows show only when there are rows beyond the window in their direction.
        if (this.firstVisible == 0) {
            this.getItem(100).setVisible(false);
        } else {
            this.getItem(100).setVisible(true);
        }
        if (this.endVisible >= this.items2.size()) {
            this.getItem(101).setVisible(false);
        } else {
            this.getItem(101).setVisible(true);
        }
    }

    public final void onLeave() {
        this.maxItems = 0;
        this.padding = this.height;
    }

    public boolean onSelectKey() {
        return false;
    }

    public boolean onRightKey() {
        return false;
    }

    public abstract void onSelect(final int p0);

    public final void clear() {
        // The rows added next start with the first one selected and shown.
        this.firstVisible = 0;
        this.endVisible = this.visibleCount;
        this.selectedIndex2 = 0;
        this.items2.removeAllElements();
        this.removeTransientItems(1000);
    }

    public final void addItem(final String s) {
        // The value n is computed but not used.
        final int n = (this.items2.size() % 2 == 0) ? 1 : 0;
        final SpriteImage selectedIcon = ImageAssets.menuButtonSelected;
        final SpriteImage icon = ImageAssets.menuButton;
        this.addItemWithIcons(s, icon, selectedIcon, icon, false);
    }

    public final void addItem(final String s, final boolean b) {
        final int n = (this.items2.size() % 2 == 0) ? 1 : 0;
        final SpriteImage selectedIcon = ImageAssets.menuButtonSelected;
        final SpriteImage icon = ImageAssets.menuButton;
        this.addItemWithIcons(s, icon, selectedIcon, icon, true);
    }

    private void addItemWithIcons(final String text, final SpriteImage normalIcon,
            final SpriteImage selectedIcon, final SpriteImage disabledIcon,
            final boolean blinking) {
        // menu item ids start at 1000
        final int n = this.items2.size() + 1000;
        int n2 = 0;
        if (normalIcon != null) {
            n2 = (GameMain.screenWidth - normalIcon.getWidth()) / 2;
        }
        final MenuItem menuItem;
        (menuItem = new MenuItem(n2, 0, normalIcon, selectedIcon, disabledIcon, n)).setText(text);
        menuItem.resetTextOffset(0);
        menuItem.setBlinking(blinking);
        this.addItem((Button) menuItem);
        this.items2.addElement(menuItem);
    }

    /**
     * With b true the item is selected by id and selectedIndex2 follows it when it is a row; with
     * b false the arrow ids page instead.
     */
    public boolean setItemSelected(final int n, final boolean b) {
        if (b) {
            final Button item = this.getItem(n);
            this.deselectAll();
            item.setSelected(true);
            item.clearFocus(true);
            if (n >= 1000) {
                this.selectedIndex2 = n - 1000;
            }
            return true;
        }
        if (n == 100) {
            this.onMenuKey();
            return true;
        }
        if (n == 101) {
            this.onCancelKey();
            return true;
        }
        return false;
    }

    public final boolean onPageUpKey() {
        Button setSelected;
        if ((setSelected = this.getItem(100)) != null) {
            setSelected.setSelected(true);
        }
        return true;
    }

    public final boolean onPageDownKey() {
        Button setSelected;
        if ((setSelected = this.getItem(101)) != null) {
            setSelected.setSelected(true);
        }
        return true;
    }

    /**
     * Moves the selection up and slides the window when it passes the top; at row 0 it jumps to
     * the last row and the window is shown ending there.
     */
    public final boolean onMenuKey() {
        if (this.wrap) {
            if (this.selectedIndex2 > 0) {
                int selectedIndex2 = 0;
                --this.selectedIndex2;
                if (this.selectedIndex2 < this.firstVisible) {
                    --this.firstVisible;
                    --this.endVisible;
                    if (this.firstVisible < 0) {
                        this.endVisible += -1 * this.firstVisible;
                        this.firstVisible = 0;
                    }
                }
            } else {
                // wrap around to the last item
                this.selectedIndex2 = this.items2.size() - 1;
                this.endVisible = this.selectedIndex2 + 1;
                this.firstVisible = this.endVisible - this.visibleCount;
                if (this.firstVisible < 0) {
                    this.firstVisible = 0;
                    this.endVisible = this.visibleCount;
                }
            }
        }
        return true;
    }

    /**
     * Moves the selection down and slides the window when it passes the bottom; at the last row it
     * goes back to row 0 with the window at the start.
     */
    public final boolean onCancelKey() {
        if (this.wrap) {
            final int size = this.items2.size();
            if (this.selectedIndex2 < size - 1) {
                ++this.selectedIndex2;
                if (this.selectedIndex2 >= this.endVisible) {
                    ++this.firstVisible;
                    ++this.endVisible;
                }
            } else {
                // wrap around to the first item
                this.firstVisible = 0;
                this.selectedIndex2 = 0;
                this.endVisible = this.visibleCount;
            }
        }
        return true;
    }

    public final boolean onAltKey() {
        if (this.wrap && this.selectedIndex2 != -1) {
            this.onSelect(this.selectedIndex2);
        }
        return true;
    }
}
