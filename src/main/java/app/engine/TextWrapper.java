/*
 * Breaks text into display lines. splitWrapped first cuts the text at each character 255, and
 * wrapLines then packs each piece word by word so that no emitted line reaches the wrap width. The
 * space token comes from the primary font's convertText, while widths are measured with
 * GameMain.getFont(fontIndex). split and splitWithWidth both measure with font 0, and split wraps
 * at GameMain.screenWidth.
 */
package app.engine;

import java.util.Vector;

public final class TextWrapper {

    public static Vector split(String text, String delimiter) {
        return splitWrapped(text, delimiter, GameMain.screenWidth, 0);
    }

    public static Vector splitWithWidth(String text, String delimiter, int wrapWidth) {
        return splitWrapped(text, delimiter, wrapWidth, 0);
    }

    /**
     * delimiter is passed to the primary font's text conversion; the result is not kept.
     * fontIndex selects the font used for measuring.
     */
    public static Vector splitWrapped(String text, String delimiter, int wrapWidth, int fontIndex) {
        int start = 0;
        Vector segments = new Vector();
        GameMain.primaryFont.convertText(delimiter);
        while (true) {
            int separator = text.indexOf(255, start);
            // lines are separated by character 255
            if (separator == -1) {
                  break;
            }
            segments.addElement(text.substring(start, separator));
            start = separator + 1;
        }
        // A trailing piece is added only when it is non-empty, so text ending in character 255
        // gets no empty last line.
        if (start < text.length())
        {
            segments.addElement(text.substring(start, text.length()));
        }
        // This only happens for "": the empty string then becomes the single line, so wrapLines
        // always gets at least one.
        if (segments.size() == 0)
        {
            segments.addElement(text);
        }
        return wrapLines(segments, wrapWidth, fontIndex);
    }

    private static Vector wrapLines(Vector lines, int wrapWidth, int fontIndex) {
        final Vector wrapped = new Vector();
        final String spaceToken = GameMain.primaryFont.convertText(" ");
        int index = 0;
        while (index < lines.size()) {
            String line = (String) lines.elementAt(index);
            int start = 0;
            String accumulator = new String();
            while (true) {
                // Each word keeps its trailing space token. Example with wrap width 50 and each
                // word 20 wide: "ab " fits (20) and "ab cd " fits (40), but the tail "ab cd ef"
                // measures 60, so "ab cd " and "ef" are emitted as two lines.
                int spaceIndex = line.indexOf(spaceToken, start);
                if (spaceIndex == -1) {
                    String combined;
                    if (measureWidth(combined = accumulator + line.substring(start), fontIndex) >= wrapWidth) {
                        wrapped.addElement(accumulator);
                        wrapped.addElement(line.substring(start));
                    } else {
                        wrapped.addElement(combined);
                    }
                    index++;
                    break;
                } else {
                    String combined;

                    // If a word alone reaches the width while the accumulator is empty, the empty
                    // accumulator is emitted first and the word starts the next line.
                    if (measureWidth(combined = accumulator + line.substring(start, spaceIndex + 1), fontIndex) >= wrapWidth) {
                        wrapped.addElement(accumulator);
                        accumulator = line.substring(start, spaceIndex + 1);
                    } else {
                        accumulator = accumulator + line.substring(start, spaceIndex + 1);
                    }
                    start = spaceIndex + 1;
                }
            }
        }
        return wrapped;
    }

    public static int measureWidth(String text, int fontIndex) {
        return GameMain.getFont(fontIndex).
               getTextWidth(text);
    }

    public static void drawText(String text, int x, int y, int anchor, int fontIndex) {
       GameMain.getFont(fontIndex).drawText(text, x, y, anchor);
    }
 }
