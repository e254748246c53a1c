package app.midlet;

/**
 * Box of the scrolling help text; the same box as the dialogs.
 */
public final class Layout {
    public static int marginX = DialogLayout.margin;
    public static int marginY = DialogLayout.top;
    public static int textHeight = DialogLayout.height;
}
